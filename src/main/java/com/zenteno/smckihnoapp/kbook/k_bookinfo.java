/*
 * Shows one item's poster, name, title and long description, chosen by the "APPID" intent extra
 * and the index k_main.select_language. onCreate reads the image list and the database record and
 * fills in name and title at once. The description is wrapped only after the window first gets
 * focus, because wrapping needs the view's measured width. A worker thread builds the wrapped text
 * into infoText and then posts an empty message to textLoading, whose handler copies infoText into
 * k_bookInfo on the main thread.
 */
package com.zenteno.smckihnoapp.kbook;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class k_bookinfo extends Activity{
	TextView k_bookname,k_booktitle,k_bookInfo; 
	
	ImageButton albumXbtn;

	ImageView k_bookposter;
	
	AppInformationData data;
	ArrayList<AppArtistImageData> appSubImageList;
	AppArtistInformationLoader subImageLoader;
	
	/**
	 * Set right after the first wrap thread starts, so later focus changes never start another
	 * one.
	 */
	boolean isInfoTextLoading = false;
	/**
	 * Written by the wrap thread and read by the handler after the message arrives, so the handler
	 * always sees the finished text.
	 */
	String infoText = "";
	Paint infoPaint;
	
	/**
	 * Holds the activity only weakly, so a pending message does not keep the activity strongly
	 * reachable; the message content is ignored and only signals that infoText is ready.
	 */
	static class VideoInnerHandler extends Handler {    
	     WeakReference<k_bookinfo> weakRefPH;   
	     VideoInnerHandler(k_bookinfo activity) {       
	       weakRefPH = new WeakReference<k_bookinfo>(activity);     
	     }      
	     @Override
	     public void handleMessage(Message msg) {       
	       k_bookinfo activity = weakRefPH.get();  
	       activity.k_bookInfo.setText(activity.infoText);
	     }  
	 };    

	 /**
	  * Created during construction on the main thread, so its messages are handled there, where
	  * touching views is allowed.
	  */
	 VideoInnerHandler textLoading = new VideoInnerHandler(k_bookinfo.this);  
	 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.k_bookinfo);
	
		// The same id keys both the image lookup and the database record below.
		String appID = getIntent().getStringExtra("APPID");
		
		subImageLoader = new AppArtistInformationLoader(this, appID);
		appSubImageList = subImageLoader.getImageinfo_bg();

		
		k_bookposter = (ImageView) findViewById(R.id.k_bookposter);
		k_bookname = (TextView) findViewById(R.id.k_bookname);
		k_booktitle = (TextView) findViewById(R.id.k_booktitle);
		
		k_bookInfo = (TextView) findViewById(R.id.k_bookInfo);
		// The poster is set only when the image for the selected language is already a file on
		// disk; otherwise the layout's default image stays.
		if(new File(appSubImageList.get(k_main.select_language).imageURI).exists())
		{
			Log.d("",appSubImageList.get(k_main.select_language).imageURI + "file exists");
			k_bookposter.setImageURI(Uri.parse(appSubImageList.get(k_main.select_language).imageURI));
		}
		
		// The record is read inside the open/begin/close sequence and kept in data for both
		// setInfoText and the wrap thread.
		DbAdapter dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		dbAdapter.begin();
		data = dbAdapter.getInformationData(appID);
		dbAdapter.close();
		setInfoText();

		
	}
	
	private void setInfoText() {
		
		// The pipe is escaped because split takes a regex; for "Name0|Name1" and select_language 1
		// the view shows "Name1".
		String appName[] = data.artistName.split("\\|");
		String appTitle[] = data.appTitle.split("\\|");
		
		k_bookname.setText(appName[k_main.select_language]);
		k_booktitle.setText(appTitle[k_main.select_language]);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
	}


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// onWindowFocusChanged fires on both gaining and losing focus; the flag inside makes only
		// the first call do work, and any exception is printed and swallowed.
		try {
			
			setInformationText();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	private void setInformationText()
	{
		if (isInfoTextLoading)
			return;
		
		// Wrapping needs the measured width, so it runs once the window has focus
		infoPaint = new Paint(k_bookInfo.getPaint());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread and picks the description part for the selected
				// language the same way as name and title.
				String appInformation[] = data.artistInformation.split("\\|");
				
				
				infoText = setTextInfo(appInformation[k_main.select_language],k_bookInfo.getMeasuredWidth() ,0);
				textLoading.sendEmptyMessage(0);
				
			}
		}).start();

		isInfoTextLoading = true;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	
	

	
	// Breaks the text into lines that fit the view's inner width
	private String setTextInfo(String str, int width, int widthFor2line)
    {
        // The view's padding is subtracted, so width 500 with padding 10 and 10 gives 480 px per
        // line. If width is 0 or less the loop is skipped and an empty string is returned;
        // widthFor2line is not read.
        int loopCount = 0;
        if (str.length() <= 0) {
            return "";
        } else {
        	Log.i("","setTextInfo");
            StringBuilder sb = new StringBuilder();
            Paint paint = infoPaint;

            // Color and size are copied from the view so the measurement matches how the text is
            // drawn.
            paint.setColor(k_bookInfo.getTextColors().getDefaultColor());
            paint.setTextSize(k_bookInfo.getTextSize());
            if (width > 0) {
            	String rest = str;
            	int availableWidth = width - k_bookInfo.getPaddingLeft() - k_bookInfo.getPaddingRight();
            	int breakLength;
            	
            	
                do{
                	
                	
                	Log.i("","do while "+ loopCount);
                    // Drops one leading space so a wrapped line does not start with the space left
                    // over from the previous break.
                    if ((rest.length() > 0) && (rest.charAt(0) == ' ')) {
                        rest = rest.replaceFirst(" ", "");
                    }

                    loopCount++;
                    
                    // breakText counts how many leading chars fit in availableWidth px. It returns 0
                    // once rest is empty, which ends the loop.
                    breakLength = paint.breakText(rest, true, availableWidth, null);
                    
                   
                    if (breakLength > 0) 
                    {
                        String line = rest.substring(0, breakLength);
                        
                        // A newline inside the fitting chunk ends the line there and the text
                        // after it is measured again; for rest "ab\ncdef" with breakLength 5,
                        // "ab\n" is appended and rest becomes "cdef".
                        if (line.contains("\n")) {
                        	
                        	int newlineIdx = line.indexOf("\n");
                        	
                        	sb.append(line.substring(0,newlineIdx));
                        	sb.append("\n");
							rest = rest.substring(newlineIdx+1);
                            
                        	
						}
                        else
                        {
	                        // Each line, including the last, ends with "\n", so the result has a
	                        // trailing newline.
	                        sb.append(line);
	                        sb.append("\n");
	                        rest = rest.substring(breakLength);
                        }
                        
                        
                    }
                } while (breakLength > 0);
            }
            return sb.toString();
        }
    }

}
