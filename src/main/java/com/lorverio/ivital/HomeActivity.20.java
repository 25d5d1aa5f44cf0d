package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.async.InternetTimeStamp;
import com.lorverio.ivital.async.LatestAppointment;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.videoconsultation.MainActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener,
        FragmentDrawer.FragmentDrawerListener,
        View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    public static String today;

    /**
     * Shared by all tasks in this class. Every constructor or doInBackground that assigns it
     * replaces the credentials the next sign() call will use.
     */
    static CommonsHttpOAuthConsumer consumer = null;

    /**
     * Type codes passed to the session tasks. Only 0 and 1 are acted on.
     */
    static int checkAppointment = 0;
    static int bookAppointment = 1;

    public static SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static ProgressDialog prgDialog;
    private static Activity activity;

    public static LatestAppointment.LatestAppointmentListener<String> appointmentLatestListener;

    private static String gender = "";
    private static String pat_name = "";
    private static String pat_id = "";
    private static String pat_age = "";
    private static String dobyyyymmdd = "";

    public static class BookAppointment extends AsyncTask<String, Void, String> {
        JSONObject reqObj;
        int statusCode;
        String url = "";
        String token = null, token_secret = null, account_id = null, accountemail = "", caretakername = "", caretakeremail = "", caretakerphone = "", accountid = "";

        public BookAppointment(String doctorid, String code, String username, String token2, String tokensecret) {

            // The progress dialog is requested while the task is constructed, before execute() is
            // called.
            showProgressbar(activity, "Please Wait!!", 1);
            // The consumer is set up here in the constructor, while signing happens later in
            // doInBackground. If another task reassigns consumer in between, this request is
            // signed with that task's token.
            consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
            consumer.setTokenWithSecret(token2, tokensecret);

            this.accountemail = username;

            try {

                reqObj = new JSONObject();
                reqObj.put("doctor_id", doctorid);
                reqObj.put("appt_type", "video_call");
                reqObj.put("access_code", code);

            } catch (Exception e) {

            }

            // The username is placed straight into the URL path between "/accounts/" and the
            // booking suffix.
            url = Constant.regbaseurl + "/accounts/" + username + Constant.bookEmergencyVideoCall;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            prgDialog.show();
        }

        @Override
        protected void onPostExecute(final String result) {

            Log.d(TAG + "BookAppointment Res", String.valueOf(result));
            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, so this Runnable executes at once,
            // before the reply is parsed. Every dialog is closed whether or not the result is
            // null.
            activity.runOnUiThread(new Runnable() {

                public void run() {

                    hideProgressbar();

                    if (prgbar != null) {
                        if (prgbar.isShowing()) {
                            prgbar.dismiss();
                        }
                    }
                    prgDialog.dismiss();
                }
            });

            if (result != null) {

                prgDialog.dismiss();
                Log.d(TAG, "BookAppointment Response = " + result);
                try {
                    JSONObject obj = new JSONObject(result);

                    // A reply without a "status" key shows no alert. Only a status of "1" shows
                    // the server message; any other status shows the booking-failure alert.
                    if (obj.has("status")) {

                        if (obj.getString("status").equals("1")) {
                            prgDialog.dismiss();
                            String msg = obj.getString("message");
                            showAlert(msg, String.valueOf(activity), -1);
                        } else {
                            prgDialog.dismiss();
                            showAlert("Booking Failed!!", String.valueOf(activity), -1);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    prgDialog.dismiss();
                }


            }

        }


        @Override
        protected String doInBackground(String... args) {

            String json = null;
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                Log.d(TAG, "BookAppointmentInput =" + url);
                Log.d(TAG + "BookAppointmentInput", String.valueOf(reqObj));

                post.addHeader("Content-Type", "application/json");
                post.addHeader("User-Agent", System.getProperty("http.agent"));
                post.setEntity(new StringEntity(reqObj.toString()));
                consumer.sign(post);
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, response.getStatusLine().getStatusCode() + "");

                // The body is returned for any HTTP status code. A network or signing failure
                // returns null instead.
                json = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                prgDialog.dismiss();
                Log.e(TAG, "BookAppointment Exception 1 " + e.getMessage());
            }
            return json;
        }
    }

    /**
     * Logs in with a username and password, then opens the video call screen with the returned
     * OAuth token pair.
     */
    public static class VideoCallSessionCreate extends AsyncTask<String, Void, String> {
        String url = "";
        String username = "";
        String password = "";
        String token = null, token_secret = null, account_id = null, accountemail = "", caretakername = "", caretakeremail = "", caretakerphone = "", a_id = "";
        int type;
        int statusCode ;

        public VideoCallSessionCreate(String un, String pwd, String aEmail, int type, String a_id) {

            username = un;
            password = pwd;
            url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = aEmail;
            this.type = type;
            this.a_id = a_id;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);

            // A null result, which comes from a failed request, only hides the progress bar.
            if (result != null) {

                // A 400 reply whose text names a bad username or password starts a fresh
                // SessionCreate with the same credentials after hiding the progress bar.
                if ((result.toLowerCase().contains("invalid username") ||
                        result.toLowerCase().contains("please input correct username") || result.toLowerCase().equals("Invalid Username | please input correct username"))
                        && statusCode == 400) {
                    hideProgressbar();
                    new SessionCreate(username, password, accountemail, type).execute();
                } else if ((result.toLowerCase().contains("invalid password") || result.toLowerCase().equals(" Invalid password | please input correct password")
                        || result.toLowerCase().contains("please input correct password")) && statusCode == 400) {
                    hideProgressbar();
                    new SessionCreate(username, password, accountemail, type).execute();
                } else if (result.contains("<h4>") || result.contains("error")) {
                    new SessionCreate(username, password, accountemail, type).execute();
                    if (result.contains("Permission Denied") || result.toLowerCase().contains("denied") || result.toLowerCase().contains("permission") || statusCode == 403) {
                        hideProgressbar();
                    } else if (result.contentEquals("error") || statusCode == 400) {
                        hideProgressbar();
                    }
                } else if (result.contains("&")) {
                    // The session reply is read only when it splits into exactly three parts on
                    // "&". For example, "oauth_token=a&oauth_token_secret=b&account_id=c" gives
                    // token "a", secret "b" and account id "c". Any other part count just hides
                    // the progress bar.
                    String[] sub = result.split("&");
                    if (sub.length == 3) {
                        for (int i = 0; i < sub.length; i++) {

                            // "oauth_token=" cannot match the secret pair, because that pair has
                            // "_secret" between "token" and "=". So the order of these checks does
                            // not change which field gets filled.
                            if (sub[i].contains("oauth_token=")) {
                                token = sub[i].toString().replace("oauth_token=", "");
                            } else if (sub[i].contains("oauth_token_secret=")) {
                                token_secret = sub[i].toString().replace("oauth_token_secret=", "");
                            } else if (sub[i].contains("account_id")) {
                                account_id = sub[i].toString().replace("account_id=", "");
                            }
                        }
                        Log.e(TAG, "tokenss" + account_id);


                        // Tokens are stored and the call screen opens only when both token and
                        // secret were found. A reply missing either one leaves the progress bar as
                        // it is.
                        if (token != null && token_secret != null) {

                            Injection.getSharedPreference().getString("acode");

                            String dremail = Injection.getSharedPreference().getString("dmail");


                            Injection.getSharedPreference().put("token", token);
                            Injection.getSharedPreference().put("tokensecret", token_secret);

                            String mode = Injection.getSharedPreference().getString("islive");

                            // The call screen's username and password extras come from the class's
                            // static pat_id and dobyyyymmdd fields, not from this task's login
                            // pair.
                            Intent in = new Intent(activity, MainActivity.class);
                            in.putExtra("username", pat_id);
                            in.putExtra("password", dobyyyymmdd);
                            in.putExtra("appid", a_id);
                            in.putExtra("drid", Constant.doctorid);
                            in.putExtra("dremail", dremail);
                            in.putExtra("patname", pat_name);
                            in.putExtra("patgender", gender);
                            in.putExtra("patemail", accountemail);
                            in.putExtra("patage", pat_age);
                            in.putExtra("type", type);
                            in.putExtra("token", token);
                            in.putExtra("tokensecret", token_secret);
                            in.putExtra("mode", mode);
                            activity.startActivity(in);


                            // account_id is URL-decoded only after the call screen has started.
                            // The decoded value stays in this task's field and is not passed in
                            // the intent.
                            if (account_id != null) {
                                try {
                                    account_id = URLDecoder.decode(account_id, "UTF-8");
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
                hideProgressbar();
            }
        }


        @Override
        protected String doInBackground(String... args) {

            String json = null;
            try {

                // This consumer has no token set, so the session_create request is signed with the
                // consumer key and secret only. It also replaces the shared static consumer.
                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                nameValuePairs1.add(new BasicNameValuePair("username", username.toLowerCase()));
                nameValuePairs1.add(new BasicNameValuePair("password", password));
                Log.d(TAG, "Login Input =" + username);

                HttpPost post1 = new HttpPost(Constant.regbaseurl + "/oauth/internal/session_create");

                post1.addHeader("Content-Type", "application/x-www-form-urlencoded");
                post1.addHeader("User-Agent", System.getProperty("http.agent"));
                post1.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                consumer.sign(post1);
                HttpResponse response1 = httpClient.execute(post1);
                statusCode = response1.getStatusLine().getStatusCode();
                Log.d(TAG, response1.getStatusLine().getStatusCode() + "");

                json = EntityUtils.toString(response1.getEntity());
            } catch (Exception e) {
                hideProgressbar();
                Log.e(TAG, "Push Exception 1 " + e.getMessage());
            }
            return json;
        }
    }


    /**
     * type defaults to bookAppointment, but the constructor always overwrites it.
     */
    public static class SessionCreateBookAppointment extends AsyncTask<String, Void, String> {
        String url = "";
        String username = "";
        String password = "";
        String token = null, token_secret = null, account_id = null, accountemail = "", caretakername = "", caretakeremail = "", caretakerphone = "";
        int type = bookAppointment;
        int statusCode;

        // The login request runs right here; doInBackground does nothing.
        public SessionCreateBookAppointment(String un, String pwd, String username, int type) {

            this.username = un;
            this.password = pwd;
            url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = username;
            this.type = type;

            try {

                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                nameValuePairs1.add(new BasicNameValuePair("username", this.username.toLowerCase()));
                nameValuePairs1.add(new BasicNameValuePair("password", password));
                Log.d(TAG, "Login Input =" + this.username);

                HttpPost post1 = new HttpPost(Constant.regbaseurl + "/oauth/internal/session_create");

                post1.addHeader("Content-Type", "application/x-www-form-urlencoded");
                post1.addHeader("User-Agent", System.getProperty("http.agent"));
                post1.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                consumer.sign(post1);
                HttpResponse response1 = httpClient.execute(post1);
                statusCode = response1.getStatusLine().getStatusCode();
                Log.d(TAG, response1.getStatusLine().getStatusCode() + "");

                String result = EntityUtils.toString(response1.getEntity());
                if (result != null) {

                    // This branching matches VideoCallSessionCreate's, but every retry starts
                    // another SessionCreateBookAppointment. Its constructor sends the login again
                    // straight away.
                    if ((result.toLowerCase().contains("invalid username") ||
                            result.toLowerCase().contains("please input correct username") || result.toLowerCase().equals("Invalid Username | please input correct username"))
                            && statusCode == 400) {
                        hideProgressbar();
                        new SessionCreateBookAppointment(this.username, password, accountemail, type).execute();
                    } else if ((result.toLowerCase().contains("invalid password") || result.toLowerCase().equals(" Invalid password | please input correct password")
                            || result.toLowerCase().contains("please input correct password")) && statusCode == 400) {
                        hideProgressbar();
                        new SessionCreateBookAppointment(this.username, password, accountemail, type).execute();
                    } else if (result.contains("<h4>") || result.contains("error")) {
                        new SessionCreateBookAppointment(this.username, password, accountemail, type).execute();
                        if (result.contains("Permission Denied") || result.toLowerCase().contains("denied") || result.toLowerCase().contains("permission") || statusCode == 403) {
                            hideProgressbar();
                        } else if (result.contentEquals("error") || statusCode == 400) {
                            hideProgressbar();
                        }
                    } else if (result.contains("&")) {
                        String[] sub = result.split("&");
                        if (sub.length == 3) {
                            for (int i = 0; i < sub.length; i++) {

                                if (sub[i].contains("oauth_token=")) {
                                    token = sub[i].toString().replace("oauth_token=", "");
                                } else if (sub[i].contains("oauth_token_secret=")) {
                                    token_secret = sub[i].toString().replace("oauth_token_secret=", "");
                                } else if (sub[i].contains("account_id")) {
                                    account_id = sub[i].toString().replace("account_id=", "");
                                }
                            }
                            Log.e(TAG, "tokenss" + account_id);


                            // The token pair is saved to shared preferences before the appointment
                            // lookup starts, so later reads of "token" and "tokensecret" see this
                            // login.
                            if (token != null && token_secret != null) {

                                Injection.getSharedPreference().getString("acode");

                                Injection.getSharedPreference().put("token", token);
                                Injection.getSharedPreference().put("tokensecret", token_secret);

                                // type picks the last InternetTimeStamp argument: bookAppointment
                                // passes 1 and checkAppointment passes 0. Any other type stores
                                // the tokens but starts no request.
                                if (this.type == bookAppointment) {

                                    // today is written in yyyy-MM-dd form, a four-digit year
                                    // followed by a two-digit month and day.
                                    today = todayFormat.format(Calendar.getInstance().getTime());
                                    InternetTimeStamp wst = new InternetTimeStamp(activity, token, token_secret, accountemail, today, "video_call", pat_id, prgbar, appointmentLatestListener, 1);
                                    wst.execute();

                                } else if (this.type == checkAppointment) {

                                    today = todayFormat.format(Calendar.getInstance().getTime());
                                    InternetTimeStamp wst = new InternetTimeStamp(activity, token, token_secret, accountemail, today, "video_call", pat_id, prgbar, appointmentLatestListener, 0);
                                    wst.execute();

                                }

                                if (account_id != null) {
                                    try {
                                        account_id = URLDecoder.decode(account_id, "UTF-8");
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
                    hideProgressbar();
                }
            } catch (Exception e) {
                hideProgressbar();
                Log.e(TAG, "Push Exception 1 " + e.getMessage());
            }
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);

        }


    }


    /**
     * Asks the server whether a peer-to-peer call room for this doctor is still open, and updates
     * the call badge and dialogs to match.
     */
    public static class P2PCallStatus extends AsyncTask<String, Void, String> {
        JSONObject reqObj;
        int statusCode,calltype = 0;
        String url = "";
        String token = null, token_secret = null, account_id = null, accountemail = "", caretakername = "", caretakeremail = "", caretakerphone = "", accountid = "";

        /**
         * A calltype of 1 makes a closed room show the expired-call alert. Any other value updates
         * the badge without telling the user.
         */
        public P2PCallStatus(String drid, String code, String username, String token2, String tokensecret,String dremail,int calltype) {

            this.calltype = calltype;
            consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
            consumer.setTokenWithSecret(token2, tokensecret);

            this.accountemail = username;

            try {
                reqObj = new JSONObject();
                reqObj.put("doctor_id", drid);
                reqObj.put("doctor_email", dremail);
                reqObj.put("code", code);
            } catch (Exception e) {

            }

            url = Constant.regbaseurl + "/accounts/" + username + Constant.p2pVideoCallStatus;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String result) {

            Log.d(TAG + "P2PVideocall Res", String.valueOf(result));
            super.onPostExecute(result);

            activity.runOnUiThread(new Runnable() {

                public void run() {

                    hideProgressbar();
                }
            });

            // A null body comes from a failed request. The progress bar is still hidden above
            // before this early return.
            if (result == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "success" or "details" key throws JSONException, which is only logged.
                // In that case the badge and dialogs stay as they were.
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject obj = jsonObject.getJSONObject("details");
                    // A room_status of "0" is treated as an open room the user missed. Any other
                    // value clears the badge.
                    if (obj.getString("room_status").equals("0")) {

                        obj.getString("room_name");
                        obj.getString("room_sid");
                        mCallItemCount = 1;
                        setupBadge();
                        // With no ringing dialog, the missed-call alert is shown only when no
                        // peer-to-peer alert exists yet.
                        if (alertDialog == null) {

                            if (p2palertDialog == null) {
                                Log.d("dialogsh1","dialogsh");
                                showMissedVideoCallAlert("You missed video call from doctor, would you like to join!!");

                            }

                        } else {
                            // With a ringing dialog, the ring dialog and ringer are stopped and a
                            // progress dialog is shown for 500 ms. After that, the missed-call
                            // alert appears only if a peer-to-peer alert exists and is not
                            // showing.
                            if (p2palertDialog == null) {
                                alertDialog.cancel();
                                alertDialog = null;
                                mCallRingPlayer.stop();
                                prgDialog.show();

                                // This Handler is created in onPostExecute, which runs on the main
                                // thread. The delayed dismiss therefore also runs on the main
                                // thread.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        prgDialog.dismiss();
                                        if (p2palertDialog != null && !p2palertDialog.isShowing()) {

                                            showMissedVideoCallAlert("You missed video call from doctor, would you like to join!!");
                                            Log.d("dialogsh", "dialogsh");
                                        }
                                    }
                                }, 500);
                            }
                        }

                    } else {
                        mCallItemCount = 0;
                        setupBadge();
                        if(calltype ==1){
                            showAlert("Sorry, this video call expired!!", String.valueOf(activity), -1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }


        }


        /**
         * statusCode is recorded but does not affect the result. Any body, including an error
         * page, is handed to onPostExecute for JSON parsing.
         */
        @Override
        protected String doInBackground(String... args) {

            String json = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                Log.d(TAG, "P2PVideocallInput =" + url);
                Log.d(TAG + "P2PVideocallInput", String.valueOf(reqObj));

                post.addHeader("Content-Type", "application/json");
                post.addHeader("User-Agent", System.getProperty("http.agent"));
                post.setEntity(new StringEntity(reqObj.toString()));
                consumer.sign(post);
                HttpResponse response = httpClient.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, response.getStatusLine().getStatusCode() + "");

                json = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                prgDialog.dismiss();
                Log.e(TAG, "P2PVideocall Exception 1 " + e.getMessage());
            }
            return json;
        }
    }



    /**
     * alertDialog holds the incoming-call dialog, and p2palertDialog holds the missed-call alert.
     * Both being null means neither is on screen.
     */
    private static AlertDialog alertDialog;
    private static AlertDialog p2palertDialog;

    private static String TAG = "HomeActivity";

    private static MediaPlayer mCallRingPlayer = null;

    /**
     * This is 1 while a missed call is waiting to be joined and 0 otherwise. setupBadge reads it.
     */
    private static int mCallItemCount = 0;
}
