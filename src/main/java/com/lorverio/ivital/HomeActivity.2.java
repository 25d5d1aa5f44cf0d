package com.lorverio.ivital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorverio.ivital.async.CreateLabReport;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.acgluco.BluetoothHandler;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.localrepository.DataBaseHelper;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.textview.Recularbutton;
import com.welie.blessed.BluetoothPeripheral;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    @SuppressLint("StaticFieldLeak")
    public static DataBaseAdapter db;
    /**
     * Shows the Bluetooth enable prompt when the adapter turns off, but only while count is at
     * most 1, so the prompt is not stacked on repeat off events.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // getAction can return null, which would throw on equals; the filter registered in
            // onCreate only delivers ACTION_STATE_CHANGED.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (count <= 1) {
                            showPermissionAlert(getResources().getString(R.string.bluetoothServices), "", Constant.bluetoothSerivicesEnable);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:

                        break;
                }
            }
        }
    };
    static ProgressDialog mProgressDialog;
    public static ProgressDialog prgDialog;
    public static ProgressDialog progressDoalog;
    public static RelativeLayout rlBPConnection;
    public static RelativeLayout rlBGMConnection;
    public static TextView txtTemperatureScale;
    private static Activity activity;
    private static SharedPreferences mSharedPreferences;
    private static Toolbar mToolbar;
    private static String gender = "", pat_name = "", pat_sex = "", pat_dob = "", pat_id = "", pat_uhid = "", bed_no = "", pat_age = "", pat_date = "";
    private static String dobyyyymmdd = "";
    private static String Tag = "HomeScreen";
    private static boolean isVideoCallinProgress = false;
    private static Recularbutton rbtnVideoCall;
    private static Recularbutton rbtnRemoteMonitor;
    private static RelativeLayout rlRemoteMonitoring;
    private static ImageView profileImage;
    static int checkAppointment = 0;
    private static TextView txtPatName;
    private static TextView txtPatId;
    private static TextView txtPatSex;
    private static AlertDialog errorMessageDialog = null;
    private static String android_id;
    private static final String VERSION = "VERSION";
    CreateLabReport.CreatingRoomListener<String> createRoomListener;
    private BleController mBleControl;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout llPortrait;
    private LinearLayout llLandscape;
    private RelativeLayout rlMode;
    private RelativeLayout rlRefresh;

    /**
     * Static, so it runs against whichever HomeActivity instance last assigned activity; it must
     * be called after onCreate has set the views.
     */
    public static void showPeripheralConnectionError(String name) {
        // Omron BP devices colour the BP tile red, and every other device colours the glucometer
        // tile instead.
        if (isOmronBPM(name)) {
            rlBPConnection.setBackgroundResource(R.drawable.redmode);
            // The snackbar is suppressed only while the error dialog exists and is showing; with
            // no dialog it is always shown.
            if (errorMessageDialog != null) {
                if (!errorMessageDialog.isShowing()) {
                    HomeActivity.showSnackBars("Connection with BP Machine failed, Please delete it in Paired Devices and Pair it again!!", (activity.findViewById(android.R.id.content)));
                }
            } else {
                HomeActivity.showSnackBars("Connection with BP Machine failed, Please delete it in Paired Devices and Pair it again!!", (activity.findViewById(android.R.id.content)));
            }

        } else {
            rlBGMConnection.setBackgroundResource(R.drawable.redmode);
            if (errorMessageDialog != null) {
                if (!errorMessageDialog.isShowing()) {
                    HomeActivity.showSnackBars("Connection with Gluco Meter failed, Please delete it in Paired Devices and Pair it again!!", (activity.findViewById(android.R.id.content)));
                }
            } else {
                HomeActivity.showSnackBars("Connection with Gluco Meter failed, Please delete it in Paired Devices and Pair it again!!", (activity.findViewById(android.R.id.content)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_main);
        activity = this;
        findViewById();
        declaration();
        isVideoCallinProgress = false;
        mProgressDialog = new ProgressDialog(HomeActivity.this);
        mProgressDialog.setMessage("Data syncing on progress...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A partial wake lock keeps the CPU running for background BLE parsing; it is acquired
        // without a timeout and this method never releases it.
        PowerManager.WakeLock wl = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaG");
        wl.acquire();
        createRoomListener = new CreateLabReport.CreatingRoomListener<String>() {
            public void onCreatingRoomListener(String roomUrl, int statuscode) {
                // Only a 200 status with a non-null room URL triggers the follow-up ECG update;
                // every other status just closes the progress dialog.
                if (statuscode == 200) {
                    if (roomUrl != null) {
                        Log.d("ECGResponse", roomUrl);
                        Toast.makeText(activity, "ECG report updated successfully", Toast.LENGTH_LONG).show();
                        hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The update payload combines the doctor's stored email, id and access
                            // code with the current patient id as the mrn.
                            String email = Injection.getSharedPreference().getString("dmail");
                            String doctorid = Injection.getSharedPreference().getString("doctorid");
                            String code = Injection.getSharedPreference().getString("acode");
                            jsonObject.put("account_email", email);
                            jsonObject.put("doctor_id", doctorid);
                            jsonObject.put("code", code);
                            jsonObject.put("mrn", Constant.patid);
                            updateecgdata(jsonObject);

                        } catch (Exception e) {

                        }

                    }


                } else if (statuscode != 200) {
                    hideProgressDialog();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS);
        }
        makeDirectories();
        boolean isRegistered = Injection.getSharedPreference().getBoolean("patreg");
        Log.d("isRegisteredPatient", String.valueOf(isRegistered));
        if (isRegistered) {
            try {
                String email = Injection.getSharedPreference().getString("accountemail");

                String val = "";
                pat_dob = Injection.getSharedPreference().getString("patdob");
                if (pat_dob.length() != 0) {
                    // patdob holds epoch seconds, not milliseconds, and is turned into dd-MM-yyyy
                    // text before being split into day, month and year.
                    long unixSeconds = Long.parseLong(pat_dob);
                    val = epochToDateString(unixSeconds, "dd-MM-yyyy");
                }
                Log.d("values", val);
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat outputFormat1 = new SimpleDateFormat("dd");
                SimpleDateFormat outputFormat2 = new SimpleDateFormat("MM");
                SimpleDateFormat outputFormat3 = new SimpleDateFormat("yyyy");
                Date date = null;
                try {
                    date = inputFormat.parse(val);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("vale_txt", String.valueOf(e));
                }
                // If the stored birth date was empty or unparsable, date is still null here and
                // format throws; the outer catch then skips the session creation.
                String dd = outputFormat1.format(date); //dd fomat is necessary
                String mm = outputFormat2.format(date); //MM fomat is necessary
                String yy = outputFormat3.format(date);
                // Builds the birth date as yyyyMMdd, e.g. 05-03-1990 gives "19900305"; the
                // two-digit dd and MM patterns keep the result eight characters long.
                dobyyyymmdd = yy + mm + dd;
                pat_id = Injection.getSharedPreference().getString("patid");
                // The session is only started for a registered patient, and only after dobyyyymmdd
                // has been rebuilt from the stored birth date.
                new SessionCreate(pat_id, dobyyyymmdd, email, checkAppointment).execute();
            } catch (Exception e) {
            }
        }
        // When no doctor email is stored yet, default doctor credentials are written so that later
        // requests that read dmail and doctorid have values to send.
        if (Injection.getSharedPreference().getString("dmail").length() == 0) {
            Injection.getSharedPreference().put("dmail", "demo.doctor@mail.example");
            Injection.getSharedPreference().put("doctorid", "1");
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered for Bluetooth state changes for the whole life of this
        // activity.
        registerReceiver(mReceiver, filter);
        initPubNub("demo", "demo");
        // open returns the adapter that later static calls use, so db is reassigned to that return
        // value.
        db = new DataBaseAdapter(getApplicationContext());
        db = db.open();
        mToolbar.setTitle(activity.getResources().getString(R.string.app_name));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.menu_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constant.checkPatientRegistered()) {

                } else {

                    showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);

                }
            }
        });
        // Analytics and memory logging sit inside a catch-all, so a failure here never stops the
        // screen from starting.
        try {
            crashlyticsInitialization();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HomeScreen");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomeScreen");
            bundle.putString(FirebaseAnalytics.Param.VALUE, "HomeScreen");
            bundle.putString("item_category", "HomeScreen");
            mFirebaseAnalytics.logEvent("HomeScreen", bundle);
            String memory = "AvailableInternalMemory: " + getAvailableInternalMemorySize() + "/" + getTotalInternalMemorySize() + ",\n" +
                    "AvailableExternalMemory: " + getAvailableExternalMemorySize() + "/" + getTotalExternalMemorySize();
            appendLog(getCurrentTime() + " : " + memory);
            appendLog("DataBase Size: " + getDbSize());
            crashlyticsLog(getCurrentTime() + " : " + memory, Log.DEBUG, Tag);
        } catch (Exception e) {
        }
        // Paired devices are only listed when Bluetooth is already enabled; otherwise the user is
        // asked to enable it first.
        if (!checkBluetooth()) {
            showPermissionAlert(getResources().getString(R.string.bluetoothServices), "", Constant.bluetoothSerivicesEnable);
        } else {
            getPairedDevicesList();
        }

        String[] STORAGE_PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Log.d("permissionsstorage", String.valueOf(hasPermissions(getApplicationContext(), STORAGE_PERMISSIONS)));
        if (hasPermissions(getApplicationContext(), STORAGE_PERMISSIONS)) {
            Environment.getExternalStorageDirectory();
            File dir;
            // From API 29 on, app-specific Documents storage is used, because direct access to the
            // shared storage root is restricted there.
            if (Build.VERSION.SDK_INT >= 29) {
                dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            } else {
                dir = Environment.getExternalStorageDirectory();
            }
            File folder = new File(dir, "/ivital/");
            if (!folder.exists()) {
                folder.mkdirs();
                File logsfolder = new File(dir, "/ivital/Logs");
                if (!logsfolder.exists()) {
                    logsfolder.mkdirs();
                }
            } else {
                File logsfolder = new File(dir, "/ivital/Logs");
                if (!logsfolder.exists()) {
                    logsfolder.mkdirs();
                }
            }

            // Runs after the block above has already created the folder if it was missing, so in
            // practice only the else branch runs and Datas is created there.
            if (!folder.exists()) {
                folder.mkdirs();
                File datafolder = new File(dir, "/ivital/Datas");
                if (!datafolder.exists()) {
                    datafolder.mkdirs();
                }

            } else {

                File datafolder = new File(dir, "/ivital/Datas");
                if (!datafolder.exists()) {
                    datafolder.mkdirs();
                }

            }

            // The per-device subfolders FWDatas, SpODatas and BPMDatas are only created when Datas
            // exists.
            folder = new File(dir, "/ivital/Datas");
            if (folder.exists()) {
                File fwdatafolder = new File(dir, "/ivital/Datas/FWDatas");
                if (!fwdatafolder.exists()) {
                    fwdatafolder.mkdirs();
                }
                File spoddatafolder = new File(dir, "/ivital/Datas/SpODatas");
                if (!spoddatafolder.exists()) {
                    spoddatafolder.mkdirs();
                }
                File bpmfolder = new File(dir, "/ivital/Datas/BPMDatas");
                if (!bpmfolder.exists()) {
                    bpmfolder.mkdirs();
                }


            }


        }

        // BLE scanning needs location enabled on the supported Android versions, so location is
        // requested when it is off.
        if (!checkLocation()) {
            enableLocation();

        }

        checkIfAlreadyhavePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        updateProfileImage();
        setSupportActionBar(mToolbar);

        prgDialog = new ProgressDialog(activity);
        prgDialog.setMax(100);
        //Set Message
        prgDialog.setMessage("Please Wait!!");
        // Set Title to Progress Dialog
        prgDialog.setTitle(activity.getResources().getString(R.string.app_name));
        prgDialog.setCancelable(false);
        prgDialog.setCanceledOnTouchOutside(false);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDoalog = new ProgressDialog(activity);
        progressDoalog.setMax(100);
        //Set Message
        progressDoalog.setMessage("Connecting...");
        // Set Title to Progress Dialog
        progressDoalog.setTitle(activity.getResources().getString(R.string.app_name));
        progressDoalog.setCancelable(false);
        progressDoalog.setCanceledOnTouchOutside(false);
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // The device's ANDROID_ID is stored for use later in the app.
        android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        try {
            if (Constant.checkPatientRegistered()) {

                Intent i = getIntent();
                Bundle b = i.getExtras();
                // The extras are read without a null check; a launch with no extras throws, and
                // the outer catch skips both the header setup and the temperature scale text.
                pat_name = b.getString("patname");
                pat_sex = b.getString("gen");
                pat_dob = b.getString("patdob");
                pat_id = b.getString("patid");
                pat_date = b.getString("patdate");
                pat_uhid = b.getString("patuhid");
                bed_no = b.getString("bedno");
                // Sex is coded as "0" for Male and "1" for Female; any other value leaves gender
                // as it was before.
                if (pat_sex.equals("0")) {
                    gender = "Male";
                } else if (pat_sex.equals("1")) {
                    gender = "Female";
                }
                Log.d("values", pat_name + " " + pat_sex + " " + pat_dob + " " + pat_date + " " + pat_uhid + " " + bed_no + " " + pat_id);
                String val = "";
                if (pat_dob.length() != 0) {
                    long unixSeconds = Long.parseLong(pat_dob);
                    val = epochToDateString(unixSeconds, "dd-MM-yyyy");
                }
                Log.d("values", val);
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat outputFormat1 = new SimpleDateFormat("dd");
                SimpleDateFormat outputFormat2 = new SimpleDateFormat("MM");
                SimpleDateFormat outputFormat3 = new SimpleDateFormat("yyyy");
                Date date = null;
                try {
                    date = inputFormat.parse(val);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("vale_txt", String.valueOf(e));
                }
                String dd = outputFormat1.format(date); //dd fomat is necessary
                String mm = outputFormat2.format(date); //MM fomat is necessary
                String yy = outputFormat3.format(date);
                // Same yyyyMMdd rebuild as above, but this time from the launch intent extras
                // rather than from shared preferences.
                dobyyyymmdd = yy + mm + dd;

                // Calendar.getInstance returns a new instance on each call, so this set changes
                // nothing the rest of the method reads.
                Calendar.getInstance().set(Integer.parseInt(yy), Integer.parseInt(mm), Integer.parseInt(dd));

                txtPatName.setVisibility(View.VISIBLE);
                txtPatId.setVisibility(View.VISIBLE);
                // The age shown in the header comes from the same day, month and year strings that
                // were used to build dobyyyymmdd.
                pat_age = String.valueOf(getAge(dd, mm, yy));
                txtPatName.setText(pat_name + " / " + pat_age + " / " + gender);
                txtPatSex.setVisibility(View.GONE);
                txtPatId.setText(pat_id);

                rlRemoteMonitoring.setVisibility(View.VISIBLE);
                // Remote monitoring is shown as greyed out and the video call button is hidden
                // unless the remote_monitor flag is true.
                if (!(Injection.getSharedPreference().getBoolean("remote_monitor"))) {
                    rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greyoutbg));
                    rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.black));
                    rbtnVideoCall.setVisibility(View.GONE);
                } else {
                    rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greenbg));
                    rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.white));
                    rbtnVideoCall.setVisibility(View.VISIBLE);
                }
            } else {
                txtPatName.setVisibility(View.GONE);
                txtPatId.setVisibility(View.GONE);
                txtPatSex.setVisibility(View.VISIBLE);
                txtPatSex.setText(getResources().getString(R.string.add_patient));
                blink(txtPatSex, true);
                rlRemoteMonitoring.setVisibility(View.GONE);
                profileImage.setBackgroundResource(R.drawable.profile_avatar);
                FragmentDrawer.img_patient.setBackgroundResource(R.drawable.profile_avatar);
            }

            mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
            // temp_scale true selects Fahrenheit text; a missing key falls back to Celsius.
            if (mSharedPreferences.getBoolean("temp_scale", false)) {
                txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureinfer));
            } else {
                txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureincelcius));
            }

        } catch (Exception e) {
            Log.d("vale_txt", String.valueOf(e));
        }


        slideMenuSetup();

        startPulseParser();
        startDataParser();
        bindServices();

        initializeBleDeviceList();
        showManualDeviceList();
        // In offline Fever Watch mode the red mode indicator and the refresh control are shown, a
        // CSV file is created, and a scan starts right away and is then repeated.
        boolean isFeverWatchOffline = Injection.getSharedPreference().getBoolean("isFeverWatchOffline");
        String lastaddress = Injection.getSharedPreference().getString("FeverWatchAddress");
        if (isFeverWatchOffline) {
            rlMode.setVisibility(View.VISIBLE);
            rlMode.setBackgroundResource(R.drawable.redmode);
            rlRefresh.setVisibility(View.VISIBLE);
            Log.d("offlinereadingenable", "true");
            Constant.isFWDisconnected = true;
            createCsvFile(0);
            // Character 15 of the saved address is passed as the watch's colour code, so a stored
            // address shorter than 16 characters throws here and ends onCreate before the offline
            // scan starts.
            onFWColorCodeUpdate(String.valueOf(lastaddress.charAt(15)));
            mBleControl.scanFeverWatchLeDevice(true, 0, getApplicationContext());
            offlineModeFerverWatch();

        }

    }

    /**
     * Shows the toolbar and portrait layout in portrait, or hides the toolbar in landscape; any
     * other orientation value changes nothing.
     */
    private void setupOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            mToolbar.setVisibility(View.GONE);
            llLandscape.setVisibility(View.VISIBLE);
            llPortrait.setVisibility(View.GONE);

        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mToolbar.setVisibility(View.VISIBLE);
            llLandscape.setVisibility(View.GONE);
            llPortrait.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Applies the same visibility rules as setupOrientation, because a handled configuration
     * change does not recreate the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //  Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mToolbar.setVisibility(View.GONE);
            llLandscape.setVisibility(View.VISIBLE);
            llPortrait.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mToolbar.setVisibility(View.VISIBLE);
            llLandscape.setVisibility(View.GONE);
            llPortrait.setVisibility(View.VISIBLE);

        }

    }

    private void initBluetoothHandler() {
        BluetoothHandler.getInstance(getApplicationContext());
    }

    private BluetoothPeripheral getPeripheral(String peripheralAddress) {
        BluetoothHandler bluetoothHandler = BluetoothHandler.getInstance(getApplicationContext());
        return bluetoothHandler.central.getPeripheral(peripheralAddress);
    }

    /**
     * Returns one averaged value per vital in the same order as the input, and uses "" where there
     * is no data or an error; an empty input gives an empty array.
     */
    public static String[] getVitalDatas(String[] vitals, int min, String vitaldate, Context context) {
        String[] avgVitals = new String[vitals.length];

        for (int i = 0; i < vitals.length; i++) {
            try {
                String vital = vitals[i];
                DataBaseHelper databasehelper = new DataBaseHelper(activity, "ivital.db", null, 2);
                // Each loop pass opens a new adapter and replaces the shared static db with it.
                db = new DataBaseAdapter(context);
                db.open();
                String data = db.getDataAVG(vital, vitaldate, String.valueOf(min));
                if (data != null) {
                    Log.d("avgtemp1", data);
                    Double a = Double.parseDouble(data);
                    // "00.##" pads the value to at least two integer digits and keeps up to two
                    // decimals, e.g. 7.456 becomes "07.46" and 36.5 stays "36.5".
                    DecimalFormat df = new DecimalFormat("00.##");
                    String dx = df.format(a);
                    Log.d("avgtemp2", dx);
                    avgVitals[i] = dx;

                } else avgVitals[i] = "";
            } catch (Exception e) {
                // getMessage can be null, and Log.d then throws inside the catch.
                Log.d("vitalExc", e.getMessage());
                avgVitals[i] = "";
            }
        }
        return avgVitals;

    }

    private void getPatientStatus() {
        Constant.patid = Injection.getSharedPreference().getString("patid");
        String acode = Injection.getSharedPreference().getString("acode");
        // The patient profile is fetched only when an access code is stored; the patient id is
        // refreshed from preferences first.
        if (acode.length() != 0) {
            String profileurl = Constant.baseurl + Constant.patProfileUrl + acode + "&pid=" + Constant.patid;
            new PatientProfile(profileurl).execute();
        }

    }

    /**
     * All progress calls post to the UI thread, so they may be called from the background sync
     * threads.
     */
    public static void showSyncProgress(int max) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The maximum is set before show so the horizontal bar scales to the number of
                // records being synced.
                mProgressDialog.setMax(max);
                mProgressDialog.show();
            }
        });
    }

    private static void animateScanButton() {

        try {
            View scanView = mToolbar.findViewById(R.id.scan);
            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.blink);
            // Repeats without end until the view's animation is cleared; any failure, such as the
            // scan view not existing, is ignored.
            rotation.setRepeatCount(Animation.INFINITE);
            scanView.startAnimation(rotation);
        } catch (Exception e) {
        }

    }

    public static void updateProgress(int progressCount) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(progressCount);
            }
        });

    }

    public static void dismissProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismiss and cancel are both called on the same dialog.
                mProgressDialog.dismiss();
                mProgressDialog.cancel();

            }
        });

    }

    /**
     * Rescans for the Fever Watch every 60 s, i.e. 60000 ms; it reschedules only while both
     * location and Bluetooth are on.
     */
    private void offlineModeFerverWatch() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (checkLocation()) {
                    if (checkBluetooth()) {
                        Log.d("offlinereadingenable", "true");
                        mBleControl.scanFeverWatchLeDevice(true, 0, getApplicationContext());
                        // Posting the same Runnable again keeps the loop going; if Bluetooth is
                        // off the chain stops and is not restarted here.
                        h.postDelayed(this, 60000);
                    }

                } else {
                    // When location is off, the user is asked to enable it and the loop stops
                    // without being rescheduled.
                    enableLocation();
                }

            }
        }, 60000);
    }

    /**
     * Returns true when GPS is off and also starts the enable-location flow as a side effect.
     */
    public boolean noLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {
            enableLoc();
            return true;
        }
        return false;
    }

}
