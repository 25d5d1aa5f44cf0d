/*
 * Starts a video consultation from the values in the launching Intent. onCreate copies the
 * credentials, appointment, doctor and patient details into static fields, picks the server base
 * addresses by mode and asks for camera, microphone and storage permissions. It then either logs
 * in through SessionCreate, when the token extra is empty, or requests an instant room directly.
 * After a login, the type value decides the next step: book an appointment and run callVideocall,
 * or request an instant room. Room results arrive in videoListener or instantVideoListener, which
 * read room_name, access_token and s_id from JSON and open Videocall_LandingPage (request 455) or
 * RoomActivity (request 1551); onActivityResult then finishes this activity. All state lives in
 * static fields, so the listeners must be assigned before any task that reports to them is
 * started.
 */
package com.lorverio.videoconsultation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.lorverio.videoconsultation.Async.Call.VideoCallStatus;
import com.lorverio.videoconsultation.Async.VideoCall.CreatingAsyncTaskListener;
import com.lorverio.videoconsultation.Async.VideoCall.CreatingRoom;
import com.lorverio.videoconsultation.Async.VideoCall.InstantVideoCallRoom;
import com.lorverio.videoconsultation.Utilities.Constant;
import com.lorverio.videoconsultation.videoroom.RoomActivity;
import com.lorverio.videoconsultation.videoroom.Videocall_LandingPage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all session state in static fields so the static nested tasks and callVideocall can reach
 * it without an instance; each new launch overwrites the values of the previous one.
 */
