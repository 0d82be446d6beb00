/*
 * Fragment with two tabs over one background image. The default tab lists music videos fetched
 * once by SMCMusicVideoAsync. The other tab lists uploaded clips fetched 30 per page by
 * UserUpLoadedContentsAsync, with more pages loaded as the user scrolls to the bottom. Both
 * loaders stream items through onProgressUpdate into lists that the adapters share, then send a
 * Boolean that builds or refreshes the adapter. Each tab switch clears both lists and bumps
 * requestGen, so callbacks from requests started before the switch are dropped. Tapping a row in
 * either list opens that item's id through a vnd.youtube: intent.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class AlbumEnjoy extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	FrameLayout m_tab_vod01, m_tab_vod02;

	LinearLayout enjoyTabLayout;
	ImageView enjoyBG;
	ListView wordList;
	EnjoyMVAdapter adapter;

	ArrayList<SMCMusicVideo> mvList;
	SMCMusicVideo smv;

	ImageView tab1Image, tab2Image;
	ArrayList<SmcUccData> sudList;
	SmcUccData sud;

	UccListAdapter uccAdapter;
	ListView uccListView;
	/**
	 * Only the first finished UCC page builds uccAdapter and its listeners. Later pages only
	 * append and notify. init resets this flag.
	 */
	boolean firstFlag = true;

	/**
	 * Generation counter bumped by clearData. Each request captures it when it starts and ignores
	 * its own progress once the two differ; for example, a page started at 3 is dropped after a
	 * tab switch raises it to 4.
	 */
	int requestGen = 0;

	/**
	 * Total clip count reported by the paging loader. It stays -1 until that Integer arrives,
	 * which keeps the paging test uccTotalCount > sudList.size() false.
	 */
	int uccTotalCount = -1;
	int cUccPageNum = 1;
	/**
	 * True from the start of getSmcList until that page's completion is handled, which blocks
	 * overlapping page requests.
	 */
	boolean pageLoading = false;
	/**
	 * Set when the user starts a touch scroll and cleared after each later page completes, so
	 * another page needs a fresh drag and not just the list resting at its end.
	 */
	boolean cState = false;

	/**
	 * Running index given to each clip as idx; clearData resets it.
	 */
	int listCount = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vi = inflater.inflate(R.layout.album_enjoy, container, false);
		
		enjoyTabLayout = (LinearLayout) vi.findViewById(R.id.enjoy_tab_bar);
		tab1Image = (ImageView) vi.findViewById(R.id.tab_vod01_img);
		tab2Image = (ImageView) vi.findViewById(R.id.tab_vod02_img);
		enjoyBG = (ImageView) vi.findViewById(R.id.album_enjoy_back_imageview);
		wordList = (ListView) vi.findViewById(R.id.vocoobox_listview_id);
		uccListView = (ListView) vi.findViewById(R.id.smc_ucc_listview);

		m_tab_vod01 = (FrameLayout) vi.findViewById(R.id.tab_vod01);
		m_tab_vod01.setOnClickListener(this);

		m_tab_vod02 = (FrameLayout) vi.findViewById(R.id.tab_vod02);
		m_tab_vod02.setOnClickListener(this);

		// init must run after the views above are found, because it sets the tab states and tints
		// the tab images.
		init();

		return vi;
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
		Log.i("", "VocooBoxUcc onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("", "VocooBoxUcc onDestroy");
	}

	@Override
	public void onClick(View v) {
		// Each branch disables the tab just chosen so tapping it again can't reload it. It then
		// swaps which ListView is shown, clears both lists and restarts that tab's list from page
		// 1.
		switch (v.getId()) {
		case R.id.tab_vod01:
			m_tab_vod01.setSelected(true);
			m_tab_vod02.setSelected(false);

			m_tab_vod01.setEnabled(false);
			m_tab_vod02.setEnabled(true);
			wordList.setVisibility(View.GONE);
			uccListView.setVisibility(View.VISIBLE);
			setBGImage(true);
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
		default:
			break;
		}
	}

	/**
	 * true shows appBGURI4 for the clip tab and false shows appBGURI2 for the video tab; a null or
	 * empty URI leaves the current background in place.
	 */
	private void setBGImage(boolean flag) {
		if (!flag) {
			if (((AlbumTabRootActivity) getActivity()).appBGURI2 != null
					&& !((AlbumTabRootActivity) getActivity()).appBGURI2
							.equals("")) {
				((AlbumTabRootActivity) getActivity()).appImageLoader
						.DisplayImage(
								(((AlbumTabRootActivity) getActivity()).appBGURI2),
								enjoyBG);
			}
		} else {
			if (((AlbumTabRootActivity) getActivity()).appBGURI4 != null
					&& !((AlbumTabRootActivity) getActivity()).appBGURI4
							.equals("")) {
				((AlbumTabRootActivity) getActivity()).appImageLoader
						.DisplayImage(
								(((AlbumTabRootActivity) getActivity()).appBGURI4),
								enjoyBG);
			}
		}
	}

	/**
	 * Clears the lists in place rather than replacing them, so adapters built earlier still point
	 * at the same lists and only need notifying.
	 */
	private void clearData() {
		sudList.clear();
		mvList.clear();
		listCount = 0;
		requestGen++;
		if (adapter != null) adapter.notifyDataSetChanged();
		if (uccAdapter != null) uccAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts in the video tab state. The lists must be created before clearData, which clears
	 * them.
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
		
		((AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(
				(((AlbumTabRootActivity) getActivity()).appBGURI2), enjoyBG);

		setAppColor();

		clearData();
		getList();
	}

	/**
	 * The tab color is used over the app color when it is non-empty. The hex string gets a '#'
	 * prefix for Color.parseColor, and a malformed value throws IllegalArgumentException, which is
	 * caught and leaves the tab images untinted.
	 */
	private void setAppColor() {
		String color = ((AlbumTabRootActivity) getActivity()).appLoader
				.getAppColor();
		String tabColor = ((AlbumTabRootActivity) getActivity()).appLoader
				.getAppTabColor();
		int colorType = ((AlbumTabRootActivity) getActivity()).appLoader
				.getAppColorType();

		try {

			if (tabColor != null && !tabColor.equals("")) {
				Drawable tab1Drawable = tab1Image.getDrawable();
				tab1Drawable.setColorFilter(
						Color.parseColor("#" + tabColor), PorterDuff.Mode.SRC_ATOP);

				Drawable tab2Drawable = tab2Image.getDrawable();
				tab2Drawable.setColorFilter(
						Color.parseColor("#" + tabColor), PorterDuff.Mode.SRC_ATOP);

			} else {
				Drawable tab1Drawable = tab1Image.getDrawable();
				tab1Drawable.setColorFilter(
						Color.parseColor("#" + color), PorterDuff.Mode.SRC_ATOP);

				Drawable tab2Drawable = tab2Image.getDrawable();
				tab2Drawable.setColorFilter(
						Color.parseColor("#" + color), PorterDuff.Mode.SRC_ATOP);

			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();

		}
	}

	private void getList() {
		// Captured so callbacks from a request overtaken by a tab switch are ignored.
		final int gen = requestGen;
		new SMCMusicVideoAsync() {

			@Override
			protected void onProgressUpdate(Object... progress) {
				if (gen != requestGen) return;
				// Each video is appended as it arrives; the Boolean marks the end and builds a new
				// adapter over mvList.
				if (progress[0] instanceof SMCMusicVideo) {
					smv = (SMCMusicVideo) progress[0];
					mvList.add(smv);
					if (adapter != null) adapter.notifyDataSetChanged();
				} else if (progress[0] instanceof Boolean) {

					setLayoutList(mvList);

				}
			}

		}.execute(getAppID());

	}

	/**
	 * Falls back to the APPID saved in shared preferences when the static value is null or empty,
	 * giving "" if neither is set.
	 */
	private String getAppID() {
		String appID = AlbumTabRootActivity.APPID;

		if (appID == null || appID.equalsIgnoreCase("")) {
			appID = getActivity()
					.getSharedPreferences("NewSMCKihnoZenteno",
							Context.MODE_PRIVATE).getString("APPID", "");
		}

		return appID;
	}

	/**
	 * Requests page cUccPageNum with 30 items per page, so callers set cUccPageNum before calling.
	 */
	private void getSmcList() {
		pageLoading = true;
		final int gen = requestGen;
		new UserUpLoadedContentsAsync(getActivity(),
				UserUpLoadedContentsAsync.YouTubeType.APPALL) {

			@Override
			protected void onProgressUpdate(Object... progress) {
				if (gen != requestGen) return;

				if (progress[0] instanceof SmcUccData) {

					sud = (SmcUccData) progress[0];
					// idx numbers the clips 0, 1, 2 and so on in arrival order across all pages.
					sud.idx = listCount;
					listCount++;
					sudList.add(sud);
					if (uccAdapter != null) uccAdapter.notifyDataSetChanged();
					Log.d("", "sudList add");

				} else if (progress[0] instanceof Integer) {

					uccTotalCount = (Integer) progress[0];

				} else if (progress[0] instanceof Boolean) {
					boolean end = (Boolean) progress[0];
					if (end && firstFlag) {
						Log.d("", "end true");
						firstFlag = false;
						setLayoutUCCList(sudList);
						pageLoading = false;
					} else if (end) {
						cState = false;
						uccAdapter.notifyDataSetChanged();
						uccListView.post(new Runnable() {
							public void run() {
								uccListView.setSelection(sudList.size() - 26);
								pageLoading = false;
							}
						});
						Log.d("",
								"uccListView.getFirstVisiblePosition()  :"
										+ uccListView
												.getFirstVisiblePosition());

						Log.d("", "end sudList.size()  :" + sudList.size());
						Log.d("", "end addList");

					}

				}

			}
		}.execute(getAppID(), Integer.toString(cUccPageNum), "30");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("", "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Builds the clip adapter over the shared sudList and attaches the click and paging scroll
	 * listeners. It is called once per init, and later pages only notify the adapter.
	 */
	private void setLayoutUCCList(final ArrayList<SmcUccData> list) {
		
		uccAdapter = new UccListAdapter(getActivity(),
				R.layout.enjoy_piece, list);
		uccListView.setAdapter(uccAdapter);

		uccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
					// pos indexes sudList directly because the adapter shows that same list. The
					// static isMove flag is set only when the YouTube activity actually starts.
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri
									.parse("vnd.youtube:"
											+ sudList.get(pos).youtubeid));
					startActivityForResult(intent, AlbumTabRootActivity.MOVE);
					AlbumTabRootActivity.isMove = true;

				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(),
							"Plase install Youtube app to see this video",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		uccListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.isShown()) {
					if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						cState = true;
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: with 30 items loaded and uccTotalCount at 75, reaching the last row
				// after a drag loads page 2; after page 3 the size is 75 and paging stops.
				if (totalItemCount > 0) {
					// load the next page once the user has scrolled to the end
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& !pageLoading
							&& uccTotalCount > sudList.size() && cState) {

						Log.d("", "totalItemCount  :" + totalItemCount);
						Log.d("", "firstVisibleItem  :" + firstVisibleItem);
						Log.d("", "visibleItemCount  :" + visibleItemCount);
						Log.d("", "firstVisibleItem + visibleItemCount  :"
								+ (firstVisibleItem + visibleItemCount));
						Log.d("", "totalItemCount  :" + totalItemCount);
						Log.d("", "uccTotalCount  :" + uccTotalCount);
						Log.d("", "sudList.size()  :" + sudList.size());
						cUccPageNum++;
						getSmcList();

					}

				}

			}
		});
		
		// For a first page of 30 items this selects row 5.
		uccListView.setSelection(sudList.size() - 25);
	}

	/**
	 * Skips building the adapter when the fragment is detached or its activity is finishing, since
	 * the async result can arrive after either happens.
	 */
	private void setLayoutList(ArrayList<SMCMusicVideo> list) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			adapter = new EnjoyMVAdapter(getActivity(),
					R.layout.enjoy_piece, list);
			wordList.setAdapter(adapter);
			wordList.setOnItemClickListener(this);
		}
	}

	private void noticeDialog(String text) {
		new AlertDialog.Builder(getActivity()).setTitle("Notice")
				.setMessage(text)
				.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes mvList directly because the adapter was built over that same list.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("vnd.youtube:" + mvList.get(position).id));
			startActivityForResult(intent, AlbumTabRootActivity.MOVE);
			AlbumTabRootActivity.isMove = true;

		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Plase install Youtube app to see this video",
					Toast.LENGTH_LONG).show();
		}
	}

}
