/*
 * Fetches the FAQ list for one category with an HTTP GET on a background thread and hands each
 * top-level entry to the UI through publishProgress. doInBackground builds the address with
 * setAddURL, runs the request and passes the body to parserJSON. parserJSON publishes a FaqData
 * for each entry whose step is 1, and true or false follows once parsing ends. When the request or
 * the body read fails, nothing is published, and the task still returns null.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KihnoFAQAsync extends AsyncTask<String, Object, String>{

	@Override
	protected String doInBackground(String... params) {
		// params[0] becomes the gubn query value.
		String httpUrl = setAddURL(params[0]);
		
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
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		// A request that threw leaves the entity null, so no progress at all is published for it.
		if(httpEntity != null)
		{
			try {
				String entityContentsStr = EntityUtils.toString(httpEntity);
				boolean bCompletedCheck = this.parserJSON(entityContentsStr);
				
				if(bCompletedCheck == true)
				{
					publishProgress(true);
				}else
				{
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
	 * Asks for page 1 with up to 1000 rows, so one call fetches the list in one go. gubunNum is
	 * appended unencoded; for example, 3 ends the query with gubn=3&pagenum=1&rowcount=1000 after
	 * the apptype pair.
	 */
	public String setAddURL(String gubunNum)
	{
		StringBuffer httpUrlBuffer = new StringBuffer();
		
		httpUrlBuffer.append("http://app-server.example:8030/app/faq_List.jsp");
		
		//파라메타.
		httpUrlBuffer.append("?");
		httpUrlBuffer.append("apptype").append("=").append("APP_TYPE_PLACEHOLDER");
		httpUrlBuffer.append("&");
		httpUrlBuffer.append("gubn").append("=").append(gubunNum);
		httpUrlBuffer.append("&");
		httpUrlBuffer.append("pagenum").append("=").append("1");
		httpUrlBuffer.append("&");
		httpUrlBuffer.append("rowcount").append("=").append("1000");
		
		String httpUrl = httpUrlBuffer.toString();
		
		return httpUrl;
	}
	
	
	public boolean parserJSON(String recvJSONStr)
	{
		boolean bResultCheck = false;
		
		try {
			Log.e("json","json :" + recvJSONStr);
			
			JSONObject recvJSONObject = new JSONObject( recvJSONStr );
			
			String ErrorMSG = recvJSONObject.getString("ErrorMSG");
			int nTotalCount = recvJSONObject.getInt("TotalCount");
			
			// A reply with OK but a TotalCount of 0 still counts as failure.
			if(ErrorMSG.equalsIgnoreCase("OK") == true
					&& nTotalCount > 0) {
				
				JSONArray arrayData = recvJSONObject.getJSONArray("FaqList");
				
				for(int i = 0; i < arrayData.length(); i++){
					JSONObject recvData =   arrayData.getJSONObject(i);
					
					String faqID = recvData.getString("boardid");
					String faqTitle = recvData.getString("title");
					String faqStep = recvData.getString("step");
					// idate must be present even though it is not kept. A missing key stops the
					// loop, leaving earlier entries already published and the result false.
					String faqIdate = recvData.getString("idate");
					
					FaqData oneFaqData = new FaqData();
					oneFaqData.faqID = faqID;
					oneFaqData.faqTitle = faqTitle;
					// The list reply carries no body text, so the message starts empty.
					oneFaqData.faqMessage = "";
					oneFaqData.faqStep = faqStep;
					
					// Only entries with step 1 are published; the others are parsed and dropped.
					if(faqStep.equalsIgnoreCase("1") == true)
					{
						publishProgress(oneFaqData);
					}
				}
				
				bResultCheck = true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bResultCheck;
	}
}
