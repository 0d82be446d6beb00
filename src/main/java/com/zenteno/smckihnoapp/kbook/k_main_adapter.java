/*
 * Shows a song list in which each row holds a RestoreSongData's title, numbered from 1, and its
 * play time. Rows are inflated from the given layout and reused when the list recycles them.
 */
package com.zenteno.smckihnoapp.kbook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.util.ArrayList;

public class k_main_adapter extends BaseAdapter {
	Context context;
	int layout;
	ArrayList<RestoreSongData> songlist;
	LayoutInflater inf;
	
	public k_main_adapter(Context context, int layout,
			ArrayList<RestoreSongData> songlist) {
		this.context = context;
		this.layout = layout;
		this.songlist = songlist;
		inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return songlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		Log.d("@@@@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@2" +songlist.get(arg0).toString());
		return songlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// A recycled row is reused, so only its two texts are reset below.
		if (view == null) {
			view = inf.inflate(layout, null);
		}

		TextView txt = (TextView) view.findViewById(R.id.k_main_txt);
		TextView playtime = (TextView) view.findViewById(R.id.k_main_time_txt);
		
		// The list position plus one gives the shown number, so row 0 reads "1. " followed by the
		// title.
		txt.setText((position+1) + ". " + songlist.get(position).getTitle());
		playtime.setText(songlist.get(position).getPlaytime());
		return view;
	}
}
