package com.lorverio.ivital;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.pubnub.api.Pubnub;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, 
        View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
        GoogleApiClient.ConnectionCallbacks {


    private static Activity activity;
    private static ProgressBar bar_graph;
    private static TextView tvBPM, tvSPO, tvTemp, tvRR, tvTime;
    private static RelativeLayout relSensorColor;
    private RelativeLayout rlMode;
    private BleController mBleControl;
    private Pubnub mPubNub;

    public static TextView txtTempData, txtTempTime, txtBpmData, txtBpmTime, txtSpoData, txtSpoTime,
            txtPiData, txtRpmData, txtRpmTime, txtOffset, tvDiastolic;
    public static ImageView ivBatteryLevel;
    public static DataBaseAdapter db;

    public static FWOperation fw_operation;
    private SpoOperation spo_operation;
    private BpmOperation bpm_operation;
    private RpmOperation rpm_operation;

    public static ProgressBar bpm_prg, spo_prg;
    private static SharedPreferences mSharedPreferences;
    private static MediaPlayer mPlayer2;

    private static String pat_name = "";
    private static String pat_id = "";
    private static long fw_espected_time = 0L;
    public static ArrayList<BluetoothDevice> mSpoDevices = new ArrayList<>();

    private static String Tag = "HomeScreen";
    private static String TAG = "HomeActivity";
    private static boolean isVideoCallinProgress = false;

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

        if (!ForegroundScanService.isRunning) {
            Injection.getSharedPreference().getString("SPOConnectedBackgroundAddress").length();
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
     * This does a blocking DNS lookup. On Android, calling it on the main thread throws
     * NetworkOnMainThreadException, which is not caught here. It returns false only when the name
     * does not resolve.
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

}