public class MainActivity extends Activity
{
    static String TAG = "MainActivity";
    /**
     * Application context set in onCreate. It is used to build intents and start the room tasks,
     * and because it is not an activity it can be held in a static field.
     */
    public static Context context;
    /**
     * The most recent instance of this activity. Dialogs, startActivityForResult and finish all go
     * through it, so a recreated activity replaces the reference.
     */
    public static Activity activity;
    /**
     * The empty-string defaults only last until onCreate reads the extras; Bundle.getString
     * returns null for a missing key, and that null replaces the default.
     */
    private static String userName = "";
    private static String passWord = "";
    /**
     * -1 until onCreate runs; getInt yields 0 for a missing key, and 0 is the value that sends
     * SessionCreate down the booking path.
     */
    private static int type = -1;
    /**
     * OAuth token pair, either passed in the extras or parsed from the login response by
     * SessionCreate; every later signed request reads it. onCreate treats an empty token as not
     * logged in.
     */
    public static String token;
    public static String token_secret;
    public static ProgressDialog progressDialog;
    private static String appointmentID = "";
    private static String doctorID = "";
    private static String doctorEmail = "";
    private static String patName = "";
    private static String patGender = "";
    private static String patEmail = "";
    private static String patAge = "";
    /**
     * "0" and "1" each select a pair of server addresses in onCreate; any other value leaves the
     * addresses already held in Constant.
     */
    static String mode;
    /**
     * "0" sends the consultation details through VideoCallStatus before a room is made, "1" goes
     * straight to an instant room, and any other value makes callVideocall do nothing.
     */
    static String allowtojoin;
    /**
     * Gets the VideoCallStatus result; status 10 leads to room creation that reports back to
     * videoListener.
     */
    public static VideoCallStatus.VideoCallListener<String> onVideoCallListener; //Video Call Status.
    /**
     * Gets CreatingRoom results for rooms started from onVideoCallListener.
     */
    public static CreatingAsyncTaskListener<String> videoListener;
    /**
     * Gets InstantVideoCallRoom results; it differs from videoListener only in showing the server
     * message when success is "0".
     */
    public static CreatingAsyncTaskListener<String> instantVideoListener;
    /**
     * Last room values parsed from a success response. They are never cleared, so a response that
     * lacks one key leaves the value from an earlier response in place.
     */
    public static String videoRoomName;
    public static String videoAccessToken;
    public static String videoId;
    /**
     * Built in callVideocall from the patient and doctor emails; channelDoc is sent as the channel
     * field of the status request.
     */
    public static String channelPat,channelDoc, channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);
        context = getApplicationContext();
        activity = MainActivity.this;

        // Allows everything on the main thread, network access included. SessionCreate depends on
        // this because it performs its HTTP login inside its constructor, on whichever thread
        // creates it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Reuses a dialog left in the static field by an earlier launch, or else builds one
        // through Constant. In both cases the field is replaced further down before any dialog is
        // shown.
        if (progressDialog != null)
        {
            progressDialog = progressDialog;
        } else
        {
            progressDialog = Constant.initializeProgressbar(progressDialog, context, context.getResources().getString(R.string.pleasewait));
        }

        // If the Intent has no extras at all, getExtras() is null and the first call throws. The
        // catch then leaves every field at its previous value, and mode stays null, so the mode
        // check below throws.
        try {
            userName = getIntent().getExtras().getString("username");
            passWord = getIntent().getExtras().getString("password");
            appointmentID = getIntent().getExtras().getString("appid");
            doctorID = getIntent().getExtras().getString("drid");
            doctorEmail = getIntent().getExtras().getString("dremail");
            patName = getIntent().getExtras().getString("patname");
            patGender = getIntent().getExtras().getString("patgender");
            patEmail = getIntent().getExtras().getString("patemail");
            patAge = getIntent().getExtras().getString("patage");
            // getInt returns 0 when the key is missing, which selects the booking path after
            // login.
            type = getIntent().getExtras().getInt("type");
            token = getIntent().getExtras().getString("token");
            token_secret = getIntent().getExtras().getString("tokensecret");
            mode = getIntent().getExtras().getString("mode");
            allowtojoin = getIntent().getExtras().getString("allowtojoin");
        } catch(Exception e) {
        }

        // Select the server addresses by mode
        if (mode.equals("0")) {
            Constant.digitalAddress = "https://203.0.113.10:8000/";
            Constant.imageAddress = "http://203.0.113.10/api/cloud/image/upload/";
        }
        else if(mode.equals("1")) {
            Constant.digitalAddress = "https://203.0.113.20:8000/";
            Constant.imageAddress = "http://203.0.113.20/api/cloud/image/upload/";
        }
        // The setting videoconsultation.server (e.g. "http://127.0.0.1:8080/"), when set, replaces both hosts
        String server = System.getProperty("videoconsultation.server");
        if (server != null) {
            Constant.digitalAddress = server;
            Constant.imageAddress = server + "api/cloud/image/upload/";
        }

        // Storage, camera and microphone permissions are requested together under code 5. This
        // class defines no onRequestPermissionsResult, so startup continues at once whatever the
        // user answers.
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};

        boolean permissionss = hasPermissions(activity.getApplicationContext(), permissions);
        Log.d("permissionssinLib", permissionss + "");
        if (!permissionss) {
            ActivityCompat.requestPermissions(activity, permissions, 5);
        }
        // First dismisses the dialog that VideoCallStatus hands back, then branches on status. 10
        // creates a room, 1 resets Constant's cancel-timestamp state, and any other status is only
        // logged.
        onVideoCallListener = new VideoCallStatus.VideoCallListener<String>()
        {
            @Override
            public void onVideoCallListener(int status, String requestType, ProgressDialog progressDialog)
            {
                Constant.progressDialogDismiss(progressDialog, activity);
                // The room kind comes from Constant.emergencyVideoType. callVideocall sets it to
                // "homevideo" before starting the status request, so that is the branch this class
                // reaches.
                if (status == 10)
                {
                    Constant.booShowVideoDialog = false;
                    String doc_id = doctorID;

                    try
                    {
                        Log.d(TAG, "Video Type = " + Constant.emergencyVideoType);
                        // "homeemergency" creates a room with empty appointment fields and
                        // Constant.emergencyVideoCallPay. "homevideo" passes the appointment ID
                        // and the "videocall" type that videoListener later checks to choose the
                        // landing page.
                        if (Constant.emergencyVideoType.contentEquals("homeemergency")) {
                            ProgressDialog pDialog = new ProgressDialog(activity);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pDialog.setMessage("Please Wait!!");
                            pDialog.setIndeterminate(true);
                            pDialog.setCancelable(false);
                            pDialog.show();
                            // Stored in the shared field so that hideProgressbar, called from
                            // videoListener, dismisses this spinner.
                            MainActivity.progressDialog = pDialog;
                            new CreatingRoom(context, token, token_secret, patEmail,doc_id, doctorEmail, "", "", Constant.emergencyVideoCallPay, videoListener).execute();
                        }
                        else if (Constant.emergencyVideoType.contentEquals("homevideo")) {
                            ProgressDialog pDialog = new ProgressDialog(activity);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pDialog.setMessage("Please Wait!!");
                            pDialog.setIndeterminate(true);
                            pDialog.setCancelable(false);
                            pDialog.show();
                            MainActivity.progressDialog = pDialog;
                            new CreatingRoom(context, token, token_secret, patEmail, doc_id, doctorEmail, appointmentID, "video_call", "videocall", videoListener).execute();
                        }
                    } catch (NumberFormatException e)
                    {
                        Log.e(TAG, "" + e.getMessage());
                    }
                } else if (status == 1)
                {
                    // Clears the cancel-timestamp flag and value kept in Constant; status 1 does
                    // nothing else.
                    Constant.isBooTimeStamp = false;
                    Constant.timestampCancel = "";
                } else
                {
                    Log.d(TAG, " CANCEL STATUS = " + status + ", " + requestType);
                    if (status == 3 || status == 0)
                    {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {

                        }
                    }
                    if (requestType != null && requestType.length() > 0)
                    {

                    }
                }
            }
        };
        // Called when CreatingRoom finishes. A new screen opens only for HTTP 200 with a JSON body
        // whose success is "1" and with all three room fields non-null. Every other outcome just
        // hides the spinner.
        videoListener = new CreatingAsyncTaskListener<String>()
        {
            @Override
            public void onCreatingRoomCompleteListener(String objects, String type, int statusCode)
            {
                Log.i(TAG, "Creating Room Output = " + objects);

                if (statusCode == 200)
                {
                    hideProgressbar();
                    if (objects != null)
                    {
                        try
                        {
                            // A body that is not a JSON object throws JSONException, and the catch
                            // below only hides the spinner.
                            JSONObject resObj = new JSONObject(objects);
                            if (resObj.has("success"))
                            {
                                // success is compared as trimmed text. Android's getString turns a
                                // number into text, so both the string "1" and the number 1 match.
                                if (resObj.getString("success").trim().contentEquals("1"))
                                {
                                    if (resObj.has("room_name"))
                                    {
                                        videoRoomName = resObj.getString("room_name");
                                    }
                                    if (resObj.has("access_token"))
                                    {
                                        videoAccessToken = resObj.getString("access_token");
                                    }
                                    if (resObj.has("s_id"))
                                    {
                                        videoId = resObj.getString("s_id");
                                    }

                                    // Because the three fields are static and never reset, this
                                    // check also passes with values kept from an earlier response
                                    // when the current one omits a key.
                                    if (videoAccessToken != null && videoId != null && videoRoomName != null)
                                    {
                                        // type here is the listener's String parameter, which
                                        // hides the activity's int field. "videocall" opens the
                                        // landing page under request 455; any other value opens
                                        // RoomActivity under 1551.
                                        if (type.contentEquals("videocall"))
                                        {
                                            hideProgressbar();
                                            if (videoRoomName != null)
                                            {
                                                // Blanks video_start and video_time through the
                                                // editor of Constant.datee before the call screen
                                                // opens. Skipped when Constant.datee has not been
                                                // set.
                                                if (Constant.datee != null)
                                                {
                                                    Constant.datecom = Constant.datee.edit();
                                                    Constant.datecom.putString("video_start", "").commit();
                                                    Constant.datecom.putString("video_time", "").commit();
                                                }

                                                hideProgressbar();
                                                Intent Video_Call = new Intent(context, Videocall_LandingPage.class);
                                                Video_Call.putExtra("EXTRA_ROOMID", videoRoomName);
                                                Video_Call.putExtra("type", "video_call_consultation");
                                                Video_Call.putExtra("access_token", videoAccessToken);
                                                Video_Call.putExtra("s_id", videoId);
                                                Video_Call.putExtra("pat_name", patName);
                                                Log.d(TAG, "videocall = " + videoRoomName);
                                                // The landing page's result comes back to
                                                // onActivityResult under 455, which finishes this
                                                // activity.
                                                activity.startActivityForResult(Video_Call, 455);
                                            }
                                        } else
                                        {
                                            hideProgressbar();
                                            if (videoRoomName != null)
                                            {
                                                Intent Video_Call = new Intent(context, RoomActivity.class);
                                                Video_Call.putExtra("EXTRA_ROOMID", videoRoomName);
                                                Video_Call.putExtra("type", "emergency_video_call_consultation");
                                                Video_Call.putExtra("access_token", videoAccessToken);
                                                Video_Call.putExtra("s_id", videoId);
                                                Log.d(TAG, "videocall = " + videoRoomName);
                                                // RoomActivity's result comes back under 1551 and
                                                // also ends this activity.
                                                activity.startActivityForResult(Video_Call, 1551);
                                            }
                                        }
                                    } else
                                    {
                                        hideProgressbar();
                                    }
                                }else if (resObj.getString("success").trim().contentEquals("0")){
                                    if (resObj.has("message")) {
                                        hideProgressbar();
                                    }
                                }
                            }
                            Log.d(TAG, resObj + "");
                        } catch (JSONException e)
                        {
                            hideProgressbar();
                            Log.e(TAG, "" + e.getMessage());
                        }catch (IllegalStateException e){
                            hideProgressbar();
                            Log.e(TAG, "" + e.getMessage());
                        }
                    } else
                    {
                        hideProgressbar();
                    }
                } else
                {
                    hideProgressbar();
                }
            }
        };

        // Same parsing and screen choice as videoListener, but for rooms requested by
        // InstantVideoCallRoom from onCreate, after a type-1 login, or from callVideocall.
        instantVideoListener = new CreatingAsyncTaskListener<String>()
        {
            @Override
            public void onCreatingRoomCompleteListener(String objects, String type, int statusCode)
            {
                Log.i(TAG, "Creating Room Output = " + objects);

                if (statusCode == 200)
                {
                    hideProgressbar();
                    if (objects != null)
                    {
                        try
                        {
                            JSONObject resObj = new JSONObject(objects);
                            if (resObj.has("success"))
                            {
                                if (resObj.getString("success").trim().contentEquals("1"))
                                {
                                    if (resObj.has("room_name"))
                                    {
                                        videoRoomName = resObj.getString("room_name");
                                    }
                                    if (resObj.has("access_token"))
                                    {
                                        videoAccessToken = resObj.getString("access_token");
                                    }
                                    if (resObj.has("s_id"))
                                    {
                                        videoId = resObj.getString("s_id");
                                    }

                                    if (videoAccessToken != null && videoId != null && videoRoomName != null)
                                    {
                                        if (type.contentEquals("videocall"))
                                        {
                                            hideProgressbar();
                                            if (videoRoomName != null)
                                            {
                                                if (Constant.datee != null)
                                                {
                                                    Constant.datecom = Constant.datee.edit();
                                                    Constant.datecom.putString("video_start", "").commit();
                                                    Constant.datecom.putString("video_time", "").commit();
                                                }

                                                hideProgressbar();
                                                Intent Video_Call = new Intent(context, Videocall_LandingPage.class);
                                                Video_Call.putExtra("EXTRA_ROOMID", videoRoomName);
                                                Video_Call.putExtra("type", "video_call_consultation");
                                                Video_Call.putExtra("access_token", videoAccessToken);
                                                Video_Call.putExtra("s_id", videoId);
                                                Video_Call.putExtra("pat_name", patName);
                                                Log.d(TAG, "videocall = " + videoRoomName);
                                                activity.startActivityForResult(Video_Call, 455);
                                            }
                                        } else
                                        {
                                            hideProgressbar();
                                            if (videoRoomName != null)
                                            {
                                                Intent Video_Call = new Intent(context, RoomActivity.class);
                                                Video_Call.putExtra("EXTRA_ROOMID", videoRoomName);
                                                Video_Call.putExtra("type", "emergency_video_call_consultation");
                                                Video_Call.putExtra("access_token", videoAccessToken);
                                                Video_Call.putExtra("s_id", videoId);
                                                Log.d(TAG, "videocall = " + videoRoomName);
                                                activity.startActivityForResult(Video_Call, 1551);
                                            }
                                        }
                                    } else
                                    {
                                        hideProgressbar();
                                    }
                                }else if (resObj.getString("success").trim().contentEquals("0")){
                                    if (resObj.has("message")) {
                                        hideProgressbar();
                                        // Shows the server's refusal text; the OK button in
                                        // showAlertMessage finishes this activity, so a refused
                                        // instant room ends the screen.
                                        showAlertMessage(resObj.getString("message"), MainActivity.this);
                                    }
                                }
                            }
                            Log.d(TAG, resObj + "");
                        } catch (JSONException e)
                        {
                            hideProgressbar();
                            Log.e(TAG, "" + e.getMessage());
                        }catch (IllegalStateException e){
                            hideProgressbar();
                            Log.e(TAG, "" + e.getMessage());
                        }
                    } else
                    {
                        hideProgressbar();
                    }
                } else
                {
                    hideProgressbar();
                }
            }
        };
        // Replaces whichever dialog the block above chose, so this spinner is the one
        // hideProgressbar dismisses next.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait!!");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The token extra must be present, because a null token throws on length(). An empty token
        // starts a login after 1.5 s; a non-empty one skips login and booking.
        if (token.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler posts this to the main thread, so the whole login runs there
                    // under the permissive StrictMode policy set above.
                    new SessionCreate(userName, passWord, type).execute();
                }
            }, 1500);
        }else {
            // The first spinner is dismissed and a fresh one shown, then an instant room is
            // requested after 800 ms using the token passed in.
            hideProgressbar();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please Wait!!");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty appointment ID is passed, and "videocall" as the type, so
                    // instantVideoListener opens the landing page on success.
                    new InstantVideoCallRoom(context, token, token_secret, patEmail, doctorID, doctorEmail, "", "videocall", "videocall", instantVideoListener).execute();
                }
            }, 800);
        }
    }

    /**
     * Both room screens finish this activity, whatever result code they return; other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 455) {
            if (resultCode == Activity.RESULT_OK){
                activity.finish();
            }
            else {
                activity.finish();
            }
        }
        else if (requestCode == 1551){
            if (resultCode == Activity.RESULT_OK){
                activity.finish();
            }
            else {
                activity.finish();
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. Before Android M, or with a null
     * context or array, it returns true without checking, since those versions grant permissions
     * at install time.
     */
    protected static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dismisses whatever dialog is in the static field when it is called, so a spinner must be
     * stored there before the task that ends it completes. Any exception from dismiss is ignored.
     */
    private static void hideProgressbar() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    // Logs in synchronously in the constructor; the task body itself does nothing.
    public static class SessionCreate extends AsyncTask<String,Void,String> {
        String username = "";
        String password = "";
        String responseText;
        String account_id = null;
        int type = 0;
        /**
         * HTTP status of the login response; several branches below require it to be 400 or 403
         * together with a text match.
         */
        int statusCode;

        /**
         * Posts a form-encoded username and password, signed with a fixed consumer key pair and no
         * token, to oauth/internal/session_create on Constant.digitalAddress. mode or the override
         * must therefore have set that address first.
         */
        public SessionCreate(String username, String password,int type) {
            this.username = username;
            this.password = password;
            this.type = type;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                OAuthConsumer consumer = new CommonsHttpOAuthConsumer("chrome", "chrome");

                List<NameValuePair> localArrayList = new ArrayList<>();
                // The username is lower-cased before sending and logging; the password is sent as
                // given.
                localArrayList.add(new BasicNameValuePair("username", this.username.toLowerCase()));
                localArrayList.add(new BasicNameValuePair("password", password));
                Log.d(TAG,"Login Input username ="+this.username.toLowerCase());
                HttpPost httpPost =new HttpPost(Constant.digitalAddress+"oauth/internal/session_create");
                httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.addHeader("User-Agent", System.getProperty("http.agent"));
                HttpEntity entity = new UrlEncodedFormEntity(localArrayList);
                httpPost.setEntity(entity);
                // Signing comes after the form body is attached because an OAuth 1.0 signature
                // covers the parameters of a form-encoded body.
                consumer.sign(httpPost);
                HttpResponse response = httpClient.execute(httpPost);
                statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "" + response.getStatusLine().getStatusCode());
                responseText =  EntityUtils.toString(response.getEntity());

                if(responseText!=null){
                    Log.d(TAG, "Login_Response length = "+responseText.length());

                    // The body is lowered before matching. A 400 that names an invalid username or
                    // password triggers one retry with type 1, and the type != 1 guard stops the
                    // retry from retrying again. The retry's constructor runs its login at once,
                    // before this one continues.
                    if(((responseText.toLowerCase().contains("invalid username")||responseText.toLowerCase().contains("please input correct username")||responseText.toLowerCase().equals("Invalid Username | please input correct username"))) && statusCode== 400){
                        hideProgressbar();
                        if (this.type != 1) new SessionCreate(username,password,1).execute();
                    }
                    else if(((responseText.toLowerCase().contains("invalid password")||responseText.toLowerCase().equals(" Invalid password | please input correct password")||responseText.toLowerCase().contains("please input correct password")) && statusCode== 400)){
                        hideProgressbar();
                        if (this.type != 1) new SessionCreate(username,password,1).execute();
                    }
                    else if(responseText.contains("<h4>")||responseText.contains("error")){
                        if (this.type != 1) new SessionCreate(username,password,1).execute();
                        if(responseText.contains("Permission Denied")||responseText.toLowerCase().contains("denied")||responseText.toLowerCase().contains("permission") || statusCode== 403){
                            hideProgressbar();
                        }
                         else if (responseText.contentEquals("error") || statusCode== 400){
                            hideProgressbar();

                        }
                    }
                    else if(responseText.contains("&")){

                            hideProgressbar();

                        String[] parts = responseText.split("&");
                        if(parts.length == 3) {
                            for (int i = 0; i < parts.length; i++) {
                                // "oauth_token_secret=" does not contain "oauth_token=" (the
                                // characters after "oauth_token" differ), so the secret part never
                                // lands in the token branch.
                                if (parts[i].contains("oauth_token=")) {
                                    // Writes the activity's static token fields, which every later
                                    // signed request reads.
                                    token = parts[i].toString().replace("oauth_token=", "");
                                } else if (parts[i].contains("oauth_token_secret=")) {
                                    token_secret = parts[i].toString().replace("oauth_token_secret=", "");
                                } else if (parts[i].contains("account_id")) {
                                    account_id = parts[i].toString().replace("account_id=", "");
                                }
                            }

                            // Three parts without an account_id part leave account_id null, so
                            // this replace throws and the outer catch hides the spinner.
                            account_id = account_id.replace("%40","@");

                            Log.e(TAG,"tokenss received for "+account_id);

                            if(token != null && token_secret != null){
                                // The instance field type is used here, not the activity's. 0
                                // books an appointment and then runs callVideocall; 1, which every
                                // retry uses, requests an instant room after 1.5 s. Other values
                                // stop here.
                                if (type ==0){
                                    try {
                                        JSONObject reqObj = new JSONObject();
                                        reqObj.put("doctor_id", doctorID);
                                        reqObj.put("appt_type", "video_call");
                                        reqObj.put("access_code", "CODE");
                                        // BookAppointment runs in the background, and
                                        // callVideocall is called straight after without waiting
                                        // for its result.
                                        new BookAppointment(reqObj).execute();
                                    }catch (Exception e){
                                    }
                                    callVideocall();
                                }else if (type == 1) {

                                    // The spinner is stored in the shared field so
                                    // instantVideoListener can dismiss it when the room result
                                    // arrives.
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setMessage("Please Wait!!");
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new InstantVideoCallRoom(context, token, token_secret, patEmail, doctorID, doctorEmail, "", "videocall", "videocall", instantVideoListener).execute();
                                        }
                                    }, 1500);
                                }
                                if(account_id!=null) {
                                    try {
                                        // Decodes any remaining percent escapes; "%40" was already
                                        // turned into "@" above.
                                        account_id = URLDecoder.decode(account_id, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        hideProgressbar();
                                        Log.e(TAG, TAG + e.getMessage());
                                    }
                                }
                            }
                        }else{
                            hideProgressbar();
                        }
                    }
                    else{
                        hideProgressbar();

                    }
                }else {
                    hideProgressbar();

                }
            } catch (Exception e) {
                hideProgressbar();
                Log.e(TAG,"Push Exception 1 "+e.getMessage());
            } finally {
                httpClient.getConnectionManager().shutdown();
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
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Sets the call kind to "homevideo" so that onVideoCallListener creates a landing-page room,
     * then branches on allowtojoin. A null allowtojoin throws at the first comparison.
     */
    public static void callVideocall() {
        Constant.emergencyVideoType = "homevideo";
        if (allowtojoin.equals("0")) {
            try {
                Calendar cal = Calendar.getInstance();
                // The date is sent day first, and the timestamp is whole seconds since the epoch
                // as text: 12345678 ms becomes "12345".
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String currentDateandTime = sdf.format(cal.getTime());
                long epoch = System.currentTimeMillis() / 1000;
                String timstamp = Long.valueOf(epoch).toString();

                JSONObject jsonObject = new JSONObject();
                // A null appointment ID is sent as an empty string.
                if (appointmentID != null) {
                    jsonObject.put("a_id", appointmentID);
                } else {
                    jsonObject.put("a_id", "");
                }

                if (doctorID != null) {
                    jsonObject.put("doctor_id", doctorID);
                    channelPat = "videocall_" + patEmail;
                    channelDoc = "videocall_" + doctorEmail.replace("@", "_").replace(".org","_") + doctorID;
                    channelName = doctorEmail + "_" + doctorID;
                    Log.d(TAG, channelPat + "");
                    Log.d(TAG, channelDoc + "");
                } else {
                    jsonObject.put("doctor_id", doctorID);
                    channelPat = "videocall_" + patEmail;
                    channelDoc = "videocall_" + doctorEmail.replace("@", "_").replace(".org","_") + doctorID;
                    channelName = doctorEmail + "_" + doctorID;
                    Log.d(TAG, channelPat + "");
                    Log.d(TAG, channelDoc + "");
                }
                Log.d(TAG,"vIDEO CALL doc_id = "+doctorID+" , a_id = "+ appointmentID);
                Log.d(TAG, "CHANNEL = " + channelDoc);
                jsonObject.put("age", patAge);
                jsonObject.put("mode", "video_call");
                // The login username is sent as mr_number.
                jsonObject.put("mr_number", userName);
                jsonObject.put("date", currentDateandTime);
                jsonObject.put("name", patName);
                jsonObject.put("gender", patGender);
                jsonObject.put("demail", doctorEmail);
                jsonObject.put("sender", patEmail);
                jsonObject.put("timestamp", timstamp);
                jsonObject.put("channel", channelDoc);

                // Resets Constant's timestamp state before the status request starts.
                Constant.booTimeStamp = false;
                Constant.timestamp = "";

                // The dialog is built here but not shown. It is handed to VideoCallStatus, and
                // onVideoCallListener dismisses the one it receives back.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Please Wait!!");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                new VideoCallStatus(context, progressDialog, token, token_secret, patEmail, jsonObject.toString(), onVideoCallListener, null, null).execute();
            } catch (JSONException e) {
                Log.e(TAG,""+e.getMessage());
            }
        }
        else if (allowtojoin.equals("1"))
        {
            // With allowtojoin "1" no status request is made; the spinner is shown and an instant
            // room requested after 800 ms, reporting to instantVideoListener.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please Wait!!");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new InstantVideoCallRoom(context, token, token_secret, patEmail, doctorID, doctorEmail, "", "videocall", "videocall", instantVideoListener).execute();
                }
            }, 800);
        }
    }

    /**
     * Posts the JSON request to the patient's booking path. doInBackground returns the response
     * body only for HTTP 200, and null otherwise or on any exception.
     */
    public static class BookAppointment extends AsyncTask<String,Void,String> {

        JSONObject reqObj;

        public BookAppointment(JSONObject jsonObject) {
            reqObj = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            HttpClient httpClient = new DefaultHttpClient();
            try{
                // The token and token secret are passed as the consumer key and secret, with no
                // separate access token set on the consumer.
                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(token, token_secret);
                // Only the connect timeout is set, to 60 s.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60 * 1000);

                HttpPost httpPost =new HttpPost(Constant.digitalAddress+"accounts/"+patEmail+"/voicecall/ivital/book/emergency/videocall/");

                httpPost.setHeader("Content-Type", "application/json");
                StringEntity se = new StringEntity(reqObj.toString());
                httpPost.setEntity(se);
                // Signing follows the body and the Content-Type header. With a JSON body, only the
                // URL and header parameters enter the signature.
                consumer.sign(httpPost);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                Log.d("BookAppointment",reqObj.toString()+" - "+Constant.digitalAddress+"accounts/"+patEmail+"/voicecall/ivital/book/emergency/videocall/");
                Log.d("BookAppointment",httpResponse.getStatusLine().getStatusCode()+"");

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    res = EntityUtils.toString(httpResponse.getEntity());
                }

                return  res;
            } catch(Exception e) {
                return  res;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Hides whatever dialog the shared field holds when booking ends. That may be a
            // spinner created later by callVideocall or the instant-room path.
            hideProgressbar();

            try {
                // A null result throws on length() and the catch ignores it, so a failed booking
                // leaves no trace beyond the logs above.
                if (s.length() != 0) {
                    Log.d("BookAppointmentResponse", s);
                }
            } catch(Exception e) {

            }
        }
    }

    /**
     * Uses the light device-default dialog theme from Lollipop on. The OK button finishes
     * finalActivity and then dismisses the dialog, so the user cannot stay on this screen after
     * the message.
     */
    protected void showAlertMessage(String message, Activity finalActivity) {
        AlertDialog.Builder alertDialog;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(finalActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            alertDialog = new AlertDialog.Builder(finalActivity);
        }
        alertDialog.setTitle("iVital+")
                .setMessage(message)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher_round))
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finalActivity.finish();
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher_round)
                .show();
    }

}
