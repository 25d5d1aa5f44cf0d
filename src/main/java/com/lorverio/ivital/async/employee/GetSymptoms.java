/*
 * Loads the survey symptom list for an account with an OAuth-signed GET in the background. It
 * shows the progress dialog before the request and passes the raw body and the HTTP status to the
 * listener afterwards. statusCode is written on the worker thread and read in onPostExecute. A
 * caught failure leaves the listener with a null body and status 0 unless the status line was
 * already read.
 */
package com.lorverio.ivital.async.employee;

import android.app.Activity;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetSymptoms extends AsyncTask<String, String, String> {

    String TAG = "Result";

    String token_key = null, token_secret = null, account_id = null;

    Context context;

    ProgressDialog progressDialog;

    SetGetSymptoms<String> setGetSymptomsStatusListener;

    int statusCode = 0;

    /**
     * context must be an Activity and progressDialog non-null, since onPreExecute casts and calls
     * them without checks.
     */
    public GetSymptoms(Context context, String token_key, String token_secret,
                       String account_id, ProgressDialog progressDialog,
                       SetGetSymptoms<String> setGetSymptomsStatusListener) {
        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.progressDialog = progressDialog;
        this.setGetSymptomsStatusListener = setGetSymptomsStatusListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!progressDialog.isShowing() && !((Activity)context).isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;

        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // This URL carries no query string, unlike the survey-date and weightage requests; the
            // account id appears only as a path segment and is inserted without encoding.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/survey/get/surveysymptoms/";

            HttpGet request = new HttpGet(url);
            Log.d(TAG, "GetPatientSurvey API = " + url);
            request.setHeader("response_format", "application/json");
            // Signing follows the header setup so the finished request is signed; the client is
            // created only afterwards, so a signing failure never opens one.
            consumer.sign(request);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            // The body is read for every status code, so error bodies reach the listener together
            // with their code.
            result = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "GetPatientSurvey StatusCode = " + statusCode);

        } catch (IOException e) {
            // Each catch logs the error and hands the dialog to the shared dismiss helper, then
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

        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Called on the UI thread after doInBackground; with no listener the result is dropped.
        if (setGetSymptomsStatusListener != null) {
            setGetSymptomsStatusListener.onSetGetSymptomsStatusListener(s, statusCode);
        }
    }


    public interface SetGetSymptoms<T> {
        void onSetGetSymptomsStatusListener(T response, int statusCode);
    }
}
