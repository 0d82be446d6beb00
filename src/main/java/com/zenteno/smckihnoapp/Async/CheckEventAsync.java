/*
 * Asks a fixed notice endpoint whether a notice exists for the device language and reports one
 * through publishProgress as Boolean true plus the notice ID. onPreExecute shows a
 * CNetProgressdialog on the given Context, doInBackground builds the URL with setAddURL, runs a
 * GET with short timeouts and passes the body to parserJSON, and onPostExecute or onCancelled
 * dismisses the dialog. When there is no notice, the reply is not OK, or the request fails,
 * nothing is published and doInBackground still returns null.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.util.CNetProgressdialog;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이벤트 체크 하는 곳
 */
public class CheckEventAsync extends AsyncTask<String, Object, String> {

    private Context mContext;

    /**
     * Created in onPreExecute and set to null once dismissed, so it is dismissed at most once.
     */
    private Dialog m_pDialog;

    public CheckEventAsync(Context context){
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String output = setAddURL();
        HttpClient client = null;
        HttpEntity entity = null;

        try {
            client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            // Connect and read waits are capped at 3000 ms each; a timeout is caught below and
            // leaves entity null, so nothing is published.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 3000);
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


        if(entity != null){
            try {
                String json = EntityUtils.toString(entity);

                // The boolean result is ignored; the only signal is what parserJSON publishes.
                parserJSON(json);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        if(client != null){
            client.getConnectionManager().shutdown();
        }

        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        m_pDialog = new CNetProgressdialog(mContext);
        m_pDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }

    /**
     * gubn is N when the default locale language is ko and E for every other language, e.g. an en
     * locale yields the fixed URL followed by "&gubn=E".
     */
    public String setAddURL(){

        StringBuffer sb = new StringBuffer();
        String lan = Locale.getDefault().getLanguage();
        String gubn = "";

        if(lan.equals("ko")){
            gubn = "N";
        }else{
            gubn = "E";
        }

        sb.append("http://service.example:8088/client_api/Notice_Chk.jsp?apptype=YOUR_APP_TYPE").append("&");
        sb.append("gubn").append("=").append(gubn);

        return sb.toString();
    }

    /**
     * All three keys, including noticsid, must be present even when Exist is false, or getString
     * throws and the method returns false. Exist is compared as a string ignoring case, so "TRUE"
     * also counts.
     */
    public boolean parserJSON(String jsonStr){

        try{
            Log.i("","json  :" +jsonStr);
            JSONObject jObj = new JSONObject(jsonStr);
            String ErrorMsg = jObj.getString("ErrorMSG");
            String getStrState = jObj.getString("Exist");
            String getStrNoticsid = jObj.getString("noticsid");

            if(ErrorMsg.equalsIgnoreCase("OK")){
                if(getStrState.equalsIgnoreCase("true")) {
                    publishProgress(true, getStrNoticsid);
                    return true;
                }else{
                    return false;
                }
            }else{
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
