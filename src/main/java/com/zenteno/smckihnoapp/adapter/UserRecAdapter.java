/*
 * Lists MySongData recordings as rows a tenth of the screen height tall. Each row shows the title,
 * recording date, play time and an icon for the recording type. Views are reused through a holder
 * kept in each row's tag, and the item being bound is kept in the data field during getView.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.MySongData;

import java.util.ArrayList;

public class UserRecAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<MySongData> challengeList;
	int layout;
	/**
	 * Item of the current getView call, replaced on every bind.
	 */
	MySongData data;
	LayoutInflater inflater;
	AbsListView.LayoutParams lp = null;
	public UserRecAdapter(Context context, int resource, ArrayList<MySongData> doList) {
		this.mContext = context;
		this.layout = resource;
		this.challengeList = doList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int itemHeight = metrics.heightPixels / 10;
        lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
	}
	
	static class ViewHolder{
		ImageView mp4_iv;
		TextView song_name;
		TextView rec_date;
		TextView txt_time;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		data = challengeList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);

			// Height is a tenth of the screen, for example 192 pixels on a 1920 pixel tall screen;
			// it is applied only on inflation.
			convertView.setLayoutParams(lp);
			holder = new ViewHolder();
			holder.song_name = (TextView) convertView.findViewById(R.id.song_name);
			holder.rec_date = (TextView) convertView.findViewById(R.id.rec_date);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.mp4_iv = (ImageView) convertView.findViewById(R.id.rec_type_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.song_name.setText(data.getTitle());
		holder.rec_date.setText(data.getRecDate());
		
		// Play time is stored in seconds; shown as mm:ss
		String playTime = String.format("%02d:%02d", (int)(Float.parseFloat(data.getPlaytime())/60), (int)(Float.parseFloat(data.getPlaytime())%60));
		
		// A play time of "125.7" gives 2 minutes (125.7 / 60 = 2.095, truncated) and 5 seconds
		// (125.7 % 60 = 5.7, truncated), shown as 02:05. Text that is not a number throws
		// NumberFormatException before this line.
		holder.txt_time.setText(playTime);
		
		// Only the exact lowercase type mp4 selects the first icon; any other type gets the
		// second, and a null type throws.
		if(data.getType().equals("mp4")){
			holder.mp4_iv.setImageResource(R.drawable.kihno_smc_album_myrec_mid_list_icon01);
		}else{
			holder.mp4_iv.setImageResource(R.drawable.kihno_smc_album_myrec_mid_list_icon02);
		}
		
		return convertView;
	}

}
