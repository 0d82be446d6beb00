/*
 * Lists SMCUserInformationData entries and fills each row's email and name from the entry at that
 * position. Rows are inflated from the given layout when needed and reuse a UserInfoHolder kept in
 * the view's tag. The holder of the most recent bind is also stored in the holder field.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.SMCUserInformationData;
import com.zenteno.util.ImageDownloader;

import java.util.ArrayList;

public class UserInformationAdapter extends BaseAdapter {

	/**
	 * Overwritten on each getView with the holder of the row being bound.
	 */
	UserInfoHolder holder;
	Context context;
	ArrayList<SMCUserInformationData> adapter_item;
	int layout;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	public UserInformationAdapter(Context context, int resource, ArrayList<SMCUserInformationData> adapter_item) {
		this.context = context;
		this.layout = resource;
		this.adapter_item = adapter_item;
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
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
		// A new row looks up its four views once; a recycled row takes them from its tag.
		if (convertView == null) {
			Log.i("1", "convertView == null");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, parent, false);
			holder = new UserInfoHolder();
			holder.picImage = (ImageView) convertView.findViewById(R.id.user_pic);
			holder.userEmail = (TextView) convertView.findViewById(R.id.user_email);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.logout = (ImageButton) convertView.findViewById(R.id.user_logout);
			convertView.setTag(holder);
		} else {
			Log.i("1", "convertView != null");
			holder = (UserInfoHolder) convertView.getTag();
		}

		// Only email and name are set on each bind; the picture and logout views are not touched
		// here.
		holder.userEmail.setText(adapter_item.get(position).email);
		holder.userName.setText(adapter_item.get(position).name);
		
		
		return convertView;
	}
}
