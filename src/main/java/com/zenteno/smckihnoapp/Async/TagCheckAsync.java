/*
 * Runs the same server tag check without any UI. It sends the tag id and device id as a GET
 * request, parses the JSON reply, and reports only through progress updates. On success parserJSON
 * publishes four tag fields and doInBackground then publishes true; a reply that fails the check
 * publishes false. Network or read failures publish nothing, and the task result is always null.
 * Results are visible only where onProgressUpdate is overridden, because this class leaves it at
 * the default.
 */
package com.zenteno.smckihnoapp.Async;

import android.os.AsyncTask;
import android.util.Log;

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

public class TagCheckAsync extends AsyncTask<String, Object, String> {


    /**
     * The class holds no state, so an instance needs only execute with two strings.
     */
    public TagCheckAsync() {

    }

    @Override
    protected String doInBackground(String... params) {

        // params[0] is the tag id and params[1] the device id, the same order as setAddURL
        // expects.
        String addURL =
                setAddURL(params[0], params[1]);
        HttpClient client = new DefaultHttpClient();
        HttpEntity resEntity = null;
        HttpResponse response = null;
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

        // When the request failed, nothing is published, so a caller waiting on progress gets no
        // signal for this run.
        if (resEntity != null) {
            try {
                String result = EntityUtils.toString(resEntity);
                boolean parserflag = parserJSON(result);
                if (parserflag) {//적합한태그면
                    publishProgress(true);
                } else {//적합하지 않은태그면
                    // The false update carries no message here, only the boolean.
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
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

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
     * Builds the same unencoded query as the dialog variant, for example
     * "...?tagid=A1&deviceid=D9".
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
     * Requires ErrorMSG, Result, appID, artistNM, album_version and serialnum; a missing key
     * throws, is caught, and yields false. Success needs ErrorMSG "OK" and Result "true", ignoring
     * case. usesu and appType are not read, so replies without them can still pass.
     */
    public boolean parserJSON(String _jsonString) {

        String ErrorMSG = "";
        String Result = "";

        String appID = "";
        String artistNM = "";
        String album_version = "";
        String serialnum = "";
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

            if (ErrorMSG.equalsIgnoreCase("OK") && Result.equalsIgnoreCase("true")
            ) {
                flag = true;

                // Publishes four values in this order, before doInBackground publishes true.
                publishProgress(appID, artistNM
                        , album_version
                        , serialnum);


            } else {
                //무조건 아닌태그임
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;

    }
}
