/*
 * Fetches a daily survey update from a remote server on a background thread and passes the raw
 * response body and HTTP status to up to two listeners. onPreExecute shows the supplied progress
 * dialog. doInBackground then builds a GET URL from the account id and date, signs it with OAuth
 * using the stored token pair, and reads the body as text. onPostExecute hands that body and
 * status to each listener that is not null. statusCode is a field written on the worker thread and
 * read in onPostExecute, which AsyncTask runs only after doInBackground returns.
 */
package com.lorverio.ivital.async.employee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.videoconsultation.Utilities.Constant;

import java.io.IOException;
import java.net.URLEncoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * get daily update feedback
 */

public class SurveyUpdate extends AsyncTask<String, String, String> {

    /**
     * Must be an Activity, because onPreExecute casts it to one.
     */
    Context context;
    ProgressDialog progressDialog;
    /**
     * Stays 0 when no response arrives, which HTTP never uses as a status, so listeners can tell a
     * failed call from a server reply.
     */
    int statusCode = 0;
    String TAG = "Result";
    String token_key = null;
    String token_secret = null;
    String account_id = null;
    String date = null;
    JSONArray array = null;
    /**
     * Either listener may be null; onPostExecute skips a null one.
     */
    SetSurveyUpdate<String> setSurveyUpdateStatusListener;
    SetMainSurveyUpdate<String> setSurveyMainUpdateStatusListener;

    public SurveyUpdate(Context context, String token_key, String token_secret, String account_id, String date,
                        ProgressDialog progressDialog, SetSurveyUpdate<String> setSurveyUpdateStatusListener
                        , SetMainSurveyUpdate<String> setSurveyMainUpdateStatusListener) {
        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.date = date;
        this.progressDialog = progressDialog;

        this.setSurveyUpdateStatusListener = setSurveyUpdateStatusListener;
        this.setSurveyMainUpdateStatusListener = setSurveyMainUpdateStatusListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Shows the dialog only when it is not already showing and the Activity is not finishing,
        // so a closing screen gets no new dialog.
        if (!progressDialog.isShowing() && !((Activity) context).isFinishing())
            progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Authorization code

        OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY", "CONSUMER_SECRET");
        // The request is signed with the access token pair given to the constructor.
        consumer.setTokenWithSecret(token_key, token_secret);

        HttpClient client = new DefaultHttpClient();
        String api = null;
        String Result = null;
        try {
            // account_id is used twice, once as the path segment and once as the URL-encoded
            // patient_email query value, and date is URL-encoded as a query value too.
            api = Constant.digitalAddress + "accounts/" + account_id + "/survey/get/survey/dailyupdate/?patient_email="+URLEncoder.encode(account_id, "UTF-8")+"&date="+URLEncoder.encode(date, "UTF-8");

            HttpGet request = new HttpGet(api);
            Log.d(TAG, "SurveyUpdate API = " + api);

            request.setHeader("response_format", "application/json");
            // Signing adds the OAuth authorization to the request, so it comes after the URL is
            // final and before execute.
            consumer.sign(request);
            HttpResponse response = client.execute(request);
            // Read before the body, so an IOException while reading the entity leaves statusCode
            // set, for example 200, with Result still null.
            statusCode = response.getStatusLine().getStatusCode();
            Result = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "SurveyUpdate StatusCode = " + statusCode);

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // Each failure branch logs the message and dismisses the dialog, leaving Result null.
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
        } finally {
            // Runs on success and failure alike, releasing this client's connections; a new client
            // is built for every task.
            client.getConnectionManager().shutdown();
        }

        // Null after any caught failure, otherwise the full response text, even for error statuses
        // such as 404.
        return Result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Both listeners get the same body and status, and either or both may be called.
        if (setSurveyUpdateStatusListener != null)
            setSurveyUpdateStatusListener.onSetSurveyUpdateStatusListener(result, statusCode);

        if (setSurveyMainUpdateStatusListener != null)
            setSurveyMainUpdateStatusListener.onSetMainSurveyUpdateStatusListener(result, statusCode);
    }

    /**
     * T is String as this task uses it.
     */
    public interface SetSurveyUpdate<T> {
        public void onSetSurveyUpdateStatusListener(T t, int value);
    }

    public interface SetMainSurveyUpdate<T> {
        public void onSetMainSurveyUpdateStatusListener(T t, int value);
    }
}
