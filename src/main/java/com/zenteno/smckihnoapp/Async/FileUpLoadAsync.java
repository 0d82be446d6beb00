/*
 * Uploads one local file with text fields to a server as a multipart POST on a background thread,
 * then parses the JSON reply. doInBackground reads the task arguments into a field map and a file
 * map and hands both to multiPartUpload. multiPartUpload sends the request, reports byte counts
 * and the outcome through publishProgress, and calls parserJSON on the body. parserJSON stores the
 * returned content id in contentId. When photoType is set, it also saves the image address to
 * shared preferences and copies the file into the app's pictures directory. doInBackground must
 * set fileUri and firstUP before the upload, because parserJSON and multiPartUpload read them
 * afterwards.
 */
package com.zenteno.smckihnoapp.Async;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zenteno.util.CNetProgressdialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

// asyncTask<String, Update Value, result Value>
public class FileUpLoadAsync extends AsyncTask<String, Object, Long> {
    /**
     * Set by parserJSON from the reply's content_id and returned by multiPartUpload on success.
     */
    String contentId;
    private String securityPhoneNumber;
    Dialog m_pDialog;
    private Context mContext;
    /**
     * Content length of the whole multipart body, set just before the request is sent.
     */
    long totalSize;
    boolean vFlag = true;
    boolean toast = false;
    boolean raw = false;
    boolean firstUP = false;
    String fileUri = "";
    /**
     * When true, a successful reply also stores the image address and copies the file locally. It
     * defaults to false.
     */
    boolean photoType;
    /**
     * Read in onPreExecute to decide whether the progress dialog is shown.
     */
    boolean dialogFLAG = false;

    public FileUpLoadAsync(Context c,boolean dialogFLAG) {
        super();
        this.mContext = c;
        this.dialogFLAG = dialogFLAG;
    }


    @Override
    protected Long doInBackground(String... data) {

        // Without a phone number no request is made and the task ends with 0.
        if (this.securityPhoneNumber == null) {
            return 0L;
        }

        // The arguments must hold at least seven entries: index 1 is the local file path, 4 the
        // description, 5 the file_jong value and 6 the title.
        HashMap<String, Object> multValueMap = new HashMap<String, Object>();
        String filepath = data[0];
        // Set before the upload so that a successful reply also publishes contentId.
        firstUP = true;
        fileUri = data[1];
        String contentDesc = data[4];
        String fileJong = data[5];
        String contentTitle = data[6];


        multValueMap.put("sphone", this.securityPhoneNumber);
        multValueMap.put("content_title", contentTitle);
        multValueMap.put("content_desc", contentDesc);
        multValueMap.put("file_jong", fileJong);
        File f = new File(fileUri);
        HashMap<String, File> multFileMap = new HashMap<String, File>();

        multFileMap.put("uploadedImage", f);
        multiPartUpload(multValueMap, multFileMap);

        // The result is always 0; outcomes reach the UI only as progress values.
        return 0L;
    }

