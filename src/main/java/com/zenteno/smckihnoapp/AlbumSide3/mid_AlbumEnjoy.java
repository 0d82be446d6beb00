/*
 * Shows two tabbed lists: a music-video list fetched whole by SMCMusicVideoAsync, and a list of
 * user-uploaded contents fetched in pages of 30 by UserUpLoadedContentsAsync. Each task pushes
 * items one at a time through onProgressUpdate and then sends a Boolean to mark the end, which
 * builds or refreshes that list's adapter. A tab click clears both backing lists and bumps
 * requestGen, so callbacks from older requests are dropped, then starts the fetch for the chosen
 * tab. Tapping a row opens its id in the YouTube app through a vnd.youtube: URI, and the host
 * activity must be a mid_AlbumTabRootActivity because of the casts.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenteno.smckihnoapp.Async.SMCMusicVideoAsync;
import com.zenteno.smckihnoapp.Async.UserUpLoadedContentsAsync;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.EnjoyMVAdapter;
import com.zenteno.smckihnoapp.adapter.UccListAdapter;
import com.zenteno.smckihnoapp.data.SMCMusicVideo;
import com.zenteno.smckihnoapp.data.SmcUccData;

import java.util.ArrayList;

public class mid_AlbumEnjoy extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	
	ListView wordList;
	ListView uccListView;
	EnjoyMVAdapter adapter;

	ImageView tab1Image;
	ImageView tab2Image;
	private FrameLayout m_tab_vod01;
	private FrameLayout m_tab_vod02;

	LinearLayout enjoyTabLayout;

	ImageView enjoyBG;


	SmcUccData sud;
	ArrayList<SmcUccData> sudList;
	ArrayList<SMCMusicVideo> mvList; 
	SMCMusicVideo smv;
	UccListAdapter uccAdapter;
	
	/**
	 * Only the first page that finishes loading builds uccAdapter. Later pages reuse it and only
	 * notify it. init resets this flag.
	 */
	boolean firstFlag = true;

	/**
	 * Generation counter bumped by clearData; each request captures it at start and its callbacks
	 * return early once it differs, so items from a superseded request never land in a freshly
	 * cleared list.
	 */
	int requestGen = 0;
	
	/**
	 * Stays -1 until a task reports an Integer total; while it is -1, the check uccTotalCount >
	 * sudList.size() fails and no further page is requested.
	 */
	int uccTotalCount = -1;
	/**
	 * One-based page index, reset to 1 on a tab click and incremented before each follow-up
	 * request.
	 */
	int cUccPageNum = 1;
	/**
	 * True from the start of getSmcList until that page's end is handled, so repeated onScroll
	 * calls cannot start the same page twice.
	 */
	boolean pageLoading = false;
	// set once the user starts a touch scroll; required before loading the next page
	boolean cState = false;
	
	/**
	 * Running index written into each SmcUccData.idx; clearData resets it so indices restart at 0
	 * for a new list.
	 */
	int listCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mid_album_enjoy, container, false);

		enjoyTabLayout = (LinearLayout) v.findViewById(R.id.enjoy_tab_bar);
		tab1Image = (ImageView) v.findViewById(R.id.tab_vod01_img);
		tab2Image = (ImageView) v.findViewById(R.id.tab_vod02_img);
		
		enjoyBG = (ImageView) v.findViewById(R.id.album_enjoy_back_imageview);

		wordList = (ListView) v.findViewById(R.id.vocoobox_listview_id);
		uccListView = (ListView)v.findViewById(R.id.smc_ucc_listview);
		
		m_tab_vod01 = 	(FrameLayout) v.findViewById(R.id.tab_vod01);
		m_tab_vod01.setOnClickListener(this);
		m_tab_vod02 =	(FrameLayout)v.findViewById(R.id.tab_vod02);
		m_tab_vod02.setOnClickListener(this);

		init();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("","VocooBoxUcc onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("","VocooBoxUcc onDestroy");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The selected tab is disabled, so clicking it again does not refetch; only the other tab
		// stays clickable.
		case R.id.tab_vod01:

			m_tab_vod01.setSelected(true);
			m_tab_vod02.setSelected(false);
			m_tab_vod01.setEnabled(false);
			m_tab_vod02.setEnabled(true);
			wordList.setVisibility(View.GONE);
			uccListView.setVisibility(View.VISIBLE);
			setBGImage(true);
			// Clearing first bumps requestGen, so a task still running for the previous tab is
			// ignored before the new fetch starts.
			clearData();
			
			cUccPageNum = 1;
			
			getSmcList();

			break;

		case R.id.tab_vod02:

			m_tab_vod01.setSelected(false);
			m_tab_vod02.setSelected(true);
			m_tab_vod01.setEnabled(true);
			m_tab_vod02.setEnabled(false);
			
			uccListView.setVisibility(View.GONE);
			wordList.setVisibility(View.VISIBLE);
			setBGImage(false);
			

			clearData();
			
			cUccPageNum = 1;
			getList();

			break;

		}

	}
	
	/**
	 * Both values of tab load appBGURI2 into enjoyBG, and only when it is non-null and non-empty.
	 */
	private void setBGImage(boolean tab){
		
		if(!tab){
			if(((mid_AlbumTabRootActivity) getActivity()).appBGURI2 != null && !((mid_AlbumTabRootActivity) getActivity()).appBGURI2.equals("")) {
				((mid_AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(((mid_AlbumTabRootActivity) getActivity()).appBGURI2,
						enjoyBG);
			}
		}else{
			
			if(((mid_AlbumTabRootActivity) getActivity()).appBGURI2 != null && !((mid_AlbumTabRootActivity) getActivity()).appBGURI2.equals("")) {
				((mid_AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(((mid_AlbumTabRootActivity) getActivity()).appBGURI2,
						enjoyBG);
			}
		}
		
	}
	
	/**
	 * Lists are emptied in place because the adapters hold these same ArrayList instances, so
	 * notifying them blanks the visible rows without rebinding.
	 */
	private void clearData(){
		
		sudList.clear();
		mvList.clear();
		if (uccAdapter != null) {
			uccAdapter.notifyDataSetChanged();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listCount = 0;
		requestGen++;
	}

	/**
	 * Needs the views found in onCreateView, since it sets tab states; it makes the second tab
	 * (music videos) the default and starts loading it.
	 */
	public void init() {

		sud = new SmcUccData();
		sudList = new ArrayList<SmcUccData>();
		mvList = new ArrayList<SMCMusicVideo>();
		listCount = 0;
		firstFlag = true;
		
		m_tab_vod01.setSelected(false);
		m_tab_vod02.setSelected(true);
		m_tab_vod01.setEnabled(true);
		m_tab_vod02.setEnabled(false);
		((mid_AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(((mid_AlbumTabRootActivity) getActivity()).appBGURI2,
				enjoyBG);

		setAppColor();
		clearData();
		getList();
	}

	private void setAppColor() {

		// Colors are hex strings without '#', so "FF0000" becomes "#FF0000"; the tab color wins
		// when non-empty. An unparseable value throws IllegalArgumentException, which is caught,
		// leaving the icons untinted.
		String appColor = ((mid_AlbumTabRootActivity) getActivity()).appLoader
				.getAppColor();
		String appTabColor = ((mid_AlbumTabRootActivity) getActivity()).appLoader
				.getAppTabColor();
		((mid_AlbumTabRootActivity) getActivity()).appLoader
				.getAppColorType();
		
		try{
			if (appTabColor != null && !(appTabColor.equals(""))) {
				tab1Image.getDrawable().setColorFilter(
						Color.parseColor("#" + appTabColor),
						PorterDuff.Mode.SRC_ATOP);
				tab2Image.getDrawable().setColorFilter(
						Color.parseColor("#" + appTabColor),
						PorterDuff.Mode.SRC_ATOP);
			} else {
				tab1Image.getDrawable().setColorFilter(
						Color.parseColor("#" + appColor),
						PorterDuff.Mode.SRC_ATOP);
				tab2Image.getDrawable().setColorFilter(
						Color.parseColor("#" + appColor),
						PorterDuff.Mode.SRC_ATOP);
			}
		}catch(IllegalArgumentException e){
			
			e.printStackTrace();
		}
		

	}

	private void getList() {
		final int gen = requestGen;
		new SMCMusicVideoAsync() {
			
			@Override
			protected void onProgressUpdate(Object... values) {
				if (gen != requestGen) return;
				// On the first load adapter is still null, so videos just accumulate in mvList
				// until the Boolean arrives and setLayoutList builds the adapter over it.
				if (values[0] instanceof SMCMusicVideo) {
					
					smv = (SMCMusicVideo) values[0];
					mvList.add(smv);
					if (adapter != null) adapter.notifyDataSetChanged();
					
				} else if (values[0] instanceof Boolean) {

					setLayoutList(mvList);
				}
			}
		}.execute(getAppID());
	}
	
	/**
	 * Uses the static APPID first and falls back to the stored "APPID" preference, which yields ""
	 * when nothing was saved.
	 */
	private String getAppID(){
		
		String appID = mid_AlbumTabRootActivity.APPID;
		if(appID == null || appID.equalsIgnoreCase("")){
			appID = getActivity().getSharedPreferences("NewSMCKihnoZenteno",0).getString("APPID", "");
		}
		return appID;
	}
	
	private void getSmcList(){
		pageLoading = true;
		final int gen = requestGen;
		// Arguments are app ID, page number as a string and page size "30".
		new UserUpLoadedContentsAsync(getActivity(),UserUpLoadedContentsAsync.YouTubeType.APPALL){
			
			@Override
			protected void onProgressUpdate(Object... values) {
				if (gen != requestGen) return;
				if(values[0] instanceof SmcUccData){
					sud = (SmcUccData)values[0];
					sud.idx = listCount;
					listCount++;
					sudList.add(sud);
					if (uccAdapter != null) uccAdapter.notifyDataSetChanged();
					Log.d("","sudList add");
				}else if(values[0] instanceof Integer){
					// An Integer carries the total number of items available, used by the scroll
					// check.
					uccTotalCount = (Integer)values[0];
				}else if(values[0] instanceof Boolean){
					
					boolean state = (Boolean)values[0];
					
					// The first finished page builds the adapter and listeners. A later page
					// clears cState, so another touch scroll is needed first, and keeps
					// pageLoading true until the posted runnable runs after relayout; with 60
					// items it selects row 34. A false Boolean leaves pageLoading true, so no more
					// pages load.
					if(state && firstFlag){
						Log.d("","end true");
						firstFlag = false;
						setLayoutUCCList(sudList);
						pageLoading = false;
					}else if(state){

						cState = false;
						
						uccAdapter.notifyDataSetChanged();
						uccListView.post(new Runnable() {
			                @Override
			                public void run() {
			                	uccListView.setSelection(sudList.size() - 26);
			                	pageLoading = false;
			                }
			            });
						Log.d("","uccListView.getFirstVisiblePosition()  :"+uccListView.getFirstVisiblePosition());
						Log.d("","end sudList.size()  :"+sudList.size());
						Log.d("","end addList");
					}
				}
				
			}
			
		}.execute(getAppID(),Integer.toString(cUccPageNum),"30");
		
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("","onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The parameter is the same sudList instance as the field, so later additions and clears show
	 * through this adapter.
	 */
	private void setLayoutUCCList(final ArrayList<SmcUccData> sudList) {
		
		
		uccAdapter = new UccListAdapter(getActivity(), R.layout.enjoy_piece,
					sudList);
		uccListView.setAdapter(uccAdapter);
		
		uccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("vnd.youtube:"
									+  sudList.get(position).youtubeid));
					startActivityForResult(intent, mid_AlbumTabRootActivity.MOVE);
					mid_AlbumTabRootActivity.isMove = true;
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(
							getActivity(), "Plase install Youtube app to see this video",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		uccListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Scroll state changes while the list is hidden are ignored, so only a real touch
				// scroll on the visible list arms cState.
				if (view.isShown()) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						cState = true;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					final int visibleItemCount, int totalItemCount) {
				
				// load the next page once the last row is visible and more items remain
				if(totalItemCount > 0){
					
					// Example: 30 rows, first visible 22, 8 visible gives 30, which equals the
					// total; with uccTotalCount 75 and 30 loaded, page 2 is requested.
					if( (firstVisibleItem + visibleItemCount) == totalItemCount && !pageLoading 
							&& uccTotalCount > sudList.size() && cState ){
						Log.d("","totalItemCount  :"+totalItemCount);
						Log.d("","firstVisibleItem  :"+firstVisibleItem);
						Log.d("","visibleItemCount  :"+visibleItemCount);
						Log.d("","firstVisibleItem + visibleItemCount  :"+(firstVisibleItem+visibleItemCount));
						Log.d("","totalItemCount  :"+totalItemCount);
						Log.d("","uccTotalCount  :"+uccTotalCount);
						Log.d("","sudList.size()  :"+sudList.size());
						cUccPageNum++;
						getSmcList();
					}
				}
			}
		});
		// After the first page of 30 items this selects row 5.
		uccListView.setSelection(sudList.size() - 25);
	}

	/**
	 * The activity check matters because the task may finish after the fragment's activity is
	 * gone; each call builds a new adapter over mvList.
	 */
	private void setLayoutList(ArrayList<SMCMusicVideo> mvList) {
		
		if(getActivity() != null && !getActivity().isFinishing()){
			adapter = new EnjoyMVAdapter(getActivity(),
					R.layout.enjoy_piece, mvList);
			wordList.setAdapter(adapter);
			wordList.setOnItemClickListener(this);
		}

	}

	private void noticeDialog(String msg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle("Notice").setMessage(msg)
				.setNeutralButton("Okay", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("vnd.youtube:"
							+ mvList.get(position).id));
			// isMove is set only when the YouTube intent starts; a missing handler goes to the
			// toast instead.
			startActivityForResult(intent, mid_AlbumTabRootActivity.MOVE);
			mid_AlbumTabRootActivity.isMove = true;
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(
					getActivity(), "Plase install Youtube app to see this video",
					Toast.LENGTH_LONG).show();
		}
	}

}
