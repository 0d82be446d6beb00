/*
 * Shows a photo in a cropping view with a square selection frame, lets the user move and resize
 * that frame by touch, and saves the selected square as a JPEG. The constructor loads temp.jpg
 * from the app's external pictures folder, turns it upright from its EXIF tag, fits it to the
 * screen, and centres it together with an initial square. Touch events change only the four edge
 * fields and call invalidate(). onDraw rebuilds the frame, the dimmed margins and the corner
 * handles from those edges. picSave cuts the square out of the shown bitmap, writes it to a file
 * named from the stored user id, and sets the host activity's result.
 */
package com.zenteno.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenteno.smckihnoapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AdjustableRect extends View {
	Matrix mtx;
	RectF rectF;
	/**
	 * Edges of the selection square in view pixels; the constructor replaces these defaults once a
	 * bitmap loads.
	 */
	int topLine=200;
	int leftLine=200;
	int rightLine=400;
	int bottomLine=400;
	
	float oldX = 0, oldY = 0, startX = 0, startY = 0; 
	/**
	 * Copies of the edges taken before a resize, so the drag distance can be measured from them.
	 */
	int oldTopLine=200,oldLeftLine=200,oldRightLine=400,oldBottomLine=400;
	int oldw=0;
	
	/**
	 * scaleF is set while a corner handle is being dragged, and scaleRightF when that handle is on
	 * the right side; ACTION_UP clears both.
	 */
	boolean scaleF=false;
	boolean scaleRightF=false;
	boolean moveF=false; //이동여부를 판별한다.
	/**
	 * Set while a second finger is down; it blocks moving and switches the handles to their effect
	 * images.
	 */
	boolean multiZoom = false;
	/**
	 * Stays true until picSave, after which onDraw shows the cropped tmp instead of the recycled
	 * source bitmap.
	 */
	boolean drawImage = true;
	private ScaleGestureDetector mScaleDetector;
	float mScaleFactor = 1.f;
	int initRecT = 100;
	/**
	 * Set when no usable image loaded; onDraw then shows only a message and onTouchEvent ignores
	 * input.
	 */
	boolean Error = false;
	Context context;
	int deviceWidth;
	/**
	 * Reduced to 9/11 of the given height in the constructor and used for centring and fitting.
	 * deviceRealHeight keeps the full height so the lower dimming reaches the bottom.
	 */
	int deviceHeight;
	int deviceRealHeight;
	int cw;//화면 가로 센터
	int ch;//화면 세로 센터
	Bitmap bitmap;
	Paint paint;
	Paint dimmingPaint;
	Rect r;
	
	Rect rTop; //top(선택 영역)의 윗부분
	Rect rLeft; //left(선택 영역)의 좌측 부분
	Rect rRight; //right(선택 영역)의 우측 부분
	Rect rBottom; //Bottom(선택 영역)의 아랫부분
	
	Rect smallRect;
	Rect smallRightTopRect;
	Rect smallLeftBottomRect;
	Rect smallRightBottomRect;
	Bitmap leftBitmap;
	Bitmap rightBitmap;
	Bitmap leftEffectBitmap;
	Bitmap rightEffectBitmap;
	Rect leftSrc;
	
	/**
	 * Bounds of the displayed bitmap in view coordinates; every move and resize is clamped to
	 * them.
	 */
	int bx1,by1,bx2,by2;
	
	public AdjustableRect(Context con, int width,int height) {
		super(con);
		context=con;
		Error = false;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		deviceWidth=width;
		deviceHeight=height;
		deviceRealHeight = height;
		// With a height of 1980, for example, the working height becomes 1620 and ch becomes 810.
		deviceHeight = (int) (deviceHeight * 9.0F / 11.0F);
		cw=deviceWidth/2;
		ch=deviceHeight/2;
		try {
			File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),"temp.jpg");
			if(file.exists()) bitmap = SafeDecodeBitmapFile(file.getAbsolutePath());
			if(bitmap==null) {
				Log.i("","bitmap null");
				throw new Exception();
			}else{
				Log.i("","bitmap not null");
				// initRecT is half the shorter side, so the first square spans the whole shorter
				// side. With an 1080x810 image it is 405 and the square is 810 pixels wide,
				// centred like the image.
				if(bitmap.getWidth()>bitmap.getHeight())
	    			initRecT = bitmap.getHeight()/2;
				else
					initRecT = bitmap.getWidth()/2;	
				topLine=ch-initRecT;
				leftLine=cw-initRecT;
				rightLine=cw+initRecT;
				bottomLine=ch+initRecT;
				oldTopLine=ch-initRecT;
				oldLeftLine=cw-initRecT;
				oldRightLine=cw+initRecT;
				oldBottomLine=ch+initRecT;
				
				paint=new Paint();
				paint.setColor(0xff646464);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(5f);
				
				dimmingPaint = new Paint();
				dimmingPaint.setColor(0x64000000);
				dimmingPaint.setStyle(Paint.Style.FILL);
				
				r=new Rect();
				r.bottom=bottomLine;
				r.left=leftLine;
				r.right=rightLine;
				r.top=topLine;
				
				// The four dimming rectangles leave a 2 pixel gap around the frame so they don't
				// cover the stroke.
				rTop = new Rect();
				rTop.top=0;
				rTop.left=0;
				rTop.right=deviceWidth;
				rTop.bottom=topLine-2;
				
				rLeft = new Rect();
				rLeft.top=topLine-2;
				rLeft.left=0;
				rLeft.right=leftLine-2;
				rLeft.bottom=bottomLine+2;
				
				rRight = new Rect();
				rRight.top=topLine-2;
				rRight.left=rightLine+2;
				rRight.right=deviceWidth;
				rRight.bottom=bottomLine+2;
				
				rBottom = new Rect();
				rBottom.top=bottomLine+2;
				rBottom.left=0;
				rBottom.right=deviceWidth;
				rBottom.bottom=deviceRealHeight;
				
				smallRect = new Rect();
				smallRightTopRect = new Rect();
				smallLeftBottomRect = new Rect();
				smallRightBottomRect = new Rect();
				
				leftBitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.dokdo_dkm_pinch_off_button002);
				rightBitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.dokdo_dkm_pinch_off_button001);
				leftEffectBitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.dokdo_dkm_pinch_off_button002_effect);
				rightEffectBitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.dokdo_dkm_pinch_off_button001_effect);
				// One source rect serves all four handle images, so those images are assumed to
				// share one size.
				leftSrc = new Rect(0,0,leftBitmap.getWidth(),leftBitmap.getHeight());
				
				// Each handle is a 40x40 square centred on a corner; onTouchEvent uses the same
				// squares for hit testing.
				smallRect.bottom=topLine+20;
				smallRect.left=leftLine-20;
				smallRect.right=leftLine+20;
				smallRect.top=topLine-20;
				
				smallRightTopRect.bottom=topLine+20;
				smallRightTopRect.left=rightLine-20;
				smallRightTopRect.right=rightLine+20;
				smallRightTopRect.top=topLine-20;
				
				smallLeftBottomRect.bottom=bottomLine+20;
				smallLeftBottomRect.left=leftLine-20;
				smallLeftBottomRect.right=leftLine+20;
				smallLeftBottomRect.top=bottomLine-20;
				
				smallRightBottomRect.bottom=bottomLine+20;
				smallRightBottomRect.left=rightLine-20;
				smallRightBottomRect.right=rightLine+20;
				smallRightBottomRect.top=bottomLine-20;
				
				Log.i("rect",""+bitmap.getHeight()*bitmap.getWidth());
				// The image is drawn centred on (cw, ch), so its left and top edges lie half its
				// size away from the centre.
				bx1=cw-(bitmap.getWidth()/2); //bx1은 이미지의 좌측의 끝지점을 나타낸다.
				by1=ch-(bitmap.getHeight()/2); //by1은 이미지의 상단의 끝지점을 나타낸다.
				bx2=cw+(bitmap.getWidth()/2); //bx2은 이미지의 우측의 끝지점을 나타낸다.
				by2=ch+(bitmap.getHeight()/2); //by2은 이미지의 하단의 끝지점을 나타낸다.
			}
		} catch (Exception e) {
			e.printStackTrace();
			Error = true;
		}	
	}
	
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!Error){
			if(drawImage)
				canvas.drawBitmap(bitmap,bx1,by1,null); //이미지를 그린다.
			else
				canvas.drawBitmap(tmp,cw-(tmp.getWidth()/2),ch-(tmp.getHeight()/2),null);
			// All shapes are recomputed from the four edges on every frame, so the other methods
			// need only change the edges and call invalidate().
			r.set(leftLine, topLine, rightLine, bottomLine); 
			smallRect.set(leftLine-20, topLine-20, leftLine+20, topLine+20);
			smallRightTopRect.set(rightLine-20, topLine-20, rightLine+20, topLine+20);
			smallLeftBottomRect.set(leftLine-20, bottomLine-20, leftLine+20, bottomLine+20);
			smallRightBottomRect.set(rightLine-20, bottomLine-20, rightLine+20, bottomLine+20);
			rTop.set(0, 0, deviceWidth, topLine-2);
			rLeft.set(0, topLine-2, leftLine-2, bottomLine+2);
			rRight.set(rightLine+2, topLine-2, deviceWidth, bottomLine+2);
			rBottom.set(0, bottomLine+2, deviceWidth, deviceRealHeight);
			canvas.drawRect(r, paint); //선택 영역 테두리를 그려준다.
			canvas.drawRect(rTop, dimmingPaint);
			canvas.drawRect(rLeft, dimmingPaint);
			canvas.drawRect(rRight, dimmingPaint);
			canvas.drawRect(rBottom, dimmingPaint);
			if(!scaleF&&!multiZoom){
				canvas.drawBitmap(leftBitmap,leftSrc,smallRect,null);
				canvas.drawBitmap(rightBitmap,leftSrc,smallRightTopRect,null);
				canvas.drawBitmap(rightBitmap,leftSrc,smallLeftBottomRect,null);
				canvas.drawBitmap(leftBitmap,leftSrc,smallRightBottomRect,null);
			}else{
				canvas.drawBitmap(leftEffectBitmap,leftSrc,smallRect,null);
				canvas.drawBitmap(rightEffectBitmap,leftSrc,smallRightTopRect,null);
				canvas.drawBitmap(rightEffectBitmap,leftSrc,smallLeftBottomRect,null);
				canvas.drawBitmap(leftEffectBitmap,leftSrc,smallRightBottomRect,null);
			}
		}else{
			((PictureScaling)context).showMessage("\ufffd\ufffd\ufffd\ufffd \ufffd\u057b\ufffd\u01fe\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
		}
	}

	/**
	 * Returns null if the file is missing or its EXIF data can't be read; otherwise returns a
	 * bitmap rotated upright and scaled to fit deviceWidth by deviceHeight with its aspect ratio
	 * kept.
	 */
	private Bitmap SafeDecodeBitmapFile(String strFilePath) {
	    File imgFile = new File(strFilePath);
	    if(!imgFile.exists()) return null;
	    Bitmap orgImage = BitmapFactory.decodeFile(strFilePath);
	    Bitmap resizedBitmap = null;
	    try {
	    	ExifInterface exif = new ExifInterface(strFilePath);
	    		
	    	orgImage = rotate(orgImage,exifOrientationToDegrees(exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)));
    	    
	        int destWidth = deviceWidth;
	    	int destHight = deviceHeight;
	    	int orgWidth = orgImage.getWidth();
	    	int orgHight = orgImage.getHeight();
	    	
	    	// 비율을 유지하면서 화면 크기에 맞도록 크기를 정한다.

	    	Log.i("","Width  :"+orgWidth);
	    	Log.i("","Height  :"+orgHight);
	    	// For a portrait image, the height is fitted first and the width is checked after.
	    	// Example: 3000x4000 on 1080x1620 gives a width of 1215, which is over 1080, so the
	    	// result becomes 1080x1440.
	    	if(orgHight > orgWidth){
	    		if(orgHight > destHight || orgHight < destHight){
	    			destWidth = (int) (orgWidth * ((float)destHight/orgHight));
	    		}else{
	    			destHight = orgHight;
	    			destWidth = orgWidth;
	    		}
	    		
	    		if(destWidth > deviceWidth){
	    			destHight = (int) (orgHight * ((float)deviceWidth/orgWidth));
	    			destWidth = deviceWidth;
	    		}
	    		
	    	}else{
	    		// For landscape or square images, the width is fitted first. Example: 4000x3000 to
	    		// a width of 1080 gives a height of 810, which fits under 1620, so the result is
	    		// 1080x810. If the height had been too large, the width would have been scaled
	    		// from the height instead.
	    		int scaledHight;
	    		if(orgWidth > destWidth){
	    			scaledHight = (int) (orgHight * ((float)destWidth/orgWidth));
	    		}else if(orgWidth < destWidth){
	    			scaledHight = (int) (orgHight * ((float)destWidth/orgWidth));
	    		}else{
	    			scaledHight = orgHight;
	    			destWidth = orgWidth;
	    		}
    			
    			if(scaledHight > destHight){
	    			destWidth = (int) (orgWidth * ((float)destHight/orgHight));
	    		}else{
	    			destHight = scaledHight;
	    		}
	    	}
			    	
	    	resizedBitmap = Bitmap.createScaledBitmap(orgImage, destWidth, destHight, true);
	    	
	    	// createScaledBitmap may hand back the same object when the size doesn't change, so
	    	// the original is recycled only if a new bitmap was made.
	    	if(resizedBitmap != null && resizedBitmap != orgImage)
	    		orgImage.recycle();
		} catch (IOException e) {
			 e.printStackTrace();
			resizedBitmap = null;
		}	
	    return resizedBitmap;
	}
	
	/**
	 * Rotates about the centre; because createBitmap sizes the result to the rotated bounds, 90
	 * and 270 degrees swap width and height. The source is recycled and replaced only when a new
	 * bitmap comes back. A zero degree or a null source is returned unchanged.
	 */
	public Bitmap rotate(Bitmap src, int degree) {

		// Matrix 객체 생성  
		if(degree !=0 && src != null){
			Matrix matrix = new Matrix();
		    
		    Log.i("","getWidth  :"+src.getWidth());
	    	Log.i("","getHeight  :"+src.getHeight());
	    	   
		    // 회전 각도 셋팅  
		    matrix.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);  
		    
		    // Bitmap으로 부터 새 객체 생성.  
		    Bitmap converted = null;
		    try {
				converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
				
				Log.i("","converted getWidth  :"+converted.getWidth());
		    	Log.i("","converted getHeight  :"+converted.getHeight());
				
				if(src != converted) {
			    	src.recycle();
			    	src = converted;
			    }
			} catch (OutOfMemoryError ex) {
			    // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
			}  
		}
		
		return src;
	}
	
	Bitmap tmp ;
	public void picSave() { // 그림을 저장한다.
		Log.i("rect","save()");
		try {
			// The crop origin is the selection edge minus the image's draw origin (bx1, by1).
			// r.width() is used for both sides because resizing keeps the frame square.
			tmp = Bitmap.createBitmap(bitmap,
								 leftLine-(cw-(bitmap.getWidth()/2)),
								 topLine-(ch-(bitmap.getHeight()/2)),
								 r.width(),
								 r.width()); //원본 이미지에서 선택 영역을 정사각형으로 잘라낸다.
			if(bitmap!=null){
		    	bitmap.recycle();
		    	bitmap=null;
		    }
			
			// Write errors are rethrown from SaveBitmapToFileCache and reach the catch here.
			drawImage = false;
			SaveBitmapToFileCache(tmp);
			
			((Activity)context).setResult(Activity.RESULT_OK);
		} catch (Exception e) {
			((Activity)context).setResult(Activity.RESULT_CANCELED);
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes to JPEG at quality 100 in memory; it doesn't recycle or change the bitmap.
	 */
	public byte[] bitmapToByteArray( Bitmap bitmap ) {  
           ByteArrayOutputStream stream = new ByteArrayOutputStream() ;  
           bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
           byte[] byteArray = stream.toByteArray() ;  
           return byteArray ;  
     }  
	
	
	private void SaveBitmapToFileCache(Bitmap bitmap) { 

		// The file name is the stored user id plus .jpg, so an earlier save for the same id is
		// overwritten.
		File fileCacheItem = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),loadIDINFO()+".jpg" );
		OutputStream out = null; 

		try 
		{ 
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem); 
	        
			// A failed compress is raised as an IOException so that it takes the same path as
			// stream errors.
			if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) throw new IOException();
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
			throw new RuntimeException(e);
		} 
		finally{ 
			try 
			{ 
				if(out != null) out.close();
			} 
			catch(IOException e) 
			{ 
				e.printStackTrace(); 
			} 
		} 
	} 
	
	private String loadIDINFO() { //저장된 유저아이디를 읽어온다.

       	// Mode 0 is MODE_PRIVATE; the id is read from the "UID" key.
       	SharedPreferences setup =context.getSharedPreferences("NewSMCKihnoZenteno", 0);
       	String t = setup.getString("UID", "");
       	return t;
	}
	
	/**
	 * Resizes the square from a corner so that it grows or shrinks about its centre. l is the new
	 * x of the dragged edge: the right edge when scaleRightF is set, otherwise the left edge. It
	 * returns false and changes nothing if the square is under 80 pixels wide or if the new width
	 * would fall below 80. The d argument isn't read.
	 */
	public boolean setRectSize(float l,boolean p,boolean d){
		if(leftLine<rightLine && topLine<bottomLine && rightLine-leftLine>=80){//grid가 너무 작아 못 늘림
			int w=(int)l;
			// The new edge position is first clamped horizontally to the image.
			if(w<bx1) w=bx1;
			if(w>bx2) w=bx2;
			oldLeftLine=leftLine;
			oldRightLine=rightLine;
			if(scaleRightF){
				// Each check below predicts one of the other edges after the resize and pulls w
				// back so that edge stops at the image bound. For example, if the bottom would
				// pass by2, w is set so that the new bottom equals by2.
				if(w-(leftLine+(oldRightLine-w))<80) return false;
				if(bottomLine-(oldRightLine-w)>by2) w=(by2-bottomLine+oldRightLine);
				if(leftLine-(w-oldRightLine)<bx1) w=(leftLine+oldRightLine-bx1);
				if(topLine-(w-oldRightLine)<by1) w=(topLine+oldRightLine-by1);
			}else{
				if((rightLine+(oldLeftLine-w))-w<80) return false;
				if(bottomLine-(w-oldLeftLine)>by2) w=(bottomLine+oldLeftLine-by2);
				if(rightLine-(w-oldLeftLine)>bx2) w=(rightLine+oldLeftLine-bx2);
				if(topLine-(oldLeftLine-w)<by1) w=(by1-topLine+oldLeftLine);
			}
			// Both p branches move every other edge by the same drag amount, so width and height
			// change equally. Example: dragging the right edge from 400 to 410 moves left 10 to
			// the left, top 10 up and bottom 10 down, so a 200 square becomes 220 about the same
			// centre.
			if(scaleRightF){
				if(p){
					rightLine=w;
					int dia=(oldRightLine-w);
					topLine+=dia;
					leftLine+=dia;
					bottomLine-=dia;
				}else{
					rightLine=w;
					int dia=(w-oldRightLine);
					topLine-=dia;
					leftLine-=dia;
					bottomLine+=dia;
				}
			}else{
				if(p){
					leftLine=w;
					int dia=(oldLeftLine-w);
					topLine-=dia;
					rightLine+=dia;
					bottomLine+=dia;
				}else{
					leftLine=w;
					int dia=(w-oldLeftLine);
					topLine+=dia;
					rightLine-=dia;
					bottomLine-=dia;
				}
			}
			
			invalidate(); //이미지를 다시 그리라고 한다.
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Moves the square by the finger's change since startX and startY without changing its size.
	 * At a bound it shifts the square flush with the image edge. Example: with left at 110, bx1 at
	 * 100 and a drag of 30 to the left, it moves by only 10. startX and startY are reset on every
	 * call, so each call adds only the newest step. It always returns false.
	 */
	public boolean setRectMove(int x,int y){ //사각형 이동
		int xd=(int)(startX-x);
		int yd=(int)(startY-y);
		if(leftLine-xd<bx1){//좌측 바깥 영역
			rightLine-=leftLine-bx1;
			leftLine=bx1;
			startX=x;
			
		}else if(rightLine-xd>bx2){//우측 바깥 영역
			leftLine+=bx2-rightLine;
			rightLine=bx2;
			startX=x;
		}else{
			leftLine-=xd;
			rightLine-=xd;
			startX=x;
		}
		if(topLine-yd<by1){//위 바깥 영역
			bottomLine-=topLine-by1;
			topLine=by1;
			startY=y;
		}else if(bottomLine-yd>by2){//하측 바깥 영역
			topLine+=by2-bottomLine;
			bottomLine=by2;
			startY=y;
		}else{
			topLine-=yd;
			bottomLine-=yd;
			startY=y;
		}
		invalidate(); //이미지를 다시 그리라고 한다.
		return false;
	}

	public boolean onTouchEvent(MotionEvent event){
		if(Error) return true;
		// The scale detector gets every event first, so pinch callbacks can run before the flags
		// below are updated for this event.
		mScaleDetector.onTouchEvent(event);
		int action = event.getAction();
	    switch (action & MotionEvent.ACTION_MASK ) {
	    case MotionEvent.ACTION_DOWN:{
	    	Log.i("rect","ACTION_DOWN");
	    	// Touches strictly inside a handle square start a resize, and a right-side handle also
	    	// selects the right-edge mode. Otherwise a touch inside the frame starts a move and a
	    	// touch outside does nothing.
	    	if(smallRect.left <event.getX() && event.getX()<smallRect.right
					&& event.getY()>smallRect.top && smallRect.bottom>event.getY()||
					smallRightTopRect.left <event.getX() && event.getX()<smallRightTopRect.right
					&& event.getY()>smallRightTopRect.top && smallRightTopRect.bottom>event.getY()||
					smallLeftBottomRect.left <event.getX() && event.getX()<smallLeftBottomRect.right
					&& event.getY()>smallLeftBottomRect.top && smallLeftBottomRect.bottom>event.getY()||
					smallRightBottomRect.left <event.getX() && event.getX()<smallRightBottomRect.right
					&& event.getY()>smallRightBottomRect.top && smallRightBottomRect.bottom>event.getY()){
				
				if(smallRightTopRect.left <event.getX() && event.getX()<smallRightTopRect.right
						&& event.getY()>smallRightTopRect.top && smallRightTopRect.bottom>event.getY()||
						smallRightBottomRect.left <event.getX() && event.getX()<smallRightBottomRect.right
						&& event.getY()>smallRightBottomRect.top && smallRightBottomRect.bottom>event.getY()){
					Log.i("rect","scaleF right");
					scaleRightF = true;
				}
				Log.i("rect","scaleF");
				
				scaleF = true;
						
			}
			else{
				Log.i("rect","!!!!scaleF");
				scaleF = false;
				scaleRightF = false;
				if(leftLine < event.getX() && rightLine > event.getX()
						&& topLine < event.getY() && bottomLine > event.getY()){ //grid영역 안에 터치
					Log.i("rect","moveF");
					oldw=r.width();
		    		startX = event.getX();
		    		startY = event.getY(); 
					moveF = true; //이동을 true로 한다.
				}else {
					Log.i("rect","!!!!moveF");
					moveF = false; //이동을 false로 한다.
				}
			}
		
	    } break;
		case MotionEvent.ACTION_UP:
			Log.i("rect","ACTION_UP");
			scaleF = false;
			scaleRightF = false;
			moveF = false; // 사각형 이동 false
			multiZoom = false;
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.i("rect","ACTION_POINTER_DOWN");
			multiZoom = true;
			break;
		case MotionEvent.ACTION_MOVE:{ // 사각형 크기 조절, 사각형 이동
			// Move events are handled only while the square is inside the image bounds.
			if(leftLine>=bx1 && topLine>=by1 && rightLine<=bx2 && bottomLine<=by2){ //그리드 기준선을 벗어났는지 확인
				if(scaleF){
					if(scaleRightF){
						// The drag direction compared to the previous x chooses p. An event with
						// no horizontal change calls nothing.
						if(event.getX()<oldX){
							setRectSize(event.getX(),false,false);
						}else if(event.getX()>oldX){
							setRectSize(event.getX(),true,false);
						}
					}else{
						if(event.getX()>oldX) {
							setRectSize(event.getX(),false,false);
						}else if(event.getX()<oldX){
							setRectSize(event.getX(),true,false);
						}
					}
				}
							
				if(moveF){
					if(!multiZoom){
						setRectMove((int)(event.getX()),(int)(event.getY()));
					}
				}
			}
			}break;
		}
		// Saved after every event so the next ACTION_MOVE can compare against the latest position.
		oldX = event.getX();
		oldY = event.getY();
		
		
    return true;
  	}
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	      @Override
	      public boolean onScale(ScaleGestureDetector detector) {
	    	  // Pinching resizes only while a move is active and no handle is held. The span
	    	  // change is passed as a new left edge, so spreading the fingers by 12 pixels moves
	    	  // the left edge 12 pixels out and grows the square by 24.
	    	  if(moveF){
	    		  if(leftLine>=bx1 && topLine>=by1 && rightLine<=bx2 && bottomLine<=by2){ //그리드 기준선을 벗어났는지 확인
	    			  if (detector.isInProgress()){
	    				  float dia = detector.getCurrentSpan() - detector.getPreviousSpan();
	    				  if(!scaleF){
		    		          if(dia>0){
		    		        	  setRectSize(leftLine - dia,false, true);
		    		          }else if(dia<0){
		    		        	  setRectSize(leftLine - dia,true, true);
		    		          }
	    				  }
	    			  }
	    	      }	
	    	  }
		          return true;
	      }
	}
 	/**
 	 * Only the three rotation tags map to angles; every other value, including the mirrored ones,
 	 * gives 0, so no rotation is done.
 	 */
 	public int exifOrientationToDegrees(int exifOrientation) 
	{
	    if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
	    {
	        return 90;
	    } 
	    else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
	    {
	        return 180;
	    } 
	    else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
	    {
	        return 270;
	    } 
	    return 0;
	}
}