    private Map<String, Object> settingParams(String title, String desc) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("content_title", title);
        values.put("content_desc", desc);
        values.put("parentid", contentId);
        values.put("sphone", this.securityPhoneNumber);
        return values;
    }

    /**
     * Sends params as UTF-8 text parts and files as file parts. Returns the server's content id on
     * success and an empty string on any failure.
     */
    public String multiPartUpload(Map<String, Object> params, Map<String, File> files) {
        HttpClient client = new DefaultHttpClient();
        try {
            client.getParams();

            HttpPost postMethod = new HttpPost("fileupload url");
            postMethod.setHeader("Accept-Charset", "UTF-8");
            postMethod.setHeader("ENCTYPE", "multipart/form-data");

            CustomMultipartEntity entity = new CustomMultipartEntity(
                    new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Each transferred byte count is cast to int before publishing, so
                            // counts past Integer.MAX_VALUE wrap.
                            publishProgress((int) (num));
                        }
                    });

            for (String key : params.keySet()) {
                // A null value here throws. The catch below then turns the whole upload into an
                // empty result and publishes false.
                entity.addPart(key, new StringBody(params.get(key).toString(),
                        Charset.forName("UTF-8")));
            }
            for (String key : files.keySet()) {
                entity.addPart(key, new FileBody(files.get(key)));
            }

            // Read after every part is added, so it covers all fields and files together.
            totalSize = entity.getContentLength();

            postMethod.setEntity(entity);

            HttpResponse response = client.execute(postMethod);
            String htmlBodyText = EntityUtils.toString(response.getEntity());
            Log.i("", "upload result  :\n" + htmlBodyText);

            // Listeners receive progress in this order: "complete" (once each for toast and raw),
            // then contentId, then true. On failure they receive false, also after an exception.
            if (parserJSON(htmlBodyText) == true) {
                if (this.toast == true) {
                    publishProgress("complete");
                }
                if (this.raw == true) {
                    publishProgress("complete");
                }
                if (firstUP) {
                    publishProgress(this.contentId);
                }
                publishProgress(true);
                // Only a reply that passes parserJSON gives a non-empty return value.
                return this.contentId;
            } else {
                publishProgress(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(false);
        } finally {
            // Runs after success, failure and exception alike, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }
        return "";
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing the reference makes a later onPostExecute or onCancelled skip the dismiss.
        if (this.m_pDialog != null && this.m_pDialog.isShowing()) {
            this.m_pDialog.dismiss();
            this.m_pDialog = null;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (this.m_pDialog != null && this.m_pDialog.isShowing()) {
            this.m_pDialog.dismiss();
            this.m_pDialog = null;
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The user cannot dismiss the dialog, so it stays until onPostExecute or onCancelled
        // closes it.
        if (dialogFLAG == true) {
            this.m_pDialog = new CNetProgressdialog(mContext);
            ((CNetProgressdialog) this.m_pDialog)
                    .setText("");
            this.m_pDialog.setCancelable(false);
            this.m_pDialog.show();
        }
    }

    /**
     * Copies the whole source file to the path in to with one channel transfer, from position 0
     * over the source size. Returns false when opening or transferring fails. A failure while
     * closing in finally also returns false, replacing an earlier true.
     */
    private boolean copy(File from, String to) {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            fromChannel = fis.getChannel();
            toChannel = fos.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (toChannel != null) toChannel.close();
                if (fromChannel != null) fromChannel.close();
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns true only when ErrorMSG equals OK, ignoring case. All six keys must be present,
     * otherwise the read throws and the result is false. If only a key after content_id is
     * missing, contentId already holds the new value. A failed local copy does not change the
     * result.
     */
    public boolean parserJSON(String htmlBodyText) {
        boolean bResult = false;
        try {
            JSONObject json = new JSONObject(htmlBodyText);
            String ErrorMsg = json.getString("ErrorMSG");
            this.contentId = json.getString("content_id");
            String user_id = json.getString("user_id");
            String smcApp_id = json.getString("app_id");
            String fileUrl = json.getString("file_url");
            String UploadFileName = json.getString("UploadFileName");

            if (ErrorMsg.equalsIgnoreCase("OK") == true) {
                Log.i("fileUpload", "contentId  :" + this.contentId);
                Log.i("fileUpload", "userId  :" + user_id);
                Log.i("fileUpload", "appId  :" + smcApp_id);
                Log.i("fileUpload", "fileUrl  :" + fileUrl);
                Log.i("fileUpload", "fileName  :" + UploadFileName);


                if (photoType == true) {
                    SharedPreferences.Editor prefs = mContext.getSharedPreferences("BizInfo.SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
                    // Stores file_url followed directly by UploadFileName; for example, base/ and
                    // a.jpg give base/a.jpg.
                    prefs.putString("IMAGE", fileUrl + UploadFileName);
                    prefs.commit();
                    //업로드하고 나서 자신의 디렉토리에 복사하는 작업.
                    File directory = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // The copy keeps the source file's name inside the app's external pictures
                    // directory.
                    File dest = new File(directory, new File(fileUri).getName());
                    // No copy is made when fileUri already ends with the destination file path in
                    // the app's picture directory.
                    if (fileUri.endsWith(dest.getAbsolutePath()))
                        ;
                    else
                        this.copy(new File(fileUri), dest.getAbsolutePath());
                }

                bResult = true;
            }
        } catch (JSONException e) {
            Log.e("jsonErr", "json에러입니당~", e);
        } catch (Exception e) {
            Log.e("execption", "파일이 없나봐용", e);

        }

        return bResult;
    }
}
