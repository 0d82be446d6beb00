/*
 * Downloads one file on a background thread while a horizontal progress dialog is shown, taking
 * the URL as the first argument and the output path as the second. fileDown first reads the
 * server's full length with a separate GET. It then appends to an existing shorter file through an
 * HTTP Range request, or writes the file from the start. If the server ignores the range and
 * answers with a plain 2xx, the file is truncated and written whole. Progress goes out as a "max"
 * total, running byte counts and a final true or false, and the dialog is dismissed when the task
 * ends or is cancelled.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownLoadAsync extends AsyncTask<String, Object, String>{

	public ProgressDialog m_pDialog;
	boolean endFalg = true;
	/**
	 * When resuming, this starts at the bytes already on disk, so published counts give the file
	 * size reached rather than the bytes fetched in this run.
	 */
	int counting =0;

	Context con;
	public FileDownLoadAsync(Context con) {
		super();
		this.con = con;
	}
	/**
	 * Needs at least two arguments; the outcome is only published, and the return value is always
	 * null.
	 */
	@Override
	protected String doInBackground(String... arg0) {
		 if(fileDown(arg0[0] ,arg0[1]))
			  publishProgress(true);
		else
			 publishProgress(false);
		 Log.i("","fileDown on");
		return null;
	}

    @Override
    protected void onPreExecute() 
    {

        // 여기에서 다이얼로그를 디스플레이한다.
        super.onPreExecute();
        m_pDialog = new ProgressDialog(con);
        m_pDialog.setTitle("DownLoad");
        m_pDialog.setMessage("Smart Music Album Downloading...");
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setCancelable(false);
        m_pDialog.show();
    }
    @Override
    protected void onPostExecute(String result) 
    {
        super.onPostExecute(result);
        // The dialog field is cleared after dismissing, so the check in onCancelled finds nothing
        // left to dismiss.
        if (m_pDialog != null && m_pDialog.isShowing()) 
        {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }
    @Override
    protected void onCancelled() 
    {
        super.onCancelled();
        if (m_pDialog != null && m_pDialog.isShowing()) 
        {
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }
	
	/**
	 * Returns false only when packageName is installed and its versionName equals msg, ignoring
	 * case; e.g. installed "1.2" against "1.2" gives false. A package that is not installed counts
	 * as needing an update.
	 */
	private boolean showShareAvailableApps(String packageName, String msg) {
		
		
		boolean isUpdate = true;

		try {
			PackageInfo pi = con.getPackageManager().getPackageInfo(packageName , 0);
			if(msg.equalsIgnoreCase(pi.versionName)){
				isUpdate = false;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			isUpdate = true;
		}
		
		return isUpdate;
	}
	
	/**
	 * For a path ending in .apk, returns whether the archive's package is missing or installed at
	 * another version. Any other path, or an archive that cannot be read, yields true.
	 */
	private boolean checkDownloadOn(String outPath) {

		PackageInfo packageInfo = null;
		boolean downOn = true;
		
		if (outPath.endsWith(".apk")) {
			
			packageInfo = con.getPackageManager().getPackageArchiveInfo(outPath,
					PackageManager.GET_ACTIVITIES);
			
			if (packageInfo != null) {
				
				
				String msg = null;
				
				try {
					msg = packageInfo.versionName;
				} catch (Exception e) {
				} finally {
					downOn = showShareAvailableApps(packageInfo.packageName,msg);
				}
			}
		}
		
		return downOn;
	}
	/**
	 * Sends a full GET only to read Content-Length, without reading the body. Returns 0 when the
	 * request fails and a negative value when no length is sent.
	 */
	private long startServerFileLenth(String fileURL) {

		long len = 0;
		HttpEntity httpEntity = null;
		DefaultHttpClient httpclient = null;
		HttpParams params = null;
		try {


			httpclient = new DefaultHttpClient();
			params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpGet httpget = new HttpGet(fileURL);
			httpEntity = httpclient.execute(httpget).getEntity();

			len = httpEntity.getContentLength();
			String lenString = "startServerFileLenth : "+String.valueOf(len);
			Log.i("",lenString);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			
			if(httpclient != null)
			httpclient.getConnectionManager().shutdown();
		}
		
		
		return len;
	}
	private boolean fileDown(String fileURL, String outPath) {
		Log.i("","fileDown");

		HttpEntity httpEntity = null;

		RandomAccessFile randomAccessFile = null;
		FileOutputStream fos = null;
		InputStream is = null;
		long fileLen = 0;
		boolean takeOver = false;
		DefaultHttpClient httpclient = null;
		try {

			long len = 0;
			long serverFileLen = 0;

			File out = new File(outPath);
			
			if(out.exists()){
				fileLen = out.length();
			}
			serverFileLen = startServerFileLenth(fileURL);
			
			publishProgress("max", (int) serverFileLen);

			if(out.exists()){//resume || delete
				Log.i("","out.exists()");

				// Example: 4,000 bytes on disk and 10,000 on the server resumes at offset 4,000. A
				// file of 10,000 bytes or more, or an unknown server length, starts over.
				if(serverFileLen > fileLen){
					randomAccessFile = new RandomAccessFile(out, "rw");
					fileLen = randomAccessFile.length();
					// The length is read again from the open file and the write position is set to
					// the end, so new bytes are appended.
					randomAccessFile.seek(fileLen);//덮어 씌이는 것을 방지 하기 위해서...
					takeOver = true;
					Log.i("","takeOver = true;");
				}else{

					out.delete();
					  out.createNewFile();
					fos = new FileOutputStream(out); 
					fileLen = 0;
					takeOver = false;
					Log.i("","takeOver = false;");
				}					
					
			}else{//새파일 생성

			  fos = new FileOutputStream(out); 
			}

			 
		
			httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpGet httpget = new HttpGet(fileURL);
			
			
			if(takeOver){
				Log.i("","takeOver =>  fileLen : "+fileLen);
				// Requests the bytes from fileLen to the end, e.g. bytes=4000-.
				httpget.addHeader("Range", "bytes="+String.valueOf(fileLen)+"-");
			}
			
			 HttpResponse httpResponse = httpclient.execute(httpget);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES)
				throw new IOException("HTTP status " + statusCode);
			if (takeOver && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				// The range was not honoured, so the full body is written from the start.
				randomAccessFile.setLength(0);
				randomAccessFile.seek(0);
				fileLen = 0;
			}
			 httpEntity = httpResponse.getEntity();
			len = httpEntity.getContentLength();
			
			if(httpEntity !=null){
				
				Header[] headers = httpResponse.getAllHeaders();
				Log.i("file","StatusCode : "+httpResponse.getStatusLine().getStatusCode());
				for(int i=0;i<headers.length;i++)
				 Log.i("file",headers[i].getName()+" : "+headers[i].getValue());
				
				Log.i("file","fileLen   "+fileLen);
					Log.i("file","len   "+len);
					Log.i("file","serverFileLen   "+serverFileLen);
			}
			
			is = httpEntity.getContent();
			
			byte[] buf = new byte[1024];
			int current = 0;
			// The count starts at 0 after a restart or an ignored range, since fileLen was reset
			// on those paths.
			counting=(int)fileLen;
			int count = 0;

			if(takeOver){

				// The two loops differ only in their target: the RandomAccessFile when resuming,
				// and the FileOutputStream otherwise.
				while ((current = is.read(buf, 0, buf.length)) != -1) {
	                counting = counting + current;
	                count++;
					// Progress is published after every 101 reads of up to 1024 bytes.
					if(count > 100){
						publishProgress(counting);
						count = 0;
					}
	                randomAccessFile.write(buf, 0, current);
				}
			}
			else{
				while ((current = is.read(buf, 0, buf.length)) > 0) {
					counting = counting + current;
					count++;
					if(count > 100){
						publishProgress(counting);
						count = 0;
					}
					fos.write(buf, 0, current);			
				}	
			}
			
				
			
			endFalg = false;

			if (randomAccessFile != null) {			
				 randomAccessFile.close();				
			}
			if(fos != null){
				fos.close();
			}
			if(is != null){
			is.close();
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			
			try{
				
				if (randomAccessFile != null) {			
					 randomAccessFile.close();				
				}
				if(fos != null){
					fos.close();
				}
				if(is != null){
				is.close();
				}
				
				
			}catch (IOException msg) {
				msg.printStackTrace();
				return false;
			}
			
			return false;
		}finally{
			if(httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		return true;
	}
}
