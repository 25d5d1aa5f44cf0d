/*
 * Fetches a doctor's appointment status with an OAuth-signed GET whose query string carries the
 * appointment id, doctor id and doctor email. doInBackground URL-encodes the three values, signs
 * and sends the request, and records the status and the body. onPostExecute passes both to the
 * single DrVideoCallStatusListener. After any caught exception the listener still runs with a null
 * body. The status is 0 in that case unless the failure came after the status was read.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.videoconsultation.Utilities.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DrVideoCallStatus  extends AsyncTask<String,String,String> {

    /**
     * Read before the body, so a failure while reading the body still leaves the real status here,
     * paired with a null result.
     */
    int statusCode = 0;

    String a_id = null;

    String TAG = "Result";

    String token_key = null, token_secret = null,
            account_id = null, doctor_id = null, doctoremail = null;

    Context context;

    DrVideoCallStatusListener<String> videoCallStatusListener;

    public DrVideoCallStatus(Context context,
                             String token_key,
                             String token_secret,
                             String account_id,
                             String doctor_id,
                             String doctoremail,
                             String a_id,
                             DrVideoCallStatusListener<String> videoCallStatusListener){
        this.context=context;
        this.token_key=token_key;
        this.token_secret=token_secret;
        this.account_id=account_id;
        this.doctor_id=doctor_id;
        this.doctoremail=doctoremail;
        this.a_id=a_id;
        this.videoCallStatusListener=videoCallStatusListener;
    }

    @Override
    protected String doInBackground(String... strings) {

        String result = null;

        try {

            List<BasicNameValuePair> basicNameValuePairs=new ArrayList<BasicNameValuePair>();
            basicNameValuePairs.add(new BasicNameValuePair("a_id", a_id));
            basicNameValuePairs.add(new BasicNameValuePair("doctor_id", doctor_id));
            basicNameValuePairs.add(new BasicNameValuePair("doctoremail", doctoremail));

            String json= URLEncodedUtils.format(basicNameValuePairs,"utf-8");

            Log.d(Constant.TAG,"Dr VideoCall Status Input = "+json);

            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("chrome", "chrome");

            consumer.setTokenWithSecret(token_key, token_secret);

            // The query string is appended to the URL before signing, so the parameters are
            // already part of the request when the OAuth consumer signs it.
            HttpGet get = new HttpGet(Constant.digitalAddress + "accounts/" + account_id
                    + "/appointment/appointment/doctor/get/status/?" + json);

            Log.d(Constant.TAG,"Dr VideoCall Status API = "+Constant.digitalAddress + "accounts/" + account_id
                    + "/appointment/appointment/doctor/get/status/?" + json);

            get.setHeader("response_format", "application/json");

            consumer.sign(get);

            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = httpClient.execute(get);

            statusCode = response.getStatusLine().getStatusCode();

            result = EntityUtils.toString(response.getEntity());

            Log.d(TAG, "Dr VideoCall Status StatusCode = "+result + ", " + statusCode);

        } catch (IOException e) {
            Log.e(TAG,e.getMessage()+"");
        } catch (OAuthMessageSignerException e) {
            Log.e(TAG,e.getMessage()+"");
        } catch (OAuthExpectationFailedException e) {
            Log.e(TAG,e.getMessage()+"");
        } catch (OAuthCommunicationException e) {
            Log.e(TAG,e.getMessage()+"");
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread. s is null whenever an exception was caught, so the listener must
        // check it before parsing.
        videoCallStatusListener.onDrVideoCallStatusListener(s,statusCode);
    }

    /**
     * The type parameter named String shadows java.lang.String inside this interface; the field
     * above binds it to java.lang.String.
     */
    public interface DrVideoCallStatusListener<String>{
        void onDrVideoCallStatusListener(String s,int statusCode);
    }
}
