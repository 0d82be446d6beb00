package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.SMCArtistSongData;

import java.util.ArrayList;

/**
 * Lists SMCArtistSongData entries, with each row showing a number, title and singer over an
 * alternating background. The list can be replaced through setItem, which notifies observers so
 * the list view redraws, and read back through the no-argument getItem. Rows are inflated from the
 * layout id passed in only when no recycled view is given. All of them take one height, which is
 * fixed in the constructor.
 */
public class SMCArtistSongAdapter extends BaseAdapter{
	
	Context context;
	int layout;
	ArrayList<SMCArtistSongData> adapter_item;
	/**
	 * Holds the holder of the last bound row and is replaced on each getView call.
	 */
	ArtistSongHolder holder;
	AbsListView.LayoutParams lp = null;

	public SMCArtistSongAdapter (Context context, int layout,
			ArrayList<SMCArtistSongData> adapter_item) {
			this.context = context;
			this.layout = layout;
			this.adapter_item = adapter_item;	 
			
			int mWidth = this.context.getResources().getDisplayMetrics().widthPixels;
			int mHeight = this.context.getResources().getDisplayMetrics().heightPixels;
			Log.i("1", "mWidth   "+mWidth);
			Log.i("1", "mHeight   "+mHeight);
			// Row height is 8.6 percent of the screen height, truncated, e.g. 1920 gives 165.
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(mHeight*0.086f));

	}
	
	/**
	 * Replaces the whole list reference, then calls notifyDataSetChanged so getCount and getView
	 * read the new list.
	 */
	public void setItem(ArrayList<SMCArtistSongData> adapter_item) {
		
		this.adapter_item = adapter_item;
		notifyDataSetChanged();
	}

	/**
	 * Returns the list object the adapter reads, not a copy.
	 */
	public ArrayList<SMCArtistSongData> getItem() {
		return adapter_item;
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

			convertView.setLayoutParams(lp);
			
			holder = new ArtistSongHolder();
			holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.song_bg_layout);
			holder.listNum = (TextView)convertView.findViewById(R.id.song_num);
			holder.artistSongTitle = (TextView)convertView.findViewById(R.id.song_title);
			holder.artistSongSinger = (TextView)convertView.findViewById(R.id.song_singer);
			
			convertView.setTag(holder);
		}else{
			Log.i("1", "convertView != null");
			holder = (ArtistSongHolder) convertView.getTag();
		}
		
		// Odd positions take the second background and even ones the first, so rows alternate
		// starting with the first at position 0.
		if(position%2 == 1){
			holder.bgLayout.setBackgroundResource(R.drawable.guide_main_myvideo_middle_image02);
		}else{
			holder.bgLayout.setBackgroundResource(R.drawable.guide_main_myvideo_middle_image01);
		}
		holder.listNum.setText(adapter_item.get(position).songNum);
		holder.artistSongTitle.setText(adapter_item.get(position).songTitle);
		holder.artistSongSinger.setText(adapter_item.get(position).songSinger);
		
		return convertView;
	}

	public String getImageUrl(String url) {
		StringBuffer sb = new StringBuffer();

		sb.append("http://i.ytimg.com/vi/");
		sb.append(url);
		sb.append("/1.jpg");

		return sb.toString();
	}

}
