/*
 * Static running and current let one upload outlive the activity instance that started it. A
 * recreated activity registers itself as current instead of starting a second upload, and
 * onPostExecute reports to whichever instance is current at that moment. The request is built,
 * signed and sent on the AsyncTask's background thread. Only the main thread touches the statics.
 */
package com.lorverio.ivital.uploadfiles;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Posts one file as multipart/form-data and hands the reply back. Opened for result (211) with
 * the extras filepath (a file path, or a content:/file: URI string from the document picker),
 * filename, paramname (the form field) and requesturl. Returns RESULT_OK with the extras
 * "response" (the reply body, whatever the status; the caller reads errors from it) and
 * "filename"; RESULT_CANCELED with "filename" when the file can't be read or the request fails.
 */
public class MultipartUploadActivity extends BaseActivity {

    private static final String TAG = "MultipartUpload";

    private static Upload running;
    private static MultipartUploadActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multipart_upload);
        Intent intent = getIntent();
        current = this;
        // A fresh launch always starts an upload. A recreation starts one only when none is
        // running, for example when the earlier one finished while no activity was registered.
        if (savedInstanceState == null || running == null) {
            running = new Upload(intent.getStringExtra("filepath"), intent.getStringExtra("filename"),
                    intent.getStringExtra("paramname"), intent.getStringExtra("requesturl"));
            running.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the registered instance clears current, so destroying an older instance cannot
        // unregister a newer one.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private InputStream open(String filepath) throws Exception {
        // URI strings go through the content resolver; anything else is opened as a plain file
        // path.
        if (filepath.startsWith("content:") || filepath.startsWith("file:")) {
            return getContentResolver().openInputStream(Uri.parse(filepath));
        }
        return new FileInputStream(filepath);
    }

    private class Upload extends AsyncTask<String, Void, String> {
        private final String filepath, filename, paramname, requesturl;

        Upload(String filepath, String filename, String paramname, String requesturl) {
            this.filepath = filepath;
            this.filename = filename;
            this.paramname = paramname;
            this.requesturl = requesturl;
        }

        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient client = new DefaultHttpClient();
            // The body streams from this input, so it has to stay open until execute returns.
            // Try-with-resources closes it afterwards, on success or failure.
            try (InputStream in = open(filepath)) {
                // The type is guessed from the name's extension; an unknown extension falls back
                // to application/octet-stream.
                String mime = URLConnection.guessContentTypeFromName(filename);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart(paramname, new InputStreamBody(in,
                        ContentType.create(mime != null ? mime : "application/octet-stream"), filename));
                HttpPost post = new HttpPost(requesturl);
                post.setEntity(builder.build());
                // signed as HomeActivity's postPdf signs its upload to the same address
                OAuthConsumer consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
                // The token and token secret are read from shared preferences on each upload.
                consumer.setTokenWithSecret(Injection.getSharedPreference().getString("token"),
                        Injection.getSharedPreference().getString("tokensecret"));
                consumer.sign(post);
                // Only the connection timeout is set, to 60000 ms (60 s).
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                HttpResponse response = client.execute(post);
                Log.d(TAG, "status " + response.getStatusLine().getStatusCode());
                // The body is returned whatever the status code; the status is only logged.
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
                appendLog(TAG + " Exception : " + e.getMessage());
                // Null is the failure signal that onPostExecute turns into RESULT_CANCELED.
                return null;
            } finally {
                // Runs on both paths, after the body has already been read into a string.
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A task that has been replaced as running drops its result.
            if (running != this) {
                return;
            }
            // Cleared before current is checked, so a result that arrives with no activity
            // registered is lost, and the next onCreate starts a new upload.
            running = null;
            MultipartUploadActivity activity = current;
            if (activity == null) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("filename", filename);
            if (response != null) {
                data.putExtra("response", response);
                activity.setResult(RESULT_OK, data);
            } else {
                activity.setResult(RESULT_CANCELED, data);
            }
            activity.finish();
        }
    }
}
