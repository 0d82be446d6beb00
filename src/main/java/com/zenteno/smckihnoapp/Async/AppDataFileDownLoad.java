/*
 * Runs in the background to fetch an app's artist images, album font and song files, then records
 * them and the app's information in the local database. doInBackground first drops list entries
 * whose record exists and whose files are already on disk, then downloads the rest in order:
 * images, font, songs, each through fileDown. Progress and outcome go out through publishProgress
 * in three shapes: count strings with a kind label, byte counts, or a boolean with an optional
 * "cancel" tag. donwloadCancel may be called from another thread; it sets isCancel and shuts down
 * the client that fileDown is using.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;
import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 음원과 이미지 파일을 다운로드 하는 APPAsyncTask
 */

public class AppDataFileDownLoad extends AsyncTask<String, Object, String> {

    ProgressDialog imageDownloadDialog; //Loading 다이얼로그
    AppInformationData appData;
    /**
     * doInBackground removes already-present entries from this same list object, so the caller's
     * list shrinks too.
     */
    ArrayList<AppArtistImageData> appImageList; //다운로드할 아티스트 이미지 정보 List
    ArrayList<AppSongData> appSongList; //다운로드할 곡 정보 List
    Context con;
    public int size;
    boolean endFalg = true; //End Counting flag값
    /**
     * Bytes read so far in the current fileDown call; reset to 0 at the start of each download.
     */
    int counting = 0;
    boolean countFlag = false;
    /**
     * Replaced by a new client on each fileDown call and read by donwloadCancel to abort the
     * transfer in progress.
     */
    HttpClient client;
    /**
     * Checked after a transfer ends and in fileDown's catch block to tell a user cancel apart from
     * an ordinary failure.
     */
    boolean isCancel = false;
    /**
     * While true, fileDown does not publish a non-cancel failure, since the task goes on.
     */
    boolean quietFail = false;
    /**
     * Taken from the first execute argument and appended to every download URL.
     */
    String tagID;
    /**
     * Taken from the second execute argument and appended to every download URL.
     */
    String deviceID;

    public AppDataFileDownLoad(Context _context, AppInformationData _data, ArrayList<AppArtistImageData> _imageList, ArrayList<AppSongData> _songList) {
        Log.i("", "ImageFileDownLoad");
        this.con = _context;
        this.appData = _data;
        this.appImageList = _imageList;
        this.appSongList = _songList;
        isCancel = false;

    }

