package com.lorverio.ivital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.Symptoms.Symptoms_Activity;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that hosts the background network tasks below. Static state (activity, token,
 * token_secret, consumer, prgDialog) is shared by the static nested tasks, so it must be set
 * before any of them runs.
 */
public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    public static ProgressDialog prgDialog;
    static CommonsHttpOAuthConsumer consumer = null;
    private static Activity activity;
    private static java.lang.String pat_id = "";
    private static java.lang.String TAG = HomeActivity.class.getSimpleName();
    private static int mCallItemCount = 0;
    private static androidx.appcompat.app.AlertDialog errorMessageDialog = null;
    static java.lang.String token = null;
    static java.lang.String token_secret = null;

    /**
     * Shows a one-button dialog that cannot be cancelled. It needs the static activity to be set
     * first. Only the most recent dialog is kept in errorMessageDialog, so an earlier one shown
     * before it can no longer be dismissed through that field.
     */
    public static void showErrorMessage(java.lang.String msg) {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(com.lorverio.ivital.R.layout.dialoglayout, null);
        dialogBuilder.setView(dialogView);

        TextView tvMessage = (TextView) dialogView.findViewById(com.lorverio.ivital.R.id.tvmsg);
        Button btnneg = (Button) dialogView.findViewById(com.lorverio.ivital.R.id.btnnegative);
        Button btnpos = (Button) dialogView.findViewById(com.lorverio.ivital.R.id.btnpositive);
        tvMessage.setText(msg);
        btnpos.setText("OK");
        btnneg.setVisibility(View.GONE);

        // Pressing OK always opens DeviceMaintenance after the dialog is dismissed.
        btnpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorMessageDialog.dismiss();
                Intent mIntent = new Intent(activity, DeviceMaintenance.class);
                activity.startActivity(mIntent);
            }
        });

        errorMessageDialog = dialogBuilder.create();
        errorMessageDialog.setCancelable(false);
        errorMessageDialog.setTitle(activity.getResources().getString(com.lorverio.ivital.R.string.app_name));
        // Because the dialog is not cancellable, the back key would otherwise do nothing. This
        // listener dismisses the dialog on back, but unlike OK it does not open DeviceMaintenance.
        errorMessageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    errorMessageDialog.dismiss();
                }
                // Returning false means the key is not reported as consumed, so the key event
                // continues its normal handling.
                return false; // Pass on to be processed as normal
            }
        });
        errorMessageDialog.show();
    }

    private void isDBOpen() {
    }

    public java.lang.String handleDataEscalation(int src) {
        return "";
    }

    @Override
    public void onAutoFoundFWDevice(BluetoothDevice device) {
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
    }

    @Override
    public void onServicesDiscovered() {
    }

    /**
     * Collects the server filenames returned by postPdf. It must be initialised before a postPdf
     * result arrives, because add() is called on it there.
     */
    ArrayList<java.lang.String> arrayAttachId;

    /**
     * Uploads one PDF as a multipart form part named "pdf", signed with OAuth using the static
     * token and token_secret. A result is accepted only when the status is 200 and the JSON holds
     * a non-empty "pdf" array.
     */
    public class postPdf extends AsyncTask<java.lang.String, java.lang.String, java.lang.String> {
        File imageStirng;
        /**
         * statusCode stays 0 whenever doInBackground throws. onPostExecute then takes the non-200
         * branch and hides the dialog.
         */
        int statusCode = 0;

        public postPdf(File imageStirng) {
            this.imageStirng = imageStirng;
            // The progress dialog is shown from the constructor, so the task must be constructed
            // on the UI thread.
            showProgressbar(activity, "Please Wait!!", 0);
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {

            try {

                OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                consumer.setTokenWithSecret(token, token_secret);
                Log.d(TAG, "PDF Upload API = " + Constant.pdfUploadAddress);
                final HttpPost post = new HttpPost(Constant.epibaseurl + Constant.pdfUploadAddress);

                MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
                multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                FileInputStream inputStream = new FileInputStream(imageStirng);
                multipartEntity.addPart("pdf", new InputStreamBody(inputStream, "application/pdf", imageStirng.getName()));
                post.setEntity(multipartEntity.build());
                consumer.sign(post);
                DefaultHttpClient client = new DefaultHttpClient();
                final HttpResponse response = client.execute(post);

                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "PDF Upload StatusCode = " + statusCode);
                final java.lang.String responseBody = EntityUtils.toString(response.getEntity());
                return responseBody;

            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            } catch (OAuthMessageSignerException e) {
                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            } catch (OAuthExpectationFailedException e) {
                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            } catch (OAuthCommunicationException e) {
                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }

            return null;
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
            super.onPostExecute(result);
            if (statusCode == 200) {
                if (result != null) {
                    Log.d(TAG, "PDF Upload Output = " + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // The "h4" key is treated as an HTML error page turned into JSON, so the
                        // progress dialog is only hidden.
                        if (json.has("error") || json.has("h4")) {
                            hideProgressDialog();
                        } else {

                            if (json.length() == 0) {
                                hideProgressDialog();
                            } else {

                                JSONArray jarr = json.getJSONArray("pdf");
                                if (jarr.length() > 0) {
                                    // uploadPost() runs only when the last array entry has success
                                    // "1". If the last entry fails, no post is made, even when
                                    // earlier entries succeeded.
                                    for (int i = 0; i < jarr.length(); i++) {
                                        JSONObject jobj = jarr.getJSONObject(i);
                                        if (jobj.has("success")) {
                                            if (jobj.getString("success").contentEquals("1")) {
                                                java.lang.String id = jobj.getString("filename");
                                                arrayAttachId.add(id);
                                                Log.d(TAG, id + "");

                                                if (i == (jarr.length() - 1)) {

                                                    uploadPost();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    } catch (JSONException je) {
                        Log.e(TAG, "" + je.getMessage());
                        hideProgressDialog();
                    }

                } else {
                    hideProgressDialog();
                }

            } else {

                hideProgressDialog();
            }
        }
    }

    class WebAppInterface {
        public WebAppInterface(Activity activity) {
        }
    }

    /**
     * Asks the server whether a video-call room is waiting for this account and updates the call
     * badge. The constructor replaces the shared static consumer, so a request from another task
     * that signs after this point uses these doctor credentials.
     */
    public static class getP2PCallStatus extends AsyncTask<java.lang.String, Void, java.lang.String> {

        java.lang.String url = "";
        java.lang.String token = null;

        int statusCode;
        java.lang.String token_secret = null;
        java.lang.String account_id = null;
        java.lang.String accountemail = "";
        JSONObject reqObj;
        /**
         * These fields are declared but never used in this class. The instance token and
         * token_secret fields here hide the outer static ones.
         */
        java.lang.String caretakername = "", caretakeremail = "", caretakerphone = "";
        java.lang.String accountid = "";

        public getP2PCallStatus(java.lang.String doctor_id, java.lang.String rand_code, java.lang.String accountemail, java.lang.String dToken, java.lang.String dSecret, java.lang.String dMail) {
            consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
            consumer.setTokenWithSecret(dToken, dSecret);

            this.accountemail = accountemail;

            try {
                reqObj = new JSONObject();
                reqObj.put("doctor_id", doctor_id);
                reqObj.put("doctor_email", dMail);
                reqObj.put("code", rand_code);

            } catch (Exception e) {
            }
            // accountemail is put into the URL path exactly as given. Characters such as '@' are
            // not encoded here.
            url = Constant.regbaseurl + "/accounts/" + accountemail + Constant.p2pVideoCallStatus;


        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... strings) {

            java.lang.String response_body = null;
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                Log.d(TAG, "P2PVideocallInput =" + url);
                Log.d(TAG + "P2PVideocallInput", reqObj + "");

                HttpPost req = new HttpPost(url);
                req.addHeader("Content-Type", "application/json");
                req.addHeader("User-Agent", System.getProperty("http.agent"));
                // reqObj is empty if put() threw in the constructor, because that exception is
                // swallowed. An empty object is sent rather than failing.
                req.setEntity(new StringEntity(reqObj.toString()));
                consumer.sign(req);
                HttpResponse response = client.execute(req);
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, response.getStatusLine().getStatusCode() + "");
                response_body = EntityUtils.toString(response.getEntity());


            } catch (Exception e) {
                // This runs on the background thread and assumes prgDialog is not null.
                prgDialog.dismiss();
                Log.e(TAG, "P2PVideocall Exception 1 " + e.getMessage());
                response_body = null;
            }


            return response_body;
        }


        @Override
        protected void onPostExecute(java.lang.String result) {

            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread. runOnUiThread therefore runs this block
            // at once, before the result is parsed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressbar();
                    if (prgbar != null && prgbar.isShowing()) {
                        prgbar.dismiss();
                    }
                    prgDialog.dismiss();

                }
            });

            if (result != null) {

                try {
                    Log.d(TAG + "P2PVideocall Res", result + "");

                    JSONObject json = new JSONObject(result);
                    if (json.getString("success").equals("1")) {
                        JSONObject details = json.getJSONObject("details");
                        // A room_status of "0" shows the badge with count 1. Any other status
                        // clears it to 0. If success is not "1", the badge is left unchanged.
                        if (details.getString("room_status").equals("0")) {
                            details.getString("room_name");
                            details.getString("room_sid");

                            mCallItemCount = 1;
                            setupBadge();


                        } else {
                            mCallItemCount = 0;
                            setupBadge();


                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Logs in with username and password. On success it keeps the OAuth token pair and starts
     * GetRecordId. Its own token, token_secret and account_id fields hide the outer static ones,
     * which is why HomeActivity.token is assigned by name below.
     */
    public static class SurveySessionCreate extends AsyncTask<java.lang.String, Void, java.lang.String> {
        java.lang.String url = "";
        int statusCode;
        java.lang.String username = "";
        java.lang.String password = "";
        java.lang.String token = null;
        java.lang.String token_secret = null;
        java.lang.String account_id = null;
        java.lang.String accountemail = "";
        java.lang.String caretakeremail = "";
        java.lang.String caretakername = "";
        java.lang.String caretakerphone = "";

        public SurveySessionCreate(java.lang.String mail, java.lang.String pass, java.lang.String accountemail) {
            this.username = mail;
            this.password = pass;
            url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = accountemail;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {
            java.lang.String response_body = null;
            try {
                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
                DefaultHttpClient client = new DefaultHttpClient();
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                // The username is lower-cased both when sent and when logged, so login does not
                // depend on letter case.
                params1.add(new BasicNameValuePair("username", username.toLowerCase()));
                params1.add(new BasicNameValuePair("password", password));

                Log.d(TAG, "Login Input =" + username.toLowerCase());

                HttpPost req = new HttpPost(Constant.regbaseurl + "/oauth/internal/session_create");
                req.addHeader("Content-Type", "application/x-www-form-urlencoded");
                req.addHeader("User-Agent", System.getProperty("http.agent"));
                req.setEntity(new UrlEncodedFormEntity(params1));

                consumer.sign(req);

                HttpResponse response = client.execute(req);
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, response.getStatusLine().getStatusCode() + "");
                response_body = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                hideProgressbar();
                Log.e(TAG, "Push Exception 1 " + e.getMessage());
                response_body = null;
            }
            return response_body;
        }

        @Override
        protected void onPostExecute(java.lang.String result) {

            Log.d(TAG + "Push Res", result + "");
            super.onPostExecute(result);

            if (result != null) {
                Log.d(TAG, "Login_Response = " + result);
                // Each error check only applies when the status is also 400. A 200 response whose
                // text contains "invalid username" still passes on to token parsing. The equals()
                // test compares against mixed-case text after toLowerCase(), so it can never
                // match.
                if ((!result.toLowerCase().contains("invalid username") && !result.toLowerCase().contains("please input correct username") && !result.toLowerCase().equals("Invalid Username | please input correct username")) || statusCode != 400) {
                    if ((!result.toLowerCase().contains("invalid password") && !result.toLowerCase().equals(" Invalid password | please input correct password") && !result.toLowerCase().contains("please input correct password")) || statusCode != 400) {
                        if (!result.contains("<h4>") && !result.contains("error")) {
                            // Response is form-encoded: oauth_token, oauth_token_secret and account_id
                            if (result.contains("&")) {
                                java.lang.String[] res = result.split("&");
                                if (res.length == 3) {
                                    for (int i = 0; i < res.length; i++) {
                                        // "oauth_token_secret=" does not contain "oauth_token="
                                        // because of the '_' after "token", so testing the token
                                        // prefix first does not capture the secret.
                                        if (res[i].contains("oauth_token=")) {
                                            token = res[i].toString().replace("oauth_token=", "");
                                        } else if (res[i].contains("oauth_token_secret=")) {
                                            token_secret = res[i].toString().replace("oauth_token_secret=", "");
                                        } else if (res[i].contains("account_id")) {
                                            account_id = res[i].toString().replace("account_id=", "");
                                        }
                                    }
                                    Log.e(TAG, "tokenss" + (token != null) + " , " + (token_secret != null) + " , " + account_id);
                                    if (token != null && token_secret != null) {
                                        Injection.getSharedPreference().getString("acode");
                                        Injection.getSharedPreference().put("token", token);
                                        Injection.getSharedPreference().put("tokensecret", token_secret);
                                        HomeActivity.token = token;
                                        HomeActivity.token_secret = token_secret;
                                        if (account_id != null) {
                                            try {
                                                Injection.getSharedPreference().put("token", token);
                                                Injection.getSharedPreference().put("tokensecret", token_secret);
                                                account_id = URLDecoder.decode(account_id, "UTF-8");
                                                new HomeActivity.GetRecordId(account_id).execute();
                                            } catch (UnsupportedEncodingException e) {
                                                Log.e(TAG, TAG + e.getMessage());
                                            }
                                        }


                                    }
                                } else {
                                    hideProgressbar();
                                }
                            } else {
                                hideProgressbar();
                            }
                        } else {
                            // A response containing "error" or "<h4>" starts a fresh login with
                            // the same credentials. This happens before the status is checked and
                            // for every status, so it repeats as long as the server keeps
                            // answering that way.
                            new HomeActivity.SurveySessionCreate(username, password, accountemail).execute();
                            if (result.contains("Permission Denied") || result.toLowerCase().contains("denied") || result.toLowerCase().contains("permission") || statusCode == 403) {
                                hideProgressbar();
                            } else if (result.contentEquals("error") || statusCode == 400) {
                                hideProgressbar();
                            }
                        }
                    } else {
                        // Wrong credentials with status 400 hide the progress bar and then retry
                        // the same login.
                        hideProgressbar();
                        new HomeActivity.SurveySessionCreate(username, password, accountemail).execute();
                    }
                } else {
                    hideProgressbar();
                    new HomeActivity.SurveySessionCreate(username, password, accountemail).execute();
                }
            } else {
                hideProgressbar();
            }

        }
    }


    /**
     * Fetches the record list for the account and, on success, stores the session values and opens
     * Symptoms_Activity in menu mode. It signs with the static token and token_secret, so
     * SurveySessionCreate must set those first.
     */
    public static class GetRecordId extends AsyncTask<java.lang.String, Void, java.lang.String> {


        java.lang.String patEmail = "";

        public GetRecordId(java.lang.String mail) {
            patEmail = mail;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {
            java.lang.String output = null;
            try {
                OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                consumer.setTokenWithSecret(token, token_secret);
                HttpGet get = new HttpGet(
                        Constant.regbaseurl + "/accounts/" + patEmail
                                + "/records/");
                Log.d("Result", "PatientProfile " + Constant.regbaseurl + "/accounts/" + patEmail
                        + "/records/");
                get.setHeader("response_format", "application/json");
                consumer.sign(get);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                Log.d("Result", "PatientProfile " + response.getStatusLine().getStatusCode());
                // Only a 200 response sets output. Any other status, or any exception, leaves the
                // result null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    output = EntityUtils.toString(response.getEntity());
                    Log.d("Result", "PatientProfile " + output);
                }
            } catch (Exception e) {
                Log.d("Result", "PatientProfile " + e.getMessage());
            }

            return output;

        }

        @Override
        protected void onPostExecute(java.lang.String result) {
            super.onPostExecute(result);
            hideProgressbar();
            try {
                java.lang.String jsonresp = result;

                // A null result makes length() throw. The exception is caught by the empty outer
                // catch, so nothing more happens after the progress bar is hidden.
                if (jsonresp.length() != 0) {
                    // The server answers in XML, which is converted to JSON. A missing "Records"
                    // key skips navigation silently.
                    XmlToJson xmlToJson = new XmlToJson.Builder(java.lang.String.valueOf(jsonresp)).build();
                    JSONObject res = xmlToJson.toJson();
                    Log.i("jsonres", java.lang.String.valueOf(res));
                    if (res.has("Records")) {
                        try {

                            // getJSONObject("Record") expects exactly one record. Several records
                            // become an array, which throws here and is logged.
                            JSONObject record = res.getJSONObject("Records").getJSONObject("Record");

                            final java.lang.String accountEmail = record.getString("accountId");
                            final java.lang.String recId = record.getString("id");
                            java.lang.String label = (record.getString("label"));
                            Log.i("jsonres", accountEmail + " , " + recId + " , " + label);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    java.lang.String doctorEmail = Injection.getSharedPreference().getString("dmail");
                                    pat_id = Injection.getSharedPreference().getString("patid");
                                    // The token pair is re-read from preferences and written back
                                    // unchanged. This overwrites the static fields with the values
                                    // SurveySessionCreate stored.
                                    token = Injection.getSharedPreference().getString("token");
                                    token_secret = Injection.getSharedPreference().getString("tokensecret");
                                    Injection.getSharedPreference().put("accountId", accountEmail);
                                    Injection.getSharedPreference().put("token", token);
                                    Injection.getSharedPreference().put("tokensecret", token_secret);
                                    // doctorId stores the value read from "dmail", and mr_number
                                    // stores the value read from "patid".
                                    Injection.getSharedPreference().put("doctorId", doctorEmail);
                                    Injection.getSharedPreference().put("recordId", recId);
                                    Injection.getSharedPreference().put("mr_number", pat_id);
                                    Intent mMenureIntent = new Intent(activity, Symptoms_Activity.class);
                                    mMenureIntent.putExtra("type", "menu");
                                    activity.startActivity(mMenureIntent);


                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressbar();
                            Log.i("jsonexc", e.getMessage());
                        }


                    }

                    Log.i("onSuccess", java.lang.String.valueOf(jsonresp));
                } else {
                    Log.i("onEmptyResponse", "Returned empty response");
                }


                if (result.length() != 0) {
                    Log.d("Appointment", result);
                }
            } catch (Exception e) {
            }
        }


    }
}
