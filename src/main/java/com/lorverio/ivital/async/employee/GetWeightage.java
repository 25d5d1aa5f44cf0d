/*
 * Requests a patient's weightage for a date through an OAuth-signed GET on a background thread. It
 * delivers the raw body and the HTTP status to up to two listeners on the UI thread. mrid,
 * doctorEmail and count are not part of the request; they are only echoed back to the home
 * listener alongside the response. A caught failure leaves the body null and the status 0 unless
 * the status line was already read.
 */
package com.lorverio.ivital.async.employee;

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

public class GetWeightage extends AsyncTask<String, String, String> {

    String TAG = "Result";

    String token_key = null, token_secret = null, account_id = null, date = null,mrid=null,doctorEmail=null;

    int count=0;
    Context context;

    ProgressDialog progressDialog;

    SetGetHomeWeightage<String> setGetHomeWeightageStatusListener;
    SetGetWeightage<String> setGetWeightageStatusListener;

    int statusCode = 0;

    /**
     * Either listener may be null, and each non-null one is called. progressDialog and context are
     * only handed to the dismiss helper on failure, since this task never shows the dialog.
     */
    public GetWeightage(Context context, String token_key, String token_secret,
                        String account_id, String mrid, String doctorEmail, String date,
                        int count,ProgressDialog progressDialog,
                        SetGetWeightage<String> setGetWeightageStatusListener,
                        SetGetHomeWeightage<String> setGetHomeWeightageStatusListener) {

        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.mrid = mrid;
        this.doctorEmail = doctorEmail;
        this.count=count;
        this.date = date;
        this.progressDialog = progressDialog;
        this.setGetWeightageStatusListener = setGetWeightageStatusListener;
        this.setGetHomeWeightageStatusListener = setGetHomeWeightageStatusListener;
    }

    /**
     * Only calls super: unlike the sibling tasks, this one shows no dialog before the request.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // account_id is used both as the path segment and as patient_email; the query values
            // are URL-encoded.
            String url = Constant.digitalAddress + "accounts/"+ account_id +"/survey/get/patient_weightage/?patient_email="
                    + Uri.encode(account_id) + "&date=" + Uri.encode(date);

            HttpGet request = new HttpGet(url);
            Log.d(TAG, "GetWeightage API = " + url);
            request.setHeader("response_format", "application/json");
            // Signed after the URL and header are final and before execute, so the OAuth
            // authorization covers the finished request.
            consumer.sign(request);
            HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            // The body is read whatever the status and before the finally block shuts the
            // connections down.
            result = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "GetWeightage StatusCode = " + statusCode);

        } catch (IOException e) {
            // On any caught failure the dismiss helper receives the dialog, and the null result
            // flows on to onPostExecute.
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
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The plain listener fires first and then the home listener; both receive the same body
        // and status.
        if (setGetWeightageStatusListener != null) {
            setGetWeightageStatusListener.onSetGetWeightageStatusListener(s, statusCode);
        }
        if (setGetHomeWeightageStatusListener != null) {
            // count is the value given to the constructor, passed back unchanged.
            setGetHomeWeightageStatusListener.onSetGetHomeWeightageStatusListener(s,mrid,doctorEmail, statusCode,this.count);
        }

    }

    public interface SetGetWeightage<T> {
        void onSetGetWeightageStatusListener(T response, int statusCode);
    }
    /**
     * Carries the echoed mrid, doctorEmail and count with the response; mrid and doctorEmail share
     * the response type T.
     */
    public interface SetGetHomeWeightage<T> {
        void onSetGetHomeWeightageStatusListener(T response,T mrid, T doctorEmail, int statusCode,int count);
    }
}
