/*
 * Lists MySongData recordings in a list view, one row per entry, built from the layout id passed
 * in. getView reuses a recycled row's tagged MyRecHolder and alternates two background images by
 * position. It loads the entry's icon from the app's external Pictures directory by file name, and
 * picks a video icon from the entry's type and upload flag before filling in the title and
 * recording date.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.MySongData;

import java.io.File;
import java.util.ArrayList;

public class MyRecAdapter extends BaseAdapter{
	
	Context context;
	int layout;
	ArrayList<MySongData> adapter_item;
	/**
	 * Holds the holder of the row most recently bound; getView overwrites it on every call.
	 */
	MyRecHolder holder;

	public MyRecAdapter (Context context, int layout,
			ArrayList<MySongData> adapter_item) {
		
			this.context = context;
			this.layout = layout;
			this.adapter_item = adapter_item;		
	}
	
	@Override
	public int getCount() {
		return adapter_item.size();
	}

	@Override
	public Object getItem(int position) {
		return adapter_item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			Log.i("1", "convertView == null");
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, parent,false);			
			
			holder = new MyRecHolder();
			holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.list_bg_layout);
			holder.upLoadedImage = (ImageView)convertView.findViewById(R.id.youtube_img);
			holder.videoImage = (ImageView)convertView.findViewById(R.id.list_piece_video_img);
			holder.upLoadedTitle = (TextView)convertView.findViewById(R.id.youtube_title_text);
			holder.upLoadedDate = (TextView)convertView.findViewById(R.id.youtube_date_text);
			
			convertView.setTag(holder);
		}else{
			Log.i("1", "convertView != null");
			holder = (MyRecHolder) convertView.getTag();
		}
		
		// Odd positions take the second background and even ones the first, so rows alternate
		// starting with the first at position 0.
		if(position%2 == 1){
			holder.bgLayout.setBackgroundResource(R.drawable.guide_main_myvideo_middle_image02);
		}else{
			holder.bgLayout.setBackgroundResource(R.drawable.guide_main_myvideo_middle_image01);
		}
		
		holder.upLoadedImage.setImageURI(Uri.fromFile(new File(context
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath(), getFilePath(adapter_item.get(position).getIconImagePath()))));

		// Entries whose type is not "mp4" get icon01. "mp4" entries get icon02_1 when the upload
		// flag is exactly "true", and icon02 otherwise, including a null flag. getType must not
		// return null.
		if(!adapter_item.get(position).getType().equals("mp4")){
			holder.videoImage.setImageResource(R.drawable.guide_main_myvideo_middle_icon01);	
		}else{
			if(adapter_item.get(position).getyoutubeUploaded() != null && adapter_item.get(position).getyoutubeUploaded().equals("true")){
				holder.videoImage.setImageResource(R.drawable.guide_main_myvideo_middle_icon02_1);		
			}else{
				holder.videoImage.setImageResource(R.drawable.guide_main_myvideo_middle_icon02);		
			}
		}

		holder.upLoadedTitle.setText(adapter_item.get(position).getTitle());
		holder.upLoadedDate.setText(adapter_item.get(position).getRecDate());
			
		return convertView;
	}

	public String getImageUrl(String url) {
		StringBuffer sb = new StringBuffer();

		sb.append("http://i.ytimg.com/vi/");
		sb.append(url);
		sb.append("/1.jpg");
		
		return sb.toString();
	}
	
	/**
	 * Keeps the text after the last '/', or all of url when it has none, so only the file name is
	 * looked up in the Pictures directory. url must not be null.
	 */
	private String getFilePath(String url){
		String fileName = url.substring(url.lastIndexOf("/")+1);
		Log.i("", "url filename :"+fileName);
		return fileName;
	}

}