    /**
     * Returns null on every path; the caller learns the outcome only from publishProgress(true) at
     * the end or from a false published on failure.
     */
    @Override
    protected String doInBackground(String... params) {
        // At least two arguments are needed; with fewer, both IDs stay null and fileDown appends
        // them as the text "null".
        if (params != null && params.length > 1) {
            tagID = params[0];
            deviceID = params[1];
        }
        String IMAGEdir = SmcInfo.getMainIMAGEDIR(con);
        String SongDir = SmcInfo.getMainSongDIR(con);
        String outPath = "";
        // The total is taken before pruning, and count goes up for each skipped item, so progress
        // reads as done-of-all: with 3 images and 2 songs and 1 image already on disk, the first
        // report is "2" of "5".
        int countLength = appImageList.size() + appSongList.size();
        int count = 1;


        DbAdapter db = new DbAdapter(con);
        db.open();
        db.begin();

        // Drop images that are already registered and present on disk
        for (int i = appImageList.size() - 1; 0 <= i; --i) {
            if (db.isExistAppImage(appImageList.get(i).imageID)) {
                // Image types 0 and 11 are stored as .png and every other type as .jpg; the
                // download loop uses the same rule, so the two paths match.
                if (appImageList.get(i).imageType == 0 || appImageList.get(i).imageType == 11) {
                    outPath = IMAGEdir + "/" + appImageList.get(i).imageID + ".png";
                } else {
                    outPath = IMAGEdir + "/" + appImageList.get(i).imageID + ".jpg";
                }

                File file = new File(outPath);
                if (file.exists()) {
                    appImageList.remove(i);
                    count += 1;
                }
            }
        }

        // Drop songs that are already registered and whose files are present on disk
        for (int i = appSongList.size() - 1; 0 <= i; --i) {
            if (db.isExist(appSongList.get(i).cp3Id)) {
                // The string "empty" marks a song with no .ass file; such a song counts as present
                // when only its .cp3 exists, while any other song needs both files.
                if (!appSongList.get(i).assURI.equals("empty")) {
                    outPath = SongDir + "/" + appSongList.get(i).cp3Id + ".cp3";
                    String assPath = SongDir + "/" + appSongList.get(i).cp3Id + ".ass";

                    File fileSong = new File(outPath);
                    File fileAss = new File(assPath);
                    if (fileSong.exists() && fileAss.exists()) {
                        appSongList.remove(i);
                        count += 1;
                    }

                } else {
                    outPath = SongDir + "/" + appSongList.get(i).cp3Id + ".cp3";

                    File fileSong = new File(outPath);
                    if (fileSong.exists()) {
                        appSongList.remove(i);
                        count += 1;
                    }
                }

            }
        }


        for (int i = 0; i < appImageList.size(); i++) {
            publishProgress(Integer.toString(count), Integer.toString(countLength), "Image");
            Log.i("", "download file outPath : " + IMAGEdir + "/" + appImageList.get(i).imageID + ".jpg");
            String imageFileName;
            if (appImageList.get(i).imageType == 0 || appImageList.get(i).imageType == 11) {
                imageFileName = appImageList.get(i).imageID + ".png";
            } else {
                imageFileName = appImageList.get(i).imageID + ".jpg";
            }
            // A name that fails the check stops the whole task with a failure report, and nothing
            // after this image is downloaded or recorded.
            if (!isFileName(imageFileName)) {
                publishProgress(false);
                db.close();
                return null;
            }
            outPath = IMAGEdir + "/" + imageFileName;
            // fileDown has already published the failure or cancel, so the task only closes the
            // database and stops here.
            if (!fileDown(appImageList.get(i).imageURI, outPath)) {
                db.close();
                return null;
            }

            // The image row is written only after its file is fully downloaded, so a failed
            // download leaves no row for it.
            db.createAppImage(appImageList.get(i).imageID, appImageList.get(i).appID, appImageList.get(i).imageType, appImageList.get(i).imageNum, outPath, appImageList.get(i).imageCount, appImageList.get(i).youtubeLink);
            count += 1;
        }
        File myFile = null;
        String albumFontPath = "";
        String ExternalAlbumFontPath = con.getExternalFilesDir(null).getAbsolutePath();
        // albumFontPath stays "" when the font name fails the check; that value is then stored
        // with every song.
        if (isFileName(appData.albumFont + ".ttf")) {
            myFile = new File(ExternalAlbumFontPath, appData.albumFont + ".ttf");
            albumFontPath = myFile.getAbsolutePath();
            if (!myFile.exists()) {
                // quietFail keeps fileDown from publishing a plain failure, since a missing font
                // does not stop the task; a cancel is still published and does stop it.
                quietFail = true;
                boolean fontDone = fileDown(appData.albumFontURI, albumFontPath);
                quietFail = false;
                if (fontDone) {
                    Log.i("", "download file outPath : " + albumFontPath);
                } else {
                    // Removes the partly written font file, so the next run sees it as missing and
                    // tries again.
                    myFile.delete();
                    if (isCancel) {
                        db.close();
                        return null;
                    }
                }
            }
        }

        for (int i = 0; i < appSongList.size(); i++) {
            publishProgress(Integer.toString(count), Integer.toString(countLength), "Song");
            Log.i("", "download file outPath : " + SongDir + "/" + appSongList.get(i).cp3Id + ".cp3");
            // Songs marked for download get local file paths and the "download_complete" status;
            // the others are stored with their remote URIs and an empty status.
            if (appSongList.get(i).download) {
                // Both names are checked before any transfer, so an invalid .ass name stops the
                // task before the .cp3 is fetched.
                if (!isFileName(appSongList.get(i).cp3Id + ".cp3") || !isFileName(appSongList.get(i).cp3Id + ".ass")) {
                    publishProgress(false);
                    db.close();
                    return null;
                }
                if (!fileDown(appSongList.get(i).cp3URI, SongDir + "/" + appSongList.get(i).cp3Id + ".cp3")) {
                    db.close();
                    return null;
                }
                //assfile download
                if (!appSongList.get(i).assURI.equals("empty")) {
                    if (!fileDown(appSongList.get(i).assURI, SongDir + "/" + appSongList.get(i).cp3Id + ".ass")) {
                        db.close();
                        return null;
                    }
                    db.createSongData(appSongList.get(i).cp3Id, appSongList.get(i).songTitle, appSongList.get(i).artistName, appSongList.get(i).albumName, appSongList.get(i).playTime,
                            "", SongDir + "/" + appSongList.get(i).cp3Id + ".cp3", "", "", "", "", "", SongDir + "/" + appSongList.get(i).cp3Id + ".ass", appSongList.get(i).assSync,
                            "download_complete", appSongList.get(i).appId, albumFontPath);
                } else {
                    db.createSongData(appSongList.get(i).cp3Id, appSongList.get(i).songTitle, appSongList.get(i).artistName, appSongList.get(i).albumName, appSongList.get(i).playTime,
                            "", SongDir + "/" + appSongList.get(i).cp3Id + ".cp3", "", "", "", "", "", "empty", appSongList.get(i).assSync,
                            "download_complete", appSongList.get(i).appId, albumFontPath);
                }
            } else {
                db.createSongData(appSongList.get(i).cp3Id, appSongList.get(i).songTitle, appSongList.get(i).artistName, appSongList.get(i).albumName, appSongList.get(i).playTime,
                        "", appSongList.get(i).cp3URI, "", "", "", "", "", appSongList.get(i).assURI, appSongList.get(i).assSync,
                        "", appSongList.get(i).appId, albumFontPath);

            }

            count += 1;

        }

        // addFLAG picks between inserting a new app record (false) and updating the existing one
        // (true); the same fields are passed in both cases.
        if (!appData.addFLAG) {
            db.createAppInformaion(
                    appData.appID,
                    appData.appVersion,
                    appData.artistName,
                    appData.appTitle,
                    appData.artistInformation,
                    appData.albumFont,
                    appData.appColor,
                    appData.appColorType,
                    appData.appMainColNum,
                    appData.app_main_Color,
                    appData.app_detail_Color,
                    appData.app_tab_Color,
                    appData.appType,
                    appData.mrView,
                    appData.gasa,
                    appData.search_word,
                    appData.main_play_view,
                    appData.info_img_num,
                    appData.tab_nm,
                    appData.tab_key,
                    appData.app_icon_num,
                    appData.app_icon2_num,
                    appData.book_maintxt1,
                    appData.book_maintxt2,
                    appData.book_maintxt3,
                    appData.book_maintxt4,
                    appData.book_maintxt5,
                    appData.book_maintxt6,
                    appData.book_maintxt7,
                    appData.book_maintxt8
            );
        }
        if (appData.addFLAG) {
            db.updateAppInformaion(
                    appData.appID,
                    appData.appVersion,
                    appData.artistName,
                    appData.appTitle,
                    appData.artistInformation,
                    appData.albumFont,
                    appData.appColor,
                    appData.appColorType,
                    appData.appMainColNum,
                    appData.app_main_Color,
                    appData.app_detail_Color,
                    appData.app_tab_Color,
                    appData.appType,
                    appData.mrView,
                    appData.gasa,
                    appData.search_word,
                    appData.main_play_view,
                    appData.info_img_num,
                    appData.tab_nm,
                    appData.tab_key,
                    appData.app_icon_num,
                    appData.app_icon2_num,
                    appData.book_maintxt1,
                    appData.book_maintxt2,
                    appData.book_maintxt3,
                    appData.book_maintxt4,
                    appData.book_maintxt5,
                    appData.book_maintxt6,
                    appData.book_maintxt7,
                    appData.book_maintxt8
            );

        }
        db.close();

        // Reached only when every required download and database write has finished; it is the
        // single success signal.
        publishProgress(true);

        Log.i("", "fileDown on");
        return null;

    }

