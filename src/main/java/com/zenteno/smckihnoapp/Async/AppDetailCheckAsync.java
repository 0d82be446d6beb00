/*
 * Fetches the details of one app by its ID from a fixed HTTP endpoint, parses the JSON reply, and
 * hands every result to onProgressUpdate through publishProgress, because doInBackground always
 * returns null. doInBackground builds the query with setAddURL, runs a GET, reads the body as a
 * string and passes it to parserJSON. When the reply is accepted, parserJSON publishes each
 * AppSongData from cp3list one at a time, then the single AppInformationData, then one ArrayList
 * of AppArtistImageData, and only after that does doInBackground publish Boolean true. Any failure
 * ends with Boolean false, though songs already published before a failure in cp3list stay
 * published.
 */
package com.zenteno.smckihnoapp.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;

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

public class AppDetailCheckAsync extends AsyncTask<String, Object, String>{

    /**
     * Base endpoint set once in the constructor; setAddURL adds the query string to it.
     */
    private final String appUrl;

    public AppDetailCheckAsync(){
        appUrl ="http://service.example:8030/app_api/album_Info.jsp";
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] must be the app ID; calling execute with no argument throws
        // ArrayIndexOutOfBoundsException here, before any request is made.
        String output = setAddURL(params[0]);
        HttpClient client = null;
        HttpEntity entity = null;

        // A reply with a body is parsed whatever its status code; an exception anywhere in this
        // block only leaves entity null.
        try {
            client = new DefaultHttpClient();
            HttpGet getMethod = new HttpGet(output);
            HttpResponse res = client.execute(getMethod);
            entity = res.getEntity();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }


