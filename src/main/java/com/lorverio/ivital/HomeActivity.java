package com.lorverio.ivital;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorverio.ivital.Symptoms.Symptoms_Activity;
import com.lorverio.ivital.async.CreateLabReport;
import com.lorverio.ivital.async.DrVideoCallStatus;
import com.lorverio.ivital.async.InternetTimeStamp;
import com.lorverio.ivital.async.LatestAppointment;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.ble.acgluco.BloodPressureMeasurement;
import com.lorverio.ivital.ble.acgluco.BluetoothHandler;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurementUnit;
import com.lorverio.ivital.data.DataParser;
import com.lorverio.ivital.data.PulseDataParser;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.ManualSearchDevicesDialog;
import com.lorverio.ivital.dialog.SearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.localrepository.DataBaseHelper;
import com.lorverio.ivital.model.UsersModel;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.picker.CurrentDatePickerFragment;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.uploadfiles.FileUtils;
import com.lorverio.ivital.uploadfiles.MultipartUploadActivity;
import com.lorverio.ivital.utilities.CircleTransform;
import com.lorverio.ivital.utilities.RadioGridGroup;
import com.lorverio.ivital.views.Wave;
import com.lorverio.ivital.views.WavePleth;
import com.lorverio.ivital.views.WaveformView;
import com.lorverio.videoconsultation.MainActivity;
import com.opencsv.CSVWriter;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.Pubnub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.Picasso;
import com.welie.blessed.BluetoothPeripheral;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application main screen
 * <p>
 * Home screen. Handles incoming sensor callbacks for fever thermometer, pleth wave,
 * blood pressure and glucose readings, updating the views, saving CSV rows and
 * publishing to the cloud when enabled.
 * <p>
 * Main screen. It receives BLE callbacks for temperature, SpO2 and pulse, and updates the vitals
 * panels. It also routes panel taps to the settings, patient and ECG screens. Several views and
 * lists are static, so static helpers like sendMessage and the callbacks reach the most recently
 * set instance through them.
 * <p>
 * Screen that hosts the background network tasks below. Static state (activity, token,
 * token_secret, consumer, prgDialog) is shared by the static nested tasks, so it must be set
 * before any of them runs.
 */
