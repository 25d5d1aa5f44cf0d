/*
 * Fetches a patient's survey start date as a background task. onPreExecute shows the progress
 * dialog on the UI thread. doInBackground sends an OAuth-signed GET built from the account id and
 * fromDate. onPostExecute hands the raw response body and the HTTP status to the listener, with
 * statusCode carrying the status from the worker thread to that UI callback. On a caught failure
 * the body is null and statusCode stays 0 unless the status line was already read.
 */
package com.lorverio.ivital.async.employee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class GetSurveyDate extends AsyncTask<String, String, String> {

    String TAG = "Result";

    String token_key = null, token_secret = null, account_id = null, fromDate = null;

    JSONArray array = null;

    Context context;

    ProgressDialog progressDialog;

    SetGetSurveyDate<String> setGetSurveyDateStatusListener;

    int statusCode = 0;

    /**
     * context must be an Activity because onPreExecute casts it, and progressDialog must be
     * non-null because it is used without a check.
     */
    public GetSurveyDate(Context context, String token_key, String token_secret,
                         String account_id, String fromDate, ProgressDialog progressDialog,
                         SetGetSurveyDate<String> setGetSurveyDateStatusListener) {
        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.fromDate = fromDate;
        this.progressDialog = progressDialog;
        this.setGetSurveyDateStatusListener = setGetSurveyDateStatusListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Skips show() when the dialog is already up, so it is not shown twice, or when the
        // Activity is finishing, since showing a dialog on a finishing Activity can fail with a
        // window error.
        if (!progressDialog.isShowing() && !((Activity)context).isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // account_id fills both the path and the patient_email query value; the query values
            // are URL-encoded.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/survey/get/patient/startdate/?patient_email="
                    + Uri.encode(account_id) + "&from_date=" + Uri.encode(fromDate);

            HttpGet request = new HttpGet(url);
            Log.d(TAG, "GetSurveyDate API = " + url);
            request.setHeader("response_format", "application/json");
            // Signing must come after the URL and header are final and before execute, so the
            // OAuth authorization covers the finished request.
            consumer.sign(request);
            HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            // The body is read for any status, so an error body still reaches the listener with
            // its code; it must be read before the finally block shuts the connections down.
            result = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "GetSurveyDate StatusCode = " + statusCode);

        } catch (IOException e) {
            // Each catch logs the error and passes the dialog to the shared dismiss helper, then
            // falls through to return the still-null result.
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

        } finally {
            // Runs on success and on failure, after the body has been consumed.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Runs on the UI thread; with no listener the result is dropped.
        if (setGetSurveyDateStatusListener != null) {
            setGetSurveyDateStatusListener.onSetGetSurveyDateStatusListener(s, statusCode);
        }

    }

    public interface SetGetSurveyDate<T> {
        void onSetGetSurveyDateStatusListener(T response, int statusCode);
    }
}
