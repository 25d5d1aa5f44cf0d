/*
 * Fetches a doctor's appointment status with an OAuth-signed GET whose query carries the
 * appointment id, doctor id and doctor email. It passes the response text, HTTP status and that
 * appointment id back through one listener on the UI thread. All inputs are fixed at construction
 * and the arguments to execute are not read. A caught network or signing error leaves result null
 * and statusCode 0, and the listener still receives them.
 */
package com.lorverio.ivital.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.ivital.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DrVideoCallStatus extends AsyncTask<String, String, String> {

    /**
     * Set on the worker thread once a response arrives and read in onPostExecute after
     * doInBackground has finished.
     */
    int statusCode = 0;
    String a_id = null;
    String TAG = "Result",
            token_key = null, token_secret = null, account_id = null, doctor_id = null, doctoremail = null;

    Context context;
    DrVideoCallStatusListener<String> videoCallStatusListener = null;

    public DrVideoCallStatus(Context ctxt, String tokenkey, String tokensecret, String _accountid, String drid,
                             String docemail, String _appid, DrVideoCallStatusListener<String> listener){
        super();
        context = ctxt;
        token_key = tokenkey;
        token_secret = tokensecret;
        account_id = _accountid;
        doctor_id = drid;
        doctoremail = docemail;
        a_id = _appid;
        videoCallStatusListener = listener;
    }


    @Override
    protected String doInBackground(String... params) {
        String result = null;
        HttpClient client = null;

        try {
            // The order of these pairs sets the query order, for example
            // a_id=7&doctor_id=3&doctoremail=... for ids 7 and 3.
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("a_id", a_id));
            qparams.add(new BasicNameValuePair("doctor_id", doctor_id));
            qparams.add(new BasicNameValuePair("doctoremail", doctoremail));

            // Each name and value is URL-encoded as UTF-8, so characters such as @ or spaces in
            // the email are escaped before being appended to the URL.
            String paramString = URLEncodedUtils.format(qparams, "utf-8");
            Log.d(TAG, "Dr VideoCall Status Input = " + paramString);
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY", "CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // The query is part of the URL before signing, so its parameters are included in what
            // the OAuth signature covers.
            String urlWithParams = Constant.regbaseurl + "/accounts/"+account_id+
                    "/appointment/appointment/doctor/get/status/?"+paramString;
            HttpGet request = new HttpGet(urlWithParams);
            Log.d(TAG,"Dr VideoCall Status API = "+  Constant.regbaseurl + "/accounts/"+account_id+
                    "/appointment/appointment/doctor/get/status/?"+paramString);
            request.setHeader("response_format", "application/json");

            consumer.sign(request);
            // The client is created only after signing succeeds, which is why the finally block
            // checks it for null.
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            result = EntityUtils.toString(response.getEntity());
            Log.d(TAG, "Dr VideoCall Status StatusCode = " + result+", "+statusCode);
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthMessageSignerException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthExpectationFailedException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (OAuthCommunicationException e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener is called without a null check, so one must always be supplied; echoing
        // a_id lets a caller running several checks match each reply to its appointment.
        videoCallStatusListener.onDrVideoCallStatusListener(result, statusCode, a_id);
    }

    public interface DrVideoCallStatusListener<T> {
       void onDrVideoCallStatusListener(T result, int statuscode, String id);
    }

}
