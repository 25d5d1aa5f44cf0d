/*
 * Sends an update to a patient's daily symptom survey as an OAuth-signed JSON POST on a background
 * thread. It shows the progress dialog first and reports the raw response body and HTTP status to
 * the listener on the UI thread. The body carries symptom ids from arrayId next to the symptom
 * values from array, along with the account id, doctor email, date and coordinates. A caught
 * failure gives the listener a null body, with status 0 unless the status line had already been
 * read.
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

public class PatientUpdateSurvey extends AsyncTask<String, String, String> {

    String TAG = "Result";

    String token_key = null, token_secret = null, account_id = null, doctorEmail = null, date = null;

    JSONArray array = null;

    JSONArray arrayId = null;

    double latitude = 0;
    double longitude = 0;

    Context context;

    ProgressDialog progressDialog;

    SetPatientUpdateSurvey<String> setPatientSurveyStatusListener;

    int statusCode = 0;

    /**
     * context must be an Activity and progressDialog non-null for onPreExecute; both arrays are
     * sent exactly as passed.
     */
    public PatientUpdateSurvey(Context context, String token_key, String token_secret,
                               String account_id, String doctorEmail, String date, double latitude, double longitude,
                               ProgressDialog progressDialog, JSONArray array, JSONArray arrayId,
                               SetPatientUpdateSurvey<String> setPatientSurveyStatusListener) {

        this.context = context;
        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.array = array;
        this.arrayId = arrayId;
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

            // Same path shape as the add request in PatientSurvey but under update, and with no
            // trailing '?'.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/survey/update/survey/daily/symptoms/";

            HttpPost httpPost = new HttpPost(url);
            Log.d(TAG, "PatientSurvey API = " + url);
            httpPost.setHeader("response_format", "application/json");

            JSONObject input = new JSONObject();
            input.put("patient_email", account_id);
            input.put("account_email", account_id);
            input.put("doctor_email", doctorEmail);
            // symptom_id and symptom_no go side by side as two separate lists; with org.json a
            // null array removes its key from the body.
            input.put("symptom_id", arrayId);
            input.put("symptom_no", array);
            input.put("date", date);
            // A NaN or infinite coordinate makes put throw JSONException, which is caught below
            // and gives a null result.
            input.put("latitude", latitude);
            input.put("longitude", longitude);


            StringEntity params1 = new StringEntity(input.toString());

            Log.d(TAG, "PatientSurvey Input = " + input);
            params1.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(params1);

            // Signed after the entity is attached; the client is created only afterwards, so a
            // failure up to here leaves nothing to shut down.
            consumer.sign(httpPost);
            HttpClient httpClient = new DefaultHttpClient();
            // The inner finally shuts the client down after the body is read, and also when
            // execute or the read throws, before the outer catch handles the exception.
            try {
                HttpResponse response = httpClient.execute(httpPost);
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "PatientSurvey Status Code = " + statusCode);

                result = EntityUtils.toString(response.getEntity());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            // Returns the body for any status code, error responses included.
            return result;

        } catch (IOException e) {
            // Each catch logs the error and passes the dialog to the dismiss helper before the
            // final return null.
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
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (setPatientSurveyStatusListener != null) {
            // Runs on the UI thread with the body or null and the status code; without a listener
            // the result is dropped.
            setPatientSurveyStatusListener.onSetPatientUpdateSurveyStatusListener(s, statusCode);
        }

    }

    public interface SetPatientUpdateSurvey<T> {
        void onSetPatientUpdateSurveyStatusListener(T response, int statusCode);
    }
}