@SuppressWarnings("deprecation")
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
    /**
     * Shared by all tasks in this class. Every constructor or doInBackground that assigns it
     * replaces the credentials the next sign() call will use.
     */
    static CommonsHttpOAuthConsumer consumer = null;
    /**
     * Values for SessionCreate.type: 0 checks today's appointment, 1 books one.
     */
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
    // Deadlines (ms since epoch) after which an out-of-range reading is escalated
    private long spo_espected_time = 0;
    private long bpm_espected_time = 0;
    private long rpm_espected_time = 0;
    /**
     * Absolute deadline in epoch milliseconds for the open fever-watch window, shared by the low
     * and high checks.
     */
    private static long fw_espected_time = 0L;
    private RpmOperation rpm_operation;
    private BpmOperation bpm_operation;
    private SpoOperation spo_operation;
    private boolean plotSpoData = true;
    private boolean plotBpmData = true, plotRRData = true, plotTempData = true;
    private java.lang.String spo2Latest = "", rpmLatest = "", temperatureLatest = "", bpmLatest = "";
    int typeSpo = 0, typeBpm = 1, typeRR = 2, typeTemp = 3;
    /**
     * alertDialog holds the incoming-call dialog, and p2palertDialog holds the missed-call alert.
     * Both being null means neither is on screen.
     */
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
    /**
     * Collects the server filenames returned by postPdf. It must be initialised before a postPdf
     * result arrives, because add() is called on it there.
     */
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
     * The three receivers are built in the constructor so they can be final fields; onCreate
     * registers them, and onDestroy unregisters them.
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
                        Log.d("bgme1", String.valueOf(e.getMessage()));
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
    /**
     * Checked before every beep, so an ongoing video call mutes all escalation sounds.
     */
    private static boolean isVideoCallinProgress = false;
    /**
     * This is shared by every static method in the class, for storage paths, toasts, connectivity
     * checks and the progress bar. It must be assigned before any of them is called.
     */
    private static Activity activity;
    /**
     * This is 1 while a missed call is waiting to be joined and 0 otherwise. setupBadge reads it.
     */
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
    private PowerManager.WakeLock wl;
    private int[] data = new int[]{0, 0, 0, 0};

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
        // A partial wake lock keeps the CPU running for background BLE parsing; onDestroy releases it.
        wl = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaG");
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
                // the session creation is skipped.
                if (date != null) {
                    String dd = outputFormat1.format(date); //dd fomat is necessary
                    String mm = outputFormat2.format(date); //MM fomat is necessary
                    String yy = outputFormat3.format(date);
                    // Builds the birth date as yyyyMMdd, e.g. 05-03-1990 gives "19900305"; the
                    // two-digit dd and MM patterns keep the result eight characters long.
                    dobyyyymmdd = yy + mm + dd;
                    pat_id = Injection.getSharedPreference().getString("patid");
                    // The session is only started for a registered patient, and only after
                    // dobyyyymmdd has been rebuilt from the stored birth date.
                    new SessionCreate(pat_id, dobyyyymmdd, email, checkAppointment).execute();
                }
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
        // Blood pressure and glucose measurements come from this app's BLE layer, so on API 33
        // and above the receivers are registered as not exported, below it they take only senders
        // with the app's permission; onDestroy unregisters them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bloodPressureDataReceiver, new IntentFilter("blessed.measurement.bloodpressure"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(glucoseDataReceiver, new IntentFilter("blessed.measurement.glucose"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bloodPressureDataReceiver, new IntentFilter("blessed.measurement.bloodpressure"), Constant.appBroadcastPermission, null);
            registerReceiver(glucoseDataReceiver, new IntentFilter("blessed.measurement.glucose"), Constant.appBroadcastPermission, null);
        }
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
                Log.d("values", "patient profile loaded");
                String val = "";
                if (pat_dob.length() != 0) {
                    long unixSeconds = Long.parseLong(pat_dob);
                    val = epochToDateString(unixSeconds, "dd-MM-yyyy");
                }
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
                // An empty or unparsable birth date leaves date null, and the age empty.
                pat_age = "";
                if (date != null) {
                    String dd = outputFormat1.format(date); //dd fomat is necessary
                    String mm = outputFormat2.format(date); //MM fomat is necessary
                    String yy = outputFormat3.format(date);
                    // Same yyyyMMdd rebuild as above, but this time from the launch intent extras
                    // rather than from shared preferences.
                    dobyyyymmdd = yy + mm + dd;

                    // Calendar.getInstance returns a new instance on each call, so this set changes
                    // nothing the rest of the method reads.
                    Calendar.getInstance().set(Integer.parseInt(yy), Integer.parseInt(mm), Integer.parseInt(dd));

                    // The age shown in the header comes from the same day, month and year strings
                    // that were used to build dobyyyymmdd.
                    pat_age = String.valueOf(getAge(dd, mm, yy));
                }

                txtPatName.setVisibility(View.VISIBLE);
                txtPatId.setVisibility(View.VISIBLE);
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
                Log.d("vitalExc", String.valueOf(e.getMessage()));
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

    private void initializeBleDeviceList() {
		mBtDevicesAdapter = new DeviceListAdapter(this, mBtDevices);
		// Create the device search dialog
		mSearchDialog = new SearchDevicesDialog(this, mBtDevicesAdapter) {
			@Override
			public void onSearchButtonClicked() {
				mBtDevices.clear();
				mBtDevicesValues.clear();
				mBtDevicesAdapter.notifyDataSetChanged();
				mBleControl.scanLeDevice(true, 1, getApplicationContext());
			}

			@Override
			public void onClickDeviceItem(int position) {

				BluetoothDevice device = mBtDevices.get(position);
				String devvalue = mBtDevicesValues.get(position);
				Log.d("devicesvalues", devvalue);
				// Advertised values take the form "offlineFlag/count". With fewer than two parts,
				// both stay empty, and connectWithFeverWatch then passes an empty count and parses
				// the flag as false.
				String[] devicevalues = devvalue.split("/");
				String devofflineenable = "", no_of_datas = "";
				// Only the first two parts are read, so any further "/" segments are ignored.
				if (devicevalues.length >= 2) {
					devofflineenable = devicevalues[0];
					no_of_datas = devicevalues[1];
				}
				mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);

				boolean fw_monitor = mSharedPreferences.getBoolean("fw_monitor", true);
				boolean spo_monitor = mSharedPreferences.getBoolean("spo_monitor", true);
				mSharedPreferences.getBoolean("rr_monitor", true);
				mSharedPreferences.getBoolean("kg_monitor", true);

				String devname = device.getName();
				String devid = device.getAddress();

				// getName() can return null for devices without an advertised name. In that case
				// this length check throws before any branch runs.
				if (devname.length() != 0) {

					if (devname.equals("LORVERIO FEVERWATCH")) {
                        if (fw_monitor) {
                            String oldaddress = mSharedPreferences.getString("FeverWatchAddress", "");
                            mSharedPreferences.getBoolean("isFeverWatchOffline", false);
                            // A prompt appears only when a different FeverWatch address is already
                            // saved. An empty saved address, or the same address, connects
                            // directly with sync allowed.
                            if (!oldaddress.equals(devid) && oldaddress.length() != 0) {
                                showAnotherDeviceAlert(device, devid, devofflineenable, no_of_datas, devname);
                            } else {
                                connectWithFeverWatch(true, device, devname, devid, devofflineenable, no_of_datas);
                            }
                            // The search dialog closes at once, even while the alert from
                            // showAnotherDeviceAlert is still waiting for an answer.
                            dismiss();
                        } else {
                            BaseActivity.showMessage("Please Enable FeverWatch Monitor in Settings", Constant.settingmainactivity, activity);
                            dismiss();
                        }
					} else if (devname.equals("MEDXING-SpO2")) {
						if (spo_monitor) {
							if(mBleControl.connect(device, false, "")){
								saveBleDevices("LORVERIO SPO2", devid, "1");
								Constant.isSpoConnected = true;
								db.open();
								// Stale "deleted device" records are cleared only when the count
								// is above one. A single matching record is left in place.
								if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable SPO2 Monitor in Settings", Constant.settingmainactivity, activity);
							dismiss();
						}
					} else if (devname.equals("MEDXING-NIBP")) {
						if (spo_monitor) {
							if(mBleControl.connect(device, false, "")){
								saveBleDevices("LORVERIO BP", devid, "5");
								Constant.isSpoConnected=true;
								db.open();
								if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
							dismiss();
						}
					} else if (devname.equals("MEDXING-BGM")) {
						// The glucose meter has no monitor setting to check, so it always tries to
						// connect.
						if(mBleControl.connect(device, false, "")){
							saveBleDevices("LORVERIO BGM", devid, "4");
							db.open();
							if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
								db.deletedeleteddevice(device.getAddress());
							}
						}
						dismiss();
					} else if (devname.equals("SFBPBLE")) {
						if (spo_monitor) {
							if(mBleControl.connect(device, false, "")){
								saveBleDevices("LORVERIO BP", devid, "5");
								Constant.isSpoConnected=true;
								db.open();
								if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
							dismiss();
						}
					} else if (devname.contains("BLESmart_")) {
						// BLESmart_ and meter+ devices connect only if checkDeviceExist accepts
						// their address. Otherwise the tap does nothing and the dialog stays open.
						if (checkDeviceExist(device.getAddress())) {
							if (spo_monitor) {
								if(mBleControl.connect(device, false, "")) {
									saveBleDevices("LORVERIO BP", devid, "5");
									Constant.isSpoConnected = true;
									db.open();
									if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
										db.deletedeleteddevice(device.getAddress());
									}
								}
								dismiss();
							} else {
								BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
								dismiss();
							}
						}
					} else if (devname.contains("meter+")) {
						if (checkDeviceExist(device.getAddress())) {
							if (spo_monitor) {
								if(mBleControl.connect(device, false, "")){
									saveBleDevices("LORVERIO BP", devid, "5");
									Constant.isSpoConnected=true;
									db.open();
									if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
										db.deletedeleteddevice(device.getAddress());
									}
								}
								dismiss();
							} else {
								BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
								dismiss();
							}
						}
					}

				}
			}
		};
	}

    /**
     * mIsSyncAllowed is stored in Constant.isSyncAllow before connecting. The "YES" answer passes
     * true and "NO" passes false.
     */
    private void connectWithFeverWatch(boolean mIsSyncAllowed, BluetoothDevice device, String adv_name, String address,
                                       String isOffline, String noofdatas) {
        if (adv_name.equals("LORVERIO FEVERWATCH")) {
            Constant.isSyncAllow = mIsSyncAllowed;
            // The saved offline flag and address are cleared before connecting. If the connect
            // fails, no FeverWatch stays remembered, so the next selection won't trigger the
            // different-device prompt.
            Injection.getSharedPreference().put("isFeverWatchOffline", false);
            Injection.getSharedPreference().put("FeverWatchAddress", "");
            // isOffline parses as true only for "true", ignoring case. Any other text, including
            // an empty string, gives false.
            if(mBleControl.connect(device, Boolean.parseBoolean(isOffline), noofdatas)) {
                saveBleDevices(adv_name, address, "0");
                Constant.isFWConnected = true;
                db.open();
                if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
                    db.deletedeleteddevice(device.getAddress());
                }
            }
        }
    }

    // Ask whether to connect to a FeverWatch other than the saved one
    private void showAnotherDeviceAlert(final BluetoothDevice device, final String dev_id, final String offlineenabled,
                                        final String noofdatas, final String dev_name) {
        // Dialogs must be built on the UI thread. This method may be reached from the device-list
        // callback, so the work is posted to the shared activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                // Theme_DeviceDefault_Light_Dialog is only used from API 21 up. Older releases get
                // the default builder theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(activity.getResources().getString(R.string.trytoconnectdifferentdevice))
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectWithFeverWatch(true, device, dev_name, dev_id, offlineenabled, noofdatas);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectWithFeverWatch(false, device, dev_name, dev_id, offlineenabled, noofdatas);
                            }
                        })
                        .setIcon(R.drawable.alert_icon)
                        .show();
            }
        });
    }

    //Update the latitude and longitude in server

	private static void updateLocationtoCloud() {

	    // Get the location of user and publish in cloud

		GPSTracker gps = new GPSTracker(activity);
		gps.getLocation();

		if (gps.canGetLocation()) {
			latitude = Double.toString(gps.getLatitude());
			longitude = Double.toString(gps.getLongitude());
			Log.d("latlong", latitude + "," + longitude);
			// Coordinates of exactly 0.0 in both fields are taken as "no fix" and not sent. A fix
			// with only one coordinate at 0.0 is still published.
			if(!latitude.equals("0.0") || !longitude.equals("0.0")) {
				String access_code = Injection.getSharedPreference().getString("acode");
				String device_id = getDeviceId_2();
				String epochTime = getEpochTime();
				// Nothing is published until an access code has been stored in preferences.
				if(access_code.length() != 0) {
					// Values are joined into the query string as they are, without URL encoding.
					// This assumes that pat_id, the codes and the timestamp hold only query-safe
					// characters.
					String url = Constant.cloudBaseUrl + Constant.updateLocationApi + pat_id + "&code=" + access_code + "&dcode=" + device_id + "&lat=" + latitude + "&longt=" + longitude + "&timestamp=" + epochTime;
					Log.d("locationurl", Constant.cloudBaseUrl + Constant.updateLocationApi);
					new PublishLocationtoCloud(url).execute();
				}
			}
		} else {
			// Without a location provider, the user is asked to open settings and nothing is sent.
			gps.showSettingsAlert();
		}
	}

	//Slidemenu set to the activity
	private void slideMenuSetup() {
		// Drawer
		drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
		drawerFragment.setDrawerListener(this);
		FragmentDrawer.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.d("drawerstate", "Slide" + String.valueOf(slideOffset));
				// Keeps the drawer drawn above the content on every slide step, so it doesn't
				// render behind other children.
				FragmentDrawer.mDrawerLayout.bringChildToFront(drawerView);
				FragmentDrawer.mDrawerLayout.requestLayout();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				Log.d("drawerstate", "Opened");
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				Log.d("drawerstate", "Closed");
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				Log.d("drawerstate", "SlideState" + String.valueOf(newState));
			}
		});
	}

	//BLE Scanning the device continuously in a loop

	private void scanOnLoop() {

		// The Handler binds to the looper of the calling thread, so this method must run on the
		// main thread for the BLE calls.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};
				if (hasPermissions(activity, permissions)) {
					if (checkLocation()) {
						if (checkBluetooth()) {
							mBleControl.scanAutoLeDevice(true, 0, getApplicationContext());
							// The loop reschedules only when permissions, location and Bluetooth
							// all pass. After a prompt or a refusal, scanning stops until this
							// method is called again.
							handler.postDelayed(this, 12000L);
						}
					} else {
						enableLocation();
					}
				} else {
					// Request code 6 is shared with scanOnAutoLoop, so a permission result can't
					// tell which loop made the request.
					ActivityCompat.requestPermissions(activity, permissions, 6);
				}
			}
		}, 12000L);
	}

	/**
	 * Same flow as scanOnLoop, but the first run and each later repeat come every 2 seconds
	 * instead of every 12.
	 */
	private void scanOnAutoLoop() {
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};
				if (hasPermissions(activity, permissions)) {
					if (checkLocation()) {
						if (checkBluetooth()) {
							mBleControl.scanAutoLeDevice(true, 0, getApplicationContext());
							mHandler.postDelayed(this, 2000L);
						}
					} else {
						enableLocation();
					}
				} else {
					ActivityCompat.requestPermissions(activity, permissions, 6);
				}

			}
		}, 2000L);
	}

	private void bindServices() {
	    // Initializing BLE Devices Control
		mBleControl = BleController.getDefaultBleController(this);
        // Binding the services with devices
		mBleControl.bindService(this, 0);
		// Each index selects a separate device service on the controller. Binding order follows
		// this list, with 3 bound after 5.
		mBleControl.bindService(this, 1);
		mBleControl.bindService(this, 2);
		mBleControl.bindService(this, 4);
		mBleControl.bindService(this, 5);
		mBleControl.bindService(this, 3);
		mBleControl.bindService(this, 6);

	}

	/**
	 * Sends the location as a fire-and-forget GET request. The response body is returned only on
	 * HTTP 200 and is never used afterwards.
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
		protected String doInBackground(String... params) {
			String repsonse = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// Only the connect timeout is set to 60 seconds, so a stalled read is not bounded
				// here.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
				HttpGet get = new HttpGet(url);
				get.setHeader("Content-Type", "application/json");
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					repsonse = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {

			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return repsonse;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}

	private void enableLoc() {

		// The client and the settings check are created only once. Later calls do nothing, even if
		// location was turned off again.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {

						}
					})
					.build();
			googleApiClient.connect();

			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Asks for updates every 30 seconds but accepts them as often as every 5, at high
			// accuracy.
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);

			// Shows the enable-location dialog with no "never" option.
			builder.setAlwaysShow(true);

			PendingResult<LocationSettingsResult> result =
					LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					switch (status.getStatusCode()) {
						// Only RESOLUTION_REQUIRED is handled. Success and unchangeable settings
						// fall through silently.
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								// Show the dialog to turn on location
								status.startResolutionForResult(activity, 199);
							} catch (IntentSender.SendIntentException e) {
							}
							break;
					}
				}
			});
		}
	}

    /**
     * Builds the parser whose callback handles each oximeter sample. The callback may arrive off
     * the UI thread, so all handling is posted to the UI thread before views are touched.
     */
    private void startDataParser() {

        mDataParser = new DataParser(new DataParser.onPackageReceivedListener() {
            @Override
            public void onOxiParamsChanged(final DataParser.OxiParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String spoData = String.valueOf(params.getSpoVal());
                        final String bpmData = String.valueOf(params.getBbpmVal());
                        final String piData = String.valueOf(params.getPi());
                        final String currentTime = getCurrentTime();
                        final String timestamp = getCurrentMillies();
                        final String date = getDate(Long.parseLong(timestamp));
                        updateOxiParams(currentTime, spoData, bpmData, piData);

                        // A PI of "127.127" or "127.0", or a BPM or SpO2 of "127" or "0", flags
                        // the oximeter as disconnected. The fields are then overwritten with "-"
                        // after updateOxiParams has already shown the raw values. Only readings
                        // outside these values reach the database and the drop check.
                        if(piData.equals("127.127") || piData.equals("127.0")){
                            Constant.spo2disconnected = true;
                            bar_graph.setVisibility(View.GONE);
                            updateOxiParams("", "-", "-", "");
                        }else{
                            if(bpmData.equals("127") || bpmData.equals("0") || spoData.equals("127") || spoData.equals("0")){
                                Constant.spo2disconnected = true;
                                bar_graph.setVisibility(View.GONE);
                                updateOxiParams("", "-", "-", "");
                            }else{
                                Constant.spo2disconnected = false;
                                insertOxiParamsinDb(spoData,bpmData,piData,timestamp,date);
                                // The database rows are written here alone: the same package's
                                // parsed values (onOxiReceiveData) reach insertOxiParamsinDb too.
                                db.insertSpO2Data(Constant.patname, Constant.patid, date, timestamp, "1", spoData, spoData, "0", activity);
                                db.insertBpmData(Constant.patname, Constant.patid, date, timestamp, "2", bpmData, bpmData, "0", activity);
                                checkDataDrop(spoData,bpmData);
                            }
                        }

                        // Alarm evaluation is skipped for the same two PI values but not for the
                        // "127"/"0" SpO2 or BPM cases, so those values can still reach the
                        // threshold comparisons below.
                        if(!piData.equals("127.127")){
                            if(!piData.equals("127.0")){
                                // This nested runOnUiThread is queued after the current UI-thread
                                // task. The BPM block below it therefore runs first and reads
                                // mSharedPreferences as already assigned by an earlier reading; on
                                // the very first reading that field may still be unset.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
                                        // Escalation and snooze durations default to 5000 when not
                                        // stored. The min and max default to 50 and 100, so with
                                        // defaults a SpO2 of 100 already counts as high.
                                        int spoescalationsec = mSharedPreferences.getInt("spoescalationsec", 5000);
                                        int sposnoozesec = mSharedPreferences.getInt("sposnoozesec", 5000);
                                        boolean spoescalation = mSharedPreferences.getBoolean("spoescalation",false);
                                        boolean sposnooze = mSharedPreferences.getBoolean("sposnooze",false);
                                        Float spomin = mSharedPreferences.getFloat("spomin",50);
                                        Float spomax = mSharedPreferences.getFloat("spomax",100);
                                        Log.d("spo2value", String.valueOf(spoData)+"<,>"+spomin+","+spomax);
                                        // With snooze enabled, an operation starts only while
                                        // Constant.spo_snooze is true. With snooze disabled, every
                                        // out-of-range reading starts a new SpoOperation. Both
                                        // bounds are inclusive: a value equal to spomin or spomax
                                        // triggers.
                                        if(spoescalation){
                                            if(sposnooze){
                                                Log.d("spo_value1", String.valueOf(Constant.spo_snooze));
                                                if(Constant.spo_snooze){
                                                    Constant.spo_snz_dur = sposnoozesec;
                                                    if(Float.parseFloat(spoData) >= spomax){
                                                        spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                        spo_operation.execute();
                                                    }
                                                    else if(Float.parseFloat(spoData) <= spomin){
                                                        spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                        spo_operation.execute();
                                                    }else{
                                                        // An in-range reading re-arms both the high and low
                                                        // message flags so the next excursion can report
                                                        // again.
                                                        Constant.spo_high_msg = true;
                                                        Constant.spo_low_msg = true;
                                                    }
                                                }

                                            }else{
                                                if(Float.parseFloat(spoData) >= spomax){
                                                    spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                    spo_operation.execute();
                                                }
                                                else if(Float.parseFloat(spoData) <= spomin){
                                                    spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                    spo_operation.execute();
                                                }else{
                                                    Constant.spo_high_msg = true;
                                                    Constant.spo_low_msg = true;
                                                }
                                            }
                                        }

                                    }
                                }

                                );


                                /*---------------------- BPM Data ----------------------*/

                                int bpmescalationsec = mSharedPreferences.getInt("bpmescalationsec", 5000);
                                int bpmsnoozesec = mSharedPreferences.getInt("bpmsnoozesec", 5000);
                                boolean bpmescalation = mSharedPreferences.getBoolean("bpmescalation",false);
                                boolean bpmsnooze = mSharedPreferences.getBoolean("bpmsnooze",false);
                                Float bpmmin = mSharedPreferences.getFloat("bpmmin",50);
                                Float bpmmax = mSharedPreferences.getFloat("bpmmax",100);
                                Log.d("bpmvalue",bpmData+"<,>"+bpmmin+","+bpmmax);
                                // Mirrors the SpO2 branch. Each out-of-range reading replaces
                                // bpm_operation with a new task and does not cancel the previous
                                // one.
                                if(bpmescalation){
                                    if(bpmsnooze){
                                        if(Constant.bpm_snooze){
                                            Constant.bpm_snz_dur = bpmsnoozesec;
                                            if(Float.parseFloat(bpmData) >= bpmmax){
                                                bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                                bpm_operation.execute();
                                            }
                                            else if(Float.parseFloat(bpmData) <= bpmmin){
                                                bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                                bpm_operation.execute();
                                            }else{
                                                // An in-range reading re-arms both BPM message
                                                // flags.
                                                Constant.bpm_low_msg = true;
                                                Constant.bpm_high_msg = true;
                                            }
                                        }
                                    }else{
                                        if(Float.parseFloat(bpmData) >= bpmmax){
                                            bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                            bpm_operation.execute();
                                        }
                                        else if(Float.parseFloat(bpmData) <= bpmmin){
                                            bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                            bpm_operation.execute();
                                        }else{
                                            Constant.bpm_low_msg = true;
                                            Constant.bpm_high_msg = true;
                                        }
                                    }
                                }

                            }
                        }

                    }
                });

            }
        });
        mDataParser.start();
    }

    /**
     * Tracks recent SpO2 and BPM values in string lists and raises an alert on sudden swings. Both
     * lists must be initialised before the first call; values must parse as floats.
     */
    private void checkDataDrop(String spo2, String bpm) {

        float spoval = Float.parseFloat(spo2);
        if(spoDropCheckList.size() < 9)
        {
            if(spoDropCheckList.size() == 0)
            {
                spoDropCheckList.add(String.valueOf(spoval));
            }
            else if(spoDropCheckList.size()>0)
            {
                // The previous reading minus the current one above 20 marks a fall of more than 20
                // points, for example 95 then 70 gives 25. The alert only fires if the opposite
                // jump was also flagged by the prior reading, so a swing down right after a swing
                // up counts as a fluctuation.
                if(Float.parseFloat(spoDropCheckList.get(spoDropCheckList.size()-1))-spoval > 20)
                {
                    isSpoHigh = true;
                    if(isSpoDrop && isSpoHigh) {
                        // A new MediaPlayer is created for each alert and assigned to the shared
                        // static field. The sound is suppressed during a video call, but the
                        // dialog is still shown.
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isSpoHigh = false;
                }

                // A negative difference below -20 marks a rise of more than 20 points, for example
                // 70 then 95 gives -25. Each flag is cleared as soon as one step fails its own
                // test, so the pair fires only for back-to-back swings in opposite directions.
                if(Float.parseFloat(spoDropCheckList.get(spoDropCheckList.size()-1))-spoval < -20)
                {
                    isSpoDrop = true;
                    if(isSpoDrop && isSpoHigh) {
                        Log.d("datafluctuate","true");
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isSpoDrop = false;
                }
                // Appending at size() is the same as a plain add. The window grows by one per
                // reading until it holds nine, and that reaches the else branch above.
                spoDropCheckList.add(spoDropCheckList.size(),String.valueOf(spoval));
            }
        }
        else
        {

            // Once nine readings are held, the newest is compared only with the ninth stored one
            // (index 8), and the list is then emptied whatever the difference, so the next reading
            // starts a fresh window of up to nine.
            float diff = Float.parseFloat(spoDropCheckList.get(8)) - spoval;
            if(diff > 0)
            {
                if(diff > 20)
                {
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected","");
                    spoDropCheckList = new ArrayList<String>();
                }
                else
                {
                    spoDropCheckList = new ArrayList<String>();
                }
            }
            else if(diff < 0)
            {
                if(diff < -20)
                {
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected","");
                    spoDropCheckList = new ArrayList<String>();
                }
                else
                {
                    spoDropCheckList = new ArrayList<String>();
                }
            }
            else
            {
                spoDropCheckList = new ArrayList<String>();
            }
        }


        float bpmval = Float.parseFloat(bpm);
        Log.d("bpmval", String.valueOf(bpmval));
        Log.d("bpmvallen", String.valueOf(bpmDropCheckList.size()));
        if(bpmDropCheckList.size() < 9)
        {
            if(bpmDropCheckList.size() == 0)
            {
                bpmDropCheckList.add(String.valueOf(bpmval));
            }
            else if(bpmDropCheckList.size()>0)
            {
                // Unlike the SpO2 checks, the BPM step checks use 20 inclusively, so a change of
                // exactly 20 beats sets the flag.
                if(Float.parseFloat(bpmDropCheckList.get(bpmDropCheckList.size()-1))-bpmval >= 20)
                {
                    isBpmHigh = true;
                    if(isBpmDrop && isBpmHigh) {
                        Log.d("datafluctuate","true");
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isBpmHigh = false;
                }

                if(Float.parseFloat(bpmDropCheckList.get(bpmDropCheckList.size()-1))-bpmval <= -20)
                {
                    isBpmDrop = true;
                    if(isBpmDrop && isBpmHigh) {
                        Log.d("datafluctuate","true");
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isBpmDrop = false;
                }
                bpmDropCheckList.add(bpmDropCheckList.size(),String.valueOf(bpmval));
            }
        }
        else
        {

            Log.d("bpmvallen", String.valueOf(bpmDropCheckList.size()));
            Log.d("bpmval2", String.valueOf(bpmval));
            Log.d("bpmval3", String.valueOf(bpmDropCheckList.get(8)));
            // Same nine-reading window as for SpO2: only the gap to the ninth stored value is
            // tested, and the list is replaced by an empty one on every path. The alert text here
            // still reads "SPO2 Disconnected".
            float diff = Float.parseFloat(bpmDropCheckList.get(8)) - bpmval;
            Log.d("bpmval4", String.valueOf(diff));
            if(diff > 0)
            {
                if(diff > 20)
                {
                    Log.d("Drop","true");
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected ","");
                    bpmDropCheckList = new ArrayList<String>();
                }
                else
                {
                    bpmDropCheckList = new ArrayList<String>();
                }
            }
            else if(diff < 0)
            {
                if(diff < -20)
                {
                    Log.d("Drop","true");
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected ","");
                    bpmDropCheckList = new ArrayList<String>();
                }
                else
                {
                    bpmDropCheckList = new ArrayList<String>();
                }
            }
            else
            {
                bpmDropCheckList = new ArrayList<String>();
            }
        }

    }

    /**
     * Sends one sample only for a registered patient with a non-empty acode, both to PubNub and to
     * the server.
     */
    public void publishOxyValuestoCloud(String dtemp, String timestamp, String patid, String spo, String bpm, String pi, String rps, String tempoffset, String rox, String ftemp ) {

        try {
            boolean isPatReg=Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", String.valueOf(isPatReg));
            if(isPatReg){
                String acode=Injection.getSharedPreference().getString("acode");
                if(acode.length() != 0) {
                    // The channel name depends on the stored acode lowercased, while the payload
                    // "code" keeps its original case.
                    String channelName="receive_hub_data_"+acode.toLowerCase();
                    Log.d("channelname", channelName);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("patientID", patid);
                        params.put("temp", dtemp);
                        params.put("tempf", ftemp);
                        params.put("o2", spo);
                        params.put("bpm", bpm);
                        params.put("rr", rps);
                        params.put("pi", pi);
                        params.put("timeStamp", timestamp);
                        // The "°C" suffix is stripped so the offset is sent as a bare number
                        // string, for example "0.5 °C" becomes "0.5".
                        params.put("tempoffset", tempoffset.replace("°C", "").trim());
                        params.put("hub_name", "ivital");
                        params.put("hub_color", "FFFFFF");
                        params.put("code", acode);
                        params.put("rox",rox);
                        params.put("state","0");
                        params.put("type","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("channelpublish",params.toString()+" , "+spo);
                    appendLog(TAG + "publishserverinputready - "+params.toString());
                    // Samples whose SpO2 string is "127" or "255" are built and logged but not
                    // sent. The PubNub publish and the server post both depend on this check.
                    if(!spo.equals("127") && !spo.equals("255")){
                        mPubNub.publish(channelName, params, new BasicCallback());

                        try {
                            new PublishtoServer(params).execute();
                            appendLog(TAG + "publishserverinput - "+params.toString());
                        } catch (Exception e) {
                            appendLog(TAG + "publishserverexc - "+e.getMessage());
                        }
                    }

                }
            }

        } catch (Exception e) {
            appendLog(TAG + "publishserverPubnubException:input - " + e.getMessage());
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:"+e.getMessage(), 0, Tag);
        }
    }

    /**
     * A static variant of publishOxyValuestoCloud with the same payload. It sends only to the
     * server, not to PubNub, so it needs no instance or mPubNub.
     */
    public static void publishFWValuestoCloud(String dtemp, String timestamp, String patid, String spo, String bpm, String pi, String rps, String tempoffset, String rox, String ftemp ) {

        try {
            boolean isPatReg=Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", String.valueOf(isPatReg));
            if(isPatReg){
                String acode=Injection.getSharedPreference().getString("acode");
                if(acode.length() != 0) {
                    String channelName="receive_hub_data_"+acode.toLowerCase();
                    Log.d("channelname", channelName);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("patientID", patid);
                        params.put("temp", dtemp);
                        params.put("tempf", ftemp);
                        params.put("o2", spo);
                        params.put("bpm", bpm);
                        params.put("rr", rps);
                        params.put("pi", pi);
                        params.put("timeStamp", timestamp);
                        params.put("tempoffset", tempoffset.replace("°C", "").trim());
                        params.put("hub_name", "ivital");
                        params.put("hub_color", "FFFFFF");
                        params.put("code", acode);
                        params.put("rox",rox);
                        params.put("state","0");
                        params.put("type","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("channelpublish",params.toString());
                    appendLog(TAG + "publishserverinputready - "+params.toString());
                    if(!spo.equals("127") && !spo.equals("255")){
                        try {
                            new PublishtoServer(params).execute();
                            appendLog(TAG + "publishserverinput - "+params.toString());
                        } catch (Exception e) {
                            appendLog(TAG + "publishserverexc - "+e.getMessage());
                        }
                    }
                }
            }

        } catch (Exception e) {
            appendLog(TAG + "publishserverPubnubException:input - " + e.getMessage());
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:"+e.getMessage(), 0, Tag);
        }
    }

    private void insertOxiParamsinDb(String spoData, String bpmData, String piData, String timestamp, String date) {

        try{

            // Each vital is written separately with its own type code, 1 for SpO2 and 2 for BPM,
            // so one excluded value does not block the other.
            if(!spoData.equals("255") && !spoData.equals("127"))
                insertCsvFile(1, getCurrentTime(Long.parseLong(timestamp)), spoData, Long.parseLong(timestamp));

            if(!bpmData.equals("255") && !bpmData.equals("127"))
                insertCsvFile(2, getCurrentTime(Long.parseLong(timestamp)), bpmData, Long.parseLong(timestamp));

        }
        catch (Exception ex)
        {
            crashlyticsLog(Tag + ":DBInsertException : "+ex.getMessage(), 0, Tag);
        }


    }

    /**
     * Shows the latest values on screen; exceptions are reported and do not propagate.
     */
    private void updateOxiParams(String currentTime, String spoData, String bpmData, String piData) {

        // Restricted users get no display updates at all, including the "-" placeholders.
        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            try {
                String date = getddmmmyyyyformatdate(currentTime);
                // "35.0" and "0" are hidden as well as the disconnected values, so the PI field
                // stays blank for those readings.
                if(piData.equals("127.127") || piData.equals("127.0") || piData.equals("35.0") || piData.equals("0") ){
                    txtPiData.setText("");
                }else{
                    //*Pi data zone*//
                    txtPiData.setText(piData);
                }

                // The BPM display is gated on the SpO2 value, not on BPM, so a valid SpO2 shows
                // whatever BPM arrived, even "0".
                if(!spoData.equals("127") && !spoData.equals("0") && !spoData.equals("255")){
                    txtBpmData.setText(bpmData);
                    txtBpmTime.setText(date);
                    // plotBpmData and plotSpoData act as one-shot flags: one chart point is added,
                    // then the flag is cleared until it is set again elsewhere. Invalid readings
                    // plot 0 with an empty label.
                    if (plotBpmData){
                        addEntry(Float.parseFloat(bpmData), typeBpm, date);
                        tvBPM.setText(String.valueOf(bpmData));
                        plotBpmData = false;
                    }
                }else{
                    // An invalid SpO2 also clears the ROX and respiration fields, since they are
                    // tied to a valid oximeter reading.
                    txtBpmData.setText("-");
                    bpm_prg.setVisibility(View.GONE);
                    tvROXIndex.setText("");
                    txtRpmData.setText("");
                    txtRpmTime.setText("");
                    if (plotBpmData){
                        addEntry(0, typeBpm, "");
                        tvBPM.setText("-");
                        tvRR.setText("-");
                        plotBpmData = false;
                    }
                }

                if(!spoData.equals("127") && !spoData.equals("0") && !spoData.equals("255")){
                    //*Spo data zone*//
                    txtSpoData.setText(spoData);
                    txtSpoTime.setText(date);

                    if (plotSpoData){
                        addEntry(Float.parseFloat(spoData), typeSpo, date);
                        tvSPO.setText(String.valueOf(spoData));
                        plotSpoData = false;
                    }
                }else{
                    txtSpoData.setText("-");
                    spo_prg.setVisibility(View.GONE);
                    if (plotSpoData){
                        addEntry(0, typeSpo, "");
                        tvSPO.setText("-");
                        plotSpoData = false;
                    }
                }
            }
            catch (Exception e)
            {
                crashlyticsLog(Tag + ":ValueUpdateException : "+e.getMessage(), 0, Tag);
            }
        }

    }

    /**
     * Attaches this activity as click handler for every tile and button, then builds the two
     * network callbacks. They are kept in public static fields, so each call here replaces the
     * previous pair.
     */
    private void declaration() {
        rlSPO2.setOnClickListener(this);
        rbtnVideoCall.setOnClickListener(this);
        rlECG.setOnClickListener(this);
        mScan.setOnClickListener(this);
        rel_spo.setOnClickListener(this);
        rel_bpm.setOnClickListener(this);
        rel_temp.setOnClickListener(this);
        rlRpm.setOnClickListener(this);
        rel_baby_detail.setOnClickListener(this);
        rel_baby_detail.setOnLongClickListener(this);
        rbtnRemoteMonitor.setOnClickListener(this);
        appointmentLatestListener = new LatestAppointment.LatestAppointmentListener<String>() {
            @Override
            public void onLatestAppointmentListener(String s, int errorCode, Date date, int isVideoCall) {
                Log.d(TAG, "Appointment Latest Listener = " + s);
                // Only code 200 is acted on; any other code, and any isVideoCall value other than
                // 0 or 1, is logged and dropped.
                switch (errorCode) {
                    case 200:
                        // With 0 the reply only refreshes the appointment card. With 1 the user
                        // asked for a call, so the waiting dialog is closed before the count is
                        // checked.
                        if (isVideoCall == 0) {
                            setVideoCard(s, date);
                        } else if (isVideoCall == 1) {
                            if (prgbar != null) {
                                if (prgbar.isShowing()) {
                                    prgbar.dismiss();
                                }
                            }
                            checkAppointmentCount(s, date);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        drVideoCallStatusListener = new DrVideoCallStatus.DrVideoCallStatusListener<String>() {
            @Override
            public void onDrVideoCallStatusListener(String s, int errorCode, String a_id) {
                // The progress dialog is closed first so that every branch below, including the
                // JSON error catches, leaves no spinner showing.
                try {
                    if (prgbar != null) {
                        if (prgbar.isShowing()) {
                            prgbar.dismiss();
                        }
                    }
                    switch (errorCode) {
                        case 200:
                            Log.d(TAG, "Dr Video Call Status = " + s);
                            JSONArray jsonArray = new JSONArray(s);
                            // An empty array is treated like allow_status "0": the doctor is not
                            // ready yet, so the peer call status request is sent again.
                            if (jsonArray.length() != 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String status_value = jsonObject.getString("status");
                                String allow_status_value = jsonObject.getString("allow_status");
                                Log.d(TAG, "status = " + status_value + ",  allow_status = " + allow_status_value);

                                // Status values are compared as strings, so "0" and "1" must
                                // arrive exactly in that form. Any other value does nothing.
                                if (allow_status_value.contentEquals("0")) {
                                    Log.d("videop2p", "videop2p1");
                                    String u_id = Injection.getSharedPreference().getString("accountemail");
                                    String d_id = Injection.getSharedPreference().getString("dmail");
                                    String drid = Injection.getSharedPreference().getString("doctorid");
                                    String acode = Injection.getSharedPreference().getString("acode");

                                    // The token pair is re-read from preferences on each reply and
                                    // stored in the static fields that P2PCallStatus and other
                                    // static code use.
                                    token = Injection.getSharedPreference().getString("token");
                                    token_secret = Injection.getSharedPreference().getString("tokensecret");

                                    HomeActivity.P2PCallStatus p2PCallStatus = new HomeActivity.P2PCallStatus(drid, acode,
                                            u_id, token, token_secret, d_id, 0);
                                    p2PCallStatus.execute();
                                } else if (allow_status_value.contentEquals("1")) {
                                    hideProgressDialog();
                                    Log.d("videop2p", "videop2p2");
                                    if (p2palertDialog == null) {
                                        showVideoCallAlert("Doctor is ready please join!!", a_id,
                                                0);
                                    } else {
                                        if (p2palertDialog.isShowing()) {
                                            p2palertDialog.cancel();
                                            p2palertDialog = null;
                                            mCallRingPlayer.stop();
                                            showVideoCallAlert("Doctor is ready please join!!", a_id,
                                                    0);
                                        } else {
                                            showVideoCallAlert("Doctor is ready please join!!", a_id,
                                                    0);
                                        }
                                    }
                                }
                            } else {
                                Log.d("videop2p", "videop2p3");
                                String u_id = Injection.getSharedPreference().getString("accountemail");
                                String d_id = Injection.getSharedPreference().getString("dmail");
                                String drid = Injection.getSharedPreference().getString("doctorid");
                                String acode = Injection.getSharedPreference().getString("acode");

                                token = Injection.getSharedPreference().getString("token");
                                token_secret = Injection.getSharedPreference().getString("tokensecret");

                                HomeActivity.P2PCallStatus p2PCallStatus = new HomeActivity.P2PCallStatus(drid, acode,
                                        u_id, token, token_secret, d_id, 0);
                                p2PCallStatus.execute();
                            }
                            break;
                        // A non-200 reply still sends the peer status request, the same as the
                        // not-ready path.
                        default:
                            Log.d("videop2p", "videop2p4");
                            String u_id = Injection.getSharedPreference().getString("accountemail");
                            String d_id = Injection.getSharedPreference().getString("dmail");
                            String drid = Injection.getSharedPreference().getString("doctorid");
                            String acode = Injection.getSharedPreference().getString("acode");

                            token = Injection.getSharedPreference().getString("token");
                            token_secret = Injection.getSharedPreference().getString("tokensecret");

                            HomeActivity.P2PCallStatus p2PCallStatus = new HomeActivity.P2PCallStatus(drid, acode,
                                    u_id, token, token_secret, d_id, 0);
                            p2PCallStatus.execute();
                            hideProgressDialog();
                            break;
                    }
                } catch (JSONException je) {
                    Log.e(TAG, "" + je.getMessage());
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "" + iae.getMessage());
                } catch (IllegalStateException ise) {
                    Log.e(TAG, "" + ise.getMessage());
                }
            }
        };
    }

    /**
     * Uses the static activity field, which must be set before a tree URI result arrives. Every
     * file in the picked folder whose name equals Constant.ecgfilename starts its own upload under
     * request 211, so two matches give two uploads and two results.
     */
    private static void readSDK30(Uri uri) {

        DocumentFile documentFile;
        documentFile = DocumentFile.fromTreeUri(activity, uri);
        ArrayList<String> arrayList_files = new ArrayList<>();
        DocumentFile pickedDir = documentFile;

        DocumentFile[] arr= pickedDir.listFiles();
        for (int j = 0; j<arr.length;j++) {
            String filename = arr[j].getName();
            Log.d("browsedfiles", filename+" --- "+Constant.ecgfilename);
            if (filename.equals(Constant.ecgfilename)) {
                 Uri uri_ = arr[j].getUri();
                Log.d("browsedfile", uri_.toString());

                // make intent to go into multipart post method on other activity
                String url = Constant.epibaseurl + Constant.pdfUploadAddress;
                Intent localIntent1 = new Intent(activity, MultipartUploadActivity.class);
                localIntent1.putExtra("filepath", uri_.toString());
                localIntent1.putExtra("filename", arr[j].getName());
                localIntent1.putExtra("paramname", "pdf");
                localIntent1.putExtra("requesturl", url);
                activity.startActivityForResult(localIntent1, 211);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes handled below: 111 patient profile, 112 restart, the phone check, 230
        // video call ended, 304 remote monitor settings, the ECG screen, 211 multipart upload
        // result, 101 picked document, and 411 picked folder.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // A registered patient stops the blinking prompt and refreshes name, birth date
                // and picture. Without a patient the name and id are hidden and "add patient"
                // blinks in both the header and the drawer.
                if (Constant.checkPatientRegistered()) {
                    blink(txtPatSex, false);
                    txtPatSex.clearAnimation();
                    updatePatientProfile(); // update patient name, dob and image on home page
                    updateProfileImage();
                } else {
                    txtPatName.setVisibility(View.GONE);
                    txtPatId.setVisibility(View.GONE);
                    txtPatSex.setVisibility(View.VISIBLE);
                    txtPatSex.setText(getResources().getString(R.string.add_patient));
                    FragmentDrawer.baby_name.setText(getResources().getString(R.string.add_patient));
                    blink(txtPatSex, true);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled profile edit may still have changed the picture, so only the image
                // is refreshed. Failures here are ignored.
                try {
                    updateProfileImage();
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, HomeActivity.class);
                // To restart the app, HomeActivity is scheduled through AlarmManager 100 ms ahead
                // and the process then exits. FLAG_CANCEL_CURRENT with the fixed code 123456
                // replaces any earlier pending restart instead of stacking them.
                PendingIntent mPendingIntent = PendingIntent
                        .getActivity(this, 123456, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                        mPendingIntent);
                System.exit(0);
            }
        } else if (requestCode == REQUEST_PHONE_VERIFICATION) {
            // The phone number must be present and non-null. An empty string shows the
            // verification failed alert instead of opening the user list.
            if (data != null && data.hasExtra("PHONE_NUMBER") && data.getStringExtra("PHONE_NUMBER") != null) {
                String phone_no = data.getStringExtra("PHONE_NUMBER");
                String country_code = data.getStringExtra("PHONE");
                Log.d("phone", phone_no + " , " + country_code);
                if (phone_no.length() != 0) {
                    Log.d("phone", phone_no + " , " + country_code);
                    Intent userlistfetchr = new Intent(activity, UserlistFetching.class);
                    userlistfetchr.putExtra("PHONE", country_code);
                    userlistfetchr.putExtra("PHONE_NUMBER", phone_no);
                    startActivity(userlistfetchr);
                } else {
                    showAlert((activity.getResources().getString(R.string.verificationfailed)), activity, -1);
                }
            }
        } else if (requestCode == 230) {
            Log.d("isVideocall2", String.valueOf(isVideoCallinProgress));
            // The call screen has closed, so the in-progress flag and both dialog references are
            // cleared. The next doctor-ready reply then builds a fresh alert.
            isVideoCallinProgress = false;
            Log.d("isVideocall3", String.valueOf(isVideoCallinProgress));
            p2palertDialog = null;
            alertDialog = null;
        } else if (requestCode == 304) {
            updatePatientProfile();
            rlRemoteMonitoring.setVisibility(View.VISIBLE);
            // When remote monitoring is off, its button is greyed and the video call button
            // hidden. Turning it on shows both in their active colours.
            if (Injection.getSharedPreference().getBoolean("remote_monitor") == false) {
                rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greyoutbg));
                rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.black));
                rbtnVideoCall.setVisibility(View.GONE);
            } else {
                rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greenbg));
                rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.white));
                rbtnVideoCall.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == INTENT_KARDIOSCREEN) {
            if (resultCode == RESULT_OK) {
                //Success
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    String filename = data.getExtras().getString("filename");
                    showECGAlert("Do you want to upload ECG Report??", activity, 0, filename);
                } else {
                    String filename = data.getExtras().getString("filename");
                    Log.d("Kardioscreen", "filename :: " + requestCode);
                    String filePath;
                    Environment.getExternalStorageDirectory();
                    File file1 = Environment.getExternalStorageDirectory();
                    filePath = file1 + "/Download/ivital/" + filename;

                    File fileDir = new File(filePath);


                    HomeActivity.postPdf pPdf = new HomeActivity.postPdf(fileDir);
                    pPdf.execute();
                    if (data.hasExtra("visit_details")) {
                        Log.d("visit_details", " visit_details:: " + data.getStringExtra("visit_details"));
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                //Handle cancel
                if (data != null && data.hasExtra("message")) {
                    Toast.makeText(this, "" + data.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "ECG cancelled", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Some Error Occured", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 211) {
            // Upload result. An "error" or "h4" key, or an empty object, counts as failure and
            // only closes the dialog.
            if (resultCode == RESULT_OK) {
                String responsedata = data.getExtras().getString("response");
                Log.d("responsepdf", String.valueOf(responsedata));
                String filename = data.getExtras().getString("filename");
                if (responsedata != null) {
                    Log.d(TAG, "Post pdf Response = " + responsedata);
                    try {
                          JSONObject jobj = new JSONObject(responsedata);
                        if (jobj.has("error") || jobj.has("h4")) {
                            hideProgressDialog();
                        } else {
                            if (jobj.length() == 0) {
                                hideProgressDialog();
                            } else {
                                // Each successful entry adds its returned filename to
                                // arrayAttachId. uploadPost runs once, and only when the last
                                // entry in the array itself reports success "1". Earlier successes
                                // just accumulate ids; ids from earlier uploads are cleared first.
                                arrayAttachId.clear();
                                JSONArray pdfArray = jobj.getJSONArray("pdf");
                                if (pdfArray.length() > 0) {
                                    for (int i = 0; i < pdfArray.length(); i++) {
                                        JSONObject pdfObj = pdfArray.getJSONObject(i);
                                        if (pdfObj.has("success")) {
                                            if (pdfObj.getString("success").contentEquals("1")) {
                                                String filenm = pdfObj.getString("filename");
                                                arrayAttachId.add(filenm);
                                                Log.d(TAG, "" + filenm);
                                                if (i == pdfArray.length() - 1) {
                                                    showProgressbar(activity, "Please Wait!!", 0);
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
                }
            }
        } else if (requestCode == 101)
        {
            if (resultCode == RESULT_OK) {
                Log.d("pdf1", "inside1 , " + data.getData());
                Log.d("pdf2", "" + FileUtils.getPath(activity, data.getData()));

                Log.d("pdf3", "inside2");
                // Only handled on Android R and later, and only files whose MIME type maps to the
                // extension "pdf" are passed to the multipart upload, which reports back under
                // 211.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Uri filePath = data.getData();
                    String file_uri = filePath.toString();
                    File file = new File(file_uri);
                    String uripath = FileUtils.getPath(activity, Uri.parse(file_uri));
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    ContentResolver contentResolver = activity.getContentResolver();
                    String extension = mime.getExtensionFromMimeType(contentResolver.getType(filePath));
                    String pathnofile = String.valueOf(FileUtils.getPathWithoutFilename((FileUtils.getFile(activity, filePath))));
                    String fileName = FileUtils.getFileName(activity, filePath);
                    Log.d("fffftype", extension + " ---- " + fileName);
                    if ("pdf".equals(extension)) {
                        String url = Constant.epibaseurl + Constant.pdfUploadAddress;
                        // make intent to go into multipart post method on other activity
                        Intent localIntent = new Intent(activity, MultipartUploadActivity.class);
                        localIntent.putExtra("filepath", filePath.toString());
                        localIntent.putExtra("filename", fileName);
                        localIntent.putExtra("paramname", "pdf");
                        localIntent.putExtra("requesturl", url);
                        startActivityForResult(localIntent, 211);
                    }
                }
            }
        }
        else if (resultCode == RESULT_OK) {
            if (requestCode == 411 && data != null) {
                treeuri = data.getData();


                ContentResolver resolver = getContentResolver();
                // Persisting read access keeps the picked folder readable after this result is
                // handled, before readSDK30 lists it.
                resolver.takePersistableUriPermission(treeuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                readSDK30(treeuri);
            }
        }

    }

    private void startPulseParser() {
        mPulseParser = new PulseDataParser(new PulseDataParser.onPackageReceivedListener() {
            @Override
            public void onPlethWaveReceived(final int n) {
                // The append runs on the UI thread, so data is only ever changed from that one
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each pleth sample is appended and the whole array is repacked at 4 bytes
                        // per int. For example, 10 samples give a 40-byte buffer in ByteBuffer's
                        // default big-endian order.
                        data = addElement(data, n);

                        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length * 4);
                        IntBuffer intBuffer = byteBuffer.asIntBuffer();
                        intBuffer.put(data);

                        byteBuffer.array();
                    }
                });
            }


            @Override
            public void onBarReceived(final int n) {
                // A bar value of 0 is ignored. Any other value shows the bar graph, unless the
                // user is restricted, in which case the graph is always hidden.
                if (n == 0) {
                } else {
                    Log.d("bar", String.valueOf(n));

                    if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_graph.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_graph.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
        mPulseParser.start();
    }

    /**
     * Registered patients also get the scan button animation. Both paths refresh profile and
     * image, and any exception is swallowed, so a failed refresh leaves the old values on screen.
     */
    public static void UpdatePatientData() {
        try {
            if (Constant.checkPatientRegistered()) {
                animateScanButton();
                updatePatientProfile();
                updateProfileImage();
            } else {
                updatePatientProfile();
                updateProfileImage();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks for confirmation first.
        showExit("Are you sure you want to exit?", activity);
    }

    /**
     * On "Yes" the stored birth date, epoch millis as a string, is reformatted to yyyyMMdd and the
     * booking task is started with it. For example, a date shown as 05-03-1990 becomes "19900305".
     * Any exception is only logged, and the dialog is dismissed either way.
     */
    protected void showAppointmentBookAlert(String message, Activity activity1) {

        AlertDialog.Builder builder;
        // From Lollipop on, the light device-default dialog theme is applied.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity1, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(activity1);
        }
        builder.setTitle("iVital").setMessage(message).setIcon(getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    token = Injection.getSharedPreference().getString("token");
                    token_secret = Injection.getSharedPreference().getString("tokensecret");
                    String acode = Injection.getSharedPreference().getString("acode");
                    String user_name = Injection.getSharedPreference().getString("accountemail");

                    showProgressbar(activity1, "Please Wait!!", 0);
                    pat_dob = Injection.getSharedPreference().getString("patdob");
                    String val = "";
                    // An empty stored birth date leaves val as "", so the parse below fails and d
                    // stays null.
                    if (pat_dob.length() != 0) {
                        val = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                    SimpleDateFormat dt = new SimpleDateFormat("dd");
                    SimpleDateFormat mt = new SimpleDateFormat("MM");
                    SimpleDateFormat yt = new SimpleDateFormat("yyyy");
                    Date d = null;
                    try {

                        d = sdf.parse(val);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        Log.d("vale_txt", String.valueOf(e1));
                    }
                    String dbb = dt.format(d);
                    String mbb = mt.format(d);
                    String ybb = yt.format(d);
                    dobyyyymmdd = ybb + mbb + dbb;
                    SessionCreateBookAppointment databackTask = new SessionCreateBookAppointment(pat_id,
                            dobyyyymmdd, user_name, bookAppointment, false);
                    databackTask.execute();

                } catch (Exception e) {
                    Log.d("bookappointmentexe", String.valueOf(e.getMessage()));
                }
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(R.drawable.alert_icon).show();
    }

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

            // Receivers are registered for indexes 0 to 6; onDestroy unregisters them.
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
        unregisterReceiver(bloodPressureDataReceiver);
        unregisterReceiver(glucoseDataReceiver);
        unregisterReceiver(mReceiver);
        // onResume may have stopped before registering these, so a missing one is skipped.
        for (int i = 0; i <= 6; i++) {
            try {
                mBleControl.unregisterBtReceiver(this, i);
            } catch (IllegalArgumentException ignored) {
            }
        }
        mDataParser.stop();
        if (mPulseParser != null) mPulseParser.stop();
        if (thread != null) thread.interrupt();
        if (wl.isHeld()) wl.release();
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

    /**
     * Disconnects the SpO2 service first, then clears the SpO2, pulse, PI and respiration readouts
     * and deletes the stored device row, but only when the address of the service's current GATT
     * device is found in the device table. Any exception, such as no GATT yet, is swallowed and
     * leaves the screen as it is.
     */
    public static void removeBpm(){
        BluetoothLeSpoService.disconnect();
        try {
            // The address is read from the GATT object after disconnect() has been called, so this
            // relies on mBluetoothGatt still being set at that point.
            int devicediscovered = db.getdeviceexist(BluetoothLeSpoService.mBluetoothGatt.getDevice().getAddress());
            if(devicediscovered>0){
                txtBpmData.setText("-");
                txtSpoData.setText("-");
                txtSpoTime.setText("");
                txtBpmTime.setText("");
                txtPiData.setText("");
                txtRpmData.setText("");
                txtRpmTime.setText("");


                bar_graph.setVisibility(View.GONE);
                // Deletion goes through a freshly opened adapter rather than the shared static db.
                new DataBaseAdapter(activity).open().deletedevice(BluetoothLeSpoService.mBluetoothGatt.getDevice().getAddress());
            }
        }
        catch (Exception  ex){

        }

    }

    /**
     * Reloads the patient fields from shared preferences and pushes them into the home header, the
     * drawer and the Constant fields. With no registered patient, the header and drawer show the
     * add-patient prompt and the default avatar instead.
     */
    public static void updatePatientProfile(){
        if(Constant.checkPatientRegistered()){
            pat_name =Injection.getSharedPreference().getString("patname");
            pat_id = Injection.getSharedPreference().getString("patid");
            pat_dob =Injection.getSharedPreference().getString("patdob");
            pat_sex=Injection.getSharedPreference().getString("gen");
            pat_date =Injection.getSharedPreference().getString("patdate");
            bed_no = Injection.getSharedPreference().getString("bedno");
            String pref_drname =Injection.getSharedPreference().getString("slctdr");
            try {
                // Only the remote-monitoring controls are changed on the UI thread here. The video
                // call button is shown only while the "remote_monitor" preference is true.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        rlRemoteMonitoring.setVisibility(View.VISIBLE);
                        if(!Injection.getSharedPreference().getBoolean("remote_monitor")) {
                            rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greyoutbg));
                            rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.black));
                            rbtnVideoCall.setVisibility(View.GONE);
                        }
                        else{
                            rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greenbg));
                            rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.white));
                            rbtnVideoCall.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            catch (Exception ex){
                Log.d("updatedvaluesExc",String.valueOf(ex.getMessage()));
            }
            // Any stored value other than "0" is shown as Female, including an empty string.
            if(pat_sex.equals("0")){
                gender="Male";
            }
            else{
                gender="Female";
            }
            Log.d("updatedvalues","patient profile loaded");
            String dob ="";
            // The patdob preference holds epoch time as a decimal string, and it is reformatted as
            // dd-MM-yyyy. An empty value leaves dob as "".
            if(pat_dob.length() != 0) {
                dob = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
            }
            String age="";

            // The dob string is parsed back into a Date so it can be split into separate day,
            // month and year strings for getAge. For "05-03-2010" these are "05", "03" and "2010".
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
            Date oldDate = null;
            try {
                oldDate = format.parse(dob);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("vale_txt", String.valueOf(e));
            }
            String d =sdf1.format(oldDate);
            String m =sdf2.format(oldDate);
            String y =sdf3.format(oldDate);
            Calendar now = Calendar.getInstance();
            now.set(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
            // The age shown in the header, the drawer and Constant.pat_age comes from getAge, not
            // from the Calendar above.
            age = String.valueOf(getAge(d, m, y));
            pat_age = age;


            txtPatName.setVisibility(View.VISIBLE);
            txtPatId.setVisibility(View.VISIBLE);
            // The header text has the form "name / age / gender", and the drawer's baby_name uses
            // the same form.
            txtPatName.setText(pat_name+" / "+age+" / "+gender);
            txtPatName.setCursorVisible(true);
            // Stops the add-patient blink on the prompt view and hides it. The last visibility
            // call leaves it INVISIBLE, not GONE.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blink(txtPatSex, false);
                    txtPatSex.setText("");
                    txtPatSex.clearAnimation();
                    txtPatSex.setVisibility(View.GONE);
                    txtPatSex.setVisibility(View.INVISIBLE);
                }
            });
            txtPatId.setText(pat_id);
            Constant.patname=pat_name;
            Constant.patid=pat_id;
            Constant.pat_age=pat_age;
            Constant.pat_gender=gender;
            Constant.drname=pref_drname;
            Constant.bed_no=bed_no;

            FragmentDrawer.baby_name.setText(pat_name+" / "+age+" / "+gender);
            FragmentDrawer.baby_id.setText(pat_id);
        }
        else{
            txtPatName.setVisibility(View.GONE);
            txtPatId.setVisibility(View.GONE);
            txtPatSex.setVisibility(View.VISIBLE);
            txtPatSex.setText(activity.getResources().getString(R.string.add_patient));
            FragmentDrawer.baby_name.setText(activity.getResources().getString(R.string.add_patient));
            FragmentDrawer.baby_id.setText("");
            blink(txtPatSex, true);
            rlRemoteMonitoring.setVisibility(View.GONE);
            profileImage.setBackgroundResource(R.drawable.profile_avatar);
            FragmentDrawer.img_patient.setBackgroundResource(R.drawable.profile_avatar);

        }
    }

    /**
     * Shows the stored profile image in both the home avatar and the drawer avatar. A value that
     * is blank or the text "null" falls back to the default avatar. Any exception leaves the
     * default avatar as the background.
     */
    public static void updateProfileImage(){

        try {

            // Clears the backgrounds first, so that a placeholder set earlier by the no-patient
            // path does not show behind the loaded image.
            profileImage.setBackground(null);
            FragmentDrawer.img_patient.setBackground(null);
            String imageUri =Injection.getSharedPreference().getString("profileimage");
            Log.d("profileimagehome",imageUri);
                if(imageUri.replace(" ","").equals("null") || imageUri.replace(" ","").length() == 0 || imageUri == null){
                    profileImage.setImageResource(R.drawable.profile_avatar);
                    FragmentDrawer.img_patient.setImageResource(R.drawable.profile_avatar);
                }
                else if(imageUri.length() != 0 || imageUri != null ){
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Picasso.with(activity).load("file://" + imageUri).transform(new CircleTransform()).into(profileImage);
                            Picasso.with(activity).load("file://" + imageUri).transform(new CircleTransform())
                                    .into(FragmentDrawer.img_patient);
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(imageUri));
                            Matrix matrix = new Matrix();
                            // The rotation matrix is never applied to the bitmap, so the image is
                            // shown with its decoded orientation.
                            matrix.postRotate(90);
                            profileImage.setImageBitmap(bitmap);
                            FragmentDrawer.img_patient.setImageBitmap(bitmap);
                        }
                    }
                }


        } catch (Exception ex) {

            profileImage.setBackgroundResource(R.drawable.profile_avatar);
            FragmentDrawer.img_patient.setBackgroundResource(R.drawable.profile_avatar);
        }
    }

    /**
     * Scan callback. Each device is added at most once, and mBtDevices and mBtDevicesValues are
     * always appended together so that adapter positions stay aligned. Devices with a null name
     * end up in the swallowed exception and are skipped.
     */
    @Override
    public void onFoundDevice(BluetoothDevice btDevice, boolean isDualDevice, String devicesAddresses) {
        if (!mBtDevices.contains(btDevice)){
            try {
                String devicename = btDevice.getName();

                if (devicename.length() != 0) {
                    // Fever Watch and SpO2 entries store "isDualDevice/addresses". Every other
                    // accepted type stores "/".
                    if(devicename.equals("LORVERIO FEVERWATCH") || devicename.equals("MEDXING-SpO2")) {
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add(isDualDevice+"/"+devicesAddresses);
                        mBtDevicesAdapter.notifyDataSetChanged();
                    } else if(devicename.equals("MEDXING-SpO2")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                        appendLog(BaseActivity.getCurrentTime()+"-"+pat_id+" - SPO2 found - "+btDevice.getAddress());
                        BaseActivity.crashlyticsLog(BaseActivity.getCurrentTime()+"-"+pat_id+" - SPO2 found - "+btDevice.getAddress(),0,TAG);
                        String exname = BaseActivity.getCurrentTime()+"-"+pat_id+" - SPO2 found - "+btDevice.getAddress();
                        Throwable e = new Throwable(exname);
                        FirebaseCrashlytics.getInstance().recordException(e);

                    }
                    else if(devicename.equals("MEDXING-NIBP")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                    }
                    else if(devicename.equals("MEDXING-BGM")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                    }
                    else if(devicename.equals("SFBPBLE")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                    }

                    else if(devicename.contains("meter+")){
                        Log.d("devicescanlist1","GLUCO "+btDevice.getName()+" ---- "+checkDeviceExist(btDevice.getAddress()));
                        if (checkDeviceExist(btDevice.getAddress())) {
                            rlBGMConnection.setBackgroundResource(R.drawable.greenmode);
                            mBtDevices.add(btDevice);
                            mBtDevicesValues.add("/");
                            mBtDevicesAdapter.notifyDataSetChanged();

                            createCsvFile(5);
                            Log.d("BGM","Connected2");
                        }

                    }
                    else if(devicename.contains("BLESmart_")){
                        Log.d("devicescanlist1","BP "+btDevice.getName()+" ---- "+checkDeviceExist(btDevice.getAddress()));
                        if (checkDeviceExist(btDevice.getAddress())) {
                            rlBPConnection.setBackgroundResource(R.drawable.greenmode);
                            mBtDevices.add(btDevice);
                            mBtDevicesValues.add("/");
                            mBtDevicesAdapter.notifyDataSetChanged();

                            // Clears the last systolic and diastolic values when a known BP cuff
                            // is found.
                            tvDiastolic.setText("");
                            tvSystolic.setText("");
                            createCsvFile(6);
                        }
                    }
                }
            }
            catch (Exception ex){

            }

        }
    }

    /**
     * Marks the Fever Watch as connected and resets the temperature service block counter to 1. It
     * also clears buffered offline data, so entries from an earlier session are not carried over.
     */
    @Override
    public void onFWConnected() {
        showSnackBar(activity.getResources().getString(R.string.organization)+" Fever Watch Connected");
        temp_prg.setVisibility(View.GONE);
        rlMode.setVisibility(View.VISIBLE);
        rlMode.setBackgroundResource(R.drawable.greenmode);
        Constant.isFWConnected = true;
        Constant.isFWDisconnected = false;
        BluetoothLetempService.block=1;
        Constant.offlinedatalist.clear();
        String[] permi = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        Log.d("permissionsstorage",String.valueOf(hasPermissions(activity.getApplicationContext(),permi)));

        // Without storage permission, the CSV file is not created here. Request code 5 is used for
        // the permission request.
        if (!hasPermissions(activity.getApplicationContext(),permi)) {
            ActivityCompat.requestPermissions(activity, permi, 5);

        }
        else{
            createCsvFile(0);
        }


        // The refresh control stays hidden while the watch is connected.
        rlRefresh.setVisibility(View.GONE);

        // After the delay, show the refresh control again and drop the Fever Watch connection
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlRefresh.setVisibility(View.VISIBLE);
                BluetoothLetempService.disconnect();
            }
        },400000);

    }

    /**
     * Maps a single hex digit to a sensor colour band: 0-2 black, 3-5 brown, 6-7 red, 8-9 orange,
     * A-B green, C-D blue, E-F violet. Lowercase letters and any other value leave the colour
     * unchanged.
     */
    @Override
    public void onFWColorCodeUpdate(String colorcode) {
         if(colorcode.equals("0") || colorcode.equals("1") || colorcode.equals("2")) {
             relSensorColor.setBackgroundResource(R.color.fwblack);
        }
        else if(colorcode.equals("3") || colorcode.equals("4") || colorcode.equals("5")) {
             relSensorColor.setBackgroundResource(R.color.fwbrown);
        }
        else if(colorcode.equals("6") || colorcode.equals("7")) {
             relSensorColor.setBackgroundResource(R.color.fwred);
        }
        else if(colorcode.equals("8") || colorcode.equals("9")) {
             relSensorColor.setBackgroundResource(R.color.fworange);
        }
        else if(colorcode.equals("A") || colorcode.equals("B")) {
             relSensorColor.setBackgroundResource(R.color.fwgreen);
        }
        else if(colorcode.equals("C") || colorcode.equals("D")) {
             relSensorColor.setBackgroundResource(R.color.fwblue);
        }
        else if(colorcode.equals("E") || colorcode.equals("F")) {
             relSensorColor.setBackgroundResource(R.color.fwviolet);
        }

     }

    /**
     * Runs when the automatic scan ends. If the device list is not already open, it tries to
     * connect an SpO2 device, either by matching the saved "SPOAddress" preference or by finding
     * the address in the device table. If nothing connects and any device was seen, it opens the
     * manual search dialog. If the list is already open, it only refreshes the adapter. Exceptions
     * are swallowed.
     */
    @Override
    public void onAutoScanStop() {
        try {
            mManualSearchDialog.stopSearch();
            if (!Constant.isSearchListshown) {
                Log.d("devicelist", "Not shown");
                // These reads have no effect because their results are discarded.
                mSharedPreferences.getBoolean("fw_monitor", true);
                mSharedPreferences.getBoolean("spo_monitor", true);

                if (checkBluetooth()) {
                    if(mSpoDevices.size() == 1) {
                        showLog("devicelist", "spo 1");
                        String addr = mSpoDevices.get(0).getAddress();
                        String spoaddress = Injection.getSharedPreference().getString("SPOAddress");
                        if (spoaddress.length() != 0) {
                            if (spoaddress.equals(addr)) {
                                if (!Constant.isSpoConnected)
                                    showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(0), false, "");
                                if (isSPOdevice) {
                                    showLog("devicelist", "spo connected" + mSpoDevices.get(0).getAddress());
                                    saveBleDevices("LORVERIO SPO2", mSpoDevices.get(0).getAddress(), "1");
                                    Constant.isSpoConnected = true;
                                }
                            }
                        }
                        // This runs even if the saved-address branch above has already connected,
                        // so connect() can be called twice for the same device.
                        boolean isDevicediscovered = checkDeviceExist(mSpoDevices.get(0).getAddress());
                        if (isDevicediscovered) {
                            db.open();
                            int delerror = db.getdeleteddeviceexist(mSpoDevices.get(0).getAddress());
                            // The connection is made only when getdeleteddeviceexist returns 0 or
                            // 1.
                            if (delerror <= 1) {
                                if (!Constant.isSpoConnected)
                                    showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(0), false, "");
                                if (isSPOdevice) {
                                    showLog("devicelist", "spo connected" + mSpoDevices.get(0).getAddress());
                                    saveBleDevices("LORVERIO SPO2", mSpoDevices.get(0).getAddress(), "1");
                                    Constant.isSpoConnected = true;
                                }
                            }
                        } else {
                            // With exactly one SpO2 device, the manual list opens whenever that
                            // device is not in the device table, even if the saved-address branch
                            // has already connected it.
                            if (mBtAllDevices.size() != 0) {
                                Log.d("devicecountauto", "spomorethan1");
                                mManualSearchDialog.show();
                                mBtDevicesAdapter.notifyDataSetChanged();
                                Constant.isSearchListshown = true;
                                Constant.isSpoConnected = false;
                            }
                        }
                    }
                    else if(mSpoDevices.size() != 0){
                            showLog("devicelist", "spo size" + mSpoDevices.size());
                        // With several SpO2 devices, each one goes through both checks. More than
                        // one device can have connect() called on it.
                        for(int s=0;s<mSpoDevices.size();s++) {
                            String addr = mSpoDevices.get(s).getAddress();
                            String spoaddress = Injection.getSharedPreference().getString("SPOAddress");
                            if (spoaddress.length() != 0) {
                                if (spoaddress.equals(addr)) {
                                    if (!Constant.isSpoConnected)
                                        showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                    boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(s), false, "");
                                    if (isSPOdevice) {
                                        showLog("devicelist", "spo connected" + mSpoDevices.get(s).getAddress());
                                        saveBleDevices("LORVERIO SPO2", mSpoDevices.get(s).getAddress(), "1");
                                        Constant.isSpoConnected = true;
                                    }
                                }
                            }
                            boolean isDevicediscovered = checkDeviceExist(mSpoDevices.get(s).getAddress());
                            if (isDevicediscovered) {
                                db.open();
                                int delerror = db.getdeleteddeviceexist(mSpoDevices.get(s).getAddress());
                                if (delerror <= 1) {
                                    if (!Constant.isSpoConnected)
                                        showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                    boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(s), false, "");
                                    if (isSPOdevice) {
                                        showLog("devicelist", "spo connected" + mSpoDevices.get(s).getAddress());
                                        saveBleDevices("LORVERIO SPO2", mSpoDevices.get(s).getAddress(), "1");
                                        Constant.isSpoConnected = true;
                                    }
                                }
                            }
                            // The manual list is opened only after the last device has been tried,
                            // and only if none of them connected.
                            if(s == mSpoDevices.size()-1){
                                if(!Constant.isSpoConnected){
                                    if (mBtAllDevices.size() != 0) {
                                        Log.d("devicecountauto", "spomorethan1");
                                        mManualSearchDialog.show();
                                        mBtDevicesAdapter.notifyDataSetChanged();
                                        Constant.isSearchListshown = true;
                                        Constant.isSpoConnected = false;
                                    }
                                }
                            }
                        }
                        }
                    }


            }
            else {
                    Log.d("devicelist", "Allreadyshown");
                    mBtDevicesAdapter.notifyDataSetChanged();
                }
            } catch(Exception ex){

            }
        }

    /**
     * Raises the severe or very severe ROX alarm. Thresholds arrive as strings from preferences;
     * an empty or non-numeric threshold throws inside the try and the alarm is silently skipped.
     */
    private void roxThresholdAlert(String roxmin, String verysevroxmin, String roxCalVal){
        try {

            Log.d("roxsnooze", String.valueOf(Constant.ROXSNOOZE));

            Double roxmin_float = Double.parseDouble(roxmin);
            Double verysevroxmin_float = Double.parseDouble(verysevroxmin);
            float rox_cal_float = Float.parseFloat(roxCalVal.replace("%", ""));

            Constant.ROXSNOOZEDURATION = mSharedPreferences.getInt("roxsnoozeduration", 3600000);

            // Fires only when the value is at or below the severe threshold and ROX snoozing is
            // currently permitting alerts; both must hold.
            if ((rox_cal_float <= roxmin_float) && (Constant.ROXSNOOZE)){
                String message = " ROX Index  - " + roxCalVal ;
                String title = " ROX Index  - " + roxCalVal ;
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                String date = sdf.format(currentTime);
                Log.d("Current Time = ", date);
                String dr_name = Injection.getSharedPreference().getString("slctdr");
                String dr_mob_number = Injection.getSharedPreference().getString("slctdrno");

                if((rox_cal_float <= roxmin_float )){

                    // Very severe is checked first because its threshold is expected to sit below
                    // the severe one; a value at or under it takes the stronger message.
                    if(rox_cal_float <=verysevroxmin_float){
                        message = "Dear "+dr_name+ " ROX Index value is Very Severe for "+pat_id+"/"+txtPatName.getText().toString()+ " ,  ROX Index  - " + roxCalVal  +" @ "+ date+" Live Monitoring Link - https://www.monitoring.example";
                        title = " ROX Index value is Very Severe";
                    }
                    else{
                        message = "Dear "+dr_name+ " ROX Index value is Severe for "+pat_id+"/"+txtPatName.getText().toString()+ " ,  ROX Index  - " + roxCalVal +" @ "+ date+" Live Monitoring Link - https://www.monitoring.example";
                        title = " ROX Index value is Severe";
                    }
                }

                // A new beep, dialog and SMS are issued only when no threshold dialog is on
                // screen, so repeated readings while it is open do not stack alerts.
                if(thresholdDialog == null || !thresholdDialog.isShowing()) {

                    mPlayer2 = MediaPlayer.create(activity,R.raw.beep);

                    // The beep is suppressed during a video call, but the dialog and message still
                    // go out.
                    if(!isVideoCallinProgress) {
                        mPlayer2.start();
                    }

                    showAlert(title,"roxmin",0);
                    sendMessage(dr_mob_number, message);
                }
            }
        } catch (Exception e) {
            Log.d("Exception", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onAutoFoundDevice(BluetoothDevice device, boolean isAutoConnect, String rssi) {

        // Devices already in the combined list are ignored, so each device is processed once per
        // list lifetime.
        if (!mBtAllDevices.contains(device)) {
            try {
                // getName() may return null; the resulting exception is swallowed by the empty
                // catch and the device is skipped.
                String deviceName = device.getName();

                // Only the two named device types enter the combined list shown by the adapter;
                // other types are handled below but never listed.
                if (deviceName.length() != 0 && (deviceName.equals("LORVERIO FEVERWATCH") || deviceName.equals("MEDXING-SpO2"))) {

                    mBtAllDevices.add(device);
                    mBtAllDevicesValues.add(isAutoConnect+"/"+rssi);
                    mBtDevicesAdapter.notifyDataSetChanged();
                }

                if (deviceName.equals("LORVERIO FEVERWATCH")) {

                    if (!mFWDevices.contains(device)) {
                        mFWDevices.add(device);
                        mFWDevicesValues.add(isAutoConnect+"/"+rssi);
                    }
                }

                else if (deviceName.equals("MEDXING-SpO2")){
                    if (!mSpoDevices.contains(device)) {
                        mSpoDevices.add(device);
                    }

                    appendLog( getCurrentTime()+"-"+pat_id+" - SPO2 found - "+device.getAddress() );
                    crashlyticsLog(getCurrentTime()+"-"+pat_id+" - SPO2 found - "+device.getAddress(),0,TAG);
                    String excep = getCurrentTime()+"-"+pat_id+" - SPO2 found - "+device.getAddress();
                    Throwable exception = new Throwable(excep);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }

                else if(deviceName.contains("meter+")){

                    // Glucose and blood pressure devices only mark their panel connected when
                    // their address is already known to checkDeviceExist.
                    if(checkDeviceExist(device.getAddress())) {

                        rlBGMConnection.setBackgroundResource(R.drawable.greenmode);
                        createCsvFile(5);
                        Log.d("BGM","Connected1");
                    }
                }

                else if(deviceName.contains("BLESmart_")){
                    if(checkDeviceExist(device.getAddress())) {
                        rlBPConnection.setBackgroundResource(R.drawable.greenmode);
                        tvDiastolic.setText("");
                        tvSystolic.setText("");

                        createCsvFile(6);
                    }
                }

            } catch (Exception ex) {
            }
        }
    }

    /* Callback of the oximeter data
    (spo2, bpm, pi, temperature, rpm)*/
    @Override
    public void onOxiReceiveData(String data) {

        String spo2,bpm,pi,temposi,rpm;
        tempf = "";
        String currentMillisTime = getCurrentMillies();
        // The same millisecond timestamp is reused for every record from this reading so the CSV,
        // database and display entries line up.
        String ddmmyyyy = getDate(Long.parseLong(currentMillisTime));
        Log.d("OxiValuesdata", data);
        // The payload is five fields split on the literal "/:/" in the order spo2, bpm, pi,
        // temperature, rpm; fewer than five fields throws here, outside any try block, and the
        // whole reading is lost.
        String[] values = data.split("/:/");
        spo2 = values[0];
        bpm = values[1];
        pi = values[2];
        temposi = values[3];
        rpm = values[4];

        pat_id = Injection.getSharedPreference().getString("patid");
        String roxcalVal = "0";

        // Logic for calculating ROX Index

        try {
            mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", MODE_PRIVATE);
            String FiO2 = mSharedPreferences.getString("fio2", "21");

            // A zero respiratory rate skips the ROX step entirely so the division never runs with
            // a zero divisor; roxcalVal then stays "0".
            if(!rpm.equals("0")){

                double fiO2_double = Double.parseDouble(FiO2);
                int rpm_int = Integer.parseInt(rpm);
                int spo2_int = Integer.parseInt(spo2);

                // ROX is computed as SpO2 / (FiO2 * respiratory rate) * 100, with FiO2 from
                // preferences defaulting to "21". Example: spo2 96, FiO2 21, rpm 20 gives 96 / 420
                // * 100 = 22.86, shown as "22.86 %".
                double rox_cal = (spo2_int/(fiO2_double*rpm_int))*100;
                DecimalFormat rox_cal_format = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                // The value carries a trailing " %", so any consumer that parses it must strip the
                // percent sign first, as roxThresholdAlert does.
                roxcalVal = rox_cal_format.format(rox_cal)+" %";

                if(!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                    Log.d("roxindex", String.valueOf(fiO2_double) + " / " +
                            String.valueOf(rpm_int) + " / " +
                            String.valueOf(spo2_int) + " = " + rox_cal);

                    tvROXIndex.setText("ROX : " + roxcalVal);

                    if(!roxcalVal.equals("0")){
                        insertCsvFile(4, getCurrentTime(Long.parseLong(currentMillisTime)), String.valueOf(roxcalVal), Long.parseLong(currentMillisTime));
                    }

                    // Raising ROX alert based on its threshold values
                    boolean setRox_cal_Alarm = mSharedPreferences.getBoolean("roxalert", false);
                    String rox_cal_min = mSharedPreferences.getString("severrox", "");
                    String verysever_rox_cal_min = mSharedPreferences.getString("veryseverrox", "");

                    if(setRox_cal_Alarm){
                        roxThresholdAlert(rox_cal_min,verysever_rox_cal_min,roxcalVal);
                    }
                }
            }
        }
        catch (Exception exe){
            Log.d("exception",String.valueOf(exe.getMessage()));
            // Any parse failure in the ROX step blanks roxcalVal, so the cloud publish below sends
            // an empty ROX rather than a stale one.
            roxcalVal = "";
        }

        Log.d("OxiValues4home", "Spo2 :" + spo2 + " / BPM :" + bpm + " / pi :" + pi);

        String currentTime = getCurrentTime(Long.parseLong(currentMillisTime));
        updateOxiParams(currentTime, spo2, bpm, pi);
        String temperaturef = "";
        String temperatureOffset = "0";

        // Oximeter temperature is used when feverwatch is not connected
        if(!temposi.equals("0.0")){

            if(!Constant.isFWConnected){
                // Readings below 1 are treated as no temperature and the panel shows "-".
                if(Float.parseFloat(temposi)<1)
                {
                    txtTempData.setText("-");
                    txtTempTime.setText("");

                }
                else {

                    updateFeverWatchData(currentTime, temposi, 1);
                    mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", MODE_PRIVATE);
                    boolean temp_scale = mSharedPreferences.getBoolean("temp_scale", false);
                    Log.d("tempscale", String.valueOf(temp_scale));

                    if (temp_scale) {
                        //fahrenheit
                        int offsetValue = mSharedPreferences.getInt("offsetf", 30);
                        temperatureOffset = Constant.fahrenheitOffsets[offsetValue];
                        // The Fahrenheit offset string has its unit stripped before parsing and is
                        // still added to the Celsius value, and the same applies in the Celsius
                        // branch.
                        float offsetval_f = Float.parseFloat(temperatureOffset.replace("°F", "").trim());

                        float tempValue = Float.parseFloat(temposi);
                        tempValue = tempValue + offsetval_f;
                        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                        temposi = df.format(tempValue);
                        Log.d("temp1", String.valueOf(temposi));

                        tempf = Constant.convertCelciusToFerenhit(temposi);
                        temperaturef = tempf + "";
                        insertCsvFile(0, getCurrentTime(Long.parseLong(currentMillisTime)), temposi + "/" + Constant.convertCelciusToFerenhit(temposi) + "/" + temperatureOffset, Long.parseLong(currentMillisTime));
                    }
                    else {
                        //celcius
                        int offsetValue = mSharedPreferences.getInt("offsetc", 30);

                        temperatureOffset = Constant.celciusOffsets[offsetValue];
                        float offsetVal_c = Float.parseFloat(temperatureOffset.replace("°C", "").trim());

                        float tempValue = Float.parseFloat(temposi);
                        tempValue = tempValue + offsetVal_c;
                        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                        temposi = df.format(tempValue);
                        Log.d("temp", String.valueOf(temposi));

                        tempf = Constant.convertCelciusToFerenhit(temposi);
                        temperaturef = tempf + "";
                        insertCsvFile(0, getCurrentTime(Long.parseLong(currentMillisTime)), temposi + "/" + Constant.convertCelciusToFerenhit(temposi) + "/" + temperatureOffset, Long.parseLong(currentMillisTime));
                    }

                }
            }
        }

        Constant.temperatureF = temperaturef;
        Constant.spo2 = spo2;
        Constant.bpm  = bpm;
        Constant.rpm = rpm;

        // A pi of 127.127 or 127.0 is treated as the sensor being off, so the oximeter fields are
        // cleared but any temperature is still published with empty vitals.
        if (pi.equals("127.127") ||pi.equals("127.0")) {
            Constant.spo2disconnected = true;
            bar_graph.setVisibility(View.GONE);
            tvROXIndex.setText("");
            txtRpmData.setText("");
            txtRpmTime.setText("");
            updateOxiParams("", "-", "-", "");
            if (!temposi.equals("0.0")) {
                if (Injection.getSharedPreference().getBoolean("patreg")) {

                    if (pat_id.length() != 0) {

                        publishOxyValuestoCloud(temposi, getEpochTime(), pat_id, "", "",
                                "", "",temperatureOffset, "",temperaturef);
                    }
                }
            }

        }

        else if (spo2.equals("127") || spo2.equals("0") || spo2.equals("255")) {

            Constant.spo2disconnected = true;
            bar_graph.setVisibility(View.GONE);
            updateOxiParams("", "-", "-", "");

            if (!temposi.equals("0.0")) {
                if (Injection.getSharedPreference().getBoolean("patreg")) {

                    if (pat_id.length() != 0) {

                        publishOxyValuestoCloud(temposi, getEpochTime(), pat_id, "", "",
                                "", "", temperatureOffset, "",temperaturef);
                    }
                }
            }

        }
         else {
            Constant.spo2disconnected = false;

            insertOxiParamsinDb(spo2, bpm, pi, currentMillisTime, ddmmyyyy);

            // The latest values are stored under keys prefixed with the patient id, so an empty id
            // writes to unprefixed keys.
            Injection.getSharedPreference().put(pat_id + "spo2Latest", spo2);
            Injection.getSharedPreference().put(pat_id + "rpmLatest", rpm);
            Injection.getSharedPreference().put(pat_id + "bpmLatest", bpm);
            Injection.getSharedPreference().put(pat_id + "temperatureLatest", temperaturef);

            if (Injection.getSharedPreference().getBoolean("patreg")) {

                if (pat_id.length() != 0 ) {
                    publishOxyValuestoCloud(temposi, getEpochTime(), pat_id, spo2, bpm,
                            pi, rpm,temperatureOffset, roxcalVal,temperaturef);
                }
            }
            checkDataDrop(spo2, bpm);
       }

        if(!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            thresholdAlarmSPO2(spo2, bpm, pi, temposi);
        }
    }

    @Override
    public void onRPMReceiveData(String datarpm){
        Log.d("rpmrate3",String.valueOf(datarpm));
        String currentMillisTime = getCurrentMillies();
        String currentTime = getCurrentTime(Long.parseLong(currentMillisTime));
        // A zero rate is ignored; a non-numeric string throws here uncaught.
        if(Integer.parseInt(datarpm)!=0){
            boolean userRestricted = Injection.getSharedPreference().getBoolean("isuserrestricted");
            getEpochTime();
            if(!userRestricted){
                // Only one rate sample is charted per set of plotRRData, which is then cleared;
                // later samples update the text fields only.
                if(plotRRData) {
                    addEntry(Float.parseFloat(datarpm), typeRR, getddmmmyyyyformatdate(currentTime));
                    tvRR.setText(String.valueOf(datarpm));
                    plotRRData = false;
                }

                txtRpmData.setText(String.valueOf(datarpm));
                txtRpmTime.setText(getddmmmyyyyformatdate(currentTime));

                if(!datarpm.equals("0")){
                    insertCsvFile(3, getCurrentTime(Long.parseLong(currentMillisTime)),String.valueOf(datarpm), Long.parseLong(currentMillisTime));
                }

                int escalationTime_sec = mSharedPreferences.getInt("rpmescalationsec", 5000);
                int snoozeTime_sec = mSharedPreferences.getInt("rpmsnoozesec", 5000);
                boolean escalation = mSharedPreferences.getBoolean("rpmescalation", false);
                boolean snooze = mSharedPreferences.getBoolean("rpmsnooze", false);
                Float tempMin = mSharedPreferences.getFloat("rpmmin", 1);
                Float tempMax = mSharedPreferences.getFloat("rpmmax", 100);
                Log.d("rpmvalue", datarpm+"<,>" + tempMin + "," + tempMax);

                // Alarm logic runs only when escalation is on. With snooze on, it also waits for
                // the rpm snooze flag; in-range readings re-arm both high and low messages.
                if(escalation) {
                    if (snooze) {
                        if (Constant.rpm_snooze) {
                            Constant.rpm_snz_dur = snoozeTime_sec;

                            // The bounds are inclusive here, unlike the strict temperature checks
                            // in escalationLogic.
                            if (Float.parseFloat(datarpm)>= tempMax) {
                                rpm_operation = new RpmOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax,datarpm);
                                rpm_operation.execute();
                            } else if (Float.parseFloat(datarpm) <= tempMin) {
                                rpm_operation = new RpmOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax,datarpm);
                                rpm_operation.execute();
                            } else {
                                Constant.rpm_low_msg = true;
                                Constant.rpm_high_msg = true;
                            }
                        }
                    } else {
                        if (Float.parseFloat(datarpm) >= tempMax) {
                            rpm_operation = new RpmOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax,datarpm);
                            rpm_operation.execute();
                        } else if (Float.parseFloat(datarpm) <= tempMin) {
                            rpm_operation = new RpmOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax,datarpm);
                            rpm_operation.execute();
                        } else {
                            Constant.rpm_low_msg = true;
                            Constant.rpm_high_msg = true;
                        }
                    }
                }

            }
        }
    }

    // Logic to send alerts of escalation with respect to Feverwatch data
    private void escalationLogic(String stemperaturef) {

        Float temperaturef = Float.parseFloat(stemperaturef);
        // Runs on the UI thread because FWOperation is created and started from here.
        activity.runOnUiThread(new Runnable() {

            Float tempMin, tempMax;

            @Override
            public void run() {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", MODE_PRIVATE);

                int escalationTime_sec = mSharedPreferences.getInt("fwescalationsec", 5000);
                int snoozeTime_sec = mSharedPreferences.getInt("fwsnoozesec", 5000);
                boolean escalation = mSharedPreferences.getBoolean("fwescalation", false);
                boolean snooze = mSharedPreferences.getBoolean("fwsnooze", false);
                tempMin = 28.0f;
                tempMax = 40.0f;

                boolean temp_scale = mSharedPreferences.getBoolean("temp_scale", false);
                // Thresholds are stored in Celsius and converted when the display scale is
                // Fahrenheit, so the incoming temperature must already be in the chosen scale.
                if (temp_scale) {
                    tempMin = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(mSharedPreferences.getFloat("fwmin", 28))));
                    tempMax = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(mSharedPreferences.getFloat("fwmax", 40))));

                } else if (!temp_scale) {
                    tempMin = mSharedPreferences.getFloat("fwmin", 28);
                    tempMax = mSharedPreferences.getFloat("fwmax", 40);
                }

                if (escalation) {
                    if (snooze) {
                        if (Constant.fw_snooze) {
                            Constant.fw_snz_dur = snoozeTime_sec;

                            if (temperaturef < tempMin) {

                                Log.d("temp_serv_less", String.valueOf(temperaturef));

                                fw_operation = new FWOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax, String.valueOf(temperaturef));
                                fw_operation.execute();
                            } else if (temperaturef > tempMax) {

                                Log.d("temp_serv_high", String.valueOf(temperaturef));

                                fw_operation = new FWOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax, String.valueOf(temperaturef));
                                fw_operation.execute();
                            } else {
                                Constant.fw_high_msg = true;
                                Constant.fw_low_msg = true;
                            }
                        }
                    } else {
                        if (temperaturef < tempMin) {
                            Log.d("temp_servs_less", String.valueOf(temperaturef));
                            fw_operation = new FWOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax, String.valueOf(temperaturef));
                            fw_operation.execute();
                        } else if (temperaturef > tempMax) {
                            Log.d("temp_servs_high", String.valueOf(temperaturef));
                            fw_operation = new FWOperation(escalationTime_sec, snoozeTime_sec, escalation, snooze, tempMin, tempMax, String.valueOf(temperaturef));
                            fw_operation.execute();
                        } else {
                            Constant.fw_high_msg = true;
                            Constant.fw_low_msg = true;
                        }
                    }
                }

            }
        });

    }

    @Override
    public void onBatteryUpdateData(String batteryData){

        ivBatteryLevel.setVisibility(View.VISIBLE);

        int battery_value = Integer.parseInt(batteryData);

        // Ranges from the top: above 90 full, 81–90 level 4, 61–80 level 3, 41–60 level 2, 20 and
        // below red, and 21–40 also shows red.
        if(battery_value>90){
            ivBatteryLevel.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_full));
        }

        else if(battery_value>80){
            ivBatteryLevel.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_4));
        }
        else if(battery_value>60){
            ivBatteryLevel.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_3));
        }
        else if(battery_value>40){
            ivBatteryLevel.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_2));
        }

        else if(battery_value>20){
            ivBatteryLevel.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_red));
        }

        else if(battery_value<=20){
            ivBatteryLevel.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_red));
        }


    }

    // Alert if feverwatch is not connected/near
    @Override
    public void onAutoScanFWStop(){

        // The alert appears after six consecutive scan stops without the feverwatch nearby; the
        // counter then resets and counting starts again.
        int FWOUTTIME = 6;

        if (!isConnecteFWNear){

            if (isConnecteFWNearCount == FWOUTTIME){
                isConnecteFWNearCount = 0;
                Constant.isFWDisconnected = true;

                // An existing out-of-range dialog is dismissed first so that only one is ever
                // shown.
                if((outofRangeDialog != null) && (outofRangeDialog.isShowing())){
                    outofRangeDialog.dismiss();
                }
                showOutofRangeAlert();
            }
            else {
                isConnecteFWNearCount = isConnecteFWNearCount + 1;
            }
        }
    }

    @Override
    public void onOfflineFeverwatchData(String strTempCelcius,String sync_date) {

        if(outofRangeDialog != null)
        {
            if(outofRangeDialog.isShowing())
            {
                outofRangeDialog.dismiss();
            }
        }


        // The same preference file is read through mSharedPreferences here and written through
        // Injection.getSharedPreference() below. Keep both pointing at the same store so that
        // "lastsync" stays consistent.
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);

        boolean isFahrenheit = mSharedPreferences.getBoolean("temp_scale", false);

        String sync = mSharedPreferences.getString("lastsync","");

        // The pattern mixes HH with a. The parse further down uses hh with a, so the same
        // sync_date string can resolve to different hours in the two places.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");

        Date lastsync = null;
        try {
            // An empty or malformed "lastsync", which is the case on the first run, throws
            // ParseException here. The hour-gap check is then skipped, but execution continues.
            lastsync = format.parse(sync);

            System.out.println(lastsync);

            Date currentdate = format.parse(sync_date);

            Log.d("diffminutes2",sync + " , " + sync_date);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(currentdate);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(lastsync);


            long duration = cal1.getTimeInMillis() - cal2.getTimeInMillis();

            Log.d("diffminutes3",String.valueOf(cal1.getTimeInMillis()) + " , " + cal2.getTimeInMillis());

            // Integer division truncates toward zero. For example, 3,599,999 ms gives 59 minutes,
            // so no alert is shown.
            long diffminutes = (duration / (60 * 1000));

            Log.d("diffminutes",String.valueOf(diffminutes));

            // Warn when the reading is an hour or more away from the last sync, either way
            if(diffminutes < 0)
            {
                if(Math.abs(diffminutes) >= 60 )
                {
                    showSyncAlert();
                }
            }else{
                if(diffminutes >= 60)
                {
                    showSyncAlert();
                }
            }



        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Stored before the publish checks below, which compare against the value read earlier
        // into sync. The same sync_date arriving twice therefore does not publish twice.
        Injection.getSharedPreference().put("lastsync",sync_date);
        String offsetValue;
        String finalTemparature;
        if (isFahrenheit) {
            txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureinfer));
            // 30 is the default index into the offset table. A stored index outside that table's
            // bounds throws ArrayIndexOutOfBoundsException.
            int intOffsetF = mSharedPreferences.getInt("offsetf", 30);

            offsetValue = Constant.fahrenheitOffsets[intOffsetF];


            // Table entries are strings with a unit suffix. The suffix is stripped before parsing,
            // so an entry with any other suffix fails Float.parseFloat.
            float floatoffsetF = Float.parseFloat(offsetValue.replace("°F", "").trim());
            // Only the offset is in Fahrenheit while the reading stays in Celsius.
            // The panel gets the raw reading: updateFeverWatchData adds the offset and converts it.
            float floatData = Float.parseFloat(strTempCelcius) +  floatoffsetF;
            Log.d("temp1",String.valueOf(floatData));

            String timestamp = getEpochTime(sync_date);
            // "##.##" keeps at most two decimals and drops trailing zeros, for example 36.50
            // becomes "36.5". The decimal separator is always a dot, so Float.parseFloat can read
            // the text back.
            DecimalFormat formatters = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
            finalTemparature = formatters.format(floatData);
            if (Injection.getSharedPreference().getBoolean("remote_monitor")) {
                // Publishing happens only when this reading's timestamp differs from the last
                // stored sync time.
                if(!sync.equals(sync_date)) {
                    publish("0", String.valueOf(floatData), String.valueOf(timestamp),floatoffsetF);
                    publishtoCloud("0", String.valueOf(floatData), String.valueOf(timestamp), getDate());
                }
            }
            updateFeverWatchData(sync_date, strTempCelcius, 1);
        } else {
            txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureincelcius));
            int intOffsetC = mSharedPreferences.getInt("offsetc", 30);
            offsetValue = Constant.celciusOffsets[intOffsetC];

            float offset = Float.parseFloat(offsetValue.replace("°C", "").trim());


            float floatOffsetC = Float.parseFloat(strTempCelcius) + offset;

            String timestamp = getEpochTime(sync_date);
            DecimalFormat formatters = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
            finalTemparature = formatters.format(floatOffsetC);
            if (Injection.getSharedPreference().getBoolean("remote_monitor")) {
                if(!sync.equals(sync_date)) {
                    publish("0", String.valueOf(floatOffsetC), String.valueOf(timestamp),offset);
                    publishtoCloud("0", String.valueOf(floatOffsetC), String.valueOf(timestamp), getDate());
                }
            }

            Log.d("temp",String.valueOf(floatOffsetC));

            updateFeverWatchData(sync_date, strTempCelcius, 0);

        }

        Log.d("insertdata", finalTemparature + " type 0");

        SimpleDateFormat formats = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        Date convertedDate = null;

        try {
            convertedDate = formats.parse(sync_date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If the parse above failed, convertedDate is still null here and this line throws
        // NullPointerException.
        long time = convertedDate.getTime();

        // Both branches write the same row: temperature, then its Fahrenheit conversion, then the
        // offset label, separated by "/".
        if (mSharedPreferences.getBoolean("temp_scale", false)) {
            String convertedCelcius = Constant.convertCelciusToFerenhit(finalTemparature);
            insertCsvFile(0, sync_date, finalTemparature + "/" + convertedCelcius + "/" + offsetValue, time);
            Constant.temperatureF = convertedCelcius;
        } else {
            String convertedCelcius = Constant.convertCelciusToFerenhit(finalTemparature);
            insertCsvFile(0, sync_date, finalTemparature + "/" + convertedCelcius + "/" + offsetValue, time);
            Constant.temperatureF = convertedCelcius;
        }
        db.insertdata(Constant.patname, Constant.patid, new SimpleDateFormat("dd-MM-yyyy").format(convertedDate),
                String.valueOf(time), "0", finalTemparature, Constant.temperatureF, "0", activity);

        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
         int    fwescalationsec = mSharedPreferences.getInt("fwescalationsec", 5000);
         int    fwsnoozesec = mSharedPreferences.getInt("fwsnoozesec", 5000);
         boolean fwescalation = mSharedPreferences.getBoolean("fwescalation", false);
         boolean fwsnooze = mSharedPreferences.getBoolean("fwsnooze", false);
         Float    fwmin = mSharedPreferences.getFloat("fwmin", 28.0f);
         Float    fwmax = mSharedPreferences.getFloat("fwmax", 40.0f);

         // The range check only logs. The escalation and snooze settings read above are not used
         // further in this method.
         if(Float.parseFloat(finalTemparature) < fwmin)
         {
             Log.d("temp_less",finalTemparature);
         }else if(Float.parseFloat(finalTemparature) > fwmax)
         {
             Log.d("temp_high",finalTemparature);
         }

    }

    @Override
    public void onPlethWaveReceived(byte[] value) {


        String hexValue = bytesToHexString(value);

        hexValue = hexValue.replace(" ", "");
        // Resets the duplicate filter when sample bytes 6, 8, 10 and 12 all hold 0x40 (decimal 40
        // as a signed byte), so the next packet is always plotted even if it matches the previous
        // one.
        if (String.valueOf(value[8]).equals("40") && String.valueOf(value[6]).equals("40") && String.valueOf(value[10]).equals("40")
                && String.valueOf(value[10]).equals("40") && String.valueOf(value[12]).equals("40")) {
            hexPlethysmograph = "";
        }

        // hexPlethysmograph holds the last packet seen as hex with spaces removed. An empty value
        // means there is nothing to compare against, so this packet is drawn at once.
        if (hexPlethysmograph.length() == 0) {
            hexPlethysmograph = hexValue;

            try {
                Log.d("plotpoints", "[" + (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + "," + (int) value[12] + ","
                        + (int) value[14] + "," + (int) value[16] + "," + (int) value[18]);
                // Plotting and publishing are skipped entirely while the navigation drawer is
                // open, so those samples are lost rather than queued.
                if (!FragmentDrawer.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Even indices 6 to 18 give the seven wave samples and odd indices 7
                            // to 19 give the matching bar values. The packet must therefore hold
                            // at least 20 bytes.
                            String wavepts = (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + ","
                                    + (int) value[12] + "," + (int) value[14] + "," + (int) value[16] + ","
                                    + (int) value[18];
                            String barpts = (int) value[7] + "," + (int) value[9] + "," + (int) value[11] + ","
                                    + (int) value[13] + "," + (int) value[15] + "," + (int) value[17] + ","
                                    + (int) value[19];
                            pat_id = Injection.getSharedPreference().getString("patid");
                            if (Injection.getSharedPreference().getBoolean("patreg")) {
                                if (pat_id.length() != 0) {
                                    publishPulseValuestoCloud(getEpochTime(), pat_id, barpts, wavepts);
                                }
                            }
                            if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                                int orientation = getResources().getConfiguration().orientation;

                                // Landscape feeds wavePleth and portrait feeds wave. Any other
                                // orientation value draws nothing.
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    // Bytes are signed, so raw values above 127 reach addAmp as
                                    // negatives, for example 0xC8 becomes -56.
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                }
                                else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                }

                            }

                        }
                    });
                }

            } catch (Exception e) {
                Log.d("waveexception", String.valueOf(e.getMessage()));
            }


        } else {
            // A packet identical to the previous one is skipped: nothing is plotted or published
            // for it.
            if (hexPlethysmograph.equals(hexValue)) {
                hexPlethysmograph = hexValue;
            } else {
                try {
                    hexPlethysmograph = hexValue;
                    Log.d("plotpoints", "[" + (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + "," + (int) value[12] + ","
                            + (int) value[14] + "," + (int) value[16] + "," + (int) value[18]);
                    if (!FragmentDrawer.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                String wavepts = (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + ","
                                        + (int) value[12] + "," + (int) value[14] + "," + (int) value[16] + ","
                                        + (int) value[18];
                                String barpts = (int) value[7] + "," + (int) value[9] + "," + (int) value[11] + ","
                                        + (int) value[13] + "," + (int) value[15] + "," + (int) value[17] + ","
                                        + (int) value[19];
                                pat_id = Injection.getSharedPreference().getString("patid");
                                if (Injection.getSharedPreference().getBoolean("patreg")) {
                                    if (pat_id.length() != 0) {
                                        publishPulseValuestoCloud(getEpochTime(), pat_id, barpts, wavepts);
                                    }
                                }
                                if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                                    int orientation = getResources().getConfiguration().orientation;
                                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("waveexception", String.valueOf(e.getMessage()));
                }
            }

        }

        // Throws ArrayIndexOutOfBoundsException when the hex string lacks the "2396" marker or
        // ends with it, since split leaves no element at index 1. That exception is outside the
        // try blocks above.
        String[] values = hexValue.split("2396");
        String strWaveData = values[1];

        Log.d("wavedata", hexValue + " - " + Arrays.toString(value));

        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            bar_graph.setVisibility(View.VISIBLE);
            // Each setProgress overwrites the one before it, so only value[19] stays on the bar
            // once the calls finish.
            bar_graph.setProgress(value[7]);
            bar_graph.setProgress(value[9]);
            bar_graph.setProgress(value[11]);
            bar_graph.setProgress(value[13]);
            bar_graph.setProgress(value[15]);
            bar_graph.setProgress(value[17]);
            bar_graph.setProgress(value[19]);
        }

    }

    @Override
    public void onBPReceiveData(String strSystolic, String strDiastolic, String strPJScore) {
        tvSystolic.setText(strSystolic);
        tvDiastolic.setText(strDiastolic);
        // One millisecond timestamp is used for both the CSV time label and the stored value, so
        // the two always match.
        String timeStamp = getCurrentMillies();
        insertCsvFile(6, getCurrentTime(Long.valueOf(timeStamp)), strSystolic + "/" + strDiastolic + "/" + strPJScore, Long.valueOf(timeStamp));

        if (Injection.getSharedPreference().getBoolean("patreg")) {
            updateBPVitalvalues(strSystolic, strDiastolic, strPJScore, Long.valueOf(timeStamp));
        }

    }

    @Override
    public void onBGMConnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " Glucose Meter Connected");
        tvBGMStatus.setText("Connected");
        createCsvFile(5);
        Log.d("BGM", "Connected");
        rlBGMConnection.setBackgroundResource(R.drawable.greenmode);
    }

    @Override
    public void onBGMDisconnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " Glucose Meter Disconnected");
        Log.d("BGM", "Disconnected");
        rlBGMConnection.setBackgroundResource(R.drawable.redmode);
        ivBGMStatus.setVisibility(View.GONE);
        tvBGMStatus.setText("");
        tvBGM.setText("");
    }

    @Override
    public void onBGMDeviceReady() {
        Log.d("BGM", "Ready");
        ivBGMStatus.setVisibility(View.VISIBLE);
        ivBGMStatus.setBackgroundResource(com.lorverio.ivital.R.drawable.bgm_v_1);
        tvBGMStatus.setText(getResources().getString(com.lorverio.ivital.R.string.insertteststrip));
    }

    @Override
    public void onBGMServicesDiscovered() {
        Log.d("BGM", "Service Discovered");
    }

    @Override
    public void onBGMTakeBlood() {
        ivBGMStatus.setVisibility(View.VISIBLE);
        ivBGMStatus.setBackgroundResource(com.lorverio.ivital.R.drawable.bgm_v_2);
        tvBGMStatus.setText(getResources().getString(com.lorverio.ivital.R.string.inserttestblood));
    }

    @Override
    public void onBGMReceiveData(String strInMmol, String strInMgDl) {

            tvBGM.setVisibility(View.VISIBLE);
            ivBGMStatus.setVisibility(View.GONE);
            tvBGMStatus.setVisibility(View.GONE);


            // The "BGMUnit" flag set to true means mg/dL is shown. Otherwise mmol/L is shown.
            boolean check = Injection.getSharedPreference().getBoolean("BGMUnit");

            if (check) {
                tvBGM.setText(strInMgDl);
                tvBGMUnit.setText(activity.getResources().getString(R.string.mgdl));
            } else if (!check) {
                tvBGM.setText(strInMmol);
                tvBGMUnit.setText(activity.getResources().getString(R.string.mmol));
            }

            long timeStamp = System.currentTimeMillis();

            // Here the dialog gets the device-independent current time. The measurement path below
            // passes the parsed measurement timestamp instead.
            showBGMDialog(activity,strInMmol,strInMgDl,timeStamp);
    }

    @Override
    public void onBGMError() {
        ivBGMStatus.setVisibility(View.GONE);
        tvBGMStatus.setText("Error");
    }

    @Override
    public void onBGMCountDown(String strCountDown) {
        ivBGMStatus.setVisibility(View.GONE);
        tvBGMStatus.setText(strCountDown);

    }

    @Override
    public void onBPMeasurementReceiveData(Serializable serializableMeasurement) {
        BloodPressureMeasurement measurement = (BloodPressureMeasurement) serializableMeasurement;

        // The cast comes before this check. A null argument casts without error, but a
        // non-BloodPressureMeasurement object throws ClassCastException before the check is
        // reached.
        if (measurement == null)
            return;

        String systolic = String.format(Locale.ENGLISH, "%.0f", measurement.systolic);
        String diastolic = String.format(Locale.ENGLISH, "%.0f", measurement.diastolic);
        String pulseRate = String.format(Locale.ENGLISH, "%.0f", measurement.pulseRate);
        // The timestamp is formatted and then parsed back with the same dateFormat, so its
        // precision is cut to what that format keeps.
        String timestamp = String.format(Locale.ENGLISH, "%s", dateFormat.format(measurement.timestamp));

        tvSystolic.setText(systolic);
        tvDiastolic.setText(diastolic);

        Date date = null;
        // Stays 0 if the parse fails, in which case the CSV row and the cloud update get the epoch
        // time.
        long timeStamp = 0;
        try {
            date = dateFormat.parse(timestamp);
            timeStamp = date.getTime();
            System.out.println("Date in milli :: " + timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String sync_dataModified = getCurrentTime(Long.valueOf(timeStamp));


        // Called on connect, on ready and again here before each insert, so the CSV file is in
        // place before the row is written.
        createCsvFile(6);
        insertCsvFile(6, sync_dataModified, systolic + "/" + diastolic + "/" + pulseRate, timeStamp);
        if (Injection.getSharedPreference().getBoolean("patreg")) {
            updateBPVitalvalues(systolic, diastolic, pulseRate, timeStamp);
        }

    }

    @Override
    public void onBGMMeasurementReceiveData(Serializable serializableMeasurement) {
        GlucoseMeasurement measurement = (GlucoseMeasurement) serializableMeasurement;
        if(measurement != null) {

            tvBGM.setVisibility(View.VISIBLE);
            ivBGMStatus.setVisibility(View.GONE);
            tvBGMStatus.setVisibility(View.GONE);

            float value = measurement.value;
            String valueInFloat = String.format(Locale.ENGLISH, "%.1f", measurement.value);
            String units = String.format(Locale.ENGLISH, "%s", measurement.unit == GlucoseMeasurementUnit.MmolPerLiter ? "mmol/L" : "mg/dL");
            String timestamp = String.format(Locale.ENGLISH, "%s", dateFormat.format(measurement.timestamp));

            Log.d("glucometerval", String.valueOf(value));
            try {

                long timeStamp = 0;
                try {
                    Date  date = dateFormat.parse(timestamp);
                    timeStamp = date.getTime();
                    System.out.println("Date in milli :: " + timeStamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both stay empty for any unit other than these two. The unit string is always one
                // of them because of the ternary above.
                String strInMmol = "";
                String strInMgDl = "";

                if (units.equals("mmol/L")) {
                    strInMmol = valueInFloat;
                    double select = Double.parseDouble(valueInFloat);
                    // Converts using 1 mmol/L = 18.0182 mg/dL. For example, 5.5 mmol/L becomes
                    // 99.1 mg/dL.
                    double mgdl = (select * 18.0182);

                    // Uses the same "##.##" pattern as the temperature, so the output is
                    // locale-formatted and has up to two decimals.
                    strInMgDl = String.valueOf(new DecimalFormat("##.##").format(mgdl));

                } else if (units.equals("mg/dL")) {
                    strInMgDl = valueInFloat;
                    double select = Double.parseDouble(valueInFloat);
                    // 1 mmol/L = 18.0182 mg/dL
                    double mmol = (select / 18.0182);

                    strInMmol = String.valueOf(new DecimalFormat("##.##").format(mmol));
                }

                boolean showInmgdlmmooll = Injection.getSharedPreference().getBoolean("BGMUnit");

                if (showInmgdlmmooll) {
                    tvBGM.setText(strInMgDl);
                    tvBGMUnit.setText(activity.getResources().getString(com.lorverio.ivital.R.string.mgdl));
                } else if (!showInmgdlmmooll) {
                    tvBGM.setText(strInMmol);
                    tvBGMUnit.setText(activity.getResources().getString(com.lorverio.ivital.R.string.mmol));
                }

                long new_timeStamp = System.currentTimeMillis();

                   // Any open dialog is closed first so only one glucose dialog shows at a time.
                   // All three paths then open a new one.
                   if(bgmDialog != null)
                   {

                       if(bgmDialog.isShowing())
                       {
                           bgmDialog.dismiss();
                           showBGMDialog(activity, strInMmol, strInMgDl, timeStamp);
                       }else{
                           showBGMDialog(activity, strInMmol, strInMgDl, timeStamp);
                       }

                   }else{
                       showBGMDialog(activity, strInMmol, strInMgDl, timeStamp);
                   }


            } catch (Exception e) {
                Log.d("bgme1",String.valueOf(e.getMessage()));
                tvBGM.setText(String.valueOf(valueInFloat));
                tvBGMUnit.setText("BGM ("+units+")");
            }
        }
    }

    @Override
    public void onBPConnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " BP Machine Connected");
        rlBPConnection.setBackgroundResource(R.drawable.greenmode);
        tvDiastolic.setText("");
        tvSystolic.setText("");
        createCsvFile(6);

    }

    @Override
    public void onBPDisconnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " BP Machine Disconnected");
        rlBPConnection.setBackgroundResource(R.drawable.redmode);
        tvDiastolic.setText("");
        tvSystolic.setText("");
    }

    @Override
    public void onBPDeviceReady() {
       createCsvFile(6);
    }

    @Override
    public void onBPStatus(String datastatus, String bp_type) {

        Log.d("datastatus2", datastatus);

        tvDiastolic.setText(datastatus);
    }

    public void publishPulseValuestoCloud(String date_pulse, String pat_id, String pulse_64_1, String pulse_64_2) {

        try {
            boolean isRegPatient = Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", String.valueOf(isRegPatient));
            if (isRegPatient) {
                String access_code = Injection.getSharedPreference().getString("acode");
                // An empty access code means nothing is published. The channel name uses the
                // lowercased code, so the same code in a different case maps to the same channel.
                if (access_code.length() != 0) {
                    String channel_name = "receive_hub_detail_" + access_code.toLowerCase();
                    Log.d("channelname", channel_name);
                    JSONObject jsonDetails = new JSONObject();
                    try {
                        jsonDetails.put("patientID", pat_id);
                        jsonDetails.put("bargraph", pulse_64_1);
                        jsonDetails.put("plethysmograph", pulse_64_2);
                        jsonDetails.put("timeStamp", date_pulse);
                        jsonDetails.put("hub_name", "ivital");
                        jsonDetails.put("hub_color", "FFFFFF");
                        jsonDetails.put("code", access_code);
                        jsonDetails.put("state", "0");
                        jsonDetails.put("type", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("channelpublish", jsonDetails.toString());
                    BaseActivity.appendLog(TAG + "publishserverinputready" + " - " + jsonDetails.toString());
                    // The JSON is always built and logged, but it is published only when both
                    // waveform strings are non-empty.
                    if (pulse_64_2.length() != 0 && pulse_64_1.length() != 0) {

                        mPubNub.publish(channel_name, jsonDetails, new BasicCallback());
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including a null preference value or PubNub client, is logged and
            // swallowed. The caller never sees it.
            BaseActivity.appendLog(TAG + "publishserverPubnubException:" + "input" + " - " + e.getMessage());
            BaseActivity.crashlyticsLog(Tag + ":" + "WebMonitoringUsingPubnubException" + ":" + e.getMessage(), 0, Tag);
        }

    }

    private void thresholdAlarmSPO2(final String spo2value, final String bpmvalue, String thermometer_addrress, String temperature_value) {

        // Temperature arrives as text. A non-numeric string throws NumberFormatException out of
        // this method before the SpO2 and pulse checks run. Readings of 1 or less skip the
        // temperature alarm entirely.
        Float textShow = Float.parseFloat(temperature_value);

        if (textShow > 1) {
            mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
            final int fwescalationSec = mSharedPreferences.getInt("fwescalationsec", 5000);
            final int fwsnoozeSec = mSharedPreferences.getInt("fwsnoozesec", 5000);
            final boolean fwescalationBool = mSharedPreferences.getBoolean("fwescalation", false);
            final boolean fwsnoozeBool = mSharedPreferences.getBoolean("fwsnooze", false);

            boolean temp_scale = false;
            Float TTempMin;
            Float TTempMax;
            temp_scale = mSharedPreferences.getBoolean("temp_scale", false);

            TTempMin = 28.0F;
            TTempMax = 40.0F;

            // Limits are stored in Celsius under "fwmin"/"fwmax". When "temp_scale" is true they
            // are converted, so the incoming reading is compared in Fahrenheit. Both defaults go
            // through the same conversion.
            if (temp_scale) {
                TTempMin = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(mSharedPreferences.getFloat("fwmin", 28.0F))));
                TTempMax = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(mSharedPreferences.getFloat("fwmax", 40.0F))));
            } else if (!temp_scale) {
                TTempMin = Float.valueOf(mSharedPreferences.getFloat("fwmin", 28.0F));
                TTempMax = Float.valueOf(mSharedPreferences.getFloat("fwmax", 40.0F));
            }

            Log.d("tempalertvalues", "Temperature Rec: " + textShow + " - TTempMin: " + TTempMin
                    + "TTempMax: " + TTempMax + "eBool: " + fwescalationBool + "sBool: " + fwsnoozeBool
                    + "eSec: " + fwescalationSec + "sSec: " + fwsnoozeSec + " snsta: " + Constant.fw_snooze + " , " + Constant.fw_max_count
                    + " , " + Constant.fw_min_count + " , " + fw_espected_time);

            // The alarm fires only outside [TTempMin, TTempMax], with both ends excluded. With the
            // default 28.0 to 40.0, readings of exactly 28.0 or 40.0 raise nothing.
            if (TTempMin > textShow || TTempMax < textShow) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Preferences are read again here on the UI thread, so this block uses
                        // whatever thresholds are stored when it runs. Those can differ from the
                        // values checked before it was posted.
                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
                        int fwescalationSec = mSharedPreferences.getInt("fwescalationsec", 5000);
                        int fwsnoozeSec = mSharedPreferences.getInt("fwsnoozesec", 5000);
                        boolean fwescalationBool = mSharedPreferences.getBoolean("fwescalation", false);
                        boolean fwsnoozeBool = mSharedPreferences.getBoolean("fwsnooze", false);

                        Log.d("fwescalation", String.valueOf(fwescalationBool));
                        Log.d("fwsnooze", String.valueOf(fwsnoozeBool));
                        Log.d("fwescalationdur", String.valueOf(fwescalationSec));
                        Log.d("fwsnoozedur", String.valueOf(fwsnoozeSec));

                        Float TTempMin = 28.0F;
                        Float TTempMax = 40.0F;
                        boolean temp_scale = false;
                        temp_scale = mSharedPreferences.getBoolean("temp_scale", false);

                        if (temp_scale) {
                            TTempMin = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(mSharedPreferences.getFloat("fwmin", 28.0F))));
                            TTempMax = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(mSharedPreferences.getFloat("fwmax", 40.0F))));
                        } else if (!temp_scale) {
                            TTempMin = Float.valueOf(mSharedPreferences.getFloat("fwmin", 28.0F));
                            TTempMax = Float.valueOf(mSharedPreferences.getFloat("fwmax", 40.0F));
                        }

                        // A temperature alarm task starts only when escalation is enabled. If
                        // snooze is also enabled, it starts only while Constant.fw_snooze is true.
                        // An in-range reading sets both message flags back to true so the next
                        // excursion reports again.
                        if (fwescalationBool) {
                            if (fwsnoozeBool) {
                                if (Constant.fw_snooze) {
                                    Constant.fw_snz_dur = fwsnoozeSec;

                                    if (textShow < TTempMin) {
                                        Log.d("temp_serv_less", String.valueOf(textShow));
                                        fw_operation = new FWOperation(fwescalationSec, fwsnoozeSec, fwescalationBool,
                                                fwsnoozeBool, TTempMin, TTempMax, String.valueOf(textShow));
                                        fw_operation.execute();
                                    } else if (textShow > TTempMax) {
                                        Log.d("temp_serv_high", String.valueOf(textShow));
                                        fw_operation = new FWOperation(fwescalationSec, fwsnoozeSec, fwescalationBool,
                                                fwsnoozeBool, TTempMin, TTempMax, String.valueOf(textShow));
                                        fw_operation.execute();
                                    } else {
                                        Constant.fw_high_msg = true;
                                        Constant.fw_low_msg = true;
                                    }
                                }
                            } else if (!fwsnoozeBool) {
                                if (textShow < TTempMin) {
                                    Log.d("temp_servs_less", String.valueOf(textShow));
                                    fw_operation = new FWOperation(fwescalationSec, fwsnoozeSec, fwescalationBool,
                                            fwsnoozeBool, TTempMin, TTempMax, String.valueOf(textShow));
                                    fw_operation.execute();
                                } else if (textShow > TTempMax) {
                                    Log.d("temp_servs_high", String.valueOf(textShow));
                                    fw_operation = new FWOperation(fwescalationSec, fwsnoozeSec, fwescalationBool,
                                            fwsnoozeBool, TTempMin, TTempMax, String.valueOf(textShow));
                                    fw_operation.execute();
                                } else {
                                    Constant.fw_high_msg = true;
                                    Constant.fw_low_msg = true;
                                }
                            }
                        }
                    }
                });

            }
        }

        // SpO2 and pulse thresholds are checked only when the address is neither "127.127" nor
        // "127.0". The temperature branch above ignores this address.
        if (!thermometer_addrress.equals("127.127") && !thermometer_addrress.equals("127.0")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);

                    int spoescalationSec = mSharedPreferences.getInt("spoescalationsec", 5000);
                    int sposnoozeSec = mSharedPreferences.getInt("sposnoozesec", 5000);
                    boolean spoescalationBool = mSharedPreferences.getBoolean("spoescalation", false);
                    boolean sposnoozeBool = mSharedPreferences.getBoolean("sposnooze", false);
                    Float spo_min = mSharedPreferences.getFloat("spomin", 50.0F);
                    Float spo_max = mSharedPreferences.getFloat("spomax", 100.0F);

                    Log.d("spoescalation", String.valueOf(spoescalationBool));
                    Log.d("sposnooze", String.valueOf(sposnoozeBool));
                    Log.d("spoescalationdur", String.valueOf(spoescalationSec));
                    Log.d("sposnoozedur", String.valueOf(sposnoozeSec));
                    Log.d("spo2value", String.valueOf(spo2value) + "<," + "" + ">" + spo_min + "," + spo_max);


                    if (spoescalationBool) {
                        if (sposnoozeBool) {
                            Log.d("spo_value1", String.valueOf(Constant.spo_snooze));
                            if (Constant.spo_snooze) {
                                Constant.spo_snz_dur = sposnoozeSec;
                                // SpO2 limits include their ends, unlike temperature. With the
                                // default spo_max of 100, a reading of exactly 100 starts the
                                // alarm.
                                if (Float.parseFloat(spo2value) >= spo_max) {
                                    spo_operation = new SpoOperation(spoescalationSec, sposnoozeSec, spoescalationBool,
                                            sposnoozeBool, spo_min, spo_max, spo2value);
                                    spo_operation.execute();
                                } else if (Float.parseFloat(spo2value) <= spo_min) {
                                    spo_operation = new SpoOperation(spoescalationSec, sposnoozeSec, spoescalationBool,
                                            sposnoozeBool, spo_min, spo_max, spo2value);
                                    spo_operation.execute();
                                } else {
                                    Constant.spo_high_msg = true;
                                    Constant.spo_low_msg = true;
                                }
                            }
                        } else if (!sposnoozeBool) {

                            if (Float.parseFloat(spo2value) >= spo_max) {
                                spo_operation = new SpoOperation(spoescalationSec, sposnoozeSec, spoescalationBool,
                                        sposnoozeBool, spo_min, spo_max, spo2value);
                                spo_operation.execute();
                            } else if (Float.parseFloat(spo2value) <= spo_min) {
                                spo_operation = new SpoOperation(spoescalationSec, sposnoozeSec, spoescalationBool,
                                        sposnoozeBool, spo_min, spo_max, spo2value);
                                spo_operation.execute();
                            } else {
                                Constant.spo_high_msg = true;
                                Constant.spo_low_msg = true;
                            }
                        }
                    }
                }
            });

            // From here on, the pulse checks run on the calling thread, not inside runOnUiThread.
            // They read the shared static mSharedPreferences as last assigned.
            int bpmescalationSec = mSharedPreferences.getInt("bpmescalationsec", 5000);
            int bpmsnoozeSec = mSharedPreferences.getInt("bpmsnoozesec", 5000);
            boolean bpmescalationBool = mSharedPreferences.getBoolean("bpmescalation", false);
            boolean bpmsnoozeBool = mSharedPreferences.getBoolean("bpmsnooze", false);
            Float bpm_min = mSharedPreferences.getFloat("bpmmin", 50.0F);
            Float bpm_max = mSharedPreferences.getFloat("bpmmax", 100.0F);

            Log.d("bpmescalation", String.valueOf(bpmescalationBool));
            Log.d("bpmsnooze", String.valueOf(bpmsnoozeBool));
            Log.d("bpmescalationdur", String.valueOf(bpmescalationSec));
            Log.d("bpmsnoozedur", String.valueOf(bpmsnoozeSec));
            Log.d("bpmvalue", bpmvalue + "<," + "" + ">" + bpm_min + "," + bpm_max);

            // This follows the same escalation and snooze rules as SpO2. Both ends are included,
            // with defaults 50 and 100. Constant.bpm_snooze gates alarms only when snooze is
            // enabled.
            if (bpmescalationBool) {
                if (bpmsnoozeBool) {
                    if (Constant.bpm_snooze) {
                        Constant.bpm_snz_dur = bpmsnoozeSec;
                        // bpmvalue must parse as a float. Otherwise NumberFormatException
                        // propagates to the caller.
                        if (Float.parseFloat(bpmvalue) >= bpm_max) {
                            bpm_operation = new BpmOperation(bpmescalationSec, bpmsnoozeSec, bpmescalationBool,
                                    bpmsnoozeBool, bpm_min, bpm_max, bpmvalue);
                            bpm_operation.execute();
                        } else if (Float.parseFloat(bpmvalue) <= bpm_min) {
                            bpm_operation = new BpmOperation(bpmescalationSec, bpmsnoozeSec, bpmescalationBool,
                                    bpmsnoozeBool, bpm_min, bpm_max, bpmvalue);
                            bpm_operation.execute();
                        } else {
                            Constant.bpm_low_msg = true;
                            Constant.bpm_high_msg = true;
                        }
                    }
                } else if (!bpmsnoozeBool) {

                    if (Float.parseFloat(bpmvalue) >= bpm_max) {
                        bpm_operation = new BpmOperation(bpmescalationSec, bpmsnoozeSec, bpmescalationBool,
                                bpmsnoozeBool, bpm_min, bpm_max, bpmvalue);
                        bpm_operation.execute();
                    } else if (Float.parseFloat(bpmvalue) <= bpm_min) {
                        bpm_operation = new BpmOperation(bpmescalationSec, bpmsnoozeSec, bpmescalationBool,
                                bpmsnoozeBool, bpm_min, bpm_max, bpmvalue);
                        bpm_operation.execute();
                    } else {
                        Constant.bpm_low_msg = true;
                        Constant.bpm_high_msg = true;
                    }
                }
            }
        }

    }

    @Override
    public void onSpoConnected() {


        showSnackBar(activity.getResources().getString(R.string.organization) + " SPO2 Connected");
        Constant.spo2disconnected = false;

        spo_prg.setVisibility(View.GONE);
        bpm_prg.setVisibility(View.GONE);

        // Request code 4 identifies this storage request in the permission result. CSV files 1 to
        // 4 are created here only when both permissions are already granted.
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Log.d("permissionsstorage", String.valueOf(hasPermissions(activity.getApplicationContext(), permission)));
        if (!hasPermissions(activity.getApplicationContext(), permission)) {
            ActivityCompat.requestPermissions(activity, permission, 4);
        } else {
            createCsvFile(1);
            createCsvFile(2);
            createCsvFile(3);
            createCsvFile(4);
        }

        // With a saved SpO2 address the background scanner is started, so it can reconnect the
        // sensor later; it runs as a foreground service on API 26 and above.
        if (!ForegroundScanService.isRunning) {
            if (Injection.getSharedPreference().getString("SPOConnectedBackgroundAddress").length() != 0) {
                ContextCompat.startForegroundService(activity, ForegroundScanService.createIntent(getApplicationContext()));
            }
        }

        try {
            String device_address = Injection.getSharedPreference().getString("SPOConnectedBackgroundAddress");
            BaseActivity.appendLog(getCurrentTime() + "-" + pat_id + " - SPO2 Connected" + " - " + device_address);
            BaseActivity.crashlyticsLog(getCurrentTime() + "-" + pat_id + " - SPO2 Connected" + " - " + device_address, 0, TAG);
            String errorSPoConnect = getCurrentTime() + "-" + pat_id + " - SPO2 Connected" + " - " + device_address;
            Throwable throwSPO = new Throwable(errorSPoConnect);

            // The connection event is recorded as a non-fatal exception so it shows up in
            // Crashlytics alongside crash reports.
            FirebaseCrashlytics.getInstance().recordException(throwSPO);
            if (Constant.checkPatientRegistered()) {

                String pat_id_reg = Injection.getSharedPreference().getString("acode");
                // Colons are stripped from the address, so "AA:BB:CC:DD:EE:FF" is sent as
                // "AABBCCDDEEFF".
                registerSensor(device_address.toString().replace(":", ""), "", pat_id_reg, "self", pat_id, "1");
            }
        } catch (Exception e) {

        }
    }

    /**
     * This does a blocking DNS lookup; BaseActivity.onCreate permits it on the main thread. It
     * returns false only when the name does not resolve.
     */
    public boolean isInternetAvailable() {
        String server = "www.google.com";
        boolean hostIP;

        try {
            InetAddress ia = InetAddress.getByName(server);
            hostIP = ia.equals("");
        } catch (UnknownHostException e) {
            return false;
        }
        return !hostIP;
    }

    @Override
    public void onSpoDisconnected() {
        // The flag is set first so other code sees the disconnected state before teardown. Index 0
        // is the SpO2 binding, and index 1 is used for the fever watch below.
        Constant.spo2disconnected = true;
        mSpoDevices.clear();

        mBleControl.spoDisconnect();
        mBleControl.unbindService(HomeActivity.this, 0);

        Log.d("spodisconnectedd", String.valueOf(Constant.spo2disconnected));

        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
        boolean disconnect_monitor = mSharedPreferences.getBoolean("disconnect_monitor", true);

        // Clearing the saved address marks that no oximeter is connected.
        Injection.getSharedPreference().put("SPOConnectedAddress", "");

        // Running alarm tasks are cancelled so they do not keep escalating for a sensor that is
        // gone.
        if (spo_operation != null) {
            Log.d("back_spo", "spo_stopped");
            spo_operation.cancel(true);
        }
        if (bpm_operation != null) {
            Log.d("back_bpm", "bpm_stopped");
            bpm_operation.cancel(true);
        }
        if (rpm_operation != null) {
            Log.d("back_bpm", "bpm_stopped");
            rpm_operation.cancel(true);
        }
        // All high/low message flags are reset to true so alarms can report again after
        // reconnection.
        Constant.spo_high_msg = true;
        Constant.spo_low_msg = true;
        Constant.bpm_high_msg = true;
        Constant.bpm_low_msg = true;
        Constant.rpm_high_msg = true;
        Constant.rpm_low_msg = true;

        txtBpmData.setText("-");
        txtSpoData.setText("-");
        txtSpoTime.setText("");
        txtBpmTime.setText("");

        txtPiData.setText("");
        txtRpmData.setText("");
        txtRpmTime.setText("");


        bar_graph.setVisibility(View.GONE);
        tvSPO.setText("-");
        tvBPM.setText("-");
        tvRR.setText("-");
        tvTime.setText("");

        // The temperature display is cleared only if the fever watch is not connected, because its
        // readings share this screen.
        if (!Constant.isFWConnected) {
            txtTempData.setText("");
            txtTempTime.setText("");
            txtOffset.setText("");
            relSensorColor.setBackground(null);
            ivBatteryLevel.setVisibility(View.GONE);
            tvTemp.setText("-");
        }

        showSnackBar(activity.getResources().getString(R.string.organization) + "-SPO2 Disconnected");
        // "disconnect_monitor" defaults to true, so the alert, message and beep happen unless
        // explicitly turned off. They run 1000 ms later on this thread's Looper.
        if (disconnect_monitor) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    db.getalldoctors();

                    Injection.getSharedPreference().getString("slctdr");
                    String doctor_No = Injection.getSharedPreference().getString("slctdrno");
                    Injection.getSharedPreference().getString("slctdrmail");

                    Date currentTime = Calendar.getInstance().getTime();

                    // The pattern gives the month abbreviation, a two-digit day, the year and a
                    // 24-hour time in the default locale.
                    DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                    String data = dateFormat.format(currentTime);
                    Log.d("Current Time = ", data);

                    String Message = "Dear Sir, \n " + " *Critical* \n Patient : " + pat_name + "\n Device: "
                            + activity.getResources().getString(R.string.organization) + "-OXY2"
                            + " Disconnected from iVital App. @ " + data + " Please check immediately.\n Help : help@monitor.example";
                    // Characters listed in the second argument are left unencoded, so the message
                    // punctuation and the @ sign survive in the sent text.
                    sendMessage(doctor_No, Uri.encode(Message, "@#&=*+-_.,:!?()/~'%"));

                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    Log.d("isVideocall", String.valueOf(isVideoCallinProgress));
                    // The beep is suppressed while a video call is in progress. The alert dialog
                    // is still shown.
                    if (!isVideoCallinProgress)
                        mPlayer2.start();

                    showDisconnectAlert(activity.getResources().getString(R.string.organization) + "-SPO2 Disconnected", "");

                }
            }, 1000);
        }

        try {
            // Auto-scan restarts on index 0 so the oximeter can be found and reconnected. Any
            // exception here or in logging is ignored.
            mBleControl.scanAutoLeDevice(true, 0, getApplicationContext());

            BaseActivity.appendLog(getCurrentTime() + "-" + pat_id + " - SPO2 Disconnected");
            BaseActivity.crashlyticsLog(getCurrentTime() + "-" + pat_id + " - SPO2 Disconnected", 0, TAG);
            String errorSPODisconnect = getCurrentTime() + "-" + pat_id + " - SPO2 Disconnected";
            Throwable throwableError = new Throwable(errorSPODisconnect);
            FirebaseCrashlytics.getInstance().recordException(throwableError);
        } catch (Exception e) {

        }

    }

    @Override
    public void onFWDisconnected() {

        // The red mode background signals that the fever watch is disconnected.
        rlMode.setVisibility(View.VISIBLE);
        rlMode.setBackgroundResource(R.drawable.redmode);

        // Flags are reset before teardown so a later reconnection can raise temperature alarms
        // again.
        Constant.fw_low_msg = true;
        Constant.fw_high_msg = true;

        mBleControl.fwDisconnect();
        mBleControl.unbindService(HomeActivity.this, 1);

        // This stops the service-side temperature operation, separate from the BLE disconnect and
        // unbind with index 1.
        BluetoothLetempService.stopfwoperation(true);
        Injection.getSharedPreference().put("FWConnectedAddress", "");

        Constant.isFWDisconnected = true;

        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
        boolean disconnect_monitor = mSharedPreferences.getBoolean("disconnect_monitor", true);

        // Scanning for advertisement data starts before the user is alerted.
        scanforAdvertismentData();

        showSnackBar(activity.getResources().getString(R.string.organization) + " Fever Watch Disconnected");
        if (disconnect_monitor) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    db.getalldoctors();

                    Injection.getSharedPreference().getString("slctdr");
                    String doctor_No = Injection.getSharedPreference().getString("slctdrno");
                    Injection.getSharedPreference().getString("slctdrmail");

                    Date currentTime = Calendar.getInstance().getTime();

                    DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                    String data = dateFormat.format(currentTime);
                    Log.d("Current Time = ", data);

                    String Message = "Dear Sir, \n " + " *Critical* \n Patient : " + pat_name + "\n Device: "
                            + activity.getResources().getString(R.string.organization) + " Fever Watch"
                            + " Disconnected from iVital App. @ " + data + " Please check immediately.\n Help : help@monitor.example";
                    sendMessage(doctor_No, Uri.encode(Message, "@#&=*+-_.,:!?()/~'%"));

                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);

                    // As with SpO2, the beep stays silent during a video call while the alert
                    // still appears.
                    if (!isVideoCallinProgress)
                        mPlayer2.start();

                    showDisconnectAlert(activity.getResources().getString(R.string.organization) + " Fever Watch Disconnected", "");

                }
            }, 1000);
        }
    }

    /**
     * Polls for temperature advertisements once a minute. The first scan runs 60 s after this
     * call. The runnable reposts itself only when both location and Bluetooth are on. If either
     * check fails, the loop ends and needs another call to this method to restart.
     */
    private void scanforAdvertismentData() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When location is off, this only asks for it to be turned on and does not
                // reschedule, so scanning stops until the method is called again.
                if (checkLocation()) {
                    if (checkBluetooth()) {
                        mBleControl.scanFeverWatchLeDevice(true, 0, getApplicationContext());//Scanning
                        handler.postDelayed(this, 60000);
                    }
                } else {
                    enableLocation();
                }
            }
        }, 60000);
    }

    /**
     * Sends an SMS through the message API on a background thread, because network calls are not
     * allowed on the main thread. An empty number falls back to the stored caretaker phone.
     * Failures are only logged and reported, never returned to the caller.
     */
    public static void sendMessage(String number, String sms) {
        if (number.length() == 0) {
            number = Injection.getSharedPreference().getString("caretakerphone");
        }
        // Callers may pass text with escapes already in it (%20, %0A), so "%" is left as it is.
        String message = Uri.encode(sms, "%");
        String finalNumber = number;
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                try {
                    // Prepares a Looper so that anything called on this thread that creates a
                    // Handler does not throw.
                    Looper.prepare();
                    // 120000 ms is a two-minute connection timeout.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 120000); //Timeout Limit
                    // The whole URL is decoded once below, so the number is encoded twice, as the
                    // message is.
                    String url = Constant.baseurl + Constant.message_api + URLEncoder.encode(Uri.encode(finalNumber), "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8") + "&sender=YOUR_SENDER_ID";
                    Log.d("escmessage_api", url);
                    String ecslatedUrl = URLDecoder.decode(url);
                    Log.d("escmessage1_api", ecslatedUrl);
                    HttpGet request = new HttpGet(ecslatedUrl);
                    HttpResponse response = client.execute(request);
                    Log.d("escmessage_response", response.toString());
                } catch (Exception e) {
                    Log.d("escmessage_exception", String.valueOf(e));
                    BaseActivity.crashlyticsLog(Tag + ":MessageSendUsingBash:" + e.getMessage(), 0, Tag);
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    @Override
    public void onSpoReceiveData(byte[] data) {

        // The hex string is built only for logging. The parser receives the original bytes.
        String spo2Hex = bytesToHexString(data).replace(" ", "");
        Log.d("spo2Hex", String.valueOf(spo2Hex));
        Log.d("spo2HexLength", String.valueOf(spo2Hex.length()));
        mDataParser.add(data);
        Log.d("data=26", "=26");
    }

    @Override
    public void onFeverwatchData(String temp, int type) {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String formattedDate = df.format(c);
        Log.d("Current Time = ", formattedDate + " , " + temp);
        Injection.getSharedPreference().put("lastsync", formattedDate);
        mSharedPreferences = Application.getInstance().
                getApplicationContext().getSharedPreferences("com.lorverio.ivital", 0);
        boolean isFerenhit1 = mSharedPreferences.getBoolean("temp_scale", false);
        Log.d("tempscale", String.valueOf(isFerenhit1));
        float t = 0;
        float float_seselecttemp;
        String selectedtemp = "";
        if (isFerenhit1) {
            txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureinfer));
            int offset = mSharedPreferences.getInt("offsetf", 30);
            String selecttemp = Constant.fahrenheitOffsets[offset];
            selectedtemp = selecttemp;
            // The unit suffix and spaces are removed so that parseFloat sees only the signed
            // number. A leading "+" is accepted by Float.parseFloat.
            selecttemp = selecttemp.replace("\u00B0F", "");
            selecttemp = selecttemp.trim();
            float_seselecttemp = Float.parseFloat(selecttemp);
            t = float_seselecttemp + Float.parseFloat(temp);
            Log.d("temp1", String.valueOf(t));
        } else {
            txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureincelcius));
            int offset = mSharedPreferences.getInt("offsetc", 30);
            String selecttemp = Constant.celciusOffsets[offset];
            selectedtemp = selecttemp;
            selecttemp = selecttemp.replace("\u00B0C", "");
            selecttemp = selecttemp.trim();
            float_seselecttemp = Float.parseFloat(selecttemp);
            t = float_seselecttemp + Float.parseFloat(temp);
            Log.d("temp", String.valueOf(t));
        }
        // Receives the raw value, not t. updateFeverWatchData applies the offset itself, so
        // passing t here would add it twice; type 1 shows the Celsius reading in Fahrenheit.
        updateFeverWatchData(formattedDate, temp, 1);
        String time = getEpochTime();
        // Formats with at most two decimals and drops trailing zeros, for example 36.456 becomes
        // "36.46" and 36.50 becomes "36.5".
        DecimalFormat dtime = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        temp = dtime.format(t);

        // Only type 0 readings are published. When the scale is Fahrenheit the value is converted
        // first, so both publish targets receive the Celsius form.
        if (Injection.getSharedPreference().getBoolean("remote_monitor")) {
            if ((type == 0)) {
                if (mSharedPreferences.getBoolean("temp_scale", false)) {
                    String ftemp = Constant.convertFerenhitToCelcius(dtime.format(t));
                    // float_seselecttemp is assigned in both scale branches above, which is what
                    // lets it be used here.
                    publish("0", String.valueOf(ftemp), String.valueOf(time), float_seselecttemp);
                    HomeActivity.publishtoCloud("0", String.valueOf(ftemp), String.valueOf(time), getDate());
                } else {
                    publish("0", String.valueOf(dtime.format(t)), String.valueOf(time), float_seselecttemp);
                    HomeActivity.publishtoCloud("0", String.valueOf(dtime.format(t)), String.valueOf(time), getDate());
                }
            }
        }
        String sfdata = "";
        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String date_insert = sdf.format(new Date(millis));
        Log.d("insertdata", temp + " type 0");
        // Each CSV record is "celsius/fahrenheit/offset label", with Celsius always first
        // whichever scale is selected. Constant.temperatureF always ends up holding the Fahrenheit
        // value.
        if (mSharedPreferences.getBoolean("temp_scale", false)) {
            String ftemp = Constant.convertFerenhitToCelcius(dtime.format(t));
            sfdata = String.valueOf(ftemp) + "/" + String.valueOf(dtime.format(t)) + "/" + selectedtemp;
            insertCsvFile(0, getCurrentTime(millis), sfdata, millis);
            Constant.temperatureF = String.valueOf(dtime.format(t));
        } else {
            String f = Constant.convertCelciusToFerenhit(dtime.format(t));
            sfdata = String.valueOf(dtime.format(t)) + "/" + String.valueOf(f) + "/" + selectedtemp;
            insertCsvFile(0, getCurrentTime(millis), sfdata, millis);
            Constant.temperatureF = String.valueOf(f);
        }
        db.insertdata(Constant.patname, Constant.patid, date_insert, String.valueOf(millis), "0",
                sfdata.split("/")[0], Constant.temperatureF, "0", activity);
        mSharedPreferences = Application.getInstance().
                getApplicationContext().getSharedPreferences("com.lorverio.ivital", 0);


        // The escalation and snooze settings are read here but are not used further in this
        // method. The min/max range defaults to 28–40 and is only logged when it is exceeded.
        int fwescscal = mSharedPreferences.getInt("fwescalationsec", 5000);
        int fwsnoozesec = mSharedPreferences.getInt("fwsnoozesec", 5000);
        boolean isfwescscal = mSharedPreferences.getBoolean("fwescalation", false);
        boolean isfwsnoozesec = mSharedPreferences.getBoolean("fwsnooze", false);
        Float fwmin = mSharedPreferences.getFloat("fwmin", 28);
        Float fwmax = mSharedPreferences.getFloat("fwmax", 40);
        if ((Float.parseFloat(dtime.format(t))) < (fwmin)) {
            String tll = String.valueOf(dtime.format(t));
            Log.d("temp_less", tll);
        } else if ((Float.parseFloat(dtime.format(t))) > (fwmax)) {
            String tl = String.valueOf(dtime.format(t));
            Log.d("temp_high", tl);
        }

    }

    /**
     * Refreshes the temperature panel. It does nothing for restricted users. Type 0 shows the
     * offset-adjusted value as is. Type 1 treats it as Celsius and shows it converted to
     * Fahrenheit. In the Celsius branch the type is ignored.
     */
    private void updateFeverWatchData(String formattedDate, String temp, int type) {
        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            mSharedPreferences = Application.getInstance().
                    getApplicationContext().getSharedPreferences("com.lorverio.ivital", 0);
            boolean isFerenhit = mSharedPreferences.getBoolean("temp_scale", false);
            Log.d("tempscale", String.valueOf(isFerenhit));
            float st = 0;
            if (isFerenhit) {
                txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureinfer));
                int offset = mSharedPreferences.getInt("offsetf", 30);
                String selecttemp = Constant.fahrenheitOffsets[offset];
                selecttemp = selecttemp.replace("\u00B0F", "");
                selecttemp = selecttemp.trim();
                float float_seselecttemp = Float.parseFloat(selecttemp);
                // The offset badge is hidden at zero. A positive offset is shown green with an
                // added "+". A negative offset is shown red, and its minus sign already comes from
                // the string.
                if (float_seselecttemp == 0) {
                    txtOffset.setVisibility(View.GONE);
                } else {
                    if(float_seselecttemp>0) {
                        txtOffset.setVisibility(View.VISIBLE);
                        txtOffset.setText("+" + selecttemp);
                        txtOffset.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        if(float_seselecttemp<0) {
                            txtOffset.setVisibility(View.VISIBLE);
                            txtOffset.setText("" + selecttemp);
                            txtOffset.setTextColor(getResources().getColor(R.color.fwred));
                        }
                    }
                }
                if (type == 0) {
                    st = float_seselecttemp + Float.parseFloat(temp);
                    txtTempData.setText(String.valueOf(String.valueOf(new DecimalFormat("##.##").format(st))));
                    Log.d("temp1", String.valueOf(st));
                } else if (type == 1) {
                    st = float_seselecttemp + Float.parseFloat(temp);
                    txtTempData.setText(Constant.convertCelciusToFerenhit(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(st)));
                    Log.d("temp1", String.valueOf(st));
                }
                txtTempTime.setText(getddmmmyyyyformatdate(formattedDate));
                // plotTempData is a one-shot flag: exactly one reading is charted each time it is
                // set, and it is then cleared.
                if (plotTempData == true) {

                    DecimalFormat febb;
                    float tfeb;
                    febb = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                    tfeb = (float) st;
                    // The Fahrenheit branch converts before plotting, so this branch plots
                    // Fahrenheit values while the Celsius branch plots Celsius values.
                    float fetempa = Float.parseFloat(Constant.convertCelciusToFerenhit(febb.format(tfeb)));
                    addEntry(fetempa, typeTemp, getddmmmyyyyformatdate(formattedDate));
                    tvTemp.setText(Constant.convertCelciusToFerenhit(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(tfeb)) + " \u00B0F");
                    plotTempData = false;
                }
            } else {
                txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureincelcius));
                int offset = mSharedPreferences.getInt("offsetc", 30);
                String selecttemp = Constant.celciusOffsets[offset];
                selecttemp = selecttemp.replace("\u00B0C", "");
                selecttemp = selecttemp.trim();
                float float_seselecttemp = Float.parseFloat(selecttemp);
                if (float_seselecttemp == 0) {
                    txtOffset.setVisibility(View.GONE);
                } else {
                    if(float_seselecttemp>0){
                        txtOffset.setVisibility(View.VISIBLE);
                        txtOffset.setText("+" + selecttemp);
                        txtOffset.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        if(float_seselecttemp<0) {
                            txtOffset.setVisibility(View.VISIBLE);
                            txtOffset.setText("" + selecttemp);
                            txtOffset.setTextColor(getResources().getColor(R.color.fwred));
                        }
                    }
                }
                st = float_seselecttemp + Float.parseFloat(temp);
                txtTempData.setText(String.valueOf(String.valueOf(new DecimalFormat("##.##").format(st))));
                txtTempTime.setText(getddmmmyyyyformatdate(formattedDate));
                Log.d("temp", String.valueOf(st));
                if (plotTempData == true) {
                    addEntry(st, typeTemp, getddmmmyyyyformatdate(formattedDate));
                    tvTemp.setText(String.valueOf(st) + " \u00B0C");
                    plotTempData = false;
                }
            }

        }
    }

    @Override
    public void onPulseReceiveData(byte[] data) {
        String bpHex = bytesToHexString(data).replace(" ", "");
        int bpHexLength = (bpHex.length());
        Log.d("stridatalength", String.valueOf(bpHexLength));
        mPulseParser.add(data);
        Log.d("data=26", "=26");
    }

    @Override
    public void onScanStop() {
        mSearchDialog.stopSearch();
        if (mBtDevices.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.nodevicefound), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlECG) {
            if (Constant.checkPatientRegistered()) {
                showECGScreen();
            } else {
                showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);
            }
        } else if (v == rbtnVideoCall) {

            activity = this;
            showAppointmentBookAlert("Do you want to book video call appointment?", this);

        } else if (v == mScan) {
            buttonClickEventLog("SCAN", "HomeScreen", "ScanButtonClicked", "ManualScanning", activity);
            if (checkBluetooth()) {
                if (checkLocation()) {
                    // The scan is started and the dialog shown before the device lists are
                    // cleared. The adapter is then notified so the dialog starts out empty.
                    mBleControl.scanLeDevice(true, 1, getApplicationContext());
                    mSearchDialog.show();
                    mBtDevices.clear();
                    mBtDevicesValues.clear();
                    mFWDevices.clear();
                    mFWDevicesValues.clear();
                    mSpoDevices.clear();
                    mBtDevicesAdapter.notifyDataSetChanged();
                } else {
                    checkLocation();
                    // Runtime permission requests exist only from API 23 (M) on. Below that,
                    // location permission is granted at install.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                    }
                }
            } else {
                showPermissionAlert(getResources().getString(R.string.bluetoothServices), "", Constant.bluetoothSerivicesEnable);
            }
        } else if (v == rel_baby_detail) {
            buttonClickEventLog("BABYDETAIL", "HomeScreen", "BabyDetailClicked", "BabyDetailClicked", activity);
            if (Constant.checkPatientRegistered()) {
                Log.d("acode", Injection.getSharedPreference().getString("acode"));
                Intent intent = new Intent(getApplicationContext(), EditPatient.class);
                intent.putExtra("type", 1);
                // Result code 304 identifies the patient edit screen. The same code is used by the
                // remote monitor button with type 0, and type 1 here means editing the baby
                // details.
                activity.startActivityForResult(intent, 304);
            } else {
                Constant.cd = new ConnectionDetector(activity);
                Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
                if (Constant.isInternetPresent) {
                    Intent phone_number = new Intent(activity, PhoneNumberActivity.class);
                    startActivity(phone_number);
                } else {
                    showSnackBar("No Internet Connection");
                }
            }
        } else if (v == rel_temp) {
            buttonClickEventLog("FWPANEL", "HomeScreen", "FWPanelClicked", "FWPanelClicked", activity);
            // All four panels share the single counter k. A tap on one panel followed within 250
            // ms by a tap on another therefore also counts as a double tap, and it opens the
            // second panel's settings.
            if (Constant.checkPatientRegistered()) {
                if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                    // two taps within 250 ms open the settings screen
                    k++;
                    final Handler handle = new Handler();
                    final Runnable r = new Runnable() {

                        public void run() {
                            k = 0;
                        }
                    };
                    // The first tap schedules k to reset after 250 ms. A second tap before then
                    // reaches k == 2 and opens settings. Each tap creates its own Handler, so an
                    // earlier reset can still fire later.
                    if (k == 1) {
                        handle.postDelayed(r, 250);
                    } else if (k == 2) {
                        k = 0;
                        Intent intent = new Intent(getApplicationContext(), Settings.class);
                        // The settings screen chooses its page from this string extra: "0"
                        // temperature, "1" SpO2, "2" pulse, "3" the RPM panel.
                        intent.putExtra("type", "0");
                        startActivity(intent);
                    }
                }
            } else {
                showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);
            }
        } else if (v == rel_spo) {
            buttonClickEventLog("SpO2PANEL", "HomeScreen", "SpO2PanelClicked", "SpO2PanelClicked", activity);
            if (Constant.checkPatientRegistered()) {
                if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {

                    k++;

                    final Handler handle = new Handler();
                    final Runnable r = new Runnable() {

                        public void run() {
                            k = 0;
                        }
                    };
                    if (k == 1) {
                        handle.postDelayed(r, 250);
                    } else if (k == 2) {
                        k = 0;
                    /*
                         * Perform action on click
                         */
                        Intent intent = new Intent(getApplicationContext(), Settings.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }


                }
            } else {
                showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);
            }
        } else if (v == rel_bpm) {
            buttonClickEventLog("BPMPANEL", "HomeScreen", "BPMPanelClicked", "BPMPanelClicked", activity);
            if (Constant.checkPatientRegistered()) {
                if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                    k++;
                    final Handler handle = new Handler();
                    final Runnable r = new Runnable() {

                        public void run() {
                            k = 0;
                        }
                    };

                    if (k == 1) {
                        handle.postDelayed(r, 250);
                    } else if (k == 2) {
                        k = 0;
                    /*
                         * Perform action on click
                         */
                        Intent intent = new Intent(getApplicationContext(), Settings.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }


                }
            } else {
                showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);
            }
        } else if (v == rlRpm) {
            buttonClickEventLog("RPMPANEL", "HomeScreen", "RPMPanelClicked", "RPMPanelClicked", activity);
            if (Constant.checkPatientRegistered()) {
                if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                    k++;
                    final Handler handle = new Handler();
                    final Runnable r = new Runnable() {

                        public void run() {
                            k = 0;
                        }
                    };
                    if (k == 1) {
                        handle.postDelayed(r, 250);
                    } else if (k == 2) {
                        k = 0;
                    /*
                         * Perform action on click
                         */
                        Intent intent = new Intent(getApplicationContext(), Settings.class);
                        intent.putExtra("type", "3");
                        startActivity(intent);
                    }


                }
            } else {
                showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);
            }
        } else if (v == rbtnRemoteMonitor) {
            Intent intent = new Intent(getApplicationContext(), EditPatient.class);
            intent.putExtra("type", 0);
            activity.startActivityForResult(intent, 304);
        } else {
            // Any other clickable view only shows the registration prompt when no patient is
            // registered.
            if (!Constant.checkPatientRegistered()) {
                showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, activity);
            }
        }
    }

    /**
     * Opens the external ECG app through an explicit package and class name, passing patient
     * details as string extras. Age and gender are taken from the static fields pat_age and
     * gender, which this method does not refresh.
     */
    private void showECGScreen() {
        String doctor_id = Injection.getSharedPreference().getString("doctorid");
        pat_name = Injection.getSharedPreference().getString("patname");
        pat_id = Injection.getSharedPreference().getString("patid");
        pat_dob = Injection.getSharedPreference().getString("patdob");
        pat_sex = Injection.getSharedPreference().getString("gen");
        pat_date = Injection.getSharedPreference().getString("patdate");
        bed_no = Injection.getSharedPreference().getString("bedno");
        long epoch = System.currentTimeMillis();
        String patientID = pat_id;
        String patientName = pat_name;
        String patientAge = pat_age;
        String patientGender = gender;
        String eventId = "1";
        String username = "<KARDIOSCREEN_USERNAME>";
        String password = "<KARDIOSCREEN_PASSWORD>";
        String filePath = "/Download/ivital";
        boolean displayHistory = true;
        boolean retainPDF = false;
        String hypertension = "1";
        String diabetes_mellitus = "0";
        String ecgMode = "6";
        String vitals = "";
        String symptomshistory_json = "";
        String visitID = "";
        String mobile = "";

        // An empty JSONArray serializes as "[]", so the symptoms extra is an empty list rather
        // than an empty string.
        JSONArray s = new JSONArray();

        symptomshistory_json = s.toString();

        Intent intent = new Intent();
        intent.setClassName("com.imedrix.kardioscreen",
                "com.imedrix.kardioscreen.ui.kardioscreen.KardioScreenBridgeActivity");

        intent.setAction("android.intent.action.VIEW");


        intent.putExtra("eventId", eventId);
        intent.putExtra("UHID", patientID);
        intent.putExtra("patientName", patientName);
        intent.putExtra("age", patientAge);
        intent.putExtra("gender", patientGender);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("filePath", filePath);
        intent.putExtra("displayHistory", displayHistory);
        intent.putExtra("retainPDF", retainPDF);
        intent.putExtra("hypertension", hypertension);
        intent.putExtra("diabetes_mellitus", diabetes_mellitus);
        intent.putExtra("symptoms", symptomshistory_json);
        intent.putExtra("vitals", vitals);
        intent.putExtra("ecgMode", ecgMode);
        intent.putExtra("mobile_no", mobile);
        intent.putExtra("visitId", visitID);
        intent.putExtra("doctor_id", doctor_id);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setType("text/plain");
        intent.toUri(Intent.URI_INTENT_SCHEME);

        // If the target app is not installed, starting it throws. The fallback then opens the
        // developer's store page so the app can be installed.
        try {
            startActivityForResult(intent, INTENT_KARDIOSCREEN);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/"
                    + "developer?id=iMedrix+Systems")));

        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == rel_baby_detail) {
            if (Constant.checkPatientRegistered()) {
                PopupMenu popup = new PopupMenu(this, view);
                popup.getMenu().add("Delete");
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals("Delete")) {
                            Intent intent = new Intent(getApplicationContext(), AlertActivity.class);
                            startActivity(intent);
                        }
                        return false;
                    }
                });
            } else {
                HomeActivity.showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity,activity);

            }
        }
        return false;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    public static void showAlert(final String msg, final String typevalue, final int class_value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (typevalue.length() != 0) {
                                    if (typevalue.equals("bpmmin") || typevalue.equals("bpmmax")) {
                                        Constant.bpm_snooze = false;
                                        Log.d("bpm_value", String.valueOf(Constant.bpm_snooze) + " duration - " + Constant.bpm_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.bpm_snooze = true;
                                            }
                                        }, Constant.bpm_snz_dur);
                                    } else if (typevalue.equals("rpmmin") || typevalue.equals("rpmmax")) {
                                        Constant.rpm_snooze = false;
                                        Log.d("rpm_value", String.valueOf(Constant.rpm_snooze) + " duration - " + Constant.rpm_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.rpm_snooze = true;
                                            }
                                        }, Constant.rpm_snz_dur);
                                    } else if (typevalue.equals("spomin") || typevalue.equals("spomax")) {
                                        Constant.spo_snooze = false;
                                        Log.d("spo_value", String.valueOf(Constant.spo_snooze) + " duration - " + Constant.spo_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.spo_snooze = true;
                                            }
                                        }, Constant.spo_snz_dur);
                                    } else if (typevalue.equals("fwmin") || typevalue.equals("fwmax")) {
                                        Constant.fw_snooze = false;
                                        Log.d("fw_value", String.valueOf(Constant.fw_snooze) + " duration - " + Constant.fw_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.fw_snooze = true;
                                            }
                                        }, Constant.fw_snz_dur);
                                    }  else if (typevalue.equals("roxmin")) {
                                        Constant.ROXSNOOZE = false;
                                        Log.d("rox_value", String.valueOf(Constant.ROXSNOOZE) + " duration - "+ Constant.ROXSNOOZEDURATION);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.ROXSNOOZE = true;
                                            }
                                        }, Constant.ROXSNOOZEDURATION);
                                    }

                                }

                                if (typevalue.length() != 0) {
                                    if (typevalue.equals("bpmmin")) {
                                        Constant.bpm_min_count = 0;
                                        Constant.bpm_min_alertshow = 0;
                                    } else if (typevalue.equals("bpmmax")) {
                                        Constant.bpm_max_count = 0;
                                        Constant.bpm_max_alertshow = 0;
                                    } else if (typevalue.equals("rpmmin")) {
                                        Constant.rpm_min_count = 0;
                                        Constant.rpm_min_alertshow = 0;
                                    } else if (typevalue.equals("rpmmax")) {
                                        Constant.rpm_max_count = 0;
                                        Constant.rpm_max_alertshow = 0;
                                    } else if (typevalue.equals("spomin")) {
                                        Constant.spo_min_alertshow = 0;
                                        Constant.spo_min_count = 0;
                                    } else if (typevalue.equals("spomax")) {
                                        Constant.spo_max_alertshow = 0;
                                        Constant.spo_max_count = 0;
                                    } else if (typevalue.equals("fwmin")) {
                                        Constant.fw_min_alertshow = 0;
                                        Constant.fw_min_count = 0;
                                    } else if (typevalue.equals("fwmax")) {
                                        Constant.fw_max_alertshow = 0;
                                        Constant.fw_max_count = 0;
                                    }
                                    dialog.dismiss();
                                    if (mPlayer2 != null) mPlayer2.stop();
                                } else {
                                    dialog.dismiss();
                                    if (mPlayer2 != null) mPlayer2.stop();
                                }
                            }
                        }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (typevalue.length() != 0) {
                            if (typevalue.equals("bpmmin")) {
                                Constant.bpm_min_count = 0;
                                Constant.bpm_min_alertshow = 0;
                            } else if (typevalue.equals("bpmmax")) {
                                Constant.bpm_max_count = 0;
                                Constant.bpm_max_alertshow = 0;
                            } else if (typevalue.equals("rpmmin")) {
                                Constant.rpm_min_count = 0;
                                Constant.rpm_min_alertshow = 0;
                            } else if (typevalue.equals("rpmmax")) {
                                Constant.rpm_max_count = 0;
                                Constant.rpm_max_alertshow = 0;
                            } else if (typevalue.equals("spomin")) {
                                Constant.spo_min_alertshow = 0;
                                Constant.spo_min_count = 0;
                            } else if (typevalue.equals("spomax")) {
                                Constant.spo_max_alertshow = 0;
                                Constant.spo_max_count = 0;
                            } else if (typevalue.equals("fwmin")) {
                                Constant.fw_min_alertshow = 0;
                                Constant.fw_min_count = 0;
                            } else if (typevalue.equals("fwmax")) {
                                Constant.fw_max_alertshow = 0;
                                Constant.fw_max_count = 0;
                            }
                            dialog.dismiss();
                            if (mPlayer2 != null) mPlayer2.stop();
                        } else {
                            dialog.dismiss();
                            if (mPlayer2 != null) mPlayer2.stop();
                        }
                    }
                }).setIcon(R.drawable.alert_icon);
                thresholdDialog = builder.create();
                thresholdDialog.show();
            }
        });
    }

    public void showSyncAlert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(activity.getResources().getString(R.string.readytosync))
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBleControl.scanFeverWatchforAutoConnectLeDevice(true, 0, getApplicationContext());
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.alert_icon).show();


            }
        });
    }

    public static void showOutofRangeAlert() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialoglayout, null);
        builder.setView(dialogView);
        final TextView dialog_text = (TextView) dialogView.findViewById(R.id.tvmsg);
        Button rady_to_sync = (Button) dialogView.findViewById(R.id.btnnegative);
        Button ok = (Button) dialogView.findViewById(R.id.btnpositive);
        dialog_text.setText(activity.getResources().getString(R.string.outofrange));
        ok.setText("OK");
        rady_to_sync.setVisibility(View.GONE);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outofRangeDialog.dismiss();

            }
        });


        outofRangeDialog = builder.create();
        outofRangeDialog.setCancelable(false);
        outofRangeDialog.setTitle(activity.getResources().getString(R.string.app_name));
        outofRangeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    outofRangeDialog.dismiss();
                return false;
            }
        });
        outofRangeDialog.show();
    }

    public static void showDisconnectAlert(final String msg, final String typevalue) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }

                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (typevalue.length() != 0) {
                                    if (typevalue.equals("bpmmin")) {
                                        Constant.bpm_min_count = 0;
                                        Constant.bpm_min_alertshow = 0;
                                    } else if (typevalue.equals("bpmmax")) {
                                        Constant.bpm_max_count = 0;
                                        Constant.bpm_max_alertshow = 0;
                                    } else if (typevalue.equals("rpmmin")) {
                                        Constant.rpm_min_count = 0;
                                        Constant.rpm_min_alertshow = 0;
                                    } else if (typevalue.equals("rpmmax")) {
                                        Constant.rpm_max_count = 0;
                                        Constant.rpm_max_alertshow = 0;
                                    } else if (typevalue.equals("spomin")) {
                                        Constant.spo_min_alertshow = 0;
                                        Constant.spo_min_count = 0;
                                    } else if (typevalue.equals("spomax")) {
                                        Constant.spo_max_alertshow = 0;
                                        Constant.spo_max_count = 0;
                                    } else if (typevalue.equals("fwmin")) {
                                        Constant.fw_min_alertshow = 0;
                                        Constant.fw_min_count = 0;
                                    } else if (typevalue.equals("fwmax")) {
                                        Constant.fw_max_alertshow = 0;
                                        Constant.fw_max_count = 0;
                                    } else if (typevalue.equals("drop")) {

                                        float spomin = mSharedPreferences.getFloat("spomin", (float) 50.0);
                                        float spomax = mSharedPreferences.getFloat("spomax", (float) 100.0);
                                        float bpmmin = mSharedPreferences.getFloat("bpmmin", (float) 50.0);
                                        float bpmmax = mSharedPreferences.getFloat("bpmmax", (float) 100.0);
                                        String s = "SPO2 : (" + spomin + " - " + spomax + ") , \nPPM : (" + bpmmin + " - " + bpmmax + ")";

                                        String MailBody = BaseActivity.getFeedbackText() + ",\nSPO2 MACID: " + Constant.connectedSpo2Address + ",\nThreshold: " + s;
                                        sendFeedBack(activity, MailBody);
                                    }
                                    dialog.dismiss();
                                    mPlayer2.stop();

                                } else {
                                    dialog.dismiss();
                                    mPlayer2.stop();
                                }


                            }
                        }).setIcon(R.drawable.alert_icon).show();

            }
        });
    }

    public static void showVideoCallAlert(final String msg, final String a_id, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }

                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCallRingPlayer.stop();
                                dialog.cancel();
                                dialog.dismiss();
                                prgDialog.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        prgDialog.dismiss();

                                        pat_dob = Injection.getSharedPreference().getString("patdob");
                                        String strtimestamp = "";
                                        if (pat_dob.length() != 0) {
                                            strtimestamp = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
                                        }
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                                        SimpleDateFormat simpleDateformat1 = new SimpleDateFormat("dd");
                                        SimpleDateFormat simpleDateformat2 = new SimpleDateFormat("MM");
                                        SimpleDateFormat simpleDateformat3 = new SimpleDateFormat("yyyy");


                                        Date d1 = null;
                                        try {
                                            d1 = formatter.parse(strtimestamp);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            String vale_txt = String.valueOf(e);
                                            Log.d("vale_txt", vale_txt);
                                        }


                                        String date1 = simpleDateformat1.format(d1);
                                        String month1 = simpleDateformat2.format(d1);
                                        String year1 = simpleDateformat3.format(d1);


                                        // date of birth as yyyyMMdd, passed on as the call password
                                        dobyyyymmdd = year1 + month1 + date1;


                                        String dremail = Injection.getSharedPreference().getString("dmail");
                                        String accountemail = Injection.getSharedPreference().getString("accountemail");
                                        String islive = Injection.getSharedPreference().getString("islive");

                                        isVideoCallinProgress = true;
                                        Log.d("isVideocall1", String.valueOf(isVideoCallinProgress));
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        intent.putExtra("username", pat_id);
                                        intent.putExtra("password", dobyyyymmdd);
                                        intent.putExtra("appid", a_id);
                                        intent.putExtra("drid", Constant.doctorid);
                                        intent.putExtra("dremail", dremail);
                                        intent.putExtra("patname", pat_name);
                                        intent.putExtra("patgender", gender);
                                        intent.putExtra("patemail", accountemail);
                                        intent.putExtra("patage", pat_age);
                                        intent.putExtra("type", type);
                                        intent.putExtra("token", "");
                                        intent.putExtra("tokensecret", "");
                                        intent.putExtra("mode", islive);
                                        intent.putExtra("allowtojoin", "0");
                                        activity.startActivityForResult(intent, 230);
                                    }
                                }, 500);
                            }
                        }).setIcon(R.drawable.alert_icon);
                alertDialog = builder.create();

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        alertDialog = null;
                        mCallRingPlayer.stop();
                    }
                });
                if (!isVideoCallinProgress) {
                    if (mCallRingPlayer != null) {
                        if (!mCallRingPlayer.isPlaying()) {
                            mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                            mCallRingPlayer.setLooping(true);
                            mCallRingPlayer.start();
                        }

                    } else {
                        mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                        mCallRingPlayer.setLooping(true);
                        mCallRingPlayer.start();
                    }
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        });
    }

    public static void showP2PVideoCallAlert(final java.lang.String msg, final java.lang.String a_id, final int type) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name)).setMessage(msg).setIcon(activity.getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mCallRingPlayer.stop();
                        dialog.cancel();
                        dialog.dismiss();
                        prgDialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                java.lang.String values = "";
                                prgDialog.dismiss();

                                pat_dob = Injection.getSharedPreference().getString("patdob");

                                if (pat_dob.length() != 0)
                                    values = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");


                                SimpleDateFormat txt_DT = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat txt_dd = new SimpleDateFormat("dd");
                                SimpleDateFormat txt_mm = new SimpleDateFormat("MM");
                                SimpleDateFormat txt_YY = new SimpleDateFormat("yyyy");


                                Date dateupdt = null;
                                try {
                                    dateupdt = txt_DT.parse(values);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Log.d("vale_txt", java.lang.String.valueOf(e));
                                }
                                java.lang.String dd = txt_dd.format(dateupdt);
                                java.lang.String mm = txt_mm.format(dateupdt);
                                java.lang.String yyyy = txt_YY.format(dateupdt);

                                dobyyyymmdd = yyyy + mm + dd;

                                java.lang.String dremail = Injection.getSharedPreference().getString("dmail");
                                java.lang.String patemail = Injection.getSharedPreference().getString("accountemail");
                                java.lang.String ismode = Injection.getSharedPreference().getString("islive");

                                isVideoCallinProgress = true;

                                Log.d("isVideocall1", java.lang.String.valueOf(isVideoCallinProgress));

                                Intent motionPreview = new Intent(activity, MainActivity.class);
                                motionPreview.putExtra("username", pat_id);
                                motionPreview.putExtra("password", dobyyyymmdd);
                                motionPreview.putExtra("appid", a_id);
                                motionPreview.putExtra("drid", Constant.doctorid);
                                motionPreview.putExtra("dremail", dremail);
                                motionPreview.putExtra("patname", pat_name);
                                motionPreview.putExtra("patgender", gender);
                                motionPreview.putExtra("patemail", patemail);
                                motionPreview.putExtra("patage", pat_age);
                                motionPreview.putExtra("type", type);
                                motionPreview.putExtra("token", "");
                                motionPreview.putExtra("tokensecret", "");
                                motionPreview.putExtra("mode", ismode);
                                motionPreview.putExtra("allowtojoin", "0");
                                activity.startActivityForResult(motionPreview, 230);

                            }
                        }, 500);

                    }
                }).setIcon(R.drawable.alert_icon);

                p2palertDialog = builder.create();
                p2palertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        p2palertDialog = null;
                        mCallRingPlayer.stop();
                    }
                });
                if (!isVideoCallinProgress) {

                    if (mCallRingPlayer != null) {
                        if (!mCallRingPlayer.isPlaying()) {
                            mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                            mCallRingPlayer.setLooping(true);
                            mCallRingPlayer.start();
                        }
                    } else {
                        mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                        mCallRingPlayer.setLooping(true);
                        mCallRingPlayer.start();
                    }

                    p2palertDialog.setCancelable(true);
                    p2palertDialog.show();

                }
            }
        });
    }

    public static void showMissedVideoCallAlert(final java.lang.String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name)).setMessage(msg).setIcon(activity.getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mCallRingPlayer.stop();
                        dialog.cancel();
                        dialog.dismiss();
                        prgDialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                java.lang.String values = "";
                                prgDialog.dismiss();

                                pat_dob = Injection.getSharedPreference().getString("patdob");

                                if(pat_dob.length()!=0)
                                    values = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");


                                SimpleDateFormat txt_DT = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat txt_dd = new SimpleDateFormat("dd");
                                SimpleDateFormat txt_mm = new SimpleDateFormat("MM");
                                SimpleDateFormat txt_YY = new SimpleDateFormat("yyyy");


                                Date dateupdt = null;
                                try {
                                    dateupdt = txt_DT.parse(values);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Log.d("vale_txt", java.lang.String.valueOf(e));
                                }
                                java.lang.String dd = txt_dd.format(dateupdt);
                                java.lang.String mm = txt_mm.format(dateupdt);
                                java.lang.String yyyy = txt_YY.format(dateupdt);

                                dobyyyymmdd = yyyy + mm + dd;

                                java.lang.String dremail = Injection.getSharedPreference().getString("dmail");
                                java.lang.String patemail = Injection.getSharedPreference().getString("accountemail");
                                java.lang.String ismode = Injection.getSharedPreference().getString("islive");

                                isVideoCallinProgress = true;

                                Log.d("isVideocall1", java.lang.String.valueOf(isVideoCallinProgress));

                                Intent motionPreview = new Intent(activity, MainActivity.class);
                                motionPreview.putExtra("username", pat_id);
                                motionPreview.putExtra("password", dobyyyymmdd);
                                motionPreview.putExtra("appid", "");
                                motionPreview.putExtra("drid", Constant.doctorid);
                                motionPreview.putExtra("dremail", dremail);
                                motionPreview.putExtra("patname", pat_name);
                                motionPreview.putExtra("patgender", gender);
                                motionPreview.putExtra("patemail", patemail);
                                motionPreview.putExtra("patage", pat_age);
                                motionPreview.putExtra("type", 1);
                                motionPreview.putExtra("token", "");
                                motionPreview.putExtra("tokensecret", "");
                                motionPreview.putExtra("mode", ismode);
                                motionPreview.putExtra("allowtojoin", "1");
                                activity.startActivityForResult(motionPreview, 230);

                            }
                        }, 500);


                    }
                }).setIcon(R.drawable.alert_icon);

                p2palertDialog = builder.create();
                p2palertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        p2palertDialog = null;
                        mCallRingPlayer.stop();
                    }
                });

                if (!isVideoCallinProgress) {

                    if (mCallRingPlayer != null) {
                        if (!mCallRingPlayer.isPlaying()) {
                            mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                            mCallRingPlayer.setLooping(true);
                            mCallRingPlayer.start();
                        }
                    } else {
                        mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                        mCallRingPlayer.setLooping(true);
                        mCallRingPlayer.start();
                    }

                    p2palertDialog.setCancelable(true);
                    p2palertDialog.show();

                }
            }
        });
    }

    private void initPubNub(java.lang.String pub_Key, java.lang.String sub_key) {

        try {
            mPubNub = new Pubnub(pub_Key, sub_key, Constant.serverIsHttps);
            String hostPort = java.net.URI.create(Constant.server).getAuthority();
            mPubNub.setCacheBusting(false);
            mPubNub.setOrigin(hostPort.substring(0, hostPort.lastIndexOf('.')));
            mPubNub.setDomain(hostPort.substring(hostPort.lastIndexOf('.') + 1));

        } catch (Exception e) {
            Log.d("Exe", String.valueOf(e.getMessage()));
            crashlyticsLog(Tag + ":PubNubInitializeException : " + e.getMessage(), 0, Tag);

        }

    }

    /**
     * init PubNub Data Stream
     */

    private final void initPubNubs(java.lang.String channelname) {
        Constant.patid = Injection.getSharedPreference().getString("patid");

        PNConfiguration mPubNubConfig = new PNConfiguration();
        mPubNubConfig.setPublishKey("demo");
        mPubNubConfig.setSubscribeKey("demo");
        mPubNubConfig.setUuid(channelname);
        mPubNubConfig.setSecure(Constant.serverIsHttps);
        mPubNubConfig.setOrigin(java.net.URI.create(Constant.server).getAuthority());
        Log.d("channelname", channelname);
        mPubnub_DataStream = new PubNub(mPubNubConfig);

        mPubnub_DataStream.subscribe().channels(Arrays.asList(channelname)).execute();

        mPubnub_DataStream.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, final PNMessageResult message) {

                try {

                    Log.d("message_val", "message " + message.getMessage());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject messageObj = new JSONObject(java.lang.String.valueOf(message.getMessage()));
                                boolean is_patient = messageObj.has("patient_id");

                                if (is_patient) {
                                    java.lang.String patient_id = messageObj.getString("patient_id");
                                    Constant.patid = Injection.getSharedPreference().getString("patid");


                                    if (patient_id.equals(Constant.patid)) {


                                        java.lang.String dstate = messageObj.getString("dstate");
                                        if (dstate.equals("0")) {
                                            Injection.getSharedPreference().put("isuserrestricted", false);
                                            FragmentDrawer.applyUserRestriction(false);
                                            int orientation = activity.getResources().getConfiguration().orientation;

                                        } else if (dstate.equals("1")) {
                                            Injection.getSharedPreference().put("isuserrestricted", true);
                                            FragmentDrawer.applyUserRestriction(true);
                                            clearAllUIViews();
                                            deleteAllFiles();
                                            int orientation = activity.getResources().getConfiguration().orientation;
                                        }
                                    }

                                }


                            } catch (Exception e) {

                            }

                        }
                    });


                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                    Log.d("msg", java.lang.String.valueOf(e));
                }


            }

            @Override
            public void presence(PubNub pub, PNPresenceEventResult presence) {
                Log.d(TAG, "presence " + presence.toString());
            }
        });

    }

    /**
     * clear All textviews
     */

    private static void clearAllUIViews() {

        tvSPO.setText("-");
        tvBPM.setText("-");
        tvRR.setText("-");
        tvTemp.setText("-");
        tvTime.setText("");
        txtBpmData.setText("-");
        txtSpoData.setText("-");
        txtSpoTime.setText("");
        txtBpmTime.setText("");
        txtPiData.setText("");
        tvROXIndex.setText("");
        txtRpmData.setText("");
        txtRpmTime.setText("");
        bar_graph.setVisibility(View.GONE);
        relSensorColor.setBackground(null);
        ivBatteryLevel.setVisibility(View.GONE);
        txtTempData.setText("");
        txtTempTime.setText("");
        txtOffset.setText("");

    }

    /**
     * init Channel & Subscribed to  PubNub Channel
     */
    private final void initChannel(List<java.lang.String> channellistes) {
        mPubnub_DataStream.subscribe().channels(channellistes).withPresence().execute();
        mPubnub_DataStream.hereNow().channels(channellistes).async(new PNCallback<PNHereNowResult>() {
            @Override
            public void onResponse(final PNHereNowResult result, PNStatus status) {
                if (!status.isError()) {
                } else {
                }
            }
        });
    }

    public static boolean checkDeviceExist(java.lang.String mac_id) {
        db.open();
        boolean exist = db.getdeviceexist(mac_id) > 0;
        return exist;
    }

    public void gpsLocation() {
        checkLocation();
    }

    static int[] addElement(int[] a, int e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    public void publish(java.lang.String firmwarename, java.lang.String temperature, java.lang.String fwversion, float pi_val) {

        try {
            java.lang.String temp = temperature;

            Log.d("FWDatasPublish", temp + " , " + pi_val);

            if (!temp.equals("0.0")) {

                boolean is_patient = Injection.getSharedPreference().getBoolean("patreg");
                if (is_patient) {
                    if (pat_id.length() != 0)
                        publishOxyValuestoCloud(temp, getEpochTime(), pat_id, "", "", "", "", java.lang.String.valueOf(pi_val), "", Constant.convertCelciusToFerenhit(temp));
                }

            }
        } catch (Exception e) {
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:" + e.getMessage(), 0, Tag);
        }

    }

    public void publishSample() {

        try {
            java.lang.String clientid = Injection.getSharedPreference().getString("acode");
            Constant.patid = Injection.getSharedPreference().getString("patid");

            java.lang.String pubnub_channel = "get_settings_" + clientid.toLowerCase() + "_" + Constant.patid.toLowerCase();

            if (pat_id.length() == 0)
                pat_id = Constant.patid;

            JSONObject jsonData = new JSONObject();

            try {
                jsonData.put("patient_id", pat_id);
                jsonData.put("dstate", "1");
                jsonData.put("mode", "4");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPubNub.publish(pubnub_channel, jsonData, new BasicCallback());
        } catch (Exception e) {
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:" + e.getMessage(), 0, Tag);
        }
    }

    public static void publishtoCloud(java.lang.String dtype, java.lang.String ddata, java.lang.String dtimestamp, java.lang.String date) {

        if (pat_id.length() == 0)
            pat_id = Constant.patid;
        java.lang.String acode = Injection.getSharedPreference().getString("acode");
        if (acode.length() != 0) {
            java.lang.String api = Constant.cloudBaseUrl + Constant.updateDataApi + pat_id + "&did=" + getDeviceId_2() + "&ddata=" + ddata + "&acode=" + acode + "&dtype=" + dtype + "&dtimestamp=" + dtimestamp + "&date=" + date;
            new PublishtoCloud(api).execute();
        }
    }

    protected static void requestPermissions(java.lang.String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 3);

    }

    public static void sendTempMessage( java.lang.String a_val) {

        try {
            db.getalldoctors();

            java.lang.String dr_name = Injection.getSharedPreference().getString("slctdr");
            java.lang.String dr_mobno = Injection.getSharedPreference().getString("slctdrno");
            Injection.getSharedPreference().getString("slctdrmail");

            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
            java.lang.String timenew = dateFormat.format(date);

            java.lang.String strAlert =  "Dear " + dr_name + "Threshold Breach ! " + pat_id+ "/"+ txtPatName.getText().toString() +  " ,  Temperature  - " + a_val + "  @ " + timenew + " Live Monitoring Link - https://livemonitor.example";

            sendMessage(dr_mobno, strAlert);
            mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
            if (!isVideoCallinProgress)
                mPlayer2.start();

        } catch (Exception e) {

        }
    }

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
		try {


			// Only permissions[0] is inspected for the rationale and never-ask-again checks, so a
			// multi-permission request is judged by its first entry alone.
			if (permissions.length != 0) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						permissions[0])) {
					Log.d("Permission","Denaid");
				} else {
					int permissionCheck = ActivityCompat.checkSelfPermission(this,
							permissions[0]);
					// The rationale is false both for a fresh grant and for a permanent denial;
					// checking the grant status here tells the two apart.
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						Log.d("Permission","allowd");
					} else {
						// user has ticked never ask again
						Log.e("set to never ask again", java.lang.String.valueOf(permissions));

						Log.d("Permission","neveraskedagainclicked");
						// Reached when the first permission is still denied and the system will no
						// longer show its own prompt.
						showPermissionAlert(
								activity.getResources().getString(R.string.enablepermission),
								activity
						);
					}
				}

				// The request code decides the follow-up action: 3 is location plus storage, 2
				// makes directories, 4 and 5 also create CSV files, and 6 restarts scanning. Only
				// codes 3 and 6 depend on the grant result; for 2, 4 and 5 the work runs even if
				// the user denied.
				if (requestCode == 3) {

					// Only grantResults[0] is tested; the hasPermissions calls below re-check each
					// pair, so location and storage are handled on their own.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						if (HomeActivity.hasPermissions(HomeActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION,
								android.Manifest.permission.ACCESS_FINE_LOCATION)) {
							updateLocationtoCloud();
						}
						if (HomeActivity.hasPermissions(HomeActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							makeDirectories();
						}
					}

				} else if (requestCode == 2) {


					makeDirectories();

				} else if (requestCode == 4) {
					// Directories come first so the CSV files below have a folder to go into; the
					// files are created for indexes 1 to 6 in turn.
					makeDirectories();
					createCsvFile(1);
					createCsvFile(2);
					createCsvFile(3);
					createCsvFile(4);
					createCsvFile(5);
					createCsvFile(6);
				} else if (requestCode == 5) {

					makeDirectories();
					createCsvFile(0);
				}
				else if (requestCode == 6) {
					scanOnLoop();
				}
			}

		} catch (Exception ex) {
			Log.d("Excpermission",String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * The dialog is built on the UI thread because this can be called from a background or BLE
	 * callback. alertType selects what Accept and No do, and other values just close the dialog.
	 */
	public void showPermissionAlert(final java.lang.String msg, final java.lang.String extra, final int alertType) {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void run() {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= 21) {
					builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
				} else {
					builder = new AlertDialog.Builder(activity);
				}
				builder.setTitle(activity.getResources().getString(R.string.app_name))
						.setMessage(msg)
						.setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))

						.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (alertType == Constant.bluetoothSerivicesEnable) {
									setBluetooth(true);
								}
								else if(alertType == Constant.locationSerivicesEnable){
									checkLocation();

									// A runtime permission request only applies from API 23 (M);
									// earlier versions grant at install time.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


										requestPermissions(new java.lang.String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
												Manifest.permission.ACCESS_FINE_LOCATION});


									}
								}


							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (alertType == Constant.bluetoothSerivicesEnable) {
							BaseActivity.showMessage(getResources().getString(R.string.bluetoothServicesnot), -1, activity);
						}
						else if(alertType == Constant.locationSerivicesEnable){
							BaseActivity.showMessage(getResources().getString(R.string.locationServicesnot), -1, activity);
						}

						dialog.dismiss();
					}
				}).setIcon(R.drawable.alert_icon).show();

			}
		});
	}

	/**
	 * Paired devices are sorted by name: a name accepted by isOmronBPM is saved as type "5" and a
	 * name containing "meter+" as "4"; others, and devices with no name, are skipped.
	 */
	private void getPairedDevicesList() {
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();


		List<BluetoothDevice> refinedList = new ArrayList<BluetoothDevice>();
		refinedList.addAll(bondedDevices);
		java.lang.String name,address;
		for (int i = 0; i < refinedList.size(); i++) {
			Log.d("bondeditem", refinedList.get(i).getName()+" ---- "+refinedList.get(i).getAddress());
			name = refinedList.get(i).getName();
			address = refinedList.get(i).getAddress();
			if(name != null && isOmronBPM(name)){
				saveBleDevices("LORVERIO BP", address, "5");
			}
			else if(name != null && name.contains("meter+")){
				saveBleDevices("LORVERIO BGM", address, "4");
			}

		}
	}

	private void showManualDeviceList(){
		mBtDevicesAdapter = new DeviceListAdapter(this, mBtAllDevices);
		mManualSearchDialog = new ManualSearchDevicesDialog(this, mBtDevicesAdapter){

			@Override
			public void onSearchButtonClicked() {

				mBtAllDevices.clear();
				mBtAllDevicesValues.clear();
				mBtDevicesAdapter.notifyDataSetChanged();

				mBleControl.scanAutoLeDevice(true,1, getApplicationContext());
			}

			@Override
			public void onClickDeviceItem(int pos) {
				BluetoothDevice device = mBtAllDevices.get(pos);
				// Each entry in mBtAllDevicesValues is "offline/count" at the same index as its
				// device in mBtAllDevices, so both lists must be cleared and filled together. With
				// no '/', noofdatas stays "".
				java.lang.String[] output = mBtAllDevicesValues.get(pos).split("/");

				java.lang.String offlineenabled = output[0];

				java.lang.String noofdatas = "";

				if(output.length>1) {
					noofdatas = output[1];
				}
				mSharedPreferences = Application.getInstance().getApplicationContext()
						.getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
				boolean isFeverWatchMonitor = mSharedPreferences.getBoolean("fw_monitor", true);
				boolean isSpoMonitor = mSharedPreferences.getBoolean("spo_monitor", true);
				mSharedPreferences.getBoolean("rr_monitor", true);
				mSharedPreferences.getBoolean("kg_monitor", true);

				java.lang.String name = device.getName();
				java.lang.String address = device.getAddress();

				if (name.length() != 0) {
					if (name.equals("LORVERIO FEVERWATCH")) {
						if (isFeverWatchMonitor) {
							// The stored address is read before it and the offline flag are reset
							// below. A different, non-empty stored address means another
							// FeverWatch was paired before, so the user is asked before switching.
							java.lang.String storedfwaddress = mSharedPreferences.getString("FeverWatchAddress", "");
							mSharedPreferences.getBoolean("isFeverWatchOffline", false);
							Injection.getSharedPreference().put("isFeverWatchOffline", false);
							Injection.getSharedPreference().put("FeverWatchAddress", "");
							if (!storedfwaddress.equals(address) && storedfwaddress.length() != 0) {
								showAnotherDeviceAlert(device, address,offlineenabled,noofdatas,name);
							} else {
								connectWithFeverWatch(true, device,name,address,offlineenabled,noofdatas);
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable FeverWatch Monitor in Settings" , Constant.settingmainactivity,HomeActivity.activity);
							dismiss();
						}
					} else if(name.equals("MEDXING-SpO2")) {
						if (isSpoMonitor) {
							if (mBleControl.connect(device, false, "")) {
								saveBleDevices("LORVERIO SPO2", address, "1");

								Constant.isSpoConnected = true;
								db.open();
								// The deleted-device record is removed only when the count is
								// above 1; a single match stays.
								if(db.getdeleteddeviceexist(device.getAddress()) > 1){
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable SPO2 Monitor in Settings" , Constant.settingmainactivity,HomeActivity.activity);
							dismiss();
						}
					}

				}
			}

		};

		mManualSearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Cleared on any dismiss, whether by selection, message or back, so the list can
				// be shown again.
				Constant.isSearchListshown = false;
			}
		});
	}

	/**
	 * Sets latitude and longitude to the string "-1.0" when no last-known fix exists (a null
	 * Location), otherwise "0.0" remains only until the first call. A null provider from
	 * getBestProvider makes requestLocationUpdates throw.
	 */
	private static void getLocation() {
		LocationManager locationManager = (LocationManager)
				activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		java.lang.String bestProvider = locationManager.getBestProvider(criteria, true);
		locationManager.getLastKnownLocation(bestProvider);

		// The listener does nothing; registering it only asks the provider for fresh fixes so that
		// a later getLastKnownLocation is less likely to be null.
		locationManager.requestLocationUpdates(bestProvider, 0, 0, new LocationListener() {

			@Override
			public void onStatusChanged(java.lang.String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(java.lang.String provider) {

			}

			@Override
			public void onProviderDisabled(java.lang.String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {

			}
		});
		Location loc = locationManager.getLastKnownLocation(bestProvider);
		try {
			latitude = java.lang.String.valueOf(loc.getLatitude());
			longitude = java.lang.String.valueOf( loc.getLongitude()) ;
			Log.d("latlongi1",latitude+" , "+longitude);
		} catch (NullPointerException e) {
			latitude = java.lang.String.valueOf(-1.0);
			longitude = java.lang.String.valueOf(-1.0);
			Log.d("latlongi2",latitude+" , "+longitude);
		}


	}

	public static void showRegisterMessage(final java.lang.String msg, final int intentClass, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void run() {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= 21) {
					builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
				} else {
					builder = new AlertDialog.Builder(activity);
				}
				builder.setTitle("iVital+")
						.setMessage(msg)
						.setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (intentClass != -1) {
									if (intentClass == Constant.settingmainactivity) {
										Intent intent = new Intent(activity, SettingMain.class);
										activity.startActivity(intent);
									} else if (intentClass == Constant.registeractivity) {
										Constant.cd = new ConnectionDetector(activity);
										// get Internet status
										Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
										if (Constant.isInternetPresent) {
											Intent intent = new Intent(activity, PhoneNumberActivity.class);
											activity.startActivity(intent);
										} else {
											Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
										}
									} else if (intentClass == Constant.accesscodeactivity) {
										Intent intent = new Intent(activity, AccesscodeRegister.class);
										activity.startActivity(intent);
									} else if (intentClass == Constant.homeactivity) {
										// App data and preferences are wiped, then the splash
										// screen starts after 1 * 1000 ms = 1 second, which leaves
										// time for the clear to finish.
										Application.getInstance().clearApplicationData();
										Application.getInstance().getApplicationContext()
												.getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE)
												.edit().clear().apply();

										new Handler().postDelayed(new Runnable() { public void run() {
											Intent intent = new Intent(activity, SplashScreenActivity.class);
											activity.startActivity(intent);
											activity.finish();
										}
										}, 1 * 1000);

									}
								}

								dialog.dismiss();
							}
						}).setIcon(R.drawable.alert_icon).show();

			}
		});
	}

	private void getcurrentstoreversion(){


		try {

			// fetch every hour in normal mode
			long cacheExpiration = 3600;

			// If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
			// retrieve values from the service.
			if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
				cacheExpiration = 0;
			}

			mFirebaseRemoteConfig.fetch(cacheExpiration)
					.addOnCompleteListener(this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							if (task.isSuccessful()) {

								// After config data is successfully fetched, it must be activated before newly fetched
								// values are returned.
								mFirebaseRemoteConfig.activateFetched();


								// VERSION is the remote key name, compared against currentVersion,
								// which must be set before this callback runs or
								// displayVersionMessage fails.
								java.lang.String latestAppVersion=mFirebaseRemoteConfig.getString(VERSION);
								boolean forcestoreupdate=mFirebaseRemoteConfig.getBoolean("FORCE");
								boolean showupdatemessage=mFirebaseRemoteConfig.getBoolean("SHOWUPDATE");



								if(showupdatemessage){

									displayVersionMessage(latestAppVersion,forcestoreupdate);

								}

							}



						}
					});


		}
		catch (Exception e){

		}
	}

	private void displayVersionMessage(java.lang.String latestAppVersion,boolean forcestoreupdate) {
		try {

			Log.d("onlineversion",latestAppVersion);
			Log.d("currentversion",currentVersion);

			if(!forcestoreupdate){
				if((latestAppVersion != null) && (!latestAppVersion.isEmpty())){
					int zx = compareVersion(currentVersion, latestAppVersion);
					Log.d("version", java.lang.String.valueOf(zx));
					// Any difference shows the prompt, including when the installed version is
					// newer than the remote one (a result of 1), not only when it is older.
					if(zx != 0) {
						Dialog notifyDialog = new AlertDialog.Builder(this)
								.setTitle("iVital+")
								.setMessage("New Version Available on PlayStore Please Update")
								.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										Uri uri = Uri.parse("market://details?id=com.lorverio.ivital");
										Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
										myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
												Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										try {
											startActivity(myAppLinkToMarket);
										} catch (ActivityNotFoundException e) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lorverio.ivital")));
										}

									}
								})
								.setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
								.create();
						notifyDialog.show();

					}

				}
			}
			else{
				// In this branch the dialog cannot be cancelled and both buttons finish the
				// activity, so after a mismatch the user can only leave the screen.
				if((latestAppVersion != null) && (!latestAppVersion.isEmpty())){
					int zx = compareVersion(currentVersion, latestAppVersion);
					Log.d("version", java.lang.String.valueOf(zx));
					if(zx != 0) {
						Dialog notifyDialog = new AlertDialog.Builder(this)
								.setTitle("iVital+")
								.setMessage("New Version Available on PlayStore Please Update")
								.setCancelable(false)
								.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										Uri uri = Uri.parse("market://details?id=com.lorverio.ivital");
										Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
										myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
												Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										try {
											startActivity(myAppLinkToMarket);
										} catch (ActivityNotFoundException e) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lorverio.ivital")));
										}

										// Runs after the store is launched, or after the browser
										// fallback, so this screen is gone when the user comes
										// back.
										finish();

									}
								})
								.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								})
								.create();
						notifyDialog.show();

					}
				}
			}




		}
		catch (Exception e){
			Log.d("splashex",String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Returns -1, 0 or 1 by comparing dot-separated numeric parts left to right, so "1.2" against
	 * "1.2.0" gives 0 and "1.10" against "1.9" gives 1 because parts compare as integers, not
	 * text. Any non-numeric part, such as "1.2-beta", makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int compareVersion(java.lang.String version1, java.lang.String version2) {
		java.lang.String[] vals1 = version1.split("\\.");
		java.lang.String[] vals2 = version2.split("\\.");
		// compare part by part; a part missing in one version counts as zero
		for (int i = 0; i < vals1.length || i < vals2.length; i++) {
			if (i < vals1.length && i < vals2.length) {
				if (Integer.parseInt(vals1[i]) < Integer.parseInt(vals2[i])) {
					return -1;
				}
				if (Integer.parseInt(vals1[i]) > Integer.parseInt(vals2[i])) {
					return 1;
				}
			} else if (i < vals1.length) {
				if (Integer.parseInt(vals1[i]) != 0) {
					return 1;
				}
			} else if (i < vals2.length && Integer.parseInt(vals2[i]) != 0) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * With epoc true the view blinks forever until called again with false, which stops the
	 * animation and hides the view with GONE, so it takes up no layout space.
	 */
	protected static void blink(final View component, boolean epoc) {
		new Handler();
		if (epoc) {
			try {
				Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.blink);

				anim1.setRepeatCount(Animation.INFINITE);
				component.startAnimation(anim1);

			} catch (Exception c) {

			}
		}
		else {
			component.clearAnimation();
			component.setVisibility(View.GONE);
		}

	}

    /**
     * Looks for this patient's entry (matched on pat_id) in the appointment JSON array and decides
     * whether to book a new appointment with Constant.doctorid. It books when the patient's
     * details list is empty, or when none of its entries is a confirmed video call with this
     * doctor on the same calendar day as onlineDate. Otherwise it shows an alert. A null
     * SetAppointment does nothing at all, and the progress dialog is left as it is.
     */
    private void checkAppointmentCount(String SetAppointment,Date onlineDate){

        if (SetAppointment != null){
            try{
                ArrayList<HashMap> resultlist = new ArrayList<HashMap>();
                ArrayList<HashMap> appointmentlist = new ArrayList<HashMap>();
                JSONArray jarray = new JSONArray(SetAppointment);
                if (jarray.length() >0){
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);

                        if (c.has("mr_number")){

                            if (c.getString("mr_number").contentEquals(pat_id)){

                                JSONArray details = c.getJSONArray("details");
                                if(details.length()==0)
                                {
                                    String acode = Injection.getSharedPreference().getString("acode");
                                    String email = Injection.getSharedPreference().getString("accountemail");
                                    new BookAppointment(Constant.doctorid,acode,email,token,token_secret).execute();
                                }
                                else
                                {
                                    for (int j = 0; j < details.length(); j++) {
                                        JSONObject jobj = details.getJSONObject(j);
                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("status", "" + jobj.getString("status"));
                                        map.put("token", "" + jobj.getString("token"));
                                        String time = "";
                                        SimpleDateFormat isoformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                                        SimpleDateFormat isoformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.ENGLISH);
                                        isoformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        // The slot arrives as "yyyy-MM-dd HH:mm:ss". A "Z" is
                                        // appended and the space is replaced so that it fits the
                                        // ISO pattern, for example "yyyy-MM-dd HH:mm:ss" becomes
                                        // "yyyy-MM-ddTHH:mm:ssZ". If the entry has no slot, time
                                        // is just "Z". Both parses then throw, and the outer catch
                                        // ends the whole scan.
                                        if (jobj.has("slot")) {
                                            time = jobj.getString("slot");
                                            time = (time + "Z").replace(" ", "T");
                                        }
                                        // Whole-second slots parse with isoformat. Slots carrying
                                        // six fractional digits fail that parse and are retried
                                        // with the microsecond pattern in isoformat1.
                                        try {
                                            slotdates = isoformat.parse(time);
                                        } catch (ParseException e) {
                                            Log.e(TAG, "" + e.getMessage());
                                            slotdates = isoformat1.parse(time);
                                        }
                                        map.put("slot", "" + isoformat.format(slotdates));

                                        String withdoc;
                                        if (jobj.has("with_doctor_id")) {
                                            withdoc = jobj.getString("with_doctor_id");
                                        } else
                                            withdoc = "";
                                        map.put("doctor_id", "" + withdoc);
                                        map.put("onlinedate", "" + sdftime.format(onlineDate));


                                        // Only entries whose doctor id matches Constant.doctorid
                                        // and whose trimmed type is "video_call" count. An entry
                                        // without with_doctor_id gets an empty id and never
                                        // matches, unless doctorid is empty too.
                                        if(withdoc.contentEquals(Constant.doctorid) && jobj.getString("type").trim().contentEquals("video_call")) {
                                            map.put("type", "Video Call");
                                            String inmode = jobj.getString("status");

                                            if(inmode.trim().contentEquals("confirmed")) {

                                            // Days are compared as "yyyy-MM-dd" strings, so the
                                            // time of day is ignored. Tomorrow is checked first,
                                            // so a slot dated tomorrow goes into appointmentlist
                                            // and never into resultlist.
                                            Date currntdate = Constant.incrementDateByOne(onlineDate);

                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                                            Log.d(TAG, "current Date = " +sdftime.format(onlineDate));
                                            Log.d(TAG, "check date = " +sdftime.format(slotdates));
                                            // A slot on the day after onlineDate is only collected
                                            // here. It does not block a new booking.
                                            if(sdf.format(currntdate).contentEquals(sdf.format(slotdates)))
                                            {
                                                Log.d(TAG, "TOMORROW");
                                                map.put("appointmentid", jobj.getString("id"));
                                                appointmentlist.add(map);
                                            }
                                            else if(sdf.format(onlineDate).contentEquals(sdf.format(slotdates)))
                                            {
                                                Log.d(TAG, "TODAY");
                                                String appointmentdoc = Injection.getSharedPreference().getString("dmail");
                                                String Appmt_id =jobj.getString("id");
                                                map.put("appointmentid", jobj.getString("id"));

                                                resultlist.add(map);
                                            }
                                        }
                                        }

                                        // The booking decision is made once, after the last entry
                                        // has been examined, so every entry has had a chance to
                                        // add to resultlist first.
                                        if(j==details.length()-1)
                                        {
                                            if(resultlist.size()<1)
                                            {
                                                String acode = Injection.getSharedPreference().getString("acode");
                                                String email = Injection.getSharedPreference().getString("accountemail");
                                                new BookAppointment(Constant.doctorid,acode,email,token,token_secret).execute();
                                            }
                                            else
                                            {
                                                showAlert("Already you have appointment!!", String.valueOf(activity), -1);
                                            }
                                        }


                                    }
                                }


                            }

                        }
                    }
                }

                // Both lists are local and only their sizes are logged. Nothing outside this
                // method reads them.
                Log.d(TAG, "Appointment Array Size = " +resultlist.size()+", "+appointmentlist.size());
            }catch (JSONException e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            catch (Exception e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            finally{
                hideProgressDialog();
            }

        }

    }

    /**
     * For this patient, this method examines only the first details entry. If that entry is a
     * confirmed video call with Constant.doctorid slotted for the same day as date, it starts
     * DrVideoCallStatus with the stored token, token secret and emails. An empty details list
     * starts P2PCallStatus with status 0 instead. A slot dated tomorrow only logs.
     */
    private void setVideoCard(String SetAppointment,Date date)
    {
        if (SetAppointment != null) {
            try {
                ArrayList<HashMap> resultlist = new ArrayList<HashMap>();
                ArrayList<HashMap> appointmentlist = new ArrayList<HashMap>();
                JSONArray jarray = new JSONArray(SetAppointment);
                if(jarray.length()>0) {
                    SimpleDateFormat isoformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                    SimpleDateFormat isoformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.ENGLISH);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);

                        if (c.has("mr_number")) {

                            if (c.getString("mr_number").contentEquals(pat_id)) {

                                JSONArray details = c.getJSONArray("details");
                                if (details.length() == 0) {
                                    String email = Injection.getSharedPreference().getString("accountemail");
                                    String dmail = Injection.getSharedPreference().getString("dmail");
                                    String docid = Injection.getSharedPreference().getString("doctorid");
                                    String acode = Injection.getSharedPreference().getString("acode");
                                    // These lines refresh the static token and token_secret from
                                    // shared preferences before the async call. Later calls that
                                    // read these fields then see the stored values.
                                    token = Injection.getSharedPreference().getString("token");
                                    token_secret = Injection.getSharedPreference().getString("tokensecret");
                                    new P2PCallStatus(docid, acode, email, token, token_secret, dmail, 0).execute();
                                } else {
                                    // only the first appointment entry is checked
                                    for (int j = 0; j < details.length(); j++) {
                                        // Because of this guard, entries after index 0 are skipped
                                        // even though the loop runs over the whole array.
                                        if (j < 1) {
                                            JSONObject jobj = details.getJSONObject(j);
                                            HashMap<String, String> map = new HashMap<>();


                                            String time = "";

                                            // The GMT zone is set on the shared isoformat on every
                                            // pass. The same formatter parses the slot and formats
                                            // it back into map.
                                            isoformat.setTimeZone(TimeZone.getTimeZone("GMT"));

                                            map.put("status", "" + jobj.getString("status"));
                                            map.put("token", "" + jobj.getString("token"));
                                            if (jobj.has("slot")) {
                                                time = jobj.getString("slot");
                                                time = (time + "Z").replace(" ", "T");
                                            }

                                            try {

                                                slotdates = isoformat.parse(time);
                                            } catch (ParseException e) {
                                                Log.e(TAG, "" + e.getMessage());
                                                slotdates = isoformat1.parse(time);
                                            }
                                            map.put("slot", "" + isoformat.format(slotdates));

                                            String withdoc;
                                            if (jobj.has("with_doctor_id")) {
                                                withdoc = jobj.getString("with_doctor_id");
                                            } else
                                                withdoc = "";
                                            map.put("doctor_id", "" + withdoc);
                                            map.put("onlinedate", "" + sdftime.format(date));

                                            String doctids = Constant.doctorid;
                                            Log.d("doctroids",""+doctids+" , "+withdoc);
                                            if (withdoc.contentEquals(doctids) && jobj.getString("type").trim().contentEquals("video_call")) {
                                                map.put("type", "Video Call");
                                                String inmode = jobj.getString("status");

                                                if (inmode.trim().contentEquals("confirmed")) {

                                                    // As in checkAppointmentCount, the tomorrow check
                                                    // runs before the today check. Both compare
                                                    // "yyyy-MM-dd" strings.
                                                    Date currntdate = Constant.incrementDateByOne(date);

                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                                                    Log.d(TAG, "current Date = " + sdftime.format(date));
                                                    Log.d(TAG, "check date = " + sdftime.format(slotdates));
                                                    if (sdf.format(currntdate).contentEquals(sdf.format(slotdates))) {
                                                        Log.d(TAG, "TOMORROW");
                                                    } else if (sdf.format(date).contentEquals(sdf.format(slotdates))) {
                                                        Log.d(TAG, "TODAY");
                                                        String appointmentdoc = Injection.getSharedPreference().getString("dmail");
                                                        String Appmt_id = jobj.getString("id");
                                                        String email = Injection.getSharedPreference().getString("accountemail");
                                                        token = Injection.getSharedPreference().getString("token");
                                                        token_secret = Injection.getSharedPreference().getString("tokensecret");
                                                        Log.d("video call status token", "token loaded: " + (token != null));
                                                        // drVideoCallStatusListener is a public static
                                                        // field. It is passed as it stands at this moment
                                                        // and may be null if no one has assigned it yet.
                                                        new DrVideoCallStatus(activity, token, token_secret, email, doctids, appointmentdoc, Appmt_id, drVideoCallStatusListener).execute();
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }

                            }

                        }
                    }
                }
                Log.d(TAG, "Appointment Array Size = " +resultlist.size()+", "+appointmentlist.size());
            }catch (JSONException e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            catch (Exception e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            finally{
                hideProgressDialog();
            }
        }
    }

    /**
     * The method is static, so it can be called from async classes. It is a no-op when prgbar is
     * null or not showing.
     */
    public static void hideProgressDialog() {
        if (prgbar != null) {
            if (prgbar.isShowing()) {
                prgbar.dismiss();
            }
        }
    }

    /**
     * Creates the PubNub client, with TLS when the server setting is https, and uses channelName
     * both as the client UUID and as the single channel it subscribes to. Its listener reacts to
     * JSON messages that have a "message" key.
     */
    private final void initTelePubNubs(String channelName) {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setPublishKey(Constant.pubnub_publishkey);
        pnConfiguration.setSubscribeKey(Constant.pubnub_subscribekey);
        pnConfiguration.setUuid(channelName);
        pnConfiguration.setSecure(Constant.serverIsHttps);
        pnConfiguration.setOrigin(java.net.URI.create(Constant.server).getAuthority());
        Log.d("channelname", channelName);
        mPubnubTele_DataStream = new PubNub(pnConfiguration);
        mPubnubTele_DataStream.subscribe().channels(Arrays.asList(channelName)).execute();

        // The callback is stored in a static field. It is attached to the client only at the end
        // of this method.
        telecallback = new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {


                try {

                    String demail1 = Injection.getSharedPreference().getString("dmail");
                    Log.d("message_tele", "message " + message.getMessage()+" - "+demail1);
                    // The dialogs and media player touched below are UI objects, so message
                    // handling is moved onto the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(message.getMessage()));
                                // Messages without a "message" key are ignored. Malformed JSON is
                                // only printed.
                                if (jsonObject.has("message")) {
                                    if (alertDialog == null) {
                                        String senderemail = "";
                                        String vmessage = jsonObject.getString("message");
                                        if (jsonObject.has("sender")) {
                                            senderemail = jsonObject.getString("sender");
                                        }
                                        if (vmessage.equals("cancel_ecall")) {
                                        } else if (vmessage.equals("pick") && (senderemail.equals(demail1))) {

                                            // The p2palertDialog null check keeps a repeated
                                            // "pick" from stacking a second call prompt.
                                            if (p2palertDialog == null) {
                                                String msg = "Doctor is like to connect video call please join!!";
                                                Log.d("dialogsh1", "dialogsh");
                                                showP2PVideoCallAlert(msg, "", 1);
                                            }

                                        } else if (vmessage.equals("cancel") && (senderemail.equals(demail1))) {
                                            // a cancel from the doctor needs no action here
                                        } else if (vmessage.equals("peer-room-ended")) {

                                            String demail = Injection.getSharedPreference().getString("dmail");
                                            String docid = Injection.getSharedPreference().getString("doctorid");
                                            String email = Injection.getSharedPreference().getString("accountemail");
                                            String acode = Injection.getSharedPreference().getString("acode");
                                            token = Injection.getSharedPreference().getString("token");
                                            token_secret = Injection.getSharedPreference().getString("tokensecret");
                                            // The call status is refreshed only when a connection
                                            // is present. Without one, a room-ended event is
                                            // dropped.
                                            if (isInternetPresent()) {
                                                new getP2PCallStatus(docid, acode, email, token, token_secret, demail).execute();
                                            }

                                        }
                                    }else{

                                        // This path runs when another alert is already open. The
                                        // alert is closed, the ringtone stops and a progress
                                        // dialog is shown. The message is then handled after 500
                                        // ms. It requires mCallRingPlayer and prgDialog to be
                                        // non-null, or the handler throws.
                                        if (p2palertDialog == null) {
                                            alertDialog.cancel();
                                            alertDialog = null;
                                            mCallRingPlayer.stop();
                                            prgDialog.show();

                                            // The values are copied into final locals so that the
                                            // delayed Runnable can read them after this block has
                                            // returned.
                                            final String finalMessage = jsonObject.getString("message");
                                            String finalSenderemail = "";
                                            if (jsonObject.has("sender")) {
                                                finalSenderemail = jsonObject.getString("sender");
                                            }
                                            final String finalSenderemail1 = finalSenderemail;
                                            // new Handler() with no Looper argument binds to the
                                            // current thread's Looper. That thread is the main one
                                            // here, because of runOnUiThread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {


                                                    prgDialog.dismiss();
                                                    if (finalMessage.equals("cancel_ecall")) {
                                                    } else if (finalMessage.equals("pick") && (finalSenderemail1.equals(demail1))) {

                                                        // In this delayed path, "pick" shows the prompt only
                                                        // when a P2P alert object already exists and is
                                                        // hidden.
                                                        if (p2palertDialog != null) {
                                                            if (!p2palertDialog.isShowing()) {
                                                                String msg = "Doctor is like to connect video call please join!!";
                                                                showP2PVideoCallAlert(msg, "", 1);
                                                                Log.d("dialogsh", "dialogsh");
                                                            }
                                                        }
                                                    } else if (finalMessage.equals("cancel") && (finalSenderemail1.equals(demail1))) {
                                                        // a cancel from the doctor needs no action here
                                                    } else if (finalMessage.equals("peer-room-ended")) {

                                                        String demail = Injection.getSharedPreference().getString("dmail");
                                                        String docid = Injection.getSharedPreference().getString("doctorid");
                                                        String email = Injection.getSharedPreference().getString("accountemail");
                                                        String acode = Injection.getSharedPreference().getString("acode");
                                                        token = Injection.getSharedPreference().getString("token");
                                                        token_secret = Injection.getSharedPreference().getString("tokensecret");
                                                        if (isInternetPresent()) {
                                                            new getP2PCallStatus(docid, acode, email, token, token_secret, demail).execute();
                                                        }

                                                    }


                                                }
                                            }, 500);
                                        }

                                    }


                                }
                            }catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });

                }catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                    Log.d("msg",""+e);
                }

                }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                Log.d(TAG, "presence " + presence.toString());
            }
        };

        mPubnubTele_DataStream.addListener(telecallback);
    }

    /**
     * Subscribes the existing client to extra channels with presence, so join and leave events
     * reach presence(). initTelePubNubs must have run first, because mPubnubTele_DataStream is
     * null until then.
     */
    private final void initTeleChannel(List<String> channellist) {

        mPubnubTele_DataStream.subscribe().channels(channellist).withPresence().execute();
        // The hereNow result is requested, but neither the error branch nor the success branch
        // does anything with it.
        mPubnubTele_DataStream.hereNow()
                .channels(channellist).async(new PNCallback<PNHereNowResult>() {
                    @Override
                    public void onResponse(PNHereNowResult result, PNStatus status) {
                        if (status.isError()) {

                        } else {

                        }
                    }
                });

    }

    /**
     * Creation takes several calls. The root ivital/Datas folder must already exist, or nothing
     * happens. If the per-type folder is missing, this call only creates that folder and returns
     * without a file. The CSV file and its header row are made on a later call, once the folder is
     * there. Any exception, including a failed createNewFile, is dropped silently.
     */
    protected void createCsvFile(int flag) {
        makeDirectories();
        File externalfile1 = Environment.getExternalStorageDirectory();
        // On Android 10 (Q) and later, files go under the app's own documents folder from
        // getExternalFilesDir. Earlier releases use the root of shared external storage. This
        // expression needs the static activity field to be set first, otherwise it throws a
        // NullPointerException. The same path rule is repeated in every method below, so all of
        // them must stay in step.
        File externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        Constant.patname = Injection.getSharedPreference().getString("patname");
        Constant.patid = Injection.getSharedPreference().getString("patid");

        try {
            File patfile = new File(externalfile, "/ivital/Datas");
            if (flag == 0) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/FWDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        // mk file
                        File file = new File(externalfile, "/ivital/Datas/FWDatas/lorverio_ivital_FW_TEMP_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            // Within each outer flag branch, only the inner branch with the same
                            // flag can run, because flag does not change. The other inner cases
                            // are never reached from that branch.
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 1) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/SpODatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/SpODatas/lorverio_ivital_OXI_SpO2_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 2) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/BPMDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/BPMDatas/lorverio_ivital_OXI_HR_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 3) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/RPMDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/RPMDatas/lorverio_ivital_OXI_RPM_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }

                        }
                    }
                }

            } else if (flag == 4) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/ROXDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/ROXDatas/lorverio_ivital_OXI_ROX_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 5) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/BGMDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/BGMDatas/lorverio_ivital_BGM_" + Constant.patid + "_" + Constant.patname + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 6) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/BPDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/BPDatas/lorverio_ivital_BP_" + Constant.patid + "_" + Constant.patname + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                // This BGM label is inside the flag 6 branch, so it never runs.
                                // New BGM files get the plain "BGM" header written at the flag 5
                                // branch above.
                                insertCsvFile(flag, "Date/Time", "BGM ((mmol/L) / (mg/dL) / Taken Time)", Long.parseLong("0"));
                            } else if (flag == 6) {
                                // This is the header every new BP file gets from createCsvFile.
                                // insertCsvFile writes the shorter "BP" label when it creates the
                                // file itself.
                                insertCsvFile(flag, "Date/Time", "BP (SYS / DIA / PULSE)", Long.parseLong("0"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each flag from 0 to 6 selects one data folder and file name. Flags 0 to 4 build a file name
     * that ends with getDate(), so each of those files holds one day. Flags 5 and 6 leave the date
     * out, so one BGM or BP file keeps growing across days for the same patient id and name. A
     * flag outside 0 to 6 leaves file null. The time parameter is not read here.
     */
    public static void insertCsvFile(int flag, java.lang.String field1, java.lang.String field2, long time) {
        File externalfile = Environment.getExternalStorageDirectory();
        externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        // The patient name and id are reloaded from shared preferences on every call, so a change
        // of patient takes effect on the next row written. Both values go directly into the file
        // name.
        Constant.patname = Injection.getSharedPreference().getString("patname");
        Constant.patid = Injection.getSharedPreference().getString("patid");

        Log.d("insertvalues", flag + " , " + field2);

        // When the "isuserrestricted" preference is true, nothing is written or created.
        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            File file = null;
            if (flag == 0) {

                file = new File(externalfile, "/ivital/Datas/FWDatas/lorverio_ivital_FW_TEMP_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 1) {
                file = new File(externalfile, "/ivital/Datas/SpODatas/lorverio_ivital_OXI_SpO2_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 2) {
                file = new File(externalfile, "/ivital/Datas/BPMDatas/lorverio_ivital_OXI_HR_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 3) {
                file = new File(externalfile, "/ivital/Datas/RPMDatas/lorverio_ivital_OXI_RPM_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 4) {
                file = new File(externalfile, "/ivital/Datas/ROXDatas/lorverio_ivital_OXI_ROX_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 5) {
                file = new File(externalfile, "/ivital/Datas/BGMDatas/lorverio_ivital_BGM_" + Constant.patid + "_" + Constant.patname + ".csv");

            } else if (flag == 6) {
                file = new File(externalfile, "/ivital/Datas/BPDatas/lorverio_ivital_BP_" + Constant.patid + "_" + Constant.patname + ".csv");
            }

            try {

                if (file.exists()) {
                    // A record is appended only when exist(field1, file) returns false. With
                    // field1 as the Date/Time value, a second write under the same first column
                    // does not add a row.
                    if (!exist(field1, file)) {
                        java.lang.String[] record = {field1, field2};
                        // The FileWriter is opened with append set to true, so earlier rows stay
                        // in place and each call adds one record at the end.
                        CSVWriter writer = new CSVWriter(new FileWriter(file.getAbsoluteFile(), true));
                        // feed in your array (or convert your data to an array)
                        writer.writeNext(record);
                        writer.close();
                    }

                } else {

                    // When the file is missing, it is created first. The header row is then
                    // written by calling this method again with "Date/Time" and the column label.
                    // That inner call finds the file present and appends through the exists
                    // branch, so the recursion is one level deep. The field1 and field2 passed
                    // into this outer call are not written during this call.
                    file.createNewFile();
                    if (flag == 0) {
                        insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                    } else if (flag == 1) {
                        insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                    } else if (flag == 2) {
                        insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                    } else if (flag == 3) {
                        insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                    } else if (flag == 4) {
                        insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                    } else if (flag == 5) {
                        insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                    } else if (flag == 6) {
                        insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                    }

                }


            } catch (Exception e) {

            }
        }
    }

    /**
     * This works like insertCsvFile, except the caller passes the date part of the file name
     * instead of taking it from getDate(), so rows can go into a file for another day. Only flags
     * 0 to 4 are handled; 5 and 6 leave file null. Constant.patid and Constant.patname are used as
     * they stand and are not reloaded from shared preferences here.
     */
    public static void insertOfflineDataintoCsvFile(int flag, java.lang.String field1, java.lang.String field2, java.lang.String date) {
        File externalfile = Environment.getExternalStorageDirectory();
        externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            File file = null;
            if (flag == 0) {
                file = new File(externalfile, "/ivital/Datas/FWDatas/lorverio_ivital_FW_TEMP_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 1) {
                file = new File(externalfile, "/ivital/Datas/SpODatas/lorverio_ivital_OXI_SpO2_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 2) {
                file = new File(externalfile, "/ivital/Datas/BPMDatas/lorverio_ivital_OXI_HR_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 3) {
                file = new File(externalfile, "/ivital/Datas/RPMDatas/lorverio_ivital_OXI_RPM_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 4) {
                file = new File(externalfile, "/ivital/Datas/ROXDatas/lorverio_ivital_OXI_ROX_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            }

            try {
                if (file.exists()) {
                    if (!exist(field1, file)) {
                        java.lang.String[] record = {field1, field2};
                        CSVWriter writer = new CSVWriter(new FileWriter(file.getAbsoluteFile(), true));
                        // feed in your array (or convert your data to an array)
                        writer.writeNext(record);
                        writer.close();
                    }

                } else {
                    // The header for a new file is written through insertCsvFile. That method
                    // builds its own path from getDate() rather than from the date passed in here.
                    file.createNewFile();
                    if (flag == 0) {
                        insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                    } else if (flag == 1) {
                        insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                    } else if (flag == 2) {
                        insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                    } else if (flag == 3) {
                        insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                    } else if (flag == 4) {
                        insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                    }

                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Deletes the whole ivital/Datas tree, including every patient's files, and then rebuilds the
     * empty folder layout. If the deletion fails, the IOException is only printed, and the folders
     * are not rebuilt.
     */
    public static void deleteAllFiles() {
        File externalfile = Environment.getExternalStorageDirectory();
        externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        File target = new File(externalfile, "/ivital/Datas");
        if (target.isDirectory()) {
            try {
                // deleteDirectory removes the folder and everything inside it.
                org.apache.commons.io.FileUtils.deleteDirectory(target);
                makeDirectories();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File.createTempFile adds a generated part between the prefix and ".jpg", so the name is
     * unique each time. The prefix must be at least three characters long, or an
     * IllegalArgumentException is thrown.
     */
    private static File creategalleryImage(java.lang.String imageFileName) throws IOException {
        File image = File.createTempFile(imageFileName, ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

        Log.d("FileImagePath", image.getAbsolutePath());
        return image;

    }

    /**
     * Builds the full folder layout and is safe to call repeatedly, because each folder is created
     * only when missing. mkdirs also creates any missing parent folders.
     */
    public static void makeDirectories() {
        File externalfile1 = Environment.getExternalStorageDirectory();
        File externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        File externalfile2 = Environment.getExternalStorageDirectory();
        // This Download folder always sits under shared external storage, whatever the Android
        // version, unlike the app-specific root used for everything else here.
        File dir1 = new File(externalfile2, "/Download/ivital/");
        if (!dir1.exists())
            dir1.mkdirs();

        File dir = new File(externalfile, "/ivital/");

        Log.d("createfolder1", java.lang.String.valueOf(dir));
        if (!dir.exists()) {

            Log.d("createfolder2", java.lang.String.valueOf(dir.mkdirs()));

            File dir2 = new File(externalfile, "/ivital/Logs");
            if (!dir2.exists()) {
                dir2.mkdirs();
            }
        } else {
            File dir2 = new File(externalfile, "/ivital/Logs");
            if (!dir2.exists()) {
                dir2.mkdirs();
            }

        }

        if (!dir.exists()) {
            dir.mkdirs();

            File dir1Data = new File(externalfile, "/ivital/Datas");
            if (!dir1Data.exists())
                dir1Data.mkdirs();

        } else {
            File dir1Data = new File(externalfile, "/ivital/Datas");
            if (!dir1Data.exists())
                dir1Data.mkdirs();

        }

        if (new File(externalfile, "/ivital/Datas").exists()) {
            File dir3 = new File(externalfile, "/ivital/Datas/FWDatas");
            if (!dir3.exists())
                dir3.mkdirs();

            File dir4 = new File(externalfile, "/ivital/Datas/SpODatas");
            if (!dir4.exists())
                dir4.mkdirs();

            File dir5 = new File(externalfile, "/ivital/Datas/BPMDatas");
            if (!dir5.exists())
                dir5.mkdirs();

            File dir6 = new File(externalfile, "/ivital/Datas/RPMDatas");
            if (!dir6.exists())
                dir6.mkdirs();

            File dir7 = new File(externalfile, "/ivital/Datas/ROXDatas");
            if (!dir7.exists())
                dir7.mkdirs();


            File dir8 = new File(externalfile, "/ivital/Datas/BGMDatas");
            if (!dir8.exists())
                dir8.mkdirs();

            File dir9 = new File(externalfile, "/ivital/Datas/BPDatas");
            if (!dir9.exists())
                dir9.mkdirs();
        }
    }

    /**
     * The survey session is started only when there is an internet connection and the "patreg"
     * flag is true. In every other case the user sees a toast and nothing else happens.
     */
    public static void callSurvey() {
        Constant.cd = new ConnectionDetector(HomeActivity.activity);
        Constant.isInternetPresent = Constant.cd.isConnectingToInternet();

        if (Constant.isInternetPresent) {
            boolean isregisteredPatient = Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", java.lang.String.valueOf(isregisteredPatient));
            if (isregisteredPatient) {
                try {
                    // The progress bar is shown before any of the steps that can fail. Nothing in
                    // this method hides it again.
                    showProgressbar(activity, "Please Wait!!", 0);
                    java.lang.String accountemail = Injection.getSharedPreference().getString("accountemail");
                    pat_dob = Injection.getSharedPreference().getString("patdob");
                    java.lang.String values = "";
                    // "patdob" holds an epoch value stored as a string. An empty value leaves
                    // values as "". Parsing "" then fails, valuess stays null, and formatting null
                    // throws. The outer catch swallows that exception, so no session is created.
                    if (pat_dob.length() != 0) {
                        values = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
                    }

                    SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat targetFormat1 = new SimpleDateFormat("dd");
                    SimpleDateFormat targetFormat2 = new SimpleDateFormat("MM");
                    SimpleDateFormat targetFormat3 = new SimpleDateFormat("yyyy");

                    Date valuess = null;
                    try {
                        valuess = originalFormat.parse(values);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d("vale_txt", java.lang.String.valueOf(e));
                    }

                    java.lang.String firstString = targetFormat1.format(valuess);
                    java.lang.String mid = targetFormat2.format(valuess);
                    java.lang.String finalString = targetFormat3.format(valuess);
                    // The date of birth is rebuilt as yyyyMMdd. For example, "05-03-1990" gives
                    // "1990" + "03" + "05" = "19900305".
                    dobyyyymmdd = finalString + mid + firstString;
                    pat_id = Injection.getSharedPreference().getString("patid");

                    SurveySessionCreate surveySessionCreate = new SurveySessionCreate(pat_id, dobyyyymmdd, accountemail);
                    surveySessionCreate.execute();
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(HomeActivity.activity, "Please Add Patient!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(HomeActivity.activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void setTextToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        // Lollipop MR1 and later use the asynchronous removeAllCookies plus flush. Older releases
        // clear through CookieSyncManager and then force a sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
    }

    public void showTimePickerDialog() {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog startTimePicker;
        // Create a new instance of TimePickerDialog
        startTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                Log.d("selectedtime", String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String timedata = sdf.format(calendar.getTime());
                btnTime.setText(timedata);
            }
        }, hour, minute, false);
        startTimePicker.setTitle("Select Time");
        startTimePicker.show();
    }

    public void showBGMDialog(final Activity act, final String mMOLStringvalue, final String mgdlStringvalue, long timestamp) {
        createCsvFile(5);
        // A one-element array lets the anonymous listeners below write the meal-time label,
        // because captured locals must be final.
        final String[] selectedTime = {""};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);
        // Get the layout inflater
        LayoutInflater inflater = act.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.glucodata_dialog, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        final RadioGridGroup gridgroup = (RadioGridGroup) dialogView.findViewById(R.id.rg_selecttime);
        gridgroup.check(R.id.rb_fasting);


        Date datetime = new Date(timestamp);

        System.out.println("Current time => " + datetime);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        final String currentdate = sdf.format(datetime);


        // btnTime is static so the time picker callback in showTimePickerDialog writes into the
        // button of the dialog that is currently open. Each new dialog replaces it.
        btnTime = (Button) dialogView.findViewById(R.id.btn_time);
        ImageView imgBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bgmDialog.dismiss();

            }
        });
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        final String currenttime = sdf1.format(datetime);
        btnTime.setText(currenttime);
        Log.d("time", currenttime);
        btnTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTimePickerDialog();
            }
        });


        // btnDate is static so the date picker fragment can update it in the same way.
        btnDate = (Button) dialogView.findViewById(R.id.btn_date);
        btnDate.setText(currentdate);


        Button btnSave = (Button) dialogView.findViewById(R.id.btn_save);
        final EditText etGlocoData = (EditText) dialogView.findViewById(R.id.et_sugarreading);
        final TextView tvsugarunit = (TextView) dialogView.findViewById(R.id.tv_sugarreadingunit);
        // The dialog is stored in a static field because the back, save and key listeners all
        // dismiss it through that field.
        bgmDialog = builder.create();
        bgmDialog.setCancelable(true);

        btnDate.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CurrentDatePickerFragment.newInstance(Constant.date_need, 4)
                        .show(getSupportFragmentManager(), "datefragment");
            }
        });

        // The "BGMUnit" preference decides which of the two passed values is prefilled and which
        // unit label is shown. It is read again on save, so both reads have to agree.
        boolean select = Injection.getSharedPreference().getBoolean("BGMUnit");/*true is mg/dl other wise mMOLVale*/

        if (select) {
            etGlocoData.setText(mgdlStringvalue);
            tvsugarunit.setText(act.getResources().getString(R.string.mgdl));
        } else if (!select) {
            etGlocoData.setText(mMOLStringvalue);
            tvsugarunit.setText(act.getResources().getString(R.string.mmol));
        }
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String val = etGlocoData.getText().toString();
                boolean select = Injection.getSharedPreference().getBoolean("BGMUnit");//true is mg/dl other wise mMOLVale
                double targetval;
                // Non-numeric input, including an empty field, is flagged on the field and nothing
                // is saved.
                try {
                    targetval = Double.parseDouble(val);
                } catch (NumberFormatException e) {
                    etGlocoData.setError("Please enter valid value");
                    return;
                }
                /******For MMOL*******/
                if (!select) {
                    if (targetval > 35) {
                        etGlocoData.setError("Please enter valid value");
                    } else {
                        saveValue(val, select);
                    }
                }
                /******For MG/DL*******/
                else if (select) {
                    if (targetval > 600) {
                        etGlocoData.setError("Please enter valid value");
                    } else if (targetval < 40) {
                        etGlocoData.setError("Please enter valid value");
                    } else {
                        saveValue(val, select);
                    }
                }
            }

            // The flag is the unit preference. False means the entered text is mmol/L and true
            // means mg/dL. Both branches produce the pair of strings stored together, mmol first.
            private void saveValue(String mgdlval, boolean mGalse) {
                String mmolconverteddata = "0.0";
                String mgdlconverteddata = "0";
                // For mmol/L input, mg/dL is derived as mmol × 18.0182. For example, 5.5 mmol/L
                // gives 99.1 mg/dL, and both are formatted to at most two decimals.
                if (!mGalse) {

                    double mmolVal = Double.parseDouble(mgdlval);
                    final DecimalFormat newFormat = new DecimalFormat("##.##");
                    String mmolvalue = String.valueOf(newFormat.format(mmolVal));

                    double calculatedmgdlval = Double.parseDouble(mgdlval);
                    double xx = calculatedmgdlval * 18.0182;
                    final DecimalFormat newFormat1 = new DecimalFormat("##.##");
                    String mgdlvalue = String.valueOf(newFormat1.format(xx));

                    mmolconverteddata = mmolvalue;
                    mgdlconverteddata = mgdlvalue;


                } else {
                    // For mg/dL input, mmol/L is derived as mg/dL ÷ 18.0182. For example, 100
                    // mg/dL gives 5.55 mmol/L.
                    if (mGalse) {
                        double mmolcalculatedval = Double.parseDouble(mgdlval);
                        final DecimalFormat newFormat = new DecimalFormat("##.##");
                        String mmolvalue = String.valueOf(newFormat.format(mmolcalculatedval / 18.0182));

                        double mgdlval1 = Double.parseDouble(mgdlval);

                        final DecimalFormat newFormat1 = new DecimalFormat("##.##");
                        String mgdlvalue = String.valueOf(newFormat1.format(mgdlval1));

                        mmolconverteddata = mmolvalue;
                        mgdlconverteddata = mgdlvalue;

                    }
                }
                // Maps the checked radio button to its label string. If no listed button is
                // checked, the label stays "".
                int totalvalue = gridgroup.getCheckedRadioButtonId();

                if (totalvalue == R.id.rb_fasting) {
                    selectedTime[0] = act.getResources().getString(R.string.fasting);
                } else if (totalvalue == R.id.rb_postbf) {
                    selectedTime[0] = act.getResources().getString(R.string.postbf);
                } else if (totalvalue == R.id.rb_prelunch) {
                    selectedTime[0] = act.getResources().getString(R.string.prelunch);
                } else if (totalvalue == R.id.rb_postlunch) {
                    selectedTime[0] = act.getResources().getString(R.string.postlunch);
                } else if (totalvalue == R.id.rb_predinner) {
                    selectedTime[0] = act.getResources().getString(R.string.predinner);
                } else if (totalvalue == R.id.rb_postdinner) {
                    selectedTime[0] = act.getResources().getString(R.string.postdinner);
                } else if (totalvalue == R.id.rb_random) {
                    selectedTime[0] = act.getResources().getString(R.string.random);
                }
                Log.d("selectedtime", selectedTime[0]);
                String btnDateval = btnDate.getText().toString();
                String btnTimeval = btnTime.getText().toString();
                // The date and time come from the two button texts. The time picker writes "hh:mm
                // a" and the dialog writes "dd-MM-yyyy", so the joined text matches this pattern
                // only while both keep those formats.
                String vale_txt = btnDateval + " " + btnTimeval;

                SimpleDateFormat sdfdata = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
                Date convertedDate = null;
                try {
                    convertedDate = sdfdata.parse(vale_txt);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("vale_txt", String.valueOf(e));
                }
                // Seconds are added to the stored text, and they are always ":00" because the
                // parsed pattern has no seconds.
                SimpleDateFormat sdffinal = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                String changedate = sdffinal.format(convertedDate);


                long timestamp = convertedDate.getTime();


                // The CSV row value is "mmol/mgdl/label", for example "5.55/100/Fasting". The file
                // id 5 matches the createCsvFile(5) call in showBGMDialog.
                insertCsvFile(5, changedate, mmolconverteddata + "/" + mgdlconverteddata + "/" + selectedTime[0], timestamp);
                // The reading is sent on to updateGlucoVitalvalues only when the "patreg"
                // preference is true. Otherwise it is kept only in the CSV file.
                boolean patientreg = Injection.getSharedPreference().getBoolean("patreg");
                if (patientreg) {
                    updateGlucoVitalvalues(mmolconverteddata, mgdlconverteddata, selectedTime[0], timestamp);
                }
                bgmDialog.dismiss();
                Toast.makeText(act, "Saved Successfully", Toast.LENGTH_SHORT).show();
            }

        });

        bgmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    bgmDialog.dismiss();

                }

                // Returning false leaves the back key to the dialog's default handling after the
                // explicit dismiss.
                return false;
            }
        });

        bgmDialog.show();
    }

    private void registerSensor(final String sensormacid, final String sensormacversion, final String accesscode, final String vendorid, final String patid, final String sensortype) {
        Thread th = new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                try {
                    // Toast.makeText needs a Looper on the calling thread, so this worker thread
                    // prepares one before any Toast below is shown.
                    Looper.prepare();//Initialize the current thread as a looper.
                    // The connection attempt gives up after 60 seconds. A timeout throws into the
                    // catch block, which dismisses the progress bar and asks the user to try
                    // again.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                    // The MAC id and vendor id are URL-encoded. The other query values go into the
                    // URL exactly as passed.
                    String url = Constant.baseurl + Constant.registersensor + Uri.encode(sensormacid) +
                            "&mac_version=" + sensormacversion +
                            "&c_code=" + accesscode +
                            "&v_id=" + Uri.encode(vendorid) +
                            "&pid=" + String.valueOf(patid) +
                            "&ctype=" + sensortype;
                    Log.d("sensorregapi", url);

                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = client.execute(httpget);
                    if (response != null) {
                        String jsonresponse = EntityUtils.toString(response.getEntity());
                        Log.d("sensorjsonresponse", jsonresponse);
                        // The reply is expected to hold a "sensor" array whose first object
                        // carries "success" and "message". Any other shape throws a JSONException
                        // and ends in the catch block.
                        JSONObject json = new JSONObject(jsonresponse).getJSONArray("sensor").getJSONObject(0);
                        String status = json.getString("success");
                        String message = json.getString("message");
                        // Both outcomes show the server message, dismiss the progress bar and push
                        // the location. The status only decides which branch runs.
                        if (status.equals("1")) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            if (prgbar != null) prgbar.dismiss();
                            updateLocationtoCloud();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            if (prgbar != null) prgbar.dismiss();
                            updateLocationtoCloud();
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception", String.valueOf(e));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the UI thread. The retry prompt appears only while the
                            // progress bar is still showing, so a failure after it was dismissed
                            // stays silent.
                            if (prgbar != null && prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        };
        th.start();
    }

    private void setupSPOChart() {

        // The preferences are loaded here into the static field. setupRRChart reads that field
        // without loading it, so this or setupBpmChart has to run first.
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", 0);
        Float spomin = mSharedPreferences.getFloat("spomin", 50);
        Float spomax = mSharedPreferences.getFloat("spomax", 100);
        // Only the lower bound is padded by 10, so with the defaults the SpO2 axis runs from 40 to
        // 100.
        Float spomin1 = spomin - 10;

        mSpoChart = (LineChart) findViewById(R.id.spo_chart);

        // no description text
        mSpoChart.getDescription().setEnabled(false);

        // enable touch gestures
        mSpoChart.setTouchEnabled(true);

        // enable scaling and dragging
        mSpoChart.setDragEnabled(true);
        mSpoChart.setScaleEnabled(true);

        mSpoChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mSpoChart.setPinchZoom(true);

        // set an alternative background color
        mSpoChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mSpoChart.setData(data);

        Legend l = mSpoChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        l.setTextColor(Color.WHITE);

        XAxis xl = mSpoChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(1.0f);

        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);


        YAxis leftAxis = mSpoChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);

        leftAxis.setAxisMaximum(spomax);
        leftAxis.setAxisMinimum(spomin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setGridColor(activity.getResources().getColor(R.color.ltgrey));
        // The true argument forces exactly 5 evenly spaced labels between the fixed minimum and
        // maximum.
        leftAxis.setLabelCount(5, true);

        mSpoChart.getAxisRight().setEnabled(false);
        tvSPOLimit.setText(spomin1 + " - " + spomax);


        feedMultiple();
    }

    private void setupBpmChart() {
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", 0);
        Float bpmmin = mSharedPreferences.getFloat("bpmmin", 20);
        Float bpmmax = mSharedPreferences.getFloat("bpmmax", 200);
        // Both bounds are padded by 10, so with the defaults the axis runs from 10 to 210.
        Float bpmmin1 = bpmmin - 10;
        Float bpmmax1 = bpmmax + 10;

        mBpmChart = (LineChart) findViewById(R.id.bpm_chart);

        // no description text
        mBpmChart.getDescription().setEnabled(false);

        // enable touch gestures
        mBpmChart.setTouchEnabled(true);

        // enable scaling and dragging
        mBpmChart.setDragEnabled(true);
        mBpmChart.setScaleEnabled(true);

        mBpmChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mBpmChart.setPinchZoom(true);

        // set an alternative background color
        mBpmChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mBpmChart.setData(data);

        Legend l = mBpmChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mBpmChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(true);
        xl.setAvoidFirstLastClipping(true);

        xl.setEnabled(true);

        YAxis leftAxis = mBpmChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMaximum(bpmmax1);
        leftAxis.setAxisMinimum(bpmmin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(5, true);
        mBpmChart.getAxisRight().setEnabled(false);
        mBpmChart.getAxisLeft().setDrawGridLines(true);
        mBpmChart.getXAxis().setDrawGridLines(true);
        mBpmChart.setDrawBorders(true);
        tvBPMLimit.setText(bpmmin1 + " - " + bpmmax1);


        feedMultiple();
    }

    /**
     * Uses mSharedPreferences as left by an earlier setup method. Called first, the field is still
     * null.
     */
    private void setupRRChart() {
        Float rrmin = mSharedPreferences.getFloat("rpmmin", 1);
        Float rrmax = mSharedPreferences.getFloat("rpmmax", 100);
        // The lower bound is not padded and only the maximum gets +10, so with the defaults the
        // axis runs from 1 to 110.
        Float rrmin1 = rrmin;
        Float rrmax1 = rrmax + 10;

        mRRChart = (LineChart) findViewById(R.id.rr_chart);

        // no description text
        mRRChart.getDescription().setEnabled(false);

        // enable touch gestures
        mRRChart.setTouchEnabled(true);

        // enable scaling and dragging
        mRRChart.setDragEnabled(true);
        mRRChart.setScaleEnabled(true);

        mRRChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mRRChart.setPinchZoom(true);

        // set an alternative background color
        mRRChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mRRChart.setData(data);

        Legend l = mRRChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mRRChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(true);
        xl.setAvoidFirstLastClipping(true);

        xl.setEnabled(true);

        YAxis leftAxis = mRRChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMaximum(rrmax1);
        leftAxis.setAxisMinimum(rrmin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(5, true);
        mRRChart.getAxisRight().setEnabled(false);
        mRRChart.getAxisLeft().setDrawGridLines(true);
        mRRChart.getXAxis().setDrawGridLines(true);
        mRRChart.setDrawBorders(true);
        tvRRLimit.setText(rrmin1 + " - " + rrmax1);


        feedMultiple();
    }

    private void setupTempChart() {
        mTempChart = (LineChart) findViewById(R.id.temp_chart);

        // no description text
        mTempChart.getDescription().setEnabled(false);

        // enable touch gestures
        mTempChart.setTouchEnabled(true);

        // enable scaling and dragging
        mTempChart.setDragEnabled(true);
        mTempChart.setScaleEnabled(true);

        mTempChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mTempChart.setPinchZoom(true);

        // set an alternative background color
        mTempChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mTempChart.setData(data);

        Legend l = mTempChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);


        XAxis xl = mTempChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(true);
        xl.setGridLineWidth(1.0f);

        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);

        // The limits are read through the field before it is reassigned below, so they come from
        // whatever an earlier setup call loaded.
        Float tempmin = mSharedPreferences.getFloat("fwmin", 28);
        Float tempmax = mSharedPreferences.getFloat("fwmax", 40);
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", 0);

        Float tempmin1 = 0f;
        Float tempmax1 = 0f;
        // The limits are stored in Celsius. When "temp_scale" is true they are converted to
        // Fahrenheit before the ±10 padding, so both the axis and the label use the chosen scale.
        boolean select = mSharedPreferences.getBoolean("temp_scale", false);
        if (select) {
            Float tempmina = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(tempmin)));
            Float tempmaxa = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(tempmax)));
            tempmin1 = tempmina - 10;
            tempmax1 = tempmaxa + 10;

        } else if (!select) {
            // With the defaults of 28 and 40 °C, the axis runs from 18 to 50.
            tempmin1 = tempmin - 10;
            tempmax1 = tempmax + 10;

        }


        YAxis leftAxis = mTempChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMaximum(tempmax1);
        leftAxis.setAxisMinimum(tempmin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setLabelCount(5, true);
        mTempChart.getAxisRight().setEnabled(false);
        mTempChart.getAxisLeft().setDrawGridLines(true);
        mTempChart.getXAxis().setDrawGridLines(true);
        mTempChart.setDrawBorders(true);


        feedMultiple();
        // This label is set after feedMultiple, unlike the other charts, where it is set before.
        tvTEMPLimit.setText(String.valueOf(tempmin1) + " - " + String.valueOf(tempmax1));


    }

    /*Add New Entry in Chart*/
    private void addEntry(float value, int type, String time) {

        if(time.length() != 0) {

            tvTime.setText(time);
        }
        /*SPo2 Chart*/
        if (type==typeSpo){
            LineData data = mSpoChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                // The x value is the number of entries already in the set, so points sit at 0, 1,
                // 2 in arrival order.
                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mSpoChart.notifyDataSetChanged();
                // At most 150 points show at once; moving to the entry count keeps the newest
                // point in view.
                mSpoChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mSpoChart.moveViewToX(data.getEntryCount());

            }
        }

        /*BPM Chart*/
        else if (type==typeBpm){
            LineData data = mBpmChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mBpmChart.notifyDataSetChanged();
                mBpmChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mBpmChart.moveViewToX(data.getEntryCount());

            }
        }
        /*RR Chart*/
        else if (type==typeRR){
            LineData data = mRRChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mRRChart.notifyDataSetChanged();
                mRRChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mRRChart.moveViewToX(data.getEntryCount());

            }
        }
        /*Temperature Chart*/
        else if (type == typeTemp){
            LineData data = mTempChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mTempChart.notifyDataSetChanged();
                mTempChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mTempChart.moveViewToX(data.getEntryCount());

            }
        }
    }

    /**
     * Returns null for a type that matches none of the four chart constants.
     */
    private LineDataSet createSet(int type) {
        /*Create Chart for SPo2*/
        if (type==typeSpo) {
            LineDataSet set = new LineDataSet(null, "SpO2 (%)");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(1f);
            set.setColor(Color.YELLOW);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        /*Create Chart for BPm*/
        else if (type==typeBpm) {
            LineDataSet set = new LineDataSet(null, "Heart Rate (Ppm)");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(1f);
            set.setColor(Color.GREEN);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        /*Create Chart for RR*/
        else if (type ==typeRR) {
            LineDataSet set = new LineDataSet(null, "Resp (Rpm)");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(1f);
            set.setColor(Color.RED);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        /*Create Chart for Temp*/
        else if (type == typeTemp) {
            LineDataSet set = new LineDataSet(null, "Temp");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(2f);
            set.setColor(Color.WHITE);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        return null;
    }

    /**
     * Starts a thread that raises all four plot flags every 100 ms. An interrupt ends it, so the
     * old thread stops when a new one starts, and onDestroy stops the last.
     */
    private void feedMultiple() {

        if (thread != null) {
            thread.interrupt();
        }

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    plotSpoData = true;
                    plotBpmData = true;
                    plotRRData = true;
                    plotTempData = true;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }

                }
            }
        });

        thread.start();
    }

    /**
     * Builds the vitals payload for a glucose reading and sends it. The first argument is stored
     * as the mmol value and the second as the mgol value; all other vitals go as empty text except
     * temperature, which takes the shared tempf value.
     */
    private void updateGlucoVitalvalues(String weight,String resu, String type, long time)
    {
        try
        {
            // Time is written in UTC with a literal Z, so a time of 0 ms becomes
            // 1970-01-01T00:00:00.000Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentDateTimeString = sdf.format(new Date(time));
            Constant.patid = Injection.getSharedPreference().getString("patid");
            // These objects are fields reused across calls; they must have been created by
            // clearObject beforehand, or the puts fail with a null reference.
            date_obj.put("name", "date");
            date_obj.put("text", String.valueOf(currentDateTimeString));
            kg_obj.put("name", "weight");
            kg_obj.put("text", "");
            bmi_obj.put("name", "bmi");
            bmi_obj.put("text", "");
            height_obj.put("name", "height");
            height_obj.put("text", "");
            ac_obj.put("name", "arm_circumference");
            ac_obj.put("text", "");
            cc_obj.put("name", "chest_circumference");
            cc_obj.put("text", "");
            hc_obj.put("name", "head_circumference");
            hc_obj.put("text", "");
            temp_obj.put("name", "temperature");
            temp_obj.put("text", tempf);
            hr_obj.put("name", "heart_rate");
            hr_obj.put("text", "");
            rr_obj.put("name", "respiratory_rate");
            rr_obj.put("text", "");
            sys_obj.put("name", "bp_systolic");
            sys_obj.put("text","");
            dia_obj.put("name", "bp_diastolic");
            dia_obj.put("text", "");
            spo2_obj.put("name", "oxygen_saturation");
            spo2_obj.put("text", "");
            gluco_obj.put("mmol_value", weight);
            gluco_obj.put("mgol_value", resu);
            gluco_obj.put("option", type);
            JSONObject gluco_pills = new JSONObject();
            JSONObject gluco_injection = new JSONObject();
            JSONArray pills = new JSONArray();
            JSONArray injection = new JSONArray();
            gluco_obj.put("pills", pills);
            gluco_obj.put("injection", injection);
            String gluco_s = gluco_obj.toString();
            // Double quotes inside the glucose object are turned into single quotes so the whole
            // object can travel as the plain text value of one field.
            gluco_s = gluco_s.replaceAll("\"", "'");
            gluco_fullobj.put("name", "glucometer");
            gluco_fullobj.put("text", gluco_s);
            // The field order is fixed by index: date at 0, then weight, bmi, height, the three
            // circumferences, temperature, heart rate, respiration, systolic, diastolic, oxygen
            // saturation, and the glucose field at 13. The receiver reads the same shape from the
            // BP path, which stops at 12.
            field_array.put(0, date_obj);
            field_array.put(1, kg_obj);
            field_array.put(2, bmi_obj);
            field_array.put(3, height_obj);
            field_array.put(4, ac_obj);
            field_array.put(5, cc_obj);
            field_array.put(6, hc_obj);
            field_array.put(7, temp_obj);
            field_array.put(8, hr_obj);
            field_array.put(9, rr_obj);
            field_array.put(10, sys_obj);
            field_array.put(11, dia_obj);
            field_array.put(12, spo2_obj);
            field_array.put(13, gluco_fullobj);
            model_obj.put("name", "HelChildVitalSigns");
            model_obj.put("Field", field_array);
            models_obj.put("Model", model_obj);
            data_obj.put("Models", models_obj);
            String dmail = Injection.getSharedPreference().getString("dmail");
            String doctorid = Injection.getSharedPreference().getString("doctorid");
            String acode = Injection.getSharedPreference().getString("acode");
            // Exactly one of the three flags is set to 1 to mark which kind of reading this
            // payload carries.
            full_obj.put("is_gulco", "1");
            full_obj.put("is_ecg", "0");
            full_obj.put("is_bp", "0");
            full_obj.put("data", data_obj);
            full_obj.put("account_email", dmail);
            full_obj.put("doctor_id", doctorid);
            full_obj.put("code", acode);
            full_obj.put("mrn", Constant.patid);
            updatedata();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d("exc",String.valueOf(e.getMessage()));
        }
    }

    /**
     * Builds the vitals payload for a blood pressure reading, filling systolic, diastolic and
     * heart rate and leaving the other vitals empty except temperature.
     */
    private void       updateBPVitalvalues(String systo,String dia, String hr, long time)
    {
        try
        {
            // The field array is rebuilt here so a glucose entry left at index 13 by an earlier
            // glucose upload is not sent with a BP reading.
            field_array = new JSONArray();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentDateTimeString = sdf.format(new Date(time));
            Constant.patid = Injection.getSharedPreference().getString("patid");
            date_obj.put("name", "date");
            date_obj.put("text", String.valueOf(currentDateTimeString));
            kg_obj.put("name", "weight");
            kg_obj.put("text", "");
            bmi_obj.put("name", "bmi");
            bmi_obj.put("text", "");
            height_obj.put("name", "height");
            height_obj.put("text", "");
            ac_obj.put("name", "arm_circumference");
            ac_obj.put("text", "");
            cc_obj.put("name", "chest_circumference");
            cc_obj.put("text", "");
            hc_obj.put("name", "head_circumference");
            hc_obj.put("text", "");
            temp_obj.put("name", "temperature");
            temp_obj.put("text", tempf);
            hr_obj.put("name", "heart_rate");
            hr_obj.put("text", hr);
            rr_obj.put("name", "respiratory_rate");
            rr_obj.put("text", "");
            sys_obj.put("name", "bp_systolic");
            sys_obj.put("text",systo);
            dia_obj.put("name", "bp_diastolic");
            dia_obj.put("text", dia);
            spo2_obj.put("name", "oxygen_saturation");
            spo2_obj.put("text", "");

            field_array.put(0, date_obj);
            field_array.put(1, kg_obj);
            field_array.put(2, bmi_obj);
            field_array.put(3, height_obj);
            field_array.put(4, ac_obj);
            field_array.put(5, cc_obj);
            field_array.put(6, hc_obj);
            field_array.put(7, temp_obj);
            field_array.put(8, hr_obj);
            field_array.put(9, rr_obj);
            field_array.put(10, sys_obj);
            field_array.put(11, dia_obj);
            field_array.put(12, spo2_obj);
            model_obj.put("name", "HelChildVitalSigns");
            model_obj.put("Field", field_array);
            models_obj.put("Model", model_obj);
            data_obj.put("Models", models_obj);
            String dmail = Injection.getSharedPreference().getString("dmail");
            String doctorid = Injection.getSharedPreference().getString("doctorid");
            String acode = Injection.getSharedPreference().getString("acode");
            full_obj.put("is_gulco", "0");
            full_obj.put("is_ecg", "0");
            full_obj.put("is_bp", "1");
            full_obj.put("data", data_obj);
            full_obj.put("account_email", dmail);
            full_obj.put("doctor_id", doctorid);
            full_obj.put("code", acode);
            full_obj.put("mrn", Constant.patid);
            updatedata();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d("exc",String.valueOf(e.getMessage()));
        }
    }

    /**
     * Posts full_obj on a background thread. The shared objects are reset only when the reply
     * contains a Document key, so a failed or unrecognised reply leaves the last payload in place
     * for the next build.
     */
    private void updatedata()
    {
        new Thread()
        {
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                try {
                    // A Looper is prepared because Toast is shown from this worker thread.
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    // Only the connect timeout is set, at 60000 ms; reading the reply has no limit
                    // set here.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000); //Timeout Limit
                    HttpResponse response;

                    HttpPost post = new HttpPost(Constant.vitalupdateapi);
                    token = Injection.getSharedPreference().getString("token");
                    post.setHeader("Authorization",token);
                    Log.d("request",String.valueOf(full_obj));
                    StringEntity se = new StringEntity( full_obj.toString());
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(se);
                    response = client.execute(post);

		/*Checking response */
                    if(response!=null){
                        String jsonString = EntityUtils.toString(response.getEntity());

                        JSONObject jsonresponse = new JSONObject(jsonString);
                        Log.d("jsonresponse",jsonString);
                        if (jsonresponse.has("Document")) {
                            // Reset happens before the toast so a following reading builds on
                            // fresh objects.
                            clearObject();
                           Toast.makeText(getApplicationContext(),"Datas Saved!!",Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                catch(Exception e){
                    Log.d("Exe",String.valueOf(e));

                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Sends the collected attachment ids as one ECG lab report; arrayAttachId must be set before
     * the call or the loop fails.
     */
    private void uploadPost() {

        try {
            String docId = Injection.getSharedPreference().getString("doctorid");

            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArrayLabAttachID = new JSONArray();

            JSONArray jsonArrayTitle = new JSONArray();
            for (String value: arrayAttachId) {
                jsonArrayLabAttachID.put(value);
            }
            jsonArrayTitle.put("ECG");
            jsonArrayTitle.put("ECG Electrocardiogram");

            jsonObject.put("lab_test", jsonArrayTitle);
            jsonObject.put("report", jsonArrayLabAttachID);
            jsonObject.put("description", "");
            jsonObject.put("comments", "");
            jsonObject.put("doctor_id", docId);
            jsonObject.put("title","ECG,ECG Electrocardiogram");


            // The token and secret are refreshed from preferences here and kept in static fields
            // that the upload threads also read.
            token = Injection.getSharedPreference().getString("token");
            token_secret = Injection.getSharedPreference().getString("tokensecret");
            String account_email = Injection.getSharedPreference().getString("accountemail");

            new CreateLabReport(activity,prgbar, token, token_secret, account_email, jsonObject, createRoomListener, null).execute();
        } catch (JSONException ex) {
            Log.e(TAG, "" + ex.getMessage());
            hideProgressDialog();
        }
    }

    private void clearObject()
    {
        full_obj = new JSONObject();
        data_obj = new JSONObject();
        models_obj = new JSONObject();
        model_obj = new JSONObject();
        date_obj = new JSONObject();
        kg_obj = new JSONObject();
        bmi_obj = new JSONObject();
        height_obj = new JSONObject();
        ac_obj = new JSONObject();
        cc_obj = new JSONObject();
        hc_obj = new JSONObject();
        temp_obj = new JSONObject();
        spo2_obj = new JSONObject();
        sys_obj = new JSONObject();
        dia_obj = new JSONObject();
        hr_obj = new JSONObject();
        rr_obj = new JSONObject();
        gluco_obj = new JSONObject();
        gluco_fullobj = new JSONObject();
        field_array = new JSONArray();
    }

    /**
     * Posts the given ECG JSON on a background thread; the reply is parsed only to check it is
     * JSON and is logged, not acted on.
     */
    private void updateecgdata(final JSONObject jso)
    {
        new Thread()
        {
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                try {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000); //Timeout Limit
                    HttpResponse response;

                    HttpPost post = new HttpPost(Constant.ecguploadapi);
                    post.setHeader("Authorization",token);
                    Log.d("request",String.valueOf(jso));
                    StringEntity se = new StringEntity( jso.toString());
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(se);
                    response = client.execute(post);

		/*Checking response */
                    if(response!=null){
                        String jsonString = EntityUtils.toString(response.getEntity());

                        JSONObject jsonresponse = new JSONObject(jsonString);
                        Log.d("ecgjsonresponse",jsonString);

                    }
                }
                catch(Exception e){
                    Log.d("Exe",String.valueOf(e));

                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();

    }

    /**
     * Maps a file to a content uri, first by looking it up in the external image store by path,
     * then by inserting a new entry when the file exists.
     */
    public static Uri getImageContentUri(Context context, File file) {
        String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {path}, null);

        // A row whose DATA column equals the absolute path already exists, so its id is reused
        // instead of inserting a duplicate entry.
        if (cursor != null && cursor.moveToFirst()) {
            // The cursor is closed only on this branch; when the query returns rows but none is
            // reached, it stays open.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        else if (file.exists()) {
            // On Android 10 and later the file is not inserted at its own path: a new pending
            // entry is created under a random Download subfolder with a PDF type, so the returned
            // uri names a new, empty media row rather than the file on disk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                Uri pdfCollection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues newPdf = new ContentValues();
                newPdf.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
                newPdf.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf");
                newPdf.put(MediaStore.Files.FileColumns.RELATIVE_PATH, "Download/" + UUID.randomUUID().toString());
                newPdf.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri pdfContentUri = resolver.insert(pdfCollection, newPdf);
                // The update clears IS_PENDING across the whole files collection uri with no
                // selection, not only the row just inserted.
                newPdf.clear();
                newPdf.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(pdfCollection, newPdf, null, null);
                return pdfContentUri;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

        }
        else {
            // Returns null when the path is not in the image store and the file is not on disk, so
            // callers must check before using the uri.
            return null;
        }
    }

    /**
     * Type 0 shows a second prompt with folder instructions; type 1 opens the system folder picker
     * with result code 411. Both store the file name in Constant.ecgfilename for use after the
     * result.
     */
    protected void showECGAlert(final String message, Activity activity, int type, String filename) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        final Activity finalActivity = activity;
        builder.setTitle("iVital+").setMessage(message).setIcon(getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    Constant.ecgfilename = filename;

                    String msg2 = "Please browse (Downloads --------> ivital) and click ( USE THIS FOLDER -------> ALLOW ) on upcomming screen";
                    showECGAlert(msg2, finalActivity,1,filename);
                }
                else if (type == 1) {

                    Constant.ecgfilename = filename;

                    Intent intent = null;
                    StorageManager sm = (StorageManager) finalActivity.getSystemService(Context.STORAGE_SERVICE);
                    // The intent is created only on Android 10 and later; below that it stays null
                    // and the next line throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                        }
                    }

                    Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

                    String scheme = uri.toString();
                    Log.d(TAG, "INITIAL_URI scheme: "+scheme);

                    // point the document picker at the Download/ivital folder
                    scheme = scheme.replace("/root/", "/document/");

                    scheme += "%3ADownload%2Fivital";

                    uri = Uri.parse(scheme);

                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

                    Log.d(TAG, "uri: " + uri.toString());

                    finalActivity.startActivityForResult(intent, 411);

                }

                dialog.dismiss();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }).setIcon(R.drawable.alert_icon).show();
    }

    /**
     * Matches both capitalisations of the name prefix; a null name throws.
     */
    private static boolean isOmronBPM(String deviceName) {
        return deviceName.contains("BLESmart_") || deviceName.contains("BLEsmart_");
    }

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

            DefaultHttpClient client = new DefaultHttpClient();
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
            } finally {
                client.getConnectionManager().shutdown();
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

                                arrayAttachId.clear();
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
            DefaultHttpClient client = new DefaultHttpClient();
            try {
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
            } finally {
                client.getConnectionManager().shutdown();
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
        boolean retry;

        public SurveySessionCreate(java.lang.String mail, java.lang.String pass, java.lang.String accountemail) {
            this(mail, pass, accountemail, false);
        }

        // retry is true for the one repeat of a failed login, which is not repeated again.
        public SurveySessionCreate(java.lang.String mail, java.lang.String pass, java.lang.String accountemail, boolean retry) {
            this.username = mail;
            this.password = pass;
            url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = accountemail;
            this.retry = retry;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {
            java.lang.String response_body = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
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
            } finally {
                client.getConnectionManager().shutdown();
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
                            // the same credentials, once only. This happens before the status is
                            // checked and for every status.
                            if (!retry) new HomeActivity.SurveySessionCreate(username, password, accountemail, true).execute();
                            if (result.contains("Permission Denied") || result.toLowerCase().contains("denied") || result.toLowerCase().contains("permission") || statusCode == 403) {
                                hideProgressbar();
                            } else if (result.contentEquals("error") || statusCode == 400) {
                                hideProgressbar();
                            }
                        }
                    } else {
                        // Wrong credentials with status 400 hide the progress bar and then retry
                        // the same login once.
                        hideProgressbar();
                        if (!retry) new HomeActivity.SurveySessionCreate(username, password, accountemail, true).execute();
                    }
                } else {
                    hideProgressbar();
                    if (!retry) new HomeActivity.SurveySessionCreate(username, password, accountemail, true).execute();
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
            DefaultHttpClient client = new DefaultHttpClient();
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
            } finally {
                client.getConnectionManager().shutdown();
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
                            Log.i("jsonexc", String.valueOf(e.getMessage()));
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
            HttpClient httpClient = new DefaultHttpClient();
            try {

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
            } finally {
                httpClient.getConnectionManager().shutdown();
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

        // The login request runs right here; doInBackground does nothing. retry is true for the
        // one repeat of a failed login, which is not repeated again.
        public SessionCreateBookAppointment(String un, String pwd, String username, int type, boolean retry) {

            this.username = un;
            this.password = pwd;
            url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = username;
            this.type = type;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {

                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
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

                    // This branching matches VideoCallSessionCreate's, but a retry starts another
                    // SessionCreateBookAppointment, whose constructor sends the login again straight
                    // away. A failed login is retried once only.
                    if ((result.toLowerCase().contains("invalid username") ||
                            result.toLowerCase().contains("please input correct username") || result.toLowerCase().equals("Invalid Username | please input correct username"))
                            && statusCode == 400) {
                        hideProgressbar();
                        if (!retry) new SessionCreateBookAppointment(this.username, password, accountemail, type, true).execute();
                    } else if ((result.toLowerCase().contains("invalid password") || result.toLowerCase().equals(" Invalid password | please input correct password")
                            || result.toLowerCase().contains("please input correct password")) && statusCode == 400) {
                        hideProgressbar();
                        if (!retry) new SessionCreateBookAppointment(this.username, password, accountemail, type, true).execute();
                    } else if (result.contains("<h4>") || result.contains("error")) {
                        if (!retry) new SessionCreateBookAppointment(this.username, password, accountemail, type, true).execute();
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
            HttpClient httpClient = new DefaultHttpClient();
            try {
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
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return json;
        }
    }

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

            HttpClient httpClient = new DefaultHttpClient();
            try {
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
            } finally {
                httpClient.getConnectionManager().shutdown();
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
        boolean retry;

        public SessionCreate(java.lang.String username, java.lang.String password, java.lang.String accountemail, int type) {
            this(username, password, accountemail, type, false);
        }

        // retry is true for the one repeat of a failed login, which is not repeated again.
        public SessionCreate(java.lang.String username, java.lang.String password, java.lang.String accountemail, int type, boolean retry) {
            this.username = username;
            this.password = password;
            this.url = Constant.regbaseurl + Constant.sessioncreate;
            this.accountemail = accountemail;
            this.type = type;
            this.retry = retry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... strings) {
            java.lang.String response = null;
            final HttpClient client = new DefaultHttpClient();
            try {
                // Assigns the static consumer shared by the class, not a local variable, so later
                // signed calls can reuse it.
                consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey, Constant.consumersecret);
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
            } finally {
                client.getConnectionManager().shutdown();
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
                // with the same credentials and type, once only.
                if ((s.toLowerCase().contains("invalid username") || s.toLowerCase().contains("please input correct username") ||
                        s.toLowerCase().equals("Invalid Username | please input correct username")) && statusCode == 400) {
                    hideProgressbar();
                    if (!retry) new SessionCreate(username, password, accountemail, type, true).execute();
                } else if (((s.toLowerCase().contains("invalid password")) || s.toLowerCase().equals(" Invalid password | please input correct password") || s.toLowerCase().contains("please input correct password")) && statusCode == 400) {
                    hideProgressbar();
                    if (!retry) new SessionCreate(username, password, accountemail, type, true).execute();
                } else if (s.contains("<h4>") || s.contains("error")) {
                    if (!retry) new SessionCreate(username, password, accountemail, type, true).execute();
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
                        if (t >= fw_espected_time) {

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
                        if (t >= fw_espected_time) {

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

	/**
	 * This publishes the buffered offline readings and then clears the buffer. It expects
	 * activity, prgDialog and mProgressDialog to be set before execute().
	 */
	public static class SyncCloudOperation extends AsyncTask<String, Void, String> {
		String url = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					mProgressDialog.cancel();
					if(Constant.offlinedatalist.size()==0){
						prgDialog.setMessage("Connecting....");
						prgDialog.setCancelable(false);
						prgDialog.show();
					}else {
						prgDialog.setMessage(HomeActivity.activity.getString(R.string.synccloudmsg));
						prgDialog.setCancelable(false);
						prgDialog.show();
					}
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			// With an empty buffer, only a location update is sent, after 10 s.
			if(Constant.offlinedatalist.size()==0) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								prgDialog.setMessage("Connecting....");
								prgDialog.dismiss();
								updateLocationtoCloud();
							}
						}, 10000);

					}
				});
			}

			for(int i=0;i<Constant.offlinedatalist.size();i++) {
				Log.d("datalist", String.valueOf(Constant.offlinedatalist.size()));
				String time = Constant.offlinedatalist.get(i).get("datetime");
				String temp_c = Constant.offlinedatalist.get(i).get("temperature");
				Log.d("datalistvalues", time + " , " + temp_c);
				if (time!=null && temp_c!=null){

					// The epoch time and the first date segment are both derived from the same
					// "datetime" string.
					String datetime = time.replace(" ", "/").split("/")[0];
					publishtoCloud("0",temp_c, String.valueOf(getEpochTime(time)), datetime);

					// Only the temperature fields are filled. The empty strings and "0" are passed
					// as given for the remaining readings.
					publishFWValuestoCloud(temp_c,
							getEpochTime(time),
							pat_id,
							"","","","","0","",
							Constant.convertCelciusToFerenhit(temp_c));

					Log.d("inserted", i + " inserted");
				}
				if (i == Constant.offlinedatalist.size() - 1 ) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									// Clearing happens 10 s after the last record is queued, on
									// the UI thread. Records added to the list in that window are
									// dropped without being published.
									Constant.offlinedatalist.clear();
									prgDialog.dismiss();
									Toast.makeText(activity, "Syncing to cloud completed!!", Toast.LENGTH_SHORT).show();
									updateLocationtoCloud();
								}
							}, 10000);

						}
					});
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This dismisses the dialog as soon as the loop returns. The delayed runnables dismiss
			// it again and finish the sync later.
			prgDialog.dismiss();
		}
	}

    public static class SyncOperation extends AsyncTask<String, Void, String> {
        String url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    if(Constant.offlinedatalist.size()==0){
                        prgDialog.setMessage("Connecting....");
                        prgDialog.setCancelable(false);
                        prgDialog.show();
                    }else {
                        prgDialog.setMessage("Data syncing");
                        prgDialog.setCancelable(false);
                        prgDialog.show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

			// With no offline records, the device state is reset after a fixed 10 s delay and the
			// cloud sync is chained anyway, so a location update still happens.
			if(Constant.offlinedatalist.size()==0){

				activity.runOnUiThread( new Runnable(){
					@Override
					public void run() {
						// The Handler is created inside runOnUiThread so it binds to the main
						// looper. The background thread that runs doInBackground has no looper of
						// its own.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								// These flags are written in the same order on both paths. The
								// sync/offline state is cleared and reset is requested before TX
								// notifications are re-enabled.
								block = 1;
								BluetoothLetempService.sync = false;
								BluetoothLetempService.enableOffline = false;
								BluetoothLetempService.reset = true;
								BluetoothLetempService.disableOffline = false;
								BluetoothLetempService.readBattery = false;

								BluetoothLetempService.enableTXNotification();
                        		prgDialog.setMessage("Connecting....");
								prgDialog.dismiss();
                        		new SyncCloudOperation().execute();

							}
						}, 10000);

					}
				});

			}

			// Each record is written to the CSV file but not removed here. The list is cleared
			// only by SyncCloudOperation, which is started afterwards and republishes the same
			// records to the cloud.
			for(int i=0;i<Constant.offlinedatalist.size();i++) {
				Log.d("datalist", String.valueOf(Constant.offlinedatalist.size()));
				String time = Constant.offlinedatalist.get(i).get("datetime");
				String temp_c = Constant.offlinedatalist.get(i).get("temperature");
				Log.d("datalistvalues", time + " , " + temp_c);

				if (time != null && temp_c !=null){
					// This keeps the text before the first space or slash. For example, "A/B C"
					// gives "A".
					String datetime = time.replace(" ", "/").split("/")[0];
						String temp_f = Constant.convertCelciusToFerenhit(temp_c);
						String offset;
						// "temp_scale" true selects the Fahrenheit offset table. Both indexes
						// default to 30, and a stored index outside the table's bounds throws.
						if (mSharedPreferences.getBoolean("temp_scale",false)){
							int pos = mSharedPreferences.getInt("offsetf", 30);
							offset = Constant.fahrenheitOffsets[pos];
						}else {
							int pos = mSharedPreferences.getInt("offsetc", 30);
							offset = Constant.celciusOffsets[pos];
						}

						// The value is stored as "celsius/fahrenheit/offset" in one field.
						insertOfflineDataintoCsvFile(0, time, temp_c + "/" + temp_f + "/" + offset, datetime);

					Log.d("inserted", i + " inserted");
				}
				// Completion is scheduled from the last index, 10 s after the loop reaches it, not
				// after the inserts finish. Records skipped for a null time or temperature still
				// count toward reaching the last index.
				if (i == Constant.offlinedatalist.size() - 1) {
					activity.runOnUiThread( new Runnable(){
						@Override
						public void run() {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {

									block = 1;
									BluetoothLetempService.sync = false;
									BluetoothLetempService.enableOffline = false;
									BluetoothLetempService.reset = true;
									BluetoothLetempService.disableOffline = false;
									BluetoothLetempService.readBattery = false;

									BluetoothLetempService.enableTXNotification();
									prgDialog.dismiss();
									Toast.makeText(activity, "Syncing completed!!", Toast.LENGTH_SHORT).show();

									new SyncCloudOperation().execute();

								}
							}, 10000);

						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

    /**
     * This performs one GET with a 60 s connect timeout. It returns the body only for status 200;
     * any other status or any exception yields null.
     */
    public static class PublishtoCloud extends AsyncTask<String, Void, String> {
        String url = null;

        public PublishtoCloud(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            HttpClient client = new DefaultHttpClient();
            try {
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Content-Type", "application/json");

                HttpResponse response = client.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    result = EntityUtils.toString(response.getEntity());

                }
            } catch (Exception e) {

            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

	/**
	 * This scans one file into the media store, then opens it with ACTION_VIEW once the scan
	 * reports a Uri, and disconnects after starting the viewer.
	 */
	public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		/**
		 * The static activity must still be set when the scan completes, because the viewer is
		 * started from it.
		 */
		public void onScanCompleted(String path, Uri uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			activity.startActivity(intent);
			mMs.disconnect();
		}

	}

    /**
     * This watches one rpm sample against its limits and raises an alert once the escalation delay
     * passes. The loop spins on the background thread for up to erpmsec without sleeping.
     */
    private class RpmOperation extends AsyncTask<String, Void, String> {

        int erpmsec;
        int srpmsec;
        boolean erpmbool;
        boolean srpmbool;
        float rpm_min;
        float rpm_max;
        String rpm;

        /**
         * The Float arguments are unboxed into primitive fields, so passing null throws here.
         */
        public RpmOperation(int erpmsec, int srpmsec, boolean erpmbool, boolean srpmbool, Float rpm_min, Float rpm_max, String rpm) {
            this.erpmsec = erpmsec;
            this.srpmsec = srpmsec;
            this.erpmbool = erpmbool;
            this.srpmbool = srpmbool;
            this.rpm_min = rpm_min;
            this.rpm_max = rpm_max;
            this.rpm = rpm;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


        @Override
        protected String doInBackground(String... params) {

            // Nothing is evaluated unless "rpmescalation" is enabled, and the same flag is read
            // again on the UI thread before alerting.
            if (mSharedPreferences.getBoolean("rpmescalation", false)) {

                long time = 0;

                // The low branch is tested before the high one, so a reading that meets both
                // limits is treated as low. Float.parseFloat throws for a null or non-numeric rpm,
                // which ends the task with an exception.
                if (Float.parseFloat(rpm) <= rpm_min) {
                    // The deadline is set only when rpm_min_count is 0. Otherwise the earlier
                    // rpm_espected_time is reused. It is an activity field, so every RpmOperation
                    // shares it. Because time stays 0, the loop still runs whenever that stored
                    // deadline lies in the future.
                    if (Constant.rpm_min_count == 0) {
                        time = System.currentTimeMillis();
                        // erpmsec is added as milliseconds. For example, a start of 1000 ms with
                        // erpmsec 5000 gives a deadline of 6000 ms.
                        rpm_espected_time = time + erpmsec;
                        Log.d("time_calc", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                    }
                    Log.d("time", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                    // Busy-wait until the escalation delay has passed, then raise the alert once
                    while (time < rpm_espected_time) {
                        time = System.currentTimeMillis();
                        if (Float.parseFloat(rpm) > rpm_min) {
                            Constant.rpm_min_count = 1;
                            return "Executed";
                        }
                        if (time >= rpm_espected_time && Constant.rpm_min_alertshow == 0) {
                            time = System.currentTimeMillis();
                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("rpm_value2", String.valueOf(Constant.rpm_snooze));
                                    // The alert needs three things in this order: rpm_snooze true,
                                    // the probe not flagged disconnected, and escalation still
                                    // enabled when the runnable runs on the UI thread. Any one
                                    // being false drops the alert silently.
                                    if (Constant.rpm_snooze) {
                                        Log.d("spodisconnected", String.valueOf(Constant.spo2disconnected));
                                        if (!Constant.spo2disconnected) {
                                            boolean escalate = mSharedPreferences.getBoolean("rpmescalation", false);
                                            boolean reset = mSharedPreferences.getBoolean("rpmsnooze", false);
                                            if (escalate) {
                                                // With "rpmsnooze" set, the alert uses srpmsec as
                                                // its snooze period. Without it, the
                                                // disconnect-style alert is used, which takes no
                                                // period.
                                                if (reset) {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    // The beep is created in every case but only played
                                                    // when no video call is in progress.
                                                    if (!isVideoCallinProgress)
                                                        mPlayer2.start();
                                                    showAlert("Rpm value is too low!!", "rpmmin", srpmsec);
                                                } else {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress)
                                                        mPlayer2.start();
                                                    showDisconnectAlert("Rpm value is too low!!", "rpmmin");
                                                }
                                                // Setting rpm_min_alertshow to 1 blocks further low
                                                // alerts until other code clears it. Setting
                                                // rpm_min_count to 0 makes the next low reading
                                                // start a fresh deadline.
                                                Constant.rpm_min_count = 0;
                                                Constant.rpm_min_alertshow = 1;
                                                try {

                                                    db.getalldoctors();
                                                    String  slctdrname = Injection.getSharedPreference().getString("slctdr");
                                                    String  slctdrphn = Injection.getSharedPreference().getString("slctdrno");
                                                    Injection.getSharedPreference().getString("slctdrmail");

                                                    // rpm_low_msg limits the doctor message to once
                                                    // until it is set true again. Any exception from the
                                                    // database or preference lookups skips the message
                                                    // and the final beep, but the alert above is still
                                                    // shown.
                                                    if (Constant.rpm_low_msg) {
                                                        Date dt = Calendar.getInstance().getTime();
                                                        SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                        String timevalue = curFormater.format(dt);
                                                        Log.d("Current Time = ", timevalue);
                                                        sendMessage(slctdrphn, "Dear " + slctdrname + " Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Rpm  - " + rpm + "  @ " + timevalue + " Live Monitoring Link - https://www.monitor-portal.example");
                                                        Constant.rpm_low_msg = false;
                                                    }
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress)
                                                        mPlayer2.start();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    return "Executed";
                } else if (Float.parseFloat(rpm) >= rpm_max) {
                    // Unlike the low branch, high readings are ignored entirely while the probe is
                    // flagged disconnected; only a log line is written.
                    if (!Constant.spo2disconnected) {
                        if (Constant.rpm_max_count == 0) {
                            time = System.currentTimeMillis();
                            rpm_espected_time = time + erpmsec;
                            Log.d("time_calc", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                        }
                        Log.d("time", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                        while (time < rpm_espected_time) {
                            time = System.currentTimeMillis();
                            if (Float.parseFloat(rpm) < rpm_max) {
                                Constant.rpm_max_count = 1;
                                return "Executed";
                            }
                            // This mirrors the low branch but uses the rpm_max_* counters and
                            // flags, so low and high alerts are tracked independently.
                            if (time >= rpm_espected_time && Constant.rpm_max_alertshow == 0) {
                                time = System.currentTimeMillis();
                                HomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("rpm_value1", String.valueOf(Constant.rpm_snooze));
                                        if (Constant.rpm_snooze) {
                                            Log.d("spodisconnected", String.valueOf(Constant.spo2disconnected));
                                            if (!Constant.spo2disconnected) {
                                                boolean escalate = mSharedPreferences.getBoolean("rpmescalation", false);
                                                boolean reset = mSharedPreferences.getBoolean("rpmsnooze", false);
                                                if (escalate) {
                                                    if (reset) {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress)
                                                            mPlayer2.start();
                                                        showAlert("Rpm value is too High!!", "rpmmax", srpmsec);
                                                    } else {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress)
                                                            mPlayer2.start();
                                                        showDisconnectAlert("Rpm value is too High!!", "rpmmax");
                                                    }
                                                    Constant.rpm_max_count = 0;
                                                    Constant.rpm_max_alertshow = 1;
                                                    try {

                                                        db.getalldoctors();
                                                        String  slctdrname = Injection.getSharedPreference().getString("slctdr");
                                                        String  slctdrphn = Injection.getSharedPreference().getString("slctdrno");
                                                        Injection.getSharedPreference().getString("slctdrmail");

                                                        if (Constant.rpm_high_msg) {
                                                            Date dt = Calendar.getInstance().getTime();
                                                            SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                            String timevalue = curFormater.format(dt);
                                                            Log.d("Current Time = ", timevalue);
                                                            sendMessage(slctdrphn, "Dear " + slctdrname + "Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Rpm  - " + rpm + "  @ " + timevalue + " Live Monitoring Link - https://www.monitor-portal.example");
                                                            Constant.rpm_high_msg = false;
                                                        }
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress)
                                                            mPlayer2.start();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        return "Executed";
                    }else {
                        Log.d("high_value", "RPM - " + rpm);
                    }
                }
            }

            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

    /**
     * Posts one JSON object to the vital data endpoint. The result is the response body on HTTP
     * 200 and null on any other status or on any exception.
     */
    public static class PublishtoServer extends AsyncTask<java.lang.String, Void, java.lang.String> {

        JSONObject reqObj;

        /**
         * A null reqObj throws here, because it is logged straight away.
         */
        public PublishtoServer(JSONObject reqObj) {
            this.reqObj = reqObj;

            BaseActivity.appendLog(TAG + "publishserverinputreceived - " + reqObj.toString());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {
            java.lang.String response = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                // 60000 ms is 60 seconds and bounds only the connection setup; reading the
                // response has no timeout set here.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

                HttpPost httpGet = new HttpPost(Constant.updateVitalData);
                httpGet.setHeader("Content-Type", "application/json");
                httpGet.setEntity(new StringEntity(reqObj.toString()));
                HttpResponse responseBody = httpclient.execute(httpGet);


                Log.d("publishserverreq", reqObj.toString());


                BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverrequest - " + reqObj.toString() + Constant.updateVitalData);
                // Check if server response is valid
                Log.d("publishtoserverstatus", java.lang.String.valueOf(responseBody.getStatusLine().getStatusCode()));
                BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverresponsestatus - " + java.lang.String.valueOf(responseBody.getStatusLine().getStatusCode()));

                // Only status 200 returns a body; other codes, 201 included, return null without
                // reading the entity.
                if (responseBody.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(responseBody.getEntity());
                    BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverresponse - " + response.toString());
                    return response;
                }
            } catch (Exception e) {
                BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverrequestexception - " + e.getMessage());

            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Checks one BPM reading against the min and max bounds. While escalation is enabled, an
     * out-of-range value waits out the ebpmsec window and then raises a sound, a dialog and
     * possibly a text message.
     */
    private class BpmOperation extends AsyncTask<java.lang.String, Void, java.lang.String> {

        float bpm_min, bpm_max;
        int ebpmsec, sbpmsec;
        boolean ebpmbool, sbpmbool;
        java.lang.String bpm;

        /**
         * min and max are unboxed into primitives, so passing null for either throws here.
         */
        public BpmOperation(int esec, int ssec, boolean ebool, boolean sbool, Float min, Float max, java.lang.String bpm) {
            this.ebpmsec = esec;
            this.sbpmsec = ssec;
            this.ebpmbool = ebool;
            this.sbpmbool = sbool;
            this.bpm_min = min;
            this.bpm_max = max;
            this.bpm = bpm;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {

            // With escalation off, the task returns at once and raises nothing.
            boolean is_escalation = mSharedPreferences.getBoolean("bpmescalation", false);
            if (is_escalation) {

                // parseFloat throws on a null or non-numeric reading, which fails the task on its
                // background thread.
                float bpm_value = Float.parseFloat(bpm);

                // The bounds are inclusive: a value equal to bpm_min counts as low, and one equal
                // to bpm_max counts as high.
                if (bpm_value <= bpm_min) {
                    // Time stays 0 when a count is already nonzero, so the loop reuses the
                    // deadline stored by an earlier task and always runs at least once while that
                    // deadline is in the future.
                    long time = 0;
                    if (Constant.bpm_min_count == 0) {
                        time = System.currentTimeMillis();
                        // ebpmsec is added to a millisecond clock, so it is taken as milliseconds;
                        // for example, a clock of 1,000,000 and ebpmsec 30000 give a deadline of
                        // 1,030,000.
                        bpm_espected_time = time + ebpmsec;
                        Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                    }
                    Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                    // Spins on this background thread, re-reading the clock, until the deadline
                    // passes; the task holds its worker for the whole escalation window, so other
                    // tasks on the same executor wait behind it.
                    while (time < bpm_espected_time) {
                        time = System.currentTimeMillis();
                        // Leaving the low range ends the task early and sets the count to 1, so
                        // the next low reading keeps the stored deadline instead of starting a new
                        // one.
                        if (Float.parseFloat(bpm) > bpm_min) {
                            Constant.bpm_min_count = 1;
                            return "Executed";
                        }
                        // The alert is posted once the deadline is reached, if no low alert has
                        // been shown.
                        if (time >= bpm_espected_time && Constant.bpm_min_alertshow == 0) {
                            time = System.currentTimeMillis();

                            // Sound, dialogs and the TextView read must happen on the main thread,
                            // so the escalation body is posted there rather than run in the loop.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("bpm_value2", java.lang.String.valueOf(Constant.bpm_snooze));
                                    // These flags are read again when the Runnable runs, not when
                                    // it was posted, so a snooze or disconnect that arrives in
                                    // between still suppresses the alert.
                                    if (Constant.bpm_snooze) {
                                        Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                        // The BPM path is gated on the SPO2 disconnect flag, which
                                        // covers both readings from the same sensor.
                                        if (!Constant.spo2disconnected) {
                                            boolean is_esc = mSharedPreferences.getBoolean("bpmescalation", false);
                                            boolean is_snz = mSharedPreferences.getBoolean("bpmsnooze", false);
                                            if (is_esc) {
                                                // With snooze on, the alert gets sbpmsec as its
                                                // snooze interval; without it, the disconnect style
                                                // dialog is used instead.
                                                if (is_snz) {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    // The player is created even during a video call;
                                                    // only start is skipped, so no beep plays over the
                                                    // call.
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showAlert("Ppm value is too low!!", "bpmmin", sbpmsec);
                                                } else {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showDisconnectAlert("Ppm value is too low!!", "bpmmin");
                                                }

                                                // Clearing the count makes the next low reading
                                                // start a fresh deadline, and the alertshow flag
                                                // stops further posts until something resets it.
                                                Constant.bpm_min_count = 0;
                                                Constant.bpm_min_alertshow = 1;
                                                // Any exception here is swallowed so that the alert
                                                // already on screen and the flags already set are
                                                // kept.
                                                try {
                                                    db.getalldoctors();

                                                    java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                    java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                    Injection.getSharedPreference().getString("slctdrmail");
                                                    // The text message goes out only while this flag is
                                                    // true and is cleared right after, so later low
                                                    // alerts skip it until it is set true again.
                                                    if (Constant.bpm_low_msg) {
                                                        Date date = Calendar.getInstance().getTime();
                                                        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                        java.lang.String strDate = dateFormat.format(date);
                                                        Log.d("Current Time = ", strDate);
                                                        sendMessage(slctdrno, "Dear " + slctdr + " Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Ppm  - " + bpm + "  @ " + strDate + " Live Monitoring Link - https://monitoring.example");

                                                        Constant.bpm_low_msg = false;
                                                    }
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            });


                        }
                    }

                    return "Executed";
                } else if (Float.parseFloat(bpm) >= bpm_max) {

                    // The high path checks the disconnect flag before waiting, while the low path
                    // checks it only inside the posted Runnable.
                    if (!Constant.spo2disconnected) {
                        long time = 0;
                        if (Constant.bpm_max_count == 0) {
                            time = System.currentTimeMillis();
                            bpm_espected_time = time + ebpmsec;
                            Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                        }
                        Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                        // Same wait as the low path, using the high count and high alert flag so
                        // the two ranges escalate independently.
                        while (time < bpm_espected_time) {
                            time = System.currentTimeMillis();
                            if (Float.parseFloat(bpm) < bpm_max) {
                                Constant.bpm_max_count = 1;
                                return "Executed";
                            }
                            // Fires once the deadline is reached, only while no high alert has
                            // been shown.
                            if (time >= bpm_espected_time && Constant.bpm_max_alertshow == 0) {
                                time = System.currentTimeMillis();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("bpm_value1", java.lang.String.valueOf(Constant.bpm_snooze));
                                        if (Constant.bpm_snooze) {
                                            Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                            if (!Constant.spo2disconnected) {
                                                boolean is_esc = mSharedPreferences.getBoolean("bpmescalation", false);
                                                boolean is_snz = mSharedPreferences.getBoolean("bpmsnooze", false);
                                                if (is_esc) {
                                                    if (is_snz) {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showAlert("Ppm value is too High!!", "bpmmax", sbpmsec);
                                                    } else {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showDisconnectAlert("Ppm value is too High!!", "bpmmax");
                                                    }
                                                    // Resets the high count for a fresh deadline next
                                                    // time, and marks the high alert shown to block
                                                    // repeats.
                                                    Constant.bpm_max_count = 0;
                                                    Constant.bpm_max_alertshow = 1;
                                                    try {
                                                        db.getalldoctors();

                                                        java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                        java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                        Injection.getSharedPreference().getString("slctdrmail");
                                                        // Sent once, then cleared, as in the low path.
                                                        if (Constant.bpm_high_msg) {
                                                            Date date = Calendar.getInstance().getTime();
                                                            DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                            java.lang.String strDate = dateFormat.format(date);
                                                            Log.d("Current Time = ", strDate);
                                                            sendMessage(slctdrno, "Dear " + slctdr + "Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Ppm  - " + bpm + "  @ " + strDate + " Live Monitoring Link - https://monitoring.example");
                                                            Constant.bpm_high_msg = false;
                                                        }
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }

                        return "Executed";
                    } else {
                        // A high reading while disconnected is only logged; no deadline is set and
                        // no alert is raised.
                        Log.d("high_value", "BPM - " + bpm);
                    }
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * SPO2 counterpart of BpmOperation, with its own counters, flags, deadline field and
     * preference keys.
     */
    private class SpoOperation extends AsyncTask<java.lang.String, Void, java.lang.String> {

        Float spo_min, spo_max;
        int esec, ssec;
        boolean espobool, sspobool;
        java.lang.String spo2;

        /**
         * min and max stay boxed, so the later comparisons unbox them and throw if either is null.
         */
        public SpoOperation(int esec, int ssec, boolean ebool, boolean sbool, Float min, Float max, java.lang.String spo2) {
            this.esec = esec;
            this.ssec = ssec;
            this.espobool = ebool;
            this.sspobool = sbool;
            this.spo_min = min;
            this.spo_max = max;
            this.spo2 = spo2;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {

            // Reads the SPO2 escalation key, which is separate from the BPM key.
            boolean is_escalation = mSharedPreferences.getBoolean("spoescalation", false);

            if (is_escalation) {

                if (Float.parseFloat(spo2) <= spo_min) {
                    long time = 0;
                    // A zero min count starts a new deadline of now plus esec; otherwise the
                    // deadline from an earlier task is reused.
                    if (Constant.spo_min_count == 0) {
                        time = System.currentTimeMillis();
                        // Example: a clock of 2,000,000 and esec 15000 give a deadline of
                        // 2,015,000.
                        spo_espected_time = time + esec;
                        Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                    }
                    Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                    while (time < spo_espected_time) {
                        time = System.currentTimeMillis();
                        if (Float.parseFloat(spo2) > spo_min) {
                            Constant.spo_min_count = 1;
                            return "Executed";
                        }
                        // Posts at most once per deadline, once it is reached.
                        if (time >= spo_espected_time && Constant.spo_min_alertshow == 0) {
                            time = System.currentTimeMillis();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("spo_value2", java.lang.String.valueOf(Constant.spo_snooze));
                                    if (Constant.spo_snooze) {
                                        Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                        if (!Constant.spo2disconnected) {
                                            boolean is_esc = mSharedPreferences.getBoolean("spoescalation", false);
                                            boolean is_snz = mSharedPreferences.getBoolean("sposnooze", false);
                                            if (is_esc) {
                                                if (is_snz) {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showAlert("SPO2 value is too low!!", "spomin", ssec);
                                                } else {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showDisconnectAlert("SPO2 value is too low!!", "spomin");
                                                }

                                                // Resets the low count and marks the low alert
                                                // shown, mirroring the BPM low path.
                                                Constant.spo_min_count = 0;
                                                Constant.spo_min_alertshow = 1;
                                                try {
                                                    db.getalldoctors();

                                                    java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                    java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                    Injection.getSharedPreference().getString("slctdrmail");
                                                    // Sent once, then cleared, until it is set true
                                                    // again.
                                                    if (Constant.spo_low_msg) {
                                                        Date date = Calendar.getInstance().getTime();
                                                        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                        java.lang.String strDate = dateFormat.format(date);
                                                        Log.d("Current Time = ", strDate);
                                                        sendMessage(slctdrno, "Dear " + slctdr + " Threshold%20Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  SPO  - " + spo2 + "  @ " + strDate + " Live Monitoring Link - https://monitoring.example");
                                                        Constant.spo_low_msg = false;
                                                    }
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    }

                    return "Executed";
                } else if (Float.parseFloat(spo2) >= spo_max) {

                    // A high SPO2 reading while disconnected is only logged, as in the BPM path.
                    if (!Constant.spo2disconnected) {
                        long time = 0;
                        if (Constant.spo_max_count == 0) {
                            time = System.currentTimeMillis();
                            // Shares spo_espected_time with the low path, so a high deadline
                            // overwrites any pending low deadline.
                            spo_espected_time = time + esec;
                            Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                        }
                        Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                        while (time < spo_espected_time) {
                            time = System.currentTimeMillis();
                            if (Float.parseFloat(spo2) < spo_max) {
                                Constant.spo_max_count = 1;
                                return "Executed";
                            }
                            if (time >= spo_espected_time && Constant.spo_max_alertshow == 0) {
                                time = System.currentTimeMillis();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("spo_value1", java.lang.String.valueOf(Constant.spo_snooze));
                                        if (Constant.spo_snooze) {
                                            Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                            if (!Constant.spo2disconnected) {
                                                boolean is_esc = mSharedPreferences.getBoolean("spoescalation", false);
                                                boolean is_snz = mSharedPreferences.getBoolean("sposnooze", false);
                                                if (is_esc) {
                                                    if (is_snz) {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showAlert("SPO2 value is too High!!", "spomax", ssec);
                                                    } else {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showDisconnectAlert("SPO2 value is too High!!", "spomax");
                                                    }

                                                    Constant.spo_max_count = 0;
                                                    Constant.spo_max_alertshow = 1;
                                                    try {
                                                        db.getalldoctors();

                                                        java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                        java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                        Injection.getSharedPreference().getString("slctdrmail");
                                                        if (Constant.spo_high_msg) {
                                                            Date date = Calendar.getInstance().getTime();
                                                            DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                            java.lang.String strDate = dateFormat.format(date);
                                                            Log.d("Current Time = ", strDate);
                                                            sendMessage(slctdrno, "Dear " + slctdr + " Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  SPO  - " + spo2 + " @ " + strDate + " Live Monitoring Link - https://monitoring.example");

                                                            Constant.spo_high_msg = false;
                                                        } else {
                                                            Constant.spo_high_msg = false;
                                                        }

                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);

                                                        // The player is created in any case; during a video
                                                        // call only playback is skipped.
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }

                        return "Executed";
                    } else {
                        Log.d("high_value", "SPO - " + spo2);
                    }

                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
