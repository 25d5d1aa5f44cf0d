/*
 * Posts a patient's daily symptom survey as a JSON body in an OAuth-signed POST on a background
 * thread. The progress dialog is shown beforehand, and the raw response body and HTTP status go to
 * the listener afterwards. The JSON object combines the account id, doctor email, symptom array,
 * date and coordinates given to the constructor. Any caught failure, including one while building
 * the JSON, yields a null body at the listener.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientSurvey extends AsyncTask<String, String, String> {

    String TAG = "Result";

    String token_key = null, token_secret = null, account_id = null, doctorEmail = null, date = null;

    JSONArray array = null;

    double latitude = 0;
    double longitude = 0;

    Context context;

    ProgressDialog progressDialog;

    SetPatientSurvey<String> setPatientSurveyStatusListener;

    int statusCode = 0;

    /**
     * context must be an Activity and progressDialog non-null for onPreExecute; array becomes
     * symptom_no exactly as passed.
     */
    public PatientSurvey(Context context, String token_key, String token_secret,
                         String account_id, String doctorEmail, String date, double latitude, double longitude,
                         ProgressDialog progressDialog, JSONArray array,
                         SetPatientSurvey<String> setPatientSurveyStatusListener) {

        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.array = array;
        this.doctorEmail = doctorEmail;
        this.date = date;
        this.progressDialog = progressDialog;
        this.latitude = latitude;
        this.longitude = longitude;
        this.setPatientSurveyStatusListener = setPatientSurveyStatusListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!progressDialog.isShowing()  && !((Activity)context).isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;
        // Left null until the request is signed, so the finally block can tell whether there is a
        // client to shut down.
        HttpClient httpClient = null;

        try {
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            consumer.setTokenWithSecret(token_key, token_secret);

            // The URL ends in a bare '?' with no query; all the data travels in the JSON body.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/survey/add/survey/daily/symptoms/?";

            HttpPost httpPost = new HttpPost(url);
            Log.d(TAG, "PatientSurvey API = " + url);
            httpPost.setHeader("response_format", "application/json");

            JSONObject input = new JSONObject();
            input.put("patient_email", account_id);
            input.put("account_email", account_id);
            input.put("doctor_email", doctorEmail);
            // A JSONArray nests as a JSON list; with org.json a null array removes the key, so
            // symptom_no would be absent from the body.
            input.put("symptom_no", array);
            input.put("date", date);
            // put with a double throws JSONException for NaN or infinite values, and the
            // JSONException catch turns that into a null result.
            input.put("latitude", latitude);
            input.put("longitude", longitude);

            StringEntity params1 = new StringEntity(input.toString());
            Log.d(TAG, "PatientSurvey Input = " + input);
            params1.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(params1);

            // Signing comes after the entity is attached, so the request is complete when it is
            // signed.
            consumer.sign(httpPost);
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "PatientSurvey Status Code = " + statusCode);

            result = EntityUtils.toString(response.getEntity());

            // Returning here still runs the finally block first, so the client is shut down only
            // after the body has been read.
            return result;

        } catch (IOException e) {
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

        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage());
            Constant.progressDialogDismiss(progressDialog, context);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Reached only after a caught failure; statusCode is then 0 unless the failure came after
        // the status line was read, for example while reading the body.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (setPatientSurveyStatusListener != null) {
            setPatientSurveyStatusListener.onSetPatientSurveyStatusListener(s, statusCode);
        }

    }

    public interface SetPatientSurvey<T> {
        void onSetPatientSurveyStatusListener(T response, int statusCode);
    }
}
