/*
 * Keeps a list of subscribed topics in SharedPreferences under the key "topic", with entries of
 * the form "album/<org>/<tag>" joined by "|", and registers the device with a server. FCM_update
 * reads the list, the device id and the token, and if the entry is new it appends it, commits at
 * once and sends a Volley POST through the app's shared request queue. If the server does not
 * answer "OK", or the request fails, restart removes the same entry again, which undoes the early
 * add. The static token and shared_deviceid fields pass values into getParams, which Volley calls
 * when it builds the request body.
 */
package com.zenteno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mqtt_Util {

	static boolean[]	select_option,select_artistNm;
	/**
	 * FCM_update fills token, shared_deviceid and topic_list, and getParams reads them.
	 */
	static String	sort_asc_desc="",token="",shared_deviceid="",topic_list = "",str_sort="";
	static SharedPreferences spData;
	
	
	
	/**
	 * Removes "album/<org>/<tag>" from the stored list and writes the result back.
	 */
	public static void  restart(Context context, String bind_org, String bind_tag) {
		spData = context.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE);
        String topics  = spData.getString("topic", "");
        topics = topics.trim();
        Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list1:" + topics);
        
        SharedPreferences.Editor sfe = spData.edit();
        
        // When the stored list is empty or the text "null", nothing is written and the commit
        // saves no change.
        if(topics != null && !(topics.equals("null")) && !(topics.equals(""))  ){ //널이 아니고 빈 값이 아니면
        	// This test checks only for the tag; the replace below changes the text only on an
        	// exact full-entry match.
        	if(topics.indexOf(bind_tag) > -1 ) { //있으면
        		// Wrapping the list in "|" lets the first and last entries match like the middle
        		// ones. For example, "album/a/1|album/b/2" with org b and tag 2 becomes
        		// "|album/a/1|album/b/2|" and then "|album/a/1|".
        		topics = ("|"+topics+"|").replace("|album/"+bind_org+"/"+  bind_tag+"|", "|");
	        	Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list2:" + topics);
	        	// This strips the wrapping pipes. Math.max keeps the end index at least 1 when
	        	// only "|" is left, so "|" gives "" instead of throwing.
	        	topics = topics.substring(1, Math.max(1, topics.length()-1));
	        	Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list3:" + topics);
	        	
	        	// Each of these checks removes one stray "|" at the end or the start, up to two on
	        	// each side.
	        	if(topics != null && !(topics.equals("null")) && !(topics.equals(""))  ){
		        	if(topics.substring(topics.length()-1, topics.length()).equals("|")) {
		        		topics = topics.substring(0, topics.length()-1);
		        		Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list4:" + topics);
		        	}
		        	if(topics.substring(topics.length()-1, topics.length()).equals("|")) {
		        		topics = topics.substring(0, topics.length()-1);
		        		Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list5:" + topics);
		        	}
		        	if(topics.substring(0,1).equals("|")) {
		        		topics = topics.substring(1, topics.length());
		        		Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list6:" + topics);
		        	}
		        	if(topics.substring(0,1).equals("|")) {
		        		topics = topics.substring(1, topics.length());
		        		Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ORG topic_list7:" + topics);
		        	}
	        	}
       	
	        }
	        // The list is written back whether or not the entry was found.
	        sfe.putString("topic", topics);        		
        }
        
        // commit writes synchronously.
        sfe.commit();
    }
	
	public static void FCM_update(final Context context, final String bind_org, final String bind_tag) {
		
		SharedPreferences prefs = context.getSharedPreferences("NewSMCKihnoZenteno",Context.MODE_PRIVATE);
		topic_list  = prefs.getString("topic", "");
		topic_list = topic_list.trim();
		
		// When no value is stored, a fixed default string is used instead.
		shared_deviceid  = prefs.getString("UID", "XXXXXXXXXXXXX");
        shared_deviceid = shared_deviceid.trim();
        
		token  = prefs.getString("kihno_device_token", "XXXXXXXXXXXXX");		
		token = token.trim(); 
       
		SharedPreferences.Editor sfe = prefs.edit();
		
		// The broker key is built from the tag. For example, tag 7 gives "broker_7".
		String broker = "broker_" + bind_tag;
		sfe.putString("broker", broker);
		
		if(topic_list != null && !(topic_list.equals("null")) && !(topic_list.equals(""))  ){
		     	// Matching the whole entry between pipes stops "album/a/1" from matching inside
		     	// "album/a/12".
		     	if(("|"+topic_list+"|").indexOf("|album/"+bind_org+"/"+bind_tag+"|") <= -1 ) { //없으면
		     		// The new entry is committed before the request is sent, because restart reads
		     		// the list from preferences and must find this entry to remove it.
		     		sfe.putString("topic", topic_list + "|album/"+bind_org+"/"+bind_tag);        		
		     		sfe.commit();
                	//서버에 firebase 토큰을 등록하는 요청
	        		com.zenteno.smckihnoapp.DvDSide.AppController.getInstance().addToRequestQueue(new StringRequest(StringRequest.Method.POST, "http://api-host.example:8030/kihno_app2017dkjdsjfadjmv2jkds/TongHab_FireBaseToken_Add.jsp", new Response.Listener<String>() {
                 		@Override
                 		public void onResponse(String response) {
				               	try {
					               	Log.d("", response.toString()); 
					               	JSONObject jsonObject = new JSONObject(response);
									   
					               	String ErrorMSG = jsonObject.getString("ErrorMSG");
					               	// Any ErrorMSG other than "OK" (case ignored) undoes the add.
					               	// If the reply is not JSON or has no ErrorMSG, the exception
					               	// is caught and the topic stays.
					               	if(!ErrorMSG.equalsIgnoreCase("OK")) restart(context, bind_org, bind_tag);
				               		} catch (JSONException e1) {
					               		e1.printStackTrace();
				                		} catch (Exception e2){
					               			e2.printStackTrace();
				                		}
         		} //onResponse
     	 	}, new Response.ErrorListener() {
        	@Override
         		public void onErrorResponse(VolleyError error) {
         			// A network or HTTP failure also removes the topic that was just added.
         			restart(context, bind_org, bind_tag);
         			if(error.getMessage()!=null){
        				Log.i("error", error.getMessage());
        			}
        		}
        	}) { //StringRequest
        		@Override
        		protected Map<String, String> getParams()
        		{
        			// These four values are sent as the form fields of the POST.
        			Map<String, String> params = new HashMap<String, String>();
        			try {
        				params.put("deviceID", shared_deviceid);
        				params.put("token",token);
        				params.put("appID",bind_org);
        				params.put("tagID",bind_tag);
       				} catch (Exception e) {
        				e.printStackTrace();
        			}
        		return params;
        		}
        	}, "Mqtt_Util");
		}
	}
	else{ //널이거나 빈 값이면
		// With no stored list, the new entry becomes the whole list.
		sfe.putString("topic", "album/"+bind_org+"/"+bind_tag);
    	sfe.commit();
    	//서버에 firebase 토큰을 등록하는 요청
		com.zenteno.smckihnoapp.DvDSide.AppController.getInstance().addToRequestQueue(new StringRequest(StringRequest.Method.POST, "http://api-host.example:8030/kihno_app2017dkjdsjfadjmv2jkds/TongHab_FireBaseToken_Add.jsp", new Response.Listener<String>() {
     		@Override
     		public void onResponse(String response) {
	               	try {
		               	Log.d("", response.toString()); 
		               	JSONObject jsonObject = new JSONObject(response);
						   
		               	String ErrorMSG = jsonObject.getString("ErrorMSG");
		               	if(!ErrorMSG.equalsIgnoreCase("OK")) restart(context, bind_org, bind_tag);
	               	} catch (JSONException e1) {
		               	e1.printStackTrace();
	                	} catch (Exception e2){
		               		e2.printStackTrace();
	                	}
				} //onResponse
			}, new Response.ErrorListener() {
			@Override
		 		public void onErrorResponse(VolleyError error) {
		 			restart(context, bind_org, bind_tag);
		 			if(error.getMessage()!=null){
						Log.i("error", error.getMessage());
					}
				}
			}) { //StringRequest
				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String> params = new HashMap<String, String>();
					try {
						params.put("deviceID", shared_deviceid);
						params.put("token",token);
						params.put("appID",bind_org);
						params.put("tagID",bind_tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return params;
				}
			}, "Mqtt_Util");
	} //else
}

}
