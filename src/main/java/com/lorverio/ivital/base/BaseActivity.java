/*
 * Abstract base activity that gives its subclasses lifecycle wiring plus many static helpers:
 * permission checks, storage folder setup, device and memory reports, date formatting, alert
 * dialogs, sharing intents and analytics logging. onCreate stores the newest instance in the
 * static activity field, and onResume registers the resumed instance as the current activity in
 * the Application object; most static helpers read one of these two references, so they work only
 * after some BaseActivity has been created. Measurement files are listed by getLocalFiles,
 * getECGLocalFiles or readSDK30 into the shared Constant.mFilesList, and then the FileManager
 * screen is opened. Storage permission requests use request code 2, and a grant of that request
 * makes onRequestPermissionsResult build the ivital folder tree.
 */
package com.lorverio.ivital.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorverio.ivital.AccesscodeRegister;
import com.lorverio.ivital.Application;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.HomeActivity;
import com.lorverio.ivital.R;
import com.lorverio.ivital.SettingMain;
import com.lorverio.ivital.SplashScreenActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.model.FileManagerModel;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Inflater;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Implements the Play services connection callbacks because enableLocation passes this activity to
 * the GoogleApiClient builder; both callback methods below are empty, and the settings check in
 * enableLocation uses its own ResultCallback.
 */
public abstract class BaseActivity extends AppCompatActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks{


    //location
    private GoogleApiClient googleApiClient;
    /**
     * Request code handed to startResolutionForResult when the location settings dialog has to be
     * shown; onActivityResult has no branch for this value.
     */
    final static int REQUEST_LOCATION = 199;
    /**
     * Set in onCreate from getApplicationContext(); clearReferences, appendLog, showExit,
     * showLogout, the export and file-listing helpers all read the current activity through it.
     */
    protected static Application mMyApp;
    /**
     * Name of the SharedPreferences file that showMessage clears when the home-restart choice is
     * confirmed.
     */
    private static final String NAME = "com.lorverio.ivital";
    /**
     * Static reference to the most recently created BaseActivity, overwritten by each onCreate;
     * the static helpers use it as their Context for resources, permissions, package info and
     * dialogs.
     */
    private static Activity activity;
    /**
     * One shared progress dialog; showProgressbar replaces it and hideProgressbar dismisses
     * whichever instance was stored last.
     */
    public static ProgressDialog prgbar = null;
    private Inflater mInflater;
    private Uri treeuri;
    /**
     * Holds the dialog built by showOptions so that its button listeners, created before the
     * dialog exists, can dismiss it when they run.
     */
    private static AlertDialog optionDialog;

    /**
     * Re-obtained in onCreate and again in every buttonClickEventLog call, both times with
     * collection enabled and a 20-second minimum session.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    //Permissions
    protected static int PERMISSION_ALL = 1;
    protected static String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.BLUETOOTH,android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,android.Manifest.permission.RECORD_AUDIO};

    /**
     * Return values of getPermissionStatus; the third covers both a permission never asked for and
     * one the user blocked, since the platform reports no rationale in either case.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED_OR_NEVER_ASKED = 2;

    /**
     * Holds the body of the last apiParser response, or the empty string after a failed request;
     * apiParser returns the value this field holds when it returns.
     */
    static String json_string = "";
    static ActivityManager activityManager;
    /**
     * Scratch state shared by getLocalFiles and getECGLocalFiles: the folder being listed, its
     * files, and parallel arrays of paths and names indexed like listFile.
     */
    private static File[] listFile = new File[0];
    static File file;
    private static String[] mFileNameStrings;
    private static String[] mFilePathStrings;

