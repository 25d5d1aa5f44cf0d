/*
 * Registers this device with a backend, either by an access code or by a username and password.
 * When a patient profile is already saved, it re-verifies and re-registers that patient and
 * publishes the device location before closing with RESULT_OK. The access-code path runs
 * codeValidate, then deviceValidate, then RegisterOperation and deviceRegisteration. If the device
 * check does not report success, it either finishes at once or goes straight to checkPatientId.
 * The login path parses its reply in registerUser and joins the same chain at deviceValidate. Each
 * network step runs on a new thread and reads the first element of a named JSON array. The static
 * progress dialog, the static activity and the acode field are shared across these threads, and
 * results go to the shared preference store.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.textview.Recularedittext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccesscodeRegister extends BaseActivity implements GoogleApiClient.ConnectionCallbacks{

    private Recularedittext edt_accesscode,edt_email,edt_password;
    private Recularbutton btn_reg, btn_regemail;
    /**
     * android_id is read once in onCreate and sent as the device identifier in every request.
     * fcmid is the push token, which deviceRegisteration sends as p_token.
     */
    private String android_id = "",fcmid="";
    /**
     * Set by codeValidate and deviceValidate. The preference writes, the channel name and the URLs
     * built later read it rather than their own arguments.
     */
    private String acode = "";
    /**
     * Static so that the static updateLocationtoCloud can reach the activity, and so that the
     * connectivity checks have a context from background threads.
     */
    private static Activity activity;
    /**
     * One dialog is shared by every background step. Most failure handlers dismiss it and show
     * their message only while it is still showing.
     */
    private static ProgressDialog prgbar;
    /**
     * Stays "0.0" until updateLocationtoCloud reads a fix. The check there treats "0.0" in both
     * coordinates as no location.
     */
    private static String latitude = "0.0";
    private static String longitude = "0.0";
    private String TAG = "AccesscodeRegister";
    private LocationRequest mLocationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * onActivityResult compares against this request code. A cancelled result for it closes the
     * screen.
     */
    static final int REQUEST_LOCATION = 199;
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 1001;
    private WeakReference<AppCompatActivity> mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_code_main);

        // The view lookups must run before the listeners below are attached, because those
        // listeners dereference the fields set there.
        findviewbyid();
        // Assigned before any listener can fire, so background steps that read activity never see
        // it unset.
        activity = this;
        // The dialog is cancelable. If the user dismisses it early, later failure handlers that
        // test isShowing show no message at all.
        prgbar = new ProgressDialog(AccesscodeRegister.this);
        prgbar.setTitle("Please Wait");
        prgbar.setCancelable(true);
        // Firebase is initialised before the token is requested on the next lines.
        FirebaseApp.initializeApp(AccesscodeRegister.this);
        android_id = getDeviceId_2();
        // FirebaseInstanceId.getToken may return null while no token has been issued yet.
        // deviceRegisteration substitutes an empty string in that case.
        fcmid = FirebaseInstanceId.getInstance().getToken();
        // The permission request is asynchronous, so setup continues without waiting for the
        // user's answer.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        setBluetooth(true);
        makedir();
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInternetPresent = isInternetPresent();
                if (isInternetPresent) {
                    // The text is uppercased again before sending. For example, "ab12" becomes
                    // "AB12", which is also the value later lowercased into the channel name.
                    String acode = edt_accesscode.getText().toString().toUpperCase();
                    if (acode.length() != 0) {
                        // Connectivity is checked a second time here, and the result is stored in
                        // shared Constant fields that other steps also overwrite.
                        Constant.cd = new ConnectionDetector(activity);
                        Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
                        if (Constant.isInternetPresent) {
                            // The dialog is shown before codeValidate starts its thread, so that
                            // the thread's handlers find it showing and can dismiss it.
                            prgbar.show();
                            codeValidate(acode);
                        } else {
                            showSnackBar("No Internet Connection");
                        }
                    } else {
                        showSnackBar("Please Enter Access Code!!");
                    }
                }else {
                    showSnackBar(getResources().getString(R.string.nointernet));
                }
            }
        });
        // The login path needs both a username and a password. Each empty field is reported
        // separately, with the username checked first.
        btn_regemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInternetPresent = isInternetPresent();
                if (isInternetPresent) {
                    final String unamestring = edt_email.getText().toString();
                    String pwdstring = edt_password.getText().toString();
                    if (unamestring.length() != 0) {
                        if (pwdstring.length() != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prgbar.show();
                                }
                            });
                            // The password is sent only as its 32-character lowercase MD5 hex
                            // string, never as typed.
                            String pwd_changed = md5(pwdstring);
                            // The username appears twice in the URL: once right after register_api
                            // and again as uname. The device id goes in as code, with mode fixed
                            // at 1.
                            String cache_url = Constant.register_api + unamestring + "&password=" + pwd_changed + "&uname=" + unamestring + "&code=" + android_id + "&mode=1";
                            String register_log = apiParser(cache_url);
                            // The reply string from apiParser is handed straight to registerUser,
                            // which decides whether to finish or continue to deviceValidate.
                            registerUser(register_log);
                        } else {
                            showSnackBar("Please Enter Password!!");
                        }
                    } else {
                        showSnackBar("Please Enter UserName!!");
                    }
                }else {
                    showSnackBar(getResources().getString(R.string.nointernet));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED, so backing out is distinguishable from a completed
        // registration.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Parses the login reply from the first element of the "login" array. A success of "1" with no
     * saved patient stores the device id as acode and did and closes the screen. With a saved
     * patient, it stores the same values and continues to deviceValidate. Any other success value,
     * or an empty array, dismisses the dialog and asks to try again. A reply without a "login" key
     * makes no UI change. Malformed JSON lands in the catch block.
     */
    private void registerUser(String log) {
        try{
            JSONObject jobj_outer = new JSONObject(log);
            if (jobj_outer.has("login")) {
                JSONArray json_array = jobj_outer.getJSONArray("login");
                if (json_array.length() != 0) {
                    // Only the first element of the array is read. Any further entries are
                    // ignored.
                    JSONObject jobj_inner = json_array.getJSONObject(0);
                    String success = "";
                    String message = "";
                    if (jobj_inner.has("success")) {
                        success = jobj_inner.getString("success");
                    }
                    if (jobj_inner.has("message")) {
                        message = jobj_inner.getString("message");
                    }
                    if (jobj_inner.has("profile_id")) {
                        jobj_inner.getString("profile_id");
                    }
                    // Success is matched on the string "1". A reply with success "0" or no success
                    // key takes the retry branch.
                    if (success.equals("1")) {
                        if (!Constant.checkPatientRegistered()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prgbar.dismiss();
                                }
                            });
                            showSnackBar(message);
                            // On this path the device id itself stands in as the access code.
                            Injection.getSharedPreference().put("acode", android_id);
                            Injection.getSharedPreference().put("devicereg", true);
                            Injection.getSharedPreference().put("did", android_id);
                            finish();
                        } else {
                            Injection.getSharedPreference().put("acode", android_id);
                            Injection.getSharedPreference().put("devicereg", true);
                            Injection.getSharedPreference().put("did", android_id);
                            // The device id is passed as both the device id and the access code,
                            // because no separate code exists on the login path.
                            deviceValidate(android_id, android_id);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prgbar.dismiss();
                            }
                        });
                        showSnackBar("Try Again!!");
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prgbar.dismiss();
                        }
                    });
                    showSnackBar("Try Again!!");
                }
            }
        } catch (Exception e) {
            Log.d("exception", String.valueOf(e));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (prgbar.isShowing()) {
                        prgbar.dismiss();
                    }
                    showSnackBar("Try Again!!");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation, so the location
        // check repeats after the user leaves and comes back.
        checkLocation();
    }

    /**
     * Binds the five views the listeners use and installs an uppercase filter on the access-code
     * field.
     */
    private void findviewbyid() {
        edt_accesscode = (Recularedittext)findViewById(R.id.edt_accesscode);
        // AllCaps converts letters as they are entered, so the field displays what will be sent.
        edt_accesscode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edt_email = (Recularedittext)findViewById(R.id.edt_username);
        edt_password = (Recularedittext)findViewById(R.id.edt_password);
        btn_reg = (Recularbutton)findViewById(R.id.btn_register);
        btn_regemail = (Recularbutton)findViewById(R.id.btn_registeremail);
    }
    /**
     * Looks up the access code on a worker thread. A success of "1" stores the account email and
     * live flag, sets acode, and continues to deviceValidate with this device's id. Any other
     * result shows the server's mode or message text. A reply without a "Coupon" key does nothing
     * further.
     */
    private void codeValidate(final String access_code) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Looper.prepare gives the worker thread a message queue, so code that creates
                    // a Handler on it does not throw. Each call gets a new thread, so it is never
                    // prepared twice.
                    Looper.prepare();
                    // The 60000 ms limit applies only to establishing the connection, not to
                    // waiting for the response body.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
                    // The code is appended to the URL unencoded. The uppercase filter keeps
                    // letters uppercase but does not restrict other characters.
                    HttpGet httpGet = new HttpGet(Constant.baseurl + Constant.accesscodeapi + access_code);
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response != null) {
                        final String jsonResponse = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d("jsonresponse", jsonResponse);
                        if (jsonObject.has("Coupon")) {
                            JSONArray jsonArray_coupon = jsonObject.getJSONArray("Coupon");
                            // An empty "Coupon" array makes getJSONObject(0) throw, which ends in
                            // the catch block with a retry message.
                            final JSONObject json_coupon = jsonArray_coupon.getJSONObject(0);
                            // getString throws if success is absent, which also routes to the
                            // catch block.
                            String success = json_coupon.getString("success");
                            String message = "";
                            // When both are present, "mode" takes precedence over "message" as the
                            // text shown to the user.
                            if (json_coupon.has("mode")) {
                                message = json_coupon.getString("mode");
                            } else if (json_coupon.has("message")) {
                                message = json_coupon.getString("message");
                            }
                            if (success.equals("1")) {
                                String account_email = "";
                                String is_live = "";
                                if (json_coupon.has("account_email")) {
                                    account_email = json_coupon.getString("account_email");
                                }
                                if (json_coupon.has("is_live")) {
                                    is_live = json_coupon.getString("is_live");
                                }
                                // dmail and islive are stored as empty strings when the reply
                                // omits them.
                                Injection.getSharedPreference().put("dmail", account_email);
                                Injection.getSharedPreference().put("islive", is_live);
                                deviceValidate(android_id, access_code);
                                // acode is assigned after deviceValidate has started.
                                // deviceValidate reads this field only in its non-success branch,
                                // once its own request has returned.
                                acode = access_code;
                            } else {
                                final String finalMessage = message;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The toast and snackbar appear only if the dialog is
                                        // still up. A user who cancelled the dialog sees neither.
                                        if (prgbar.isShowing()) {
                                            prgbar.dismiss();
                                            Toast.makeText(getApplicationContext(), finalMessage, Toast.LENGTH_SHORT).show();
                                            showSnackBar(finalMessage);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception", String.valueOf(e));
                    BaseActivity.appendLog("Codevalidate api Exception : " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                } finally {
                    // The client is created per call and shut down in finally, so connections are
                    // released on success, failure and exception alike.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }
    /**
     * Checks the device id against the server. A success of "1" starts RegisterOperation on the UI
     * thread with the given code. Any other success value stores the device preferences and the
     * message channel. It then finishes with RESULT_OK if no patient is saved, or re-checks the
     * saved patient otherwise. Both outcomes are handled on the UI thread.
     */
    private void deviceValidate(final String device_id, final String access_code) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    Looper.prepare();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
                    // Only device_id is sent. access_code is carried through to the later steps
                    // but is not part of this request.
                    HttpGet httpGet = new HttpGet(Constant.baseurl + Constant.device_validate + device_id);
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response != null) {
                        final String jsonResponse = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d("jsonresponse", jsonResponse);
                        if (jsonObject.has("device")) {
                            JSONArray jsonArray_coupon = jsonObject.getJSONArray("device");
                            final JSONObject json_coupon = jsonArray_coupon.getJSONObject(0);
                            String success = json_coupon.getString("success");
                            json_coupon.getString("message");
                            if (success.equals("1")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The AsyncTask is created and executed on the UI thread,
                                        // as AsyncTask requires for execute.
                                        final AccesscodeRegister.RegisterOperation accesscodeRegister = new AccesscodeRegister.RegisterOperation(access_code);
                                        accesscodeRegister.execute();
                                    }
                                });
                                // Sets acode so that RegisterOperation and deviceRegisteration,
                                // which read the field, send the code validated on this path.
                                acode = access_code;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without a saved patient, the device preferences are
                                        // stored and the screen closes. The caller is left to
                                        // continue registration.
                                        if (!Constant.checkPatientRegistered()) {
                                            if (prgbar.isShowing()) {
                                                prgbar.dismiss();
                                            }
                                            Log.d("acode", access_code);
                                            Injection.getSharedPreference().put("acode", acode);
                                            Injection.getSharedPreference().put("devicereg", true);
                                            Injection.getSharedPreference().put("did", android_id);
                                            // The channel name is the prefix plus the lowercased
                                            // code. For example, acode "AB12CD" gives
                                            // "get_message_ab12cd".
                                            Injection.getSharedPreference().put("channelname", "get_message_" + acode.toLowerCase());
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            Injection.getSharedPreference().put("acode", acode);
                                            Injection.getSharedPreference().put("devicereg", true);
                                            Injection.getSharedPreference().put("did", android_id);
                                            Injection.getSharedPreference().put("channelname", "get_message_" + acode.toLowerCase());
                                            Log.d("acode", access_code);
                                            // The saved patient values are read back under the
                                            // same keys registerPatient writes, so an earlier
                                            // registration can be replayed.
                                            String patname = Injection.getSharedPreference().getString("patname");// patient name
                                            String patdob = Injection.getSharedPreference().getString("patdob");// patient dob
                                            String patid = Injection.getSharedPreference().getString("patid");
                                            String gen = Injection.getSharedPreference().getString("gen");
                                            String patdate = Injection.getSharedPreference().getString("patdate");
                                            String patuhid = Injection.getSharedPreference().getString("patuhid");
                                            String bedno = Injection.getSharedPreference().getString("bedno");
                                            String caretakername = Injection.getSharedPreference().getString("caretaker"); // caretaker name
                                            // The stored device id and the acode field are used
                                            // here, not the method's device_id and access_code
                                            // arguments.
                                            checkPatientId(patid, patname, patuhid, patdob, patdate, gen, bedno, android_id, acode,caretakername);
                                        }
                                    }
                                });
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.d("exception", String.valueOf(e));
                    BaseActivity.appendLog("Devicevalidate api Exception : " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }


    /**
     * Registers the device with its manufacturer, model and push token, then either opens the
     * Registeration screen or re-checks the saved patient. A non-success reply still stores
     * devicereg true and proceeds to checkPatientId with the saved profile.
     */
    private void deviceRegisteration(final String device_id, final String deviceMan, final String accesscode,final String deviceName,final String osversion,final String fcmid) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    Looper.prepare();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
                    // A null push token is sent as an empty p_token rather than the literal
                    // "null".
                    String pToken = fcmid != null ? fcmid : "";
                    // Every parameter except device_id is passed through Uri.encode. For example,
                    // a manufacturer of "Acme Inc" is sent as "Acme%20Inc".
                    String url = Constant.baseurl + Constant.deviceregisterapi + device_id+"&deviceName="+Uri.encode(deviceMan)+"&c_code="+Uri.encode(accesscode)+"&d_model="+Uri.encode(deviceName)+"&p_token="+Uri.encode(pToken);
                    HttpGet httpGet = new HttpGet(url);
                    appendLog(TAG + "DeviceRegisterApi - " + url);
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response != null) {
                        final String jsonResponse = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        appendLog(TAG + "DeviceRegisterResponse - " + jsonResponse);
                        Log.d("response_d_reg", jsonResponse);
                        if (jsonObject.has("device")) {
                            JSONArray jsonArray_coupon = jsonObject.getJSONArray("device");
                            final JSONObject json_coupon = jsonArray_coupon.getJSONObject(0);
                            String success = json_coupon.getString("success");
                            json_coupon.getString("message");

                            // On success, the preferences use the acode field for the code, while
                            // the log line uses the accesscode argument.
                            if (success.equals("1")) {
                                Log.d("acode", accesscode);
                                Injection.getSharedPreference().put("acode", acode);
                                Injection.getSharedPreference().put("devicereg", true);
                                Injection.getSharedPreference().put("did", device_id);
                                if(prgbar.isShowing()){
                                    prgbar.dismiss();
                                }
                                Log.d("acode", accesscode);
                                // Without a saved patient, control passes to the Registeration
                                // screen with acode and did as extras, and this screen closes.
                                if(!Constant.checkPatientRegistered()) {
                                    Intent i_main = new Intent(getApplicationContext(), Registeration.class);
                                    i_main.putExtra("acode", acode);
                                    i_main.putExtra("did", device_id);
                                    startActivity(i_main);
                                    finish();
                                }  else {
                                    String patname = Injection.getSharedPreference().getString("patname");// patient name
                                    String patdob = Injection.getSharedPreference().getString("patdob");// patient dob
                                    String patid = Injection.getSharedPreference().getString("patid");
                                    String gen = Injection.getSharedPreference().getString("gen");
                                    String patdate = Injection.getSharedPreference().getString("patdate");
                                    String patuhid = Injection.getSharedPreference().getString("patuhid");
                                    String bedno = Injection.getSharedPreference().getString("bedno");
                                    String caretakername = Injection.getSharedPreference().getString("caretaker"); // caretaker name
                                    // With a saved patient, the same profile values are
                                    // re-verified through checkPatientId instead of opening a new
                                    // form.
                                    checkPatientId(patid, patname, patuhid, patdob, patdate, gen, bedno, device_id, acode,caretakername);
                                }
                            } else{
                                Injection.getSharedPreference().put("acode", acode);
                                Injection.getSharedPreference().put("devicereg", true);
                                Injection.getSharedPreference().put("did", device_id);
                                String patname = Injection.getSharedPreference().getString("patname");// patient name
                                String patdob = Injection.getSharedPreference().getString("patdob");// patient dob
                                String patid = Injection.getSharedPreference().getString("patid");
                                String gen = Injection.getSharedPreference().getString("gen");
                                String patdate = Injection.getSharedPreference().getString("patdate");
                                String patuhid = Injection.getSharedPreference().getString("patuhid");
                                String bedno = Injection.getSharedPreference().getString("bedno");
                                String caretakername = Injection.getSharedPreference().getString("caretaker"); // caretaker name
                                checkPatientId(patid, patname, patuhid, patdob, patdate, gen, bedno, device_id, acode,caretakername);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception", String.valueOf(e));
                    BaseActivity.appendLog("DeviceRegister api Exception : " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }

        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for REQUEST_LOCATION closes the screen. Other codes and results
        // are ignored.
        if (requestCode == REQUEST_LOCATION) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }
    /**
     * Ensures an "ivital" directory exists at the root of external storage. The log reports
     * success when the directory already exists or mkdirs returns true.
     */
    private void makedir() {
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "ivital");
        boolean success = true;
        // mkdirs is attempted only when the directory is missing, so success stays true for an
        // existing directory.
        if (!f.exists()) {
            success = f.mkdirs();
        }
        if (success) {
            Log.d("file", "filecreated");
        } else {
            Log.d("file", "filenot");
        }
    }

    /**
     * Gathers device details in the background and hands them to deviceRegisteration.
     * deviceRegisteration starts its own thread, so doInBackground returns before that request
     * finishes, and onPostExecute runs without waiting for it.
     */
    private class RegisterOperation extends AsyncTask<String,Void,String> {
        String accesscode = "";
        public RegisterOperation(String accesscode) {
            this.accesscode = accesscode;
        }
        @Override
        protected String doInBackground(String... params) {
            // Connectivity is checked on the background thread and stored in the shared Constant
            // fields, as the click handler also does.
            Constant.cd = new ConnectionDetector(activity);
            Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
            if(Constant.isInternetPresent){
                try {
                    String versionName = "";
                    versionName = getApplicationContext().getPackageManager()
                            .getPackageInfo(getPackageName(), 0).versionName;
                    String devicename = getDeviceName();
                    String devicmanfacturer = getDeviceManufacture();
                    int osVersion = getOsVersion();
                    Log.d("deviceid", android_id);
                    // The channel name is written before registration is sent, from the acode
                    // field lowercased as in deviceValidate.
                    Injection.getSharedPreference().put("channelname", "get_message_" + acode.toLowerCase());
                    // Passes the acode field, not this task's accesscode member, as the code to
                    // register.
                    deviceRegisteration(android_id, devicmanfacturer, acode, devicename,String.valueOf(osVersion),fcmid);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                showSnackBar("No Internet Connection");
            }
            // The same string is returned whether or not registration was started.
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("acode", accesscode);
            // These writes repeat the ones deviceRegisteration makes, so the keys hold the code
            // and device id even before that request replies.
            Injection.getSharedPreference().put("acode", acode);
            Injection.getSharedPreference().put("devicereg", true);
            Injection.getSharedPreference().put("did", android_id);
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // registration chain.
            prgbar.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * lowercase hex, always 32 characters for MD5's 16 bytes. Returns an empty string if MD5 is
     * unavailable.
     */
    public final static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255. For example, byte -1
                // becomes 255 and prints as "ff", instead of the eight-digit hex of a negative
                // int.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values to two characters. For example, byte 10 gives "a",
                // which becomes "0a", so every byte takes exactly two hex digits.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the server whether the patient id may be used with this code. A success of "1"
     * validates that a name and date of birth are present, then calls registerPatient. Any other
     * result reports that the id already exists and stores devicereg false.
     */
    private void checkPatientId(final String pat_id, final String mPatName, final String mPatUhid, final String mPatDob,final String mPatDobDate, final String mPatGen, final String mPatBedno,final String android_id, final String acode, final String caretakername) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    Looper.prepare();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
                    // Both the patient id and the code are encoded. For example, an id of "P 01"
                    // is sent as "P%2001".
                    String url = Constant.baseurl + Constant.patverifyapi + Uri.encode(pat_id)+"&code="+Uri.encode(acode);
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse response = httpClient.execute(httpGet);
                    appendLog(TAG + "PatientIdValidateApi - " + url);
                    if (response != null) {
                        final String jsonResponse = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d("jsonresponse", jsonResponse);
                        appendLog(TAG + "PatientIdValidateResponse - " + jsonResponse);
                        if (jsonObject.has("patient")) {
                            JSONArray jsonArray_coupon = jsonObject.getJSONArray("patient");
                            final JSONObject json_coupon = jsonArray_coupon.getJSONObject(0);
                            String success = json_coupon.getString("success");
                            json_coupon.getString("message");
                            // The copies below are final locals and simply carry the arguments
                            // into registerPatient unchanged.
                            if (success.equals("1")) {
                                final String patname = mPatName;
                                final String patuhid = mPatUhid;
                                final String patbedno = mPatBedno;
                                final String patdob = mPatDob;
                                final String patdobdate = mPatDobDate;
                                final String patgen = mPatGen;
                                Constant.cd = new ConnectionDetector(activity);
                                Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
                                if (Constant.isInternetPresent) {
                                    if (patname.length() != 0) {
                                        if (patdob.length() != 0) {
                                            // The argument order matters. patdobdate fills
                                            // registerPatient's dob, and patdob fills its dateob,
                                            // which is why registerPatient stores dateob under
                                            // "patdob" and dob under "patdate".
                                            registerPatient(pat_id, patname, patuhid, patbedno, patdobdate, patgen, patdob, acode, android_id, caretakername);
                                        } else {
                                            showSnackBar("Please Select Patient Birth Date!!");
                                        }
                                    } else {
                                        showSnackBar("Please Enter Patient Name!!");
                                    }
                                } else {
                                    showSnackBar("No Internet Connection");
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (prgbar.isShowing()) {
                                            prgbar.dismiss();
                                            showSnackBar("Patient ID already exist , Please change it on Edit Profile Screen");
                                            Injection.getSharedPreference().put("acode", acode);
                                            // devicereg is set back to false, so a later launch
                                            // sees the device as not registered.
                                            Injection.getSharedPreference().put("devicereg", false);
                                            Injection.getSharedPreference().put("did", android_id);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception", String.valueOf(e));
                    BaseActivity.appendLog("CheckPatient api Exception : " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }
    /**
     * Registers the patient using the URL built by RegisterPatient.patientRegisterUrl. On success
     * it saves every patient field and publishes the location. On failure it resets devicereg to
     * false and shows the server's message.
     */
    private void registerPatient(final String patid, final String pat_name, final String pat_uhid, final String bed_no, final String dob, final String gender, final String dateob, final String acode,final String android_id, final String caretakername) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    Looper.prepare();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
                    // dateob, the value stored as "patdob", is the date passed to the URL builder.
                    // String.valueOf leaves it unchanged.
                    String url = RegisterPatient.patientRegisterUrl(patid, pat_name, pat_uhid, gender, String.valueOf(dateob), acode, android_id, caretakername);
                    appendLog(TAG + "PatientRegisterApi - " + url);
                    Log.d("regapi", url);
                    HttpResponse response = httpClient.execute(new HttpGet(url));
                    if (response != null) {
                        final String jsonResponse = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d("jsonresponse", jsonResponse);
                        appendLog(TAG + "PatientRegisterResponse - " + jsonResponse);
                        if (jsonObject.has("patient")) {
                            JSONArray jsonArray_coupon = jsonObject.getJSONArray("patient");
                            final JSONObject json_coupon = jsonArray_coupon.getJSONObject(0);
                            String success = json_coupon.getString("success");
                            final String msg = json_coupon.getString("message");
                            if (success.equals("1")) {
                                Log.d("register", "uhid - " + pat_uhid + " bed_no - " + bed_no + " dob - " + String.valueOf(dob));
                                // patreg is set to true before the profile fields, and every field
                                // is saved under the key the replay in deviceValidate and
                                // deviceRegisteration reads.
                                Injection.getSharedPreference().put("patreg", true);
                                Injection.getSharedPreference().put("patname", pat_name);
                                Injection.getSharedPreference().put("patdob", dateob);
                                Injection.getSharedPreference().put("patid", patid);
                                Injection.getSharedPreference().put("gen", gender);
                                Injection.getSharedPreference().put("patdate", String.valueOf(dob));
                                Injection.getSharedPreference().put("patuhid", pat_uhid);
                                Injection.getSharedPreference().put("bedno", bed_no);
                                Injection.getSharedPreference().put("caretaker", caretakername);
                                // Called on this worker thread. updateLocationtoCloud ends the
                                // screen with RESULT_OK once a location is available.
                                updateLocationtoCloud();
                            } else {
                                // Failure stores the code and device id but marks the device
                                // unregistered.
                                Injection.getSharedPreference().put("acode", acode);
                                Injection.getSharedPreference().put("devicereg", false);
                                Injection.getSharedPreference().put("did", android_id);

                                // The first runnable dismisses the dialog and shows the message
                                // unconditionally.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        prgbar.dismiss();
                                        showSnackBar(msg);
                                    }
                                });

                                // The second runnable shows the message again only if the dialog
                                // is still visible. Runnables posted in order run in order, so
                                // after the first one dismisses the dialog, this one normally does
                                // nothing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (prgbar.isShowing()) {
                                            prgbar.dismiss();
                                            showSnackBar(msg);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    appendLog("PatientRegister api Exception : " + e.getMessage());
                    Log.d("exception", String.valueOf(e));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        thread.start();
    }
    /**
     * Static, so it reaches the screen only through the static activity and dialog. When
     * GPSTracker reports a usable location, it publishes the location for the saved patient, sets
     * RESULT_OK and finishes. Otherwise it asks the user to enable location.
     */
    private static void updateLocationtoCloud() {
            GPSTracker gps = new GPSTracker(activity);
            gps.getLocation();
            // Without a usable location, nothing is published and the screen stays open with the
            // dialog still up.
            if (gps.canGetLocation()) {
                latitude = Double.toString(gps.getLatitude());
                longitude = Double.toString(gps.getLongitude());
                // The fix is published unless both coordinates read "0.0". For example, 12.5 and
                // 0.0 is sent, while 0.0 and 0.0 is skipped.
                if (!latitude.equals("0.0") || !longitude.equals("0.0")) {
                    Log.d("latlong", latitude + "," + longitude);
                    String savedAcode = Injection.getSharedPreference().getString("acode");
                    String patId = Injection.getSharedPreference().getString("patid");
                    String deviceId = getDeviceId_2();
                    String epochtime = getEpochTime();
                    // An empty saved code skips publishing, but the screen still finishes below.
                    if (savedAcode.length() != 0) {
                        // The coordinates and epoch timestamp are appended as plain strings. The
                        // device id is read fresh from getDeviceId_2 rather than from the instance
                        // field.
                        String mPublishLocationtoCloud = Constant.cloudBaseUrl + Constant.updateLocationApi + patId + "&code=" + savedAcode + "&dcode=" + deviceId + "&lat=" + latitude + "&longt=" + longitude + "&timestamp=" + epochtime;
                        Log.d("locationurl", mPublishLocationtoCloud);
                        PublishLocationtoCloud publishlocationtocloud = new PublishLocationtoCloud(mPublishLocationtoCloud);
                        publishlocationtocloud.execute();
                    }
                }

                // RESULT_OK is set whether or not the location was actually published.
                activity.setResult(RESULT_OK);
                if(prgbar.isShowing()){
                    prgbar.dismiss();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prgbar.dismiss();
                    }
                });
                activity.finish();
            } else {
                //open dialog to take location from user
                gps.showSettingsAlert();
            }
    }

    /**
     * This and onConnectionSuspended are empty implementations required by
     * GoogleApiClient.ConnectionCallbacks.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Fire-and-forget GET of a prebuilt URL. The varargs passed to execute are ignored in favour
     * of the constructor's url.
     */
    public static class PublishLocationtoCloud extends AsyncTask<String, Void, String> {
        String url = null;

        public PublishLocationtoCloud(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = null;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpConnectionParams.setConnectionTimeout(httpClient
                        .getParams(), 60000);
                HttpGet httpGet = new HttpGet(url);
                // A JSON Content-Type header is set even though the GET carries no body.
                httpGet.setHeader("Content-Type", "application/json");
                HttpResponse response = httpClient.execute(httpGet);
                Log.d("publishedoncloud", String.valueOf(response.getStatusLine().getStatusCode()));
                // Only a 200 status yields the response body. Any other status leaves result null.
                if (response.getStatusLine().getStatusCode() == 200) { // HttpStatus.SC_OK
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // Returns null on a non-200 status or any exception, since the catch block records
            // nothing.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is not used, so a failed publish has no visible effect.
            super.onPostExecute(result);
        }
    }
}
