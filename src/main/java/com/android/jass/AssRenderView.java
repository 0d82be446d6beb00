/*
 * Draws ASS subtitles onto a transparent SurfaceView that sits above other views. A caller sizes
 * the pixel buffers with initWithFrame, sets the font path and optionally the font size, then
 * loads subtitles with setASSPath or setASSTag; each load closes the old native objects and opens
 * a fresh library, renderer and track. drawASS is then called per frame with the media time: the
 * track renders into an int ARGB buffer, which is wrapped in a Bitmap and drawn on the locked
 * canvas. isThread and isDrawAble gate rendering, and closeAssLibrary frees the track, renderer
 * and library.
 */
package com.android.jass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AssRenderView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	/**
	 * Set by initWithFrame and cleared by resetASSOffset; drawASS neither renders nor draws the
	 * bitmap while it is false.
	 */
	private boolean isThread;
	private Canvas canvas,tempCanvas;
	private BitmapDrawable drawable;
	private float scaleX;
	private float scaleY;
	private int mFrameWidth;
	private int mFrameHeight;
	private int fontSize;
	/**
	 * mBitmapData receives each rendered frame. mBitmapDataTemp is copied over it first, and
	 * nothing here writes to it, so it stays all zero (fully transparent) as Java allocates it.
	 */
	private int[] mBitmapData, mBitmapDataTemp;
	public Rect renderRect;
	private String primaryColor;
	private String secondaryColor;
	private String outlineColor;
	private String backColor;
	/**
	 * Toggled by assShow and assHide; while false, drawASS still draws the buffer, but only the
	 * cleared, empty one.
	 */
	private boolean isDrawAble;
	private int bold;
	private int italic;
	private int outline;
	private int shadow;
	private int encoding;

	private String filePath;
	private AssLibrary 				mAssLibrary;
	private AssRenderer 				mAssRenderer;
	/**
	 * Built by setFontSize and used once by the next setASSPath, which then sets it back to null.
	 */
	private Style[]					mAssStyles;
	private AssTrack				mAssTrack; 
	private long					mMediaMs;
	/**
	 * Added to the media time in drawASS; init starts it at -400 ms.
	 */
	private long					mOffsetTime;
	private Bitmap					renderTempBm;	
	private String					fontPath;
	public AssLibrary getAssLibrary() {
		return mAssLibrary;
	}
	public AssRenderer getAssrenderer() {
		return mAssRenderer;
	}
	public AssTrack getAssTrack() {
		return mAssTrack;
	}
	public AssRenderView(Context context) {
		super(context);
		init();
	}
	public AssRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void init(){
		fontSize = 20;
		primaryColor = "&HC0FF60&";
		secondaryColor = "&HFFFFFF&";
		outlineColor = "&000000&";
		backColor = "&H000000&";
		scaleX = 1;
		scaleY = 1;
		bold = 1;
		italic = 0;
		outline = 1;
		shadow = 1;
		encoding = 129;
		filePath = null;
		mOffsetTime = -400;

		isThread = false;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		// A transparent format plus setZOrderOnTop lets the subtitle surface composite over the
		// views beneath it.
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}
	
	/**
	 * Reads mFrameWidth, mFrameHeight and fontPath, so initWithFrame and setFontPath must run
	 * first; a null fontPath makes the File constructor throw NullPointerException, which falls
	 * back to the system font.
	 */
	private void openAssLibrary() {
		
		mAssLibrary = new AssLibrary();		
		mAssRenderer = new AssRenderer(mAssLibrary);
		if (mAssRenderer != null) {
			mAssRenderer.setFrameSize(mFrameWidth, mFrameHeight);
			mAssRenderer.setMargins(10, 10, 10, 10);
			mAssRenderer.setFontScale(2.0);			

			try {
				File defFile = new File(fontPath);
				if(defFile.exists()){
					mAssRenderer.setFonts(fontPath, "Sans", 0,  null, 0);
				}else{
					mAssRenderer.setFonts("/system/fonts/DroidSansFallback.ttf", "Sans", 0,  null, 0);	
				}
			} catch (Exception e) {				
				mAssRenderer.setFonts("/system/fonts/DroidSansFallback.ttf", "Sans", 0,  null, 0);
			}				

			mAssRenderer.setCacheLimits(1000, 3);
			
		}
	}

	/**
	 * Releases in reverse order of creation, since the track and renderer were made from the
	 * library handle; each field is nulled, so a second call does nothing.
	 */
	public void closeAssLibrary() {		
		
		if (mAssTrack != null) {
			mAssTrack.dispose();			
			mAssTrack = null;
		}

		if (mAssRenderer != null) {
			mAssRenderer.dispose();			
			mAssRenderer = null;			
		}

		if (mAssLibrary != null) {
			mAssLibrary.clearFonts();
			mAssLibrary.dispose();			
			mAssLibrary = null;			
		}
	}
	public void setFontPath(String path){
		fontPath = path;
	}
	public void setASSOffset(long offset){
		mOffsetTime = offset;
	}
	public void resetASSOffset(){
		filePath = null;
		isThread = false;
		closeAssLibrary();
	}
	/**
	 * A null path leaves everything closed and no track loaded.
	 */
	public void setASSPath(String strpath){
		filePath = null;
		closeAssLibrary();
		filePath = strpath;
		if(filePath != null){
			filePath =strpath;
			openAssLibrary();
			mAssTrack = AssTrack.readFile(mAssRenderer, strpath, "utf-8");
			if (mAssTrack == null){
				Log.d("jy","mAssTrack is null");
			}
			else {

				Style[]	style = {
						new Style("lyr1"),
						new Style("lyr2")
				};

				// Without a prior setFontSize call, only name-only styles are applied.
				if (mAssStyles == null){
					Log.d("API","널이다");
					mAssStyles = style;
				}
				else{
					Log.d("API","널이아니다");
				}
				try {

					mAssLibrary.setStyleOverrides(mAssStyles);
					mAssTrack.processForceStyle();  					
				}
				catch (Exception e){
					Log.e("error", "ass style error"+e);
				}	

				style[0] = null;
				style[1] = null;

				// Cleared so the font-size styles apply to this load only; call setFontSize again
				// before the next setASSPath.
				mAssStyles = null;
			}  

		}
	}
	
	/**
	 * Read failures are logged and whatever text was gathered, possibly empty, is still parsed; a
	 * null track afterwards simply skips the style step.
	 */
	public void setASSTag(String assTag){
		if(assTag == null) return;
		closeAssLibrary();
		String str = "";
		try{
			openAssLibrary();

			FileInputStream fstream= new FileInputStream(assTag);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream, "UTF-8"));
			String strLine;
			while((strLine = br.readLine()) != null){
				// Each line gets "\r\n" appended, so two lines "a" and "b" become "a\r\nb\r\n".
				str += strLine +"\r\n";
			}
			br.close();
		}catch(Exception e){
			Log.e("error", "ass read error"+e);
		}

		mAssTrack = AssTrack.readMemory(mAssRenderer, str);

		if( mAssTrack != null ){
			Style[] style = {
					new Style("lyr1"),
					new Style("lyr2")
			};

			try {
				mAssLibrary.setStyleOverrides(style);						    
				mAssTrack.processForceStyle();  					
			}
			catch (Exception e){
				Log.e("error", "ass style error"+e);
			}	

			style[0] = null;
			style[1] = null;
		}			
	}

	/**
	 * The pixel buffers hold w*h ints and are allocated when absent or when the size changes. isThread enables
	 * drawing in drawASS.
	 */
	public void initWithFrame(int w, int h){
		try{
			mFrameWidth = w;
			mFrameHeight = h;			
			// Arrays are reused when the size is unchanged; for example 320x240 needs 76800 ints
			// in each buffer.
			if(mBitmapData==null || mBitmapData.length != mFrameWidth*mFrameHeight)
				mBitmapData = new int[mFrameWidth*mFrameHeight];
			
			if(mBitmapDataTemp==null || mBitmapDataTemp.length != mFrameWidth*mFrameHeight)
				mBitmapDataTemp = new int[mFrameWidth * mFrameHeight];
		}catch(Exception err){}	
		System.gc();
		isThread = true;
	}

	/**
	 * Takes effect only at the next setASSPath, which reads and then clears mAssStyles.
	 */
	public void setFontSize(int size){
		fontSize = size;
		mAssStyles = new Style[2];
		mAssStyles[0] = new Style("lyr1", fontSize, primaryColor, secondaryColor, outlineColor, backColor,scaleX, scaleY, bold, italic, outline, shadow, encoding); 
		mAssStyles[1] = new Style("lyr2", fontSize, primaryColor, secondaryColor, outlineColor, backColor,scaleX, scaleY, bold, italic, outline, shadow, encoding);
	}

	public void drawASS(long offset){
		try{
			synchronized(mHolder){
				
				canvas = null;
				// Locks the whole surface; if mHolder is null after surfaceDestroyed, the
				// synchronized statement throws and the catch below logs it.
				canvas = mHolder.lockCanvas(null);
				if(mBitmapData!=null){
					// Resets the frame to transparent before the track draws on it.
					System.arraycopy( mBitmapDataTemp, 0, mBitmapData, 0, mBitmapDataTemp.length );
					
					if((mAssTrack != null) && isThread){
						// For example offset 5000 with the default -400 renders the subtitles at
						// 4600 ms.
						mMediaMs = offset+mOffsetTime;
						if(isDrawAble)
						{
							mAssTrack.renderFrame(mBitmapData, mMediaMs, mFrameWidth, mFrameHeight);
							DrawBorder(mFrameWidth, mFrameHeight);//자막 외곽선 그리기
						}
					}
					if(isThread){
						renderTempBm = null;
						// Clears the surface so transparent pixels of the new frame do not show
						// the previous one.
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
						renderTempBm = Bitmap.createBitmap(mBitmapData, mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
						canvas.drawBitmap(renderTempBm, 0, 0, null);
						// A new Bitmap is created every frame, so its pixel memory is released
						// here right after drawing.
						if (renderTempBm != null && !renderTempBm.isRecycled()){
							renderTempBm.recycle();

						}
						renderTempBm = null;
					}
				}else{
					// Reached when initWithFrame was never called; drawBackground does nothing.
					drawBackground(canvas, true);
				}
			}
		}
		catch(Exception e){
			Log.d("Exception", "Exception: " + e.toString());	 
		}
		finally {
			// Posts only a canvas that was actually locked, even when drawing threw.
			if(canvas!=null && mHolder!=null)
				mHolder.unlockCanvasAndPost(canvas);
		}
	}	
	
	/**
	 * Paints a one-pixel red frame into row-major mBitmapData; for w=4, h=3 it sets indices 0-3,
	 * 4, 7 and 8-11.
	 */
	public void DrawBorder(int w, int h)
	{
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				if(y == 0) mBitmapData[y*w+x] = Color.RED;	
				else if (x == 0)  mBitmapData[y*w+x] = Color.RED;					
				else if(x == w-1) mBitmapData[y*w+x] = Color.RED;
				else if(y == h-1) mBitmapData[y*w+x] = Color.RED;
			}			
		}
	}
	
	

	private void drawBackground(Canvas canvas,boolean t){
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		holder.setFormat(PixelFormat.TRANSPARENT);		
		mHolder = holder;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}	

	public void assShow(){
		isDrawAble = true;
	}
	public void assHide(){
		isDrawAble = false;
	}

	/**
	 * A player's lyrics panel: a size x size view of the .ass file at assPath, in the font at fontPath,
	 * shifted by offset ms, shown and added to parent with params.
	 */
	public static AssRenderView addTo(ViewGroup parent, ViewGroup.LayoutParams params, int size, String fontPath, String assPath, long offset){
		AssRenderView view = new AssRenderView(parent.getContext());
		// Frame size and font path must be set before setASSPath, because openAssLibrary reads
		// them when it creates the renderer.
		view.initWithFrame(size, size);
		view.setFontPath(fontPath);
		view.setASSPath(assPath);
		view.setASSOffset(offset);
		view.assShow();
		parent.addView(view, params);
		return view;
	}
}
