/*
 * Feeds an AnimatedExpandableListView with one group row per song and exactly one child row under
 * each. A group row shows the song's 1-based number, title and singer, plus an expand indicator
 * when the song's file exists or a download marker when it does not. The child row holds play,
 * record and info buttons whose clicks pass the group's position to a childButtonFunc2 listener,
 * if one is set. Row heights are fixed from the screen height when the adapter is built, and both
 * row kinds reuse recycled views through view holders.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.AnimatedExpandableListView;

import java.util.ArrayList;

public class mid_SingASongChildAdapter extends
		AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private LayoutInflater inflater;
	private LayoutInflater childInflater;
	/**
	 * The caller's list itself is kept, and the group count and rows are read from it on every
	 * call.
	 */
	ArrayList<RestoreSongData> items;
	AbsListView.LayoutParams lp = null;
	AbsListView.LayoutParams clp = null;
	/**
	 * Optional; while it is null, child button clicks do nothing.
	 */
	childButtonFunc2 childButtonFunc2;
	

	public mid_SingASongChildAdapter(Context context,int height ,ArrayList<RestoreSongData> item) {

		inflater = LayoutInflater.from(context);
		childInflater = LayoutInflater.from(context);
		items =item;
		// Group rows get a tenth of the screen height and child rows a thirteenth, using integer
		// division, so a 1920-pixel screen gives 192 and 147. The child height also goes to the
		// base list through setChildHeight.
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int pieceHeight = screenHeight/10;
		int cpieceHeight = screenHeight /13;
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pieceHeight);
		clp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cpieceHeight);
		
		this.setChildHeight(cpieceHeight);
	}
	
	public void setOnchildButtonFunc2(childButtonFunc2 childButtonFunc) {
		childButtonFunc2 = childButtonFunc;
	}


	/**
	 * Caches a group row's subviews in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class SingAsongViewHolder {
		RelativeLayout backgroundDrawable;
		TextView songNum;
		TextView songName;
		TextView artistName;
		ImageView downloadOn;
		ImageView indicatorImage;
		
		
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}
	
	@Override
	public RestoreSongData getGroup(int groupPosition) {
		return items.get(groupPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		RestoreSongData item = items.get(groupPosition);
		SingAsongViewHolder holder = null;
		
		if(convertView == null) {

			// Inflating against parent without attaching, then replacing the params, gives every
			// group row the fixed lp height whatever the layout file sets.
			convertView = inflater.inflate(R.layout.singasong_piece, parent, false);
			convertView.setLayoutParams(lp);
			holder = new SingAsongViewHolder();
			holder.backgroundDrawable = (RelativeLayout) convertView.findViewById(R.id.singasong_piece_layout);
			holder.songNum = (TextView) convertView.findViewById(R.id.singasong_piece_num);
			holder.songName = (TextView) convertView.findViewById(R.id.singasong_piece_title);
			holder.artistName = (TextView) convertView.findViewById(R.id.singasong_piece_singer);
			holder.downloadOn =(ImageView)convertView.findViewById(R.id.song_download_on);
			holder.indicatorImage =(ImageView)convertView.findViewById(R.id.songlist_indicator_img);
			convertView.setTag(holder);
		} else {
			holder = (SingAsongViewHolder) convertView.getTag();
		}		
		
		// Positions are 0-based, so position 0 shows "1".
		holder.songNum.setText(""+(groupPosition + 1));
		holder.songName.setText(item.getTitle());
		holder.artistName.setText(item.getSinger());
		
		
		// Both images get a visibility on every bind, because a recycled row may still show the
		// other state.
		if(item.getFileExists()){
			holder.downloadOn.setVisibility(View.GONE);
			holder.indicatorImage.setVisibility(View.VISIBLE);
			
			// The indicator swaps its icon with the expanded state.
			if(isExpanded)
				holder.indicatorImage.setImageResource(R.drawable.kihno_smc_album_listennrecord_mid_icon02_eft);
			else
				holder.indicatorImage.setImageResource(R.drawable.kihno_smc_album_listennrecord_mid_icon01);
		}else{
			holder.indicatorImage.setVisibility(View.GONE);
			holder.downloadOn.setVisibility(View.VISIBLE);
		}

	
		
		
		return convertView;
	}

	static class SingAsongCildViewHolder {
		FrameLayout playBtn;
		FrameLayout recordBtn;
		ImageButton infoBtn;
	}
	
	/**
	 * Every song has exactly one child row, the button bar.
	 */
	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}

	/**
	 * No child data object exists; the row is built entirely in getRealChildView.
	 */
	@Override
	public View getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getRealChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final SingAsongCildViewHolder cHolder;
		
		if(convertView == null) {
			cHolder = new SingAsongCildViewHolder();
			convertView = childInflater.inflate(R.layout.new_singasong_child_piece, parent, false);
			convertView.setLayoutParams(clp);
			cHolder.playBtn = (FrameLayout) convertView.findViewById(R.id.singasong_child_play_imgbtn);
			cHolder.recordBtn = (FrameLayout) convertView.findViewById(R.id.singasong_child_record_imgbtn);
			cHolder.infoBtn = (ImageButton) convertView.findViewById(R.id.singasong_child_info_imgbtn);
			convertView.setTag(cHolder);
		} else {
			cHolder = (SingAsongCildViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind, so a recycled child row reports the groupPosition
		// it now shows rather than the one it was built for.
		cHolder.playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(childButtonFunc2 != null) {
					childButtonFunc2.onPlay(groupPosition);
				}
			}
		});
		cHolder.infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(childButtonFunc2 != null) {
					childButtonFunc2.onInfo(groupPosition);
				}
			}
		});
		cHolder.recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(childButtonFunc2 != null) {
					childButtonFunc2.onRecord(groupPosition);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Each callback receives the 0-based group position of the song whose button was pressed.
	 */
	public interface childButtonFunc2{
		public void onPlay(int playPosition);
		public void onRecord(int recordPosition);
		public void onInfo(int infoPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
