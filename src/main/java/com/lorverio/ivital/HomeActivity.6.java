package com.lorverio.ivital;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.data.DataParser;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.SearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.views.Wave;
import com.lorverio.ivital.views.WavePleth;
import com.lorverio.ivital.views.WaveformView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener,
        FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {


    /* Activity */
    private static Activity activity;

    private LinearLayout llPortrait;
    private LinearLayout llLandscape;


    /* Scan and options menu */
    public static ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
    public static ArrayList<java.lang.String> mBtDevicesValues = new ArrayList<>();
    public static ArrayList<BluetoothDevice> mFWDevices = new ArrayList<>();
    public static ArrayList<java.lang.String> mFWDevicesValues = new ArrayList<>();
    public static ArrayList<BluetoothDevice> mSpoDevices = new ArrayList<>();
    private Button mScan;
    public static DeviceListAdapter mBtDevicesAdapter;

    /* Database */

    public static DataBaseAdapter db;


    /* Toolbar */
    private static Toolbar mToolbar;

    /* Bluetooth */
    private BleController mBleControl;
    private DataParser mDataParser;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private java.lang.String currentVersion;

    /* dialog */

    public static SearchDevicesDialog mSearchDialog;

    /* Other data */

    private static ImageView profileImage;
    public static ProgressBar bpm_prg, spo_prg, temp_prg;
    private RelativeLayout rel_temp, rel_spo, rel_bpm, rel_baby_detail;
    private RelativeLayout rlSPO2, rlBGM, rlECG;
    private RelativeLayout rlMode, rlRpm;
    private static TextView tvRR, tvSPOLimit, tvBPMLimit, tvTEMPLimit, tvRRLimit;
    public static TextView tvSystolic, tvDiastolic;
    private static TextView txtPatName, txtPatSex, txtPatId;
    private WaveformView wave_graph;
    public static TextView txtTempData, txtBpmData, txtSpoData, txtTempTime, txtSpoTime, txtBpmTime, txtPiData, txtRpmData, txtRpmTime;
    public static TextView txtTemperatureScale, txtOffset;
    private RelativeLayout rlRefresh;
    private TextView tvRefresh;
    private static RelativeLayout relSensorColor;
    private static RelativeLayout rlRemoteMonitoring;
    private static Recularbutton rbtnVideoCall;
    private static Recularbutton rbtnRemoteMonitor;
    public static RelativeLayout rlBPConnection, rlBGMConnection;

    private static TextView tvTime, tvSPO, tvBPM, tvTemp, tvROXIndex;
    public static WavePleth wavePleth;
    public static Wave wave;
    public static ImageView ivBatteryLevel;

    private static ProgressBar bar_graph;
    private static SharedPreferences mSharedPreferences;
    private static TextView tvBGMStatus, tvBGMUnit;
    public static TextView tvBGM;
    private static ImageView ivBGMStatus;
    static java.lang.String token = null;
    static java.lang.String token_secret = null;
    /**
     * This fills the static view fields again on each call, so the static methods always act on
     * the views of the most recent layout.
     */
    private void findViewById() {

        tvTime = (TextView) findViewById(R.id.tv_time);
        tvSPOLimit = (TextView) findViewById(R.id.tv_spovalue);
        tvBPMLimit = (TextView) findViewById(R.id.tv_bpmvalue);
        tvRRLimit = (TextView) findViewById(R.id.tv_rrvalue);
        tvTEMPLimit = (TextView) findViewById(R.id.tv_tempvalue);
        wavePleth = (WavePleth) findViewById(R.id.wave_pleth);
        tvSPO = (TextView) findViewById(R.id.tv_spo);
        tvBPM = (TextView) findViewById(R.id.tv_bpm);
        tvRR = (TextView) findViewById(R.id.tv_rr);
        tvTemp = (TextView) findViewById(R.id.tv_temp);

        llPortrait = (LinearLayout) findViewById(R.id.ll_vertical);
        llLandscape = (LinearLayout) findViewById(R.id.ll_horizontal);

        rlSPO2 = (RelativeLayout) findViewById(R.id.rel_roundspo);
        rlBGM = (RelativeLayout) findViewById(R.id.rel_roundbgm);
        rlMode = (RelativeLayout) findViewById(R.id.rel_mode);
        rlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        tvRefresh = (TextView) findViewById(R.id.txt_refresh);
        rlECG = (RelativeLayout) findViewById(R.id.rel_ecg);
        rbtnVideoCall = (Recularbutton) findViewById(R.id.rbtn_videocall);
        rlMode = (RelativeLayout) findViewById(R.id.rel_mode);
        rlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        tvRefresh = (TextView) findViewById(R.id.txt_refresh);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mScan = (Button) findViewById(R.id.btn_scan);

        txtTempTime = (TextView) findViewById(R.id.txt_time_stamp);
        txtSpoTime = (TextView) findViewById(R.id.txt_spo_time_stamp);
        txtBpmTime = (TextView) findViewById(R.id.txt_bpm_time_stamp);
        txtTempData = (TextView) findViewById(R.id.txt_temp);
        txtSpoData = (TextView) findViewById(R.id.txt_spo);
        txtBpmData = (TextView) findViewById(R.id.txt_bpm);
        txtPiData = (TextView) findViewById(R.id.txt_pivalue);


        rel_temp = (RelativeLayout) findViewById(R.id.rel_celc);
        rel_spo = (RelativeLayout) findViewById(R.id.rel_spo);
        rel_bpm = (RelativeLayout) findViewById(R.id.rel_bpm);

        txtPatName = (TextView) findViewById(R.id.txt_babyname);
        txtPatId = (TextView) findViewById(R.id.txt_babyid);
        txtPatSex = (TextView) findViewById(R.id.txt_babyagegender);
        txtTemperatureScale = (TextView) findViewById(R.id.temp_scale);

        rel_baby_detail = (RelativeLayout) findViewById(R.id.rel_babydetail);

        bar_graph = (ProgressBar) findViewById(R.id.bar_graph);
        wave_graph = (WaveformView) findViewById(R.id.wfvPleth);

        wave = (Wave) findViewById(R.id.wave);
        temp_prg = (ProgressBar) findViewById(R.id.temperature_prg);
        spo_prg = (ProgressBar) findViewById(R.id.spo_prg);
        bpm_prg = (ProgressBar) findViewById(R.id.bpm_prg);
        profileImage = (ImageView) findViewById(R.id.img_baby);

        relSensorColor = (RelativeLayout) findViewById(R.id.rel_sensorcolor);
        ivBatteryLevel = (ImageView) findViewById(R.id.iv_battery);
        txtOffset = (TextView) findViewById(R.id.txt_offset);

        txtRpmData = (TextView) findViewById(R.id.txt_rpm);
        txtRpmTime = (TextView) findViewById(R.id.txt_rpm_time_stamp);
        rlRpm = (RelativeLayout) findViewById(R.id.rel_rpm);

        tvROXIndex = (TextView) findViewById(R.id.txt_rox);

        rlRemoteMonitoring = (RelativeLayout) findViewById(R.id.rl_remotemonitoring);
        rbtnRemoteMonitor = (Recularbutton) findViewById(R.id.rbtn_remotemonitoring);

        rlBPConnection = (RelativeLayout) findViewById(R.id.rel_bp_connection_mode);
        tvSystolic = (TextView) findViewById(R.id.txt_systolic);
        tvDiastolic = (TextView) findViewById(R.id.txt_diastolic);
        rlBGMConnection = (RelativeLayout) findViewById(R.id.rel_bgm_connection_mode);
        tvBGMStatus = (TextView) findViewById(R.id.tv_bgmstatus);
        ivBGMStatus = (ImageView) findViewById(R.id.iv_bgmstatus);
        tvBGM = (TextView) findViewById(R.id.tv_bgm);
        tvBGMUnit = (TextView) findViewById(R.id.tv_bgmunit);


    }

    static TextView tvCallItemCount;

    private static int mCallItemCount = 0;

    /* Shows the pending call count (capped at 99) on the call badge */
    private static void setupBadge() {
        if (tvCallItemCount != null) {
            if (mCallItemCount == 0) {
                tvCallItemCount.setText(java.lang.String.valueOf(Math.min(mCallItemCount, 99)));
                if (tvCallItemCount.getVisibility() != View.VISIBLE) {
                    tvCallItemCount.setVisibility(View.VISIBLE);
                }
            } else {
                tvCallItemCount.setText(java.lang.String.valueOf(Math.min(mCallItemCount, 99)));
                if (tvCallItemCount.getVisibility() != View.VISIBLE) {
                    tvCallItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_call);

        // The badge view belongs to the action view of the call item, so it exists only after the
        // menu is inflated. setupBadge does nothing until then.
        View actionView = menuItem.getActionView();
        tvCallItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        setupBadge();

        // A tap does nothing while the call count is 0. Account values and tokens are read again
        // on each tap, so the latest stored values are always sent.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallItemCount != 0) {
                    java.lang.String mEmail, mDoctorName;
                    int flag;
                    mEmail = Injection.getSharedPreference().getString("accountemail");
                    mDoctorName = Injection.getSharedPreference().getString("dmail");
                    java.lang.String doctor_id = Injection.getSharedPreference().getString("doctorid");
                    java.lang.String channel_accesscode = Injection.getSharedPreference().getString("acode");

                    token = Injection.getSharedPreference().getString("token");
                    token_secret = Injection.getSharedPreference().getString("tokensecret");
                    flag = 1;

                    // The flag value 1 is passed unchanged to P2PCallStatus.
                    new P2PCallStatus(doctor_id, channel_accesscode, mEmail, token, token_secret, mDoctorName, flag).execute();
                }
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.scan) {
            if (checkBluetooth())
            {
                // BLE scanning needs location permission, so the scan starts only when both
                // location permissions are already granted.
                java.lang.String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
                if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {

                    checkLocation();
                    // Runtime permission requests exist only from API 23 (M) onward. Older devices
                    // get the permissions at install time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(PERMISSIONS);
                    }
                } else
                {
                    if (checkLocation()) {
                        // Every result list is cleared before a new scan, so devices from the
                        // previous scan are not shown. The adapter is notified after clearing so
                        // the dialog starts empty.
                        mSearchDialog.show();
                        mBtDevices.clear();
                        mBtDevicesValues.clear();
                        mFWDevices.clear();
                        mFWDevicesValues.clear();
                        mSpoDevices.clear();
                        mBleControl.scanLeDevice(true, 1, getApplicationContext());
                        mBtDevicesAdapter.notifyDataSetChanged();
                    } else {
                        // Ask the user to turn on location.
                        enableLocation();
                    }
                }
            }
            else {
                showPermissionAlert(getResources().getString(R.string.bluetoothServices),"",Constant.bluetoothSerivicesEnable);

            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean isRegisteredPatient;
        // Every step below shares one catch that ignores the error. If any step throws, every
        // later step in this method is silently skipped, so keep failure-prone calls late in the
        // order.
        try {
            setupSPOChart();
            setupBpmChart();
            setupRRChart();
            setupTempChart();
            setupOrientation();
            Log.d("appstatus", "resume");

            java.lang.String accesscode = Injection.getSharedPreference().getString("acode");
            // With an empty access code, the settings channel, patient status and remote-monitor
            // setup are all skipped, but services, receivers and the database still start below.
            if (accesscode.length() != 0) {
                Constant.doctorid = Injection.getSharedPreference().getString("doctorid");
                Constant.patid = Injection.getSharedPreference().getString("patid");
                // Both parts are lower-cased so the channel name does not depend on how the code
                // was typed. For example, access code "AB12" and patient id "P7" give
                // "get_settings_ab12_p7".
                java.lang.String channelname_settings = "get_settings_" + accesscode.toLowerCase() + "_" + Constant.patid.toLowerCase();
                initPubNubs(channelname_settings);
                initChannel(Arrays.asList(channelname_settings));

                getPatientStatus();

                isRegisteredPatient = Injection.getSharedPreference().getBoolean("patreg");
                Log.d("isRegisteredPatient", java.lang.String.valueOf(isRegisteredPatient));

                // Remote monitoring needs both a registered patient and the remote_monitor
                // preference. In every other case the drawer's survey entry is hidden.
                if (isRegisteredPatient) {
                    boolean isToRemoteMonitor = Injection.getSharedPreference().getBoolean("remote_monitor");
                    if(isToRemoteMonitor)
                    {
                        java.lang.String mDoctorName,doctor_id,mEmail,channelCamera,channelCall;

                        mDoctorName = Injection.getSharedPreference().getString("dmail");
                        doctor_id = Injection.getSharedPreference().getString("doctorid");
                        mEmail = Injection.getSharedPreference().getString("accountemail");

                        // The video channel name is built from the account email without changing
                        // its case.
                        channelCamera = "videocall_" + mEmail;
                        Log.e("telechannelname", channelCamera);
                        initTelePubNubs(channelCamera);
                        initTeleChannel(Arrays.asList(channelCamera));
                        FragmentDrawer.survey_rel.setVisibility(View.VISIBLE);

                        // The call status is fetched only when online, while the video channel is
                        // subscribed either way.
                        if (isInternetPresent()) {
                            channelCall = Injection.getSharedPreference().getString("acode");
                            token = Injection.getSharedPreference().getString("token");
                            token_secret = Injection.getSharedPreference().getString("tokensecret");
                            new getP2PCallStatus(doctor_id, channelCall, mEmail, token, token_secret, mDoctorName).execute();
                        }

                    }

                    else
                    {
                        FragmentDrawer.survey_rel.setVisibility(View.GONE);
                    }
                } else {
                    FragmentDrawer.survey_rel.setVisibility(View.GONE);
                }
            }
            // Services must be bound before the receivers are registered and before the scan loop
            // starts.
            bindServices();

            // Receivers are registered for indexes 0 to 6, which is a wider set than the indexes
            // unbound in onDestroy.
            mBleControl.registerBtReceiver(this, 0);
            mBleControl.registerBtReceiver(this, 1);
            mBleControl.registerBtReceiver(this, 2);
            mBleControl.registerBtReceiver(this, 4);
            mBleControl.registerBtReceiver(this, 5);
            mBleControl.registerBtReceiver(this, 3);
            mBleControl.registerBtReceiver(this, 6);

            scanOnLoop();

            // The static db is assigned only here. The static remove methods rely on it, so
            // calling them before the first resume ends in their catch without doing anything.
            db = new DataBaseAdapter(getApplicationContext());
            db = db.open();

            // The location upload waits 10 000 ms, which is 10 s, after each resume and is
            // scheduled again on every resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLocationtoCloud();
                }
            }, 10000);

            // The temperature scale is read from the app's own preferences file, not from
            // Injection's store. A missing key means Celsius.
            mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", 0);
            boolean tempscale= mSharedPreferences.getBoolean("temp_scale",false);

            if(tempscale)
            {
                txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureinfer));
            }
            else
            {
                txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureincelcius));
            }

            boolean bgmUnit = Injection.getSharedPreference().getBoolean("BGMUnit");

            // Glucose values are converted between units at 18.0182 mg/dL per mmol/L. The
            // conversion runs only when the current unit label shows the other unit, so repeated
            // resumes never convert a value twice.
            if(bgmUnit) {
                java.lang.String bgm_unit = tvBGMUnit.getText().toString();
                // The value is converted to mg/dL only when the label still shows mmol. For
                // example, 5.5 mmol/L × 18.0182 = 99.1001, which is displayed as "99.1".
                if (!bgm_unit.contains("mg") && bgm_unit.contains("mmol"))
                {
                    java.lang.String value = tvBGM.getText().toString();
                    try
                    {
                        // An empty reading is left blank. Text that is not a number throws and is
                        // ignored, and the label is still switched below.
                        if(value.length() != 0) {
                            double val = Double.parseDouble(value);
                            val = val * 18.0182;
                            // The "##.##" pattern keeps at most two decimals and drops trailing
                            // zeros.
                            value = java.lang.String.valueOf(new DecimalFormat("##.##").format(val));
                            tvBGM.setText(value);
                        }
                    }
                    catch(Exception e)
                    {

                    }


                }
                tvBGMUnit.setText("BGM (" + activity.getResources().getString(R.string.mgdl) +")");
            }
            else if(!bgmUnit)
            {
                java.lang.String bgm_unit = tvBGMUnit.getText().toString();
                // The value is converted to mmol/L only when the label shows mg. For example, 99.1
                // mg/dL / 18.0182 = 5.4999..., which is displayed as "5.5".
                if (bgm_unit.contains("mg"))
                {
                    java.lang.String value = tvBGM.getText().toString();
                    try
                    {
                        if(value.length() != 0) {
                            double val = Double.parseDouble(value);
                            val = val / 18.0182;
                            value = java.lang.String.valueOf(new DecimalFormat("##.##").format(val));
                            tvBGM.setText(value);
                        }

                    }
                    catch(Exception e)
                    {

                    }


                }
                else if(bgm_unit.contains("mmol")) {
                    // already shown in mmol
                }
                tvBGMUnit.setText("BGM (" + activity.getResources().getString(R.string.mmol) +")");
            }
            if (!isInternetAvailable()) {
                showSnackBar("Please check your network!!");
            }

            java.lang.String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
            // Request code 9 identifies this location request in the permission result callback.
            if (!hasPermissions(activity, PERMISSIONS))
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 9);
            else
            {
                // The Bluetooth check runs only after location permission is granted and location
                // is on.
                if (checkLocation()) {
                    checkBluetooth();
                } else {
                    // Ask the user to turn on location.
                    enableLocation();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Store defaults are loaded from XML before any fetch, so values exist before the first fetch
     * finishes. The store version is requested only when a connection is present.
     */
    private void compareAppVersions()
    {
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        Constant.cd = new ConnectionDetector(HomeActivity.this);
        Constant.isInternetPresent = Constant.cd.isConnectingToInternet();

        if (Constant.isInternetPresent) {
            getcurrentstoreversion();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("appstatus", "pause");
    }

    /**
     * The stored connected addresses are reset to empty here. After a restart, removeFeverWatch
     * and removeSpo2 will not match any address and will only delete the database record.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("appstatus", "destroy");
        mDataParser.stop();
        mBleControl.unbindService(this, 0);
        mBleControl.unbindService(this, 1);
        mBleControl.unbindService(this, 3);
        mBleControl.unbindService(this, 6);
        Injection.getSharedPreference().put("FWConnectedAddress", "");
        Injection.getSharedPreference().put("SPOConnectedAddress", "");
    }

    /**
     * The display is cleared only when the address is the connected fever device and is stored in
     * the database. Any other stored address just has its record deleted. Every error is
     * swallowed.
     */
    public static void removeFeverWatch(java.lang.String mBluetoothDeviceAddress) {
        try {
            java.lang.String feverAddress = Injection.getSharedPreference().getString("FWConnectedAddress");
            if (feverAddress.equals(mBluetoothDeviceAddress)) {
                BluetoothLetempService.disconnect();
                if (db.getdeviceexist(mBluetoothDeviceAddress) > 0) {
                    relSensorColor.setBackground(null);
                    ivBatteryLevel.setVisibility(View.GONE);
                    txtTempData.setText("");
                    txtTempTime.setText("");
                    txtOffset.setText("");
                    new DataBaseAdapter(activity).open().deletedevice(mBluetoothDeviceAddress);

                }
            } else if (db.getdeviceexist(mBluetoothDeviceAddress) > 0) {
                new DataBaseAdapter(activity).open().deletedevice(mBluetoothDeviceAddress);
            }
        } catch (Exception e) {

        }
    }

    /**
     * This follows the same rule as removeFeverWatch, but for the SpO2 device. The readings reset
     * to "-" and the bar graph is hidden.
     */
    public static void removeSpo2(java.lang.String mBluetoothDeviceAddress) {
        try {
            java.lang.String spoAddress = Injection.getSharedPreference().getString("SPOConnectedAddress");
            if (spoAddress.equals(mBluetoothDeviceAddress)) {
                BluetoothLeSpoService.disconnect();
                if (db.getdeviceexist(mBluetoothDeviceAddress) > 0) {

                    txtBpmData.setText("-");
                    txtSpoData.setText("-");
                    txtSpoTime.setText("");
                    txtBpmTime.setText("");
                    txtPiData.setText("");
                    txtRpmData.setText("");
                    txtRpmTime.setText("");
                    bar_graph.setVisibility(View.GONE);

                    new DataBaseAdapter(activity).open().deletedevice(mBluetoothDeviceAddress);

                }
            } else if (db.getdeviceexist(mBluetoothDeviceAddress) > 0) {
                new DataBaseAdapter(activity).open().deletedevice(mBluetoothDeviceAddress);
            }
        } catch (Exception e) {

        }
    }
}
