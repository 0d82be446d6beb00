/*
 * Fetches the list of a user's uploaded videos on a background thread, downloads a thumbnail for
 * each one and streams them to the UI through publishProgress. doInBackground builds the address
 * with setAddURL and passes the reply to parserJSON. parserJSON publishes one UploadSongData per
 * entry, then -1, and returns a count or an error code, which doInBackground publishes last. A
 * progress dialog opened in onPreExecute is closed in onPostExecute or onCancelled. onPostExecute
 * also shows an error alert when doInBackground returns a message.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.UploadSongData;
import com.zenteno.util.CNetProgressdialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyUpLoadedSongAsync extends AsyncTask<String, Object, String> {

    private Context mContext;
    /**
     * Dialog text; when it is null, onPreExecute falls back to Processing....
     */
    private String m_progressMsg = null;
    private Dialog m_pDialog;
    /**
     * Holds the most recently built entry, which is published as soon as it is built.
     */
    UploadSongData upLoadedSongData;
    private final String MYUPLOADEDURL = "http://203.0.113.10:8080/Artist_YouTube_MyList.jsp";


    public MyUpLoadedSongAsync(Context c) {
        super();
        this.mContext = c;
    }


    @Override
    protected String doInBackground(String... data) {

        // data[0] is the user's email. It is URL-encoded before being appended to the query.
        String httpUrl = setAddURL(data[0]);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(httpUrl);
        HttpEntity httpEntity = null;

        try {
            HttpResponse response = httpClient.execute(request);
            httpEntity = response.getEntity();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (httpEntity != null) {
            // If reading the body throws, nothing is published and the task returns null, so no
            // alert appears.
            try {
                String entityContentsStr = EntityUtils.toString(httpEntity);
                // nCount is parserJSON's result: a positive count, -2 for a non-positive status,
                // or -3 when parsing threw.
                int nCount = this.parserJSON(entityContentsStr);
                publishProgress(nCount);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        httpClient.getConnectionManager().shutdown();

        // A request that reached no server returns a message, which onPostExecute shows.
        return httpEntity == null ? "Unable to reach the server." : null;

    }

    public String setAddURL(String userID) {
        StringBuffer httpUrlBuffer = new StringBuffer();
        httpUrlBuffer.append(MYUPLOADEDURL);

        //파라메타.
        httpUrlBuffer.append("?");
        httpUrlBuffer.append("email").append("=").append(Uri.encode(userID));
        httpUrlBuffer.append("&");
        httpUrlBuffer.append("apptype").append("=").append("APP_TYPE_PLACEHOLDER");


        String httpUrl = httpUrlBuffer.toString();
        return httpUrl;
    }

    /**
     * Reads ErrorMSG as an integer and treats any value above 0 as success, returning that value.
     * It returns -2 for 0 or below and -3 when anything throws. MyYouTube is read before the
     * check, so a reply without that array gives -3 even with a non-positive status. An exception
     * partway through the loop leaves earlier entries published and skips the -1 marker.
     */
    public int parserJSON(String recvJSONStr) {
        int bResultCheck = 0;

        try {
            JSONObject recvJSONObject = new JSONObject(recvJSONStr);

            int ErrorMSG = recvJSONObject.getInt("ErrorMSG");
            JSONArray arrayData = recvJSONObject.getJSONArray("MyYouTube");
            if (ErrorMSG > 0) {

                for (int i = 0; arrayData.length() > i; i++) {
                    JSONObject recvData = arrayData.getJSONObject(i);
                    String title = recvData.getString("title");
                    String url = recvData.getString("url");
                    String modate = recvData.getString("modate");


                    // A url holding the literal text null, in any case, means no thumbnail is
                    // fetched. Otherwise url is used as the video id for getImageUrl.
                    if (url.equalsIgnoreCase("null"))
                        upLoadedSongData = new UploadSongData(title, url, modate);
                    else {
                        // Each thumbnail is downloaded synchronously here, so every entry waits
                        // for its own network round trip before it is published.
                        upLoadedSongData = new UploadSongData(title, url, modate, this.getImg(this.getImageUrl(url)));
                    }
                    publishProgress(upLoadedSongData);
                }
                // signals the end of the list
                publishProgress(-1);
                bResultCheck = ErrorMSG;
            } else {
                bResultCheck = -2;
            }

        } catch (Exception se) {

            bResultCheck = -3;
        }
        return bResultCheck;
    }


    public String getImageUrl(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://i.ytimg.com/vi/").append(id).append("/1.jpg");
        return sb.toString();
    }

    /**
     * Blocking download. Returns null when the URL is malformed, when connecting or reading fails,
     * or when the bytes are not a decodable image.
     */
    public Bitmap getImg(String url) {
        Bitmap bm = null;
        URL myUrl;
        BufferedInputStream bis = null;
        try {
            myUrl = new URL(url);
            URLConnection conn = myUrl.openConnection();
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            bm = BitmapFactory.decodeStream(bis);

        } catch (IOException ie) {
            Log.e("?\ufffd\ub7ec", "?\ufffd\ufffd?\ufffd??\ufffd\uc6b4 ?\ufffd\ub7ec");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.m_pDialog != null && this.m_pDialog.isShowing()) {
            this.m_pDialog.dismiss();
            this.m_pDialog = null;
        }
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.m_pDialog != null && this.m_pDialog.isShowing()) {
            this.m_pDialog.dismiss();
            this.m_pDialog = null;
        }
        // A non-null result comes only from doInBackground's unreachable-server message. Pressing
        // Okay publishes an empty string as a progress value.
        if (result != null && result instanceof String) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Error")
                    .setMessage(result)
                    .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            publishProgress("");
                        }
                    }) .create().show();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on every run, unlike the optional dialog in FileUpLoadAsync.
        this.m_pDialog = new CNetProgressdialog(mContext);
        ((CNetProgressdialog) this.m_pDialog).setText("" + (this.m_progressMsg != null ? this.m_progressMsg : "Processing..."));
        this.m_pDialog.show();
    }


}
