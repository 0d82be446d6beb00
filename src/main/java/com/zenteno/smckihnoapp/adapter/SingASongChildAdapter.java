/*
 * Binds a list of RestoreSongData to an animated expandable list in which each song is a group row
 * and every group has one child row of four buttons. A group row shows the song number, title and
 * singer, plus either a download mark or an expand indicator. A child row forwards button taps to
 * a ChildButtonFunc set through setOnChildButtonFunc, passing the group position. Row heights are
 * fixed from the screen height in the constructor. Both kinds of row reuse recycled views through
 * holders kept in the view tag.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class SingASongChildAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private LayoutInflater inflater;
	private LayoutInflater childInflater;
	ArrayList<RestoreSongData> items;
	/**
	 * Receiver of child button taps; while it is null, taps do nothing, because each listener
	 * checks it when clicked.
	 */
	ChildButtonFunc childButtonFunc;
	/**
	 * Layout params for group rows, a tenth of the screen height tall.
	 */
	AbsListView.LayoutParams lp = null;
	/**
	 * Layout params for child rows, an eleventh of the screen height tall, so a child row is
	 * slightly shorter than its group.
	 */
	AbsListView.LayoutParams clp = null;
	
	/**
	 * Callbacks for the child row buttons; each one receives the group position of the song, never
	 * a child position.
	 */
	public interface ChildButtonFunc{
		public abstract void onPlay(int pos);
		public abstract void onInfo(int pos);
		public abstract void onRecord(int pos);
		public abstract void onRecordVideo(int pos);
	}
	static class SingAsongViewHolder{
		RelativeLayout backgroundDrawable;
		TextView songNum;
		TextView songName;
		TextView artistName;
		ImageView downloadOn;
		ImageView indicatorImage;
	}
    /**
     * The resource argument is not kept. On a 1920 pixel tall screen a group row is 192 pixels and
     * a child row 174 pixels (1920 / 11 = 174.5, truncated).
     */
    public SingASongChildAdapter(Context context, int resource, ArrayList<RestoreSongData> items) {
        inflater = LayoutInflater.from(context);
        childInflater = LayoutInflater.from(context);
        this.items = items;
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int itemHeight = metrics.heightPixels / 10;
        int childHeight = metrics.heightPixels / 11;
        lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        clp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, childHeight);
        // Hands the same child height to the inherited setChildHeight.
        setChildHeight(childHeight);
    }

    /**
     * Replaces any earlier receiver; passing null makes the buttons do nothing.
     */
    public void setOnChildButtonFunc(ChildButtonFunc func){
    	childButtonFunc = func;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

		SingAsongCildViewHolder holder;

		// Only a freshly inflated child row is sized and has its buttons looked up; a recycled one
		// carries them in its tag.
		if(convertView == null){
			holder = new SingAsongCildViewHolder();
            convertView = childInflater.inflate(R.layout.singasong_child_piece, parent, false);
            convertView.setLayoutParams(clp);
			holder.playBtn = (FrameLayout)convertView.findViewById(R.id.singasong_child_play_imgbtn);
			holder.recordBtn = (FrameLayout)convertView.findViewById(R.id.singasong_child_record_imgbtn);
			holder.recordVideoBtn = (FrameLayout)convertView.findViewById(R.id.singasong_child_record_video_imgbtn);
			holder.infoBtn = (ImageButton)convertView.findViewById(R.id.singasong_child_info_imgbtn);
			convertView.setTag(holder);
		}else{
			holder = (SingAsongCildViewHolder)convertView.getTag();
		}
        
        // Listeners are rebuilt on every bind because a recycled child row may now belong to
        // another group, and each listener captures this call's groupPosition. childButtonFunc is
        // read at click time, so a later setOnChildButtonFunc still takes effect.
        OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(childButtonFunc != null){
					childButtonFunc.onPlay(groupPosition);
				}
			}
		};
        holder.playBtn.setOnClickListener(listener);

        listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(childButtonFunc != null){
					childButtonFunc.onInfo(groupPosition);
				}
			}
		};
		holder.infoBtn.setOnClickListener(listener);
		
        listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(childButtonFunc != null){
					childButtonFunc.onRecord(groupPosition);
				}
			}
		};                
		holder.recordBtn.setOnClickListener(listener);        

        listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(childButtonFunc != null){
					childButtonFunc.onRecordVideo(groupPosition);
				}
			}
		};                
		holder.recordVideoBtn.setOnClickListener(listener);        
        
		return convertView;
    }

	@Override
	public RestoreSongData getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RestoreSongData item = items.get(groupPosition);
		SingAsongViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.singasong_piece, parent, false);
			convertView.setLayoutParams(lp);
			holder = new SingAsongViewHolder();
			holder.backgroundDrawable = (RelativeLayout)convertView.findViewById(R.id.singasong_piece_layout);
			holder.songNum = (TextView)convertView.findViewById(R.id.singasong_piece_num);
			holder.songName = (TextView)convertView.findViewById(R.id.singasong_piece_title);
			holder.artistName = (TextView)convertView.findViewById(R.id.singasong_piece_singer);
			holder.downloadOn = (ImageView)convertView.findViewById(R.id.song_download_on);
			holder.indicatorImage = (ImageView)convertView.findViewById(R.id.songlist_indicator_img);
			convertView.setTag(holder);
		}else{
			holder = (SingAsongViewHolder)convertView.getTag();
		}
		
		// Songs are numbered from one, so group 0 shows 1.
		holder.songNum.setText(""+(groupPosition+1));
		holder.songName.setText(item.getTitle());
		holder.artistName.setText(item.getSinger());
		// Both visibilities are set in each branch because the view may be recycled from a row in
		// the other state.
		if(item.getFileExists()){
			holder.downloadOn.setVisibility(View.GONE);
			holder.indicatorImage.setVisibility(View.VISIBLE);
			if(isExpanded){
				holder.indicatorImage.setImageResource(R.drawable.kihno_smc_album_listennrecord_mid_icon02_eft);
			}else{
				holder.indicatorImage.setImageResource(R.drawable.kihno_smc_album_listennrecord_mid_icon01);
			}
		}else{
			holder.indicatorImage.setVisibility(View.GONE);
			holder.downloadOn.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids here are simply positions, as returned by getGroupId and getChildId.
		return true;
	}

	@Override
	public View getChild(int groupPosition, int childPosition) {
		// No child data object is kept; child rows are built only from the group position.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Every group has exactly one child, the button row.
		return 1;
	}

	/**
	 * Views of a child row, looked up once on inflation; play and both record controls are
	 * FrameLayouts and info is an ImageButton.
	 */
	static class SingAsongCildViewHolder{
		FrameLayout playBtn;
		FrameLayout recordBtn;
		FrameLayout recordVideoBtn;
		ImageButton infoBtn;
	}
}