        // A null entity means the request failed or had no body. In that case false is published.
        if(entity != null){
            try {
                // EntityUtils.toString reads the whole body into memory, using the charset from
                // the Content-Type header or ISO-8859-1 when none is given.
                String json = EntityUtils.toString(entity);
                // parserJSON has already published the songs, info and image list when it returns
                // true, so the Boolean always arrives after them.
                if(parserJSON(json)){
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
            }catch(Exception e){
                e.printStackTrace();
                publishProgress(false);
            }
        }else{
            publishProgress(false);
        }

        // Runs on every path; client stays null only if creating DefaultHttpClient itself threw.
        if(client != null){
            client.getConnectionManager().shutdown();
        }

        // The result carries nothing; callers learn the outcome only from the published progress
        // values.
        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Appends the ID unencoded as the single appid parameter, e.g. appID "123" gives appUrl
     * followed by "?appid=123".
     */
    public String setAddURL(String appID){

        StringBuffer sb = new StringBuffer();
        sb.append(appUrl).append("?");
        sb.append("appid").append("=").append(appID);

        return sb.toString();
    }

    /**
     * Returns true only when ErrorMSG equals OK in any case and every key read below is present
     * and convertible; any JSONException or other exception is caught and gives false.
     * file_download_url is read before ErrorMSG is checked, so a reply without it fails even when
     * it only reports an error.
     */
    public boolean parserJSON(String jsonStr){

        try{
            // The whole reply is logged at info level with an empty tag before parsing.
            Log.i("","json  :" +jsonStr);
            JSONObject jObj = new JSONObject(jsonStr);
            String ErrorMsg = jObj.getString("ErrorMSG");
            String fileLink = jObj.getString("file_download_url");
            if(ErrorMsg.equalsIgnoreCase("OK")){
                // Collects every image for the app; it is published as one list only after all the
                // arrays below have parsed.
                ArrayList<AppArtistImageData> imageList = new ArrayList<AppArtistImageData>();

                String appID = jObj.getString("app_id"); //앱아이디
                String appType = jObj.getString("app_type");
                String mrView = jObj.getString("mr_view");
                String gasa_view = jObj.getString("gasa");
                String version = jObj.getString("version");
                String artistNm = jObj.getString("artist_nm"); //가수명
                String artistInfo = jObj.getString("artist_info"); //가수정보
                String albumNm = jObj.getString("album_nm"); //앨범명
                // JSONObject.getInt and getString throw when a key is absent or cannot be
                // converted, so every key read in this block is required; one missing key makes
                // the method return false before anything has been published.
                int albumfont = jObj.getInt("album_font"); //앨범 폰트파일 key
                String app_color = jObj.getString("app_Color"); // 앱의 main Color
                int color_type = jObj.getInt("color_type");
                int colNum = jObj.getInt("col_num");
                String app_main_Color = jObj.getString("app_main_Color");
                String app_detail_Color = jObj.getString("app_detail_Color");
                String app_tab_Color = jObj.getString("app_tab_Color");
                // Six of these numbers are optional images tested below against Integer.MIN_VALUE,
                // but because getInt throws on an absent key the server must still send each of
                // them, as -2147483648 when there is no image.
                int img_playBackNum = jObj.getInt("img_playBackNum");
                int img_albumBackNum = jObj.getInt("img_albumBackNum");
                int img_albumBack2Num = jObj.getInt("img_albumBack2Num");
                int img_albumCoverNum = jObj.getInt("img_albumCoverNum");
                int img_mainNum = jObj.getInt("img_mainNum");
                int img_cd_playBackNum = jObj.getInt("img_cd_playBackNum");
                int img_albumBack3Num = jObj.getInt("img_albumBack3Num");
                int img_albumBack4Num = jObj.getInt("img_albumBack4Num");
                String search_word = jObj.getString("search_word");
                String main_play_view = jObj.getString("main_play_view");
                int info_img_num = jObj.getInt("info_img_num");
                String tab_nm = jObj.getString("tab_nm");
                String tab_key = jObj.getString("tab_key");
                int app_icon_num = jObj.getInt("app_icon_num");
                int app_icon2_num = jObj.getInt("app_icon2_num");

                String book_maintxt1 = jObj.getString("book_txt1");
                String book_maintxt2 = jObj.getString("book_txt2");
                String book_maintxt3 = jObj.getString("book_txt3");
                String book_maintxt4 = jObj.getString("book_txt4");
                String book_maintxt5 = jObj.getString("book_txt5");
                String book_maintxt6 = jObj.getString("book_txt6");
                String book_maintxt7 = jObj.getString("book_txt7");
                String book_maintxt8 = jObj.getString("book_txt8");

                // These four images are added without a sentinel check. Each imageURI is fileLink
                // with the numeric ID appended, e.g. fileLink "F" and img_playBackNum 42 give
                // imageID "42" and imageURI "F42".
                AppArtistImageData albumBack = new AppArtistImageData();
                albumBack.appID = appID;
                albumBack.imageID = Integer.toString(img_playBackNum);
                albumBack.imageNum = 0;
                albumBack.imageType = 2;
                albumBack.imageURI = fileLink+Integer.toString(img_playBackNum);
                imageList.add(albumBack);

                AppArtistImageData playBackImage = new AppArtistImageData();
                playBackImage.appID = appID;
                playBackImage.imageID = Integer.toString(img_albumBackNum);
                playBackImage.imageNum = 0;
                playBackImage.imageType = 1;
                playBackImage.imageURI = fileLink + Integer.toString(img_albumBackNum);
                imageList.add(playBackImage);

                AppArtistImageData albumInfoImage = new AppArtistImageData();
                albumInfoImage.appID = appID;
                albumInfoImage.imageID = Integer.toString(img_albumBack2Num);
                albumInfoImage.imageNum = 0;
                albumInfoImage.imageType = 5;
                albumInfoImage.imageURI = fileLink + Integer.toString(img_albumBack2Num);
                imageList.add(albumInfoImage);

                AppArtistImageData albumCover = new AppArtistImageData();
                albumCover.appID = appID;
                albumCover.imageID = Integer.toString(img_albumCoverNum);
                albumCover.imageNum = 0;
                albumCover.imageType = 0;
                albumCover.imageURI = fileLink + Integer.toString(img_albumCoverNum);
                imageList.add(albumCover);

                // Integer.MIN_VALUE marks an image the server did not provide
                if(Integer.MIN_VALUE != img_cd_playBackNum){
                    AppArtistImageData cdPlayBack = new AppArtistImageData();
                    cdPlayBack.appID = appID;
                    cdPlayBack.imageID = Integer.toString(img_cd_playBackNum);
                    cdPlayBack.imageNum = 0;
                    cdPlayBack.imageType = 11;
                    cdPlayBack.imageURI = fileLink + Integer.toString(img_cd_playBackNum);
                    imageList.add(cdPlayBack);
                }

                if(Integer.MIN_VALUE != img_albumBack3Num){
                    AppArtistImageData book_img1 = new AppArtistImageData();
                    book_img1.appID = appID;
                    book_img1.imageID = Integer.toString(img_albumBack3Num);
                    book_img1.imageNum = 0;
                    book_img1.imageType = 9;
                    book_img1.imageURI = fileLink + Integer.toString(img_albumBack3Num);
                    imageList.add(book_img1);
                }

                if(Integer.MIN_VALUE != img_albumBack4Num){
                    AppArtistImageData book_img2 = new AppArtistImageData();
                    book_img2.appID = appID;
                    book_img2.imageID = Integer.toString(img_albumBack4Num);
                    book_img2.imageNum = 0;
                    book_img2.imageType = 10;
                    book_img2.imageURI = fileLink + Integer.toString(img_albumBack4Num);
                    imageList.add(book_img2);
                }

                if(Integer.MIN_VALUE != info_img_num){
                    AppArtistImageData infoImage = new AppArtistImageData();
                    infoImage.appID = appID;
                    infoImage.imageID = Integer.toString(info_img_num);
                    infoImage.imageNum = 0;
                    infoImage.imageType = 32;
                    infoImage.imageURI = fileLink + Integer.toString(info_img_num);
                    imageList.add(infoImage);
                }

                // app_icon2_num is only copied into infoData; no image entry is built for it.
                if(Integer.MIN_VALUE != app_icon_num){
                    AppArtistImageData iconImage = new AppArtistImageData();
                    iconImage.appID = appID;
                    iconImage.imageID = Integer.toString(app_icon_num);
                    iconImage.imageNum = 0;
                    iconImage.imageType = 33;
                    iconImage.imageURI = fileLink + Integer.toString(app_icon_num);
                    imageList.add(iconImage);
                }

                if(Integer.MIN_VALUE != img_mainNum){
                    AppArtistImageData book_main = new AppArtistImageData();
                    book_main.appID = appID;
                    book_main.imageID = Integer.toString(img_mainNum);
                    book_main.imageNum = 0;
                    book_main.imageType = 36;
                    book_main.imageURI = fileLink + Integer.toString(img_mainNum);
                    imageList.add(book_main);
                }

                // albumFontURI is built the same way as the image URIs, with no sentinel check on
                // albumfont.
                AppInformationData infoData = new AppInformationData();
                infoData.appID = appID;
                infoData.appType = appType;
                infoData.mrView = mrView;
                infoData.gasa = gasa_view;
                infoData.appVersion = version;
                infoData.artistName = artistNm;
                infoData.appTitle = albumNm;
                infoData.artistInformation = artistInfo;
                infoData.albumFont = Integer.toString(albumfont);
                infoData.albumFontURI = fileLink + Integer.toString(albumfont);
                infoData.appColor = app_color;
                infoData.appColorType = color_type;
                infoData.appMainColNum = colNum;
                infoData.search_word = search_word;
                infoData.main_play_view = main_play_view;
                infoData.info_img_num = info_img_num;

                // An empty string leaves these colour fields at whatever value AppInformationData
                // already holds.
                if(!app_main_Color.equals("")){
                    infoData.app_main_Color = app_main_Color;
                }

                if(!app_detail_Color.equals("")){
                    infoData.app_detail_Color = app_detail_Color;
                }

                if(!app_tab_Color.equals("")){
                    infoData.app_tab_Color = app_tab_Color;
                }

                infoData.search_word = search_word;
                infoData.main_play_view = main_play_view;
                infoData.info_img_num = info_img_num;
                infoData.tab_nm = tab_nm;
                infoData.tab_key = tab_key;
                infoData.app_icon_num = app_icon_num;
                infoData.app_icon2_num = app_icon2_num;
                infoData.book_maintxt1 = book_maintxt1;
                infoData.book_maintxt2 = book_maintxt2;
                infoData.book_maintxt3 = book_maintxt3;
                infoData.book_maintxt4 = book_maintxt4;
                infoData.book_maintxt5 = book_maintxt5;
                infoData.book_maintxt6 = book_maintxt6;
                infoData.book_maintxt7 = book_maintxt7;
                infoData.book_maintxt8 = book_maintxt8;

                // The value is discarded, but the call still makes mainImageCount a required key.
                jObj.getInt("mainImageCount");

                // Each imageThumb entry maps thumbfile_type to imageType: poster 6, youtube 7,
                // video 31, gasa 21, anything else 3. imageCount is the array length, so with 5
                // entries each gets imageCount 5, while imageNum keeps the entry's own order.
                JSONArray thumbArray = jObj.getJSONArray("imageThumb");
                for(int i = 0; thumbArray.length() > i; i++){
                    JSONObject subJobj = thumbArray.getJSONObject(i);
                    int thumbfile_id = subJobj.getInt("thumbfile_id");
                    int thumbfile_order = subJobj.getInt("thumbfile_order");
                    String thumbfile_type = subJobj.getString("thumbfile_type");
                    String thumbfile_link = subJobj.getString("thumbfile_link");

                    AppArtistImageData imageLinkData = new AppArtistImageData();
                    imageLinkData.appID = appID;
                    imageLinkData.imageID = Integer.toString(thumbfile_id); //이미지 번호 setting
                    imageLinkData.imageNum = thumbfile_order; //이미지 순서 setting

                    if (thumbfile_type.equals("poster")) {
                        imageLinkData.imageType = 6;
                    }else if(thumbfile_type.equals("youtube")){
                        imageLinkData.imageType = 7;
                    }else if(thumbfile_type.equals("video")){
                        imageLinkData.imageType = 31;
                    }else if(thumbfile_type.equals("gasa")){
                        imageLinkData.imageType = 21;
                    }else{
                        imageLinkData.imageType = 3;
                    }

                    // thumbfile_link is stored for every type, not only youtube.
                    imageLinkData.youtubeLink = thumbfile_link;
                    imageLinkData.imageURI = fileLink + Integer.toString(thumbfile_id); //이미지 Uri setting
                    imageLinkData.imageCount = thumbArray.length(); //이미지 갯수 setting
                    imageList.add(imageLinkData);
                }

                // imageMainThumb entries become imageType 35; file_type is read only so that a
                // missing key fails the parse, and imageCount receives file_order just like
                // imageNum.
                JSONArray mainThumbArray = jObj.getJSONArray("imageMainThumb");
                for(int i = 0; mainThumbArray.length() > i; i++){
                    JSONObject subJobj = mainThumbArray.getJSONObject(i);
                    int thumbfile_id = subJobj.getInt("file_id");
                    int thumbfile_order = subJobj.getInt("file_order");
                    subJobj.getString("file_type");

                    AppArtistImageData imageLinkData = new AppArtistImageData();
                    imageLinkData.appID = appID;
                    imageLinkData.imageID = Integer.toString(thumbfile_id); //이미지 번호 setting
                    imageLinkData.imageNum = thumbfile_order; //이미지 순서 setting
                    imageLinkData.imageType = 35;
                    imageLinkData.imageURI = fileLink + Integer.toString(thumbfile_id); //이미지 Uri setting
                    imageLinkData.imageCount = thumbfile_order;
                    imageList.add(imageLinkData);
                }

                // imageMain entries become imageType 8 when file_type is poster and 4 otherwise.
                JSONArray mainThumbArray2 = jObj.getJSONArray("imageMain");
                for(int i = 0; mainThumbArray2.length() > i; i++){
                    JSONObject subJobj = mainThumbArray2.getJSONObject(i);
                    int thumbfile_id = subJobj.getInt("file_id");
                    int thumbfile_order = subJobj.getInt("file_order");
                    String thumbfile_type = subJobj.getString("file_type");

                    AppArtistImageData imageLinkData = new AppArtistImageData();
                    imageLinkData.appID = appID;
                    imageLinkData.imageID = Integer.toString(thumbfile_id); //이미지 번호 setting
                    imageLinkData.imageNum = thumbfile_order; //이미지 순서 setting
                    if (thumbfile_type.equals("poster")) {
                        imageLinkData.imageType = 8;
                    }else{
                        imageLinkData.imageType = 4;
                    }

                    imageLinkData.imageURI = fileLink + Integer.toString(thumbfile_id); //이미지 Uri setting
                    imageLinkData.imageCount = thumbfile_order;
                    imageList.add(imageLinkData);
                }

                // Each FullvideoThumb entry becomes imageType 34, keeps its file_link as
                // youtubeLink and has imageCount fixed at 1; imageNum is not set here.
                JSONArray fullvideoArray = jObj.getJSONArray("FullvideoThumb");
                for(int i = 0; fullvideoArray.length() > i; i++){
                    JSONObject subJobj = fullvideoArray.getJSONObject(i);
                    int thumbfile_id = subJobj.getInt("file_id");
                    subJobj.getString("file_type");
                    String thumbfile_link = subJobj.getString("file_link");

                    AppArtistImageData imageLinkData = new AppArtistImageData();
                    imageLinkData.appID = appID;
                    imageLinkData.imageID = Integer.toString(thumbfile_id); //이미지 번호 setting
                    imageLinkData.imageType = 34;
                    imageLinkData.imageURI = fileLink + Integer.toString(thumbfile_id); //이미지 Uri setting
                    imageLinkData.youtubeLink = thumbfile_link;
                    imageLinkData.imageCount = 1; //이미지 갯수 setting
                    imageList.add(imageLinkData);
                }


                // Songs are published one by one while parsing, before infoData and imageList; if
                // a later entry fails, the earlier songs have still been sent and the method
                // returns false.
                JSONArray cp3Array = jObj.getJSONArray("cp3list");
                for(int i = 0; cp3Array.length() > i; i++) {
                    JSONObject subJobj = cp3Array.getJSONObject(i);
                    String cp3Id = subJobj.getString("cp3id");
                    String title = subJobj.getString("title");
                    String artist = subJobj.getString("artist");
                    String album = subJobj.getString("album");
                    String songinfo = subJobj.getString("songinfo");
                    int asssynch = subJobj.getInt("asssynch");
                    String playtime = subJobj.getString("playtime"); //play time
                    int cp3Num = subJobj.getInt("cp3Num");
                    int assNum = subJobj.getInt("assNum");
                    String downloadYN = subJobj.getString("downloadYN");

                    AppSongData data = new AppSongData();
                    data.appId = appID;
                    data.cp3Id = cp3Id;
                    data.artistName = artist;
                    data.albumName = album;
                    data.songTitle = title;
                    data.songInfo = songinfo;
                    data.assSync = Integer.toString(asssynch);
                    data.playTime = playtime;
                    // cp3Num has no sentinel check, so every song gets a cp3URI.
                    data.cp3URI = fileLink + Integer.toString(cp3Num);
                    // A missing subtitle file is marked with the string "empty", which
                    // DataFileDownLoadAsync treats like no URL and skips.
                    if(assNum == Integer.MIN_VALUE){
                        data.assURI = "empty";
                    }else{
                        data.assURI = fileLink + Integer.toString(assNum);
                    }

                    // Only an exact, case-sensitive "Y" enables download; "y" or any other value
                    // gives false.
                    if(downloadYN.equals("Y")){
                        data.download = true;
                    }else{
                        data.download = false;
                    }
                    publishProgress(data);
                }
                // infoData and then imageList are published last, so a listener has received every
                // song before them.
                publishProgress(infoData);
                publishProgress(imageList);
                return true;
            }else{
                // A non-OK ErrorMSG returns false without anything having been published by this
                // method.
                return false;
            }


        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
