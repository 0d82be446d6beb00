/*
 * Builds the list rows for a list of recordings. Each row shows a display title, the recording
 * date, the play time as mm:ss and an icon chosen by file type. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag. For each row it bound, it rereads the song table
 * from DbAdapter and looks up the song title by cp3 ID. The constructor sets every row's height to
 * a tenth of the screen height.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.util.ArrayList;

public class mid_UserRecAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference and not copied, so getCount, getItem and getView always read
	 * the caller's current list.
	 */
	ArrayList<MySongData> challengeList;
	/**
	 * Replaced on every getView call with a fresh read from the database.
	 */
	ArrayList<RestoreSongData> songdata;
	/**
	 * Holds the item of the current getView call and is only read inside that call.
	 */
	MySongData data;
	AbsListView.LayoutParams lp = null;
	Context mContext;
	int layout;
	LayoutInflater inflater;

	public mid_UserRecAdapter(Context context, int alayout, ArrayList<MySongData> aarylist ) {

		mContext = context;
		layout = alayout;
		challengeList = aarylist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Integer division, for example a 1920 px tall screen gives rows of 192 px.
		int height = mContext.getResources().getDisplayMetrics().heightPixels/10;	
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height);
	}

	@Override
	public int getCount() {
		return challengeList.size(); 
	}

	@Override
	public Object getItem(int position) {
		return challengeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so IDs follow positions rather than items when the list
		// changes.
		return position;
	}
	
	
	static class ViewHolder {
		TextView song_name;
		TextView rec_date;
		TextView txt_time;
		ImageView mp4_iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		data = challengeList.get(position);

		if(convertView==null){
			// Passing parent with false uses the parent for layout inflation without attaching the
			// row; the params are then replaced with lp.
			convertView = inflater.inflate(layout,parent, false);
			convertView.setLayoutParams(lp);

			holder = new ViewHolder();
			holder.song_name = (TextView)convertView.findViewById(R.id.song_name);
			holder.rec_date =  (TextView)convertView.findViewById(R.id.rec_date);
			holder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
			holder.mp4_iv = (ImageView)convertView.findViewById(R.id.rec_type_img);
			
			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		  }else{
			  holder = (ViewHolder)convertView.getTag();
		  }
		

			// The song table is read again for each bound row, on the thread that calls getView.
			DbAdapter dbAdapter = new DbAdapter(mContext);
			dbAdapter.open();
			dbAdapter.begin();
			songdata = dbAdapter.getSongData();
			dbAdapter.close();

			// Rows with a cp3 ID show the matching song title, plus " - " and the recording title
			// when that is not empty. If no song matches, song_name shows the recording title.
			if(data.getCp3ID() != null) {
				holder.song_name.setText(data.getTitle());
				for(int i =0; i < songdata.size(); i++) {
					// The first song whose cp3 ID matches wins, because of the break.
					if(songdata.get(i).getCp3id().contentEquals(data.getCp3ID())) {
						String siteTitle = songdata.get(i).getTitle();
						if(data.getTitle().length() == 0) {
							holder.song_name.setText(siteTitle);
						}else {
							holder.song_name.setText(siteTitle + " - " + data.getTitle());
						}
						break;
					}
				}
			}else {
				holder.song_name.setText(data.getTitle());
			}

			holder.rec_date.setText(data.getRecDate());

			// Play time is a string of seconds. For example "125.7" gives 125.7/60 = 2.095, cast
			// to 2, and 125.7%60 = 5.7, cast to 5, so it shows "02:05". Text that isn't a number
			// throws NumberFormatException.
			String min = String.format("%02d:%02d"
					, (int)(Float.parseFloat(data.getPlaytime()) / 60) 
					, (int)(Float.parseFloat(data.getPlaytime()) % 60));
			holder.txt_time.setText(min);

			// Only the exact type "mp4" gets icon01. Any other type gets icon02.
			if(data.getType().equals("mp4")) {
				holder.mp4_iv.setImageResource(R.drawable.kihno_smc_album_myrec_mid_list_icon01);
			}else {
				holder.mp4_iv.setImageResource(R.drawable.kihno_smc_album_myrec_mid_list_icon02);
			}


		return convertView;
	}

	
	
	
	
}
