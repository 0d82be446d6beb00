/*
 * Downloads one song's .cp3 file and then, when a URL is given, its .ass file into
 * SmcInfo.getMainSongDIR, reporting everything through publishProgress. params are the base file
 * name, the cp3 URL and the ass URL. Each fileDown call first publishes "max" with the content
 * length and then cumulative byte counts; doInBackground adds "cp3 complete" and finally either
 * (true, cp3 path, ass path) or a lone false.
 */
package com.zenteno.smckihnoapp.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DataFileDownLoadAsync extends AsyncTask<String,Object,String> {

    boolean endFalg = true;
    /**
     * Running byte count shared by both fileDown calls and never reset, so ass progress continues
     * from the cp3 total: after a 3,000,000-byte cp3 the ass counts start above 3,000,000 while
     * its "max" is the ass length alone.
     */
    int counting = 0;
    Context con;

    public DataFileDownLoadAsync(Context con){
        this.con = con;
    }

    @Override
    protected String doInBackground(String... params) {
        String name = params[0];

        String directorystr = SmcInfo.getMainSongDIR(con);
        boolean cp3_down = true;
        boolean ass_down = true;
        boolean isComplete = true;

        String cp3URL = params[1];
        String assURL = params[2];
        // 파일 경로를 가져옴
        String cp3FullPath = directorystr + "/" + name + ".cp3";
        cp3_down = fileDown(cp3URL, cp3FullPath);

        // The ass file is fetched only after the cp3 succeeds. A failed ass download publishes
        // false after "cp3 complete".
        if(cp3_down){
            publishProgress("cp3 complete");
            String assFullPath = directorystr + "/" + name + ".ass";
            // The ass step is skipped for null, empty or "empty" URLs, the last being the marker
            // AppDetailCheckAsync sets when a song has no ass file; the ass path is then reported
            // as "empty".
            if(assURL != null && !assURL.equalsIgnoreCase("") && !assURL.equalsIgnoreCase("empty")){
                ass_down = fileDown(assURL, assFullPath);
                if(ass_down){
                    publishProgress(isComplete,cp3FullPath,assFullPath);
                }else publishProgress(false);
            }else{
                assFullPath = "empty";
                publishProgress(isComplete,cp3FullPath,assFullPath);
            }
        }else{
            isComplete = false;
            publishProgress(isComplete);
        }

        Log.i("","fileDown on");

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Returns true only when the whole body has been copied to fullPath. Any existing file is
     * deleted and recreated before the request, so a failed download leaves an empty or partial
     * file there.
     */
    private boolean fileDown(String downLoadURL,String fullPath){
        Log.i("", "fileDown");
        HttpEntity entity = null;
        InputStream is = null;
        InputStream input = null;
        FileOutputStream fos = null;
        BufferedOutputStream bo = null;
        HttpClient client = null;

        // 파일 생성
        try {

            File fullPathF = new File(fullPath);
            if(fullPathF.exists()){
                fullPathF.delete();
                fullPathF.createNewFile();
            }else{
                fullPathF.createNewFile();
            }
            fos = new FileOutputStream(fullPathF);
            bo = new BufferedOutputStream(fos);

        // DefaultHttpClient 생성
        client = new DefaultHttpClient();

        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);

        HttpGet get = null;

        // 버퍼 및 수신

        byte[] buffer = null;
        int readLen = 0;

        get = new HttpGet(downLoadURL);

        // HttpResponse 얻기
        HttpResponse response = client.execute(get);
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 2xx statuses (200 to 299) are accepted; anything else throws and fileDown returns
        // false.
        if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
            throw new IOException("HTTP status " + statusCode);
        }
        // 응답 본문 얻기
        entity = response.getEntity();
        long len = entity.getContentLength();

        if (entity != null) {
            Log.i("file", "len   " + len);
            // getContentLength is -1 when the server sends no length, so "max" can be -1.
            publishProgress("max", (int) len);
        }

            // number of chunks read since the last progress update
            int cnt=0;
        is = entity.getContent();
            input = new BufferedInputStream(is);
        buffer = new byte[1024];
        while ((readLen = input.read(buffer, 0, buffer.length)) > 0) {
            counting += readLen;
            // Progress goes out once every 101 reads, which with this 1024-byte buffer is at most
            // about 101 KB between updates; the last partial stretch is not published.
            if(++cnt > 100){
                publishProgress(counting);
                cnt=0;
                Log.i("file", "counting   " + counting);
            }

            bo.write(buffer, 0, readLen);
        }
            endFalg = false;
            input.close();
        bo.close();
        fos.close();
        is.close();

        } catch (Exception e) {
            // 다운로드에 실패한 경우
            Log.i("file", "download exception " + e.getMessage());
        // Closing is attempted on each stream that was opened; the result is false either way.
        try {
                if (input != null) {
                    input.close();
                }
                if (bo != null) {
                    bo.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
        }
            e.getStackTrace();
            Log.i("file", "e.getStackTrace() " + e.getMessage());

            return false;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return true;
    }
}
