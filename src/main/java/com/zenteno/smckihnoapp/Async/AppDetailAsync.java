/*
 * Fetches one app's album details from a fixed server endpoint in the background and turns the
 * JSON reply into app, song and image data objects. onPreExecute shows a progress dialog on the UI
 * thread. doInBackground builds the query URL with setAddURL, runs an HTTP GET and hands the body
 * to parserJSON, and onPostExecute or onCancelled then dismisses the dialog. Results leave only
 * through publishProgress, as Objects of different types, in this order: one AppSongData per song,
 * then the AppInformationData, then the list of AppArtistImageData, then Boolean true. A failure
 * publishes Boolean false instead, possibly after some song objects have already gone out, so
 * whatever handles progress must tell the values apart by type.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;
import com.zenteno.util.CNetProgressdialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameter is the app id, progress values are plain Objects of mixed types, and the
 * String result is always null.
 */
public class AppDetailAsync extends AsyncTask<String, Object, String> {
	
	/**
	 * Created in onPreExecute and set back to null once dismissed, so the dismissal in
	 * onPostExecute and onCancelled runs at most once.
	 */
	private Dialog m_pDialog;
	/**
	 * Used only to build the progress dialog.
	 */
	private Context mContext;
	/**
	 * Base endpoint; setAddURL appends the appid query parameter to it.
	 */
	private final String appUrl = "http://app-server.example:8030/app_path/album_Info.jsp";

	public AppDetailAsync(Context context){
		mContext = context;
	}
	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read, so calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException before any request is made.
		String setParams = setAddURL(params[0]);
		HttpClient client = new DefaultHttpClient();
		HttpResponse resPonse = null;
		HttpGet get = null;												// Get방식 요청
		HttpEntity httpEntity = null;
		