    private String getName(String path) {
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    /**
     * Rejects null, "." and "..", and any name with a slash, backslash or NUL, so that the joined
     * path names a file directly inside the target directory.
     */
    private static boolean isFileName(String name) {
        return name != null && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }


    /**
     * Sets the flag and then shuts down the connection manager, which makes a blocked read in
     * fileDown fail so the catch block reports "cancel".
     */
    public void donwloadCancel() {
        this.isCancel = true;
        if (client != null) {
            client.getConnectionManager().shutdown();
            client = null;
        }

    }

    /**
     * Returns true only when the whole body was written and no cancel was requested; on failure it
     * has already published false, or (false, "cancel") for a cancel.
     */
    private boolean fileDown(String url, String outPath) {
        // The IDs are joined with "&", so the given URL is expected to already carry a query
        // string.
        url = url + "&tagid=" + tagID + "&deviceid=" + deviceID;
        Log.i("", "fileDown  :" + url);
        Log.i("", "outPath  :" + outPath);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream body = null;
        FileOutputStream fos = null;

        try {
            File file = new File(outPath);
            // Deleting and recreating the file drops any older content before the new body is
            // written.
            if (file.exists()) {


                file.delete();
                file.createNewFile();


            } else {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // A new client is created for each download and stored in the field so donwloadCancel
            // can reach it.
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // Both the connection timeout and the read timeout are 15000 ms; a stalled transfer
            // ends in the catch block.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpGet getRequest = new HttpGet(url);
            HttpResponse response = client.execute(getRequest);
            int status = response.getStatusLine().getStatusCode();
            // Any status outside 200–299 is turned into an IOException so it follows the same
            // failure path as a network error.
            if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES) {
                throw new IOException("HTTP status " + status);
            }
            HttpEntity entity = response.getEntity();
            long len = entity.getContentLength();

            if (entity != null) {
                Log.i("file", "len   " + len);
                // Sends (0, length) before reading; the length is -1 when the server gives none,
                // and the cast keeps that value.
                publishProgress(0, (int) len);
            }
            body = entity.getContent();
            bis = new BufferedInputStream(body);
            byte[] b1 = new byte[1024];

            int read = 0;
            counting = 0;
            int tt = 0;
            while ((read = bis.read(b1, 0, b1.length)) > 0) {
                counting = counting + read;
                tt++;
                // Report progress every 30 chunks
                if (tt > 30) {
                    publishProgress(counting, (int) len);
                    tt = 0;
                }
                bos.write(b1, 0, read);
            }
            endFalg = false;
            bis.close();
            bos.close();
            fos.close();
            body.close();

            // A cancel that arrives after the last read still fails the download, so the caller
            // stops instead of recording the file.
            if (isCancel) {
                publishProgress(false, "cancel");
                return false;
            } else {
                return true;

            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "Exception error counting  : " + counting);
            // A cancel is always reported; an ordinary failure is kept quiet while quietFail is
            // set.
            if (isCancel) {
                publishProgress(false, "cancel");
            } else if (!quietFail) {
                publishProgress(false);
            }

            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
                if (fos != null) fos.close();
                if (body != null) body.close();

            } catch (IOException ex) {
                ex.printStackTrace();
                Log.i("", "IOException error counting  : " + counting);
                if (isCancel) {
                    publishProgress(false, "cancel");
                } else if (!quietFail) {
                    publishProgress(false);
                }

            }
            return false;
        } finally {
            // Reads the field into a local copy because donwloadCancel may set it to null from
            // another thread at any time.
            HttpClient c = client;
            if (c != null) {
                c.getConnectionManager().shutdown();
            }
        }
    }
}
