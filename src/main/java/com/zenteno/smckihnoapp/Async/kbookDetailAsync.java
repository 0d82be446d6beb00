/*
 * Fetches one app's detail record by id with an HTTP GET on a background thread, turns the JSON
 * reply into song, app-information and image data objects, and hands each one on through
 * publishProgress while a progress dialog is shown. onPreExecute shows the dialog. doInBackground
 * builds the request URL with setAddURL and passes the body to parserJSON, and onPostExecute or
 * onCancelled closes the dialog. The dialog field is the only state these callbacks share, and it
 * is set and cleared on the UI thread. A successful parse publishes every song object first, then
 * the single AppInformationData, then the image list, and finally Boolean true; failures end with
 * Boolean false or, for some read errors, with no Boolean at all.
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
import java.util.List;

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
 * The progress type is Object because the published values have mixed types: AppSongData,
 * AppInformationData, a List of AppArtistImageData, and Boolean. The String result is always null.
 */
public class kbookDetailAsync extends AsyncTask<String, Object, String> {

	/**
	 * Base endpoint. setAddURL appends the appid query to it, while every downloaded file URI is
	 * built from the reply's file_download_url instead.
	 */
	private final String appUrl = "http://kbook.example:8088/app/kbook_Info.jsp" ;
	
	/**
	 * Created in onPreExecute, then dismissed and set to null in onPostExecute or onCancelled if
	 * it is still showing.
	 */
	private Dialog m_pDialog =  null;
	
	/**
	 * Used only as the context for the progress dialog.
	 */
	private Context mContext = null;
	
