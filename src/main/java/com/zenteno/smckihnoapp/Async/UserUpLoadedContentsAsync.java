/*
 * Fetches one page of a video list from the server, filtered by the YouTubeType given to the
 * constructor, and emits each entry as an SmcUccData through progress updates. doInBackground
 * builds a GET URL from the app type, page and row count, runs it, and passes the body to
 * parserJSON. parserJSON publishes TotalCount first, then one update per entry, before
 * doInBackground publishes true or false. Progress handling can rely on that order: count, then
 * items, then the boolean. A progress dialog with empty text covers the request, and the HTTP
 * client is shut down before the task returns null.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.SmcUccData;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUpLoadedContentsAsync extends AsyncTask<String, Object, String> {
    private Context mContext;
    private Dialog m_pDialog;
    private String m_progressMsg = null;
    /**
     * The filters set the query as follows: ALL sends email=ALL and apptype=ALL; APPALL sends
     * email=ALL with the given app type; MYALL sends an empty email with apptype=ALL; MYAPP sends
     * an empty email with the given app type.
     */
    public enum YouTubeType{
        ALL,
        MYALL,
        MYAPP,
        APPALL
    }


    /**
     * Chosen at construction and read by setAddURL. A null type makes the switch there throw
     * NullPointerException.
     */
    YouTubeType ytType;
    String ID;
    public UserUpLoadedContentsAsync(Context context, YouTubeType type) {
        mContext = context;
        ytType = type;
    }

    @Override
    protected String doInBackground(String... params) {
        //string[0] appType
        //string[1] page
        //string[2] rowCount
        String addURL =
                setAddURL(
                        params[0],//appType
                        params[1],//page
                        params[2]);//row

        // Three parameters are required, as setAddURL reads params[0] to params[2].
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

        // When the request failed, no boolean is published at all.
        if (resEntity != null) {
            try {
                String result = EntityUtils.toString(resEntity);
                boolean parserflag = parserJSON(result);
                if (parserflag) {
                    publishProgress(true);
                } else {
                    // False covers a non-OK reply, an empty list (TotalCount 0) and a JSON error,
                    // so callers cannot tell these apart from this value alone.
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
        // Runs after both the success and failure paths, since every exception above is caught.
        client.getConnectionManager().shutdown();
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
        ((CNetProgressdialog) m_pDialog).setText((m_progressMsg == null) ? "" : m_progressMsg);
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
     * Each case ends with '&', so the paging part can be appended directly. For example, APPALL
     * with appType "X", page "2" and row "10" gives
     * "...?email=ALL&apptype=X&pagenum=2&rowcount=10". Values are not URL-encoded.
     */
    public String setAddURL(String appType, String page , String row) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.example:8030/kihno_app498547823ruyfiwydj/YouTube_List.jsp");
        sb.append("?");
        switch (ytType){
            case ALL:
                sb.append("email");
                sb.append("=");
                sb.append("ALL");
                sb.append("&");

                sb.append("apptype");
                sb.append("=");
                sb.append("ALL");
                sb.append("&");
                break;
            case APPALL:
                sb.append("email");
                sb.append("=");
                sb.append("ALL");
                sb.append("&");
                sb.append("apptype");
                sb.append("=");
                sb.append(appType);
                sb.append("&");
                break;
            case MYALL:
                sb.append("email");
                sb.append("=");
                sb.append("");
                sb.append("&");

                sb.append("apptype");
                sb.append("=");
                sb.append("ALL");
                sb.append("&");
                break;
            case MYAPP:
                sb.append("email");
                sb.append("=");
                sb.append("");
                sb.append("&");
                sb.append("apptype");
                sb.append("=");
                sb.append(appType);
                sb.append("&");
                break;
        }



        sb.append("pagenum");
        sb.append("=");
        sb.append(page);
        sb.append("&");
        sb.append("rowcount");
        sb.append("=");
        sb.append(row);
        return sb.toString();
    }

    /**
     * TotalCount is published before the status check, so it arrives even when ErrorMSG is not OK.
     * A missing ErrorMSG or TotalCount throws before anything is published, and the method returns
     * false. It returns true only for OK with TotalCount greater than 0.
     */
    public boolean parserJSON(String _jsonString) {
        try {
            Log.i("", "json  :" + _jsonString);
            JSONObject jsonobject = new JSONObject(_jsonString);
            String ErrorMSG = jsonobject.getString("ErrorMSG");

            int TotalCount = jsonobject.getInt("TotalCount");
            publishProgress(TotalCount);
            if (ErrorMSG.equalsIgnoreCase("OK") && TotalCount > 0) {
                JSONArray jsonArray = jsonobject.getJSONArray("NewVideo");
                // Loops over the array's own length, not TotalCount, so the number of items
                // published can differ from the count, for example TotalCount 35 with a page of
                // 10. Items published before a bad later entry stay published, and the method then
                // returns false.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject hisobject = jsonArray.getJSONObject(i);

                    String youtubeid = hisobject.getString("youtubeid");
                    String title = hisobject.getString("title");
                    String uccdate = hisobject.getString("idate");
                    SmcUccData uccdata = new SmcUccData();
                    uccdata.youtubeid = youtubeid;
                    uccdata.title = title;
                    uccdata.idate = uccdate;
                    publishProgress(uccdata);
                }

                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            Log.e("jsonErr", "json error", e);
        } catch (Exception e) {
            Log.e("execption", "exception", e);
        }

        return false;
    }
}
