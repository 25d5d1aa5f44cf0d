/*
 * Requests a peer token for an instant video call room through an OAuth-signed POST carrying the
 * doctor's email and id. The body, the caller's emergencyPay value and the HTTP status go to the
 * listener. All of this runs inside the constructor, on whichever thread creates the object, and
 * the listener is called before the constructor returns. doInBackground and onPostExecute do no
 * work, so executing the task afterwards adds nothing.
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

public class InstantVideoCallRoom extends AsyncTask<String, String, String> {

    Context context;
    int statusCode = 0;
    /**
     * Not part of the request; it is handed back unchanged as the listener's second argument.
     */
    String emergencyPay = null;
    String TAG = "Result";

    /* Input Parameter */
    String token_key = null, token_secret = null, account_id = null, doctorEmail = null;
    String doctor_id = null, a_id = null, a_type = null;

    CreatingAsyncTaskListener<String> instantVideoListener;

    /**
     * instantVideoListener must be non-null, because the constructor calls it without a check.
     */
    public InstantVideoCallRoom(Context context, String token_key, String token_secret, String account_id, String doctor_id,
                                String doctorEmail, String a_id, String a_type, String emergencyPay,
                                CreatingAsyncTaskListener<String> instantVideoListener) {
        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.doctor_id = doctor_id;
        this.doctorEmail = doctorEmail;
        this.a_id = a_id;
        this.a_type = a_type;
        this.emergencyPay = emergencyPay;
        this.instantVideoListener = instantVideoListener;

        String result = null;

        // Created for this one request and shut down in the finally block, so its connections are
        // released even when signing or sending throws.
        HttpClient client = new DefaultHttpClient();
        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // Endpoint accounts/<account_id>/voicecall/ivital/token/peer/ under the shared base
            // address.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/voicecall/ivital/token/peer/";

            HttpPost request = new HttpPost(url);
            Log.i(TAG, "Creating Room API =" + url);
            request.setHeader("response_format", "application/json");

            /* Input Parameter */
            JSONObject jsonkeys = new JSONObject();
            jsonkeys.put("doctor_email", doctorEmail);
            jsonkeys.put("doctor_id", doctor_id);

            StringEntity params = new StringEntity(jsonkeys.toString());
            Log.i(TAG, "Creating Room Input =" + jsonkeys.toString());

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
            // Read after the body, so a failure while reading the entity leaves statusCode at 0
            // and the listener gets a null body.
            statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "Creating Room StatusCode = " + statusCode);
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
        // Always called, as CreatingRoom does: after a caught exception result is null and
        // statusCode is 0, and the listener closes the progress dialog.
        instantVideoListener.onCreatingRoomCompleteListener(result, emergencyPay, statusCode);
    }

    @Override
    protected String doInBackground(String... params) {
        // Returns null without doing anything; the request has already completed in the
        // constructor.
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
