/*
 * Uploads a recorded video to YouTube and then reports the new video ID to the app's server.
 * onCreate reads the song table to find the title for cp3id and shows it in a heading. Pressing OK
 * hides the keyboard and shows a spinner. It then starts a thread that builds an authorized
 * client, uploads the file and parses the reply for a video ID. The thread sends one message to
 * DismissHandler. On success the handler calls setYoutubeInfo, which runs
 * mid_YoutubeSendInfoAsync. Otherwise it shows a toast and closes the spinner and the dialog.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.zenteno.android.youtube.client.OAuthConfig;
import com.zenteno.android.youtube.client.UploadRequestData;
import com.zenteno.android.youtube.client.YouTubeClient;
import com.zenteno.smckihnoapp.AlbumSide.AlbumMyrec;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class mid_YouTubeUpLoadDiaLog extends Dialog implements android.view.View.OnClickListener{

	public Context context;
	LinearLayout upload, cancel;
	/**
	 * Message codes for DismissHandler. Only the fact that the four values differ matters.
	 */
	static final int uploadComplete = 1004;
	static final int NoLinkedYouTubeAccount = 38453;
	static final int uploadFail = 234235;
	static final int uploadFailCode = 56877;
	String videofilepath, videoTitle,cp3id, title_name;
	OAuthConfig oauthConfig;
	/**
	 * Created when the field is set, so messages are handled on the looper of the thread that
	 * builds the dialog.
	 */
	DismissHandler dismissHandler = new DismissHandler(this);
	ProgressDialog mSpinner;
	EditText descriptionText;
	ArrayList<RestoreSongData> songdata;
	TextView new_youtube_title;
	
	public mid_YouTubeUpLoadDiaLog(Context context, String filePath, String title, OAuthConfig aoauthConfig, String acp3id) {
		super(context);
		this.context = context;
		// requestWindowFeature must run before content is set, so it runs here before onCreate
		// calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		videofilepath = filePath;
		videoTitle = title;
		oauthConfig = aoauthConfig;
		cp3id = acp3id;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_youtube_upload_dialog);
		
		DbAdapter musicTitleDb = new DbAdapter(context);
		musicTitleDb.open();
		musicTitleDb.begin();
		songdata = musicTitleDb.getSongData();
		musicTitleDb.close();
		
		
		// cp3id must be non-null. If no song matches, title_name stays null and the heading shows
		// "null" in its place.
		for(int i = 0; i < songdata.size(); i++) {
			if(cp3id.contentEquals(songdata.get(i).getCp3id())) {
				title_name = songdata.get(i).getTitle();
				break;
			}
		}
		
		new_youtube_title = (TextView)findViewById(R.id.new_youtube_title);
		// For example title_name "Song" and videoTitle "Take 1" give "[KIHNO] Song - Take 1". The
		// upload itself uses only videoTitle.
		new_youtube_title.setText("[KIHNO] " + title_name +" - " + videoTitle);

		upload = (LinearLayout)findViewById(R.id.upload_ok);
		cancel = (LinearLayout)findViewById(R.id.upload_cancel);
		descriptionText = (EditText) findViewById(R.id.dec_edittext);

		upload.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	
	
	/**
	 * A static class that reaches the dialog only through its field, dispatching on msg.what.
	 */
	private static class DismissHandler extends Handler {
		mid_YouTubeUpLoadDiaLog activity;
		public DismissHandler(mid_YouTubeUpLoadDiaLog activity) { this.activity = activity; }
		
		@Override 
		public void handleMessage(Message msg) {
			if(msg.what == uploadComplete) {
				// For uploadComplete, msg.obj carries the video ID parsed in the upload thread.
				activity.setYoutubeInfo((String)msg.obj, activity.videoTitle);
			
			} else if(msg.what == NoLinkedYouTubeAccount) {
				Toast.makeText(activity.context, "requires a YouTube channel.", Toast.LENGTH_LONG).show();
				if(activity.mSpinner != null) activity.mSpinner.dismiss();
				activity.dismiss();
				
			} else if(msg.what == uploadFail) {
				Toast.makeText(activity.context, "Upload Fail.", Toast.LENGTH_LONG).show();
				if(activity.mSpinner != null) activity.mSpinner.dismiss();
				activity.dismiss();
				
			} else if(msg.what == uploadFailCode) {
				Toast.makeText(activity.context, "Upload Fail..\n" + (String)msg.obj + ".", Toast.LENGTH_LONG).show();
				if(activity.mSpinner != null) activity.mSpinner.dismiss();
				activity.dismiss();
			}
		}
	}

	//json 파서 
	public String parserJSON(String json) {
		// Expects a reply like {"data":{"id":...}}. Non-JSON text such as "error", or a missing
		// key, leaves the result null.
		String youtubeID = null;

		try {
			Log.i("", "json  :" + json);
			JSONObject jsonobject = new JSONObject(json);

			JSONObject temp = new JSONObject(json);
			JSONObject jo = jsonobject.getJSONObject("data");

			youtubeID = jo.getString("id");
		} catch (JSONException e) {
			e.getStackTrace();
		} catch(Exception e) {
			e.getStackTrace();
		}
		return youtubeID;
	}

	/**
	 * context must be an AlbumMyrec or the cast below throws. The spinner and the dialog close
	 * when the report ends, whatever the server answers.
	 */
	public void setYoutubeInfo(String youtubeId, String title) {
		// The base task publishes a Boolean once the server replies. This override reacts only to
		// true, so false is ignored without a message.
		mid_YoutubeSendInfoAsync async = new mid_YoutubeSendInfoAsync(context){

			@Override
			protected void onProgressUpdate(Object... values) {

				if(values[0] instanceof Boolean) {
					boolean result = (Boolean)values[0];

					if(result) {
						((AlbumMyrec)context).setUploadComplete();
						Toast.makeText(getContext(), "Upload complete..", Toast.LENGTH_LONG).show();
					}

				}
			}

			@Override
			protected void onPostExecute(String result) {
				// super runs first so the base task closes its own progress dialog and shows any
				// error alert, then this dialog closes.
				super.onPostExecute(result);
				if(mSpinner != null) mSpinner.dismiss();
				dismiss();
			}
		};

		String userID = loadIDINFO();
		// The order must match doInBackground, which reads params[0] as user ID, params[1] as
		// video ID and params[2] as title.
		async.execute(userID, youtubeId, title);
	}

	// Loads the stored user ID, creating and saving a random one on first use.
	private String loadIDINFO() {
		// The same preferences file holds the APPID that mid_YoutubeSendInfoAsync reads.
		SharedPreferences settings = context.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE);

		String userID = settings.getString("UID", "");

		// The empty default marks first use. Later calls return the saved UID until app data is
		// cleared.
		if(userID.equalsIgnoreCase("")) {
			userID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("UID", userID);
			editor.commit();
		}

		return userID;
	}

	private void getAppID() {
		String rootAppID = mid_AlbumTabRootActivity.APPID;

		SharedPreferences setting = context.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE);
		String scanCardID = setting.getString("CARDID", "");

		if(rootAppID == null || rootAppID.equalsIgnoreCase("")) {
			String cardId = setting.getString("APPID", "");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.upload_cancel:
			dismiss();
			break;

		//upload to youtube
		case R.id.upload_ok:
			try {

				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				mSpinner = new ProgressDialog(getContext());
				mSpinner.setTitle("Youtube Upload");
				mSpinner.setMessage("Uploading..");
				mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so the spinner stays up until a handler branch, setYoutubeInfo's
				// post step or the IOException path closes it.
				mSpinner.setCancelable(false);
				mSpinner.show();


				// Network work runs off the main thread, since Android rejects network calls
				// there.
				Thread uploadThread = new Thread(){
					public void run() {
						final NetHttpTransport httpTransport = new NetHttpTransport();
						final JacksonFactory jsonFactory = new JacksonFactory();
						try {

							YouTubeClient client = YouTubeClient.buildAuthorizedClient(httpTransport, jsonFactory, oauthConfig, context.getString(R.string.devId));

							File videoFile = new File(videofilepath);
							Log.i("", "videofilepath  : " + videofilepath);

							UploadRequestData uploadData = new UploadRequestData();

							uploadData.title = videoTitle;
							uploadData.category = "People"; 
							// The description is read when the thread reaches this line, not when
							// OK was pressed.
							uploadData.description = descriptionText.getText().toString();
							uploadData.privacy = "public";

							// For example "my rec.mp4" becomes "my+rec.mp4".
							uploadData.fileName = URLEncoder.encode(videoFile.getName(), "UTF-8");
							Log.d("@@@@@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@"+videoFile.getName());
							uploadData.fileData = new FileInputStream(videoFile);
							  
							// Upload.
							String result = client.executeUpload(uploadData);
							String youtubeId = parserJSON(result);
							Log.i("","youtubeId  : " + youtubeId);
							
							Message msg = dismissHandler.obtainMessage();
							// Branch order matters. A parsed ID means success.
							// "NoLinkedYouTubeAccount" and "error" get their own codes. Any other
							// non-null text is passed on to the toast. A null result falls through
							// to uploadFail.
							if ( youtubeId == null && result != null && result.equals("NoLinkedYouTubeAccount") ) {
								msg.what = NoLinkedYouTubeAccount;
							} else if ( youtubeId != null ) {
								msg.what = uploadComplete;
								msg.obj = youtubeId;
							} else if ( youtubeId == null && result != null && result.equals("error") ) {
								msg.what = uploadFail;
								
								Log.i("", "herder error");
								
							}else if (youtubeId == null && result != null && !result.equals("NoLinkedYouTubeAccount") ) {
								msg.what = uploadFailCode;
								msg.obj = result;
							}else {
								msg.what = uploadFail;
							}
							// The handler runs the branch on its own looper, where the toasts and
							// dialog calls are made.
							dismissHandler.sendMessage(msg);

						} catch (IOException e) {
							e.printStackTrace();
							if(mSpinner != null) mSpinner.dismiss();
							dismiss();
						}
					}
				};

				uploadThread.start();

			}catch(Exception e) {
				Toast.makeText(getContext(), "Upload Fail..", Toast.LENGTH_LONG).show();
				throw new RuntimeException("Error creating youtube client or uploading", e);
			}

			break;

		default:
			break;
		}
	}
}
