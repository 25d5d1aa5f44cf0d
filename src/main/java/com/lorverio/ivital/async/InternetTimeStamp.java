/*
 * Gets the current time from the server's cal.php endpoint, then starts a LatestAppointment task
 * with that time. The task receives the given date in both of its date arguments, and the
 * appointment type and MR number wrapped in square brackets. All of this runs inside the
 * constructor, on the thread that creates the object; the AsyncTask callbacks do nothing, so
 * execute adds no work. A non-200 status, a null body or text that does not parse as dd-MM-yyyy
 * HH:mm:ss falls back to the device's current time. A caught network or signing error hides the
 * progress bar and starts no follow-up task.
 */
package com.lorverio.ivital.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.base.BaseActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class InternetTimeStamp  extends AsyncTask<String, String, String>{

    String token_key = null, token_secret = null, account_id = null,
            date = null, apptType=null;
    int statusCode;
    ProgressDialog progressDialog;
    String TAG = "Result";
    Context context;
    LatestAppointment.LatestAppointmentListener<String> appointmentLatestListener =null;
    String mrNumber = null;
    /**
     * Passed through unchanged to LatestAppointment; this class does not read it.
     */
    int type = -1;


    public InternetTimeStamp(Context ctxt, String tokenkey, String tokensecret, String accountid,
                             String _date, String _apptType, String _mrno, ProgressDialog _pdia,
                             LatestAppointment.LatestAppointmentListener<String> listener, int _type)
    {
        super();

        context = ctxt;
        token_key = tokenkey;
        token_secret = tokensecret;
        account_id = accountid;
        date = _date;
        apptType = _apptType;
        mrNumber = _mrno;
        progressDialog = _pdia;
        appointmentLatestListener = listener;
        type = _type;

        String result = null;
        String serverUrl =null;
        // Starts as the device's current time and is replaced only when the server text parses.
        Date convertDate = new Date();
        HttpClient client =  new DefaultHttpClient();
        try {
            // Unlike the other requests, no user token is set, so the request is signed with the
            // consumer credentials alone.
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer("CONSUMER_KEY", "CONSUMER_SECRET");
            serverUrl= Constant.regbaseurl +"/helyxonapi/cloud/cal.php";

            Log.i(TAG, "Internet Time Stamp API = "+serverUrl);

            HttpPost request = new HttpPost(serverUrl);

            consumer.sign(request);
            HttpResponse response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "Internet Time Stamp StatusCode = "+statusCode);
            result = EntityUtils.toString(response.getEntity());

            if(statusCode==200){
                if(result!=null) {


                        // sdfInput only formats the log line below, using a 12-hour clock with an
                        // AM/PM marker and the default locale.
                        SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
                        Log.d(TAG, "Internet Time Stamp Output = "+result);
                        // Removing quotes and square brackets reduces a JSON array holding one
                        // quoted string to the bare date-time text.
                        result = result.replace("\"","");
                        result = result.replace("[","");
                        result = result.replace("]","");
                        // DateFormat.parse reads from the start of the text and ignores any
                        // trailing characters; text that does not match the pattern from the start
                        // throws ParseException.
                        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

                    try {
                        convertDate = sdfOutput.parse(result);
                        Log.d(TAG, "Internet Date Output = "+sdfInput.format(convertDate));

                    } catch (ParseException exp) {
                        Log.e(TAG, ""+exp.getMessage());
                        convertDate = new java.util.Date();
                    }
                } else {
                    convertDate = new java.util.Date();
                }
            } else {
                convertDate = new java.util.Date();
            }

            // String concatenation wraps the values, so apptType "1" becomes "[1]" and a null
            // value becomes "[null]".
            String bracketApptType = "["+apptType+"]";
            String _mrnumber = "["+mrNumber+"]";
            LatestAppointment appointment = new LatestAppointment(context, token_key, token_secret, account_id, date,
                    date, bracketApptType, _mrnumber, convertDate, appointmentLatestListener, type);
            // The follow-up task is started from inside this constructor, after the time has been
            // settled by one of the three paths above.
            appointment.execute();

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // Each caught failure hides the shared progress bar through a static BaseActivity
            // call, since no LatestAppointment will run to finish the flow.
            BaseActivity.hideProgressbar();
        } catch (OAuthMessageSignerException e) {
            Log.e(TAG, "" + e.getMessage());
            BaseActivity.hideProgressbar();
        } catch (OAuthExpectationFailedException e) {
            Log.e(TAG, "" + e.getMessage());
            BaseActivity.hideProgressbar();
        } catch (OAuthCommunicationException e) {
            Log.e(TAG, "" + e.getMessage());
            BaseActivity.hideProgressbar();
        } finally {
            // Runs on every path, after LatestAppointment has been started or after a failure.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Returns null with nothing to do, because the request and follow-up already ran in the
     * constructor.
     */
    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


    }
}
