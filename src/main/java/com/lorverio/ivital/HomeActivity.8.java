package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeActivity extends BaseActivity implements BleController.StateListener,
        View.OnClickListener,FragmentDrawer.FragmentDrawerListener,View.OnLongClickListener,GoogleApiClient.ConnectionCallbacks {

    private RpmOperation rpm_operation;
    private static String pat_id ="";
    public static ImageView ivBatteryLevel;
    public static TextView txtTempData,txtTempTime,txtRpmData, txtRpmTime;
    private static TextView txtPatName;
    public static ArrayList<BluetoothDevice> mFWDevices = new ArrayList<BluetoothDevice>();
    public static ArrayList<String>mFWDevicesValues = new ArrayList<String>();

    public static DeviceListAdapter mBtDevicesAdapter;
    public static ArrayList<BluetoothDevice> mSpoDevices = new ArrayList<BluetoothDevice>();

    private boolean plotRRData;
    private static Activity activity;
    private static  ProgressBar bar_graph;
    public static RelativeLayout rlBGMConnection,rlBPConnection;
    public static  TextView tvSystolic,tvDiastolic;

    public static ArrayList<BluetoothDevice> mBtAllDevices = new ArrayList<BluetoothDevice>();
    public static ArrayList<String> mBtAllDevicesValues = new ArrayList<String>();
    private static SharedPreferences mSharedPreferences;
    private static String TAG = "HomeActivity";

    public static boolean isConnecteFWNear = false;
    public static int isConnecteFWNearCount = 0;
    private static androidx.appcompat.app.AlertDialog outofRangeDialog = null;
    private static AlertDialog thresholdDialog = null;
    public static FWOperation fw_operation;
    private static MediaPlayer mPlayer2;
    private static String tempf = "";
    int typeRR;

    private static TextView tvROXIndex;
    private static TextView tvRR;
    private static boolean isVideoCallinProgress = false;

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
            Log.d("Exception", e.getMessage());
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
                DecimalFormat rox_cal_format = new DecimalFormat("##.##");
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
            Log.d("exception",exe.getMessage());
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
                        DecimalFormat df = new DecimalFormat("##.##");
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
                        DecimalFormat df = new DecimalFormat("##.##");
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
}
