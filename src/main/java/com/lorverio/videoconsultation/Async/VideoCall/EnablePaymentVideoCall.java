/*
 * Checks through an OAuth-signed GET whether a doctor's wallet status lets a call of the given
 * appointment type go ahead. On a positive answer it notifies one of up to four caller-supplied
 * listeners. onPreExecute shows the shared progress dialog. doInBackground builds the query,
 * fetches the reply body on a worker thread and keeps the HTTP status in statusCode. onPostExecute
 * then parses the JSON on the UI thread and decides, from the force_wallet and charge keys,
 * whether to call enable() and close the dialog.
 */
package com.lorverio.videoconsultation.Async.VideoCall;

import android.app.Activity;
import android.app.ProgressDialog;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EnablePaymentVideoCall extends AsyncTask<String, String, String> {

    Context context;
    String TAG = "Result";
    /**
     * Written in doInBackground and read in onPostExecute. It stays 0 when no status line was
     * read, and onPostExecute then handles it like any other non-200 reply.
     */
    int statusCode = 0;

    /* Input Parameter */
    String token_key = null, token_secret = null, account_id = null, doctorEmail = null, doctor_id = null, dname = null;
    String mrNumber = null, tel_number = null, username = null, category = null, appointmentfee = null, date;
    ProgressDialog progressDialog;
    Activity activity;

    /**
     * Any of these may be null; enable() notifies only the first non-null one in declaration
     * order, so passing more than one has no further effect.
     */
    EnablePaymentVideoCallListener<String> enableListener;
    EnablePaymentEmergencyVideoCallListener<String> enableEmergencyListener;
    EnablePaymentEmergencyAptCallListener<String> enableVideoListener;
    EnablePaymentAptCallListener<String> enableAptVideoListener;


    public interface EnablePaymentVideoCallListener<T> {
        void onEnablePaymentVideoCallListener(boolean isValid, T t);
    }

    public interface EnablePaymentEmergencyVideoCallListener<T> {
        void onEnablePaymentEmergencyVideoCallListener(boolean isValid, T dFee, T value);
    }

    public interface EnablePaymentEmergencyAptCallListener<T> {
        void onEnablePaymentEmergencyAptCallListener(boolean isValid, T dFee, T appointmentType);
    }

    public interface EnablePaymentAptCallListener<T> {
        void onEnablePaymentAptCallListener(boolean isValid, T type, T dateTime);
    }

    /**
     * progressDialog and activity must be non-null, because onPreExecute uses both without a
     * check; date is only ever handed to the appointment listener.
     */
    public EnablePaymentVideoCall(Activity activity, Context context, ProgressDialog progressDialog, String token_key, String token_secret, String account_id, String doctor_id, String doctorEmail, String tel_username, String tel_number, String category, String mrNumber, String dname, String appointmentfee, EnablePaymentVideoCallListener<String> enableListener, EnablePaymentEmergencyVideoCallListener<String> enableEmergencyListener, EnablePaymentEmergencyAptCallListener<String> enableVideoListener, EnablePaymentAptCallListener<String> enableAptVideoListener, String date) {
        this.activity = activity;
        this.context = context;
        this.progressDialog = progressDialog;

        this.token_key = token_key;
        this.token_secret = token_secret;
        this.account_id = account_id;
        this.doctor_id = doctor_id;
        this.tel_number = tel_number;
        this.category = category;
        this.mrNumber = mrNumber;
        this.dname = dname;
        this.doctorEmail = doctorEmail;
        this.appointmentfee = appointmentfee;
        this.enableListener = enableListener;
        this.enableEmergencyListener = enableEmergencyListener;
        this.enableVideoListener = enableVideoListener;
        this.enableAptVideoListener = enableAptVideoListener;
        this.date = date;
    }


    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the dialog only when it is not already up and the activity is not finishing, so a
        // dialog the caller already opened is reused and a closing activity gets no new window.
        if (!progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;

        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("doctor_id", doctor_id));
            param.add(new BasicNameValuePair("doctor_email", doctorEmail));
            // category is sent under the name type_appointment.
            param.add(new BasicNameValuePair("type_appointment", category));

            String paramString = URLEncodedUtils.format(param, "utf-8");
            Log.d(Constant.TAG, "EnablePayment VideoCall Input = " + paramString);

            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
            // The user's token and secret must be set before sign(), which adds the OAuth
            // authorization data to the request.
            consumer.setTokenWithSecret(token_key, token_secret);

            // The encoded query is appended after ?, so it is part of the URL that gets signed and
            // sent.
            String url = Constant.digitalAddress + "accounts/" + account_id + "/appointment/appointment/doctor/wallet/status/?" + paramString;

            HttpGet request = new HttpGet(url);
            Log.d(TAG, "EnablePayment VideoCall API =" + url);
            request.setHeader("response_format", "application/json");

            /* Signing a request */
            consumer.sign(request);

            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);

            // The status is read before the body, so if reading the entity throws, statusCode
            // holds the real code while result stays null and onPostExecute takes its null branch.
            statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "EnablePayment VideoCall StatusCode = " + statusCode);

            /* Getting response */
            result = EntityUtils.toString(response.getEntity());

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // Every catch logs and calls the dismissal helper, and result stays null, so
            // onPostExecute calls the helper once more through its null branch.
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
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            Constant.progressDialogDismiss(progressDialog, context);
        }

        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            Log.d(TAG, "EnablePayment VideoCall Output = " + result);
            // Only a 200 reply is parsed; any other code, including 0, just closes the dialog and
            // notifies no listener.
            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // With force_wallet missing, the dialog only closes. With false, the dialog
                    // closes and then enable() runs. With true and no charge key, enable() runs
                    // and then the dialog closes. With true and a charge key, neither step runs
                    // here.
                    if (jsonObject.has("force_wallet")) {
                        if (jsonObject.getBoolean("force_wallet") == true) {
                            if (!jsonObject.has("charge")) {
                                enable();
                                Constant.progressDialogDismiss(progressDialog, context);
                            }
                        } else {
                            Constant.progressDialogDismiss(progressDialog, context);
                            enable();
                        }
                    } else {
                        Constant.progressDialogDismiss(progressDialog, context);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a force_wallet value getBoolean cannot read, ends here
                    // with the dialog closed and no listener called.
                    Log.e(TAG, "" + e.getMessage());
                    Constant.progressDialogDismiss(progressDialog, context);
                }
            } else {
                Constant.progressDialogDismiss(progressDialog, context);
            }
        } else {
            Constant.progressDialogDismiss(progressDialog, context);
        }
    }

    /**
     * Checks the listeners in fixed order (plain, emergency, emergency-appointment, appointment)
     * and stops at the first non-null one; with all four null nothing happens. The plain listener
     * gets (true, ""), the emergency ones get (true, appointmentfee, ""), and the appointment one
     * gets (true, "", date).
     */
    private void enable() {
        if (enableListener != null) {
            enableListener.onEnablePaymentVideoCallListener(true, "");
        } else if (enableEmergencyListener != null) {
            enableEmergencyListener.onEnablePaymentEmergencyVideoCallListener(true, appointmentfee, "");
        } else if (enableVideoListener != null) {
            enableVideoListener.onEnablePaymentEmergencyAptCallListener(true, appointmentfee, "");
        } else if (enableAptVideoListener != null) {
            enableAptVideoListener.onEnablePaymentAptCallListener(true, "", date);
        }
    }
}
