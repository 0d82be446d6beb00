/*
 * Shows each AppArtistImageData as an image cell and loads its imageURI through an ImageLoader
 * owned by the adapter. Cells are reused through a holder kept in the view tag. Callers can set
 * the loader's scale width and clear its cache.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.util.ScaleImageView;

import java.util.ArrayList;

public class StaggeredAdapter extends ArrayAdapter<AppArtistImageData> {
	public ImageLoader mLoader;
	LayoutInflater layoutInflator;

	public StaggeredAdapter(Context context, int textViewResourceId,
			ArrayList<AppArtistImageData> objects) {
		super(context, textViewResourceId, objects);
		// One loader per adapter, so its cache belongs to this adapter and is cleared through
		// imageLoaderClear.
		mLoader = new ImageLoader(context, true);
		layoutInflator = LayoutInflater.from(getContext());
	}

	public void setViewScaleWidth(int w) {
		mLoader.setScaleWidth(w);
	}

	public void imageLoaderClear() {
		if (mLoader != null) {
			mLoader.clearCache();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("", "StaggeredAdapter getView : " + position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflator.inflate(R.layout.row_staggered, null);
			holder = new ViewHolder();
			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind, new or recycled, so a reused cell is pointed at the current item's
		// image.
		mLoader.DisplayImage(getItem(position).imageURI, holder.imageView);
		return convertView;
	}
	
	static class ViewHolder{
		ScaleImageView imageView;
	}

}
