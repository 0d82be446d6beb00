/*
 * Uploads an audio file, with an optional image and video, plus an app id and tag id as one
 * multipart POST, then downloads the resulting mixed file to local storage. doInBackground packs
 * the parameters into a text map and a file map and calls multiPartUpload. multiPartUpload posts
 * them and lets parserJSON store the returned content_id in contentId. On success it calls
 * downloadMixingFile, which reads that contentId as a URL. Results go out through publishProgress:
 * transfer counts during the upload, then true and the local file name, or false with a message. A
 * progress dialog appears only when the constructor flag is set.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenteno.smckihnoapp.information.SmcInfo;
import com.zenteno.util.CNetProgressdialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFileUpLoadAsync extends AsyncTask<String, Object, String> {
    /**
     * Holds the multipart body length, computed just before the request is sent.
     */
    long totalSize;
    /**
     * parserJSON fills this from content_id. It then serves as the download URL and as
     * multiPartUpload's return value.
     */
    String contentId = "";
    private Context mContext;
    private Dialog m_pDialog;
    private String m_progressMsg = null;
    /**
     * When false, m_pDialog stays null, so the dismiss checks in onPostExecute and onCancelled
     * skip it.
     */
    boolean dialogFLAG = false;

    File mp3file;
    File imgfile;
    File mp4file;
    /**
     * "mixing" plus five random digits, for example "mixing04217". It is fixed per task instance,
     * names the downloaded file, and is published after the download.
     */
    String mixingFileName = "mixing" + getAuthNumber(5);

    public UserFileUpLoadAsync(Context context, boolean flag) {
        mContext = context;
        dialogFLAG = flag;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            //param[0] = mp3 파일경로
            //param[1] = img 파일경로
            //param[2] = 동영상파일경로(있을경우에만)
            //param[3] = 앱아이디
            //param[4] = 태그값

            Map<String, Object> data = new HashMap<String, Object>();
            // Five parameters are required: mp3 path, image path, video path, app id and tag id,
            // in that order.
            data.put("appid", params[3]);
            data.put("tagid", params[4]);

            //파일
            mp3file = new File(params[0]);
            // imgfile and mp4file start as the mp3 path to mark "not given". The compareTo checks
            // below leave them out of the form while they still equal mp3file. For example,
            // params[1] = "" leaves imgfile equal to mp3file, so no "jpg" part is added.
            imgfile = new File(params[0]);
            mp4file = new File(params[0]);
            if (!params[1].equals(""))
                imgfile = new File(params[1]);

            if (!params[2].equals(""))
                mp4file = new File(params[2]);

            // These keys become the multipart part names: "mp3file", and "jpg" and "mp4file" when
            // present.
            Map<String, File> files = new HashMap<String, File>();
            files.put("mp3file", mp3file);//mp3파일

            if (!(imgfile.compareTo(mp3file) == 0))//사진파일있다면
                files.put("jpg", imgfile);
            if (!(mp4file.compareTo(mp3file) == 0))//동영상있다면
                files.put("mp4file", mp4file);
            multiPartUpload(data, files);

        } catch (Exception ex) {
            Log.d("", ex.getMessage());
        }
        return null;
    }

    /**
     * Returns contentId when the server accepts the upload, and "" when it rejects it or any
     * exception occurs. The HTTP client is shut down in finally on every path.
     */
    public String multiPartUpload(Map<String, Object> data, Map<String, File> files) {
        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            httpclient.getParams();

            HttpPost httpPost = new HttpPost(SmcInfo.mp3_mp4_file_act);
            httpPost.setHeader("Accept-Charset", "UTF-8");
            httpPost.setHeader("ENCTYPE", "multipart/form-data");

            // Whatever count the entity reports through transferred is cast to int and published
            // as a single Integer value.
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    publishProgress((int) num);
                }
            });

            //add data
            for (String key : data.keySet()) {
                // Each data value is converted with toString and sent as a UTF-8 text part.
                multipartContent.addPart(key, new StringBody(data.get(key).toString(), Charset.forName("UTF-8")));
            }

            for (String name : files.keySet()) {
                multipartContent.addPart(name, new FileBody(files.get(name)));
            }
            totalSize = multipartContent.getContentLength();

            httpPost.setEntity(multipartContent);
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String t = EntityUtils.toString(httpEntity);
            Log.i("", "upload result  :\n" + t);
            // 응답을 문자열로 가져와서 결과값 받음
            if (parserJSON(t)) {
                publishProgress(true);
                // The mixed video is fetched here, off the main thread, before listeners get its
                // file name and save it.
                downloadMixingFile();
                // Published after downloadMixingFile returns. A successful run therefore emits
                // true first, then this file name.
                publishProgress(mixingFileName);
                return contentId;
            } else {
                publishProgress(false, "Upload failed. Please try again.");
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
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
     * Streams the body at contentId into APPDIRPATH/ucc/ under mixingFileName, in 8192-byte
     * chunks. contentId must be an absolute URL; otherwise MalformedURLException, an IOException,
     * is caught below. The ucc directory is not created here, so FileOutputStream fails if it is
     * missing.
     */
    private void downloadMixingFile() {
        final String mp4downloadfilePath =
                SmcInfo.APPDIRPATH + "/ucc/" + mixingFileName;

        int Read;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(contentId);

            conn = (HttpURLConnection) url.openConnection();
            byte[] tmpByte = new byte[8192];

            is = conn.getInputStream();

            File file = new File(
                    mp4downloadfilePath);
            fos = new FileOutputStream(file);

            for (; ; ) {
                Read = is.read(tmpByte);
                // read returns -1 at end of stream. The <= 0 test also stops on a zero-length
                // read.
                if (Read <= 0) {
                    break;
                }
                fos.write(tmpByte, 0, Read);
            }

        } catch (IOException e) {
            Log.e("UserFileUpLoadAsync", "mp4 download failed", e);
            // Removes any partly written file. The exception is only logged, so multiPartUpload
            // continues as if the download had returned.
            new File(mp4downloadfilePath).delete();
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the other
            // close or the disconnect.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
            if (conn != null) conn.disconnect();
        }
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
        if (dialogFLAG) {
            m_pDialog = new CNetProgressdialog(mContext);
            ((CNetProgressdialog) m_pDialog).setText((m_progressMsg == null) ? "Processing..." : m_progressMsg);
            m_pDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Only calls super, so the values published by this task have an effect only where a
        // subclass overrides this method.
        super.onProgressUpdate(values);
    }

    /**
     * Returns true only when ErrorMSG is "OK". content_id is read before that check, so a reply
     * without it returns false even when ErrorMSG is OK. contentId is overwritten whenever the key
     * exists, even on rejection.
     */
    public boolean parserJSON(String _jsonString) {
        String ErrorMSG = "";
        try {
            JSONObject json = new JSONObject(_jsonString);
            ErrorMSG = json.getString("ErrorMSG");
            contentId = json.getString("content_id");

            if (ErrorMSG.equalsIgnoreCase("OK")) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException e) {
            Log.e("jsonErr", "json에러입니당~", e);
            return false;
        } catch (Exception e) {
            Log.e("execption", "파일이 없나봐용", e);
            return false;
        }
    }

    /**
     * Builds a string of getLength random decimal digits, leading zeros included; a length of zero
     * or less returns "". For example, getLength 3 can give "070".
     */
    public static String getAuthNumber(int getLength) {
        Random random = new Random();

        String[] Array = new String[10];
        Array[0] = "0";
        Array[1] = "1";
        Array[2] = "2";
        Array[3] = "3";
        Array[4] = "4";
        Array[5] = "5";
        Array[6] = "6";
        Array[7] = "7";
        Array[8] = "8";
        Array[9] = "9";

        String ranStr = "";

        for (int i = 0; i < getLength; i++) {
            ranStr += Array[random.nextInt(Array.length)];
        }

        return ranStr;
    }
}
