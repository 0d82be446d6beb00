package com.zenteno.smckihnoapp.Async;

import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.SMCMusicVideo;
import com.zenteno.smckihnoapp.information.SmcInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Music-video list of an album: params[0] is the app ID. Publishes one SMCMusicVideo per video,
 * then always a Boolean (true when the server answered OK), which tells the caller the list is
 * complete.
 */
public class SMCMusicVideoAsync extends AsyncTask<String, Object, String> {

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(SmcInfo.Smc_YouTube_List + "?apptype=" + params[0]));
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		publishProgress(parserJSON(result));
		return null;
	}

	public boolean parserJSON(String _jsonString) {
		try {
			Log.i("", "json  :" + _jsonString);
			JSONObject jsonobject = new JSONObject(_jsonString);
			if (!jsonobject.getString("ErrorMSG").equalsIgnoreCase("OK")) {
				return false;
			}
			JSONArray jsonArray = jsonobject.getJSONArray("NewVideo");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject mvobject = jsonArray.getJSONObject(i);
				SMCMusicVideo mv = new SMCMusicVideo();
				mv.id = mvobject.getString("youtubeid");
				mv.appid = mvobject.getString("appid");
				mv.title = mvobject.getString("title");
				mv.artist = mvobject.getString("artist");
				mv.regdate = mvobject.getString("idate");
				publishProgress(mv);
			}
			return true;
		} catch (Exception e) {
			Log.e("execption", "exception", e);
		}
		return false;
	}
}
