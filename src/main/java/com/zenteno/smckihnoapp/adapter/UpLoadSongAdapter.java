/*
 * Lists MyUpLoadedPiece uploads with striped row backgrounds and a title. Each row shows either
 * the upload date with a thumbnail or a processing notice when no video id exists yet. Thumbnails
 * come from an ImageDownloader in CORRECT mode, using an address built from the youtubeid. Each
 * inflated row keeps its views in an UploadedHolder in its tag, and the holder for the current
 * bind is also stored in the holder field.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.MyUpLoadedPiece;
import com.zenteno.util.ImageDownloader;

import java.util.ArrayList;

public class UpLoadSongAdapter extends BaseAdapter {

	/**
	 * Holder of the row bound last; each getView overwrites it.
	 */
	UploadedHolder holder;
	Context context;
	ArrayList<MyUpLoadedPiece> adapter_item;
	int layout;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	public UpLoadSongAdapter(Context context, int resource, ArrayList<MyUpLoadedPiece> adapter_item) {
		this.context = context;
		this.layout = resource;
		this.adapter_item = adapter_item;
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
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
		if (convertView == null) {
			Log.i("1", "convertView == null");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, parent, false);
			holder = new UploadedHolder();
			holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.list_bg_layout);
			holder.upLoadedImage = (ImageView) convertView.findViewById(R.id.youtube_img);
			holder.videoImage = (ImageView)convertView.findViewById(R.id.list_piece_video_img);
			holder.upLoadedTitle = (TextView) convertView.findViewById(R.id.youtube_title_text);
			holder.upLoadedDate = (TextView) convertView.findViewById(R.id.youtube_date_text);
			// Saves the date view's original colors in its own tag, so a recycled row that was
			// grayed can get them back.
			holder.upLoadedDate.setTag(holder.upLoadedDate.getTextColors());
			convertView.setTag(holder);
		} else {
			Log.i("1", "convertView != null");
			holder = (UploadedHolder) convertView.getTag();
		}

		// Odd positions get one background and even positions the other, so position 3 uses
		// image02 and position 4 uses image01.
		if(position % 2 == 1){
			holder.bgLayout.setBackgroundResource(R.drawable.guide_main_myvideo_middle_image02);
		}else{
			holder.bgLayout.setBackgroundResource(R.drawable.guide_main_myvideo_middle_image01);
		}
		holder.videoImage.setImageResource(R.drawable.guide_main_myvideo_middle_icon02_1);
		holder.upLoadedTitle.setText(adapter_item.get(position).title);
		// An id that equals the text null in any case, or is empty, means the video is not
		// available yet. The gray notice then replaces the date, and the downloader is given a
		// null address.
		if(adapter_item.get(position).youtubeid.equalsIgnoreCase("null") || adapter_item.get(position).youtubeid.equalsIgnoreCase("")){
			holder.upLoadedDate.setText("Processing On the Server..");
			holder.upLoadedDate.setTextColor(Color.GRAY);
			imageDownloader.download(null, holder.upLoadedImage);
		}else{
			holder.upLoadedDate.setText(adapter_item.get(position).idate);
			// Restores the colors saved on inflation, undoing any gray set while this view showed
			// a pending item.
			holder.upLoadedDate.setTextColor((ColorStateList) holder.upLoadedDate.getTag());
			imageDownloader.download(getImageUrl(adapter_item.get(position).youtubeid), holder.upLoadedImage);
		}
		
		
		return convertView;
	}

	public String getImageUrl(String youtubeId) {
		return new StringBuffer().append("http://i.ytimg.com/vi/")
				.append(youtubeId).append("/1.jpg").toString();
	}
}
