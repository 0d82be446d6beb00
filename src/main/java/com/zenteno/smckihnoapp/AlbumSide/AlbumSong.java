/*
 * Shows two tabs: a song catalogue in an expandable list and the user's saved recordings in a
 * plain list, both read through DbAdapter for AlbumTabRootActivity.APPID. Tapping a catalogue song
 * whose file is missing asks to download it; DataFileDownLoadAsync reports progress, which
 * mHandler's DialogHandler turns into ProgressDialog updates, and on success the row is marked
 * downloaded in the database and in memory. Play, record and video actions start AlbumPlayer for a
 * result, and an OK result switches to the recordings tab and opens the first recording. The host
 * activity must be AlbumTabRootActivity, which supplies colours, background URIs and the image
 * loader.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.zenteno.smckihnoapp.Async.DataFileDownLoadAsync;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.adapter.SingASongChildAdapter;
import com.zenteno.smckihnoapp.adapter.UserRecAdapter;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.AnimatedExpandableListView;
import com.zenteno.util.SongInfoDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumSong extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * True while the catalogue tab is shown and false while the recordings tab is shown; onClick
     * and onResume branch on it.
     */
    private boolean m_isMySong = true ;
	UserRecAdapter adapter;
	/**
	 * Recordings loaded by loadMySong; a new list replaces it on every load, and positions from
	 * restore_list index into it.
	 */
	ArrayList<MySongData> list1;
	ListView restore_list;
	DbAdapter db;
	/**
	 * Last total size reported by the download task with its "max" progress value.
	 */
	int downMax;
	/**
	 * Catalogue rows from loadSong, indexed by the expandable list's group position and by the
	 * adapter callbacks' position.
	 */
	ArrayList<RestoreSongData> list;
	
	/**
	 * What codes for messages sent to mHandler; handleMessage switches on them, so they must stay
	 * distinct.
	 */
	static final int DIALOGON             = 123;
	static final int DIALOGOFF            = 456;
	static final int DIALOGProgress  	  = 789;
	static final int DIALOGProgressMAX    = 987;
	static final int DIALOGSetTitle   	  = 654;
	
	TextView songBarTitle;
	ImageView appBGImage;
	
	AnimatedExpandableListView singasonglist;
	SingASongChildAdapter songAdapter;
	
	private FrameLayout m_tab_sing01;
	private FrameLayout m_tab_sing02;
	LinearLayout songTabLayout;
	ImageView tab1Image,tab2Image;
	ImageView imgpopup;
	/**
	 * When true, onResume switches to the recordings tab, opens the first recording and clears the
	 * flag.
	 */
	boolean temp;
	
	/**
	 * Request code for AlbumPlayer; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	final int PLAYERREQ = 1004;
	
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.i("", "AlbumSong onCreate");
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.album_song, container, false);
      
      Log.i("", "AlbumSong onCreateView");
      
      songTabLayout = (LinearLayout)view.findViewById(R.id.song_tab_bar);
		
		tab1Image = (ImageView)view.findViewById(R.id.tab_sing01_img);
		tab2Image = (ImageView)view.findViewById(R.id.tab_sing02_img);
		
		songBarTitle = (TextView)view.findViewById(R.id.song_bar_title);
		
		appBGImage = (ImageView)view.findViewById(R.id.album_song_back_imageview);
		
		m_tab_sing01 = (FrameLayout)view.findViewById(R.id.tab_sing01);
		m_tab_sing01.setOnClickListener(this);
		m_tab_sing02 = (FrameLayout)view.findViewById(R.id.tab_sing02);
		m_tab_sing02.setOnClickListener(this);
		// The first tab starts selected to match the initial m_isMySong value of true.
		m_tab_sing01.setSelected(true);
		
		restore_list = (ListView)view.findViewById(R.id.restore_list);
		singasonglist = (AnimatedExpandableListView)view.findViewById(R.id.singasong_listview);
		singasonglist.setDivider(new ColorDrawable(Color.WHITE));
		singasonglist.setDividerHeight(1);
		singasonglist.setChildDivider(new ColorDrawable(Color.WHITE));
		
		// Both calls use the views found above, so they must stay after the findViewById lookups.
		setAppColor();
		loadSong();
		
      return view;
   }
   
   /**
    * The tab colour wins when it is non-empty, otherwise the app colour is used; both are hex
    * strings without '#', so "FF0000" becomes "#FF0000", and Color.parseColor throws
    * IllegalArgumentException on a malformed value.
    */
   private void setAppColor() {
		String msg = ((AlbumTabRootActivity)getActivity()).appLoader.getAppColor();
		String tab = ((AlbumTabRootActivity)getActivity()).appLoader.getAppTabColor();
		((AlbumTabRootActivity)getActivity()).appLoader.getAppColorType();
		
		if(tab == null || tab.equals("")) {
			tab1Image.getDrawable().setColorFilter(Color.parseColor("#" + msg), android.graphics.PorterDuff.Mode.SRC_ATOP);
			tab2Image.getDrawable().setColorFilter(Color.parseColor("#" + msg), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} else {
			tab1Image.getDrawable().setColorFilter(Color.parseColor("#" + tab), android.graphics.PorterDuff.Mode.SRC_ATOP);
			tab2Image.getDrawable().setColorFilter(Color.parseColor("#" + tab), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
		
	}
   
   @Override
   public void onResume() {
		super.onResume();
		
		Log.i("", "AlbumSong onResume");
		
		// While the recordings tab is showing, the list is reloaded on resume so recordings added
		// or deleted elsewhere appear.
		if(m_isMySong == false){
			loadMySong();
		}
		
		if(temp){
			// performClick reaches onClick, which only switches tabs and loads list1 when
			// m_isMySong is true; if the recordings tab is already shown, list1 keeps the list
			// just loaded above.
			m_tab_sing02.performClick();
			temp = false;
			/**
			 * Go to AlbumMyrec or AlbumMyrecAudio
			 */
			 if (list1.get(0).getType().equals("mp4")) {
					Intent intent = new Intent(getActivity(),AlbumMyrec.class);
					intent.putExtra("challange", list1.get(0));
					startActivity(intent);	
	           } else {
	        	    Intent intent = new Intent(getActivity(),AlbumMyrecAudio.class);
				    intent.putExtra("challange",list1.get(0));	
					startActivity(intent);	
	           }
		}
   }
   
   @Override
   public void onItemClick(AdapterView<?> parent, View vi, final int position,
			long id) {
		// Opens the player for the catalogue row at this position.
		Intent intent = new Intent(getActivity(),AlbumPlayer.class);
		intent.putExtra("resSong", list.get(position));
		startActivity(intent);
	} 
   
   /**
    * Reads the catalogue with open, begin, get and close (no commit, since nothing is written),
    * then sets the title and background and wires the adapter and group clicks.
    */
   private void loadSong() 
   {
	    String appObjId = AlbumTabRootActivity.APPID;
	   
	    m_isMySong = true ;
	    
		db = new DbAdapter(getActivity());
		db.open();
		db.begin();
		list = db.getSongData(appObjId);
		db.close();
		
		songBarTitle.setText(((AlbumTabRootActivity)getActivity()).appLoader.getArtistName());
		
		if(((AlbumTabRootActivity)getActivity()).appBGURI != null && !((AlbumTabRootActivity)getActivity()).appBGURI.equals("")){
			((AlbumTabRootActivity)getActivity()).appImageLoader.DisplayImage(((AlbumTabRootActivity)getActivity()).appBGURI, appBGImage);
		}
		
		songAdapter = new SingASongChildAdapter(this.getActivity(), R.layout.singasong_piece, list);
		
		// Each callback gets a position into list; play, record and video build the same intent
		// and differ only in the "record" or "video" extra.
		songAdapter.setOnChildButtonFunc(new SingASongChildAdapter.ChildButtonFunc() {
			@Override
			public void onPlay(int position) {
				Intent intent = new Intent(getActivity(),AlbumPlayer.class);
				intent.putExtra("resSong", list.get(position));
				intent.putExtra("APPID", AlbumTabRootActivity.APPID);
				intent.putExtra("BG", ((AlbumTabRootActivity)getActivity()).appPlayerBGURI);
				intent.putExtra("CD", ((AlbumTabRootActivity)getActivity()).appPlayerCDURI);
				
				// Started for a result so onActivityResult can react when the player finishes with
				// RESULT_OK.
				startActivityForResult(intent,PLAYERREQ);
			}
			
			//record
			@Override
			public void onRecord(int position) {
				Intent intent = new Intent(getActivity(),AlbumPlayer.class);
				intent.putExtra("resSong", list.get(position));
				intent.putExtra("APPID", AlbumTabRootActivity.APPID);
				intent.putExtra("BG", ((AlbumTabRootActivity)getActivity()).appPlayerBGURI);
				intent.putExtra("CD", ((AlbumTabRootActivity)getActivity()).appPlayerCDURI);
				intent.putExtra("record", true);
				startActivityForResult(intent,PLAYERREQ);
			}

			@Override
			public void onInfo(int position) {
				SongInfoDialog dialog = new SongInfoDialog(getActivity());
				// The info dialog shows four lines: title, singer, album and play time.
				dialog.setMessage(list.get(position).getTitle() + "\n" + list.get(position).getSinger() + "\n" + list.get(position).getAlbum() + "\n" + list.get(position).getPlaytime());
				dialog.show();
			}

			@Override
			public void onRecordVideo(int position) {
				Intent intent = new Intent(getActivity(),AlbumPlayer.class);
				intent.putExtra("resSong", list.get(position));
				intent.putExtra("APPID", AlbumTabRootActivity.APPID);
				intent.putExtra("BG", ((AlbumTabRootActivity)getActivity()).appPlayerBGURI);
				intent.putExtra("CD", ((AlbumTabRootActivity)getActivity()).appPlayerCDURI);
				intent.putExtra("video", true);
				startActivityForResult(intent,PLAYERREQ);
			}
		
		});
		
		singasonglist.setAdapter(songAdapter);
		// Both branches return true, so the list's default expand handling never runs and only the
		// animated calls change expansion.
		singasonglist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {
					// A song whose file is not present cannot be expanded; the user is asked to
					// download it instead.
					if (!list.get(groupPosition).getFileExists()) {
						new AlertDialog.Builder(getActivity()).setTitle("Notice")
				    		.setMessage("Do you want to download '"+list.get(groupPosition).getTitle()+"' ?")
				            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				            {
				                public void onClick(DialogInterface dialog, int whichButton)
				                {  
				                	dialog.dismiss();
				                }
				            })
				            .setPositiveButton("OK", new DialogInterface.OnClickListener()
				            {
				                public void onClick(DialogInterface dialog, int whichButton)
				                {
				                	dialog.dismiss();
				                	// The group position is passed so the task's completion
				                	// handler can update that same row.
				                	downloadData(groupPosition,
				                			list.get(groupPosition).getTitle(),
				                			list.get(groupPosition).getSongUri(),
				                			list.get(groupPosition).getAssFileUrl());
				                }  
				            })
				            .create().show();
				            return true;
					}
					else{			
						if (singasonglist.isGroupExpanded(groupPosition)) {
							singasonglist.collapseGroupWithAnimation(groupPosition);
						} else {
							singasonglist.expandGroupWithAnimation(groupPosition);
						}
						return true;
					}
			}     
		});
		
	}
  
   /**
    * Posts DIALOGON to open the progress dialog, then runs the download task with cp3id, song URI
    * and subtitle URI. The task's progress values are read by type: a Boolean means finished (with
    * the new URIs at indexes 1 and 2), the String "max" with an Integer sets the total, any other
    * String marks the subtitle phase, and an Integer is the amount downloaded so far.
    */
   private void downloadData(final int position, String desc, final String uri, final String asfUri) {
		Message msg = mHandler.obtainMessage();
		msg.what = DIALOGON;
		// The title is wrapped in spaces and quotes, so "Song" becomes " 'Song' " inside the
		// dialog text.
		msg.obj = " '" + desc + "' ";
		mHandler.sendMessage(msg);
		
		DataFileDownLoadAsync tempClass = new DataFileDownLoadAsync(getActivity())
		{
			@Override
			protected void onProgressUpdate(Object... values) {
				if(values[0] instanceof Boolean){
					// DIALOGOFF is sent before the success value is checked, so the dialog closes
					// on failure as well.
					mHandler.sendEmptyMessage(DIALOGOFF);
					if((Boolean)values[0] == true){
						String newuri = (String)values[1];
						String asfnewuri = (String)values[2];
						 DbAdapter tmp =new DbAdapter(AlbumSong.this.getActivity());
						tmp.open();
						tmp.begin();
						// The in-memory row is updated only when setDownloadComplete returns 0;
						// the adapter is refreshed either way.
						int temp = tmp.setDownloadComplete(list.get(position).getCp3id(), newuri, asfnewuri);
						tmp.close();
							if(temp == 0){
								list.get(position).setSongUri(newuri);
								list.get(position).setAssFileUrl(asfnewuri);
								
								list.get(position).setFileExists(true);
							}
						
						songAdapter.notifyDataSetChanged();
					}
				}else if(values[0] instanceof String){
						Message msg  = Message.obtain();
						// Only "max" carries a total, and it is compared case-insensitively.
						if(((String)values[0]).equalsIgnoreCase("max")){
							int max = (Integer)values[1];
							downMax  = max;
							msg.what = DIALOGProgressMAX;
							msg.arg1 = downMax;
						}else{
							// Any other string switches the dialog message to the subtitle phase.
							msg.what = DIALOGSetTitle;
							msg.obj = " '" + desc + "' ";
						}
						mHandler.sendMessage(msg);
				}else if(values[0] instanceof Integer){
						int len = (Integer)values[0];
						Message msg  = Message.obtain();
						msg.what     = DIALOGProgress;
						msg.arg1	 = len;
						Log.i("", "len : " + len);
						mHandler.sendMessage(msg);
				}
			}
			
		};
		// Parameter order is cp3id, song URI, subtitle URI.
		tempClass.execute(new String[]{list.get(position).getCp3id(),uri,asfUri});
	}
   
    /**
     * Reads the recordings for APPID, builds a new UserRecAdapter and registers both listeners
     * again on every call.
     */
    public void loadMySong() {
	    String challengeobjid = AlbumTabRootActivity.APPID;
	    
		DbAdapter db = new DbAdapter(getActivity());
		db.open();
		db.begin();
		list1 = db.getMySongData(challengeobjid);
		db.close();
		adapter = new UserRecAdapter(getActivity(), R.layout.item_challenge,list1);
		
		restore_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// A long press asks for confirmation; deletion removes the database record, then
				// the list entry, then refreshes the view.
				new AlertDialog.Builder(getActivity()).setTitle("Notice")
                .setMessage("Do you delete this recording file?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    	dialog.dismiss();
                    	
                    	DbAdapter db = new DbAdapter(getActivity());
                    	db.open();
                		db.begin();
                		db.delMySongRecord(list1.get(position).getRecid());
                		// Unlike the reads elsewhere, this write is committed before closing.
                		db.commit();
                		db.close();
                		
                		// Removing by the captured position keeps list1 aligned with the database
                		// after the delete.
                		list1.remove(position);
                		adapter.notifyDataSetChanged();
                    }  
                })  
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    	dialog.dismiss();
                    }
                })
                .create().show();
			
				return true;
			}
            
            
		});
		
		restore_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View vi, final int position,
					long id) {
				// Opens the video or audio viewer for the tapped recording, using the same rule as
				// onResume.
				if (list1.get(position).getType().equals("mp4")) {
					Intent intent = new Intent(getActivity(),AlbumMyrec.class);
					intent.putExtra("challange", list1.get(position));
					startActivity(intent);	
           } else {
        	    Intent intent = new Intent(getActivity(),AlbumMyrecAudio.class);
			    intent.putExtra("challange",list1.get(position));	
				startActivity(intent);	
           }
		}
            
            
		});
		
		restore_list.setAdapter(adapter);
			
	}
    
    public String getDeviceModel(){
    	// Returns the device model string from Build.MODEL.
    	return android.os.Build.MODEL;
    }
  
	@Override
	public void onPause() {
		super.onPause();
		Log.i("", "AlbumSong onPause");
	}
	
	 @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        Log.i("","AlbumSong onActivityResult");
	        
	        // When the player finishes with OK, the recordings tab is selected and the first entry
	        // of list1 is opened.
	        if (requestCode == PLAYERREQ && resultCode == Activity.RESULT_OK) {
	            //right tab 
	        	m_tab_sing02.performClick();
	            //right screen
	            if (list1.get(0).getType().equals("mp4")) {
					Intent intents = new Intent(getActivity(),AlbumMyrec.class);
					intents.putExtra("challange", list1.get(0));
					startActivity(intents);	
	           } else {
	        	    Intent intents = new Intent(getActivity(),AlbumMyrecAudio.class);
				    intents.putExtra("challange",list1.get(0));	
					startActivity(intents);	
	           }
	        }
		 
	}
	 
	 //set image
	 private void setBGImage(boolean song){
			// true shows appBGURI for the catalogue tab and false shows appBGURI3 for the
			// recordings tab; an empty or null URI leaves the current image in place.
			if(song){
				if(((AlbumTabRootActivity)getActivity()).appBGURI != null && !((AlbumTabRootActivity)getActivity()).appBGURI.equals("")){
					((AlbumTabRootActivity)getActivity()).appImageLoader.DisplayImage(((AlbumTabRootActivity)getActivity()).appBGURI, appBGImage);
				}
			} else {
				if(((AlbumTabRootActivity)getActivity()).appBGURI3 != null && !((AlbumTabRootActivity)getActivity()).appBGURI3.equals("")){
					((AlbumTabRootActivity)getActivity()).appImageLoader.DisplayImage(((AlbumTabRootActivity)getActivity()).appBGURI3, appBGImage);
				}
			}
	 }
	 
	 
	 @Override
	public void onClick(View v) {
			
		// Each case acts only when its tab is not already shown, so repeated taps on the selected
		// tab do nothing; switching to recordings reloads list1 every time.
		switch (v.getId()) {
			case R.id.tab_sing01:
				if (!m_isMySong){
					m_isMySong = true;
					restore_list.setVisibility(View.GONE);
					singasonglist.setVisibility(View.VISIBLE);
					m_tab_sing01.setSelected(true);
					m_tab_sing02.setSelected(false);
					
					setBGImage(true);
				}			
				break;
			case R.id.tab_sing02:
				if (m_isMySong){
					m_isMySong = false;
					singasonglist.setVisibility(View.GONE);
					restore_list.setVisibility(View.VISIBLE);
					loadMySong();
					m_tab_sing01.setSelected(false);
					m_tab_sing02.setSelected(true);
					
					setBGImage(false);
				}
				
				break;				
		}
			
	}
	
	
	 
	 /**
	  * Turns download messages into ProgressDialog changes on the handler's thread, holding the
	  * fragment through a WeakReference.
	  */
	 static class DialogHandler extends Handler {
			WeakReference<AlbumSong> weakRefPH;

			DialogHandler( AlbumSong org ) {
				weakRefPH = new WeakReference<AlbumSong>( org );
			}

			@Override
			public void handleMessage(android.os.Message msg) {
				AlbumSong org = weakRefPH.get();
				int downLen = 0;
				switch(msg.what){
					case DIALOGON 		    :
						// A dialog is created only when none exists, so a second DIALOGON while
						// one is open keeps the existing dialog.
						if(org.dialog == null){
							org.dialog = new ProgressDialog(org.getActivity());
							org.dialog.setTitle("DownLoad");
							org.dialog.setMessage("Smart Music Album" + (String)msg.obj + "Downloading...\nCp3 Resource..");
							org.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							org.dialog.setCancelable(false);
							org.dialog.show();
						}
					break;
					case DIALOGProgressMAX  :
						if(org.dialog != null){
							if(org.dialog.isShowing()){
								// The maximum is applied only while the dialog is showing;
								// otherwise the value is dropped.
								org.dialog.setMax(msg.arg1);
							}
						}
					break;
					case DIALOGProgress 	:
						Log.i("", "msg.arg1 : " + msg.arg1);
						if(org.dialog != null){
							if(org.dialog.isShowing()){
								downLen = msg.arg1;
								org.dialog.setProgress(downLen);
							}
						}
						
					
					break;
					case DIALOGSetTitle 	:
						Log.i("", "msg.arg1 : " + msg.arg1);
						if(org.dialog != null){
							if(org.dialog.isShowing()){
								org.dialog.setMessage("Smart Music Album" + (String)msg.obj + "Downloading...\nSubtitles Resource..");
							}
						}
					break;
					case DIALOGOFF 		    :
						// Dismissing also clears the field, so the next DIALOGON builds a fresh
						// dialog.
						if(org.dialog != null){
							if(org.dialog.isShowing()){
								org.dialog.dismiss();
								org.dialog = null;
							}
						}
					break;
					
					}	
			}
	 }
	 
	/**
	 * Created when the fragment is constructed, so it binds to the Looper of the thread that
	 * constructs the fragment.
	 */
	DialogHandler mHandler = new DialogHandler(this);
	/**
	 * The progress dialog shared by downloadData's messages and DialogHandler; null whenever no
	 * download dialog is open.
	 */
	private ProgressDialog dialog = null;
}
