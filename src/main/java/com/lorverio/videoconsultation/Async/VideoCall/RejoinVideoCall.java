/*
 * Asks the server to let the doctor rejoin an existing video session, through an OAuth-signed POST
 * whose JSON body carries the doctor's email and id and the session id. doInBackground builds,
 * signs and sends the request on a worker thread and keeps the HTTP status in statusCode.
 * onPostExecute then passes the raw body and status to rejoinListener on the UI thread. A caught
 * failure is only logged, and the listener receives a null body with status 0.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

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

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RejoinVideoCall extends AsyncTask<String, String, String> {

    Context context;
    int statusCode = 0;
    String TAG = "Result";
    /**
     * Id of the session to rejoin, sent as s_id.
     */
    String s_id = null;

    /* Input Parameter */
    String token_key = null, token_secret = null, account_id = null, doctorEmail = null, doctor_id = null;

    /**
     * Must be non-null: onPostExecute calls it without a check.
     */
    RejoinListener<String> rejoinListener;

    public interface RejoinListener<T> {
        void onRejoinCompleteListener(T t, int statusCode);
    }

    public RejoinVideoCall(Context context, String token_key, String token_secret, String account_id, String doctor_id, String doctorEmail, String s_id, RejoinListener<String> rejoinListener) {
        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.doctor_id = doctor_id;
        this.doctorEmail = doctorEmail;
        this.s_id = s_id;
        this.rejoinListener = rejoinListener;
    }

    @Override
    protected String doInBackground(String... args) {

        String result = null;

        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // Endpoint accounts/<account_id>/voicecall/video/rejoin/room/ under the shared base
            // address.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/voicecall/video/rejoin/room/";

            HttpPost request = new HttpPost(url);
            Log.d(TAG, "Rejoin VideoCall API =" + url);
            request.setHeader("response_format", "application/json");

            /* Input Parameter */
            JSONObject jsonkeys = new JSONObject();
            jsonkeys.put("doctor_email", doctorEmail);
            jsonkeys.put("doctor_id", doctor_id);
            jsonkeys.put("s_id", s_id);

            StringEntity params = new StringEntity(jsonkeys.toString());
            Log.d(TAG, "Rejoin VideoCall Input =" + jsonkeys.toString());

            /* Creating Header */
            Header header = new BasicHeader(HTTP.CONTENT_TYPE, "application/json");
            params.setContentType(header);

            /* Adding Entity to HTTPpost */
            request.setEntity(params);

            /* Signing a request */
            consumer.sign(request);

            // The client is created only after signing succeeds, so a JSON or signing failure
            // never opens one. The inner finally shuts it down whether execute or reading the body
            // throws, and the exception then reaches the outer catches.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(request);

                /* Getting response */
                result = EntityUtils.toString(response.getEntity());
                // Taken after the body, so a failure reading the body reports 0 even though the
                // server answered.
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "Rejoin VideoCall StatusCode = " + statusCode);
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthMessageSignerException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthExpectationFailedException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthCommunicationException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Called on every outcome, so a null body with status 0 is how the listener learns the
        // request failed.
        rejoinListener.onRejoinCompleteListener(result, statusCode);
    }
}
