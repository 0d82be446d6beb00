/*
 * Lists SmcUccData items as rows showing a video thumbnail, title and date, each row a tenth of
 * the screen height tall. Thumbnails are fetched by an ImageDownloader in CORRECT mode from an
 * address built from each item's youtubeid. Views are reused through a holder kept in the row's
 * tag.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.SmcUccData;
import com.zenteno.util.ImageDownloader;

import java.util.ArrayList;

public class UccListAdapter extends BaseAdapter {

	ArrayList<SmcUccData> items;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Layout resource for each row, inflated against the parent without attaching to it.
	 */
	int layout;
	LayoutInflater inflater;
	AbsListView.LayoutParams lp = null;
	
	public UccListAdapter(Context context, int resource,ArrayList<SmcUccData> list) {

		this.items = list;
		this.layout = resource;
		this.inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1920 pixel tall screen each row is 192 pixels high; the params are applied only to
        // newly inflated rows.
        int itemHeight = metrics.heightPixels / 10;
        lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        
	}
	
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public SmcUccData getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		uccViewHolder  holder;
		SmcUccData item = items.get(position);
		if(convertView == null) {
			
			 convertView = inflater.inflate( layout , parent , false);
			 
			
			 convertView.setLayoutParams(lp);
			 holder = new uccViewHolder();
			 holder.img = (ImageView) convertView.findViewById(R.id.img_id);
			 holder.songName = (TextView) convertView.findViewById(R.id.song_nm);
			 holder.albumName = (TextView) convertView.findViewById(R.id.album);
			 holder.artistName = (TextView) convertView.findViewById(R.id.artist);
			 holder.duration = (TextView) convertView.findViewById(R.id.update_id);
			 holder.viewcount = (TextView) convertView.findViewById(R.id.viewcount_id);
			 holder.recount = (TextView) convertView.findViewById(R.id.senter_text);
			 
			 convertView.setTag(holder);
			 
			
		}else {
			
			holder = (uccViewHolder) convertView.getTag();
		}
		
		Log.i("","item.idx  :" +item.idx);
		// Artist and count views are hidden on every bind, recycled or not, so they never appear
		// in this list.
		holder.artistName.setVisibility(View.GONE);
		holder.recount.setVisibility(View.GONE);
		// The thumbnail is requested on each bind so that a recycled row switches to this item's
		// image.
		imageDownloader.download(getImageUrl(item.youtubeid) , holder.img);
		holder.songName.setText(item.title);
		holder.duration.setText(item.idate);
		
		return convertView;
	}
	
	/**
	 * Builds the thumbnail address by placing the id between a fixed host path and a fixed file
	 * name. The id is appended as is, with no encoding, and a null id becomes the text null.
	 */
	public String getImageUrl(String youtubeId){
		return new StringBuffer().append("http://i1.ytimg.com/vi/").append(youtubeId).append("/mqdefault.jpg").toString();
	}
	static class uccViewHolder {
		
		ImageView img ;
		TextView songName;
		TextView albumName;
		TextView artistName;
		TextView duration;
		TextView viewcount;
		TextView recount;
		
	}

}
