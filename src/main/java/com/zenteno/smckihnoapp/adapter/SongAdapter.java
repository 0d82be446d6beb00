/*
 * Base for song list adapters that take item and delete click listeners and can switch a mode on
 * and off.
 */
package com.zenteno.smckihnoapp.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class SongAdapter extends BaseAdapter {
	public abstract void setItemClickLister(View.OnClickListener mClickLister);
	public abstract void setDelClickLister(View.OnClickListener mClickLister);
	public abstract void openMode();
	public abstract void closeMode();
	
}
