/*
 * Tells the server a video session has ended, through an OAuth-signed POST whose JSON body names
 * the doctor and the session id. doInBackground sends the request on a worker thread and records
 * the HTTP status. onPostExecute passes the raw body and that status to the listener on the UI
 * thread. Caught failures are only logged, so the listener sees a null body and status 0 instead
 * of an exception.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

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

public class EndingVideoCall extends AsyncTask<String, String, String> {

    /**
     * Stays 0 unless both the body and the status line were read.
     */
    int statusCode = 0;
    String TAG = "Result";

    /* Input Parameter */
    String token_key = null, token_secret = null, account_id = null, videoId = null;
    String doctor_id = null, doctorEmail = null;

    /**
     * Declared as a raw type, so T is unchecked here and the body arrives as a String; if null,
     * the result is dropped.
     */
    EndingVideoCallListener endingVideoCallListener;

    public EndingVideoCall(String token_key, String token_secret, String account_id, String doctor_id, String doctorEmail, String videoId, EndingVideoCallListener endingVideoCallListener) {
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.doctor_id = doctor_id;
        this.doctorEmail = doctorEmail;
        this.videoId = videoId;
        this.endingVideoCallListener = endingVideoCallListener;
    }

    @Override
    protected String doInBackground(String... args) {

        String result = null;

        // A new client for each run; the finally block shuts its connection manager down whether
        // the request succeeds or throws.
        HttpClient client = new DefaultHttpClient();
        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            String url = Constant.digitalAddress + "accounts/" + account_id + "/voicecall/video/end/call/";

            HttpPost request = new HttpPost(url);
            Log.i(TAG, "Ending VideoCall API =" + url);
            request.setHeader("response_format", "application/json");

            /* Input Parameter */
            JSONObject jsonkeys = new JSONObject();
            jsonkeys.put("doctor_email", doctorEmail);
            jsonkeys.put("doctor_id", doctor_id);
            // videoId from the constructor is sent under the name s_id.
            jsonkeys.put("s_id", videoId);

            StringEntity params = new StringEntity(jsonkeys.toString());
            Log.i(TAG, "Ending VideoCall Input =" + jsonkeys.toString());

            /* Creating Header */
            Header header = new BasicHeader(HTTP.CONTENT_TYPE, "application/json");
            params.setContentType(header);

            /* Adding Entity to HTTPpost */
            request.setEntity(params);

            /* Signing a request */
            consumer.sign(request);

            HttpResponse response = client.execute(request);

            /* Getting response */
            result = EntityUtils.toString(response.getEntity());
            // Read after the body: if reading the entity throws, statusCode keeps 0 and result
            // stays null.
            statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "Ending VideoCall StatusCode = " + statusCode);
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
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (endingVideoCallListener != null) {
            endingVideoCallListener.onEndingVideoCallCompleteListener(result, statusCode);
        }
    }
}