    /**
     * The order below matters: the static activity is stored first, so helpers called from a
     * subclass onCreate already see this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // A thread policy that permits everything switches off StrictMode checks on this thread,
        // including the network-on-main-thread check that would otherwise stop apiParser's
        // request, which it runs via runOnUiThread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Keeps the display on while any activity built on this class is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Minimum session length is in milliseconds, so 20000 means 20 seconds.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The cast needs the manifest to name the app's own Application subclass; it is stored
        // statically so static helpers can reach the current activity.
        mMyApp = (Application) this.getApplicationContext();
    }

    /**
     * Unregisters before the super call, so the Application never points at an activity that is no
     * longer in the foreground.
     */
    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume, not onCreate, makes the registered activity follow the one in
        // front when the user returns to an older screen.
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Clears the Application's current activity only when it is this instance. When screen A opens
     * screen B, A pauses and clears itself, then B registers; when A is later destroyed, B is
     * current and stays registered.
     */
    private void clearReferences() {
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity))
            mMyApp.setCurrentActivity(null);
    }

    /**
     * show Snack Bar only(show current screen ))
     */
    protected void showSnackBar(String message) {
        // android.R.id.content is the root content view, so the snackbar anchors to the whole
        // current screen.
        showSnackBar(message, findViewById(android.R.id.content));
    }

    /**
     * Show Snack Bar only(show anyscreen ))
     */
    protected void showSnackBar(String message, View view) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        // Looks up the snackbar's own text view by its library id and recolours it white; the rest
        // of the snackbar keeps its theme styling.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        snackbar.show();
    }

    /**
     * Same behaviour as the one-argument showSnackBar: a short white-text snackbar on this
     * screen's content view.
     */
    protected void showSearchBar(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        snackbar.show();
    }

    /***
     * Setup Header Title for every screen
     */
    protected void setTitle(String title) {
        // A String argument picks this overload over Activity.setTitle(CharSequence); null is
        // ignored, and nothing happens when no support action bar is attached.
        if (null == title) return;
        if (null != getSupportActionBar()) getSupportActionBar().setTitle(title);
    }

    protected void showLog(String TAG, String message) {
        Log.d(TAG, message);
    }

    /**
     * The dialog is built and shown on the UI thread, so callers on any thread can use it. type 0
     * lets the user cancel it, type 1 does not, and any other value keeps the dialog's default. A
     * dialog already stored in prgbar is replaced without being dismissed.
     */
    protected static void showProgressbar(Activity activity, String message, int type) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    prgbar = new ProgressDialog(activity);
                    prgbar.setTitle(message);
                    if (type == 0) {
                        prgbar.setCancelable(true);
                    } else if (type == 1) {
                        prgbar.setCancelable(false);
                    }

                    prgbar.show();
                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Dismisses only the dialog currently stored in prgbar; any exception is swallowed so callers
     * need no checks.
     */
    public static void hideProgressbar() {
        try {
            if (prgbar != null && prgbar.isShowing()) {
                prgbar.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    /***
     * Save ble device(macaddress,deviceid,connectivity time,rssi)
     */
    protected void saveBleDevices(final String deviceid, final String macaddress, final String rssi) {
        // A new adapter is opened on each call; the date below is stored in dd-MM-yyyy form, e.g.
        // 05-03-2024.
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(getApplicationContext()).open();
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        final String date = df.format(c);
        try {
            // A device whose MAC address HomeActivity already reports as known is not inserted
            // again, so repeated scans create no duplicate rows.
            if (!HomeActivity.checkDeviceExist(macaddress)) {
                Date d = Calendar.getInstance().getTime();
                // Formatting with milliseconds and parsing back yields the current epoch in
                // milliseconds, stored as the created date; any failure, parse or database, is
                // swallowed and nothing is saved.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss.SSS zzz");
                String dateNowStr = sdf.format(d);
                Log.d("Current Time = ", dateNowStr);
                Date date2 = sdf.parse(dateNowStr);
                long createddate = date2.getTime();
                // Only the advertised name MEDXING-SpO2 is replaced by a display name; every other
                // device id is stored as given.
                String devicename = deviceid.equals("MEDXING-SpO2") ? "LORVERIO SPO2" : deviceid;
                dataBaseAdapter.insertdevicemac(devicename, macaddress, date, String.valueOf(createddate), rssi);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes the stored device row with this MAC address through a newly opened adapter.
     */
    protected void removeBleDevices(String macaddress) {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(getApplicationContext()).open();
        dataBaseAdapter.deletedevice(macaddress);
    }

    /**
     * Three-way status: GRANTED when held, DENIED when not held but a rationale should be shown
     * (the user refused once), otherwise BLOCKED_OR_NEVER_ASKED.
     */
    public static int getPermissionStatus(Activity activity,String androidPermissionName) {
        if(ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)) {
                return BLOCKED_OR_NEVER_ASKED;
            }
            return DENIED;
        }
        return GRANTED;
    }
    /**
     * Returns true when every listed permission is granted, when the list is empty, when context
     * or list is null, and always below Android M, where permissions are granted at install time.
     */
    protected static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * An empty argument list returns false.
     */
    protected static boolean isPermissionRestricted(Activity context, String... permissions) {
        // Each permission in the list is checked; true when any of them has no rationale to show.
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the static activity and request code 1, so the result reaches that activity's
     * onRequestPermissionsResult, which only logs or shows the settings alert for this code.
     */
    protected static void requestPermissions(String[] permissionlist) {
        ActivityCompat.requestPermissions(activity, permissionlist, PERMISSION_ALL);
    }
    /**
     * Request code 2 is the value onRequestPermissionsResult treats as the storage grant; when the
     * first permission in the list is granted, the folder tree is created.
     */
    protected static void requestLocationPermissions(String[] permissionlist) {
        ActivityCompat.requestPermissions(activity, permissionlist, 2);
    }

    /***
     * Check already bluethooth is available or not
     * @return
     */
    protected boolean checkBluetooth() {
        boolean status = false;
        // Reads the default adapter each call; the returned flag reflects only whether the radio
        // is on now.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        status = mBluetoothAdapter.isEnabled();
        return status;
    }

    /**
     * Returns true when the adapter is already in the wanted state; otherwise returns the result
     * of enable() or disable(), which start the change rather than finish it.
     */
    protected boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }

    /**
     * Always uses request code 1 with a single permission, so the result handler runs the logging
     * and settings-alert checks but not the folder creation.
     */
    protected void requestSinglePermission(String androidPermissionName) {
            ActivityCompat.requestPermissions(this,new String[]{androidPermissionName},1);
    }
    /**
     * The first block decides how the first permission ended: a rationale still available means a
     * plain refusal; no rationale and not granted means the user chose never to ask again, so the
     * settings alert is shown; otherwise it was granted. The second block runs independently of
     * the first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only permissions[0] is checked; an empty array from a cancelled request is skipped.
        if (permissions.length == 0) {
            Log.d("Permission","cancelled");
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this,permissions[0])) {
            Log.d("Permission","Denaid");
        }else {
            // The static activity supplies the strings and hosts the alert, which may not be this
            // instance when several activities exist.
            if (ActivityCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED){
                Log.e("set to never ask again", String.valueOf(permissions));
                Log.d("Permission","neveraskedagainclicked");
                showPermissionAlert(activity.getResources().getString(R.string.enablepermission),activity);
            }
            else {
                Log.d("Permission","allowd");
            }
        }
        // Code 2 comes from requestLocationPermissions and from showOptions; the folders are
        // created only when grantResults[0] is a grant, and an empty array from a cancelled
        // request is skipped.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeDirectories();
            }
        }
    }

    /***
     *  Create Folders
     */

    public static void makeDirectories() {
       // Builds ivital/Logs, ivital/Datas and five measurement folders under the external storage
       // root; mkdirs also creates missing parents, and existing folders are left alone, so
       // repeated calls are harmless.
       File   deskRoot = Environment.getExternalStorageDirectory();
        File file = new File(deskRoot, "/ivital/");
        if (!file.exists()) {
            // Both branches create Logs; when ivital is missing, mkdirs has already made it here,
            // which is why the second check below normally takes its else branch.
            file.mkdirs();
            File fileNew = new File(deskRoot, "/ivital/Logs");
            if (!fileNew.exists()) {
                fileNew.mkdirs();
            }
        } else {
            File fileNew = new File(deskRoot, "/ivital/Logs");
            if (!fileNew.exists()) {
                fileNew.mkdirs();
            }
        }

        if (!file.exists()) {
            file.mkdirs();
            File fileNew = new File(deskRoot, "/ivital/Datas");
            if (!fileNew.exists()) {
                fileNew.mkdirs();
            }
        } else {
            File fileNew = new File(deskRoot, "/ivital/Datas");
            if (!fileNew.exists()) {
                fileNew.mkdirs();
            }
        }
        // The measurement folders are created only when Datas exists. BGMDatas and BPDatas, which
        // getLocalFiles reads for types 5 and 6, are not made here, and those types show the
        // no-data alert while they are absent.
        if (new File(deskRoot, "/ivital/Datas").exists()) {
            File fileFW = new File(deskRoot, "/ivital/Datas/FWDatas");
            if (!fileFW.exists()) {
                fileFW.mkdirs();
            }

            File fileSPO2 = new File(deskRoot, "/ivital/Datas/SpODatas");
            if (!fileSPO2.exists()) {
                fileSPO2.mkdirs();
            }

            File fileBPM = new File(deskRoot, "/ivital/Datas/BPMDatas");
            if (!fileBPM.exists()) {
                fileBPM.mkdirs();
            }

            File fileRPM = new File(deskRoot, "/ivital/Datas/RPMDatas");
            if (!fileRPM.exists()) {
                fileRPM.mkdirs();
            }

            File fileROX = new File(deskRoot, "/ivital/Datas/ROXDatas");
            if (!fileROX.exists()) {
                fileROX.mkdirs();
            }
        }
    }

    /**
     * Single-permission check against this instance; unlike hasPermissions it applies no version
     * test.
     */
    protected boolean checkIfAlreadyhavePermission(String permission) {
        int result = ContextCompat.checkSelfPermission(BaseActivity.this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the GPS provider is on. Otherwise it starts the enable flow and
     * returns false at once, without waiting for the user's choice.
     */
    protected boolean checkLocation(){
        boolean status = false;
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        if(manager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
        {
            status = true;
        }
        else
        {
            enableLocation();
        }
        return status;
    }
    protected void enableLocation()
    {
        // Runs only while no client exists, so within one activity instance the settings check and
        // its dialog happen once; later calls do nothing.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                        }
                    }).build();
            // connect() is asynchronous; the settings check below is issued right away, and the
            // client is expected to queue that call until it is connected.
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            // Requests high-accuracy updates every 30 seconds, at most every 5; this request is
            // only used to ask whether the device settings allow it, and no updates are requested
            // here.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // setAlwaysShow asks for the enable-location dialog to appear even where it would
            // otherwise be skipped.
            builder.setAlwaysShow(true);

            // Only RESOLUTION_REQUIRED is handled; a success or an unresolvable status does
            // nothing here.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {

                                // Shows the system dialog for turning location on; the choice
                                // comes back to onActivityResult with code 199.
                                status.startResolutionForResult(BaseActivity.this, REQUEST_LOCATION);

                            } catch (IntentSender.SendIntentException e) {

                                //Ignore the error.
                            }
                            break;
                    }
                }

            });
        }
    }

    /**
     * Empty because the settings request above does not depend on connection events.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    }
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Code 111 refreshes the home profile views: on OK the profile text and image are refreshed
     * only for a registered patient, on cancel only the image. Any exception in either branch is
     * swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 111) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean check_patreg = Constant.checkPatientRegistered();
                    if (check_patreg) {
                        HomeActivity.updatePatientProfile();
                        HomeActivity.updateProfileImage();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    HomeActivity.updateProfileImage();
                }
            } else if (resultCode == RESULT_OK && requestCode == 511 ) {
                if (data != null) {
                    treeuri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    // Persisting the read grant keeps access to the chosen folder after the app
                    // restarts, without asking again.
                    resolver.takePersistableUriPermission(treeuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d("step1","step1");
                    // Type 1 makes the wait dialog non-cancelable; readSDK30 hides it once it
                    // reaches the last file.
                    showProgressbar(activity,activity.getResources().getString(R.string.wait),1);

                    readSDK30(treeuri);
                }
            }
        }catch (Exception ex){
        }

    }

    /**
     * Lists the top level of the granted tree into a fresh Constant.mFilesList in provider order,
     * unsorted and with no patient filter, then either opens FileManager with type 7 or shows the
     * no-data alert.
     */
    private static void readSDK30(Uri uri) {
        DocumentFile fileFolder= DocumentFile.fromTreeUri(activity,uri);
        ArrayList<String> allImage = new ArrayList<>();
        // DocumentFile.listFiles returns an empty array for an empty folder, which leads to the
        // no-data branch below.
        DocumentFile[] allFile = fileFolder.listFiles();
        Log.d("step2","step2 - "+allFile.length);

        // The list is replaced, not appended to, so FileManager sees only this folder's files.
        Constant.mFilesList = new ArrayList<FileManagerModel>();
        if (allFile.length!=0)
        {
            // Each file gets a model with its name, its content Uri as the path, and its
            // modification date in dd-MM-yy form; a failure on one file is logged and the loop
            // goes on.
            for (int i = 0; i < allFile.length; i++) {
                try {
                    Log.d("step3","step3 - "+allFile[i].getName());
                    FileManagerModel mFileData = new FileManagerModel();
                    HashMap<String, String> map = new HashMap<String, String>();
                    Date d = new Date(allFile[i].lastModified());
                    long timestamp =d.getTime();
                    int day = d.getDate();
                    int month = d.getMonth() + 1;
                    int year = d.getYear();
                    Log.d("timeoff",String.valueOf(d.getTimezoneOffset()));
                    String date = String.valueOf(day) + "-" + String.valueOf(month);
                    Log.d("lastmodified",String.valueOf(date));
                    map.put("filepath", String.valueOf(allFile[i].getUri()));
                    map.put("filetitle", allFile[i].getName());
                    map.put("filedate", date);
                    mFileData.setmDate(getDate(timestamp));
                    mFileData.setmFileName(allFile[i].getName());
                    mFileData.setmFilePath(String.valueOf(allFile[i].getUri()));
                    Constant.mFilesList.add(mFileData);
                    // The hand-off happens inside the loop on the last index, so it runs once,
                    // after every entry has been added.
                    if (i==allFile.length-1) {
                        Log.d("step7","step7");
                        hideProgressbar();
                        if (Constant.mFilesList.size()!=0) {
                            Log.d("step6","step6");
                            Intent filemanegeractivity = new Intent(activity, com.lorverio.ivital.FileManager.class);
                            filemanegeractivity.putExtra("type", 7);
                            activity.startActivity(filemanegeractivity);
                        }
                        else {
                            Log.d("step5","step5");
                            showAlert(activity.getResources().getString(R.string.nodata), activity, 7);
                        }
                    }
                }catch (Exception ex)
                {
                    Log.d("stepexception",String.valueOf(ex.getMessage()));
                }
            }
        }
        else {
            Log.d("step4","step4");
            showAlert(activity.getResources().getString(R.string.nodata), activity, 7);
        }
    }

    /***
     * Get age
     */
    protected static String getAge(String day, String month, String year) {
        // Callers pass the birth date as numeric strings; anything Integer.parseInt rejects is
        // caught below and the method returns the empty string.
        String age = "";
        try {
            Log.d("agecalculator",day+"-"+month+"-"+year);

            // dob and today are both set to the current instant, so dob holds today's date. today
            // is taken first, so a clock tick between the two calls cannot make it later than dob.
            Calendar today = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();

            if (today.after(dob)) {

                throw new IllegalArgumentException("You don't exist yet");

            }

            int tYear = dob.get(Calendar.YEAR);
            // With both dates taken from dob (the current instant), the age in years is first the
            // plain year difference and is lowered by one below when the birthday month has not
            // yet come.
            int dobYear = Integer.parseInt(year);
            int tMonth = dob.get(Calendar.MONTH);
            tMonth += 1;
            int dobMonth = Integer.parseInt(month);
            // The birth day is subtracted from the current day of the month.
            int tDate = dob.get(Calendar.DATE);
            int dobDate = Integer.parseInt(day);

            int tAge = tYear - dobYear;
            String rageyr = String.valueOf(tAge);

            Log.d("cmnth", String.valueOf(tMonth));
            Log.d("bmnth", String.valueOf(dobMonth));
            int rmnth;
            if (tMonth >= dobMonth) {
                rmnth = tMonth - dobMonth;

            } else {
                // Example: born 15-8-1990, today 10-3-2024. tAge is 34; March is before August, so
                // months are 3-8+12 = 7 and years drop to 33.
                rmnth = (tMonth - dobMonth) + 12;
                rageyr = String.valueOf(tAge - 1);
            }
            Log.d("rmnth", String.valueOf(rmnth));
            String rmnthstring = String.valueOf(rmnth);

            int rday;
            // Continuing the example: day 10 is before day 15, so days are 10-15+30 = 25 and
            // months drop to 6, giving 33 Y 6 M 25 D. Born 20-3-1990 on the same day gives 0
            // months, then -1, wrapped to 11 with years 33: 33 Y 11 M 20 D.
            if (tDate >= dobDate) {
                rday = tDate - dobDate;

            } else {
                // A month is always counted as 30 days when borrowing, whatever the real month
                // length; the month borrowed from comes off the months, and from the years when
                // no month is left.
                rday = (tDate - dobDate) + 30;
                // rmnthstring was built before the day step, so it is rebuilt after this borrow;
                // the year string is rebuilt only when months wrap.
                rmnth--;
                if (rmnth < 0) {
                    rmnth += 12;
                    rageyr = String.valueOf(Integer.parseInt(rageyr) - 1);
                }
                rmnthstring = String.valueOf(rmnth);

            }
            String rdaystring = String.valueOf(rday);
            age = rageyr + " Y " + rmnthstring + " M " + rdaystring + " D ";
            return age;
        } catch (Exception ex) {

        }
        return age;
    }

    /***
    *  Convert epoch to time
    */
    public static String epochToDateString(long epoch, String dateFormat) {
        // The input is in seconds and is scaled to milliseconds; e.g. 1700000000 becomes
        // 1700000000000 before formatting with the caller's pattern in the default time zone.
        Date date = new java.util.Date(epoch * 1000L);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        return dateFormatter.format(date);
    }

    /***
    Check patient registered
     */
    public static boolean checkPatientRegistered() {
        // Reads the patreg flag from the shared preference manager; showLogout sets it back to
        // false.
        boolean is_patreg = Injection.getSharedPreference().getBoolean("patreg");
        if (is_patreg) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same check as above for the devicereg flag.
     */
    protected static boolean checkDeviceRegistered() {
        boolean is_devicereg = Injection.getSharedPreference().getBoolean("devicereg");
        if (is_devicereg) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * Blinking animation all screen
     */
    protected static void blink(View view, boolean isvisible) {
        // A true flag starts the blink animation repeating forever; a false flag only hides the
        // view and does not clear an animation already running.
        final Handler handler = new Handler();
        if (isvisible) {
            try {
                final Animation animation = AnimationUtils.loadAnimation(activity,
                        R.anim.blink);
                animation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(animation);
            } catch (final Exception ex) {
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected static String getDeviceId_2() {
        // Settings.Secure.ANDROID_ID is read through the static activity's resolver; it is also
        // used as the Crashlytics user id.
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    protected static String getDeviceName() {
        String DeviceName = android.os.Build.MODEL;
        return DeviceName;
    }
    protected static String getDeviceManufacture() {
        String DeviceName = android.os.Build.MANUFACTURER;
        return DeviceName;
    }

    /**
     * Builds "android : <release>" and then appends ", <name> , <value>" for each
     * Build.VERSION_CODES constant whose value equals the running SDK level.
     */
    static protected String getOsVersionName(){
        Integer osVersion = Build.VERSION.SDK_INT;

        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("android : ").append(Build.VERSION.RELEASE);

        // getFields returns the public static int constants; static fields ignore the object
        // passed to getInt, so the new Object() argument has no effect.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // A field that cannot be read keeps -1 and never matches a real SDK level.
            if (fieldValue == osVersion) {

                strBuilder.append(" , ").append(fieldName).append(" , ").append(fieldValue);
            }

        }

        return strBuilder.toString();
    }

    public static String getAppVersion(){
        PackageInfo pInfo = null;
        try {
            // Flag 0 requests the plain package info; only versionName is used.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        return version;
    }

    public static String getDbSize() {
        // Length of the app database file named ivital.db; a missing file has length 0, which
        // getFileSize turns into "0".
        String dbsize=String.valueOf(getFileSize(activity.getDatabasePath("ivital.db").length()));
        return dbsize;
    }

    public static String getFileSize(long size) {
            if (size <= 0)
                return "0";
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // The unit index is floor(log1024(size)), found through base-10 logs. Example: 1536
            // bytes gives 3.186 / 3.010 = 1.06, so index 1, and 1536 / 1024 = 1.5 prints as "1.5
            // KB". Sizes at or below zero give "0".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String getFeedbackText() {
        String devicename = getDeviceManufacture()+" / "+getDeviceName();
        String devceid = getDeviceId_2();
        String patname = Injection.getSharedPreference().getString("patname");
        String patage = Injection.getSharedPreference().getString("patdob");
        String patdate = Injection.getSharedPreference().getString("patdate");
        String patgender = Injection.getSharedPreference().getString("patid");
        String genderselect = Injection.getSharedPreference().getString("gen");
        // The stored gender code "0" prints as Male and "1" as Female; any other value prints
        // nothing.
        String constantpatgender = genderselect.equals("0") ? "Male" : (genderselect.equals("1") ? "Female" : "");
        String uhid = Injection.getSharedPreference().getString("patuhid");
        String bed_no = Injection.getSharedPreference().getString("bedno");
        String acode = Injection.getSharedPreference().getString("acode");


        String timestamp=getCurrentTime();

        // Patient fields are joined with " / " in the order name, date, patid, gender text, UHID
        // and bed number.
        String patientdetails = patname+" / "+patdate+" / "+patgender+" / "+constantpatgender+" / "+uhid+" / "+bed_no;

        //Db size
        String dbsize=String.valueOf(getDbSize());

        String feedbackvaluemaill = "";
        // The report lists OS, app version, device, device id, patient details, access code, time,
        // free and total internal and external storage, and database size, one item per line.
        feedbackvaluemaill = " APP NAME:  iVital+ \n OS VERSION: "+getOsVersionName()+ ","+ "\n APP VERSION: "+getAppVersion()+ "," + "\n DEVICE: " +
                devicename + "," + "\nDEVICE ID: " + devceid + ","+
                "\nPatient Details: " + patientdetails + "," + "\nAccess Code: "
                + acode+ "," + "\nTime: " + timestamp + "," +
                "\nAvailableInternalMemory: " + getAvailableInternalMemorySize() + "/" + getTotalInternalMemorySize() + "," +
                "\nAvailableExternalMemory: " + getAvailableExternalMemorySize() + "/" + getTotalExternalMemorySize() + "," +
                "\nDBSize: "+dbsize;
        return feedbackvaluemaill;
    }

    /*
        check internet connection
     */
    protected static boolean  isInternetPresent() {
        // Creates a new detector each call and stores it and its result in the shared Constant
        // fields, so other code can read the last connectivity result without testing again.
        Constant.cd = new ConnectionDetector(activity);
        Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
        if (Constant.isInternetPresent) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * intentclass picks what the OK button does: -1 only dismisses, the settings and access-code
     * values open those screens, registeractivity does nothing, and homeactivity wipes app data
     * and restarts at the splash screen.
     */
    public static void showMessage(final String msg, final int intentclass, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder alertDialogBuilder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the dialog uses the platform light dialog theme; older
                    // versions get the default builder.
                    alertDialogBuilder = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
                }
                alertDialogBuilder
                        .setTitle("iVital+")
                        .setMessage(msg)
                        .setIcon(
                                activity.getResources().getDrawable(
                                        R.drawable.alert_icon))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        if (intentclass == -1) {

                                        } else if (intentclass == Constant.settingmainactivity) {
                                            Intent settingactivity = new Intent(activity,
                                                    SettingMain.class);
                                            activity.startActivity(settingactivity);
                                        } else if (intentclass == Constant.registeractivity) {
                                            // Nothing to open for registration
                                        } else if (intentclass == Constant.accesscodeactivity) {
                                            Intent settingactivity = new Intent(activity,
                                                    AccesscodeRegister.class);
                                            activity.startActivity(settingactivity);
                                        } else if (intentclass == Constant.homeactivity) {
                                            //Restart app(clear application data)
                                            Application.getInstance().clearApplicationData();
                                            // After the files are removed, the preferences file
                                            // named by NAME is also cleared, so values held in
                                            // memory for it are gone too.
                                            Application.getInstance().getApplicationContext().getSharedPreferences(NAME,Context.MODE_PRIVATE).edit().clear().apply();
                                            // The one-second delay lets the clearing finish before
                                            // the splash screen opens and this activity finishes,
                                            // so the user goes back through the app's start flow.
                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            Intent Accesscode  = new Intent(activity, SplashScreenActivity.class);
                                                            activity.startActivity(Accesscode);
                                                            activity.finish();
                                                        }
                                                    }, 1000L);
                                        }
                                        dialog.dismiss();
                                    }
                                }).setIcon(R.drawable.alert_icon).show();

            }
        });

    }
   /**
    * Builds the dialog on the activity registered in the Application, not on the activity
    * argument, and Yes finishes that registered activity.
    */
   protected void showExit(String msg, Activity activity) {

        final Activity mCurrentActivity = mMyApp.getCurrentActivity();
        android.app.AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new android.app.AlertDialog.Builder(mCurrentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            alertDialogBuilder = new android.app.AlertDialog.Builder(mCurrentActivity);
        }
        alertDialogBuilder.setTitle("iVital")
                .setMessage(msg)
                .setIcon(getResources().getDrawable(R.drawable.alert_icon))
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                mCurrentActivity.finish();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.alert_icon).show();
    }

    /**
     * On Yes, every patient, access-code and caretaker field is blanked, the doctor fields are
     * reset, app data is deleted, the home screen is refreshed, and a patient-logout alert is
     * shown on the current activity.
     */
    public static void showLogout(String msg, Activity activity) {

        android.app.AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        }
        alertDialogBuilder
                .setTitle("iVital")
                .setMessage(msg)
                .setIcon(
                        activity.getResources().getDrawable(
                                R.drawable.alert_icon))
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                //Logout

                                SharedPreferenceManager sharedPreference = com.lorverio.ivital.injection.Injection.getSharedPreference();
                                // profileimage is set to the text "null" and acodetype to -1;
                                // these are the cleared markers for those two keys, unlike the
                                // empty strings used for the others.
                                sharedPreference.put("patreg", false);
                                sharedPreference.put("patname", "");
                                sharedPreference.put("patdob", "");
                                sharedPreference.put("patid", "");
                                sharedPreference.put("gen", "");
                                sharedPreference.put("patdate", "");
                                sharedPreference.put("patuhid", "");
                                sharedPreference.put("bedno", "");
                                sharedPreference.put("caretaker", "");
                                sharedPreference.put("accountemail", "");
                                sharedPreference.put("profileimage", "null");
                                sharedPreference.put("acode", "");
                                sharedPreference.put("acodetype", -1);
                                sharedPreference.put("caretakername", "");
                                sharedPreference.put("caretakerphone", "");
                                sharedPreference.put("caretakermail", "");
                                sharedPreference.put("remote_monitor",false);

                                //Reset doctor details to defaults
                                Injection.getSharedPreference().put("dmail", "doctor@clinic.example");
                                // The doctor email and id are given fixed default values instead
                                // of being blanked.
                                Injection.getSharedPreference().put("doctorid", "1");
                                // Runs after the preference writes, deleting everything under the
                                // app data directory except lib, as clearApplicationData below
                                // does.
                                clearApplicationData();
                                HomeActivity.clearViews();
                                HomeActivity.updatePatientProfile();
                                HomeActivity.updateProfileImage();

                                // Reads the current activity at click time, so the logout alert
                                // appears on whichever screen is in front.
                                Activity currActivity = mMyApp.getCurrentActivity();
                                showAlert(currActivity.getResources().getString(R.string.patientlogout), currActivity,-1);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.alert_icon).show();
    }

    /**
     * The parent of the cache directory is the app's data directory; every entry in it except lib
     * is passed to deleteFile.
     */
    public static void clearApplicationData() {
        File cache = activity.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }

    }

    /**
     * Deletes plain files and, for a directory, each child recursively; the directory itself is
     * left in place. The result is false if any deletion underneath failed, and true for null.
     */
    public static boolean deleteFile(File file) {

        boolean dir_del = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteFile(new File(file, children[i]));
                    // Once a child fails, dir_del stays false for the rest of the loop, while
                    // deleting the remaining children is still attempted.
                    if (success && dir_del) {
                        dir_del = true;
                    } else {
                        dir_del = false;
                    }
                }
            } else {
                boolean file_del = file.delete();
                return file_del;
            }
        }
        return dir_del;
    }

    /**
     * API to send APIURL to get the response from server
     *
     * @param url
     * @return
     */

    protected static String apiParser(final String url) {
        // The request runs inside runOnUiThread on the static activity, with a 60-second connect
        // timeout; any failure is logged and leaves json_string empty.
        BaseActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60000);
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httpget);
                    if (response != null) {
                        json_string = EntityUtils.toString(response.getEntity());
                        Log.i("result", json_string);
                    }
                } catch (Exception e) {
                    try {
                        Log.i("resultexeption", String.valueOf(e.getMessage()));
                        json_string = "";
                    } catch (Exception e1) {

                    }
                } finally {
                    // Shutting down the connection manager in finally frees the client's
                    // connections whether the request worked or not.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });
        return json_string;

    }
    /**
     * Accept starts the permission request for the given list: fileSerivicesEnable uses request
     * code 2, so a grant creates the folder tree, and profileimageSerivicesEnable uses code 1. No
     * shows an explanation through showMessage; other type values do nothing on either button.
     */
    public static void showPermissionAlerts(final String msg,String url, final int type,final String[] PERMISSIONS,Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder alertDialog = null;
                alertDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog) : new android.app.AlertDialog.Builder(activity);
                alertDialog.setTitle("iVital+").setMessage(msg).setIcon(activity.getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == Constant.fileSerivicesEnable) {
                            requestLocationPermissions(PERMISSIONS);
                        } else if (type == Constant.profileimageSerivicesEnable) {
                            requestPermissions(PERMISSIONS);
                        }

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // showMessage with -1 gives a dialog whose OK only dismisses.
                        if (type == Constant.fileSerivicesEnable) {
                            showMessage(activity.getResources().getString(R.string.storageServicesnot), -1,activity);
                        } else if (type == Constant.profileimageSerivicesEnable) {
                            showMessage(activity.getResources().getString(R.string.profileImageServicesnot), -1,activity);
                        }
                        dialog.dismiss();
                    }
                }).setIcon(R.drawable.alert_icon).show();

            }
        });
    }

    /**
     * 12-hour clock with AM/PM marker, e.g. 05-03-2024 02:30:15 PM; getEpochTime(String) and
     * getddmmmyyyyformatdate parse this exact pattern.
     */
    public static String getCurrentTime() {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String formattedDate = df.format(c);
        Log.d("Current Time = ", formattedDate);

        return formattedDate;
    }

    /**
     * Today's date with a four-digit year, e.g. 05-03-2024; appendLog uses it to name one log file
     * per day.
     */
    public static String getDate() {

        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = sdfDate.format(date);
        return strDate;
    }
    /**
     * Two-digit year, e.g. 05-03-24, which is the form stored in the file list models.
     */
    public static String getDate(long timestamp) {

        Date date = new Date(timestamp);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yy");
        String strDate = sdfDate.format(date);
        return strDate;
    }
    /**
     * Same pattern as getCurrentTime() but for a given epoch in milliseconds.
     */
    public static String getCurrentTime(long timestamp) {
        Date c = new Date(timestamp);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");

        String formattedDate = df.format(c);

        return formattedDate;
    }

    //Graph read time (24-hour format)
    public static String getGraphTime(long timestamp) {
        // 24-hour time with abbreviated month, e.g. 05-Mar-24 14:30:15, using the default locale's
        // month names.
        Date c = new Date(timestamp);
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");

        String formattedDate = df.format(c);

        return formattedDate;
    }

    //Change date format for alert
    public static String getddmmmyyyyformatdate(String datestring) {
        // Input must match the 12-hour pattern of getCurrentTime, e.g. 05-03-2024 02:30:15 PM
        // becomes 05-Mar-2024 02:30:15 PM; a parse failure is logged and formatting then receives
        // null.
        SimpleDateFormat spf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        Date newDate = null;
        try {
            newDate = spf1.parse(datestring);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("vale_txt",String.valueOf(e));
        }
        spf1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
        datestring = spf1.format(newDate);
        return datestring;
    }

    protected static String getEpochTime(String time) {

        String epoch = "";
        String dtStart = time;
        // Parses the 12-hour form with its AM/PM marker, then reformats in 24-hour form so the
        // second parse below gets the same instant with milliseconds dropped.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        Date date = null;
        try {
            date = format.parse(dtStart);
            System.out.println(date);
            System.out.println(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String formattedDate = df.format(date);
        Log.d("Current Time = ", formattedDate);

        try {
            epoch = String.valueOf(df.parse(formattedDate).getTime());
            // The first ten digits of a 13-digit millisecond value are the seconds, e.g.
            // 1700000000000 becomes 1700000000; this holds while epoch milliseconds have 13
            // digits. A failure leaves the empty string.
            epoch = epoch.substring(0,10);
        } catch (Exception e) {

        }

        return epoch;
    }

    protected static String getEpochTime() {

        String epoch = "";
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String formattedDate = df.format(c);
        Log.d("Current Time = ", formattedDate);

        try {
            // Formatting to whole seconds and parsing back drops the milliseconds; the substring
            // then keeps the seconds as in the overload above, e.g. 1700000000123 gives
            // 1700000000.
            epoch = String.valueOf(df.parse(formattedDate).getTime());
            epoch = epoch.substring(0, 10);
        } catch (Exception e) {

        }

        return epoch;
    }

    // Get current milliseconds for range calculation
    public static String getCurrentMillies() {
        // Epoch milliseconds as a string, unlike getEpochTime, which returns seconds.
        String currentmillis = String.valueOf(System.currentTimeMillis());
        return currentmillis;
    }

    /**
     * The user's issue text is placed in the body after blank lines; the recipient and subject are
     * fixed.
     */
    protected static void sendFeedBack(Activity activity, String userissue) {
        String message =
                "\r\n\r\n\r\n\r\n\r\nDon't delete contents given below, this helps us to address your issue ( " + userissue + " ) \r\n";
        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);

        /* Fill it with Data */
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"iVital+ Report");

        // The MIME type decides which apps queryIntentActivities returns below.
        emailIntent.setType("image/jpg");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@support.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // Prefer a Gmail client when one is installed
        List<ResolveInfo> matches = BaseActivity.activity.getPackageManager().queryIntentActivities(
                emailIntent, 0);
        ResolveInfo best = null;
        // The last match wins when several qualify; with no match the intent stays implicit and
        // the system picks or asks.
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName,
                    best.activityInfo.name);

        activity.startActivity(emailIntent);
    }

    /**
     * Appends one line to a per-day file such as log05-03-2024.file; nothing is written unless
     * both location permissions are granted.
     */
    public static void appendLog(String text)
    {

        String[] PERMISSION = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        if (hasPermissions(activity, PERMISSION)) {
            Activity currActivity = mMyApp.getCurrentActivity();
            File deskRoot ;
            deskRoot = Environment.getExternalStorageDirectory();
            // On Android Q and later the log goes under the app's own documents directory; earlier
            // versions use the external storage root that makeDirectories prepares.
            // makeDirectories does not create the folder used on Q and later, and when it is
            // absent both the create and the write throw IOException, which is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deskRoot = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            }
            else {
                deskRoot = Environment.getExternalStorageDirectory();
            }
            String filename = "log" + getDate() + ".file";
            File logFile = new File(deskRoot.getPath() + "/ivital/Logs/" + filename);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //Log file store in sharedperferennce
            Injection.getSharedPreference().put("logfile", String.valueOf(logFile));
            // The path of the file written last is saved under logfile before each write; the
            // writer is opened in append mode and closed after every line.
            try {
                //BufferedWriter for performance, true to set append to file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(text);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Initialize Firebase Crashlytics
     */
    public static void crashlyticsInitialization(){
        // Turns Crashlytics collection on; crashlyticsLog does the same on every call.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Firebase Crashlytics Log
     * @param previousactivity
     */
    public static void crashlyticsLog(String previousactivity,int accesscodetype, String accesscode) {
        // Tags the log with the ANDROID_ID from getDeviceId_2 as the user id; the access-code
        // arguments are not used.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
        firebaseCrashlytics.setUserId(getDeviceId_2());
        firebaseCrashlytics.log(previousactivity);
    }

    public static void crashlyticsExeptionLog(Throwable t) {
    }

    /**
     * Firebase Analytics event capture
     */
    public static void buttonClickEventLog(String Id,String itemcategory,String itemname,String fullname,Activity activity) {
        // Logs a SELECT_CONTENT event whose bundle holds the item id, name, category and a custom
        // content field with the full name.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemname);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemcategory);
        bundle.putString("content",fullname);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**Memory details**/
    public static boolean externalMemoryAvailable() {
        // External storage counts as available only in the MEDIA_MOUNTED state; a read-only mount
        // does not count.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size, both as long to avoid int overflow,
        // then formatted by formatSize.
        return formatSize(availableBlocks * blockSize);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);

    }

    public static String getAvailableExternalMemorySize() {
        // When external storage is not mounted, the text "error" is returned instead of a size,
        // and it appears as is in the feedback report.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "error";
        }
    }

    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "error";
        }
    }
    /**
     * Total RAM in bytes as a plain number, without formatting.
     */
    public static String getRamSize() {
        ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        return String.valueOf(totalMemory);
    }
    /**
     * Divides by 1024 at most twice, so the largest unit is MB, and integer division truncates;
     * sizes under 1024 have no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas are inserted every three digits from the right. Example: 5,000,000,000 bytes
        // becomes 4882812 KB, then 4768 MB, shown as "4,768MB" with no space before the unit.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Sharing Service
     */

    public static void showExportMessage(File myFile, File graphImage, int type) {
        // The dialog runs on the activity registered in the Application; Cancel only dismisses,
        // and the dialog cannot be cancelled by touching outside or pressing back.
        Activity currActivity = mMyApp.getCurrentActivity();

        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder alertDialogBuilder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new android.app.AlertDialog.Builder(currActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    alertDialogBuilder = new android.app.AlertDialog.Builder(currActivity);
                }
                alertDialogBuilder
                        .setTitle("iVital+")
                        .setMessage(currActivity.getResources().getString(R.string.exportreadymessage))
                        .setIcon(
                                currActivity.getResources().getDrawable(
                                        R.drawable.alert_icon))
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        // Type 0 shares one file with ACTION_SEND; any other type
                                        // shares the graph image and the file together with
                                        // ACTION_SEND_MULTIPLE.
                                        if (type == 0) {
                                            Intent browser = new Intent(Intent.ACTION_SEND);
                                            browser.setType("*/*");
                                            browser.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                                            browser.putExtra(android.content.Intent.EXTRA_SUBJECT,"iVital+");
                                            browser.putExtra(android.content.Intent.EXTRA_TEXT,"Name - "+Constant.patname+" ," + "  "+"ID - "+Constant.patid+" ," + "  "+"Age / Sex - "+Constant.pat_age+" / "+Constant.pat_gender+ " ," + "  "+"Doctor Name - "+Constant.drname+" ," + " Bed No - "+Constant.bed_no);
                                            // The FileProvider authority is the package name plus
                                            // .provider, which must match the provider declared in
                                            // the manifest or getUriForFile throws.
                                            browser.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(currActivity.getApplicationContext(), currActivity.getApplicationContext().getPackageName()+".provider",myFile));
                                            currActivity.startActivity(Intent.createChooser(browser, "Send mail..."));
                                            String timestamp = getCurrentTime();
                                            Log.d("time7",timestamp);

                                        }
                                        else {
                                            // Share image and pdf
                                            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                            emailIntent.setType("text/plain");
                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"iVital+");
                                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"iVital+");
                                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Name - "+Constant.patname+" ," + "  "+"ID - "+Constant.patid+" ," + "  "+"Age / Sex - "+Constant.pat_age+" / "+Constant.pat_gender+ " ," + "  "+"Doctor Name - "+Constant.drname+" ," + " Bed No - "+Constant.bed_no);
                                            // The image goes first and the data file second; these
                                            // Uris are built with the static activity's context
                                            // rather than the current activity's.
                                            ArrayList<Uri> uris = new ArrayList<Uri>();
                                            uris.add(FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getApplicationContext().getPackageName()+".provider",graphImage));
                                            uris.add(FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getApplicationContext().getPackageName()+".provider",myFile));
                                            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                        }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).setIcon(R.drawable.alert_icon).setCancelable(false).show();
            }
        });

    }

    /* Online Save to Local Storage */

    public static boolean exist(String id_values,File file) {
        // Returns true when any line of the file contains the id; a missing or unreadable file
        // returns false.
        try (FileInputStream fin = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fin))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Substring match, so the id "12" also matches a line containing "123". The reader
                // is closed on every exit by the try block.
                if (line.contains((CharSequence) id_values)) {
                    return true;
                }
            }
            reader.close();
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Get Data from local storage
     */
    public static void getLocalFiles(final int type, final FragmentActivity fragmentActivity) {
        // Types 0 to 6 pick one measurement folder; any other type keeps the file from the
        // previous call, or null before any call.
        String id = "";
        Activity currActivity = mMyApp.getCurrentActivity();
        File rootFilePath ;
        File deskRoot = Environment.getExternalStorageDirectory();
        // On Q and later the folders are read from the app's documents directory; earlier versions
        // read the external storage root that makeDirectories fills.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootFilePath = fragmentActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        else {
            rootFilePath = Environment.getExternalStorageDirectory();
        }
        // The wait dialog is non-cancelable and is hidden on every path: after the last file, or
        // in either no-data branch.
        showProgressbar(fragmentActivity,currActivity.getResources().getString(R.string.wait),1);
        Constant.mFilesList = new ArrayList<FileManagerModel>();
        if (type == 0) {
            file = new File(rootFilePath, "/ivital/Datas/FWDatas");
        } else if (type == 1) {
            file = new File(rootFilePath, "/ivital/Datas/SpODatas");
        } else if (type == 2) {
            file = new File(rootFilePath, "/ivital/Datas/BPMDatas");
        } else if (type == 3) {
            file = new File(rootFilePath, "/ivital/Datas/RPMDatas");
        } else if (type == 4) {
            file = new File(rootFilePath, "/ivital/Datas/ROXDatas");
        } else if (type == 5) {
            file = new File(rootFilePath, "/ivital/Datas/BGMDatas");
        }
        else if (type == 6) {
            file = new File(rootFilePath, "/ivital/Datas/BPDatas");
        }
        // A folder that does not exist, or an empty one, leads straight to the no-data alert.
        if (file.isDirectory()) {
            listFile = new File[0];
            listFile = file.listFiles();
            if (listFile.length != 0) {
                mFilePathStrings = new String[listFile.length];
                mFileNameStrings = new String[listFile.length];
                // Sorts newest first by modification time, so the list shown in FileManager starts
                // with the latest recording.
                Arrays.sort(listFile,LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (int i = 0; i < listFile.length; i++) {
                    FileManagerModel mFileData = new FileManagerModel();
                    HashMap<String, String> map = new HashMap<String, String>();
                    mFilePathStrings[i] = listFile[i].getAbsolutePath();
                    mFileNameStrings[i] = listFile[i].getName();
                    File file = new File(listFile[i].getAbsolutePath());
                    Date d = new Date(file.lastModified());

                    long timestamp =d.getTime();
                    int day = d.getDate();
                    int month = d.getMonth() + 1;
                    int year = d.getYear();
                    Log.d("timeoff",String.valueOf(d.getTimezoneOffset()));
                    String date = String.valueOf(day) + "-" + String.valueOf(month);
                    Log.d("lastmodified",String.valueOf(date));
                    map.put("filepath", mFilePathStrings[i]);
                    map.put("filetitle", mFileNameStrings[i]);
                    map.put("filedate", date);
                    mFileData.setmDate(getDate(timestamp));
                    mFileData.setmFileName(mFileNameStrings[i]);
                    mFileData.setmFilePath(mFilePathStrings[i]);
                    //Keep only the current patient's files

                    if (type == 0) {
                        //helyxon_ivital_FW_TEMP_605_21_500am
                        String getfilename_id = mFileNameStrings[i].replace("lorverio_ivital_FW_TEMP_","");
                        // Removing the prefix leaves id_part_part; for type 0 at least three parts
                        // must remain, because result[1] and result[2] are read for logging.
                        String[] result = getfilename_id.split("_");
                        Log.d("fileid",result[0]);
                        Log.d("fileid1",result[1]);
                        Log.d("fileid2",result[2]);
                        // The first part is the patient id; e.g. lorverio_ivital_BP_6011_101_208
                        // becomes 6011_101_208, giving id 6011.
                        id = result[0];
                    } else if (type == 1) {
                        id = mFileNameStrings[i].replace("lorverio_ivital_OXI_SpO2_","");
                        String[] result = id.split("_");
                        id = result[0];
                    } else if (type == 2) {
                        id = mFileNameStrings[i].replace("lorverio_ivital_OXI_HR_","");
                        String[] result = id.split("_");
                        id = result[0];
                    } else if (type == 3) {
                        id = mFileNameStrings[i].replace("lorverio_ivital_OXI_RPM_","");
                        String[] result = id.split("_");
                        id = result[0];
                    } else if (type == 4) {
                        id = mFileNameStrings[i].replace("lorverio_ivital_OXI_ROX_","");
                        String[] result = id.split("_");
                        id = result[0];
                    } else if (type == 5) {
                        id = mFileNameStrings[i].replace("lorverio_ivital_BGM_","");
                        String[] result = id.split("_");
                        id = result[0];
                    }
                    else if(type == 6){
                        //lorverio_ivital_BP_6011_101_208
                        id = mFileNameStrings[i].replace("lorverio_ivital_BP_","");
                        String[] result = id.split("_");
                        id = result[0];
                    }
                    // The patient id is re-read from preferences for each file, and only files
                    // whose id is exactly equal are added, so the list holds only the logged-in
                    // patient's recordings.
                    Constant.patid = Injection.getSharedPreference().getString("patid");
                    if(Constant.patid.equals(id))
                    {
                        Constant.mFilesList.add(mFileData);
                    }
                    // After the final file the list is either opened in FileManager with the same
                    // type, or, when no file matched the patient, the no-data alert is shown.
                    if (i==listFile.length-1) {
                        hideProgressbar();
                        if (Constant.mFilesList.size()!=0) {
                            Intent filemanegeractivity = new Intent(currActivity, com.lorverio.ivital.FileManager.class);
                            filemanegeractivity.putExtra("type", type);
                            currActivity.startActivity(filemanegeractivity);
                        }
                        else {
                            showAlert(currActivity.getResources().getString(R.string.nodata), currActivity, type);
                        }
                    }
                }
            } else {
                hideProgressbar();
                showAlert(currActivity.getResources().getString(R.string.nodata), currActivity, type);
            }
        } else {
            hideProgressbar();
            showAlert(currActivity.getResources().getString(R.string.nodata), currActivity, type);
        }
    }
    /**
     * Get ECG Data from local storage
     */
    public static void getECGLocalFiles(final int type, final FragmentActivity fragmentActivity) {
        // Unlike getLocalFiles, both version branches read the external storage root, and every
        // file in Download/ivital is listed with no patient filter.
        File rootFilePath ;
        Activity currActivity = mMyApp.getCurrentActivity();
        File deskRoot = Environment.getExternalStorageDirectory() ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootFilePath = Environment.getExternalStorageDirectory();
        }
        else {
            rootFilePath = Environment.getExternalStorageDirectory();
        }
        showProgressbar(fragmentActivity,currActivity.getResources().getString(R.string.wait),1);
        Constant.mFilesList = new ArrayList<FileManagerModel>();

        file = new File(rootFilePath,"Download/ivital");

        if (file.isDirectory()) {
            listFile = new File[0];
            listFile = file.listFiles();
            if (listFile.length != 0) {
                mFilePathStrings = new String[listFile.length];
                mFileNameStrings = new String[listFile.length];
                Arrays.sort(listFile,LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (int i = 0; i < listFile.length; i++) {
                    FileManagerModel mFileData = new FileManagerModel();
                    HashMap<String, String> map = new HashMap<String, String>();
                    mFilePathStrings[i] = listFile[i].getAbsolutePath();
                    mFileNameStrings[i] = listFile[i].getName();
                    File file = new File(listFile[i].getAbsolutePath());
                    Date d = new Date(file.lastModified());

                    long timestamp =d.getTime();
                    int day = d.getDate();
                    int month = d.getMonth() + 1;
                    int year = d.getYear();
                    Log.d("timeoff",String.valueOf(d.getTimezoneOffset()));
                    String date = String.valueOf(day) + "-" + String.valueOf(month);
                    Log.d("lastmodified",String.valueOf(date));
                    map.put("filepath", mFilePathStrings[i]);
                    map.put("filetitle", mFileNameStrings[i]);
                    map.put("filedate", date);
                    mFileData.setmDate(getDate(timestamp));
                    mFileData.setmFileName(mFileNameStrings[i]);
                    mFileData.setmFilePath(mFilePathStrings[i]);
                    // Every file is added, so the list is empty only when the folder is empty,
                    // which takes the branches further below.
                    Constant.mFilesList.add(mFileData);
                    if (i==listFile.length-1) {
                        hideProgressbar();
                        if (Constant.mFilesList.size()!=0) {
                            Intent filemanegeractivity = new Intent(currActivity, com.lorverio.ivital.FileManager.class);
                            // Type 7 tells FileManager these are ECG files, the same value
                            // readSDK30 sends for the folder picked on R and later.
                            filemanegeractivity.putExtra("type", 7);
                            currActivity.startActivity(filemanegeractivity);
                        }
                        else {
                            showAlert(currActivity.getResources().getString(R.string.nodata), currActivity, type);
                        }
                    }
                }
            } else {
                hideProgressbar();
                showAlert(currActivity.getResources().getString(R.string.nodata), currActivity, type);
            }
        } else {
            hideProgressbar();
            showAlert(currActivity.getResources().getString(R.string.nodata), currActivity, type);
        }
    }

    /**
     * Show Select options
     */
    public static void showOptions(final FragmentActivity activity) {
        // The dialog is built on the current activity; each device button lists its folder through
        // getLocalFiles with types 0 to 6, and the ECG button takes a separate path.
        Activity currActivity = mMyApp.getCurrentActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
        final View customLayout = currActivity.getLayoutInflater().inflate(R.layout.option_dialog, null);
        builder.setView(customLayout);
        final Button btn_fw = customLayout.findViewById(R.id.btn_fw);
        final Button btn_spo = customLayout.findViewById(R.id.btn_spo2);
        final Button btn_bpm = customLayout.findViewById(R.id.btn_bpm);
        final Button btn_rpm = customLayout.findViewById(R.id.btn_rpm);
        final Button btn_rox = customLayout.findViewById(R.id.btn_rox);
        final Button btn_bgm = customLayout.findViewById(R.id.btn_bgm);
        final Button btn_bp = customLayout.findViewById(R.id.btn_bp);
        final Button btn_ecg = customLayout.findViewById(R.id.btn_ecg);
        final String patient_id = Injection.getSharedPreference().getString("patid");

        // Each listener reaches the dialog through the static optionDialog, which is set further
        // below before the dialog can be shown or clicked.
        btn_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(0,activity);
                optionDialog.dismiss();
            }
        });
        btn_spo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(1,activity);
                optionDialog.dismiss();
            }
        });
        btn_bpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(2,activity);
                optionDialog.dismiss();
            }
        });
        btn_rpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(3,activity);
                optionDialog.dismiss();
            }
        });
        btn_rox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(4,activity);
                optionDialog.dismiss();
            }
        });
        btn_bgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(5,activity);
                optionDialog.dismiss();
            }
        });
        btn_bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getLocalFiles(6,activity);
                optionDialog.dismiss();
            }
        });

        btn_ecg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On R and later the ECG folder is reached through the system folder picker, whose
                // result returns to onActivityResult with code 511; earlier versions list
                // Download/ivital directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    showECGAlert("Please browse (Downloads --------> ivital) and click ( USE THIS FOLDER -------> ALLOW ) on upcomming screen",activity);
                }
                else {
                    BaseActivity.getECGLocalFiles(7,activity);
                }


                optionDialog.dismiss();
            }
        });

        // The dialog cannot be cancelled by touch; the key listener below dismisses it on back.
        optionDialog = builder.create();
        optionDialog.setCancelable(false);
        optionDialog.setTitle("Select Device...");
        optionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    optionDialog.dismiss();
                }
                // Returning false leaves the key event unconsumed after the dismiss.
                return false;
            }
        });
        String[] PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Log.d("permissionsstorage",String.valueOf(hasPermissions(currActivity.getApplicationContext(), PERMISSION)));
        // Without storage permission the dialog is not shown; the request uses code 2, so a grant
        // creates the folder tree, and the user has to open the options again.
        if (!hasPermissions(currActivity.getApplicationContext(), PERMISSION)) {
            ActivityCompat.requestPermissions(currActivity, PERMISSION, 2);
        }
        else {
            optionDialog.show();
        }
    }

    /**
     * OK starts the folder picker through showECGPermission; NO only dismisses.
     */
    protected static void showECGAlert(final String msg,final FragmentActivity activity) {
        android.app.AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        }
        alertDialogBuilder
                .setTitle("iVital+")
                .setMessage(msg)
                .setIcon(
                        activity.getResources().getDrawable(
                                R.drawable.alert_icon))
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                showECGPermission(activity);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.alert_icon).show();
    }

    /**
     * ECG Permission
     */
    public static void showECGPermission(final FragmentActivity activity) {
        // In this class it is reached only from the ECG button on R and later, through
        // showECGAlert, so the Q branch always builds the tree intent used below.
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 24) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                intent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
            }
        }

        // The picker's default start location arrives as the INITIAL_URI extra of the intent built
        // from the primary storage volume.
        String startDir = ((Uri) intent.getParcelableExtra("android.provider.extra.INITIAL_URI")).toString();
        Log.d("Result", "INITIAL_URI scheme: " + startDir);

        // Point the picker at Download/ivital
        startDir = startDir.replace("/root/", "/document/");
        // The root Uri is turned into a document Uri, and the URL-encoded path ":Download/ivital"
        // is appended so the picker opens in that folder.
        Uri uri2 = Uri.parse(startDir+"%3ADownload%2Fivital");
        intent.putExtra("android.provider.extra.INITIAL_URI", uri2);
        Log.d("Result", "uri: " + uri2.toString());

        // The result comes back to onActivityResult with code 511, which persists the grant and
        // lists the folder.
        activity.startActivityForResult(intent, 511);
    }

    /**
     * The message gets a device suffix only for types 0, 1 and 2; other types, including 7, show
     * it unchanged. OK only dismisses.
     */
    protected static void showAlert(String msg,Activity activity,int type) {

        if (type == 0){
            msg+=" for FeverWatch";
        }
        else if (type == 1){
            msg+=" for SpO2";
        }
        else if (type == 2){
            msg+=" for BPM";
        }
        android.app.AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        }
        alertDialogBuilder
                .setTitle("iVital")
                .setMessage(msg)
                .setIcon(
                        activity.getResources().getDrawable(
                                R.drawable.alert_icon))
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.alert_icon).show();
    }

      protected static int getOsVersion(){
        return 36;
    }

    /**
     * Show alert for permission
     */
    protected static void showPermissionAlert(final String msg,Activity activity) {
        // Shown from onRequestPermissionsResult when a permission was refused with never ask
        // again; OK opens this app's system details page, where the user can grant it by hand.
        android.app.AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        }
        alertDialogBuilder
                .setTitle("iVital")
                .setMessage(msg)
                .setIcon(
                        activity.getResources().getDrawable(
                                R.drawable.alert_icon))
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package scheme Uri selects this app's entry in the system
                                // settings screen.
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            }
                        }).setIcon(R.drawable.alert_icon).show();
    }

}
