/*
 * A fragment with two tabs. The first tab is an expandable list of the album's songs, read from
 * the local database for the host activity's APPID. The second tab is a list of the user's saved
 * recordings. m_isMySong is true while the song tab is shown, and onClick switches between the
 * tabs. A song that is not on the device is downloaded by DataFileDownLoadAsync. The task's
 * progress callbacks become messages to DialogHandler, which drives a ProgressDialog. On success
 * the database row and the in-memory entry are updated. A RESULT_OK from the player screens
 * started with PLAYERREQ switches to the recordings tab and opens its first entry.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenteno.smckihnoapp.AlbumSide.AlbumMyrec;
import com.zenteno.smckihnoapp.AlbumSide.AlbumMyrecAudio;
import com.zenteno.smckihnoapp.Async.DataFileDownLoadAsync;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.AnimatedExpandableListView;
import com.zenteno.util.SongInfoDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class mid_AlbumSong extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * True while the song tab is visible and false while the recordings tab is visible; onResume
	 * and onClick branch on it.
	 */
	private boolean m_isMySong = true;;
	ImageView tab1Image, tab2Image;
	
	TextView songBarTitle;
	LinearLayout songTabLayout;
	ImageView appBGImage;
	
	AnimatedExpandableListView singasonglist;
	mid_SingASongChildAdapter songAdapter;
	
	ListView restore_list;
	mid_UserRecAdapter adapter;

	private FrameLayout m_tab_sing01, m_tab_sing02;
	ImageView imgpopup;
	
	/**
	 * When set, the next onResume switches to the recordings tab, opens its first entry and clears
	 * the flag.
	 */
	boolean temp;
	
	/**
	 * Songs of the album, indexed by the same positions as the expandable list groups.
	 */
	ArrayList<RestoreSongData> list;
	/**
	 * Saved recordings, indexed by the same positions as restore_list rows; replaced on every
	 * loadMySong call.
	 */
	ArrayList<MySongData> list1;
	DbAdapter db;
	int downMax;
    
	
    /**
     * Only one progress dialog exists at a time; DIALOGON creates it only when this is null, and
     * DIALOGOFF nulls it after dismissing.
     */
    private ProgressDialog dialog = null;
	/**
	 * Message codes for DialogHandler; only their distinctness matters.
	 */
	static final int DIALOGON = 123;
	static final int DIALOGOFF = 456;
	static final int DIALOGProgress = 789;
	static final int DIALOGProgressMAX = 987;
	static final int DIALOGSetTitle = 654;
	
    DialogHandler mHandler = new DialogHandler(mid_AlbumSong.this);

    // Drives the download progress dialog from messages posted by the download task
    static class DialogHandler extends Handler
    {
    	WeakReference<mid_AlbumSong> weakRefPH;
        DialogHandler(mid_AlbumSong mid)
        {
        	weakRefPH = new WeakReference<mid_AlbumSong>(mid);
        }
        @Override
        public void handleMessage(Message msg) 
        {
        	// Any message other than DIALOGON is ignored unless the dialog exists and is showing,
        	// so late progress messages after DIALOGOFF have no effect.
        	mid_AlbumSong mid =weakRefPH.get();
            switch(msg.what)
            {
            case DIALOGON:
            	if(mid.dialog==null)
            	{
                	mid.dialog = new ProgressDialog(mid.getActivity());
            		mid.dialog.setTitle("DownLoad");
                    mid.dialog.setMessage("Smart Music Album" + (String) msg.obj + "Downloading...\n"+ "Cp3 Resource..");
                    mid.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mid.dialog.setCancelable(false);
                    mid.dialog.show();	
            	}
                break;
            case DIALOGOFF:
                if(mid.dialog != null && mid.dialog.isShowing())
                {
                    mid.dialog.dismiss();
                    mid.dialog = null;
                }
                break;
            case DIALOGSetTitle:
        		Log.i("","msg.arg1 : " +msg.arg1);
                if(mid.dialog != null && mid.dialog.isShowing())
                {
                	// Sent for any non-"max" string from the task; it switches the text from the
                	// first resource stage to the subtitles stage.
                	mid.dialog.setMessage("Smart Music Album" + (String) msg.obj + "Downloading...\n"+ "Subtitles Resource..");
                }
                break;
            case DIALOGProgressMAX:
                if(mid.dialog != null && mid.dialog.isShowing())
                {
                    mid.dialog.setMax(msg.arg1);
                }
                break;
            case DIALOGProgress:
        		Log.i("","msg.arg1 : " +msg.arg1);
                if(mid.dialog != null && mid.dialog.isShowing())
                {
                    mid.dialog.setProgress(msg.arg1);
                }
                break;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		Log.i("","AlbumSong onCreate" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
		// Views are looked up before setAppColor and loadSong, because both write to them.
		View view = inflater.inflate(R.layout.mid_album_song, container,false);
		Log.i("","AlbumSong onCreateView" );
		
    	songTabLayout=(LinearLayout) view.findViewById(R.id.song_tab_bar);
		tab1Image =(ImageView) view.findViewById(R.id.tab_sing01_img);
		tab2Image =(ImageView) view.findViewById(R.id.tab_sing02_img);
		songBarTitle =(TextView) view.findViewById(R.id.song_bar_title);

		appBGImage=(ImageView) view.findViewById(R.id.album_song_back_imageview);
		
		m_tab_sing01 =(FrameLayout) view.findViewById(R.id.tab_sing01);
		m_tab_sing01.setOnClickListener(this);
		m_tab_sing02 = (FrameLayout) view.findViewById(R.id.tab_sing02);
		m_tab_sing02.setOnClickListener(this);
		// Marks the first tab selected at start, matching loadSong setting m_isMySong to true.
		m_tab_sing01.setSelected(true);
		
		restore_list = (ListView) view.findViewById(R.id.restore_list);
		singasonglist = (AnimatedExpandableListView) view.findViewById(R.id.singasong_listview);

		singasonglist.setDivider(new ColorDrawable(Color.WHITE));
	    singasonglist.setDividerHeight(1);
	    singasonglist.setChildDivider(new ColorDrawable(Color.WHITE));
	    
	    setAppColor();
		loadSong();
    	return view;
    }
 
    private void setAppColor()
    {
    	// The tab colour wins when it is non-empty, otherwise the app colour is used. Values are
    	// hex digits without '#', for example "FF8800" becomes "#FF8800". Color.parseColor throws
    	// IllegalArgumentException on a malformed string. SRC_ATOP tints only the drawable's
    	// opaque pixels.
    	String appColor=((mid_AlbumTabRootActivity) getActivity()).appLoader.getAppColor();
    	String appTabColor=((mid_AlbumTabRootActivity) getActivity()).appLoader.getAppTabColor();
    	((mid_AlbumTabRootActivity) getActivity()).appLoader.getAppColorType();
    	if(appTabColor==null || appTabColor.equals(""))
    	{
			tab1Image.getDrawable().setColorFilter(Color.parseColor("#"+appColor), PorterDuff.Mode.SRC_ATOP);
			tab2Image.getDrawable().setColorFilter(Color.parseColor("#"+appColor), PorterDuff.Mode.SRC_ATOP);    		
    	}
    	else
    	{
    		tab1Image.getDrawable().setColorFilter(Color.parseColor("#"+appTabColor), PorterDuff.Mode.SRC_ATOP);
			tab2Image.getDrawable().setColorFilter(Color.parseColor("#"+appTabColor), PorterDuff.Mode.SRC_ATOP);
    	}
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
		Log.i("","AlbumSong onResume" );
		// Re-queries the recordings when returning to the recordings tab, so rows saved by other
		// screens appear.
		if(!m_isMySong)
			loadMySong();
		
		if(temp)
		{
			// performClick runs onClick synchronously, which loads list1 when the song tab was
			// active; the get(0) below relies on at least one recording.
			m_tab_sing02.performClick();
			temp = false;
			if(list1.get(0).getType().equals("mp4"))
			{
				Intent intent = new Intent(getActivity(),AlbumMyrec.class);
				intent.putExtra("challange", list1.get(0));
				startActivity(intent);				
			}
			else
			{
				Intent intent = new Intent(getActivity(),AlbumMyrecAudio.class);
				intent.putExtra("challange", list1.get(0));
				startActivity(intent);				
			}
		}
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		// Opens the player for the tapped song with only the song extra, unlike onPlay, which also
		// passes APPID and the player images.
		Intent intent= new Intent(getActivity(),mid_AlbumPlayer.class);
		intent.putExtra("resSong", list.get(position));
		startActivity(intent);
		
    }
    
    private void loadSong()
    {
    	m_isMySong = true;
		db = new DbAdapter(getActivity());
		db.open();
		db.begin();
		// Reads every song row for the host activity's APPID into list.
		list = db.getSongData(((mid_AlbumTabRootActivity)getActivity()).APPID);
		db.close();
		
		songBarTitle.setText(((mid_AlbumTabRootActivity) getActivity()).appLoader.getArtistName());
		// The background image is loaded only for a non-null, non-empty URI.
		if(((mid_AlbumTabRootActivity) getActivity()).appBGURI != null && !((mid_AlbumTabRootActivity) getActivity()).appBGURI.equals(""))
		{
			((mid_AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(((mid_AlbumTabRootActivity) getActivity()).appBGURI, appBGImage);
		}

		songAdapter=new mid_SingASongChildAdapter(getActivity(), R.layout.singasong_piece,list);
		songAdapter.setOnchildButtonFunc2(new mid_SingASongChildAdapter.childButtonFunc2(){
		    
	    	@Override
	    	public void onPlay(int position)
	    	{
	    		Intent intent = new Intent(getActivity(),mid_AlbumPlayer.class);
	    		intent.putExtra("resSong", list.get(position));
	    		intent.putExtra("APPID", ((mid_AlbumTabRootActivity) getActivity()).APPID);
	    		intent.putExtra("BG", ((mid_AlbumTabRootActivity) getActivity()).appPlayerBGURI);
	    		intent.putExtra("CD", ((mid_AlbumTabRootActivity) getActivity()).appPlayerCDURI);
	    		// Started for a result so that onActivityResult can react to PLAYERREQ.
	    		startActivityForResult(intent,PLAYERREQ);
	    	}

			@Override
			public void onRecord(int position)
			{
				Intent intent = new Intent(getActivity(),mid_AlbumSongPlayer_rec.class);
				intent.putExtra("resSong", list.get(position));
				intent.putExtra("APPID", ((mid_AlbumTabRootActivity) getActivity()).APPID);
	    		intent.putExtra("BG", ((mid_AlbumTabRootActivity) getActivity()).appPlayerBGURI);
	    		intent.putExtra("CD", ((mid_AlbumTabRootActivity) getActivity()).appPlayerCDURI);
	    		// The "record" extra set to true is the only extra that differs from onPlay, apart
	    		// from the target activity.
	    		intent.putExtra("record", true);
	    		startActivityForResult(intent,PLAYERREQ);				
			}

			@Override
			public void onInfo(int position)
			{
				SongInfoDialog dialog = new SongInfoDialog (getActivity());
				// Shows four lines: title, singer, album and play time.
				dialog.setMessage(list.get(position).getTitle() + "\n" + list.get(position).getSinger() + "\n" + list.get(position).getAlbum() + "\n" + list.get(position).getPlaytime());
				dialog.show();
			}
		});
    	singasonglist.setAdapter(songAdapter);

		singasonglist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,	final int groupPosition, long id)
			{
				// Songs not yet on the device are offered for download instead of expanding
				if(!list.get(groupPosition).getFileExists())
				{
					new AlertDialog.Builder(getActivity())
					.setTitle("Notice")
					.setMessage("Do you want to download '"+list.get(groupPosition).getTitle()+"' ?")
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							downloadData(groupPosition,list.get(groupPosition).getTitle(),list.get(groupPosition).getSongUri(),list.get(groupPosition).getAssFileUrl());
						}
					})
				    .create()
				    .show();
				 
					// Returning true consumes the click, so the list neither expands nor collapses
					// on its own; expansion is done only by the animated calls below, and only for
					// songs already on the device.
					return true;
				}
				
				
				if (singasonglist.isGroupExpanded(groupPosition))
				{
					singasonglist.collapseGroupWithAnimation(groupPosition);
				}
				else
				{
					singasonglist.expandGroupWithAnimation(groupPosition);
				}
				return true;
			}
		});
    }
    
    private void downloadData(final int num,final String title,final String songUrl,final String subtitleUrl)
    {
		// The dialog is requested through the handler before the task starts, so the dialog exists
		// when the first progress messages arrive.
		Message msg = mHandler.obtainMessage();
		msg.what = DIALOGON;
		msg.obj=" '"+title+"' ";
		mHandler.sendMessage(msg);
		
    	new DataFileDownLoadAsync(getActivity()){
    		@Override
    		protected void onProgressUpdate(Object... obj)
    		{
    			// The task's progress values follow this protocol. A Boolean in slot 0 ends the
    			// download, with the success flag in slot 0 and the song and subtitle paths in
    			// slots 1 and 2. The string "max" carries the total length in slot 1. Any other
    			// string marks the subtitle stage. An Integer is the current progress.
    			if(obj[0] instanceof Boolean)
    			{
    				// The dialog is closed on success and on failure alike.
    				mHandler.sendEmptyMessage(DIALOGOFF);
    				if((Boolean) obj[0])
    				{
    					String songPath = (String) obj[1];
    					String subtitlePath = (String) obj[2];
    					
    					DbAdapter db = new DbAdapter(mid_AlbumSong.this.getActivity());
    					db.open();
    					db.begin();
    					int nResult = db.setDownloadComplete( list.get(num).getCp3id(),songPath,subtitlePath );
    					db.close();
    					
    					// A result of 0 is taken as success. Only then does the in-memory entry
    					// get the local paths and become fileExists, so the next group click
    					// expands the song instead of offering a download.
    					if(nResult == 0 )
    					{
    						list.get(num).setSongUri(songPath);
    						list.get(num).setAssFileUrl(subtitlePath);
    						list.get(num).setFileExists(true);
    					}
    					
                    	// Refreshes the rows after every successful download, even when nResult is
                    	// not 0.
                    	songAdapter.notifyDataSetChanged();
    				}
    			}
    			else if(obj[0] instanceof String)
    			{
    		    	Message msg = Message.obtain();
    				if( ((String) obj[0]).equalsIgnoreCase("max") )
    				{
    					int downLen = (Integer)obj[1];
    					// For example, a total of 2048 makes the dialog bar run from 0 to 2048;
    					// later Integer updates are positions within it.
    					downMax = downLen;
    					msg.what = DIALOGProgressMAX;
						msg.arg1=downMax;
    				}
    				else
    				{
            			msg.what = DIALOGSetTitle;
            			msg.obj=" '"+title+"' ";
    				}
    		    	mHandler.sendMessage(msg);    				
    			}
    			else if(obj[0] instanceof Integer)
    			{
					int len = (Integer) obj[0];
			    	Message msg = Message.obtain();
			    	msg.what = DIALOGProgress;
					msg.arg1=len;
	    			Log.i("","len : "+len);
			    	mHandler.sendMessage(msg);
	    		}
    		}
    	}.execute(list.get(num).getCp3id(),songUrl,subtitleUrl);
    }
    
	public void loadMySong()
	{
		// Uses a local DbAdapter that hides the db field, and builds a new adapter on each call,
		// so list1 and adapter always refer to the latest query.
		DbAdapter db = new DbAdapter(getActivity());
		db.open();
		db.begin();
		list1 = db.getMySongData(((mid_AlbumTabRootActivity)getActivity()).APPID);
		db.close();
		
		adapter = new mid_UserRecAdapter(getActivity(), R.layout.item_challenge, list1);
		
		restore_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				new AlertDialog.Builder(getActivity()).setTitle("Notice")
				.setMessage("Do you delete this recording file?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener()
				 {
					 @Override
					 public void onClick(DialogInterface dialog, int which)
					 {
						dialog.dismiss();
						
						DbAdapter db = new DbAdapter(getActivity());
						db.open();
						db.begin();
						// The row is deleted and committed in the database before removing
						// list1[position], so both stay aligned. For example, deleting row 2 of 5
						// leaves 4 rows, and the old rows 3 to 5 shift to positions 2 to 4.
						db.delMySongRecord(list1.get(position).getRecid());
						db.commit();
						db.close();
						list1.remove(position);
						adapter.notifyDataSetChanged();
					 }
				 })
				 .setNegativeButton("No", new DialogInterface.OnClickListener()
				 {
					 @Override
					 public void onClick(DialogInterface dialog, int which)
					 {
						dialog.dismiss();
					 }
				 })
				 .create().show();
				
				// Returning true consumes the long press so the tap listener below does not also
				// open the recording.
				return true;
			}
		});

		restore_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// Recordings of type "mp4" open AlbumMyrec; every other type opens
				// AlbumMyrecAudio. Both get the recording under the "challange" key.
				if(list1.get(position).getType().equals("mp4"))
				{
					Intent intent = new Intent(getActivity(),AlbumMyrec.class);
					intent.putExtra("challange", list1.get(position));
					startActivity(intent);				
				}
				else
				{
					Intent intent = new Intent(getActivity(),AlbumMyrecAudio.class);
					intent.putExtra("challange", list1.get(position));
					startActivity(intent);				
				}
			}
		});

		restore_list.setAdapter(adapter);
	}  
	
	/**
	 * Returns the device model string from Build.MODEL.
	 */
	public String getDeviceModel()
	{
		String modelNm="";
		
		modelNm=Build.MODEL;
		
		return modelNm;
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
		Log.i("","AlbumSong onPause" );
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
		
		Log.i("","AlbumSong onActivityResult" );
		if(requestCode == PLAYERREQ)
		{
			// Only a RESULT_OK from a player started with PLAYERREQ switches to the recordings tab
			// and opens list1[0]; the get(0) requires at least one recording.
			if(resultCode == getActivity().RESULT_OK)
			{
				m_tab_sing02.performClick();
				if(list1.get(0).getType().equals("mp4"))
				{
					Intent intent = new Intent(getActivity(),AlbumMyrec.class);
					intent.putExtra("challange", list1.get(0));
					startActivity(intent);				
				}
				else
				{
					Intent intent = new Intent(getActivity(),AlbumMyrecAudio.class);
					intent.putExtra("challange", list1.get(0));
					startActivity(intent);				
				}
			}
		}
    }
    /**
     * Request code shared by onPlay and onRecord and checked in onActivityResult.
     */
    final int PLAYERREQ = 1004;
    /**
     * Shows the app background image when its URI is non-null and non-empty; both tab states take
     * the same path.
     */
    private void setBGImage(boolean commonImg)
    {
    	if(commonImg)
    	{
			if(((mid_AlbumTabRootActivity) getActivity()).appBGURI != null && !((mid_AlbumTabRootActivity) getActivity()).appBGURI.equals(""))
			{
				((mid_AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(((mid_AlbumTabRootActivity) getActivity()).appBGURI, appBGImage);
			}
    	}
    	else
    	{
			if(((mid_AlbumTabRootActivity) getActivity()).appBGURI != null && !((mid_AlbumTabRootActivity) getActivity()).appBGURI.equals(""))
			{
				((mid_AlbumTabRootActivity) getActivity()).appImageLoader.DisplayImage(((mid_AlbumTabRootActivity) getActivity()).appBGURI, appBGImage);
			}
    		
    	}
    	
    }
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.tab_sing01:
			// Each branch acts only on a real tab change, so tapping the already selected tab does
			// nothing.
			if(!m_isMySong)
			{
				m_isMySong = true;
				restore_list.setVisibility(View.GONE);
				singasonglist.setVisibility(View.VISIBLE);
				m_tab_sing01.setSelected(true);
				m_tab_sing02.setSelected(false);
				setBGImage(true);
			}
			break;
		case R.id.tab_sing02:
			if(m_isMySong)
			{
				m_isMySong = false;
				singasonglist.setVisibility(View.GONE);
				restore_list.setVisibility(View.VISIBLE);
				// The recordings are reloaded on every switch to this tab, after the lists swap
				// visibility.
				loadMySong();
				m_tab_sing01.setSelected(false);
				m_tab_sing02.setSelected(true);
				setBGImage(false);
			}
			break;
		}
	}
}
