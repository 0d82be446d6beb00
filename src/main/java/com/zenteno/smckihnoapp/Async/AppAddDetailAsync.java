/*
 * Fetches one app's album details from a fixed HTTP endpoint in the background and turns the JSON
 * reply into song, app-information and image records. doInBackground builds the request URL with
 * setAddURL and sends a GET request. It passes the body to parserJSON, which consults the local
 * DbAdapter to skip songs and images that are already stored. Results are handed out through
 * publishProgress in a fixed order: one AppSongData per new song, then the AppInformationData,
 * then the image ArrayList, then a Boolean. onPreExecute shows a progress dialog, and
 * onPostExecute or onCancelled dismisses it.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.adapter.DbAdapter;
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
 * The progress type is Object because publishProgress carries four different kinds of value:
 * AppSongData, AppInformationData, ArrayList<AppArtistImageData> and Boolean. The result type is
 * String, but doInBackground returns null on every path, so success or failure is reported only
 * through the final Boolean progress value.
 */
public class AppAddDetailAsync extends AsyncTask<String, Object, String> {
    /**
     * setAddURL uses this as the base of the request URL and appends a single appid query
     * parameter.
     */
    private final String appUrl = "http://musicapp.example:8030/kihno_app498547823ruyfiwydj/kihno_album_Info.jsp";
    private Context mContext;
    /**
     * Created and shown in onPreExecute on the UI thread. onPostExecute or onCancelled sets it
     * back to null after dismissing it, so a second dismiss attempt finds null and does nothing.
     */
    private Dialog m_pDialog;

    public AppAddDetailAsync(Context context) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is read. If execute is called with no arguments, this throws
        // before any request is sent, and the task never publishes a Boolean.
        String appid = params[0];
        // For example, an appid of "123" produces the base URL followed by "?appid=123".
        String url = setAddURL(appid);
        // Each run creates its own client and shuts down its connection manager near the end of
        // doInBackground.
        HttpClient client = new DefaultHttpClient();
        HttpEntity ent = null;

