/*
 * Asks a server whether a tag serial number is valid for a device, on a background thread, and
 * reports the outcome through progress updates instead of the task result. doInBackground builds a
 * GET URL from the tag id and device id, sends it, and passes the reply body to parserJSON. On
 * success parserJSON publishes six tag fields, and doInBackground then publishes true; otherwise
 * it publishes false with errorMessage. parserJSON rewrites the shared errorMessage field before
 * doInBackground reads it. A progress dialog is shown in onPreExecute and dismissed on completion
 * or cancellation, and the task result is always null.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.util.CNetProgressdialog;

import java.io.IOException;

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

public class SMCTagIDCheckAsync extends AsyncTask<String, Object, String> {
    private Context mContext;
    private Dialog m_pDialog;
    private String m_progressMsg = null;
    /**
     * Default failure text. When the server rejects the tag, parserJSON replaces it with a
     * specific or empty message, and doInBackground publishes whatever it holds at that moment.
     */
    String errorMessage = "Please try again after the application exits.";

    public SMCTagIDCheckAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {

        // params[0] is the tag id and params[1] the device id. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String addURL =
                setAddURL(params[0], params[1]);
        HttpClient client = new DefaultHttpClient();
        HttpEntity resEntity = null;
        HttpResponse response = null;
        // Each network failure is only logged. resEntity stays null, so the else branch below
        // reports the default failure text.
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
                if (parserflag) {//적합한태그면
                    // A successful check publishes twice: first the six tag fields from
                    // parserJSON, then this single true value.
                    publishProgress(true);
                } else {//적합하지 않은태그면 에러메시지 출력
                    publishProgress(false, this.errorMessage);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            publishProgress(false, this.errorMessage);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        m_pDialog = new CNetProgressdialog(mContext);
        ((CNetProgressdialog) m_pDialog).setText((m_progressMsg == null) ? "Processing..." : m_progressMsg);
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
     * Joins the values by plain concatenation with no URL encoding. For example, "A1" and "D9"
     * give "...?tagid=A1&deviceid=D9", and a value containing '&' or a space goes into the query
     * unchanged.
     */
    public String setAddURL(String serialnum, String deviceID) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.example:8030/kihno_app498547823ruyfiwydj/Smc_TagID_Chk2.jsp");
        sb.append("?");
        sb.append("tagid");
        sb.append("=");
        sb.append(serialnum);
        sb.append("&");
        sb.append("deviceid");
        sb.append("=");
        sb.append(deviceID);

        return sb.toString();
    }


    /**
     * Returns true only when ErrorMSG is "OK" and Result is "true", ignoring case. All eight keys
     * are read before the check, so a reply missing any of them throws JSONException, which is
     * caught; the method then returns false with errorMessage left unchanged.
     */
    public boolean parserJSON(String _jsonString) {

        String ErrorMSG = "";
        String Result = "";

        String appID = "";
        String artistNM = "";
        String album_version = "";
        String serialnum = "";
        String usesu = "";
        String appType = "";
        boolean flag = false;
        try {
            Log.e("json", "json :" + _jsonString);
            JSONObject json = new JSONObject(_jsonString);
            ErrorMSG = json.getString("ErrorMSG");
            Result = json.getString("Result");
            appID = json.getString("appID");
            artistNM = json.getString("artistNM");
            album_version = json.getString("album_version");
            serialnum = json.getString("serialnum");
            usesu = json.getString("usesu");
            appType = json.getString("appType");

            if (ErrorMSG.equalsIgnoreCase("OK") && Result.equalsIgnoreCase("true")
            ) {
                flag = true;

                // Six values in this fixed order. Progress handling can tell them apart from the
                // one- or two-value true/false updates by their count.
                publishProgress(appID, artistNM
                        , album_version
                        , serialnum
                        , usesu
                        , appType);


            } else {
                //무조건 아닌태그임
                flag = false;
                // "exceeded" and "invalid" get specific texts. "error" and any other value set an
                // empty message, which doInBackground still publishes with false.
                if (Result.equalsIgnoreCase("exceeded")) {
                    errorMessage = "Install limit has been exceeded.";
                } else if (Result.equalsIgnoreCase("invalid")) {
                    errorMessage = "Invalid Kihno Card.";
                } else if (Result.equalsIgnoreCase("error")) {
                    errorMessage = "";
                } else {
                    errorMessage = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;

    }
}
