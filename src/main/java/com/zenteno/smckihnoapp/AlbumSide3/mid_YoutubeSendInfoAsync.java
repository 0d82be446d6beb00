/*
 * Reports a finished upload to the app server as an HTTP GET carrying the user ID, video ID,
 * encoded title and app type. onPreExecute shows a progress dialog. doInBackground builds the URL,
 * runs the request, parses the JSON reply and publishes true or false. onPostExecute closes the
 * dialog and shows an alert if an error text came back. Callers override onProgressUpdate to act
 * on the published Boolean.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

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

public class mid_YoutubeSendInfoAsync 
extends AsyncTask<String, Object, String>{
	
	private Context mContext;
	/**
	 * Set in onPreExecute and cleared in onPostExecute or onCancelled.
	 */
	private Dialog m_pDialog;

	public mid_YoutubeSendInfoAsync(Context context) {
		mContext = context;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		// params needs at least three entries. Fewer throw ArrayIndexOutOfBoundsException.
		String url = setAddURL(params[0], params[1], params[2]);
		
		HttpClient httpclient = new DefaultHttpClient();			//서버에 접속 할수 있는 인터넷 클라이언트 관련 값 기본값 설정
		HttpResponse response;
		
		HttpEntity resEntity = null;					//서버에서 받아오는 값을 저장받는 변수
		
		try {
			
			HttpGet httpGet = new HttpGet(url);		
			response = httpclient.execute(httpGet);		//서버에 내가정한 값을 가지고 그값으로 접속하고 반환값이 response에 담긴다			
			resEntity = response.getEntity();				//자세한값을 response값에서 꺼내온다.
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// resEntity is set only when execute returned a response.
		if(resEntity != null){
			try {
				//서버에서 받은 값을 모두 받아온다  
				boolean result = parserJSON(EntityUtils.toString(resEntity));
				
				if(result) {
					// The value reaches onProgressUpdate on the main thread.
					publishProgress(true);
				}else {
					publishProgress(false);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs whether or not the request failed, because each failure is caught above.
		httpclient.getConnectionManager().shutdown();
		// A failed request returns an error message, which onPostExecute shows. Returning null
		// means onPostExecute only closes the progress dialog.
		return resEntity == null ? "Network error" : null;
	}
	
	
	
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}
		
		// instanceof is always true for a non-null String, so any returned text shows an alert.
		if(result != null && result instanceof String) {
			
			new AlertDialog
			.Builder(mContext)
			.setTitle("Error")
			.setMessage(result)
			.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// A String is published here, so an override that acts only on Boolean values,
					// as in setYoutubeInfo, ignores it.
					publishProgress("");
					
				}
			})
			.create()
			.show();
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
	
	
	
	
	public String setAddURL(String userid, String youtubeId, String title) {
		
		StringBuffer url = new StringBuffer();
		
		String orgTitle = title;
		try {
			orgTitle = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// If encoding fails, this fixed text is sent as the title instead.
			orgTitle = "EncodingException";
		}
		


		String p1 = "http://app-server.example:8030/app_path/";
		
		String targetURL = "YouTube_OK.jsp";

		// Only the title is URL-encoded. The UID goes in the parameter named email, for example
		// "...YouTube_OK.jsp?email=<uid>&id=<video id>&title=Take+1&apptype=<app id>".
		url = url.append(p1).append(targetURL).append("?")
					.append("email").append("=").append(userid)
					.append("&").append("id").append("=").append(youtubeId)
					.append("&").append("title").append("=").append(orgTitle)
					.append("&").append("apptype").append("=").append(getAppID());

		
		return url.toString();
	}
	
	/**
	 * Uses the static APPID when it is set. Otherwise it falls back to the stored APPID, or "" if
	 * none is stored.
	 */
	private String getAppID() {
		String rootAppID = mid_AlbumTabRootActivity.APPID;
		
		if(rootAppID == null || rootAppID.equalsIgnoreCase("")) {
			String cardId = mContext.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE)
										.getString("APPID", "");
			return cardId;
		}else {
			return rootAppID;
		}
	}
	
	
	//json 파서 
	public boolean parserJSON(String json) {
		boolean isSuccess = false;
		try {
			JSONObject jsonobject = new JSONObject(json);
			String errorMSG = jsonobject.getString("ErrorMSG");
			String queryResult = jsonobject.getString("QueryResult");
			
	
			if(errorMSG.equalsIgnoreCase("OK") && queryResult.equalsIgnoreCase("1")) {
				isSuccess = true;
			}
		} catch (JSONException e) {

			e.getStackTrace();
		} catch(Exception e) {
			e.getStackTrace();
		}
		
		return isSuccess;
	}
	
	
	
}
