/*
 * Fetches the full text of one FAQ entry by category and board id with an HTTP GET on a background
 * thread. doInBackground stores the id in faqID, builds the address with setAddURL and passes the
 * reply body to parserJSON, which fills the data field. On success the UI receives true and that
 * FaqData together in one progress call, otherwise false. The task always returns null.
 */
package com.zenteno.smckihnoapp.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.FaqData;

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

public class KihnoFAQDetailAsync extends AsyncTask<String, Object, String> {
    /**
     * Copied from params[1] and written into the parsed FaqData, since the reply itself carries no
     * id.
     */
    public String faqID;
    /**
     * Assigned only by a successful parserJSON; otherwise it stays null.
     */
    FaqData data;

    @Override
    protected String doInBackground(String... params) {
        String gubn = params[0];
        this.faqID = params[1];

        // params[0] is the gubn value and params[1] the board id; both must be supplied.
        String httpUrl = setAddURL(gubn, this.faqID);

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


        // When the request threw, the entity stays null and listeners receive false.
        if (httpEntity != null) {
            // If reading the body throws, the exception is only printed and no progress is
            // published.
            try {
                String entityContentsStr = EntityUtils.toString(httpEntity);
                boolean bCompletedCheck = this.parserJSON(entityContentsStr);

                if (bCompletedCheck == true) {
                    publishProgress(true, data);
                } else {
                    publishProgress(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            publishProgress(false);
        }

        httpClient.getConnectionManager().shutdown();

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
     * Both values are appended unencoded; for example, gubn 2 and board 15 end the query with
     * gubn=2&boardid=15.
     */
    public String setAddURL(String gubnNum, String boardId) {
        StringBuffer httpUrlBuffer = new StringBuffer();

        httpUrlBuffer.append("http://app-server.example:8030/app/faq_View.jsp");

        //파라메타.
        httpUrlBuffer.append("?");
        httpUrlBuffer.append("apptype").append("=").append("APP_TYPE_PLACEHOLDER");
        httpUrlBuffer.append("&");
        httpUrlBuffer.append("gubn").append("=").append(gubnNum);
        httpUrlBuffer.append("&");
        httpUrlBuffer.append("boardid").append("=").append(boardId);

        String httpUrl = httpUrlBuffer.toString();

        return httpUrl;
    }

    public boolean parserJSON(String recvJSONStr) {
        boolean bResultCheck = false;

        try {
            Log.e("json", "json :" + recvJSONStr);

            JSONObject recvJSONObject = new JSONObject(recvJSONStr);

            String ErrorMSG = recvJSONObject.getString("ErrorMSG");

            // The entry fields are required only after an OK status. If any one is missing, the
            // read throws before data is assigned and the result is false.
            if (ErrorMSG.equalsIgnoreCase("OK") == true) {
                String title = recvJSONObject.getString("title");
                String msgbody = recvJSONObject.getString("msgbody");
                String step = recvJSONObject.getString("step");
                // idate is read, so it must be present, but it is not stored in FaqData.
                String idate = recvJSONObject.getString("idate");

                this.data = new FaqData();
                data.faqID = this.faqID;
                data.faqTitle = title;
                data.faqMessage = msgbody;
                data.faqStep = step;

                bResultCheck = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResultCheck;
    }
}
