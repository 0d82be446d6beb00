/*
 * Lists an app's videos and plays them inline, one at a time. onCreate sends a Volley POST with
 * the appid and gubn=ALL. It then fills four index-aligned lists from the "main_video" array:
 * video URL, thumbnail URL and two info strings. Those lists feed CustomAdapter2. Row buttons call
 * Btn_Click, which receives the row's views through the button's tag list. The "photo" case starts
 * that row's VideoView and stops any other that is playing. It also wires up the seek bar, a
 * once-per-second time ticker, pause, control toggling and a full-screen handoff. The "photo_info"
 * case shows the info overlay.
 */
package com.zenteno.smckihnoapp.Book;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppInformationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book_movie extends FragmentActivity{
	private ListView userList;
	private CustomAdapter2 mCustomAdapter;
	/**
	 * Static reference to the live activity. onDestroy clears it only if it still points at the
	 * instance being destroyed.
	 */
	public static Context mContext;
	private View.OnClickListener mClickListener;
	AppInformationData data;
	String APPID;
	/**
	 * mArrayList holds thumbnail URLs and array holds video URLs, kept index-aligned with the two
	 * mp4_Info lists.
	 */
	private ArrayList<Object> mArrayList = new ArrayList<Object>();
	/**
	 * Tracks control-bar visibility on video touch. While false, the next touch hides the bar.
	 */
	boolean flag=false;
	boolean flag2=true;
	static String[] tab_nm;
	
	ImageButton info;
RequestQueue requestQueue;
ImageView book_video_bg;
ImageLoader appImageLoader;
LinearLayout ful_img;
/**
 * Rebuilt on every play click. onPrepared posts whatever Runnable this field holds when the video
 * becomes ready.
 */
private Runnable onEverySecond;
private ArrayList<String> array = new ArrayList<String>();
private ArrayList<String> mp4_Info1_array = new ArrayList<String>();
private ArrayList<String> mp4_Info2_array = new ArrayList<String>();
boolean flag_loading=true;
final int REQUEST_CODE = 5000;


 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.book_video);
   mContext=Book_movie.this;
   Intent intent = getIntent();
	   APPID=intent.getStringExtra("APPID");
	   Log.d("push id", "###############################################"+APPID);
	book_video_bg=(ImageView)findViewById(R.id.book_video_bg);
  	// The background image is shown only when Book_main has a non-empty player background URI.
  	if(Book_main.appPlayerBGURI!= null && !Book_main.appPlayerBGURI.equals(""))
  	{
  	 Book_main.appImageLoader.DisplayImage(Book_main.appPlayerBGURI, book_video_bg);		  
  	}
  	userList = (ListView)findViewById(R.id.list1111);
    mClickListener = new View.OnClickListener() { public void onClick(View v) { Btn_Click(v); }};
    
    ful_img = (LinearLayout)findViewById(R.id.ful_img);
    ful_img.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ArrayList<String> data = new ArrayList<String>();
			data.add(Book_main.appIcon2URI);
			// Opens the full-screen viewer with a one-element list holding Book_main.appIcon2URI,
			// at position 0.
			Intent i = new Intent(Book_movie.this, Book_fullscreen_f.class);
			i.putExtra("array", data);
			i.putExtra("position",0);
			startActivity(i);
		}
	});
    StringRequest strReq = new StringRequest(Request.Method.POST,
			  "http://media.example:8088/app/mp4_info.jsp", new Response.Listener<String>() {

			        @Override
			        public void onResponse(String response) {

			        	try{
							

			        		// Clears the video and thumbnail lists so a repeated response does not
			        		// duplicate rows.
			        		array.clear();
			        		mArrayList.clear();

			            Log.i("jsonmsg", response.toString());
			            JSONObject jsonObj = new JSONObject(response);
			            
			            // Rows are built only when ErrorMSG is "OK", compared case-insensitively.
			            // Any other value leaves the list empty.
			            if(jsonObj.getString("ErrorMSG").equalsIgnoreCase("OK"))
			            {
			            	
			            	
		            		  JSONArray result = jsonObj.getJSONArray("main_video");
		            			
		            		  for (int i = 0; i < result.length(); i++) {
		            			  JSONObject c = result.getJSONObject(i);
		         				
		            			  	// Each entry joins the base mp4_url with a file name. The same
		            			  	// base is joined with mp4_main_img for the thumbnail.
		            			  	array.add(c.getString("mp4_url")+c.getString("mp4_filenm"));
		            			  	mArrayList.add(c.getString("mp4_url")+c.getString("mp4_main_img"));
		            			  	mp4_Info1_array.add(c.getString("mp4_info1"));
		            			  	mp4_Info2_array.add(c.getString("mp4_info2"));
		            			  	
		            			   
		            		  }
			            	
			            	mCustomAdapter = new  CustomAdapter2( getApplicationContext(),  mArrayList,  array,  mClickListener,mp4_Info1_array,mp4_Info2_array);
							
							
			    			userList.setAdapter(mCustomAdapter);
							
			            }
			        	}catch (JSONException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}

			        }
			    }, new Response.ErrorListener() {

			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	
			        	// Guarded because a VolleyError message can be null and Log.i needs a
			        	// non-null message.
			        	if(error.getMessage()!=null)
			        	{
			        		  Log.i("error", error.getMessage());
			        	}
			          
			        }

			    }){
			        @Override
			       protected Map<String, String> getParams() {
			            // Posting params
			            Map<String, String> params = new HashMap<String, String>();
			            try{

								// Volley calls getParams to build the POST form body: the app id
								// plus gubn fixed to "ALL".
								params.put("appid",APPID);
								params.put("gubn","ALL");
							
			            }catch (Exception e) {
			            	e.printStackTrace();
						}

			            return params;
			        }

			    };
			    // Queued on the shared AppController queue under the tag "Book_movie".
			    com.zenteno.smckihnoapp.DvDSide.AppController.getInstance().addToRequestQueue(strReq,"Book_movie");

    
    

 }

 /**
  * Loads this app's AppInformationData from the local database into the data field, then closes
  * the helper.
  */
 private void setInfoText() {
  
  DbAdapter dbHelper = new DbAdapter(this);
  dbHelper.open();
  dbHelper.begin();

  // Database 에서 데이터 가져오기
  data = dbHelper.getInformationData(APPID);
 
  
  dbHelper.close();
  
  
 }
 
 
 
 
 public void Btn_Click(View v) {
	 

	   int d= v.getId();
	   
	   switch(d){
	   
	   case R.id.photo:
		   
	   
	   
	   // Tag layout: 0 thumbnail, 1 VideoView, 2 control bar, 3 pause button, 4 full-screen
	   // button, 5 current-time text, 6 seek bar, 7 overlay image. Index 8 holds an optional info
	   // button.
	   ArrayList<Object> al = (ArrayList<Object>)v.getTag();
	   
	   final ImageView cBox = (ImageView) al.get(0);
	   	 final VideoView vv=(VideoView) al.get(1);
	   	 final LinearLayout ctl_bg = (LinearLayout) al.get(2);
	   	 final ImageButton pause = (ImageButton) al.get(3);
	   	 ImageButton btFullScreen=(ImageButton) al.get(4);
	   	 final TextView time_current = (TextView) al.get(5);
	   	 final SeekBar mctl_pro = (SeekBar) al.get(6);
	   	 final ImageView ada_img=(ImageView) al.get(7);
	   
	   	 
	   	 
	   // Only rows whose tag carries a ninth element have an info button. It is shown during
	   // playback and hidden again on completion or full screen.
	   if(al.size()>8 ){
	   
		   info = (ImageButton) al.get(8);
		   
		   info.setVisibility(View.VISIBLE);
	   
	   }
	   
	   	cBox.setVisibility(View.GONE);
	   	vv.setVisibility(View.VISIBLE);
	   	ada_img.setVisibility(View.GONE);
	   	
	   	
	   	// Any other row that is still playing is stopped and reset to its thumbnail state, so only
	   	// one video plays at a time.
	   	for(int i=0; i<mCustomAdapter.getTotalItemCount();i++){
			   
			   ArrayList<Object> al2 = (ArrayList<Object>)mCustomAdapter.getTotalItem(i);
			   ImageView e = (ImageView) al2.get(0);
			   VideoView bb=(VideoView) al2.get(1);
			   
			   LinearLayout cc= (LinearLayout) al2.get(2);
			   ImageView ada_img2= (ImageView) al2.get(7);
			   if(bb.isPlaying())
				   
			   {	   
				   bb.stopPlayback();   
				   e.setVisibility(View.VISIBLE);
				   cc.setVisibility(View.GONE);
				   bb.setVisibility(View.GONE);
				   ada_img2.setVisibility(View.VISIBLE);
			   }
			   
		   }
	   	
	   	vv.start();
	   	 // Completion restores the row's thumbnail state. Hiding vv also stops the ticker from
	   	 // rescheduling itself.
	   	 vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            	
	            	cBox.setVisibility(View.VISIBLE);
	         	   	ctl_bg.setVisibility(View.GONE);
	         	   	vv.setVisibility(View.GONE);
	         	   ada_img.setVisibility(View.VISIBLE);
	         	   	if(al.size()>8 ){
	         		   
	         		   info.setVisibility(View.GONE);
	         		   
	         	   }
	   	 
	            }
	   	 });
	   	vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
   		 
	 	   	 private int time;

	 		public void onPrepared(MediaPlayer mp) {
	 	   		
	 			// The seek bar range is the duration in milliseconds, so progress maps directly to
	 			// seekTo positions.
	 			mctl_pro.setMax( vv.getDuration() );

	 			mctl_pro.postDelayed( onEverySecond, 1000 );
	 				
	 				time=vv.getDuration();
	 				 
	 				// For example, a duration of 3,725,000 ms gives seconds=5, minutes=2, hours=1,
	 				// formatted as "1:02:05". 125,000 ms gives "02:05", because the hour part is
	 				// dropped when it is zero.
	 				long seconds= (time / 1000) % 60;
	 				long minutes = (time / (60 * 1000)) % 60;
	 				long hours = time/(3600 * 1000);
	 				
	 				String ssecond="";
	 				String sminutes="";
	 				String shours="";
	 				
	 				if(seconds<10)
	 				{
	 					ssecond="0"+seconds;
	 				}else
	 				{
	 					ssecond=seconds+"";
	 				}
	 				if(minutes<10)
	 				{
	 					 sminutes="0"+minutes;
	 				}
	 				else
	 				{
	 					 sminutes=minutes+"";
	 				}
	 				 shours=hours+"";
	 				
	 				
	 				String result="";
	 				
	 				if(hours>0)
	 				{
	 					result=shours+":"+sminutes+":"+ssecond;
	 				}else
	 				{
	 					result=sminutes+":"+ssecond;
	 				}
	 				
	 		}
	 	   	 });
	 	  
	 	   // Updates the seek bar and the current-time text using the same h:mm:ss rule as
	 	   // onPrepared.
	 	   onEverySecond=new Runnable() {
	 		 private int run;

	 		public void run() {
	 			if ( mctl_pro != null ) {
	 			mctl_pro.setProgress( vv.getCurrentPosition() );

	 			run=vv.getCurrentPosition();
	 			
	 			 String cstring="";
	 			 String cmstring="";
	 			 
	 			 String cdhstring="";
	 				
	 			 long seconds= (run / 1000) % 60;
	 			 long minutes = (run / (60 * 1000)) % 60;
	 			 long hours = run/(3600 * 1000);
	 				
	 			 if(seconds<10)
	 			 {
	 					cstring="0"+seconds;
	 				}else
	 			{
	 					cstring=seconds+"";
	 				}
	 				if(minutes<10)
	 				{
	 					cmstring="0"+minutes;
	 				}
	 				else
	 				{
	 					 cmstring=minutes+"";
	 				}
	 				 cdhstring=hours+"";
	 				
	 				String cresult="";
	 				
	 				if(hours>0)
	 				{
	 					cresult=cdhstring+":"+cmstring+":"+cstring;
	 				}else
	 				{
	 					cresult=cmstring+":"+cstring;
	 				} 	 			
	 			
	 			time_current.setText(cresult+"");
	 			}
	 				
	 			// Reschedules itself every second only while the VideoView is visible. Completion,
	 			// full screen or another row starting hides it and ends the loop.
	 			if ( vv.getVisibility() == View.VISIBLE )
	 				vv.postDelayed( this, 1000 );

	 		}
	 	   	 };
	 	   	
	 	   	
	 	   	mctl_pro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	 	   		
	 	   	  public void onStopTrackingTouch(SeekBar seekBar) {
	 	   		  int nPos = seekBar.getProgress();
	 	   		  
	 	   		  if (vv != null && vv.isPlaying()) {
	 	   			vv.seekTo(nPos);
	 	   		  }
	 	   	  }
	 	   	 
	 	   	  public void onStartTrackingTouch(SeekBar seekBar) {
	 	   	  }
	 	   	 
	 	   	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	 	   	   // User drags seek immediately. onStopTrackingTouch then seeks once more, but only
	 	   	   // if the video is playing.
	 	   	   if (fromUser) {
	 	   		vv.seekTo(progress);
	 	   	   }
	 	   	  }
	 	   	});
	 	   	 
	 	  
	///////////////////////////////////////////////////////////////////------------------------풀스크린
	 	   	 btFullScreen.setOnClickListener(new View.OnClickListener() {

	    			@Override
	    			public void onClick(View v) {
	    				
	    				Intent i= new Intent(Book_movie.this,Book_fullscreen.class);
	    				// The full-screen button's tag holds the row position as text. It is
	    				// parsed here and passed with the whole video URL list.
	    				Integer position = Integer.valueOf(v.getTag().toString());
	    				
	    				i.putExtra("array", array);
	    				i.putExtra("position", position);
		    			startActivity(i);
		    			
		    			// Inline playback stops once the full-screen activity is launched, and the
		    			// row returns to its thumbnail state.
		    			vv.stopPlayback();
		    			
		    			cBox.setVisibility(View.VISIBLE);
		    			ctl_bg.setVisibility(View.GONE);
		    			vv.setVisibility(View.GONE);
		    			ada_img.setVisibility(View.VISIBLE);
	    				
		    			if(al.size()>8 ){
	    		    		   
	    		    		   info.setVisibility(View.GONE);
	    		    		   
	    		    	   }
	    			}
	    		});
	   
	    vv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(flag){
					Animation slideUpAnimation3 = AnimationUtils.loadAnimation(Book_movie.this, R.anim.slide_up);
					ctl_bg.setVisibility(View.VISIBLE);
					ctl_bg.startAnimation(slideUpAnimation3);
					
					flag=false;	
				}
				else {
					Animation slideDownAnimation3 = AnimationUtils.loadAnimation(Book_movie.this, R.anim.slide_down);
					
					ctl_bg.startAnimation(slideDownAnimation3);
					ctl_bg.setVisibility(View.INVISIBLE);
					flag=true;
				}
				// Returning false leaves the touch unconsumed, so the VideoView still receives it.
				return false;
				
			}
		});
	    
	    
	    pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The icon shows the action the next tap will perform: play while paused, pause
				// while playing.
				if(vv.isPlaying()){
					pause.setImageResource(R.drawable.ic_media_play);
					
					
					vv.pause();
				}else{
					
					
					pause.setImageResource(R.drawable.ic_media_pause);
					
					vv.start();
				}
				
			}
		});
	    
	   break;
	   
	   
	   case R.id.photo_info:
		   
		   	 // Tag layout for the info button: 0 the button, 1 overlay frame, 2 to 4 the three
		   	 // info text views.
		   	 ArrayList<Object> ba = (ArrayList<Object>)v.getTag();
		   	 final ImageButton ivv= (ImageButton)ba.get(0);
		   	 final FrameLayout fly = (FrameLayout)ba.get(1);
		   	 TextView t1 = (TextView)ba.get(2);
		   	 TextView t2 = (TextView)ba.get(3);
		   	 TextView t3 = (TextView)ba.get(4);
		   
		   ivv.setVisibility(View.GONE);
		   fly.setVisibility(View.VISIBLE);
		   t1.setVisibility(View.VISIBLE);
		   t2.setVisibility(View.VISIBLE);
		   t3.setVisibility(View.VISIBLE);
		   
		   fly.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				// flag2 starts true and nothing here changes it, so a touch on the overlay hides
				// it and brings back the info button.
				if(flag2){
				ivv.setVisibility(View.VISIBLE);
				fly.setVisibility(View.GONE);
				
				}
				// Consumes every touch on the overlay so it does not reach the views beneath it.
				return true;
			}
		});
		   
		   
		   break;
		
	   
	   }
	
 }
 
    public void onBackPressed() {
        // Finishes directly rather than calling the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked so that an older instance being destroyed does not clear a reference already
        // taken by a newer one.
        if (mContext == this) {
            mContext = null;
        }
    }
}
