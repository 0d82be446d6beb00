/*
 * Binds each list row to a photo, a video and two info texts, builds every row's views once, and
 * tags them so one shared click listener can reach a row's controls. The constructor takes
 * parallel lists indexed by row: photo URLs, video URIs and two info text lists, each at least as
 * long as sArrayList. getView inflates a row, fills its texts and video URI, and starts a
 * background photo download. It also appends the row's view list to total_object.
 */
package com.zenteno.smckihnoapp.Book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenteno.smckihnoapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CustomAdapter2 extends BaseAdapter{
	private LayoutInflater inflater;
	private ViewHolder viewHolder = null;
	/**
	 * Its size sets the row count, and each element's toString is the photo URL downloaded for
	 * that row.
	 */
	private ArrayList<Object> sArrayList = null;
	private ArrayList<String> ssArrayList = null;
	/**
	 * A row whose entry is the string "null" has its info button hidden and its texts left unset.
	 */
	private ArrayList<String> Info1Array = null;
	private ArrayList<String> Info2Array = null;
	private View.OnClickListener mClickListener;
	
	
	/**
	 * Holds one list of views per inflated row; each is the same list object set as that row's
	 * photo tag.
	 */
	ArrayList<Object> total_object = new ArrayList<Object>();
	
	
	public CustomAdapter2(Context c, ArrayList<Object> arraylist, ArrayList<String> arraylist2, View.OnClickListener lsnner,
			ArrayList<String> Info1,ArrayList<String> Info2) {
		// ArrayList의 객체값들을 초기화
		inflater =  (LayoutInflater)c. getSystemService(c.LAYOUT_INFLATER_SERVICE); 
		inflater = LayoutInflater.from(c);
		sArrayList = arraylist;
		ssArrayList = arraylist2;
		mClickListener = lsnner;
		Info1Array = Info1;
		Info2Array = Info2;
	}

	public int getCount() {
		// ArrayList 길이값 리턴
		return sArrayList.size();
	}

	public Object getItem(int position) {
		return sArrayList.get(position);
	}

	/**
	 * Pairs with getItemViewType returning the position. An empty list still gives 1 view type,
	 * the least that ListView accepts.
	 */
	public int getViewTypeCount() {
		// 전체 Item 개수 리턴
		return Math.max(getCount(), 1);
	}
	
	/**
	 * The index counts rows in the order they were first inflated, not by list position.
	 */
	public Object getTotalItem(int position) {
		return total_object.get(position);					
	}
	
	public int getTotalItemCount() {
		return total_object.size();
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each position has its own type, so a recycled convertView always comes from the same
	 * position.
	 */
	public int getItemViewType(int position) {
		// Recycle-pool에서 가져오는 View type을 정하는 함수 지정된 리스트뷰의 위치 index값을 view type
		// 분류 index로 리턴(activiy에서 설정한 view type 분류 기준을 따른다.)
	
		return position;
	}

	/**
	 * Only a new row is built and bound; a non-null convertView is returned as it is, which works
	 * because of the per-position view types.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// listview container Item view
	
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			
			 convertView = inflater.inflate(R.layout.book_list_row, parent,false);
			    viewHolder.cBox = (ImageView) convertView.findViewById(R.id.photo);
				viewHolder.vv = (VideoView)convertView.findViewById(R.id.videoView1);
				viewHolder.info = (ImageButton) convertView
						.findViewById(R.id.photo_info);
				viewHolder.info_bg = (FrameLayout)convertView.findViewById(R.id.info_bg);
				
				viewHolder.ane = (TextView)convertView.findViewById(R.id.main_artist_name1);
				viewHolder.ats = (TextView)convertView.findViewById(R.id.main_artist_title1);
				viewHolder.ari = (TextView)convertView.findViewById(R.id.main_artist_info1);
				
				viewHolder.ctl_bg = (LinearLayout)convertView.findViewById(R.id.ctl_bg);
				viewHolder.pause = (ImageButton)convertView.findViewById(R.id.pause);
				viewHolder.fullscreen = (ImageButton)convertView.findViewById(R.id.fullscreen);
				viewHolder.time_current = (TextView)convertView.findViewById(R.id.time_current);
				viewHolder.mctl_pro = (SeekBar)convertView.findViewById(R.id.mediacontroller_progress);
				viewHolder.ada_img = (ImageView)convertView.findViewById(R.id.ada_img);
				
				if(Info1Array.get(position).equals("null")){
					viewHolder.info.setVisibility(View.GONE);
				}
				else{
					viewHolder.ane.setText(Info1Array.get(position));
					viewHolder.ats.setText(Info2Array.get(position));
				}
			
				// The photo tag handler reads this fixed order: photo, video, control bar, pause,
				// fullscreen, time, seek bar and extra image, then the info button only for rows
				// with info, so the list has 9 entries or 8.
				ArrayList<Object> lay = new ArrayList<Object>();
				lay.add(viewHolder.cBox);
				lay.add(viewHolder.vv);
				lay.add(viewHolder.ctl_bg);
				lay.add(viewHolder.pause);
				lay.add(viewHolder.fullscreen);
				lay.add(viewHolder.time_current);
				lay.add(viewHolder.mctl_pro);
				lay.add(viewHolder.ada_img);
				if(!Info1Array.get(position).equals("null"))
					lay.add(viewHolder.info);
				viewHolder.cBox.setTag(lay);
				total_object.add(lay);
			
				// Only the video URI is set here; this adapter does not start playback.
				viewHolder.vv.setVideoURI(Uri.parse(ssArrayList.get(position).toString()));
			
				 // All controls share mClickListener, and their tags carry the row data it can
				 // read.
				 viewHolder.cBox.setOnClickListener(mClickListener);
		
			// The download runs on its own thread because the platform rejects network calls on
			// the main thread. The bitmap is set on the main thread when it ends, so getView does
			// not wait for it.
			final String url = getItem(position).toString();
			final ImageView cBox = viewHolder.cBox;
			Thread dThread = new Thread() {
			
				public void run(){
					try {
							URL imageurl = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							
							InputStream is = conn.getInputStream();
							
							// decodeStream returns null for data it cannot decode, and an
							// IOException is dropped, so a failed download leaves the photo as
							// inflated.
							final Bitmap bitmap = BitmapFactory.decodeStream(is);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									if(bitmap != null)
										cBox.setImageBitmap(bitmap);
								}
							});
					} catch (IOException e) { }
			}};
			dThread.start();
			
			 viewHolder.info.setOnClickListener(mClickListener);
			 viewHolder.pause.setOnClickListener(mClickListener);
			 // The fullscreen button's tag is the row position as an Integer.
			 viewHolder.fullscreen.setTag(position);
			 viewHolder.fullscreen.setOnClickListener(mClickListener);
			 viewHolder.mctl_pro.setOnClickListener(mClickListener);
			 
				// Tag list for the info button, in this order: the button, its background, then
				// the ane, ats and ari text views.
				ArrayList<Object> lay2 = new ArrayList<Object>();
				lay2.add(viewHolder.info);
				lay2.add(viewHolder.info_bg);
				lay2.add(viewHolder.ane);
				lay2.add(viewHolder.ats);
				lay2.add(viewHolder.ari);
				
				viewHolder.info.setTag(lay2);

		}
		return convertView;
	}

	/**
	 * Holds one row's views; a new holder is made for each inflated row and is kept only through
	 * the tag lists.
	 */
	private class ViewHolder {
		ImageView cBox;
		VideoView vv;
		ImageButton info;
		FrameLayout info_bg;
		
		LinearLayout ctl_bg;
		ImageButton pause;
		ImageButton fullscreen;
		TextView time_current;
		SeekBar mctl_pro;
		
		TextView ane;
		TextView ats;
		TextView ari;
		
		ImageView ada_img;
	}
}
