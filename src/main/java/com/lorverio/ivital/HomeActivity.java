package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorverio.ivital.async.CreateLabReport;
import com.lorverio.ivital.async.DrVideoCallStatus;
import com.lorverio.ivital.async.LatestAppointment;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.ble.acgluco.BloodPressureMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurementUnit;
import com.lorverio.ivital.data.DataParser;
import com.lorverio.ivital.data.PulseDataParser;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.ManualSearchDevicesDialog;
import com.lorverio.ivital.dialog.SearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.views.Wave;
import com.lorverio.ivital.views.WavePleth;
import com.lorverio.ivital.views.WaveformView;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.Pubnub;
import com.pubnub.api.callbacks.SubscribeCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final java.lang.String FORCE = "FORCE";
    private static final java.lang.String NAME = "com.lorverio.ivital";
    private static final java.lang.String SHOWUPDATE = "SHOWUPDATE";
    private static final java.lang.String VERSION = "VERSION";
    public static final int REQUEST_SELECT_FILE = 100;
    private static final int REQUEST_GALLERY_IMAGE = 101;
    static final int REQUEST_LOCATION = 199;
    public static ProgressBar spo_prg, bpm_prg, temp_prg;
    public static ImageView ivBatteryLevel;
    public static LatestAppointment.LatestAppointmentListener<java.lang.String> appointmentLatestListener;
    public static ProgressDialog progressDoalog;
    public static DeviceListAdapter mBtDevicesAdapter;
    public static ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
    public static ArrayList<java.lang.String> mBtDevicesValues = new ArrayList<>();
    public static DataBaseAdapter db;
    public static java.lang.String today;
    public static FWOperation fw_operation;
    public static ArrayList<BluetoothDevice> mFWDevices = new ArrayList<>();
    public static ArrayList<java.lang.String> mFWDevicesValues = new ArrayList<>();
    public static ArrayList<BluetoothDevice> mSpoDevices = new ArrayList<>();
    public static ArrayList<java.lang.String> mSpoDevicesValues = new ArrayList<>();
    public static ArrayList<BluetoothDevice> mBtAllDevices = new ArrayList<>();
    public static ArrayList<java.lang.String> mBtAllDevicesValues = new ArrayList<>();
    public static TextView txtRpmData, txtRpmTime, txtSpoData, txtSpoTime, txtPiData, txtTemperatureScale, txtBpmData, txtBpmTime, txtOffset, txtTempData, txtTempTime;
    public static DrVideoCallStatus.DrVideoCallStatusListener<java.lang.String> drVideoCallStatusListener;
    private static RelativeLayout rlRemoteMonitoring;
    public static SearchDevicesDialog mSearchDialog;
    /**
     * Shared by every instance because it is static.
     */
    public static int block = 1;
    public static RelativeLayout rlBPConnection, rlBGMConnection;
    public static TextView tvSystolic, tvDiastolic, tvBGM;
    private WaveformView wave_graph;
    public static Wave wave;
    public static WavePleth wavePleth;
    public static ProgressDialog prgDialog;
    static ProgressDialog mProgressDialog;
    /**
     * Static state like this lives across activity instances and is only reset where the code sets
     * it.
     */
    public static boolean isConnecteFWNear = false;
    public static int isConnecteFWNearCount = 0;
    public LocationManager locationManager;
    static int REQUEST_PHONE_VERIFICATION = 222;
    static java.lang.String token = null, token_secret = null;
    static CommonsHttpOAuthConsumer consumer = null;
    static int checkAppointment = 0, bookAppointment = 1;
    /**
     * Shared date format producing text such as "2024-01-31"; SimpleDateFormat is not thread safe,
     * so use it only on one thread.
     */
    public static SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static Button btnDate = null, btnTime = null;
    CreateLabReport.CreatingRoomListener<java.lang.String> createRoomListener;
    Context context;
    Dialog dialog;
    List<java.lang.String> PUBSUB_CHANNEL = null;
    Date slotdates = null;
    SimpleDateFormat sdftime = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
    ArrayList<java.lang.String> spoDropCheckList = new ArrayList<java.lang.String>();
    boolean isSpoDrop = false, isSpoHigh = false;
    ArrayList<java.lang.String> bpmDropCheckList = new ArrayList<java.lang.String>();
    boolean isBpmDrop = false, isBpmHigh = false;
    private final java.lang.String channel = "sample-status";
    private Pubnub mPubNub;
    private PubNub mPubnubTele_DataStream;
    private PubNub mPubnub_DataStream;
    private SearchDevicesDialog mBlelistDialog;
    private ManualSearchDevicesDialog mManualSearchDialog;
    private PulseDataParser mPulseParser;
    private DataParser mDataParser;
    private WebView pay_web;
    private ProgressDialog progressDialog_webview;
    private java.lang.String payment_url = "";
    private LineChart mBpmChart, mSpoChart, mRRChart, mTempChart;
    private List<Entry> arrayList;
    private BleController mBleControl;
    private static ImageView profileImage;
    private RelativeLayout rel_baby_detail, rel_spo, rel_bpm, rel_temp;
    private long spo_espected_time = 0;
    private long bpm_espected_time = 0;
    private long rpm_espected_time = 0;
    private static long fw_espected_time = 0L;
    private RpmOperation rpm_operation;
    private BpmOperation bpm_operation;
    private SpoOperation spo_operation;
    private boolean plotSpoData = true;
    private boolean plotBpmData = true, plotRRData = true, plotTempData = true;
    private java.lang.String spo2Latest = "", rpmLatest = "", temperatureLatest = "", bpmLatest = "";
    int typeSpo = 0, typeBpm = 1, typeRR = 2, typeTemp = 3;
    private static AlertDialog alertDialog, p2palertDialog;
    private int INTENT_KARDIOSCREEN = 1001;
    private JSONObject full_obj = new JSONObject();
    private JSONObject data_obj = new JSONObject();
    private JSONObject models_obj = new JSONObject();
    private JSONObject model_obj = new JSONObject();
    private JSONObject date_obj = new JSONObject();
    private JSONObject kg_obj = new JSONObject();
    private JSONObject bmi_obj = new JSONObject();
    private JSONObject height_obj = new JSONObject();
    private JSONObject ac_obj = new JSONObject();
    private JSONObject cc_obj = new JSONObject();
    private JSONObject hc_obj = new JSONObject();
    private JSONObject temp_obj = new JSONObject();
    private JSONObject spo2_obj = new JSONObject();
    private JSONObject sys_obj = new JSONObject();
    private JSONObject dia_obj = new JSONObject();
    private JSONObject hr_obj = new JSONObject();
    private JSONObject rr_obj = new JSONObject();
    private JSONObject gluco_obj = new JSONObject();
    private JSONObject gluco_fullobj = new JSONObject();
    private JSONArray field_array = new JSONArray();
    /**
     * Used both to format and to parse measurement times, so the pattern must stay the same for
     * both; the English locale keeps the digits fixed.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    byte[] value = new byte[20];
    byte[] cmd_1 = new byte[20];
    /**
     * Holds the values 0 to 55, one per record, matching NO_OF_RECORDS.
     */
    byte[] cmd_2 = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55};
    /**
     * Must equal the length of cmd_2.
     */
    int NO_OF_RECORDS = 56;
    ArrayList<java.lang.String> arrayAttachId = new ArrayList<java.lang.String>();
    int k = 0;

    private static java.lang.String android_id;
    private static BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    private static java.lang.String Tag = "HomeScreen";
    private static java.lang.String TAG = "HomeActivity";
    private static java.lang.String latitude = "0.0";
    private static java.lang.String longitude = "0.0";
    private static java.lang.String hexPlethysmograph = "";
    private java.lang.String currentVersion;
    private FragmentDrawer drawerFragment;
    private GoogleApiClient googleApiClient;
    private LinearLayout llHomeMain;
    private LinearLayout llLandscape;
    private LinearLayout llPortrait;
    private ActionBarDrawerToggle mDrawerToggle;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private LocationManager mLocationManager;
    private ValueCallback<Uri> mUploadMessage;
    private Uri treeuri;

    private final BroadcastReceiver bloodPressureDataReceiver;
    private final BroadcastReceiver glucoseDataReceiver;
    private final BroadcastReceiver mReceiver;

    /**
     * The three receivers are built in the constructor so they can be final fields; they still
     * need registering and unregistering with the activity lifecycle.
     */
    public HomeActivity() {
        bloodPressureDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getPeripheral(intent.getStringExtra("blessed.measurement.peripheral"));
                BloodPressureMeasurement measurement = (BloodPressureMeasurement) intent.getSerializableExtra("blessed.measurement.bloodpressure.extra");
                // A broadcast without a blood pressure measurement is ignored, and nothing is
                // written to the CSV file or sent.
                if (measurement == null) {
                    return;
                }
                // Each value is rounded to a whole number with the English locale so the decimal
                // separator never depends on the device language.
                java.lang.String systolic = java.lang.String.format(Locale.ENGLISH, "%.0f", measurement.systolic);
                java.lang.String diastolic = java.lang.String.format(Locale.ENGLISH, "%.0f", measurement.diastolic);
                java.lang.String pulse = java.lang.String.format(Locale.ENGLISH, "%.0f", measurement.pulseRate);
                // The timestamp is formatted and then parsed back with the same pattern, which
                // drops milliseconds; if the parse fails, millis stays 0 and the record is stored
                // with that time.
                java.lang.String timestamp = java.lang.String.format(Locale.ENGLISH, "%s", dateFormat.format(measurement.timestamp));
                tvSystolic.setText(systolic);
                tvDiastolic.setText(diastolic);
                long millis = 0L;
                try {
                    millis = dateFormat.parse(timestamp).getTime();
                    System.out.println("Date in milli :: " + millis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                java.lang.String currentTime = BaseActivity.getCurrentTime(millis);
                // Record type 6 is used for both creating and appending to the CSV file, so both
                // calls must keep the same type.
                createCsvFile(6);
                // The CSV value is stored as systolic/diastolic/pulse, separated by slashes, for
                // example "120/80/72".
                insertCsvFile(6, currentTime, systolic + "/" + diastolic + "/" + pulse, millis);
                // Vitals are sent on only when the "patreg" preference is true; otherwise the
                // reading stays local.
                if (Injection.getSharedPreference().getBoolean("patreg")) {
                    updateBPVitalvalues(systolic, diastolic, pulse, millis);
                }
            }
        };
        glucoseDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getPeripheral(intent.getStringExtra("blessed.measurement.peripheral"));
                GlucoseMeasurement measurement = (GlucoseMeasurement) intent.getSerializableExtra("blessed.measurement.glucose.extra");
                // A glucose broadcast without a measurement leaves the display unchanged.
                if (measurement != null) {
                    tvBGM.setVisibility(View.VISIBLE);
                    ivBGMStatus.setVisibility(View.GONE);
                    tvBGMStatus.setVisibility(View.GONE);
                    float value = measurement.value;
                    java.lang.String reading = java.lang.String.format(Locale.ENGLISH, "%.1f", Float.valueOf(measurement.value));
                    java.lang.String unit = java.lang.String.format(Locale.ENGLISH, "%s",
                            measurement.unit == GlucoseMeasurementUnit.MmolPerLiter ? "mmol/L" : "mg/dL");
                    java.lang.String timestamp = java.lang.String.format(Locale.ENGLISH, "%s", dateFormat.format(measurement.timestamp));
                    Log.d("glucometerval", java.lang.String.valueOf(value));
                    try {
                        long millis = 0L;
                        try {
                            millis = dateFormat.parse(timestamp).getTime();
                            System.out.println("Date in milli :: " + millis);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        java.lang.String mgdlValue;
                        java.lang.String mmolValue;
                        // 1 mmol/L of glucose equals 18.0182 mg/dL
                        if (unit.equals("mmol/L")) {
                            // Readings in mmol/L are scaled up by the factor, so 5.5 mmol/L
                            // becomes about 99.1 mg/dL; the reading was already rounded to one
                            // decimal, so a converted value can differ slightly from converting
                            // the raw float.
                            double converted = Double.parseDouble(reading) * 18.0182;
                            // The pattern "##.##" keeps at most two decimals and drops trailing
                            // zeros, so 99.099 is shown as 99.1 and 99.0 as 99.
                            mgdlValue = java.lang.String.valueOf(new DecimalFormat("##.##").format(converted));
                            mmolValue = reading;
                        } else if (unit.equals("mg/dL")) {
                            // Readings in mg/dL are scaled down by the same factor, so 100 mg/dL
                            // becomes about 5.55 mmol/L; both unit strings are always filled in so
                            // the dialog can show either unit.
                            double converted = Double.parseDouble(reading) / 18.0182;
                            mmolValue = java.lang.String.valueOf(new DecimalFormat("##.##").format(converted));
                            mgdlValue = reading;
                        } else {
                            // This branch is never reached, because the unit string is built as
                            // one of the two labels above; if it were, both values would be empty
                            // and the display would be blank.
                            mmolValue = "";
                            mgdlValue = "";
                        }
                        // The stored preference picks the display unit: true shows mg/dL and false
                        // shows mmol/L, whatever unit the meter sent.
                        boolean unitval = Injection.getSharedPreference().getBoolean("BGMUnit");
                        if (unitval) {
                            tvBGM.setText(mgdlValue);
                            tvBGMUnit.setText(activity.getResources().getString(R.string.mgdl));
                        } else if (!unitval) {
                            tvBGM.setText(mmolValue);
                            tvBGMUnit.setText(activity.getResources().getString(R.string.mmol));
                        }
                        System.currentTimeMillis();
                        // Any open glucose dialog is dismissed before a new one is shown, so two
                        // quick readings never stack two dialogs.
                        if (bgmDialog != null) {
                            if (bgmDialog.isShowing()) {
                                bgmDialog.dismiss();
                                showBGMDialog(activity, mmolValue, mgdlValue, millis);
                            } else {
                                showBGMDialog(activity, mmolValue, mgdlValue, millis);
                            }
                        } else {
                            showBGMDialog(activity, mmolValue, mgdlValue, millis);
                        }
                    } catch (Exception e) {
                        Log.d("bgme1", e.getMessage());
                        tvBGM.setText(java.lang.String.valueOf(reading));
                        tvBGMUnit.setText("BGM (" + unit + ")");
                    }
                }
            }
        };
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only Bluetooth state changes are handled; any other action is ignored.
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Integer.MIN_VALUE is the fallback when the extra is missing; it matches no
                    // case and falls to default.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                        case BluetoothAdapter.STATE_OFF:
                            // Clearing the views is wrapped so that a view not yet created cannot
                            // stop the permission alert below from showing.
                            try {
                                // Turning Bluetooth off disconnects both sensor services and
                                // blanks their readings, so stale values are never left on screen.
                                BluetoothLetempService.disconnect();
                                relSensorColor.setBackground(null);
                                ivBatteryLevel.setVisibility(View.GONE);
                                txtTempData.setText("");
                                txtTempTime.setText("");
                                txtOffset.setText("");
                                BluetoothLeSpoService.disconnect();
                                txtBpmData.setText("-");
                                txtSpoData.setText("-");
                                txtSpoTime.setText("");
                                txtBpmTime.setText("");
                                txtPiData.setText("");
                                txtRpmData.setText("");
                                txtRpmTime.setText("");
                                bar_graph.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                            showPermissionAlert(getResources().getString(R.string.bluetoothServices), "",
                                    Constant.bluetoothSerivicesEnable);
                            Log.d("Bluetoothstate", "Bluetooth off");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.d("Bluetoothstate", "Turning Bluetooth on...");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // Services are bound again only once the adapter reports fully on, not
                            // while it is still turning on.
                            bindServices();
                            Log.d("Bluetoothstate", "Bluetooth on");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.d("Bluetoothstate", "Turning Bluetooth off...");
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Show the snackbars
     *
     * @param message show the message
     * @param view    show the view
     */
    protected static void showSnackBars(java.lang.String message, View view) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        snackbar.show();

    }

    /**
     * Resets the call badge count to 1 and refreshes the badge right away.
     */
    public static void clearViews() {
        mCallItemCount = 1;
        setupBadge();
    }

    private static PubNub pubNub;
    private static PNConfiguration pnConfiguration = new PNConfiguration();
    private static SubscribeCallback telecallback;
    private static MediaPlayer mPlayer2;
    private static MediaPlayer mCallRingPlayer = null;
    private static java.lang.String tempf = "";
    private static boolean isVideoCallinProgress = false;
    private static Activity activity;
    private static int mCallItemCount = 0;
    private static ImageView ivBGMStatus;
    private static TextView tvBGMStatus, tvBGMUnit, tvRR, tvRRLimit, tvBPM, tvBPMLimit, tvTEMPLimit, tvSPO, tvSPOLimit, tvROXIndex, tvTemp, txtPatName, txtPatId, txtPatSex, tvTime;
    private static Recularbutton rbtnRemoteMonitor, rbtnVideoCall;
    private Button mScan;
    private static Toolbar mToolbar;
    private static SharedPreferences mSharedPreferences;
    private static ProgressBar bar_graph;
    private static RelativeLayout relSensorColor;

    private static androidx.appcompat.app.AlertDialog alertOutofRangeDialog, outofRangeDialog = null;
    private static AlertDialog thresholdDialog = null;
    private static java.lang.String gender = "", pat_name = "", pat_sex = "", pat_dob = "", pat_id = "", pat_uhid = "", bed_no = "", pat_age = "", pat_date = "", dobyyyymmdd = "";

    private static androidx.appcompat.app.AlertDialog bgmDialog = null;

    private static androidx.appcompat.app.AlertDialog errorMessageDialog = null;
    public ValueCallback<Uri[]> uploadMessage;

    private RelativeLayout rlECG, rlSPO2, rlRpm, rlBGM, rlMode, rlRefresh;

    private TextView tvRefresh;

    static TextView tvCallItemCount;

    private Thread thread;
    private int[] data = new int[]{0, 0, 0, 0};
}
