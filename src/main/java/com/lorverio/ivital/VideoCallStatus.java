/*
 * Posts a JSON request asking whether a doctor is available for a video call and reports the
 * outcome to one listener. onPreExecute shows the progress dialog on the UI thread. doInBackground
 * sends an OAuth-signed POST and keeps the body and HTTP status. onPostExecute then parses the
 * reply on the UI thread. Only a 200 reply whose body has an "mh" object containing "success"
 * yields the server's own code and message; every other outcome reports code 5 with an empty
 * message. On success the dialog is handed to the listener rather than dismissed here.
 */
package com.lorverio.ivital;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.videoconsultation.Utilities.Constant;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VideoCallStatus extends AsyncTask<String, String, String> {

    String TAG = "Result";
    /**
     * Written in doInBackground and read in onPostExecute; it stays 0 when the request throws,
     * which also leaves the body null.
     */
    int statusCode = 0;

    String token = null;
    String token_secret = null;
    String json = null;
    String account_id = null;

    Context context;
    ProgressDialog progressDialog;

    VideoCallListener<String> onVideoCallListener = null;
    AppointmentEmergencyListener<String> onAppointmentEmergencyListener = null;
    EmergencyListener<String> onEmergencyListener = null;

    /**
     * Any of the three listeners may be null; only the first non-null one, in the order video,
     * appointment emergency, emergency, is ever notified.
     */
    public VideoCallStatus(Context context, ProgressDialog progressDialog, String token, String token_secret, String account_id, String json, VideoCallListener onVideoCallListener, EmergencyListener onEmergencyListener, AppointmentEmergencyListener onAppointmentEmergencyListener) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.token = token;
        this.token_secret = token_secret;
        this.json = json;
        this.account_id = account_id;
        this.onVideoCallListener = onVideoCallListener;
        this.onEmergencyListener = onEmergencyListener;
        this.onAppointmentEmergencyListener = onAppointmentEmergencyListener;
    }

    @Override
    protected void onPreExecute() {
        // Skips show() when the dialog is already up, so a dialog shared across calls is not shown
        // twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String Result = null;
        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            // The per-user token and secret from the constructor sign the request together with
            // the consumer credentials.
            consumer.setTokenWithSecret(token, token_secret);

            // The account id becomes a path segment; for example, account 42 gives
            // Constant.digitalAddress followed by accounts/42/voicecall/video/doctor/available/.
            String baseUrl = Constant.digitalAddress + "accounts/" + account_id + "/voicecall/video/doctor/available/";

            Log.i(TAG, "Video Call Input = " + json);

            HttpPost request = new HttpPost(baseUrl);
            Log.i(TAG, "Video Call API = " + baseUrl);
            // The request is signed before the body is attached, and the JSON is then sent with an
            // application/json content type.
            consumer.sign(request);
            StringEntity entity = new StringEntity(json);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(entity);

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(request);
            Result = EntityUtils.toString(response.getEntity());
            // The status is captured after the body is read, so non-200 replies still return their
            // body, and onPostExecute rejects them by status.
            statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "Video Call StatusCode = " + statusCode);
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            Constant.progressDialogDismiss(progressDialog, context);
        } catch (OAuthMessageSignerException e) {
            Log.e(TAG, "" + e.getMessage());
            Constant.progressDialogDismiss(progressDialog, context);
        } catch (OAuthExpectationFailedException e) {
            Log.e(TAG, "" + e.getMessage());
            Constant.progressDialogDismiss(progressDialog, context);
        } catch (OAuthCommunicationException e) {
            Log.e(TAG, "" + e.getMessage());
            Constant.progressDialogDismiss(progressDialog, context);
        }
        return Result;
    }

    @Override
    protected void onPostExecute(String Result) {
        super.onPostExecute(Result);
        if (Result != null) {
            Log.i(TAG, "Video Call Output = " + Result);
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // Expects a body such as {"mh":{"success":"1","message":"ok"}}; success must
                    // parse as an integer, and a missing message or a non-numeric success throws
                    // into the catch below.
                    if (jsonObject.has("mh")) {
                        JSONObject mh = jsonObject.getJSONObject("mh");
                        if (mh.has("success")) {
                            if (onVideoCallListener != null) {
                                onVideoCallListener.onVideoCallListener(Integer.parseInt(mh.getString("success")), mh.getString("message"), progressDialog);
                            } else if (onAppointmentEmergencyListener != null) {
                                onAppointmentEmergencyListener.onAppointmentEmergencyListener(Integer.parseInt(mh.getString("success")), mh.getString("message"), progressDialog);
                            } else if (onEmergencyListener != null) {
                                onEmergencyListener.onEmergencyListener(Integer.parseInt(mh.getString("success")), mh.getString("message"), progressDialog);
                            }
                        } else {
                            Exception();
                        }
                    } else {
                        Exception();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                    Exception();
                }
            } else {
                Exception();
            }
        } else {
            Exception();
        }
    }

    /**
     * Reports a generic failure as code 5 with an empty message, sent to the same single listener
     * that a success would reach.
     */
    private void Exception() {
        if (onVideoCallListener != null) {
            onVideoCallListener.onVideoCallListener(5, "", progressDialog);
        } else if (onAppointmentEmergencyListener != null) {
            onAppointmentEmergencyListener.onAppointmentEmergencyListener(5, "", progressDialog);
        } else if (onEmergencyListener != null) {
            onEmergencyListener.onEmergencyListener(5, "", progressDialog);
        }
    }


    /**
     * Receives the server's success code or 5, the message text, and the still-showing dialog so
     * the caller can dismiss it.
     */
    public interface VideoCallListener<T> {
        public void onVideoCallListener(int result, T object, ProgressDialog progDialog);
    }

    public interface AppointmentEmergencyListener<T> {
        public void onAppointmentEmergencyListener(int result, T object, ProgressDialog progDialog);
    }

    public interface EmergencyListener<T> {
        public void onEmergencyListener(int result, T object, ProgressDialog progDialog);
    }

}
