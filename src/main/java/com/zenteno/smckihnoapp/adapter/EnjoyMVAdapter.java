/*
 * Feeds a list of SMCMusicVideo entries to a list view, with each row a recycled enjoy_piece
 * layout whose views are cached in a ViewHolder tag. getView starts a thumbnail download for the
 * row's video id through ImageDownloader into the row image. It then sets the title and an artist
 * line that carries a shortened regdate when one exists. Every row gets the same height, which is
 * fixed in the constructor.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.SMCMusicVideo;
import com.zenteno.util.ImageDownloader;

import java.util.ArrayList;

public class EnjoyMVAdapter extends BaseAdapter {
	ArrayList<SMCMusicVideo> items;
	LayoutInflater inflater;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	AbsListView.LayoutParams lp = null;

	public EnjoyMVAdapter(Context context, int resource,
			ArrayList<SMCMusicVideo> items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);

		// Each row is a tenth of the screen height, e.g. 1920 pixels gives 192.
		int mHeight = context.getResources().getDisplayMetrics().heightPixels / 10;
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SMCMusicVideo getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {
		SMCMusicVideo data = items.get(pos);
		ViewHolder holder;
		// Only new rows are inflated and looked up; a recycled view reuses its tagged holder.
		if (v == null) {
			v = inflater.inflate(R.layout.enjoy_piece, p, false);
			v.setLayoutParams(lp);
			holder = new ViewHolder();
			holder.img = (ImageView) v.findViewById(R.id.img_id);
			holder.songName = (TextView) v.findViewById(R.id.song_nm);
			holder.albumName = (TextView) v.findViewById(R.id.album);
			holder.artistName = (TextView) v.findViewById(R.id.artist);
			holder.duration = (TextView) v.findViewById(R.id.update_id);
			holder.viewcount = (TextView) v.findViewById(R.id.viewcount_id);
			holder.recount = (TextView) v.findViewById(R.id.senter_text);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		imageDownloader.download(getImageUrl(data.id), holder.img);

		holder.songName.setText(data.title);
		// Keeps the first 10 characters of regdate. A shorter regdate is kept whole.
		String updateDate = data.regdate.substring(0, Math.min(10, data.regdate.length()));
		// An empty artist blanks the artist and recount texts. Otherwise a non-empty date is
		// appended after " / ", and an empty regdate leaves the artist name alone. artist and
		// regdate must not be null.
		if (data.artist.equals("")) {

			holder.artistName.setText("");
			holder.recount.setText("");
		} else if (updateDate != null && updateDate.length() > 0) {

			holder.artistName.setText(data.artist + " / " + updateDate);
		}

		else {

			holder.artistName.setText(data.artist);
		}

		return v;
	}

	static class ViewHolder {
		ImageView img;
		TextView songName, albumName, artistName, duration, viewcount, recount;
	}

	/**
	 * Builds a thumbnail address on a fixed image host by placing the video id between a fixed
	 * prefix and a fixed suffix.
	 */
	public String getImageUrl(String url) {
		StringBuffer sb = new StringBuffer();

		sb.append("http://i1.ytimg.com/vi/");
		sb.append(url);
		sb.append("/mqdefault.jpg");

		return sb.toString();
	}

}
