/*
 * Re-downloads a list of local album files on a background thread. doInBackground first asks an
 * album-info service, keyed by the app ID in the first argument, for a base download URL. When
 * song IDs are given, the same JSON reply also adds a .cp3 entry and, if present, an .ass entry
 * for each matching song to the download list. Each entry is then fetched in turn by appending its
 * downloadID to the base URL and writing to its outPath, with file counts and byte progress
 * published as it goes. A published true or false reports the outcome, and donwloadCancel stops
 * the loop before the next file and shuts down the client in use.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.data.CheckDownloadData;
import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFileDownload extends AsyncTask<String, Object, String>{

	public int size;
	/**
	 * Holds the client of the request now running, set by getFileURL and fileDown, so that
	 * donwloadCancel can shut it down.
	 */
	HttpClient client;
	ProgressDialog imageDownloadDialog;

	boolean endFalg = true;
	/**
	 * Bytes written so far for the current file; reset at the start of each file and logged on
	 * failure.
	 */
	int counting =0;
	boolean countFlag = false;
	
	String mainSongDIR;
	/**
	 * Files to fetch, each with a downloadID and an outPath; getFileServerURL appends song
	 * entries, so the list can grow after construction.
	 */
	ArrayList<CheckDownloadData> corruptedFiles = null;
	/**
	 * Song IDs to fetch again, matched against the cp3id values in the service reply.
	 */
	ArrayList<String> songCorruptedFiles =null; 
	boolean isCancel = false;
	Context con;
	/**
	 * Either list may be null; a null file list is replaced with an empty one in doInBackground.
	 */
	public DataFileDownload(Context con , ArrayList<CheckDownloadData> fileList ,ArrayList<String> songCorruptedFiles) {
		super();
		this.con = con;
		corruptedFiles = fileList;
		this.songCorruptedFiles = songCorruptedFiles;
	}

	/**
	 * Always returns null, so the result goes out only through publishProgress. With both lists
	 * empty it publishes true without contacting the service. Example: two song IDs that each
	 * match a reply entry with a real assNum give four downloads, reported as 1/4 through 4/4.
	 */
	@Override
	protected String doInBackground(String... arg0) {

		String fileURL = null;
		// One-based index of the file being fetched, published as a string with the list size,
		// e.g. "3" and "4".
		int kiCount =1;
		String appID = arg0[0];

		// Must be set before getFileURL, because getFileServerURL builds output paths from it.
		mainSongDIR = SmcInfo.getMainSongDIR(con);
		
		if(corruptedFiles == null){
			corruptedFiles = new ArrayList<CheckDownloadData>();
		}
		
		// The song-list test is needed because getFileServerURL can fill corruptedFiles even when
		// it starts empty.
		if(corruptedFiles.size() > 0 || (songCorruptedFiles != null && songCorruptedFiles.size() > 0) ){
			fileURL = getFileURL(appID ,songCorruptedFiles);
			 // Null covers a failed request, an unparsable reply and a non-OK status, and all of
			 // them are reported as false.
			 if(fileURL == null){
				 publishProgress(false);
				 return null;
			 }
		}else{
			publishProgress(true);
			 Log.i("","fileDown on");
			 return null;
		}
		
		
		for(int i = 0; corruptedFiles.size() > i ; i++){
			// Cancellation is checked only before each file starts.
			if(isCancel){
				publishProgress(false);
				return null;
			}
			
			publishProgress( Integer.toString(kiCount) , Integer.toString(corruptedFiles.size()));
			
			// The download ID is appended to the base URL directly, with no separator.
			boolean fileFlag = fileDown(fileURL+corruptedFiles.get(i).downloadID, corruptedFiles.get(i).outPath);
			// fileDown has already published false, so the loop just stops and the remaining files
			// are not tried.
			if(fileFlag == false){
				 return null;
			}
			kiCount++;
		}
		 
		 publishProgress(true);
		 Log.i("","fileDown on");
		 return null;
	}
	/**
	 * Returns the text after the last '/', e.g. "a/b.cp3" gives "b.cp3"; with no '/', lastIndexOf
	 * gives -1, so the whole path is returned.
	 */
	private String getName(String path) {

		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}
	
	public void donwloadCancel(){
		
		isCancel = true;
		if(client != null){
			client.getConnectionManager().shutdown();
			client = null;
		}
	}
	
	/**
	 * Returns the base download URL from getFileServerURL, or null when the request or parsing
	 * fails; exceptions are only logged.
	 */
	private String getFileURL(String appID ,ArrayList<String> fileList) {
		
		String json = null;
		String addURL = setAddURL(appID);

		HttpEntity httpEntity = null;
		client = new DefaultHttpClient();
		try {
				HttpGet httpget = new HttpGet(addURL);
				HttpResponse response = client.execute(httpget);
				httpEntity = response.getEntity();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (httpEntity != null) {
			try {
				json = EntityUtils.toString(httpEntity);
				json = getFileServerURL(json);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Copied to a local so that donwloadCancel clearing the field cannot take effect between
		// the null check and the call.
		HttpClient c = client;
		if(c != null){
			c.getConnectionManager().shutdown();
		}
		return json;
	}
    /**
     * The app ID is appended unencoded as the appid query parameter, e.g. 42 gives
     * "...album_Info.jsp?appid=42".
     */
    public String setAddURL(String appID) {
    	
        StringBuffer addUrl = new StringBuffer();
        addUrl.append("http://download.example:8030/app_service/album_Info.jsp");
        addUrl.append("?");
        addUrl.append("appid");
        addUrl.append("=");
        addUrl.append(appID);
        
        return addUrl.toString();
    }
    
    /**
     * Returns file_download_url only when ErrorMSG equals OK, ignoring case, and null otherwise; a
     * missing key raises JSONException, which also yields null. When song IDs were given, each
     * cp3list entry whose cp3id is in that list adds a .cp3 download keyed by cp3Num. An .ass
     * download keyed by assNum is added too, unless assNum is Integer.MIN_VALUE.
     */
    public String getFileServerURL(String getJsonString){
        try {
            Log.i("","json  :"+getJsonString );
            JSONObject jsonObject = new JSONObject(getJsonString);
            String status = jsonObject.getString("ErrorMSG");//status 인데 name을 잘못 적어놨네 
            String downURL = jsonObject.getString("file_download_url");
            if(status.equalsIgnoreCase("OK")){
                if(status.equalsIgnoreCase("OK")){
                	
                	if((songCorruptedFiles != null && songCorruptedFiles.size() > 0)){
	                	JSONArray music = jsonObject.getJSONArray("cp3list");
	                	for (int i = 0; music.length() > i; i++) {
	                		JSONObject jsObject = music.getJSONObject(i);
	                		String mp3ID = jsObject.getString("cp3id");
	                		int cp3Num = jsObject.getInt("cp3Num");
	                		int assNum = jsObject.getInt("assNum");
	                		
	                		if(songCorruptedFiles.contains(mp3ID)){
	                			
	                			CheckDownloadData localFileInfo = new CheckDownloadData();
	                			localFileInfo.downloadID = Integer.toString(cp3Num);//downID
	                			// The output name is the song ID plus an extension inside the song
	                			// directory, e.g. ID abc gives mainSongDIR/abc.cp3.
	                			localFileInfo.outPath = mainSongDIR+"/"+mp3ID+ ".cp3";
	                			
	                			corruptedFiles.add(localFileInfo);
	                			
	                			if(assNum != Integer.MIN_VALUE){
	                			
	                			localFileInfo = new CheckDownloadData();
	                			localFileInfo.downloadID = Integer.toString(assNum);//downID
	                			localFileInfo.outPath = mainSongDIR+"/"+mp3ID+ ".ass";
	                			
	                			corruptedFiles.add(localFileInfo);
	                			}
	                		}
	                		
	                	}
                	}
                }else{
                    return null;
                    
                }
            }else{
                return null;
            }
            
            return downURL;
        } catch (JSONException e) {
           e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
        
    }
	
	/**
	 * Streams one URL into outPath, replacing any existing file, and returns true once the whole
	 * body is written. Any exception, including a status outside 2xx, publishes false and returns
	 * false.
	 */
	private boolean fileDown(String fileURL, String outPath) {

		 Log.i("","fileDown  :"+fileURL);
		 Log.i("","outPath  :"+outPath);
		
		HttpEntity httpEntity = null;

		
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos =null;
		InputStream is = null;
		
		try {

			File out = new File(outPath);
			
			if(out.exists()){
				out.delete();
				  out.createNewFile();
			 }
			else{
				  out.createNewFile();
			}
			
			fos = new FileOutputStream(out); 
			bos = new BufferedOutputStream(fos);

			
			client = new DefaultHttpClient();
	        HttpParams params = client.getParams();
	        // 15-second limits apply both to connecting and to each socket read.
	        HttpConnectionParams.setConnectionTimeout(params, 15000);
	        HttpConnectionParams.setSoTimeout(params, 15000);
	        HttpGet httpget = new HttpGet(fileURL);
	        HttpResponse response = client.execute(httpget);
	        if(response != null){
	        	int statusCode = response.getStatusLine().getStatusCode();
	        	// Only 2xx passes, so 206 is accepted and 304 throws into the catch below.
	        	if(statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES){
	        		throw new IOException("HTTP status " + statusCode);
	        	}
	        	httpEntity  = response.getEntity();
	        }
			
			long len = 0;

			if(httpEntity !=null){
					len = httpEntity.getContentLength();
					Log.i("file","len   "+len);
					// Resets byte progress for each file to 0 of the content length; the length is
					// negative when the server sends none.
					publishProgress(0,(int)len);
			}
				
			is = httpEntity.getContent();
			bis = new BufferedInputStream(is);
			byte[] buf = new byte[1024];
			int current = 0;
			counting=0;
			int count = 0;
			while ((current = bis.read(buf, 0, buf.length)) > 0) {
                counting = counting + current;
                count++;
				// Progress is published after every 21 reads of up to 1024 bytes, so bytes read
				// after the last publish are not reported.
				if(count > 20){
					publishProgress(counting,(int)len);
					count = 0;
				}
				bos.write(buf, 0, current);			
			}
			endFalg = false;

			bis.close();
			bos.close();
			fos.close();
			is.close();

		} catch (Exception e) {
			Log.e("","Exception error counting : "+counting);
			e.printStackTrace();
			// A failure while closing leads to the same false result as the original exception.
			try{
				if(bis != null)bis.close();
				if(bos != null)bos.close();
				if(fos != null)fos.close();
				if(is != null)is.close();
				
			}catch (IOException msg) {
				Log.e("","IOException error counting : "+counting);
				msg.printStackTrace();
				publishProgress(false);
				return false;
			}
			
			publishProgress(false);
			return false;
		} finally {
			// Runs on success and on failure; the local copy guards against donwloadCancel
			// clearing the field.
			HttpClient c = client;
			if(c != null){
				c.getConnectionManager().shutdown();
			}
		}

		return true;
	}

}
