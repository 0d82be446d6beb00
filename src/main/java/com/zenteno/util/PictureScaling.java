/*
 * An activity that fills its layout with an AdjustableRect view sized to the screen and offers two
 * buttons. Crop calls rect.picSave and closes the activity; cancel only closes it.
 */
package com.zenteno.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenteno.smckihnoapp.R;

public class PictureScaling extends Activity {
	AdjustableRect	rect;
	
	LinearLayout picLayout;
	Button	cropImageBtn;
	Button	cancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The display size in pixels is passed to the AdjustableRect constructor.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        
        // An exception from the constructor is caught and logged.
        try {
        	
			rect = new AdjustableRect(this, width, height);
			Log.i("", "rect create");
		}catch (Exception e) {
			e.printStackTrace();
			Log.i("", "rect null");
		}
        
        // The layout must be set before findViewById can find the container and the buttons.
        setContentView(R.layout.picture_scaling_layout);
        picLayout = (LinearLayout)findViewById(R.id.pic_layout);
        cropImageBtn =(Button)findViewById(R.id.crop);
        cancelBtn = (Button)findViewById(R.id.crop_cancel);
                
        // FILL_PARENT (the same as MATCH_PARENT) makes the view fill the container in both
        // directions.
        picLayout.addView(rect, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
       
        cropImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// picSave runs before finish, so it completes while the activity is still alive.
				rect.picSave();
				 finish(); 
			
			}
		});
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 finish();
			}
		});
	
	}
	
	
	
	/**
	 * Shows a dialog with a single OK button, which closes both the dialog and the activity.
	 */
	public void showMessage(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notice").setMessage(msg)
		 .setNeutralButton("OK", new DialogInterface.OnClickListener() {
			 	public void onClick(DialogInterface dialog, int whichButton) {
			 		dialog.dismiss();
			 		PictureScaling.this.finish(); 
			 	}
		 	});
		
		 final AlertDialog d = builder.create();
		 d.show();
	}
	
		

}
