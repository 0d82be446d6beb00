/*
 * Lists RestoreSongData entries as numbered rows with a title, a singer and a download marker. It
 * inflates singasong_piece only for new rows and caches its views in a tag holder. Each row's
 * background and marker are set again on every bind, because a recycled view may still carry
 * another position's state. The marker shows only for entries whose file does not exist.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.util.ArrayList;

public class SingASongAdapter extends ArrayAdapter<RestoreSongData> {
    ArrayList<RestoreSongData> items;
    private Context context;
    String date = "123";
    LayoutInflater inflater;

    public SingASongAdapter(Context context, int resource, ArrayList<RestoreSongData> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RestoreSongData getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup p) {
        SingasongViewHolder holder;
        RestoreSongData data = items.get(pos);
        if (v == null) {
            v = inflater.inflate(R.layout.singasong_piece, p, false);
            holder = new SingasongViewHolder();
            holder.backgroundDrawable = (RelativeLayout) v.findViewById(R.id.singasong_piece_layout);
            // Captured before any background change, so it is the inflated layout's own background
            // and can be restored on later binds of this view.
            holder.defaultBackground = holder.backgroundDrawable.getBackground();
            holder.songNum = (TextView) v.findViewById(R.id.singasong_piece_num);
            holder.songName = (TextView) v.findViewById(R.id.singasong_piece_title);
            holder.artistName = (TextView) v.findViewById(R.id.singasong_piece_singer);
            holder.downloadOn = (ImageView) v.findViewById(R.id.song_download_on);
            v.setTag(holder);

        } else {
            holder = (SingasongViewHolder) v.getTag();
        }
        // Position 0 gets the first-row background and odd positions get the second. Other even
        // positions get the background the view had when it was inflated.
        if (pos == 0) {
            holder.backgroundDrawable.setBackgroundResource(R.drawable.ft_video_clips_list001);
        }

        if (pos % 2 == 1) {
            holder.backgroundDrawable.setBackgroundResource(R.drawable.ft_video_clips_list002);
        } else if (pos != 0) {
            holder.backgroundDrawable.setBackgroundDrawable(holder.defaultBackground);
        }

        // Adds before joining with the empty string, so position 0 shows "1", not "01".
        holder.songNum.setText(pos + 1 + "");
        holder.songName.setText(data.getTitle());

        holder.artistName.setText(data.getSinger());

        // An existing file hides the download marker and a missing one shows it, so a recycled row
        // never keeps the previous entry's marker.
        if (data.getFileExists()) {
            holder.downloadOn.setVisibility(View.GONE);
        } else {
            holder.downloadOn.setVisibility(View.VISIBLE);
        }

        return v;
    }

    static class SingasongViewHolder {
        RelativeLayout backgroundDrawable;
        Drawable defaultBackground;
        TextView songNum;
        TextView songName;
        TextView artistName;
        ImageView downloadOn;
    }
}
