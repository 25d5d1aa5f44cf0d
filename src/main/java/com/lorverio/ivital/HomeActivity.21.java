package com.lorverio.ivital;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.async.InternetTimeStamp;
import com.lorverio.ivital.async.LatestAppointment;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.model.UsersModel;
import com.lorverio.ivital.navigation.FragmentDrawer;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener,
        FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    private static java.lang.String TAG = HomeActivity.class.getSimpleName();
    static CommonsHttpOAuthConsumer consumer = null;
    private static SharedPreferences mSharedPreferences;
    /**
     * A shared static SimpleDateFormat; only onPostExecute uses it here, which runs on the main
     * thread.
     */
    public static SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static java.lang.String today;
    private static Activity activity;

    private static MediaPlayer mPlayer2;
    /**
     * Absolute deadline in epoch milliseconds for the open fever-watch window, shared by the low
     * and high checks.
     */
    private static long fw_espected_time = 0;
    private static java.lang.String pat_id = "";
    private static boolean isVideoCallinProgress = false;

    /**
     * Values for SessionCreate.type: 0 checks today's appointment, 1 books one.
     */
    static int checkAppointment = 0;
    static int bookAppointment = 1;

    /*Server call to get existing users based on clinician Email*/
    public static class ValidatePhoneNumber extends AsyncTask<java.lang.String, Void, java.lang.String> {
        java.lang.String url = null;
        java.lang.String phone = "";

        public ValidatePhoneNumber(java.lang.String url, java.lang.String phone) {
            this.url = url;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... strings) {
            java.lang.String response = null;
            try {
                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
                final HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                final HttpGet getdataRequest = new HttpGet(url);
                getdataRequest.setHeader("Content-Type", "application/json");
                Log.d("phonenumber", url);
                consumer.sign(getdataRequest);
                HttpResponse res = client.execute(getdataRequest);
                Log.d("phonenumberstatus", java.lang.String.valueOf(res.getStatusLine().getStatusCode()));
                // Any status other than 200 returns null, and onPostExecute then does nothing, so
                // the progress bar stays visible.
                if (res.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(res.getEntity());
                }

            } catch (Exception e) {
                // Runs on the background thread inside the catch block.
                hideProgressbar();
                Log.d("phoneexception", e.getMessage());
            }

            return response;
        }

        @Override
        protected void onPostExecute(java.lang.String s) {
            super.onPostExecute(s);
            if (s != null) {
                hideProgressbar();
                Log.d("phonenumber", s);
                JSONArray jArray;
                try {
                    jArray = new JSONArray(s);
                    if (jArray.length() != 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            UsersModel model = new UsersModel();
                            JSONObject dataObject = jArray.getJSONObject(i);
                            java.lang.String fatherPhone = "";
                            java.lang.String email = "";
                            java.lang.String doctorEmail = "";
                            if (dataObject.has("name_given")) {
                                model.setName(!dataObject.isNull("name_given") ? dataObject.getString("name_given") : "");
                            }
                            if (dataObject.has("mr_number")) {
                                model.setMrid(!dataObject.isNull("mr_number") ? dataObject.getString("mr_number") : "");
                            }
                            if (dataObject.has("bday")) {
                                model.setDob(!dataObject.isNull("bday") ? dataObject.getString("bday") : "");
                            }
                            if (dataObject.has("gender")) {
                                model.setGender(!dataObject.isNull("gender") ? dataObject.getString("gender") : "");
                            }
                            if (dataObject.has("record_id")) {
                                model.setRecordid(!dataObject.isNull("record_id") ? dataObject.getString("record_id") : "");
                            }
                            if (dataObject.has("account_id")) {
                                model.setAccountid(!dataObject.isNull("account_id") ? dataObject.getString("account_id") : "");
                            }
                            if (dataObject.has("father_tel_number")) {
                                fatherPhone = !dataObject.isNull("father_tel_number") ? dataObject.getString("father_tel_number") : "";
                                model.setPhonenumber(fatherPhone);
                            }
                            if (dataObject.has("email")) {
                                email = !dataObject.isNull("email") ? dataObject.getString("email") : "";
                                model.setUseremail(email);
                            }
                            if (dataObject.has("doctor_email")) {
                                doctorEmail = !dataObject.isNull("doctor_email") ? dataObject.getString("doctor_email") : "";
                                model.setDoctoremail(doctorEmail);
                            }
                            java.lang.String savedDoctorMail = Injection.getSharedPreference().getString("dmail");
                            // Only patients whose doctor_email, trimmed, equals the saved
                            // clinician email ("dmail") are kept. Rows with no doctor_email
                            // compare as an empty string.
                            if (doctorEmail.trim().equals(savedDoctorMail)) {
                                // mUsersList is static and appended to, not cleared here, so
                                // entries from earlier lookups stay in it.
                                Constant.mUsersList.add(model);
                            }

                            // The screen choice happens once, after the last row. fatherPhone then
                            // comes from that last row, even if it was filtered out.
                            if (i == jArray.length() - 1) {
                                // Opens the user list if any match exists, otherwise patient
                                // registration with request code 111.
                                if (Constant.mUsersList.size() != 0) {
                                    Intent listintent = new Intent(activity, UsersList.class);
                                    listintent.putExtra("phone", fatherPhone);
                                    activity.startActivity(listintent);
                                } else {
                                    Intent listintent = new Intent(activity, RegisterPatient.class);
                                    listintent.putExtra("phone", fatherPhone);
                                    activity.startActivityForResult(listintent, 111);
                                }
                            }
                        }
                    } else {
                        Intent listintent = new Intent(activity, RegisterPatient.class);
                        listintent.putExtra("phone", phone);
                        activity.startActivityForResult(listintent, 111);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressbar();
                }

            }
        }
    }


    /*Get Patient Profile Details*/
    public class PatientProfile extends AsyncTask<java.lang.String, Void, java.lang.String> {
        java.lang.String url = null;

        public PatientProfile(java.lang.String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... param) {
            java.lang.String response = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
                HttpGet uploadDCM = new HttpGet(url);
                uploadDCM.setHeader("Content-Type", "application/json");
                // Execute REST call
                HttpResponse res = httpClient.execute(uploadDCM);
                Log.d("patientprofile", java.lang.String.valueOf(res.getStatusLine().getStatusCode()));
                if (res.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(res.getEntity());
                    Log.d("patientprofile", java.lang.String.valueOf(response));
                }
            } catch (Exception ex) {
                // failures leave the response null
            }

            return response;
        }

        @Override
        protected void onPostExecute(java.lang.String s) {
            super.onPostExecute(s);
            // A null result (non-200 or exception) leaves the restriction state unchanged.
            if (s != null) {
                int currentOrientation;
                try {
                    JSONObject responseObject = new JSONObject(s);
                    // Only the first element of the "profile" array is read. success must be the
                    // string "1".
                    JSONObject jsonObject = responseObject.getJSONArray("profile").getJSONObject(0);
                    if (jsonObject.getString("success").equals("1")) {
                        JSONObject jsonData = jsonObject.getJSONObject("details");
                        java.lang.String forcecloud = jsonData.getString("force_cloud");
                        // force_cloud "1" restricts the user and wipes the UI and local files; "0"
                        // lifts the restriction. Any other value changes nothing.
                        if (forcecloud.equals("0")) {
                            Injection.getSharedPreference().put("isuserrestricted", false);
                            FragmentDrawer.applyUserRestriction(false);
                            currentOrientation = activity.getResources().getConfiguration().orientation;
                        } else if (forcecloud.equals("1")) {
                            Injection.getSharedPreference().put("isuserrestricted", true);
                            FragmentDrawer.applyUserRestriction(true);
                            // The restriction is saved and applied to the drawer before views are
                            // cleared and files deleted.
                            clearAllUIViews();
                            deleteAllFiles();
                            currentOrientation = activity.getResources().getConfiguration().orientation;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*Creates an OAuth session, then checks or books today's appointment*/
    public static class SessionCreate extends AsyncTask<java.lang.String, Void, java.lang.String> {

        java.lang.String url = "";
        java.lang.String username = "", password = "";
        java.lang.String token = null, token_secret = null, account_id = null, accountemail = "", caretakeremail = "", caretakername = "", caretakerphone = "";
        int type;
        int statusCode;

        public SessionCreate(java.lang.String username, java.lang.String password, java.lang.String accountemail, int type) {
            this.username = username;
            this.password = password;
            this.url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = accountemail;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... strings) {
            java.lang.String response = null;
            try {
                // Assigns the static consumer shared by the class, not a local variable, so later
                // signed calls can reuse it.
                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
                final HttpClient client = new DefaultHttpClient();
                List<NameValuePair> params = new ArrayList<>();
                // The username is lowercased both for the request and for the log line.
                params.add(new BasicNameValuePair("username", username.toLowerCase()));
                params.add(new BasicNameValuePair("password", password));
                Log.d(TAG, "Login Input =" + username.toLowerCase());
                // The URL is built from regbaseurl plus a fixed path. The url field set in the
                // constructor is not used here.
                final HttpPost post = new HttpPost(Constant.regbaseurl + "/oauth/internal/session_create");
                post.addHeader("Content-Type", "application/x-www-form-urlencoded");
                post.addHeader("User-Agent", System.getProperty("http.agent"));
                post.setEntity(new UrlEncodedFormEntity(params));
                consumer.sign(post);
                final HttpResponse res = client.execute(post);
                statusCode = res.getStatusLine().getStatusCode();
                Log.d(TAG, "" + res.getStatusLine().getStatusCode());
                // The body is read for any status code, so error text reaches onPostExecute, which
                // matches it against statusCode.
                response = EntityUtils.toString(res.getEntity());
            } catch (Exception e) {

                hideProgressbar();
                Log.e(TAG, "Push Exception 1 " + e.getMessage());
            }

            return response;
        }

        @Override
        protected void onPostExecute(java.lang.String s) {
            Log.d(TAG + "Push Res", java.lang.String.valueOf(s != null));
            super.onPostExecute(s);
            if (s != null) {
                Log.d(TAG, "Login_Response status = " + statusCode);
                // A 400 response for a bad username or bad password starts a new SessionCreate
                // with the same credentials and type.
                if ((s.toLowerCase().contains("invalid username") || s.toLowerCase().contains("please input correct username") ||
                        s.toLowerCase().equals("Invalid Username | please input correct username")) && statusCode == 400) {
                    hideProgressbar();
                    new SessionCreate(username, password, accountemail, type).execute();
                } else if (((s.toLowerCase().contains("invalid password")) || s.toLowerCase().equals(" Invalid password | please input correct password") || s.toLowerCase().contains("please input correct password")) && statusCode == 400) {
                    hideProgressbar();
                    new SessionCreate(username, password, accountemail, type).execute();
                } else if (s.contains("<h4>") || s.contains("error")) {
                    new SessionCreate(username, password, accountemail, type).execute();
                    if (s.contains("Permission Denied") || s.toLowerCase().contains("denied") || s.toLowerCase().contains("permission") || statusCode == 403) {
                        hideProgressbar();
                    } else if (s.contentEquals("error")) {
                        hideProgressbar();
                    } else if (statusCode == 400) {
                        hideProgressbar();
                    }

                } else if (s.contains("&")) {
                    java.lang.String[] split = s.split("&");
                    if (split.length == 3) {
                        for (int i = 0; i < split.length; i++) {
                            // "oauth_token=" is tested before "oauth_token_secret=" because it is
                            // not a substring of the secret's key. Swapping the two tests would
                            // not change the result.
                            if (split[i].contains("oauth_token=")) {
                                token = split[i].toString().replace("oauth_token=", "");
                            } else if (split[i].contains("oauth_token_secret=")) {
                                token_secret = split[i].toString().replace("oauth_token_secret=", "");
                            } else if (split[i].contains("account_id")) {
                                account_id = split[i].toString().replace("account_id=", "");
                            }
                        }
                        Log.e(TAG, "tokenss" + (token != null) + " , " + (token_secret != null) + " , " + account_id);
                        if (token != null && token_secret != null) {
                            Injection.getSharedPreference().getString("acode");
                            Injection.getSharedPreference().put("token", token);
                            Injection.getSharedPreference().put("tokensecret", token_secret);
                            // type picks the flag passed to InternetTimeStamp: bookAppointment (1)
                            // books, checkAppointment (0) checks. Both use today's date in
                            // yyyy-MM-dd form.
                            if (type == bookAppointment) {
                                today = todayFormat.format(Calendar.getInstance().getTime());
                                new InternetTimeStamp(activity, token, token_secret, accountemail, today, "video_call", pat_id, prgbar, appointmentLatestListener, 1).execute();
                            } else if (type == checkAppointment) {
                                today = todayFormat.format(Calendar.getInstance().getTime());
                                new InternetTimeStamp(activity, token, token_secret, accountemail, today, "video_call", pat_id, prgbar, appointmentLatestListener, 0).execute();
                            }
                            // account_id is URL-decoded after the appointment task has already
                            // started, and it is not passed to that task.
                            if (account_id != null) {
                                try {
                                    account_id = URLDecoder.decode(account_id, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e(TAG, TAG + e.getMessage());
                                }
                            }
                        }
                    } else
                        hideProgressbar();
                } else
                    hideProgressbar();
            } else
                hideProgressbar();
        }
    }

    public static LatestAppointment.LatestAppointmentListener<java.lang.String> appointmentLatestListener;


    /*Fever Watch Operation*/
    public static class FWOperation extends AsyncTask<java.lang.String, Void, java.lang.String> {
        int esec, ssec;
        boolean ebool, sbool;
        float temp_fwmin, temp_fwmax;
        java.lang.String temp;

        /**
         * esec is the hold time in milliseconds before alerting, and ssec is passed to showAlert.
         * The limits arrive as boxed Floats, so a null limit throws while being unboxed.
         */
        public FWOperation(int esec, int ssec, boolean ebool, boolean sbool, Float temp_fwmin, Float temp_fwmax, java.lang.String Temp) {
            this.esec = esec;
            this.ssec = ssec;
            this.ebool = ebool;
            this.sbool = sbool;
            this.temp_fwmin = temp_fwmin;
            this.temp_fwmax = temp_fwmax;
            temp = Temp;
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... strings) {
            long t = 0;
            Log.d("tempvalue", temp + " , " + temp_fwmin + " , " + ebool + " , " + sbool + " , ");
            // Nothing is checked unless fever-watch escalation is enabled in the preferences.
            boolean escalation = mSharedPreferences.getBoolean("fwescalation", false);
            if (escalation) {

                // Low branch: an alert can fire only after the reading has stayed at or below
                // temp_fwmin for esec milliseconds, measured from the first low reading.
                if (Float.parseFloat(temp) <= temp_fwmin) {
                    Log.d("tempmin_count", java.lang.String.valueOf(Constant.fw_min_count));
                    // fw_min_count set to 1 marks a low-temperature window as already open, so
                    // later tasks keep the stored deadline instead of restarting it. It returns to
                    // 0 only after an alert is raised.
                    if (Constant.fw_min_count == 0) {

                        t = System.currentTimeMillis();
                        // The deadline is absolute wall-clock time: with esec = 30000 and t =
                        // 1,000,000, fw_espected_time becomes 1,030,000.
                        fw_espected_time = esec + t;
                        Constant.fw_min_count = 1;

                        Log.d("time_calc", java.lang.String.valueOf(t) + "," + java.lang.String.valueOf(fw_espected_time));
                    }

                    Log.d("temptime", java.lang.String.valueOf(t) + "," + java.lang.String.valueOf(fw_espected_time));
                    // If the window was already open, t is still 0 here, so the loop is entered
                    // and reads the clock on its first pass.
                    while (t < fw_espected_time) {
                        t = System.currentTimeMillis();

                        // temp is fixed for the life of this task, so this check gives the same
                        // result on every pass of the loop.
                        if (Float.parseFloat(temp) > temp_fwmin) {
                            Constant.fw_min_count = 1;
                            break;
                        }
                        Log.d("temptimewhile", java.lang.String.valueOf(t) + "," + java.lang.String.valueOf(fw_espected_time));
                        // The alert branch runs only when the clock reads exactly the deadline
                        // millisecond.
                        if (t == fw_espected_time) {

                            // fw_min_alertshow set to 1 allows only one low alert until something
                            // resets it.
                            if (Constant.fw_min_alertshow == 0) {
                                Log.d("isFWDisconnected", java.lang.String.valueOf(Constant.isFWDisconnected));
                                if (Constant.isFWDisconnected) {
                                    // no alert while the device is disconnected
                                } else {
                                    boolean snooze = mSharedPreferences.getBoolean("fwsnooze", false);
                                    // With snooze on, the beep and alert need Constant.fw_snooze
                                    // to be true as well. With snooze off, the alert shown has no
                                    // snooze interval.
                                    if (escalation) {
                                        if (snooze) {
                                            if (Constant.fw_snooze) {
                                                mPlayer2 = MediaPlayer.create(activity, com.lorverio.ivital.R.raw.beep);
                                                // The beep stays silent during a video call, but the
                                                // alert is still shown.
                                                if (!isVideoCallinProgress) {
                                                    mPlayer2.start();
                                                }
                                                showAlert("Temperature value is too low!!", "fwmin", ssec);
                                            }
                                        } else {
                                            mPlayer2 = MediaPlayer.create(activity, com.lorverio.ivital.R.raw.beep);
                                            if (!isVideoCallinProgress) {
                                                mPlayer2.start();
                                            }
                                            showDisconnectAlert("Temperature value is too low!!", "fwmin");
                                        }

                                        Constant.fw_min_count = 0;
                                        Constant.fw_min_alertshow = 1;
                                        // fw_low_msg limits the temperature message to one send
                                        // until the flag is set again.
                                        if (Constant.fw_low_msg) {
                                            sendTempMessage(temp);
                                            Constant.fw_low_msg = false;
                                        }
                                    }


                                }
                            }
                        }
                    }


                } else if (Float.parseFloat(temp) >= temp_fwmax) {

                    if (Constant.fw_max_count == 0) {

                        t = System.currentTimeMillis();
                        fw_espected_time = esec + t;
                        Constant.fw_max_count = 1;

                        Log.d("time_calc", java.lang.String.valueOf(t) + "," + java.lang.String.valueOf(fw_espected_time));
                    }

                    Log.d("time", java.lang.String.valueOf(t) + "," + java.lang.String.valueOf(fw_espected_time));
                    while (t < fw_espected_time) {
                        t = System.currentTimeMillis();
                        if (Float.parseFloat(temp) < temp_fwmax) {
                            Constant.fw_max_count = 1;
                            break;
                        }
                        if (t == fw_espected_time) {

                            if (Constant.fw_max_alertshow == 0) {
                                t = System.currentTimeMillis();

                                if (Constant.isFWDisconnected) {
                                    // no alert while the device is disconnected
                                } else {
                                    Log.d("isFWDisconnected", java.lang.String.valueOf(Constant.isFWDisconnected));
                                    boolean snooze = mSharedPreferences.getBoolean("fwsnooze", false);
                                    if (escalation) {
                                        if (snooze) {
                                            if (Constant.fw_snooze) {
                                                mPlayer2 = MediaPlayer.create(activity, com.lorverio.ivital.R.raw.beep);
                                                if (!isVideoCallinProgress) {
                                                    mPlayer2.start();
                                                }
                                                showAlert("Temperature value is too High!!", "fwmax", ssec);
                                            }
                                        } else {
                                            mPlayer2 = MediaPlayer.create(activity, com.lorverio.ivital.R.raw.beep);
                                            if (!isVideoCallinProgress) {
                                                mPlayer2.start();
                                            }
                                            showDisconnectAlert("Temperature value is too High!!", "fwmax");
                                        }

                                        Constant.fw_max_count = 0;
                                        Constant.fw_max_alertshow = 1;
                                        if (Constant.fw_high_msg) {
                                            sendTempMessage(temp);
                                            Constant.fw_high_msg = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Logged on every pass of the loop before the deadline, not just once.
                            Log.d("fw_exmiss", "Missed Expected Time");
                        }
                    }

                }
            } else {
                Log.d("temp_bool", java.lang.String.valueOf(escalation));
            }


            return "Executed";
        }

        @Override
        protected void onPostExecute(java.lang.String result) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
