/*
 * Shows a list of image rows in one of two modes chosen by the type string. In "video" mode each
 * row's image is downloaded from its URL on a background thread; in "mainImg" mode each item is a
 * Uri and is set directly. With any other type the row image is left as it was. Rows are reused
 * through convertView, so each call rebinds the image view.
 */
package com.zenteno.smckihnoapp.Book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenteno.smckihnoapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class mainadapter extends BaseAdapter{
	int layout;
	private ArrayList<Object> sArrayList = new ArrayList<Object>();
	Context context;
	String type;
	LayoutInflater inf;
	int pos_idx;
	public mainadapter(Context context, int layout,String type,ArrayList<Object> sArrayList) {
	this.context=context;
	this.layout=layout;
	this.sArrayList=sArrayList;
	this.type=type;
	inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return sArrayList.size();
	}

	@Override
	public Object getItem(int pos) {
		
		// Logs the item on every call, including each getView in video mode.
		Log.d("@@@@@@@@@@@@@@@@@@@@","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@2"+sArrayList.get(pos).toString());
		return sArrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		
	
		if (view == null) {

			 // Passing no parent means the layout params on the row's root in the XML are not
			 // applied.
			 view=inf.inflate(layout, null);
			

		}
		 final ImageView mTxv=(ImageView)view.findViewById(R.id.row_iv);

		 if(type.equals("video")){
		

		// The network call runs off the main thread, and the bitmap is set on the main thread when
		// the download ends, so getView does not wait for it. A recycled row takes only the bitmap
		// of the URL it was last given.
		final String url = getItem(pos).toString();
		// The URL tag records which download this view is waiting for.
		mTxv.setTag(url);
		Thread dThread = new Thread() {
			
			public void run(){
				try {
					
							URL imageurl = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							
							InputStream is = conn.getInputStream();
							
							// A null bitmap or an IOException leaves the view's current image in
							// place.
							final Bitmap bitmap = BitmapFactory.decodeStream(is);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									if(bitmap != null && url.equals(mTxv.getTag()))
										mTxv.setImageBitmap(bitmap);
								}
							});
					} catch (IOException e) { }
			}};
			dThread.start();
			 }
		 else if(type.equals("mainImg")){
			 // The item must be a Uri here; any other type throws ClassCastException.
			 mTxv.setImageURI((Uri)sArrayList.get(pos));
		 }
		
		return view;
		
	}
	
}