	public kbookDetailAsync(Context context) {
		mContext = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		HttpClient _pClient = null;
		HttpGet _pGet = null;
		HttpEntity _pEntity = null;
		HttpResponse _pResponse = null;
	
		String url = setAddURL(params[0]);
		
		// A new client is made for each run, and its connection manager is shut down at the end
		// whatever the outcome.
		_pClient = new DefaultHttpClient();
		
		try {
			_pGet =  new HttpGet(url);
			// A failed request is only logged; _pEntity then stays null and the else branch below
			// publishes false.
			_pResponse = _pClient.execute(_pGet);
			
			_pEntity = _pResponse.getEntity();
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// A null entity covers both a failed request and a response without a body.
		if (_pEntity != null) {
			try {
				// parserJSON publishes its data objects before it returns, so the Boolean
				// published here always arrives after them.
				String resultStr = EntityUtils.toString(_pEntity);
				if (parserJSON(resultStr) == true) {
					publishProgress(true);
				} else {
					publishProgress(false);
				}
				
			} catch (ParseException e) {
				// A ParseException, and below it any other unexpected exception, is only logged
				// and publishes no Boolean. Only an IOException while reading the body publishes
				// false.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				publishProgress(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			publishProgress(false);
		}
		_pClient.getConnectionManager().shutdown();
		
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
	
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground returns. The isShowing check avoids
		// dismissing a dialog that is already closed, and clearing the field lets a later callback
		// skip it.
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Shown before the request starts, so the user sees progress for the whole fetch and
		// parse.
		m_pDialog = new CNetProgressdialog(mContext);
		m_pDialog.show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// After cancellation onPostExecute is not called, so the dialog has to be closed here as
		// well, or it would stay on screen.
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}
	
// function ( add URL )
	
	public String setAddURL(String appid) {
		// For app id 42 the result is appUrl followed by ?appid=42; the id is appended exactly as
		// given.
		StringBuffer _fullAddress = new StringBuffer();
		// 주소 정리.
		_fullAddress.append(appUrl);
		_fullAddress.append("?").append("appid").append("=").append(appid);
		
		return _fullAddress.toString();
	}
	
// function ( parser JSON )
	public boolean parserJSON(String jsonStr) {
		// Returns true only when ErrorMSG equals OK, ignoring case, and every read below succeeds.
		// A missing key or a wrong value type throws JSONException, which is caught and makes the
		// whole parse return false. Song objects already published before the failure stay
		// published.
		try {
			// Logs the whole reply body at info level under an empty tag.
			Log.i("","json  :"+jsonStr);
			JSONObject parseSongJSON = new JSONObject(jsonStr);
			// Both keys are read before the status check, so a reply missing either one fails
			// through the catch rather than the else branch. The result is false either way.
			String err = parseSongJSON.getString("ErrorMSG");
			// Prefix for every file URI built below: a file id is appended as decimal text, so
			// file_id 7 gives dURL followed by 7.
			String dURL = parseSongJSON.getString("file_download_url");
			
			if(err.equalsIgnoreCase("OK")) {
				// Collects the image entries from all sections; it is published once, as a whole,
				// after the app information.
				List<AppArtistImageData> _AppArtistImageList = new ArrayList<AppArtistImageData>();

				//APP 제작 정보
				String appid = parseSongJSON.getString("app_id");
				String leftNum = parseSongJSON.getString("img_mark_leftNum");
				String Color = parseSongJSON.getString("app_Color");
				int main_Color = parseSongJSON.getInt("col_num");
				String app_main_Color = parseSongJSON.getString("app_main_Color");
				
				// 가수 명
				JSONArray pJsArtistName = parseSongJSON.getJSONArray("book_nm");
				// Holds at most five names. The loop stores entry i at index i and ignores its
				// order field, so a sixth entry throws, the generic catch takes it, and the parse
				// returns false. Only the first three names are used later.
				String[] ArtistNames = new String[5];
				for(int i =0; i < pJsArtistName.length(); i++) {
					JSONObject _pArtistJson = pJsArtistName.getJSONObject(i);
					int order = _pArtistJson.getInt("order");
					String artist = _pArtistJson.getString("name");
					ArtistNames[i] =  artist;
				}
				// 음악
				JSONArray pJsSongInfo = parseSongJSON.getJSONArray("book_info");
				// Same layout as the names: the index follows array position, not order, and only
				// the first three texts are joined into artistInformation.
				String[] SongInfos = new String[5];
				for(int i =0; i < pJsSongInfo.length(); i++) {
					JSONObject _pSongJson = pJsSongInfo.getJSONObject(i);
					int order = _pSongJson.getInt("order");
					String info = _pSongJson.getString("text");
					SongInfos[i] =  info;
				}
				
				//NFC Logo
				if(parseSongJSON.getString("img_mark_leftNum") != null ) {
					// A single mark entry of type 15, whose image id and URI suffix both come from
					// img_mark_leftNum.
					AppArtistImageData _AppArtistImageData = new AppArtistImageData();
					_AppArtistImageData.appID = appid;
					_AppArtistImageData.imageID = leftNum;
					_AppArtistImageData.imageNum = 1;
					_AppArtistImageData.imageType = 15;
					_AppArtistImageData.imageURI = dURL + leftNum;
					_AppArtistImageData.imageCount = 1;
					_AppArtistImageList.add(_AppArtistImageData);
				}
				
				//intro page
				if(parseSongJSON.getString("img_info_bg") != null  && parseSongJSON.getString("img_info_bg").length() > 8) {
				
					// An image section is parsed only when its raw field text is longer than eight
					// characters. getString returns an array's JSON text, so an empty array,
					// written as two bracket characters, skips the section. Each element becomes
					// one entry of imageType 1, with imageNum and imageCount both set to
					// file_order.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_info_bg");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 1;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				//NFC Cover
				if(parseSongJSON.getString("img_nfc_cover") != null && parseSongJSON.getString("img_nfc_cover").length() > 8) {
					// Same pattern as the intro section, with imageType 2 for the cover images.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_nfc_cover");
					String imageFont_Nfcid = "";
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						
						imageFont_Nfcid = Integer.toString(file_id) + "|";
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 2;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
					
					if(!imageFont_Nfcid.equals(""))
						imageFont_Nfcid.substring(0,imageFont_Nfcid.length() - 1);
						
				}
				//Bookmark
				if(parseSongJSON.getString("img_bookmark") != null  && parseSongJSON.getString("img_bookmark").length() > 8) {
					// Bookmark images use imageType 5, otherwise parsed like the sections above.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_bookmark");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 5;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				
				//book view 
				if(parseSongJSON.getString("img_bookview_bg") != null && parseSongJSON.getString("img_bookview_bg").length() > 8) {
					// Book view images use imageType 6. The same number is also given to thumbnail
					// posters below, so the type alone does not tell the two apart.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_bookview_bg");
				
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 6;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				//instruction
				if(parseSongJSON.getString("img_full_screen") != null && parseSongJSON.getString("img_full_screen").length() > 8) {
					// Full-screen images use imageType 7, which thumbnail youtube entries below
					// also receive.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_full_screen");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 7;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				
				//main menu
				if(parseSongJSON.getString("img_main_bg") != null  && parseSongJSON.getString("img_main_bg").length() > 8) {
					// Main menu images use imageType 8, which main-section posters below also
					// receive.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_main_bg");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 8;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}

				// main menu
				JSONArray pJsAPPNM = parseSongJSON.getJSONArray("main_menu");
				// Holds up to five tab texts, indexed by array position; the first three are
				// joined with colons into app_tab_Color.
				String[] appns = new String[5];
				for(int i =0; i < pJsAPPNM.length(); i++) {
					JSONObject _pAppNM = pJsAPPNM.getJSONObject(i);
					int order = _pAppNM.getInt("order");
					String app = _pAppNM.getString("text");
					appns[i] =  app;
				}
				
				// menu tab 
				if(parseSongJSON.getString("img_mark_bg") != null  && parseSongJSON.getString("img_mark_bg").length() > 8) {
					// Menu tab images use imageType 9.
					JSONArray pJsImage = parseSongJSON.getJSONArray("img_mark_bg");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);

						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 9;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				
				// The three page-image sections differ only in key and type: kr gives 10, en gives
				// 11 and jp gives 12.
				if(parseSongJSON.getString("page_img_kr") != null  && parseSongJSON.getString("page_img_kr").length() > 8) {
					JSONArray pJsImage = parseSongJSON.getJSONArray("page_img_kr");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 10;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				if(parseSongJSON.getString("page_img_en") != null  && parseSongJSON.getString("page_img_en").length() > 8) {
					JSONArray pJsImage = parseSongJSON.getJSONArray("page_img_en");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 11;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				if(parseSongJSON.getString("page_img_jp") != null  && parseSongJSON.getString("page_img_jp").length() > 8) {
					JSONArray pJsImage = parseSongJSON.getJSONArray("page_img_jp");
					
					for(int i =0; i < pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						_AppArtistImageData.imageType = 12;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				
				// APP 정보
				AppInformationData _nAppInfoData = new AppInformationData();
				// Type, view flag, version, font id and detail colour are fixed values here and
				// are not read from the reply.
				_nAppInfoData.appID = appid;

				_nAppInfoData.appType = "kbook";
				
				_nAppInfoData.mrView = "N";
				
				_nAppInfoData.gasa = null;
				_nAppInfoData.appVersion = "1.00";
				// Joins the first three names with a bar, so A, B, C gives A|B|C. With only two
				// names the third slot is null and appears as the text null.
				_nAppInfoData.artistName = ArtistNames[0]+"|"+ArtistNames[1]+"|"+ArtistNames[2];
				_nAppInfoData.appTitle = ArtistNames[0]+"|"+ArtistNames[1]+"|"+ArtistNames[2];
				_nAppInfoData.artistInformation = SongInfos[0]+"|"+SongInfos[1]+"|"+SongInfos[2];
				_nAppInfoData.albumFont = Integer.toString(2147482970);
				// The font URI follows the same rule as image URIs: dURL followed by the constant
				// id as decimal text.
				_nAppInfoData.albumFontURI = dURL + Integer.toString(2147482970);
				_nAppInfoData.appColor = Color;
				_nAppInfoData.appMainColNum = main_Color;
				_nAppInfoData.app_main_Color = app_main_Color;
				_nAppInfoData.app_detail_Color = null;
				// Uses colons instead of bars, so tabs Home, Menu and Info give Home:Menu:Info.
				_nAppInfoData.app_tab_Color = appns[0]+":"+appns[1]+":"+appns[2];
				
				int totalImageCount = parseSongJSON.getInt("mainImageCount");
				if(parseSongJSON.getString("imageThumb") != null  && parseSongJSON.getString("imageThumb").length() > 8) {
					// Thumbnail types are compared case-sensitively: poster gives 6, youtube 7,
					// video 31, gasa 21, and anything else 3, including Poster. Unlike the other
					// sections, imageCount is the array length, so four thumbnails each get 4, and
					// thumbfile_link is kept as youtubeLink for every type.
					JSONArray pJsThumbImage = parseSongJSON.getJSONArray("imageThumb");
					for(int i=0; pJsThumbImage.length() > i; i++) {
						JSONObject _pImageJson = pJsThumbImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("thumbfile_id");
						int order = _pImageJson.getInt("thumbfile_order");
						String type = _pImageJson.getString("thumbfile_type");
						String link = _pImageJson.getString("thumbfile_link");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						
						if(type.equals("poster")) {
							_AppArtistImageData.imageType = 6;
						} else if(type.equals("youtube")) {
							_AppArtistImageData.imageType = 7;
						} else if(type.equals("video")) {
							_AppArtistImageData.imageType = 31;
						} else if(type.equals("gasa")) {
							_AppArtistImageData.imageType = 21;
						}else{
							_AppArtistImageData.imageType = 3;
						}
						
						_AppArtistImageData.youtubeLink = link;
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = pJsThumbImage.length();
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				
				// 메인.
				if(parseSongJSON.getString("imageMain") != null  && parseSongJSON.getString("imageMain").length() > 8) {
					// Main images map poster to 8, gasa to 22 and anything else to 4. imageCount
					// is file_order here, as in the plain sections.
					JSONArray pJsImage = parseSongJSON.getJSONArray("imageMain");
					
					for(int i =0; i<pJsImage.length(); i++) {
						JSONObject _pImageJson = pJsImage.getJSONObject(i);
						
						int file_id = _pImageJson.getInt("file_id");
						int order = _pImageJson.getInt("file_order");
						String type = _pImageJson.getString("file_type");
						
						AppArtistImageData _AppArtistImageData = new AppArtistImageData();
						_AppArtistImageData.appID = appid;
						_AppArtistImageData.imageID = Integer.toString(file_id);
						_AppArtistImageData.imageNum = order;
						
						if(type.equals("poster")) {
							_AppArtistImageData.imageType = 8;
						}else if(type.equals("gasa")) {
							_AppArtistImageData.imageType = 22;
						}else{
							_AppArtistImageData.imageType = 4;
						}
						
						_AppArtistImageData.imageURI = dURL + Integer.toString(file_id);
						_AppArtistImageData.imageCount = order;
						_AppArtistImageList.add(_AppArtistImageData);
					}
				}
				
				//3cp 음악. ( 배경 음악 ).
				if(parseSongJSON.getString("cp3list") != null  && parseSongJSON.getString("cp3list").length() > 8) {
					// Each background track is published at once as its own AppSongData, so a
					// reply with N tracks sends N song values before the app information and the
					// image list.
					JSONArray pJsSongArray = parseSongJSON.getJSONArray("cp3list");
					for(int i=0; pJsSongArray.length() > i; i++) {
						JSONObject _pSongJson = pJsSongArray.getJSONObject(i);
						
						String cp3id = _pSongJson.getString("cp3id");
						String title = _pSongJson.getString("title");
						
						String artist = _pSongJson.getString("artist");
						String songinfo = _pSongJson.getString("songinfo");
						int asssynch = _pSongJson.getInt("asssynch");
						String playtime = _pSongJson.getString("playtime"); 
						int song = _pSongJson.getInt("cp3Num"); 
						int ass = _pSongJson.getInt("assNum"); 
						String down = _pSongJson.getString("downloadYN");
						
						AppSongData _nSongData = new AppSongData();
						_nSongData.appId = appid;
						_nSongData.cp3Id = cp3id;
						_nSongData.artistName = artist;
						_nSongData.albumName = "background";
						_nSongData.songTitle = title;
						_nSongData.songInfo = songinfo;
						_nSongData.assSync = Integer.toString(asssynch);
						_nSongData.playTime = playtime;
						_nSongData.cp3URI = dURL + Integer.toString(song);
						
						
						// An assNum equal to Integer.MIN_VALUE is stored as the literal empty
						// instead of a download address.
						if(ass == Integer.MIN_VALUE) {
							_nSongData.assURI = "empty";
						} else {
							_nSongData.assURI = dURL + Integer.toString(ass);
						}
						
						// Only an exact Y enables download; y, N or any other text gives false.
						if(down.equals("Y")) {
							_nSongData.download = true;
						}else{
							_nSongData.download = false;
						}
						
						publishProgress(_nSongData);
					}
				}
				//3cp 음악. ( 페이지 넘기는 음악 ).  mp3_kr mp3_en mp3_jp
				if(parseSongJSON.getString("mp3_kr") != null  && parseSongJSON.getString("mp3_kr").length() > 8) {
					// Page-turn sounds for each language read only file_id, as text for the id and
					// as an int for the URI, and the other fields are fixed. assSync is 10 for kr,
					// 11 for en and 12 for jp, and it is the only field that tells the three lists
					// apart.
					JSONArray pJsSongArray = parseSongJSON.getJSONArray("mp3_kr");
					for(int i=0; pJsSongArray.length() > i; i++) {
						JSONObject _pSongJson = pJsSongArray.getJSONObject(i);
						
						String cp3id = _pSongJson.getString("file_id");
						int song = _pSongJson.getInt("file_id");

						
						AppSongData _nSongData = new AppSongData();
						_nSongData.appId = appid;
						_nSongData.cp3Id = cp3id;
						_nSongData.artistName = "suhokebi";
						_nSongData.albumName = "page";
						_nSongData.songTitle = "page";
						_nSongData.songInfo = "mp3";
						_nSongData.assSync = "10";
						_nSongData.playTime = "3:33";
						_nSongData.cp3URI = dURL + Integer.toString(song);
						_nSongData.assURI = "empty";
						_nSongData.download = true;
						
						publishProgress(_nSongData);
					}
				}
				if(parseSongJSON.getString("mp3_en") != null  && parseSongJSON.getString("mp3_en").length() > 8) {
					JSONArray pJsSongArray = parseSongJSON.getJSONArray("mp3_en");
					for(int i=0; pJsSongArray.length() > i; i++) {
						JSONObject _pSongJson = pJsSongArray.getJSONObject(i);
						
						String cp3id = _pSongJson.getString("file_id");
						int song = _pSongJson.getInt("file_id");
	

						AppSongData _nSongData = new AppSongData();
						_nSongData.appId = appid;
						_nSongData.cp3Id = cp3id;
						_nSongData.artistName = "suhokebi";
						_nSongData.albumName = "page";
						_nSongData.songTitle = "page";
						_nSongData.songInfo = "mp3";
						_nSongData.assSync = "11";
						_nSongData.playTime = "3:33";
						_nSongData.cp3URI = dURL + Integer.toString(song);
						_nSongData.assURI = "empty";
						_nSongData.download = true;
						
						publishProgress(_nSongData);
					}
				}
				if(parseSongJSON.getString("mp3_jp") != null  && parseSongJSON.getString("mp3_jp").length() > 8) {
					JSONArray pJsSongArray = parseSongJSON.getJSONArray("mp3_jp");
					for(int i=0; pJsSongArray.length() > i; i++) {
						JSONObject _pSongJson = pJsSongArray.getJSONObject(i);
						
						String cp3id = _pSongJson.getString("file_id");
						int song = _pSongJson.getInt("file_id");
						

						AppSongData _nSongData = new AppSongData();
						_nSongData.appId = appid;
						_nSongData.cp3Id = cp3id;
						_nSongData.artistName = "suhokebi";
						_nSongData.albumName = "page";
						_nSongData.songTitle = "page";
						_nSongData.songInfo = "mp3";
						_nSongData.assSync = "12";
						_nSongData.playTime = "3:33";
						_nSongData.cp3URI = dURL + Integer.toString(song);
						_nSongData.assURI = "empty";
						_nSongData.download = true;
						
						publishProgress(_nSongData);
					}
				}
				
				
				// Published after all songs, and the image list follows it; doInBackground then
				// publishes true as the last value.
				publishProgress(_nAppInfoData);
				
				publishProgress(_AppArtistImageList);
				
			} else {
				// A status other than OK publishes nothing from the parse, and doInBackground then
				// publishes false.
				return false;
			}
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


}
