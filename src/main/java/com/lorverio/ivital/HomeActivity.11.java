package com.lorverio.ivital;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.data.DataParser;
import com.lorverio.ivital.data.PulseDataParser;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.SearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.textview.Recularbutton;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;

/**
 * Main screen. It receives BLE callbacks for temperature, SpO2 and pulse, and updates the vitals
 * panels. It also routes panel taps to the settings, patient and ECG screens. Several views and
 * lists are static, so static helpers like sendMessage and the callbacks reach the most recently
 * set instance through them.
 */
public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener,
        View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {
    private static Activity activity;
    private DataParser mDataParser;
    private PulseDataParser mPulseParser;
    public static DeviceListAdapter mBtDevicesAdapter;
    public static SearchDevicesDialog mSearchDialog;
    public static ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
    public static ArrayList<String> mBtDevicesValues = new ArrayList<>();
    public static TextView txtTemperatureScale, txtOffset, txtTempData, txtTempTime;
    private static TextView tvTemp;
    private static Recularbutton rbtnRemoteMonitor;
    private static Recularbutton rbtnVideoCall;
    private Button mScan;
    private RelativeLayout rel_baby_detail;
    private RelativeLayout rel_bpm;
    private RelativeLayout rel_spo;
    private RelativeLayout rel_temp;
    private RelativeLayout rlECG;
    private RelativeLayout rlRpm;
    private BleController mBleControl;
    int k;
    private boolean plotTempData;
    int typeTemp;
    public static ArrayList<BluetoothDevice> mFWDevices = new ArrayList<>();
    public static ArrayList<String> mFWDevicesValues = new ArrayList<>();
    private static SharedPreferences mSharedPreferences;
    public static ArrayList<BluetoothDevice> mSpoDevices = new ArrayList<>();
    private static final String VERSION = "VERSION";
    private static String gender = "", pat_name = "", pat_sex = "", pat_dob = "", pat_id = "", bed_no = "", pat_age = "", pat_date = "";
    private static String Tag = "HomeScreen";

    private int INTENT_KARDIOSCREEN;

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
        String message = sms.replace(" ", "%20");
        String finalNumber = number;
        new Thread() {
            public void run() {
                try {
                    // Prepares a Looper so that anything called on this thread that creates a
                    // Handler does not throw.
                    Looper.prepare();
                    HttpClient client = new DefaultHttpClient();
                    // 120000 ms is a two-minute connection timeout.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 120000); //Timeout Limit
                    String url = Constant.baseurl + Constant.message_api + finalNumber + "&message=" + URLEncoder.encode(message, "UTF-8") + "&sender=YOUR_SENDER_ID";
                    url = url.replace(" ", "%20");
                    Log.d("escmessage_api", url);
                    String ecslatedUrl = URLDecoder.decode(url);
                    Log.d("escmessage1_api", ecslatedUrl);
                    HttpGet request = new HttpGet(ecslatedUrl);
                    HttpResponse response = client.execute(request);
                    Log.d("escmessage_response", response.toString());
                } catch (Exception e) {
                    Log.d("escmessage_exception", String.valueOf(e));
                    BaseActivity.crashlyticsLog(Tag + ":MessageSendUsingBash:" + e.getMessage(), 0, Tag);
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
        // passing t here would add it twice.
        updateFeverWatchData(formattedDate, temp, 0);
        String time = getEpochTime();
        // Formats with at most two decimals and drops trailing zeros, for example 36.456 becomes
        // "36.46" and 36.50 becomes "36.5".
        DecimalFormat dtime = new DecimalFormat("##.##");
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
                    txtTempData.setText(Constant.convertCelciusToFerenhit(new DecimalFormat("##.##").format(st)));
                    Log.d("temp1", String.valueOf(st));
                }
                txtTempTime.setText(getddmmmyyyyformatdate(formattedDate));
                // plotTempData is a one-shot flag: exactly one reading is charted each time it is
                // set, and it is then cleared.
                if (plotTempData == true) {

                    DecimalFormat febb;
                    float tfeb;
                    febb = new DecimalFormat("##.##");
                    tfeb = (float) st;
                    // The Fahrenheit branch converts before plotting, so this branch plots
                    // Fahrenheit values while the Celsius branch plots Celsius values.
                    float fetempa = Float.parseFloat(Constant.convertCelciusToFerenhit(febb.format(tfeb)));
                    addEntry(fetempa, typeTemp, getddmmmyyyyformatdate(formattedDate));
                    tvTemp.setText(Constant.convertCelciusToFerenhit(new DecimalFormat("##.##").format(tfeb)) + " \u00B0F");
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
}