		// A failure while building or sending the request is only printed. httpEntity then stays
		// null, and the else branch below publishes false.
		try {
			get = new HttpGet(setParams);
			resPonse = client.execute(get);								// 만들어진 값을 서버에 전송한다.
			httpEntity = resPonse.getEntity();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(httpEntity != null) {
			try {
				// Any exception while reading the body is caught here and also turns into a
				// published false.
				if(parserJSON(EntityUtils.toString(httpEntity))){
					publishProgress(true);
				}else{
					publishProgress(false);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				publishProgress(false);
			} catch (IOException e) {
				e.printStackTrace();
				publishProgress(false);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(false);
			}
		} else {
			publishProgress(false);
		}
		// Runs after EntityUtils.toString has fully read the body, so the connections are released
		// only once the reply is no longer needed.
		client.getConnectionManager().shutdown();
		// Data reaches the caller only through progress values, never through this return.
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(m_pDialog != null && m_pDialog.isShowing()){
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_pDialog = new CNetProgressdialog(mContext);
		m_pDialog.show();
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(m_pDialog != null && m_pDialog.isShowing()){
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}
	
	/**
	 * Builds appUrl + "?appid=" + appID with the id appended as given and no encoding. For appID
	 * "1024" the result ends in "?appid=1024", and a null id becomes the text "null".
	 */
	public String setAddURL(String appID){
		StringBuffer setAddFullURL = new StringBuffer();
		
		setAddFullURL.append(appUrl);
		setAddFullURL.append("?");
		setAddFullURL.append("appid");
		setAddFullURL.append("=");
		setAddFullURL.append(appID);
		
		return setAddFullURL.toString();
	}
	
	/**
	 * Returns true only when ErrorMSG equals "OK" ignoring case and every key read below is
	 * present with a usable type. Any exception is printed and gives false, but objects already
	 * published before the failure are not taken back.
	 */
	public boolean parserJSON(String jsonString){
		String 	appID, appType, mrView, gasa, version, uri, artistName, artistInformation, appTitle, 
				app_Color, app_main_Color, app_detail_Color, app_tab_Color, search_word, tab_nm,tab_key,
				cp3Id,title, artist, album,songInfo, playTime, 
				main_play_view, book_txt1, book_txt2, book_txt3, book_txt4, book_txt5, book_txt6, book_txt7, book_txt8; 
		int img_playBackNum, img_albumBackNum, img_albumCoverNum, img_albumBack2Num, 
			img_albumBack3Num, cd_playBackNum, img_albumBack4Num, assSync, albumFont, app_Color_type,
			app_main_ColNum, info_img_num,app_icon_num,app_icon2_num,mainNum;
		
		// Logs the entire reply under an empty tag.
		Log.i("","json  :" + jsonString);
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			
			// Both keys are required even for an error reply. If either is missing, JSONException
			// is thrown and the method returns false.
			String Error_message = jsonResult.getString("ErrorMSG");
			uri	 				= jsonResult.getString("file_download_url");
			
			if(Error_message.equalsIgnoreCase("OK")){
				// Collects every image entry, which is published as one list after appInfo.
				ArrayList<AppArtistImageData> arrSongData = new ArrayList<AppArtistImageData>();
				
				// Each getString or getInt below throws when its key is missing, and getInt also
				// throws when the value can't be read as a number. So one bad field fails the
				// whole parse.
				appID 			= jsonResult.getString("app_id");
				appType 		= jsonResult.getString("app_type");
				mrView 			= jsonResult.getString("mr_view");
				gasa 			= jsonResult.getString("gasa");
				version 		= jsonResult.getString("version");
				artistName 		= jsonResult.getString("artist_nm");
				artistInformation = jsonResult.getString("artist_info");
				appTitle 		= jsonResult.getString("album_nm");
				albumFont 		= jsonResult.getInt("album_font");
				
				app_Color 		= jsonResult.getString("app_Color");
				app_Color_type  = jsonResult.getInt("color_type");
				app_main_ColNum = jsonResult.getInt("col_num");
				app_main_Color = jsonResult.getString("app_main_Color");
				app_detail_Color = jsonResult.getString("app_detail_Color");
				app_tab_Color = jsonResult.getString("app_tab_Color");
				
				img_playBackNum = jsonResult.getInt("img_playBackNum");
				img_albumBackNum= jsonResult.getInt("img_albumBackNum");
				img_albumBack2Num= jsonResult.getInt("img_albumBack2Num");
				img_albumCoverNum= jsonResult.getInt("img_albumCoverNum");
				
				mainNum	=jsonResult.getInt("img_mainNum");
				
				cd_playBackNum	= jsonResult.getInt("img_cd_playBackNum");
				img_albumBack3Num = jsonResult.getInt("img_albumBack3Num");
				img_albumBack4Num = jsonResult.getInt("img_albumBack4Num");
				search_word	= jsonResult.getString("search_word");
				main_play_view	= jsonResult.getString("main_play_view");
				info_img_num	= jsonResult.getInt("info_img_num");
				tab_nm	= jsonResult.getString("tab_nm");
				tab_key	= jsonResult.getString("tab_key");
				app_icon_num	= jsonResult.getInt("app_icon_num");
				app_icon2_num	= jsonResult.getInt("app_icon2_num");
				book_txt1 	    = jsonResult.getString("book_txt1");
				book_txt2 	    = jsonResult.getString("book_txt2");
				book_txt3 	    = jsonResult.getString("book_txt3");
				book_txt4 	    = jsonResult.getString("book_txt4");
				book_txt5 	    = jsonResult.getString("book_txt5");
				book_txt6 	    = jsonResult.getString("book_txt6");
				book_txt7 	    = jsonResult.getString("book_txt7");
				book_txt8 	    = jsonResult.getString("book_txt8");
				

				// The four fixed images are always added in this order, with imageType codes 2, 1,
				// 5 and 0. Each URI is the download base followed by the number: a base B and
				// img_playBackNum 57 give "B57".
				AppArtistImageData AppArtistImageData1 = new AppArtistImageData();
				AppArtistImageData1.appID 				= appID;
				AppArtistImageData1.imageID 		= Integer.toString(img_playBackNum);
				AppArtistImageData1.imageNum 		= 0;
				AppArtistImageData1.imageType = 2;
				AppArtistImageData1.imageURI 	= uri + Integer.toString(img_playBackNum);
				arrSongData.add(AppArtistImageData1);
				
				AppArtistImageData AppArtistImageData2 = new AppArtistImageData();
				AppArtistImageData2.appID 				= appID;
				AppArtistImageData2.imageID 		= Integer.toString(img_albumBackNum);
				AppArtistImageData2.imageNum 		= 0;
				AppArtistImageData2.imageType = 1;
				AppArtistImageData2.imageURI 	= uri + Integer.toString(img_albumBackNum);
				arrSongData.add(AppArtistImageData2);
				
				AppArtistImageData AppArtistImageData2_1 = new AppArtistImageData();
				AppArtistImageData2_1.appID 				= appID;
				AppArtistImageData2_1.imageID 		= Integer.toString(img_albumBack2Num);
				AppArtistImageData2_1.imageNum 		= 0;
				AppArtistImageData2_1.imageType = 5;
				AppArtistImageData2_1.imageURI 	= uri + Integer.toString(img_albumBack2Num);
				arrSongData.add(AppArtistImageData2_1);
				
				AppArtistImageData AppArtistImageData3 = new AppArtistImageData();
				AppArtistImageData3.appID 				= appID;
				AppArtistImageData3.imageID 		= Integer.toString(img_albumCoverNum);
				AppArtistImageData3.imageNum 		= 0;
				AppArtistImageData3.imageType = 0;
				AppArtistImageData3.imageURI 	= uri + Integer.toString(img_albumCoverNum);
				arrSongData.add(AppArtistImageData3);
				
				// Each optional image is added only when its number is not Integer.MIN_VALUE. The
				// codes are 11, 9, 10, 32, 33 and 36, in this order.
				if(Integer.MIN_VALUE != cd_playBackNum ){
					AppArtistImageData AppArtistImageData4 = new AppArtistImageData();
					AppArtistImageData4.appID 				= appID;
					AppArtistImageData4.imageID 		= Integer.toString(cd_playBackNum);
					AppArtistImageData4.imageNum 		= 0;
					AppArtistImageData4.imageType = 11;
					AppArtistImageData4.imageURI 	= uri + Integer.toString(cd_playBackNum);
					arrSongData.add(AppArtistImageData4);
				}
				if(Integer.MIN_VALUE != img_albumBack3Num){
					AppArtistImageData AppArtistImageData5 = new AppArtistImageData();
					AppArtistImageData5.appID 				= appID;
					AppArtistImageData5.imageID 		= Integer.toString(img_albumBack3Num);
					AppArtistImageData5.imageNum 		= 0;
					AppArtistImageData5.imageType = 9;
					AppArtistImageData5.imageURI 	= uri + Integer.toString(img_albumBack3Num);
					arrSongData.add(AppArtistImageData5);
				}
				if(Integer.MIN_VALUE != img_albumBack4Num){
					AppArtistImageData AppArtistImageData6 = new AppArtistImageData();
					AppArtistImageData6.appID 				= appID;
					AppArtistImageData6.imageID 		= Integer.toString(img_albumBack4Num);
					AppArtistImageData6.imageNum 		= 0;
					AppArtistImageData6.imageType = 10;
					AppArtistImageData6.imageURI 	= uri + Integer.toString(img_albumBack4Num);
					arrSongData.add(AppArtistImageData6);
				}
				if(Integer.MIN_VALUE != info_img_num){
					AppArtistImageData AppArtistImageData7 = new AppArtistImageData();
					AppArtistImageData7.appID 				= appID;
					AppArtistImageData7.imageID 		= Integer.toString(info_img_num);
					AppArtistImageData7.imageNum 		= 0;
					AppArtistImageData7.imageType = 32;
					AppArtistImageData7.imageURI 	= uri + Integer.toString(info_img_num);
					arrSongData.add(AppArtistImageData7);
				}
				if(Integer.MIN_VALUE != app_icon_num){
					AppArtistImageData AppArtistImageData8 = new AppArtistImageData();
					AppArtistImageData8.appID 				= appID;
					AppArtistImageData8.imageID 		= Integer.toString(app_icon_num);
					AppArtistImageData8.imageNum 		= 0;
					AppArtistImageData8.imageType = 33;
					AppArtistImageData8.imageURI 	= uri + Integer.toString(app_icon_num);
					arrSongData.add(AppArtistImageData8);
				}
				if(Integer.MIN_VALUE != mainNum){
					AppArtistImageData AppArtistImageData9 = new AppArtistImageData();
					AppArtistImageData9.appID 				= appID;
					AppArtistImageData9.imageID 		= Integer.toString(mainNum);
					AppArtistImageData9.imageNum 		= 0;
					AppArtistImageData9.imageType = 36;
					AppArtistImageData9.imageURI 	= uri + Integer.toString(mainNum);
					arrSongData.add(AppArtistImageData9);
				}
				// Copies the parsed fields. albumFont is stored both as text and as a download URI
				// built the same way as the image URIs.
				AppInformationData appInfo = new AppInformationData();
				appInfo.appID 				= appID;
				appInfo.appType 				= appType;
				appInfo.mrView 				= mrView;
				appInfo.gasa 				= gasa;
				appInfo.appVersion 			= version;
				appInfo.artistName 			= artistName;
				appInfo.appTitle 			= appTitle;
				appInfo.artistInformation = artistInformation;
				appInfo.albumFont 			= Integer.toString(albumFont);
				appInfo.albumFontURI 		= uri + Integer.toString(albumFont);
				
				appInfo.appColor 			= app_Color;
				appInfo.appColorType 		= app_Color_type;
				appInfo.appMainColNum 		= app_main_ColNum;
				appInfo.app_main_Color 			= app_main_Color;
				appInfo.app_detail_Color 			= app_detail_Color;
				appInfo.app_tab_Color 			= app_tab_Color;
				
				appInfo.search_word = search_word;
				appInfo.main_play_view = main_play_view;
				appInfo.info_img_num = info_img_num;
				appInfo.tab_nm = tab_nm;
				appInfo.tab_key = tab_key;
				appInfo.app_icon_num = app_icon_num;
				appInfo.app_icon2_num = app_icon2_num;
				appInfo.book_maintxt1 = book_txt1;
				appInfo.book_maintxt2 = book_txt2;
				appInfo.book_maintxt3 = book_txt3;
				appInfo.book_maintxt4 = book_txt4;
				appInfo.book_maintxt5 = book_txt5;
				appInfo.book_maintxt6 = book_txt6;
				appInfo.book_maintxt7 = book_txt7;
				appInfo.book_maintxt8 = book_txt8;
				
				// Value is not used, but a missing key still aborts parsing
				jsonResult.getInt("mainImageCount");
				// getString turns an array value into its JSON text, and the loop runs only when
				// that text is longer than 8 characters, so an empty "[]" (2 characters) is
				// skipped. A missing key throws and aborts the parse.
				if(jsonResult.getString("imageThumb") != null && jsonResult.getString("imageThumb").length() > 8){
					// Throws if the value is a long plain string rather than an array, which also
					// fails the parse.
					JSONArray jsonArray = jsonResult.getJSONArray("imageThumb");
					for(int i = 0; jsonArray.length() > i; i++) {
						JSONObject jsonSongObject 	= jsonArray.getJSONObject(i);
						int imageID 				= jsonSongObject.getInt("thumbfile_id");
						int imageNum 			= jsonSongObject.getInt("thumbfile_order");
						String imageType 			= jsonSongObject.getString("thumbfile_type");
						String youtubeLink 			= jsonSongObject.getString("thumbfile_link");
						
						AppArtistImageData appArtistImageData = new AppArtistImageData();
	
						appArtistImageData.appID 				= appID;
						appArtistImageData.imageID 		= Integer.toString(imageID);
						appArtistImageData.imageNum 		= imageNum;

						// Matching is case-sensitive: poster 6, youtube 7, video 31, gasa 21. Any
						// other string becomes 3.
						if(imageType.equals("poster")){
							appArtistImageData.imageType = 6;
						}else if(imageType.equals("youtube")){
							appArtistImageData.imageType = 7;
						}else if(imageType.equals("video")){
							appArtistImageData.imageType = 31;
						}else if(imageType.equals("gasa")){
							appArtistImageData.imageType = 21;
						}else{
							appArtistImageData.imageType = 3;
						}
						appArtistImageData.youtubeLink = youtubeLink;
						appArtistImageData.imageURI 	= uri + Integer.toString(imageID);
						// Every thumbnail carries the total array length, for example 4 for a
						// 4-element array. The later lists store the order or 1 here instead.
						appArtistImageData.imageCount		= jsonArray.length();
						arrSongData.add(appArtistImageData);
					}
				}
				
				if(jsonResult.getString("imageMainThumb") != null && jsonResult.getString("imageMainThumb").length() > 8){
					JSONArray jsonArray = jsonResult.getJSONArray("imageMainThumb");
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonSongObject 	= jsonArray.getJSONObject(i);
						int imageID 				= jsonSongObject.getInt("file_id");
						int imageNum 			= jsonSongObject.getInt("file_order");
						// The value is discarded, but an entry without file_type still throws.
						// Every entry in this list gets type 35.
						jsonSongObject.getString("file_type");
						
						AppArtistImageData appArtistImageData = new AppArtistImageData();
	
						appArtistImageData.appID 				= appID;
						appArtistImageData.imageID 		= Integer.toString(imageID);
						appArtistImageData.imageNum 		= imageNum;

						appArtistImageData.imageType = 35;
						appArtistImageData.imageURI 	= uri + Integer.toString(imageID);
						// imageCount here is the entry's file_order, not the array size.
						appArtistImageData.imageCount		= imageNum;
						arrSongData.add(appArtistImageData);
					}
				}
				
				if(jsonResult.getString("imageMain") != null && jsonResult.getString("imageMain").length() > 8){
					JSONArray jsonArray = jsonResult.getJSONArray("imageMain");
					
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonSongObject 	= jsonArray.getJSONObject(i);
						int imageID 				= jsonSongObject.getInt("file_id");
						int imageNum 			= jsonSongObject.getInt("file_order");
						String imageType 			= jsonSongObject.getString("file_type");
						
						AppArtistImageData appArtistImageData = new AppArtistImageData();
	
						appArtistImageData.appID 				= appID;
						appArtistImageData.imageID 		= Integer.toString(imageID);
						appArtistImageData.imageNum 		= imageNum;

						// poster 8, gasa 22, and anything else 4, again matched case-sensitively.
						if(imageType.equals("poster")){
							appArtistImageData.imageType = 8;
						}else if(imageType.equals("gasa")){
							appArtistImageData.imageType = 22;
						}else{
							appArtistImageData.imageType = 4;
						}
						appArtistImageData.imageURI 	= uri + Integer.toString(imageID);
						appArtistImageData.imageCount		= imageNum;
						arrSongData.add(appArtistImageData);
					}
				}
				
				if(jsonResult.getString("FullvideoThumb") != null && jsonResult.getString("FullvideoThumb").length() > 8){
					JSONArray jsonArray = jsonResult.getJSONArray("FullvideoThumb");
					
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonSongObject 	= jsonArray.getJSONObject(i);
						int imageID 				= jsonSongObject.getInt("file_id");
						// Read and discarded like file_type above. Each full video gets type 34
						// and imageCount 1, with file_link kept in youtubeLink.
						jsonSongObject.getString("file_type");
						String youtubeLink 			= jsonSongObject.getString("file_link");
						
						AppArtistImageData appArtistImageData = new AppArtistImageData();
	
						appArtistImageData.appID 				= appID;
						appArtistImageData.imageID 		= Integer.toString(imageID);

						appArtistImageData.imageType = 34;
						appArtistImageData.youtubeLink = youtubeLink;
						appArtistImageData.imageURI 	= uri + Integer.toString(imageID);
						appArtistImageData.imageCount		= 1;
						arrSongData.add(appArtistImageData);
					}
				}
				if(jsonResult.getString("cp3list") != null && jsonResult.getString("cp3list").length() > 8){
					JSONArray jsonArray = jsonResult.getJSONArray("cp3list");
					// Each song is published as soon as it is built, so a song list can be partly
					// delivered before a later entry fails.
					for(int i = 0; jsonArray.length() > i; i++) {
						JSONObject jsonSongObject 	= jsonArray.getJSONObject(i);
						cp3Id 					= jsonSongObject.getString("cp3id");
						title 					= jsonSongObject.getString("title");
						artist 					= jsonSongObject.getString("artist");
						album 					= jsonSongObject.getString("album");
						songInfo 				= jsonSongObject.getString("songinfo");
						assSync 				= jsonSongObject.getInt("asssynch");
						playTime 				= jsonSongObject.getString("playtime");
						// img_playBackNum and img_albumCoverNum are reused as per-song values. The
						// image entries built from them earlier already hold their own strings, so
						// those entries do not change.
						img_playBackNum 		= jsonSongObject.getInt("cp3Num");
						img_albumCoverNum 		= jsonSongObject.getInt("assNum");
						
						String downloadType		= jsonSongObject.getString("downloadYN");
						
						AppSongData appSongData = new AppSongData();
	
						appSongData.appId 				= appID;
						appSongData.cp3Id 				= cp3Id;
						appSongData.artistName 		= artist;
						appSongData.albumName 		= album;
						appSongData.songTitle 		= title;
						appSongData.songInfo 			= songInfo;
						appSongData.assSync 			= Integer.toString(assSync);
						appSongData.playTime 			= playTime;
						appSongData.cp3URI 			= uri + Integer.toString(img_playBackNum);
						// A song whose assNum is Integer.MIN_VALUE gets the literal "empty"
						// instead of a URI.
						if(img_albumCoverNum == Integer.MIN_VALUE){
							appSongData.assURI 		= "empty";
						}else{
							appSongData.assURI 		= uri + Integer.toString(img_albumCoverNum);
						}
						// Only an exact "Y" marks the song downloadable; "y" or any other value
						// gives false.
						if(downloadType.equals("Y")){
							appSongData.download	= true;
						}else{
							appSongData.download 	= false;
						}
						publishProgress(appSongData);
						
					}
				}
				// Published after every song. The Boolean true follows from doInBackground only
				// after this method returns.
				publishProgress(appInfo);
				publishProgress(arrSongData);
				return true;
			}else
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after one of the caught exceptions above.
		return false;
	}
}
