/*
 * Registers an uploaded video with the server by sending the email, video key, title and app id as
 * a GET request, and shows an error alert when that fails. doInBackground returns null only when
 * parserJSON accepts the reply; otherwise it returns a fixed message. onPostExecute dismisses the
 * progress dialog and shows that message in an alert. The app id comes from a static field on
 * AlbumTabRootActivity, with shared preferences as the fallback. Progress updates carry true or
 * false for the outcome, and an empty string when the alert's button is pressed.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenteno.smckihnoapp.AlbumSide.AlbumTabRootActivity;
import com.zenteno.util.CNetProgressdialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeSendInfoAsync extends AsyncTask<String, Object, String> {
    private Context mContext;
    private Dialog m_pDialog;

    public YoutubeSendInfoAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        //string[0] email
        //string[1] youtube key
        //string[2] title
        String addURL =
                setAddURL(params[0], params[1], params[2]);
        HttpClient client = new DefaultHttpClient();
        HttpEntity resEntity = null;
        HttpResponse response = null;
        // Cleared only when parserJSON accepts the reply. A network failure, an unreadable body or
        // a rejected reply all return this text, which triggers the alert.
        String errorMsg = "Failed to register the upload.";
        try {
            HttpGet getRequest = new HttpGet(addURL);
            response = client.execute(getRequest);
            resEntity = response.getEntity();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resEntity != null) {
            try {
                String result = EntityUtils.toString(resEntity);
                boolean parserflag = parserJSON(result);
                if (parserflag) {
                    publishProgress(true);
                    errorMsg = null;
                } else {
                    // A rejected reply both publishes false and, through the non-null errorMsg,
                    // leads to the error alert.
                    publishProgress(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on every path, since every exception above is caught.
        client.getConnectionManager().shutdown();
        return errorMsg;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
        // A null result means the registration succeeded, so no alert is shown.
        if (result != null) {
            if (result instanceof String) {
                new AlertDialog.Builder(mContext).setTitle("Error")
                        .setMessage(result)
                        .setNeutralButton("Okay",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Runs on the UI thread after the task has finished. The
                                        // empty string goes to onProgressUpdate, which this class
                                        // leaves at the default.
                                        publishProgress("");
                                    }
                                })
                        .create()
                        .show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No text is set, so the dialog shows its own default content.
        m_pDialog = new CNetProgressdialog(mContext);
        m_pDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }

    /**
     * The email, id and title are URL-encoded as UTF-8, so "My clip" becomes "My+clip". The app id
     * from getAppID is appended without encoding.
     */
    public String setAddURL(String email, String id, String title) {
        StringBuffer sb = new StringBuffer();
        String encodingTitle = "";
        String encodingEmail = email;
        String encodingId = id;
        try {
            encodingEmail = URLEncoder.encode(email, "UTF-8");
            encodingId = URLEncoder.encode(id, "UTF-8");
            encodingTitle = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodingTitle = "EncodingException";
        }
        sb.append("http://api.example:8030/kihno_app498547823ruyfiwydj/YouTube_OK.jsp");
        sb.append("?");
        sb.append("email");
        sb.append("=");
        sb.append(encodingEmail);
        sb.append("&");
        sb.append("id");
        sb.append("=");
        sb.append(encodingId);
        sb.append("&");
        sb.append("title");
        sb.append("=");
        sb.append(encodingTitle);
        sb.append("&");
        sb.append("apptype");
        sb.append("=");
        sb.append(getAppID());
        return sb.toString();
    }

    /**
     * Prefers the static APPID. When that is null or empty, it reads "APPID" from the app's
     * preferences file in private mode (0), and returns "" when neither source has a value.
     */
    private String getAppID() {
        String appID = AlbumTabRootActivity.APPID;
        if (appID == null || appID.equalsIgnoreCase("")) {
            SharedPreferences prefs =
                    mContext.getSharedPreferences("NewSMCKihnoZenteno", 0);
            appID = prefs.getString("APPID", "");
        }
        return appID;
    }

    /**
     * Returns true only when ErrorMSG is "OK" and QueryResult is "1", ignoring case. getString
     * turns a numeric 1 into "1", so either JSON form passes. A missing key throws, is caught, and
     * yields false.
     */
    public boolean parserJSON(String _jsonString) {
        try {
            JSONObject jsonobject = new JSONObject(_jsonString);
            String ErrorMSG = jsonobject.getString("ErrorMSG");

            String quertResult = jsonobject.getString("QueryResult");
            //상태  값
            if (ErrorMSG.equalsIgnoreCase("OK") && quertResult.equalsIgnoreCase("1")) {
                return true;
            } else {

                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }
}
