/*
 * Posts a JSON body to the account's lab report creation endpoint as an OAuth-signed request on a
 * background thread. The raw response text and HTTP status then go to up to two listeners on the
 * UI thread. Build it with the token pair, account id and JSON, then call execute; doInBackground
 * does not read its parameters. On any caught network or signing failure, the result stays null
 * and statusCode stays 0, and the listeners still receive both.
 */
package com.lorverio.ivital.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.ivital.Constant;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CreateLabReport extends AsyncTask<String, String, String> {
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns; 0 means no response arrived.
     */
    int statusCode = 0;
    String TAG = "Result";
    String token_key = null, token_secret = null, account_id = null;

    JSONObject json = null;

    ProgressDialog progressDialog;
    Context context;
    CreatingRoomListener<String> createRoomListener = null;
    CreatingRoomMainListener<String> createRoomMainListener = null;

    public CreateLabReport(Context ctxt, ProgressDialog _pdia, String tokenkey, String tokensecret, String accountid,
                           JSONObject _json, CreatingRoomListener<String> listener, CreatingRoomMainListener<String> mainlistner) {
        super();
        context = ctxt;
        progressDialog = _pdia;
        token_key = tokenkey;
        token_secret = tokensecret;
        account_id = accountid;
        json = _json;
        createRoomListener = listener;
        createRoomMainListener = mainlistner;

    }


    @Override
    protected String doInBackground(String... params) {
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {

            OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                    "CONSUMER_KEY", "CONSUMER_SECRET");
            // The user's token pair is set before signing so the OAuth header carries the token as
            // well as the consumer credentials.
            consumer.setTokenWithSecret(token_key, token_secret);


            // With account_id 42 the path becomes regbaseurl +
            // "/accounts/42/doctor/create/lab/report".
            String serverUrl = Constant.regbaseurl + "/accounts/" + account_id + "/doctor/create/lab/report";

            HttpPost post_request = new HttpPost(serverUrl);
            Log.d(TAG, "CreateLabReport API =" + serverUrl);
            post_request.setHeader("response_format", "application/json");
            // json must be non-null; a NullPointerException here is not among the caught types and
            // leaves doInBackground.
            StringEntity input = new StringEntity(json.toString());
            Log.d(TAG, "CreateLabReport Input =" + json.toString());

            input.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post_request.setEntity(input);
            // Signing comes after the URL, headers and entity are set, so the request is complete
            // when the OAuth header is computed.
            consumer.sign(post_request);
            HttpResponse response = httpClient.execute(post_request);


            // Any HTTP response, including an error status, gives both its body text and its code;
            // both stay at their defaults only if execute or signing throws.
            result = EntityUtils.toString(response.getEntity());
            statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "Creating Room StatusCode = " + result);

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthMessageSignerException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthExpectationFailedException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthCommunicationException e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            // Runs on success and on every failure path, releasing the connection manager this
            // task created.
            httpClient.getConnectionManager().shutdown();
        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Each listener is optional and checked on its own, so both may receive the same result
        // and code.
        if (createRoomListener != null) {
            createRoomListener.onCreatingRoomListener(result, statusCode);
        }
        if (createRoomMainListener != null) {
            createRoomMainListener.onCreatingRoomMainListener(result, statusCode);
        }
    }

    public interface CreatingRoomListener<T> {
        void onCreatingRoomListener(T result, int responseCode);
    }

    public interface CreatingRoomMainListener<T> {
        void onCreatingRoomMainListener(T result, int responseCode);
    }
}