        // ClientProtocolException is a subclass of IOException, so its catch has to come first or
        // the code will not compile. Each of the three catches only prints the stack trace.
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse res = client.execute(get);
            // If the request fails, ent stays null. Then false is published and the task ends.
            ent = res.getEntity();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ent != null) {
            try {
                // By the time this Boolean is sent, parserJSON has already published the songs,
                // the app info and the image list, so the Boolean always arrives last. If reading
                // the body throws, false is published.
                if (parserJSON(EntityUtils.toString(ent))) {
                    publishProgress(true);
                } else {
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
            // No entity is reached when the request threw or the response had no body. In this
            // case no song, app or image values are published, only false.
            publishProgress(false);
        }

        // Every exception above is caught, so this shutdown runs after both success and failure
        // once the request has been attempted.
        client.getConnectionManager().shutdown();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // m_pDialog 해제 처리
        if (m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built with the Context passed to the constructor, so that Context must be
        // able to display a window.
        m_pDialog = new CNetProgressdialog(mContext);
        m_pDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // m_pDialog 해제 처리
        if (m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }

    /**
     * The id is appended exactly as given, so "abc" yields the base URL followed by "?appid=abc".
     */
    public String setAddURL(String _appid) {
        StringBuffer query = new StringBuffer();
        query.append(appUrl).append("?");
        query.append("appid").append("=").append(_appid);

        return query.toString();
    }

    //=====================================   JSON 부분   v  ==================================================
    // json 파싱한다.
    public boolean parserJSON(String json) {

        //DB 연동 부분
        DbAdapter mDb = null;

        // Returns true only when ErrorMSG equals "OK" (any letter case) and every required key is
        // present with the right type. A missing or mistyped key makes getString, getInt or
        // getJSONArray throw JSONException, and the method then returns false. Song values
        // published before the failure stay published, and doInBackground then publishes false.
        try {
            // The whole response body is logged before it is parsed.
            Log.i("", "json  :" + json);
            JSONObject jsonRoot = new JSONObject(json);
            //받아온 값 저장한다.

            String errorMsg = jsonRoot.getString("ErrorMSG");  //// 에러 판단 여부
            // This key is read before the error check, so a reply without file_download_url fails
            // even when it carries an error message. Every download URI below is this prefix plus
            // a numeric id, for example a prefix "D" and id 42 give "D42".
            String downUrl = jsonRoot.getString("file_download_url");
            // Any other ErrorMSG ends the parse with false before the database is opened or
            // anything is published.
            if (errorMsg.equalsIgnoreCase("OK")) {

                // Receives the fixed single images first, then the entries from the four image
                // arrays. The list is published in one piece after the songs and the app data.
                ArrayList<AppArtistImageData> appImageList = new ArrayList<AppArtistImageData>();

                //앱사용 필요한 정보
                String appId = jsonRoot.getString("app_id");
                String appType = jsonRoot.getString("app_type");
                String mr_view = jsonRoot.getString("mr_view");
                String gasa_useYN = jsonRoot.getString("gasa");
                String appVerString = jsonRoot.getString("version");
                String artist = jsonRoot.getString("artist_nm");
                String artistInfo = jsonRoot.getString("artist_info");
                String albumTitle = jsonRoot.getString("album_nm");
                // getInt accepts a number or a numeric string. Any other value throws, and the
                // parse returns false.
                int albumFonts = jsonRoot.getInt("album_font");
                String appColor = jsonRoot.getString("app_Color");
                int appColorType = jsonRoot.getInt("color_type");
                int appMainColNum = jsonRoot.getInt("col_num");
                String app_main_Color = jsonRoot.getString("app_main_Color");
                String app_detail_Color = jsonRoot.getString("app_detail_Color");
                String app_tab_Color = jsonRoot.getString("app_tab_Color");

                //app 넣어주어야 할 이미지 Info
                int img_playBackNum = jsonRoot.getInt("img_playBackNum");
                int img_albumBackNum = jsonRoot.getInt("img_albumBackNum");
                int img_albumBack2Num = jsonRoot.getInt("img_albumBack2Num");
                int img_albumCoverNum = jsonRoot.getInt("img_albumCoverNum");
                int img_mainNum = jsonRoot.getInt("img_mainNum");                           //main 이미지
                int img_cd_playBackNum = jsonRoot.getInt("img_cd_playBackNum");
                int img_albumBack3Num = jsonRoot.getInt("img_albumBack3Num");
                int img_albumBack4Num = jsonRoot.getInt("img_albumBack4Num");
                String search_word = jsonRoot.getString("search_word");
                String main_play_view = jsonRoot.getString("main_play_view");
                int info_img_num = jsonRoot.getInt("info_img_num");
                String tab_nm = jsonRoot.getString("tab_nm");
                String tab_key = jsonRoot.getString("tab_key");
                int app_icon_num = jsonRoot.getInt("app_icon_num");
                int app_icon2_num = jsonRoot.getInt("app_icon2_num");

                String book_maintxt1 = jsonRoot.getString("book_txt1");
                String book_maintxt2 = jsonRoot.getString("book_txt2");
                String book_maintxt3 = jsonRoot.getString("book_txt3");
                String book_maintxt4 = jsonRoot.getString("book_txt4");
                String book_maintxt5 = jsonRoot.getString("book_txt5");
                String book_maintxt6 = jsonRoot.getString("book_txt6");
                String book_maintxt7 = jsonRoot.getString("book_txt7");
                String book_maintxt8 = jsonRoot.getString("book_txt8");

                Log.i(":::::::::::::::::::::::::::", tab_nm + ":::::::::::::::::::" + tab_key);
                // An id equal to Integer.MIN_VALUE is treated as meaning no image, and no entry is
                // made for it. Unlike the array entries further down, these fixed images are added
                // without checking whether the id is already in the database.
                if (Integer.MIN_VALUE != img_cd_playBackNum) {
                    AppArtistImageData data = new AppArtistImageData();
                    data.appID = appId;                    //앱  아이디
                    data.imageID = Integer.toString(img_cd_playBackNum); //imageID
                    // Fixed images have no sequence, so they all use position 0. Their types are
                    // 11 here, then 9, 10, 32, 33 and 36 in the blocks that follow.
                    data.imageNum = 0;                     //이미지 순서
                    data.imageType = 11;                    // 앱 아트이미지 종류
                    data.imageURI = downUrl + Integer.toString(img_cd_playBackNum);
                    appImageList.add(data);
                }
                if (Integer.MIN_VALUE != img_albumBack3Num) {
                    AppArtistImageData data = new AppArtistImageData();
                    data.appID = appId;                    //앱  아이디
                    data.imageID = Integer.toString(img_albumBack3Num); //imageID
                    data.imageNum = 0;                     //이미지 순서
                    data.imageType = 9;                    // 앱 아트이미지 종류    img_albumBack3Num
                    data.imageURI = downUrl + Integer.toString(img_albumBack3Num);
                    appImageList.add(data);
                }
                if (Integer.MIN_VALUE != img_albumBack4Num) {
                    AppArtistImageData data = new AppArtistImageData();
                    data.appID = appId;                    //앱  아이디
                    data.imageID = Integer.toString(img_albumBack4Num); //imageID
                    data.imageNum = 0;                     //이미지 순서
                    data.imageType = 10;                    // 앱 아트이미지 종류    img_albumBack4Num
                    data.imageURI = downUrl + Integer.toString(img_albumBack4Num);
                    appImageList.add(data);
                }
                if (Integer.MIN_VALUE != info_img_num) {
                    AppArtistImageData data = new AppArtistImageData();
                    data.appID = appId;                    //앱  아이디
                    data.imageID = Integer.toString(info_img_num); //imageID
                    data.imageNum = 0;                     //이미지 순서
                    data.imageType = 32;                    // 앱 아트이미지 종류    info_img_num
                    data.imageURI = downUrl + Integer.toString(info_img_num);
                    appImageList.add(data);
                }
                if (Integer.MIN_VALUE != app_icon_num) {
                    AppArtistImageData data = new AppArtistImageData();
                    data.appID = appId;                    //앱  아이디
                    data.imageID = Integer.toString(app_icon_num); //imageID
                    data.imageNum = 0;                     //이미지 순서
                    data.imageType = 33;                    // 앱 아트이미지 종류    app_icon_num
                    data.imageURI = downUrl + Integer.toString(app_icon_num);
                    appImageList.add(data);
                }

                if (Integer.MIN_VALUE != img_mainNum) {
                    AppArtistImageData data = new AppArtistImageData();
                    data.appID = appId;                    //앱  아이디
                    data.imageID = Integer.toString(img_mainNum); //imageID
                    data.imageNum = 0;                     //이미지 순서
                    data.imageType = 36;                    // 앱 아트이미지 종류    img_mainNum
                    data.imageURI = downUrl + Integer.toString(img_mainNum);
                    appImageList.add(data);
                }
                //app 정보 셋팅
                AppInformationData appData = new AppInformationData();
                // The app record is filled from the scalar fields already parsed. It is published
                // only after every song, so its values arrive after the song records.
                appData.appID = appId;
                appData.appType = appType;
                appData.mrView = mr_view;
                appData.gasa = gasa_useYN;
                appData.appVersion = appVerString;
                appData.artistName = artist;
                appData.appTitle = albumTitle;
                appData.artistInformation = artistInfo;
                // The font id is kept both as a string and as a download URI. For example, id 7
                // gives albumFont "7" and albumFontURI equal to downUrl followed by "7".
                appData.albumFont = Integer.toString(albumFonts);
                appData.albumFontURI = downUrl + Integer.toString(albumFonts);
                appData.appColor = appColor;
                appData.appColorType = appColorType;
                appData.appMainColNum = appMainColNum;
                appData.app_main_Color = app_main_Color;
                appData.app_detail_Color = app_detail_Color;
                appData.app_tab_Color = app_tab_Color;
                // Every record built here has this flag set to true.
                appData.addFLAG = true;
                appData.search_word = search_word;
                appData.main_play_view = main_play_view;
                appData.info_img_num = info_img_num;
                appData.tab_nm = tab_nm;
                appData.tab_key = tab_key;
                appData.app_icon_num = app_icon_num;
                appData.app_icon2_num = app_icon2_num;
                appData.book_maintxt1 = book_maintxt1;
                appData.book_maintxt2 = book_maintxt2;
                appData.book_maintxt3 = book_maintxt3;
                appData.book_maintxt4 = book_maintxt4;
                appData.book_maintxt5 = book_maintxt5;
                appData.book_maintxt6 = book_maintxt6;
                appData.book_maintxt7 = book_maintxt7;
                appData.book_maintxt8 = book_maintxt8;

                //image 이미지 카운트
                int mainImageCount = jsonRoot.getInt("mainImageCount");

                /*********************************************************
                 * 		  			앱 이미지 기입
                 ********************************************************/
                JSONArray jSonThumbArray = jsonRoot.getJSONArray("imageThumb");

                // The database is opened only after all scalar keys have parsed, so a failure
                // before this point has nothing to close. Later failures reach the catch blocks,
                // which close mDb because it is no longer null.
                mDb = new DbAdapter(mContext);
                mDb.open();
                mDb.begin();

                // Thumbnail types map as poster to 6, youtube to 7, video to 31, gasa to 21, and
                // any other value to 3. imageCount is the length of the whole array, so with 5
                // thumbnails every entry gets 5.
                for (int i = 0; jSonThumbArray.length() > i; i++) {
                    JSONObject jSonObj = jSonThumbArray.getJSONObject(i);

                    int thumbfile_id = jSonObj.getInt("thumbfile_id");
                    int thumbfile_order = jSonObj.getInt("thumbfile_order");
                    String thumbfile_type = jSonObj.getString("thumbfile_type");
                    String thumbfile_link = jSonObj.getString("thumbfile_link");

                    AppArtistImageData imgData = new AppArtistImageData();

                    imgData.appID = appId;                    //앱  아이디
                    imgData.imageID = Integer.toString(thumbfile_id); //imageID
                    imgData.imageNum = thumbfile_order;       //이미지 순서

                    if (thumbfile_type.equals("poster")) {
                        imgData.imageType = 6;
                    } else if (thumbfile_type.equals("youtube")) {
                        imgData.imageType = 7;
                    } else if (thumbfile_type.equals("video")) {
                        imgData.imageType = 31;
                    } else if (thumbfile_type.equals("gasa")) {
                        imgData.imageType = 21;
                    } else {
                        imgData.imageType = 3;
                    }

                    // The link is stored whatever the type, so a poster entry also carries its
                    // thumbfile_link value.
                    imgData.youtubeLink = thumbfile_link;

                    imgData.imageURI = downUrl + Integer.toString(thumbfile_id);
                    imgData.imageCount = jSonThumbArray.length();
                    // 데이터가 존재 하지 않을때만 목록에 추가한다.
                    if (!mDb.isExistAppImage(Integer.toString(thumbfile_id))) {
                        // An id that isDuplicate already exists in the database is skipped. A
                        // duplicate id inside the same reply is not detected here, because the
                        // check only looks at stored rows and this list is not written during the
                        // loop.
                        appImageList.add(imgData);
                    }
                }

                // imageMainThumb 이미지
                JSONArray jSonFullThumbImgArray = jsonRoot.getJSONArray("imageMainThumb");
                // Entries from imageMainThumb all use type 35. Here imageCount is set to
                // file_order rather than to the array length, so an entry with order 3 gets
                // imageCount 3.
                for (int i = 0; i < jSonFullThumbImgArray.length(); i++) {

                    JSONObject imgObject = jSonFullThumbImgArray.getJSONObject(i);

                    int file_id = imgObject.getInt("file_id");
                    int file_order = imgObject.getInt("file_order");
                    String file_type = imgObject.getString("file_type");
                    AppArtistImageData imgData = new AppArtistImageData();

                    imgData.appID = appId;                    //앱  아이디
                    imgData.imageID = Integer.toString(file_id); //imageID
                    imgData.imageNum = file_order;       //이미지 순서
                    imgData.imageType = 35;                                //메인 전용 타입
                    imgData.imageURI = downUrl + Integer.toString(file_id);
                    imgData.imageCount = file_order;
                    //데이터가 존재 하지 않을때만 목록에 추가한다.
                    if (!mDb.isExistAppImage(Integer.toString(file_id))) {
                        appImageList.add(imgData);
                    }

                }

                // imageMain 이미지
                JSONArray jSonTenthImgArray = jsonRoot.getJSONArray("imageMain");
                // imageMain maps poster to 8, gasa to 22, and anything else to 4. As in the loop
                // above, imageCount copies file_order.
                for (int i = 0; i < jSonTenthImgArray.length(); i++) {

                    JSONObject imgObject = jSonTenthImgArray.getJSONObject(i);

                    int file_id = imgObject.getInt("file_id");
                    int file_order = imgObject.getInt("file_order");
                    String file_type = imgObject.getString("file_type");

                    AppArtistImageData imgData = new AppArtistImageData();

                    imgData.appID = appId;                    //앱  아이디
                    imgData.imageID = Integer.toString(file_id); //imageID
                    imgData.imageNum = file_order;       			//이미지 순서

                    if (file_type.equals("poster")) {
                        imgData.imageType = 8;
                    } else if (file_type.equals("gasa")) {
                        imgData.imageType = 22;
                    } else {
                        imgData.imageType = 4;
                    }

                    imgData.imageURI = downUrl + Integer.toString(file_id);
                    imgData.imageCount = file_order;
                    //데이터가 존재 하지 않을때만 목록에 추가한다.
                    if (!mDb.isExistAppImage(Integer.toString(file_id))) {
                        appImageList.add(imgData);
                    }
                }

                // FullvideoThumb 비디오
                JSONArray jSonFullVideoArray = jsonRoot.getJSONArray("FullvideoThumb");
                // Full videos use type 34, a fixed imageCount of 1 and the file_link value as
                // youtubeLink. No imageNum is assigned in this loop.
                for (int i = 0; i < jSonFullVideoArray.length(); i++) {

                    JSONObject imgObject = jSonFullVideoArray.getJSONObject(i);

                    int file_id = imgObject.getInt("file_id");
                    String file_type = imgObject.getString("file_type");
                    String file_link = imgObject.getString("file_link");

                    AppArtistImageData imgData = new AppArtistImageData();

                    imgData.appID = appId;                    //앱  아이디
                    imgData.imageID = Integer.toString(file_id); //imageID
                    imgData.imageType = 34;           //메인 비디오 용
                    imgData.imageURI = downUrl + Integer.toString(file_id);
                    imgData.youtubeLink = file_link;
                    imgData.imageCount = 1;
                    //데이터가 존재 하지 않을때만 목록에 추가한다.
                    if (!mDb.isExistAppImage(Integer.toString(file_id))) {
                        appImageList.add(imgData);
                    }
                }

                //리스트
                JSONArray jSonCp3listArray = jsonRoot.getJSONArray("cp3list");
                // Each song entry must contain all ten keys. assNum and cp3Num must be numeric,
                // otherwise the parse aborts partway and the songs already published stay
                // published.
                for (int i = 0; jSonCp3listArray.length() > i; i++) {
                    JSONObject jSonObj = jSonCp3listArray.getJSONObject(i);
                    String cp3id = jSonObj.getString("cp3id");
                    String title = jSonObj.getString("title");
                    String songArtist = jSonObj.getString("artist");
                    String album = jSonObj.getString("album");
                    String songinfo = jSonObj.getString("songinfo");
                    int asssynch = jSonObj.getInt("asssynch");
                    String playtime = jSonObj.getString("playtime");
                    int cp3Num = jSonObj.getInt("cp3Num");
                    int assNum = jSonObj.getInt("assNum");
                    String downloadYN = jSonObj.getString("downloadYN");

                    AppSongData data = new AppSongData();

                    data.appId = appId;
                    data.cp3Id = cp3id;
                    data.artistName = songArtist;
                    data.albumName = album;
                    data.songTitle = title;
                    data.songInfo = songinfo;
                    data.assSync = Integer.toString(asssynch);
                    data.playTime = playtime;
                    // The song file URI is built from cp3Num, not from the cp3id string, so cp3Num
                    // 55 gives downUrl followed by "55".
                    data.cp3URI = downUrl + Integer.toString(cp3Num);
                    // Integer.MIN_VALUE means there is no companion file. In that case assURI
                    // holds the literal marker "empty" instead of a URL.
                    if (assNum == Integer.MIN_VALUE) {
                        data.assURI = "empty";
                    } else {
                        data.assURI = downUrl + Integer.toString(assNum);
                    }

                    // Only an exact uppercase "Y" sets download to true, so "y" or "N" both give
                    // false.
                    if (downloadYN.equals("Y")) {
                        data.download = true;
                    } else {
                        data.download = false;
                    }
                    // 곡 있는 여부 부터 체크 해서 publish 발생 시킨다
                    if (!mDb.isExist(cp3id)) {
                        // Songs are published one at a time during parsing. A song whose cp3id
                        // already exists in the database is skipped, so running the task again
                        // publishes only new songs.
                        publishProgress(data);
                    }
                }

                // This follows every song value and comes before the image list.
                publishProgress(appData);

                // db 이미지 넣기
                publishProgress(appImageList);
                // The database is closed only after the image list has been published, and the
                // method then reports success.
                mDb.close();
                return true;

            } else {
                // This branch returns without opening the database, so there is nothing to close.
                return false;
            }

        } catch (JSONException e) {
            // This path is reached only when parsing or a database call throws after the earlier
            // checks. The adapter is closed if it was already opened.
            if (mDb != null) mDb.close();
            e.printStackTrace();
        } catch (Exception e) {
            if (mDb != null) mDb.close();
            e.printStackTrace();
        }
        // Both catch blocks fall through to this line, so any exception gives false, the same
        // result as a non-OK ErrorMSG.
        return false;
    }
}
