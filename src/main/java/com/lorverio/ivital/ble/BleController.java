/*
 * Keeps one shared controller between the app's screens and a set of bound BLE services, one per
 * device family (temperature, SpO2, three blood-pressure variants and two glucose variants). Scans
 * use legacy LeScanCallbacks that a Handler stops after a fixed delay. The callbacks slice
 * advertisement hex, report devices to the single StateListener, or connect devices the app has
 * already saved. connect picks a service by the advertised name, so that family's service must
 * first be bound through bindService. Each service answers with broadcasts, which the receiver
 * registered by registerBtReceiver under the same position index turns into StateListener calls.
 * Connection flags, the two GATT characteristic fields and several preference keys are shared by
 * every family.
 */
package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.HomeActivity;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.data.Const;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;

import java.io.Serializable;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A BLE controller that wrap methods and define callbacks integrate with your application.
 * <p>
 * Steps to use BleController: <br/>
 * 1. Get BleController instance by calling {@link BleController#getDefaultBleController(StateListener)}.  <br/>
 * 2. Enable ble adapter. <br/>
 * 3. Scan BLE devices by calling {@link BleController#scanLeDevice(boolean, int, Context)}. <br/>
 * 4. Listen to scan callback by implementing {@link StateListener} <br/>
 * 5. Connect to device. <br/>
 * 6. Listen to connect callback. <br/>
 * 7. Get GATT service and characteristic. <br/>
 * 8. Set and receive data from device. <br/>
 * 9. Listen to received data callback. <br/>
 */
public class BleController {

    /**
     * Each service field stays null until its ServiceConnection below reports the binding, and
     * goes back to null when the binding drops. Callers such as connect and the receivers reach
     * these fields inside try blocks, so a call made before binding completes throws and is
     * silently swallowed.
     */
    private BluetoothLeSpoService mBluetoothLeSpoService;
    /**
     * Static, unlike the other services, so the static Sync method and the static nested
     * SyncCountDownTimer can reach the temperature service without a controller instance.
     */
    private static BluetoothLetempService mBluetoothLetempService;
    private BluetoothLeBPService mBluetoothLeBPService;
    private BluetoothLeMCBPService mBluetoothLeMCBPService;
    private BluetoothLeOmronBPService mBluetoothLeOmronBPService;
    private BluetoothLeBGMService mBluetoothLeBGMService;
    private BluetoothLeACCGlucoService mBluetoothLeACBGMService;
    private DataBaseAdapter db;
    /**
     * Resolves to the fully qualified class name and is used for Log output. The separate Tag
     * field further down is the one passed to crashlyticsLog.
     */
    private final String TAG = getClass().getName();

    /**
     * Captured once in the constructor and used by every scan method. connect and
     * connectFeverWatchOnly instead ask BluetoothAdapter.getDefaultAdapter() again for the enabled
     * check.
     */
    private BluetoothAdapter mBtAdapter = null;
    /**
     * chModifyName and chReceiveData are shared by the SpO2, BP and BGM paths. Whichever
     * init*Characteristic ran last fills them, and a disconnect broadcast from any of those
     * families sets both back to null.
     */
    private BluetoothGattCharacteristic chModifyName;
    private BluetoothGattCharacteristic chReceiveData;

    /**
     * Set to true or false by the SpO2, BP and BGM receivers only. The temperature receiver tracks
     * its own link in mConnected, so isConnected() does not reflect it.
     */
    private boolean mIsConnected = false;
    /**
     * connect sets 1 on the FeverWatch path and 2 on the SpO2 path; the other branches leave the
     * previous value in place.
     */
    private int type_device = 0;
    /**
     * Saved by each scan method when scanning is enabled. mLeAutoScanCallback reads it: a value of
     * 1 means report every device, and any other value lets saved devices connect straight away.
     */
    private int scan_type = 0;
    /**
     * Not set by the constructor. Each scan method stores the Context it is given, and connect
     * later uses it for the Toast and for binding the Omron service. So a scan must have run
     * before connect reaches those lines, or the null context throws inside connect's try.
     */
    private Context mContext;

    /**
     * Holds the single instance built by getDefaultBleController.
     */
    private static BleController mBleController;
    public StateListener mStateListener;
    /**
     * Each scan kind has its own Handler, so a pending delayed stop for one scan never touches
     * another scan's callback.
     */
    private Handler mHandler;
    private Handler mScanHandler;
    boolean isOne = false;
    private Handler mFWScanHandler;
    private Handler mFWAutoConnecteScanHandler;

    /**
     * These mirror the static mConnectionState values of the service classes; only STATE_CONNECTED
     * is compared in connect.
     */
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    /**
     * Lookup table for bytesToHex: a nibble from 0 to 15 indexes straight to its uppercase hex
     * digit.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public final int REQUEST_ENABLE_BT = 1;
    /**
     * Link flag for the temperature service, written only by mGatttempUpdateReceiver.
     */
    private boolean mConnected = false;
    byte[] value = new byte[20];
    byte[] cmd_1 = new byte[20];
    /**
     * Counts up by one from 0x00 to 0x37, which is 56 entries, the same number that NO_OF_RECORDS
     * holds as 0x38.
     */
    byte[] cmd_2 = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B,
            0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D,
            0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37};
    int NO_OF_RECORDS = 0x38;
    boolean isAllow_syn = false;
    boolean isAllow_reset = false;
    public static boolean isfirsttime_enableoffline;
    public static boolean boo_allow;
    public ArrayList<byte[]> offlineDataList = new ArrayList<>();
    public static byte Disable_ACK_VALUE1 = 0x14;
    public static byte Disable_ACK_VALUE2 = 0x05;
    public static byte Disable_ACK_VALUE3 = 0x00;
    // Variable for Sync Data Reading
    boolean isAllowReadTemp = false;
    public static int block = 0x01;
    boolean isBlackReadTemp = false;
    public static int isAllowResetCount;
    static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static byte ACK_READ_SUCCESS_CODE1NEW = 0x11;
    public static byte ACK_READ_SUCCESS_CODE2NEW = (byte) 0x80;
    public static byte ACK_RESET_SUCCESS_CODE1NEW = (byte) 0x14;
    public static byte ACK_RESET_SUCCESS_CODE2NEW = (byte) 0x27;

    //Time interval
    public int timeAddInterval = 0;
    public int timeSubInterval = 0;
    public int tempCount = 0;

    /**
     * Each entry of getSortTime and getAddTimeInterval maps "date" (in the hh:mm a, dd MMM
     * pattern) and "temp". dateList, addList and subList feed the two time-filter helpers near the
     * end of the class.
     */
    private ArrayList<HashMap<String, String>> getSortTime = new ArrayList<>();
    private ArrayList<HashMap<String, String>> getAddTimeInterval = new ArrayList<>();
    List<Date> dateList = new ArrayList<>();
    List<String> addList = new ArrayList<>();
    List<String> subList = new ArrayList<>();
    private String Tag = "BleController";
    // Store Last Position
    public static int lastSelectedChild;
    public static String isHypoOn = "FALSE";

    //Set Time Interval
    public static SyncCountDownTimer syncCountDownTimer;

    /**
     * A countdown that only logs whole seconds while it runs, and when it finishes flags the
     * temperature service to reset. Because it reaches the service through the static field, that
     * service must be bound by the time onFinish fires.
     */
    public static class SyncCountDownTimer extends CountDownTimer {

        public SyncCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int TimeRemining;
            // Integer division drops the fraction, so 4500 ms left logs 4 and 999 ms left logs 0.
            TimeRemining = (int) (millisUntilFinished / 1000);
            Log.d("offline", "Sync = " + TimeRemining);
        }

        @Override
        public void onFinish() {
            // Sets the public reset field on the static temperature service; this timer does
            // nothing else at the end of its run.
            mBluetoothLetempService.reset = true;
        }
    }

    /**
     * Manual scan callback. Every named device is reported through onFoundDevice. Only "LORVERIO
     * FEVERWATCH" advertisements are parsed for the offline flag and record count; other devices
     * are reported with false and an empty count.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs on the Bluetooth scan thread for every advertisement while scanLeDevice is active.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            try {
                boolean isOfflineDataAvailable = false;
                String noOfDatas = "";
                // A device without a name makes getName() return null, so equals throws. The outer
                // catch then drops that device without reporting it.
                if (device.getName().equals("LORVERIO FEVERWATCH")) {

                    System.out.println("AdvertisementData1 : " +device.getName()+ ","+ device.getAddress() +" , "+device.getAddress()+" : "+ bytesToHex(scanRecord));

                    // Takes characters 19 through 54 (36 characters) of the ScanUtils hex string
                    // as a window. Fixed slices of it are then read: 12-13 hold the offline flag,
                    // 22-29 the timestamp, 30-31 the record count and 33-35 the temperature.
                    String hexScanRecord = ScanUtils.byteArrayToHexString1(scanRecord).substring(19, 55);
                    String timeStamp = hexScanRecord.substring(22, 30);
                    String UTCTime = ScanUtils.getAdvTimestamp(timeStamp);
                    // The local time and temperature are decoded only for the log line below; they
                    // never reach the listener from this callback.
                    String LocalTime = ScanUtils.convertUTCtimetoLocalTime(UTCTime, 8);
                    String temperature = hexScanRecord.substring(33, 36);
                    String finalTemp = ScanUtils.getAdvTemperature(temperature);
                    String offline = hexScanRecord.substring(12, 14);
                    // Only the exact text "01" turns the offline flag on; any other pair of
                    // characters leaves it false.
                    if (offline.equals("01")) {
                        isOfflineDataAvailable = true;
                    }
                    // Kept as two hex characters, not as a number. connect stores it under
                    // "noofdatas", and the temperature receiver later parses it with radix 16.
                    noOfDatas = hexScanRecord.substring(30, 32);
                    Log.d("advertisementmanual", "" + hexScanRecord + " , " + UTCTime + " , " + LocalTime + " , " + finalTemp + " , " + isOfflineDataAvailable + " , " + noOfDatas + "");
                }
                // Any exception thrown by the slicing above skips this call, so a too-short
                // advertisement goes unreported.
                mStateListener.onFoundDevice(device, isOfflineDataAvailable, noOfDatas);
            } catch (Exception ex) {

            }
        }
    };
    /**
     * Scan callback for scanAutoLeDevice. It turns one name into a direct temperature reading, and
     * for other devices either reports them or connects them when the app already knows them.
     */
    private BluetoothAdapter.LeScanCallback mLeAutoScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            try {
                String finalTemp = "";
                String LocalTime = "";

                Log.d("autodevicefound", device.getName());
                // Reads the temperature from the raw bytesToHex string, not from the ScanUtils
                // window used for the FeverWatch name. Any parse error is caught locally so the
                // code below still runs.
                if (device.getName().equals("HELXCON")) {
                    System.out.println("AdvertisementDataHelyxcon : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord) + " Temp : " + bytesToHex(scanRecord).substring(46, 50) + " TimeStamp : " + bytesToHex(scanRecord).substring(38, 46));
                    try {
                        System.out.println("AdvertisementDataHelyxcon1 : " + " temps : " + bytesToHex(scanRecord).substring(46, 50));
                        // Characters 46-49 are bytes 23 and 24 read as one big-endian hex number.
                        // For example "0E42" gives 3650, and dividing by 100 gives 36.5.
                        int inew = Integer.parseInt(bytesToHex(scanRecord).substring(46, 50), 16);
                        System.out.println("AdvertisementDataHelyxcon2 : " + inew);
                        Double aDouble = Double.parseDouble(String.valueOf(inew)) / 100;

                        System.out.println("AdvertisementDataHelyxcon3 : " + aDouble);
                        // The converted value is kept in finalTemp, but only the raw Celsius value
                        // aDouble is passed to the listener below.
                        finalTemp = Constant.convertCelciusToFerenhit(String.valueOf(aDouble));
                        LocalTime = BaseActivity.getCurrentTime(System.currentTimeMillis());
                        System.out.println("AdvertisementDataHelyxcon4 : " +device.getName()+ ","+ device.getAddress() +" , "+device.getAddress()+" : "+ bytesToHex(scanRecord) + " Temp : "+aDouble+" TimeStamp : "+LocalTime);
                        // A zero reading, such as "0000" in that slice, is not reported.
                        if (aDouble != 0.0) {
                            mStateListener.onOfflineFeverwatchData(String.valueOf(aDouble), LocalTime);
                        }

                    } catch (Exception e) {
                        System.out.println("AdvertisementDataHelyxconE : " + e.getMessage());
                    }
                }
                boolean isOfflineDataAvailable = false;
                String noOfDatas = "";
                // The same window slicing as the manual callback, kept in separate locals so the
                // LocalTime and finalTemp values set above stay unchanged.
                if (device.getName().equals("LORVERIO FEVERWATCH")) {
                    System.out.println("AdvertisementData1 : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord));
                    String hexScanRecord = ScanUtils.byteArrayToHexString1(scanRecord).substring(19, 55);
                    String timeStamp = hexScanRecord.substring(22, 30);
                    String UTCTime = ScanUtils.getAdvTimestamp(timeStamp);
                    String LocalTime1 = ScanUtils.convertUTCtimetoLocalTime(UTCTime, 8);
                    String temperature = hexScanRecord.substring(33, 36);
                    String finalTemp1 = ScanUtils.getAdvTemperature(temperature);
                    String offline = hexScanRecord.substring(12, 14);
                    if (offline.equals("01")) {
                        isOfflineDataAvailable = true;
                    }
                    noOfDatas = hexScanRecord.substring(30, 32);
                    Log.d("advertisementAuto", "" + hexScanRecord + " , " + UTCTime + " , " + LocalTime1 + " , " + finalTemp1 + " , " + isOfflineDataAvailable + " , " + noOfDatas + "");
                } else if (device.getName().equals("HELYXCON")) {
                    Log.d("advertisementAuto", " ,  , " + LocalTime + " , " + finalTemp + " , " + false + " ," +  " " + "");
                }
                Log.d("devicescanlist", device.getName() + " Mac id " + device.getAddress());
                // With scan_type 1 every device is reported and nothing connects on its own. Any
                // other scan type connects saved devices right away.
                if (scan_type == 1) {
                    mStateListener.onAutoFoundDevice(device, isOfflineDataAvailable, noOfDatas);
                } else {
                    if (device != null) {
                        String deviceMac = device.getAddress();

                        Log.d("autodevice_details", device.getName() + " Mac id " + deviceMac);

                        // For a device HomeActivity already knows, connect runs straight from the
                        // scan thread with the offline flag and count just parsed. Devices it does
                        // not know go to the listener instead.
                        if (HomeActivity.checkDeviceExist(deviceMac)) {
                            connect(device, isOfflineDataAvailable, noOfDatas);
                        } else {
                            mStateListener.onAutoFoundDevice(device, isOfflineDataAvailable, noOfDatas);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Lazily creates the singleton. The listener is used only on the first call and ignored on
     * every later call, but mStateListener is public, so a screen can replace it directly.
     */
    public static BleController getDefaultBleController(StateListener callback) {
        if (mBleController == null) {
            mBleController = new BleController(callback);
        }
        return mBleController;
    }

    /**
     * The Handlers are made with the no-argument constructor, which ties them to the calling
     * thread's Looper. So the first getDefaultBleController call must come from a thread with a
     * Looper, and the delayed scan stops then run on that thread.
     */
    private BleController(StateListener callback) {

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mStateListener = callback;
        mHandler = new Handler();
        mScanHandler = new Handler();
        mFWScanHandler = new Handler();
        mFWAutoConnecteScanHandler = new Handler();
    }

    /**
     * Logs the command as hex and writes it unchanged through the static temperature service. For
     * example bytes {0x14, 0x05} log as "1405".
     */
    public static void Sync(byte[] Temp) {
        Log.d("command", bytesToHex(Temp));
        mBluetoothLetempService.writeRXCharacteristic(Temp);
    }

    /**
     * callback from ble.
     */
    public interface StateListener {

        /**
         * Called when a scanLeDevice scan ends, whether the 8-second timer ran out or
         * scanLeDevice(false, ...) was called.
         */
        void onScanStop();

        void onAutoScanStop();

        void onAutoScanFWStop();

        /**
         * The offline flag is true only when the advertisement slice reads "01". noOfDatas is two
         * hex characters, or empty for devices whose name is not parsed.
         */
        void onFoundDevice(BluetoothDevice device, boolean isOfflineDataAvailable, String noOfDatas);

        void onAutoFoundDevice(BluetoothDevice device, boolean isOfflineDataAvailable, String noOfDatas);

        void onAutoFoundFWDevice(BluetoothDevice device);

        void onSpoConnected();

        void onServicesDiscovered();

        void onSpoReceiveData(byte[] data);

        void onPulseReceiveData(byte[] data);

        void onPlethWaveReceived(byte[] data);

        void onOxiReceiveData(String data);

        void onRPMReceiveData(String data);

        void onSpoDisconnected();

        /**
         * The data is at most five characters, because the temperature receiver cuts it down. The
         * value argument is always 0 from this class.
         */
        void onFeverwatchData(String data, int value);

        /**
         * Fed from three places: the raw reading in both scan callbacks, and, while
         * Constant.isFWDisconnected is set, the decoded advertisement of the saved watch.
         */
        void onOfflineFeverwatchData(String data, String timeStamp);

        void onBatteryUpdateData(String data);

        void onFWDisconnected();

        /**
         * Receives the single character at index 15 of the connected watch's MAC address.
         */
        void onFWColorCodeUpdate(String colorCode);

        void onFWConnected();

        void onBPDeviceReady();

        void onBPStatus(String airPresure, String heartRate);

        void onBPReceiveData(String systolic, String diastolic, String pulse);

        void onBGMReceiveData(String mmol, String mg);

        void onBPMeasurementReceiveData(Serializable measurement);

        void onBPConnected();

        void onBGMServicesDiscovered();

        void onBGMDeviceReady();

        void onBGMCountDown(String countDown);

        void onBGMTakeBlood();

        void onBGMError();

        void onBPDisconnected();

        void onBGMConnected();

        void onBGMDisconnected();

        void onBGMMeasurementReceiveData(Serializable measurement);
    }

    /**
     * Asks the adapter to turn on only when it is off. The Android call returns before the radio
     * is actually on, so callers cannot scan straight after it.
     */
    public void enableBtAdapter() {
        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }
    }


    /**
     * Reflects the latest SpO2, BP or BGM connect or disconnect broadcast, whichever family sent
     * it last.
     */
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Picks a service by exact name, or by a substring for the Omron and glucose variants, and
     * asks that service to connect. It records the address under that family's preference keys and
     * returns the service's result. Every failure, including a service not yet bound or a null
     * mContext, ends as false because the outer catch swallows it.
     */
    public boolean connect(BluetoothDevice device, boolean isOfflineDataAvailable, String noOfDatas) {
        try {
            // Asked first, so no service connect is attempted and no preference is written while
            // Bluetooth is off.
            if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                return false;
            }
            String deviceName = device.getName();
            Log.d("helyxonvaltoconnect", "" + device.getAddress() + " , " + device.getName());
            // A null name throws here instead, and that also ends as false through the outer
            // catch.
            if (deviceName.length() == 0) return false;
            if (deviceName.equals("LORVERIO FEVERWATCH")) {
                // While "isFeverWatchOffline" is true, this path refuses to connect.
                // mLeAutoConnectScanCallback clears the flag first when it wants to reconnect the
                // saved watch.
                if(Injection.getSharedPreference().getBoolean("isFeverWatchOffline")){
                    return false;
                }
                // Checks the service's static state, so a second watch cannot connect while one is
                // linked; a toast tells the user why.
                if (BluetoothLetempService.mConnectionState == STATE_CONNECTED) {
                    Toast.makeText(mContext, "Already paired with FeverWatch !!", Toast.LENGTH_SHORT).show();
                    Log.d("alreadyconnected","connected");
                    return false;
                }
                type_device = 1;
                HomeActivity.temp_prg.setVisibility(View.VISIBLE);
                boolean fwConnected = mBluetoothLetempService.connect(device.getAddress());
                String deviceMacAddress = device.getAddress();
                // On a colon-separated MAC address, index 15 is the first hex digit of the last
                // octet. For example "00:11:22:33:44:5A" gives "5". Shorter address strings throw
                // and make connect return false.
                String characterBeside12thCharacter = String.valueOf(deviceMacAddress.charAt(15));
                // Stored before the result is known, so the key holds this address even when the
                // connect attempt fails.
                Injection.getSharedPreference().put("FWConnectedAddress",deviceMacAddress);
                mStateListener.onFWColorCodeUpdate(characterBeside12thCharacter);
                Log.d("alreadyconnected1","notconnected");
                // Only a successful connect raises the guard flag and saves the address, the
                // advertised offline flag and the record count. The temperature receiver later
                // reads the count back as hex.
                if(fwConnected){
                    try{
                        Log.d("alreadyconnected2","connect");
                        // Once this is true, later connect calls for the watch are refused until
                        // the auto-connect scan clears it.
                        Injection.getSharedPreference().put("isFeverWatchOffline",true);
                        Injection.getSharedPreference().put("FeverWatchAddress",device.getAddress());
                        Injection.getSharedPreference().put("offlineenabled",isOfflineDataAvailable);
                        Injection.getSharedPreference().put("noofdatas",noOfDatas);
                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected FW : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected FW : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return fwConnected;
            } else if (deviceName.equals("MEDXING-SpO2") ) {
                // Returns false while a SpO2 link is already up, so an existing connection is
                // never replaced.
                if (BluetoothLeSpoService.mConnectionState == STATE_CONNECTED) {
                    return false;
                }
                type_device = 2;

                // Both progress views are shown before the connect attempt; this method never
                // hides them, whatever the result.
                HomeActivity.spo_prg.setVisibility(View.VISIBLE);
                HomeActivity.bpm_prg.setVisibility(View.VISIBLE);

                boolean spoConnected = mBluetoothLeSpoService.connect(device.getAddress());
                // All three SpO2 address keys are written whether or not the service accepted the
                // connect.
                Injection.getSharedPreference().put("SPOConnectedAddress", device.getAddress());
                Injection.getSharedPreference().put("SPOAddress", device.getAddress());
                Injection.getSharedPreference().put("SPOConnectedBackgroundAddress", device.getAddress());
                if(spoConnected){

                    try{

                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected SpO2 : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected SpO2 : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return spoConnected;
            }else if (deviceName.equals("MEDXING-NIBP")) {

                // The NIBP and SFBPBLE branches both write the shared "BPConnectedAddress" and
                // "BPAddress" keys, so the last blood-pressure device attempted overwrites the
                // earlier one.
                if (BluetoothLeBPService.mConnectionState == STATE_CONNECTED) {
                    return false;
                }

                // Fails inside the try when the BP service is still unbound, because the service
                // field is null until bindService(position 2) completes.
                boolean bpConnected = mBluetoothLeBPService.connect(device.getAddress());
                Injection.getSharedPreference().put("BPConnectedAddress", device.getAddress());
                Injection.getSharedPreference().put("BPAddress", device.getAddress());

                if(bpConnected){

                    try{

                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected SpO2 : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected SpO2 : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return bpConnected;
            } else if (deviceName.equals("MEDXING-BGM")) {

                if (BluetoothLeBGMService.mConnectionState == STATE_CONNECTED) {
                    return false;
                }

                boolean bgmConnected = mBluetoothLeBGMService.connect(device.getAddress());
                Injection.getSharedPreference().put("BGMConnectedAddress", device.getAddress());
                Injection.getSharedPreference().put("BGMAddress", device.getAddress());

                if(bgmConnected){

                    try{

                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected BGM : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected BGM : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return bgmConnected;
            }else if (deviceName.equals("SFBPBLE")) {

                if (BluetoothLeMCBPService.mConnectionState == STATE_CONNECTED) {
                    return false;
                }

                // Uses the MCBP service bound through position 4, but records under the same BP
                // keys as the other blood-pressure branches.
                boolean bpConnected = mBluetoothLeMCBPService.connect(device.getAddress());
                Injection.getSharedPreference().put("BPConnectedAddress", device.getAddress());
                Injection.getSharedPreference().put("BPAddress", device.getAddress());

                if(bpConnected){

                    try{

                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected SpO2 : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected SpO2 : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return bpConnected;
            }else if (isOmronBPM(deviceName)) {

                // The Omron service is bound here on demand with position 5, and only for a device
                // HomeActivity already knows. Unknown devices stop with false before any binding
                // starts.
                if (HomeActivity.checkDeviceExist(device.getAddress())) {
                    bindService(mContext, 5);
                } else {
                    return false;
                }
                if (BluetoothLeOmronBPService.mConnectionState == STATE_CONNECTED) {
                    return false;
                }
                if (!HomeActivity.checkDeviceExist(device.getAddress())) {
                    return false;
                }
                // The bind requested just above completes asynchronously, so on a first attempt
                // mBluetoothLeOmronBPService may still be null. In that case this call throws and
                // connect returns false; a later call succeeds once the binding has arrived.
                boolean omronBPConnected = mBluetoothLeOmronBPService.connect(device.getAddress());
                Injection.getSharedPreference().put("BPConnectedAddress", device.getAddress());
                Injection.getSharedPreference().put("BPAddress", device.getAddress());

                if(omronBPConnected){

                    try{

                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected SpO2 : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected SpO2 : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return omronBPConnected;
            }else if (deviceName.contains("meter+")) {

                // Only devices HomeActivity already knows may connect through the ACBGM service,
                // which is bound through position 6.
                if (!HomeActivity.checkDeviceExist(device.getAddress())) {
                    return false;
                }
                if (BluetoothLeACCGlucoService.mConnectionState == STATE_CONNECTED) {
                    return false;
                }
                if (!HomeActivity.checkDeviceExist(device.getAddress())) {
                    return false;
                }
                // Records under the same "BGMConnectedAddress" and "BGMAddress" keys as the
                // MEDXING-BGM branch above.
                boolean acbgmConnected = mBluetoothLeACBGMService.connect(device.getAddress());
                Injection.getSharedPreference().put("BGMConnectedAddress", device.getAddress());
                Injection.getSharedPreference().put("BGMAddress", device.getAddress());

                if(acbgmConnected){

                    try{

                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected BGM : " + device.getName() + " , "  + device.getAddress());
                        BaseActivity.crashlyticsLog(" Connected BGM : " + device.getName() + " , "  + device.getAddress(), 3, Tag);
                    } catch (Exception ex){

                    }}
                return acbgmConnected;
            }

            // Reached by any name that no branch matched.
            return false;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Runs the same steps as connect's FeverWatch branch, but from a stored name and address
     * instead of a scanned BluetoothDevice, so a watch can be reconnected without scanning. Any
     * other name returns false.
     */
    public boolean connectFeverWatchOnly(String deviceName, String deviceMacAddress, boolean isOfflineDataAvailable, String noOfDatas) {
        try {
            if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                return false;
            }
            Log.d("helyxonval", "" + deviceMacAddress + " , " + deviceName);
            if (deviceName.length() == 0) return false;
            if (deviceName.equals("LORVERIO FEVERWATCH")) {
                if(Injection.getSharedPreference().getBoolean("isFeverWatchOffline")){
                    return false;
                }
                if (BluetoothLetempService.mConnectionState == STATE_CONNECTED) {
                    Toast.makeText(mContext, "Already paired with FeverWatch !!", Toast.LENGTH_SHORT).show();
                    Log.d("alreadyconnected","connected");
                    return false;
                }
                type_device = 1;
                HomeActivity.temp_prg.setVisibility(View.VISIBLE);
                boolean fwConnected = mBluetoothLetempService.connect(deviceMacAddress);
                // The same index-15 colour digit as in connect. For example "00:11:22:33:44:5A"
                // gives "5".
                String characterBeside12thCharacter = String.valueOf(deviceMacAddress.charAt(15));
                Injection.getSharedPreference().put("FWConnectedAddress",deviceMacAddress);
                mStateListener.onFWColorCodeUpdate(characterBeside12thCharacter);
                Log.d("alreadyconnected1","notconnected");

                if(fwConnected){
                    try{
                        Log.d("alreadyconnected2","connect");
                        Injection.getSharedPreference().put("isFeverWatchOffline",true);
                        Injection.getSharedPreference().put("FeverWatchAddress",deviceMacAddress);
                        Injection.getSharedPreference().put("offlineenabled",isOfflineDataAvailable);
                        Injection.getSharedPreference().put("noofdatas",noOfDatas);
                        BaseActivity.appendLog(BaseActivity.getCurrentTime() + " Connected FW : " + deviceName + " , "  + deviceMacAddress);
                        BaseActivity.crashlyticsLog(" Connected FW : " + deviceName + " , "  + deviceMacAddress, 3, Tag);
                    } catch (Exception ex){

                    }}
                return fwConnected;
            }
            return false;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Each disconnect here goes straight to the service field, so the matching service must still
     * be bound.
     */
    public void spoDisconnect() {
        mBluetoothLeSpoService.disconnect();
    }

    public void fwDisconnect() {

        mBluetoothLetempService.disconnect();
    }

    /**
     * Drops only the SpO2 and temperature links; the BP and BGM services are not touched.
     */
    public void disconnect() {

        mBluetoothLeSpoService.disconnect();

        mBluetoothLetempService.disconnect();
    }

    /**
     * Starts or stops the manual scan. An enable call posts a stop for 8 seconds later on mHandler
     * and then starts scanning, so the listener hears onScanStop either from that timer or from a
     * disable call.
     */
    public void scanLeDevice(final boolean enable, int type_scan, Context mContext) {
        this.mContext = mContext;
        if (enable) {
            // Stored only on enable; a disable call keeps the previous scan type.
            scan_type = type_scan;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtAdapter.stopLeScan(mLeScanCallback);
                    mStateListener.onScanStop();
                }
            }, 8 * 1000);
            mBtAdapter.startLeScan(mLeScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeScanCallback);
            mStateListener.onScanStop();
        }
    }

    /**
     * Runs the same start and stop pattern as scanLeDevice, but with a 2-second timeout and the
     * auto callback, which may connect known devices while scanning.
     */
    public void scanAutoLeDevice(final boolean enable, int type_scan, Context mContext) {
        this.mContext = mContext;
        if (enable) {
            scan_type = type_scan;
            mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtAdapter.stopLeScan(mLeAutoScanCallback);
                    mStateListener.onAutoScanStop();
                }
            }, 2 * 1000);
            // The HomeActivity device lists are emptied before scanning starts, so the
            // onAutoFoundDevice results of this 2-second run fill fresh lists.
            HomeActivity.mFWDevices.clear();
            HomeActivity.mFWDevicesValues.clear();
            HomeActivity.mSpoDevices.clear();
            HomeActivity.mBtAllDevices.clear();
            HomeActivity.mBtAllDevicesValues.clear();
            mBtAdapter.startLeScan(mLeAutoScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeAutoScanCallback);
            mStateListener.onAutoScanStop();
        }
    }

    /**
     * Binding fills mBluetoothLeBPService with the instance from the local binder. That only works
     * because the service runs in this process and returns a LocalBinder.
     */
    private final ServiceConnection mServiceBPConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeBPService = ((BluetoothLeBPService.LocalBinder) service).getService();

            // A failed initialize is only logged; the field stays set, so later calls still reach
            // the service.
            if (!mBluetoothLeBPService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeBPService = null;
        }
    };

    private final ServiceConnection mServiceMCBPConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeMCBPService = ((BluetoothLeMCBPService.LocalBinder) service).getService();

            if (!mBluetoothLeMCBPService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeMCBPService = null;
        }
    };

    private final ServiceConnection mServiceOmronBPConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeOmronBPService = ((BluetoothLeOmronBPService.LocalBinder) service).getService();

            if (!mBluetoothLeOmronBPService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeOmronBPService = null;
        }
    };

    private final ServiceConnection mServiceBGMConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeBGMService = ((BluetoothLeBGMService.LocalBinder) service).getService();

            if (!mBluetoothLeBGMService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeBGMService = null;
        }
    };

    private final ServiceConnection mServiceACBGMConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeACBGMService = ((BluetoothLeACCGlucoService.LocalBinder) service).getService();

            if (!mBluetoothLeACBGMService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeACBGMService = null;
        }
    };

    private final ServiceConnection mServiceSpoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeSpoService = ((BluetoothLeSpoService.LocalBinder) service).getService();

            if (!mBluetoothLeSpoService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeSpoService = null;
        }
    };

    //Feaver Watch bind service

    private final ServiceConnection mServicetempConnection = new ServiceConnection() {
        // Besides storing the instance, a new binding resets the service's block counter to 1 and
        // empties Constant.offlinedatalist, so offline reading starts fresh on every bind.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLetempService = ((BluetoothLetempService.LocalBinder) service).getService();
            if (!mBluetoothLetempService.initialize()) {
                Log.e("feaverwatch", "Unable to initialize Bluetooth");
            }
            mBluetoothLetempService.block = 0x01;
            Constant.offlinedatalist.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the static field, so Sync and SyncCountDownTimer.onFinish cannot reach the
            // service until the next bind.
            mBluetoothLetempService = null;
            Log.e("feaverwatch", "Disconnected");
        }
    };

    /**
     * Position indexes: 0 SpO2, 1 temperature, 2 BP, 3 BGM, 4 MCBP, 5 Omron BP, 6 ACBGM.
     * registerBtReceiver and unbindService use the same numbering, and any other value does
     * nothing. With BIND_AUTO_CREATE the service is created if it is not already running.
     */
    public void bindService(Context context, int position) {
        if (position == 0) {
            context.bindService(new Intent(context, BluetoothLeSpoService.class), mServiceSpoConnection, Context.BIND_AUTO_CREATE);
        } else if (position == 1) {
            context.bindService(new Intent(context, BluetoothLetempService.class), mServicetempConnection, Context.BIND_AUTO_CREATE);
        } else if (position == 2) {
            context.bindService(new Intent(context, BluetoothLeBPService.class), mServiceBPConnection, Context.BIND_AUTO_CREATE);
        } else if (position == 3) {
            context.bindService(new Intent(context, BluetoothLeBGMService.class), mServiceBGMConnection, Context.BIND_AUTO_CREATE);
        } else if (position == 4) {
            context.bindService(new Intent(context, BluetoothLeMCBPService.class), mServiceMCBPConnection, Context.BIND_AUTO_CREATE);
        } else if (position == 5) {
            context.bindService(new Intent(context, BluetoothLeOmronBPService.class), mServiceOmronBPConnection, Context.BIND_AUTO_CREATE);
        } else if (position == 6) {
            context.bindService(new Intent(context, BluetoothLeACCGlucoService.class), mServiceACBGMConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Unbinding a connection that was never bound throws; the catch hides that, so calling this
     * twice is harmless.
     */
    public void unbindService(Context context, int position) {
        try {
            if (position == 0) {
                context.unbindService(mServiceSpoConnection);
            } else if (position == 1) {
                context.unbindService(mServicetempConnection);
            } else if (position == 2) {
                context.unbindService(mServiceBPConnection);
            } else if (position == 3) {
                context.unbindService(mServiceBGMConnection);
            } else if (position == 4) {
                context.unbindService(mServiceMCBPConnection);
            } else if (position == 5) {
                context.unbindService(mServiceOmronBPConnection);
            } else if (position == 6) {
                context.unbindService(mServiceACBGMConnection);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does the same as bindService(context, 1), using the same ServiceConnection object.
     */
    public void bindtempService(Context context) {
        context.bindService(new Intent(context, BluetoothLetempService.class), mServicetempConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unlike unbindService, this has no try, so calling it when the temperature service is not
     * bound throws back to the caller.
     */
    public void unbindtempService(Context context) {
        context.unbindService(mServicetempConnection);
    }

    //HandleSPo bluetooth service
    private final BroadcastReceiver mGattUpdateSpoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each receiver gets the full shared filter, so one broadcast reaches every registered
            // receiver. Each receiver acts only on the action prefix it checks.
            final String action = intent.getAction();
            // Adapter state changes are only logged; they change no flag or listener state.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                );
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("bluetooth", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("bluetooth", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("bluetooth", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("bluetooth", "Turning Bluetooth on...");
                        break;
                }
            }
            // The listener is called before mIsConnected is set, so isConnected() still returns
            // the old value inside onSpoConnected.
            if ("com.lorverio.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mStateListener.onSpoConnected();
                mIsConnected = true;
            } else if ("com.lorverio.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The connected-address key is blanked, while "SPOAddress" keeps the last device
                // for later reconnects.
                Injection.getSharedPreference().put("SPOConnectedAddress", "");
                mStateListener.onSpoDisconnected();
                chModifyName = null;
                chReceiveData = null;
                mIsConnected = false;
            } else if ("com.lorverio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // The characteristics must be found before notifications are turned on,
                    // because setCharacteristicNotification is given chReceiveData. If the data
                    // service is missing, the stale or null field is passed on and any error is
                    // swallowed.
                    initCharacteristic();
                    mStateListener.onServicesDiscovered();
                    mBluetoothLeSpoService.setCharacteristicNotification(chReceiveData, true);
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                try {
                    String data = intent.getStringExtra("com.lorverio.bluetooth.le.EXTRA_DATA");
                    Log.e(TAG, "onReceive: " + data);
                } catch (Exception ex) {

                }
            } else if ("com.lorverio.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {
                try {
                    // The raw byte payload goes to the listener unchanged; its layout is decided
                    // by the SpO2 service.
                    byte[] data = intent.getByteArrayExtra("com.lorverio.bluetooth.le.EXTRA_DATA");
                    mStateListener.onSpoReceiveData(data);
                } catch (Exception ex) {

                }
            } else if ("com.lorverio.bluetooth.le.ACTION_PULSE_DATA_AVAILABLE".equals(action)) {
                try {
                    // One broadcast carries two payloads: pulse bytes and pleth wave bytes, handed
                    // on in that order.
                    byte[] pulseData = intent.getByteArrayExtra("com.lorverio.bluetooth.le.EXTRA_PULSE_DATA");
                    byte[] plethWaveData = intent.getByteArrayExtra("com.lorverio.bluetooth.le.EXTRA_PGRAPH_DATA");
                    mStateListener.onPulseReceiveData(pulseData);
                    mStateListener.onPlethWaveReceived(plethWaveData);
                } catch (Exception ex) {

                }
            } else if ("com.lorverio.bluetooth.le.ACTION_OXISPO_DATA_AVAILABLE".equals(action)) {
                try {
                    String data = intent.getStringExtra("com.lorverio.bluetooth.le.EXTRA_OXI_DATA");
                    Log.d("OxiValuesin", "" + "true / " + data);

                    mStateListener.onOxiReceiveData(data);

                } catch (Exception ex) {

                }
            } else if ("com.lorverio.bluetooth.le.ACTION_OXIRPM_DATA_AVAILABLE".equals(action)) {
                try {
                    String data = intent.getStringExtra("com.lorverio.bluetooth.le.EXTRA_RPM_DATA");
                    Log.d("OxiValuesin", "" + "true / " + data);
                    mStateListener.onRPMReceiveData(data);
                } catch (Exception ex) {

                }
            }
        }
    };


    private final BroadcastReceiver mGattUpdateBPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                );
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("bluetooth", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("bluetooth", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("bluetooth", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("bluetooth", "Turning Bluetooth on...");
                        break;
                }
            }
            // The BP, MCBP and Omron receivers match the same action strings, so when two of them
            // are registered, one broadcast calls the listener twice.
            if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mStateListener.onBPConnected();
                mIsConnected = true;
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Injection.getSharedPreference().put("BPConnectedAddress", "");
                mStateListener.onBPDisconnected();
                chModifyName = null;
                chReceiveData = null;
                mIsConnected = false;
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // Works the same way as the SpO2 path, but turns on notifications through the
                    // BP service's setCharacteristicNotifications.
                    initBPCharacteristic();
                    mStateListener.onServicesDiscovered();
                    mBluetoothLeBPService.setCharacteristicNotifications(chReceiveData, true);
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_DEVICE_READY".equals(action)) {

                mStateListener.onBPDeviceReady();

            } else if ("com.lorverio.bp.bluetooth.le.ACTION_DATA_STATUS".equals(action)) {

                // Air pressure and heart rate arrive as string extras and are passed on without
                // conversion.
                String AirPressure = intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS");
                Log.e("datastatus1",AirPressure);
                try {
                    mStateListener.onBPStatus(intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_HEARTRATE_STATUS"));
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {

                try {
                    // The systolic, diastolic and pulse extras are forwarded as strings; an extra
                    // that is missing arrives as null.
                    mStateListener.onBPReceiveData(intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_SYSTOLIC"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_DIASTOLIC"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_PULSE"));
                } catch (Exception ex) {

                }
            }
        }
    };

    private final BroadcastReceiver mGattUpdateMCBPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                );
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("bluetooth", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("bluetooth", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("bluetooth", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("bluetooth", "Turning Bluetooth on...");
                        break;
                }
            }
            // The same action handling as mGattUpdateBPReceiver, but notifications are enabled
            // through the MCBP service.
            if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mStateListener.onBPConnected();
                mIsConnected = true;
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Injection.getSharedPreference().put("BPConnectedAddress", "");
                mStateListener.onBPDisconnected();
                chModifyName = null;
                chReceiveData = null;
                mIsConnected = false;
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    initBPCharacteristic();
                    mStateListener.onServicesDiscovered();
                    mBluetoothLeMCBPService.setCharacteristicNotifications(chReceiveData, true);
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_DEVICE_READY".equals(action)) {

                mStateListener.onBPDeviceReady();

            } else if ("com.lorverio.bp.bluetooth.le.ACTION_DATA_STATUS".equals(action)) {

                String AirPressure = intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS");
                Log.e("datastatus1",AirPressure);
                try {
                    mStateListener.onBPStatus(intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_HEARTRATE_STATUS"));
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {

                try {
                    mStateListener.onBPReceiveData(intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_SYSTOLIC"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_DIASTOLIC"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_PULSE"));
                } catch (Exception ex) {

                }
            }
        }
    };

    private final BroadcastReceiver mGattUpdateOmronBPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                );
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("bluetooth", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("bluetooth", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("bluetooth", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("bluetooth", "Turning Bluetooth on...");
                        break;
                }
            }
            // The same handling as the other BP receivers, plus the measurement action handled at
            // the end of this method.
            if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mStateListener.onBPConnected();
                mIsConnected = true;
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Injection.getSharedPreference().put("BPConnectedAddress", "");
                mStateListener.onBPDisconnected();
                chModifyName = null;
                chReceiveData = null;
                mIsConnected = false;
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    initBPCharacteristic();
                    mStateListener.onServicesDiscovered();
                    mBluetoothLeOmronBPService.setCharacteristicNotifications(chReceiveData, true);
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_DEVICE_READY".equals(action)) {

                mStateListener.onBPDeviceReady();

            } else if ("com.lorverio.bp.bluetooth.le.ACTION_DATA_STATUS".equals(action)) {

                String AirPressure = intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS");
                Log.e("datastatus1",AirPressure);
                try {
                    mStateListener.onBPStatus(intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_HEARTRATE_STATUS"));
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {

                try {
                    mStateListener.onBPReceiveData(intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_SYSTOLIC"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_DIASTOLIC"),
                            intent.getStringExtra("com.lorverio.bp.bluetooth.le.EXTRA_PULSE"));
                } catch (Exception ex) {

                }
            } else if ("com.lorverio.bp.bluetooth.le.ACTION_MEASUREMENT_DATA_AVAILABLE".equals(action)) {

                try {
                    // The measurement is forwarded as a Serializable without being cast; its
                    // concrete type comes from the Omron service.
                    mStateListener.onBPMeasurementReceiveData(intent.getSerializableExtra("com.lorverio.bp.bluetooth.le.EXTRA_MEASUREMENT"));
                } catch (Exception ex) {

                }
            }
        }
    };

    private final BroadcastReceiver mGattUpdateBGMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                );
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("bluetooth", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("bluetooth", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("bluetooth", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("bluetooth", "Turning Bluetooth on...");
                        break;
                }
            }
            // The BGM actions use their own prefix, so these branches never fire for SpO2 or BP
            // broadcasts.
            if ("com.lorverio.bgm.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mStateListener.onBGMConnected();
                mIsConnected = true;
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The BGM receivers blank "BGMConnectedAddress".
                Injection.getSharedPreference().put("BGMConnectedAddress", "");
                mStateListener.onBGMDisconnected();
                chModifyName = null;
                chReceiveData = null;
                mIsConnected = false;
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // initBGMCharacteristic reads from mBluetoothLeBGMService; the glucose
                    // characteristics are placed in the same fields the SpO2 and BP paths use.
                    initBGMCharacteristic();
                    mStateListener.onBGMServicesDiscovered();
                    mBluetoothLeBGMService.setCharacteristicNotifications(chReceiveData, true);
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_DEVICE_READY".equals(action)) {
                mStateListener.onBGMDeviceReady();
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_COUNTDOWN".equals(action)) {
                // The countdown arrives as a string extra and is passed on as is for display.
                mStateListener.onBGMCountDown(intent.getStringExtra("com.lorverio.bgm.bluetooth.le.EXTRA_COUNTDOWN"));
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_TAKE_BLOOD".equals(action)) {
                mStateListener.onBGMTakeBlood();
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_ERROR".equals(action)) {
                mStateListener.onBGMError();
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_BGM_DATA_AVAILABLE".equals(action)) {
                try {
                    mStateListener.onBGMReceiveData(intent.getStringExtra("com.lorverio.bgm.bluetooth.le.EXTRA_MMOL"),
                            intent.getStringExtra("com.lorverio.bgm.bluetooth.le.EXTRA_MGDL"));
                } catch (Exception ex) {

                }
            }
        }
    };

    private final BroadcastReceiver mGattUpdateACBGMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                );
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("bluetooth", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("bluetooth", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("bluetooth", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("bluetooth", "Turning Bluetooth on...");
                        break;
                }
            }
            // Matches the same BGM actions as mGattUpdateBGMReceiver. When both receivers are
            // registered, each BGM broadcast reaches the listener twice.
            if ("com.lorverio.bgm.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mStateListener.onBGMConnected();
                mIsConnected = true;
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Injection.getSharedPreference().put("BGMConnectedAddress", "");
                mStateListener.onBGMDisconnected();
                chModifyName = null;
                chReceiveData = null;
                mIsConnected = false;
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // Unlike the BGM receiver, this path does not turn on notifications after
                    // finding the characteristics.
                    initBGMCharacteristic();
                    mStateListener.onBGMServicesDiscovered();
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_DEVICE_READY".equals(action)) {
                mStateListener.onBGMDeviceReady();
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_COUNTDOWN".equals(action)) {
                mStateListener.onBGMCountDown(intent.getStringExtra("com.lorverio.bgm.bluetooth.le.EXTRA_COUNTDOWN"));
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_TAKE_BLOOD".equals(action)) {
                mStateListener.onBGMTakeBlood();
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_ERROR".equals(action)) {
                mStateListener.onBGMError();
            } else if ("com.lorverio.bgm.bluetooth.le.ACTION_BGM_DATA_AVAILABLE".equals(action)) {
                try {
                    mStateListener.onBGMReceiveData(intent.getStringExtra("com.lorverio.bgm.bluetooth.le.EXTRA_MMOL"),
                            intent.getStringExtra("com.lorverio.bgm.bluetooth.le.EXTRA_MGDL"));
                } catch (Exception ex) {

                }
            } else if ("com.lorverio.BGM.bluetooth.le.ACTION_MEASUREMENT_DATA_AVAILABLE".equals(action)) {
                try {
                    mStateListener.onBGMMeasurementReceiveData(intent.getSerializableExtra("com.lorverio.bgm.bluetooth.le.EXTRA_MEASUREMENT"));
                } catch (Exception ex) {

                }
            }
        }
    };


    private final BroadcastReceiver mGatttempUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The temperature actions use a different prefix, and the disconnect action has a
            // "temp" segment that the connect action lacks. The filter lists both exactly as
            // written here.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
                mStateListener.onFWConnected();
            } else if ("com.example.bluetooth.temp.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                mStateListener.onFWDisconnected();
                // Clears only the connected-address key. "FeverWatchAddress" and
                // "isFeverWatchOffline" stay set, so the scan callbacks still recognize the watch.
                Injection.getSharedPreference().put("FWConnectedAddress", "");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //Set Offline Data Read is Enable
                int noofdatas = Integer.parseInt(Injection.getSharedPreference().getString("noofdatas"), 16);
                int count = noofdatas / 3;
                // The four flags are set on the service before enableTXNotification is called, so
                // they are already in place when that call runs.
                mBluetoothLetempService.enableOffline = true;
                mBluetoothLetempService.disableOffline = false;
                mBluetoothLetempService.sync = false;
                mBluetoothLetempService.enableHTIndication = false;
                mBluetoothLetempService.enableTXNotification();
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                try {
                    String data = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                    // Readings longer than five characters are cut down; for example "98.654"
                    // becomes "98.65" before it reaches the listener.
                    if (data.length() > 5) {
                        data = data.substring(0, 5);
                    }
                    mStateListener.onFeverwatchData(data, 0);

                } catch (Exception ex) {
                    Log.d("excep", "" + ex);
                }
            } else if ("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE".equals(action)) {
                try {
                    // The battery string is forwarded without parsing.
                    String batdata = intent.getStringExtra("com.example.bluetooth.le.EXTRABAT_DATA");
                    mStateListener.onBatteryUpdateData(batdata);
                } catch (Exception e) {
                    Log.d("excep", "" + e);
                }
            }
        }
    };

    /**
     * registerBtReceiver.
     *
     * @param context context
     */
    public void registerBtReceiver(Context context, int position) {
        // Uses the same position numbers as bindService. Every receiver is given an identical
        // filter, so the position only chooses which handler object is registered.
        if (position == 0) {
            registerAppReceiver(context, mGattUpdateSpoReceiver, makeGattUpdateIntentFilter());
        } else if (position == 1) {
            registerAppReceiver(context, mGatttempUpdateReceiver, makeGattUpdateIntentFilter());
        } else if (position == 2) {
            registerAppReceiver(context, mGattUpdateBPReceiver, makeGattUpdateIntentFilter());
        } else if (position == 3) {
            registerAppReceiver(context, mGattUpdateBGMReceiver, makeGattUpdateIntentFilter());
        } else if (position == 4) {
            registerAppReceiver(context, mGattUpdateMCBPReceiver, makeGattUpdateIntentFilter());
        } else if (position == 5) {
            registerAppReceiver(context, mGattUpdateOmronBPReceiver, makeGattUpdateIntentFilter());
        } else if (position == 6) {
            registerAppReceiver(context, mGattUpdateACBGMReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * On API 33 and above, Android requires an export flag for runtime receivers.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; below API 33 the app's
     * signature permission does.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, Constant.appBroadcastPermission, null);
        }
    }

    /**
     * unregisterBtReceiver.
     *
     * @param context context
     */
    public void unregisterBtReceiver(Context context, int position) {
        // Android throws IllegalArgumentException for a receiver that is not registered, and
        // nothing here catches it. So each call must match an earlier registerBtReceiver with the
        // same position.
        if (position == 0) {
            context.unregisterReceiver(mGattUpdateSpoReceiver);
        } else if (position == 1) {
            context.unregisterReceiver(mGatttempUpdateReceiver);
        } else if (position == 2) {
            context.unregisterReceiver(mGattUpdateBPReceiver);
        } else if (position == 3) {
            context.unregisterReceiver(mGattUpdateBGMReceiver);
        } else if (position == 4) {
            context.unregisterReceiver(mGattUpdateMCBPReceiver);
        } else if (position == 5) {
            context.unregisterReceiver(mGattUpdateOmronBPReceiver);
        } else if (position == 6) {
            context.unregisterReceiver(mGattUpdateACBGMReceiver);
        }
    }

    /**
     * Does the same as registerBtReceiver(context, 1).
     */
    public void registertempBtReceiver(Context context) {
        registerAppReceiver(context, mGatttempUpdateReceiver, makeGattUpdateIntentFilter());
    }

    public void unregistertempBtReceiver(Context context) {
        context.unregisterReceiver(mGatttempUpdateReceiver);
    }

    /**
     * One filter covers the SpO2, temperature, BP and BGM action sets. Each receiver then picks
     * out the actions it cares about by comparing strings.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_PULSE_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_OXISPO_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bluetooth.le.ACTION_OXIRPM_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.temp.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_DATA_STATUS");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_DEVICE_READY");

        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_COUNTDOWN");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_TAKE_BLOOD");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_ERROR");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_DEVICE_READY");
        intentFilter.addAction("com.lorverio.bgm.bluetooth.le.ACTION_BGM_DATA_AVAILABLE");

        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_DATA_STATUS");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.bp.bluetooth.le.ACTION_MEASUREMENT_DATA_AVAILABLE");
        intentFilter.addAction("com.lorverio.BGM.bluetooth.le.ACTION_MEASUREMENT_DATA_AVAILABLE");

        return intentFilter;
    }

    /**
     * Finds the data service in the SpO2 service's discovered list and sets both characteristic
     * fields from it. It returns early when discovery has produced no list.
     */
    public void initCharacteristic() {
        List<BluetoothGattService> gattServices = mBluetoothLeSpoService.getSupportedGattServices();
        if (gattServices == null) return;

        BluetoothGattService gattService = null;
        // The loop does not break, so if several services share the UUID the last one wins.
        for (BluetoothGattService gattService1 : gattServices) {
            if (gattService1.getUuid().equals(Const.UUID_SERVICE_DATA)) {
                gattService = gattService1;
            }
        }

        // When no service matches, both fields keep whatever they held before, which may belong to
        // another device family.
        if (gattService != null) {
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(Const.UUID_CHARACTER_RECEIVE)) {
                    chReceiveData = characteristic;
                } else if (uuid.equals(Const.UUID_MODIFY_BT_NAME)) {
                    chModifyName = characteristic;
                }
            }
        }
    }

    /**
     * The same search as initCharacteristic, but over the services discovered by
     * mBluetoothLeBPService.
     */
    public void initBPCharacteristic() {
        List<BluetoothGattService> gattServices = mBluetoothLeBPService.getSupportedGattServices();
        if (gattServices == null) return;

        BluetoothGattService gattService = null;
        for (BluetoothGattService gattService1 : gattServices) {
            if (gattService1.getUuid().equals(Const.UUID_SERVICE_DATA)) {
                gattService = gattService1;
            }
        }

        if (gattService != null) {
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(Const.UUID_CHARACTER_RECEIVE)) {
                    chReceiveData = characteristic;
                } else if (uuid.equals(Const.UUID_MODIFY_BT_NAME)) {
                    chModifyName = characteristic;
                }
            }
        }
    }

    /**
     * The same search again, over the services discovered by mBluetoothLeBGMService.
     */
    public void initBGMCharacteristic() {
        List<BluetoothGattService> gattServices = mBluetoothLeBGMService.getSupportedGattServices();
        if (gattServices == null) return;

        BluetoothGattService gattService = null;
        for (BluetoothGattService gattService1 : gattServices) {
            if (gattService1.getUuid().equals(Const.UUID_SERVICE_DATA)) {
                gattService = gattService1;
            }
        }

        if (gattService != null) {
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(Const.UUID_CHARACTER_RECEIVE)) {
                    chReceiveData = characteristic;
                } else if (uuid.equals(Const.UUID_MODIFY_BT_NAME)) {
                    chModifyName = characteristic;
                }
            }
        }
    }


    /**
     * True only after a characteristic search found the name-change characteristic and no
     * disconnect has cleared it since.
     */
    public boolean isChangeNameAvailable() {
        return chModifyName != null;
    }

    /**
     * Returns silently on a missing service, a missing characteristic, or a null or empty name.
     */
    public void changeBtName(String name) {
        if (mBluetoothLeSpoService == null || chModifyName == null || name == null || name.equals("")) return;

        byte[] nameByte = name.getBytes();
        // Builds the frame as a zero byte, then the length byte, then the name. For example "ABC"
        // becomes 00 03 41 42 43. Only the low 8 bits of the length survive, so a 300-byte name
        // records 44.
        byte[] data = new byte[nameByte.length + 2];
        data[0] = 0x00;
        data[1] = (byte) nameByte.length;
        System.arraycopy(nameByte, 0, data, 2, nameByte.length);
        mBluetoothLeSpoService.write(chModifyName, data);
    }

    /**
     * Parses the last entry of addList with the same pattern used in getSortTime and compares it
     * with the current time. Both branches log the "temp" of every getAddTimeInterval entry. An
     * empty addList or a text that does not parse throws, and the catch swallows it.
     */
    private void setGetSortTimeFilter() {
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a, dd MMM");
            Calendar calendar = Calendar.getInstance();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(timeFormat.parse(addList.get(addList.size() - 1)).getTime());
            if (calendar.before(calendar1)) {
                for (int i = 0; i < getAddTimeInterval.size(); i++) {
                    Log.d(TAG, "Store Offline Data" + getAddTimeInterval.get(i).get("temp"));
                }

            } else {
                for (int i = 0; i < getAddTimeInterval.size(); i++) {
                    Log.d(TAG, "Store Offline Data" + getAddTimeInterval.get(i).get("temp"));
                }

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sorts dateList, moves every date earlier than now into noChange and out of dateList, and for
     * each one logs the "temp" of the first getSortTime entry with the same formatted text.
     */
    private void getSortingTimeFilterNew() {
        Collections.sort(dateList);
        // Orders by epoch milliseconds, so priority below zero means the date is earlier than the
        // moment of comparison.
        Comparator<Date> dateComparator = new Comparator<Date>() {
            @Override
            public int compare(Date date1, Date date2) {
                if (date1.getTime() > date2.getTime()) {
                    return 1;
                } else if (date1.getTime() < date2.getTime()) {
                    return -1;
                } else {
                    return 0;
                }

            }
        };
        Collator.getInstance();
        // Segregate date below today date
        List<Date> noChange = new ArrayList<>();
        // Get only past date
        for (Date date : dateList) {
            // A new Date is created on each pass, so "now" moves slightly during the loop.
            int priority = dateComparator.compare(date, new Date());
            if (priority < 0) {
                noChange.add(date);
            }
        }
        //Remove From Dates
        dateList.removeAll(noChange);
        for (int i = 0; i < noChange.size(); i++) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a, dd MMM");
            String time = timeFormat.format(noChange.get(i));
            Log.d(TAG, time);
            // Matching uses the hh:mm a, dd MMM text, so two dates in the same minute of the same
            // day, even in different years, match the same entry.
            for (int j = 0; j < getSortTime.size(); j++) {
                String dateJ = getSortTime.get(j).get("date");
                if (time.contentEquals(dateJ)) {
                    Log.d(TAG, "Store Offline Data" + getSortTime.get(j).get("temp"));
                    break;
                } else {
                    Log.d(TAG, time);
                }
            }
        }
    }


    /**
     * Starts or stops the FeverWatch presence scan with a 12-second timeout. When it ends, by the
     * timer or a disable call, the listener hears onAutoScanFWStop.
     */
    public void scanFeverWatchLeDevice(final boolean enable, int type_scan, Context mContext) {
        this.mContext = mContext;
        if (enable) {
            scan_type = type_scan;

            mFWScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtAdapter.stopLeScan(mLeFeverWatchAutoScanCallback);
                    mStateListener.onAutoScanFWStop();
                }
            }, 12 * 1000);
            // Reset before scanning, so once the timer stops the scan, the flag says whether the
            // saved watch advertised during those 12 seconds.
            HomeActivity.isConnecteFWNear = false;
            mBtAdapter.startLeScan(mLeFeverWatchAutoScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeFeverWatchAutoScanCallback);
            mStateListener.onAutoScanFWStop();
        }
    }

    /**
     * Scan callback for scanFeverWatchLeDevice. It never connects; it only reports readings and
     * marks whether the saved watch is nearby.
     */
    private BluetoothAdapter.LeScanCallback mLeFeverWatchAutoScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            try {
                System.out.println("AdvertisementData1 : " + device.getName() + "," + device.getAddress() + " ,  : " + bytesToHex(scanRecord));

                // Slicing bytesToHex output beyond a short record throws here, and the outer catch
                // then drops the whole advertisement, including the saved-address check below.
                System.out.println("AdvertisementDataHelyxcon : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord) + " Temp : " + bytesToHex(scanRecord).substring(22, 24) + " TimeStamp : " + bytesToHex(scanRecord).substring(18, 22));
                if (device.getName().equals("HELXCON")) {
                    System.out.println("AdvertisementDataHelyxcon : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord) + " Temp : " + bytesToHex(scanRecord).substring(46, 50) + " TimeStamp : " + bytesToHex(scanRecord).substring(38, 46));
                    try {
                        System.out.println("AdvertisementDataHelyxcon1 : " + bytesToHex(scanRecord) + " temps : " + bytesToHex(scanRecord).substring(46, 50));
                        // The same decoding as the auto callback: characters 46-49 hold a hex
                        // value in hundredths, so "0E42" is read as 36.5.
                        int inew = Integer.parseInt(bytesToHex(scanRecord).substring(46, 50), 16);
                        System.out.println("AdvertisementDataHelyxcon2 : " + inew);
                        Double aDouble = Double.parseDouble(String.valueOf(inew)) / 100;

                        System.out.println("AdvertisementDataHelyxcon3 : " + aDouble);
                        Constant.convertCelciusToFerenhit(String.valueOf(aDouble));
                        String LocalTime = BaseActivity.getCurrentTime(System.currentTimeMillis());
                        System.out.println("AdvertisementDataHelyxcon4 : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord) + " Temp : " + aDouble + " TimeStamp : " + LocalTime);
                        if (aDouble != 0.0) {
                            mStateListener.onOfflineFeverwatchData(String.valueOf(aDouble), LocalTime);
                        }

                    } catch (Exception e) {
                        System.out.println("AdvertisementDataHelyxconE : " + e.getMessage());
                    }
                }

                // Matched by address, not by name, so only the watch saved by a successful connect
                // counts. While the key is empty, no real address matches.
                String FWDevice = Injection.getSharedPreference().getString("FeverWatchAddress");
                if (FWDevice.equals(device.getAddress())) {
                    HomeActivity.isConnecteFWNear = true;

                    System.out.println("AdvertisementData1 : " + device.getName() + "," + device.getAddress() + " , " + FWDevice + " : " + bytesToHex(scanRecord));

                    String hexScanRecord = ScanUtils.byteArrayToHexString1(scanRecord).substring(19, 55);
                    String timeStamp = hexScanRecord.substring(22, 30);
                    String UTCTime = ScanUtils.getAdvTimestamp(timeStamp);
                    String LocalTime1 = ScanUtils.convertUTCtimetoLocalTime(UTCTime, 8);
                    String temperature = hexScanRecord.substring(33, 36);
                    String finalTemp1 = ScanUtils.getAdvTemperature(temperature);
                    String offline = hexScanRecord.substring(12, 14);
                    boolean isOfflineDataAvailable = false;
                    if (offline.equals("01")) {
                        isOfflineDataAvailable = true;
                    }
                    String noOfDatas = hexScanRecord.substring(30, 32);
                    // Advertised readings reach the listener only while the app marks the watch as
                    // disconnected; a connected watch sends data through the temperature receiver
                    // instead.
                    if (Constant.isFWDisconnected) {

                        mStateListener.onOfflineFeverwatchData(finalTemp1, LocalTime1);
                        Log.d("advertisementValues", "" + hexScanRecord + " , " + UTCTime + " , " + LocalTime1 + " , " + finalTemp1 + " , " + isOfflineDataAvailable + " , " + noOfDatas + "");
                    }
                } else if (device.getName().equals("HELYXCON")) {
                    System.out.println("AdvertisementDataHelyxcon : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord) + " Temp : " + bytesToHex(scanRecord).substring(22, 24) + " TimeStamp : " + bytesToHex(scanRecord).substring(18, 22));
                }
            } catch (Exception ex) {

            }
        }
    };
    /**
     * Scan callback for scanFeverWatchforAutoConnectLeDevice: it reconnects the saved watch as
     * soon as it is seen advertising.
     */
    private BluetoothAdapter.LeScanCallback mLeAutoConnectScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            try {

                // The saved-address check sits inside this name check, so a saved device must also
                // advertise this exact name.
                if (device.getName().equals("LORVERIO FEVERWATCH")) {
                    System.out.println("AdvertisementDatass : " + device.getName() + "," + device.getAddress() + " , " + device.getAddress() + " : " + bytesToHex(scanRecord));

                    String hexScanRecord = ScanUtils.byteArrayToHexString1(scanRecord).substring(19, 55);
                    String timeStamp = hexScanRecord.substring(22, 30);
                    String UTCTime = ScanUtils.getAdvTimestamp(timeStamp);
                    String LocalTime1 = ScanUtils.convertUTCtimetoLocalTime(UTCTime, 8);
                    String temperature = hexScanRecord.substring(33, 36);
                    String finalTemp1 = ScanUtils.getAdvTemperature(temperature);
                    String offline = hexScanRecord.substring(12, 14);
                    boolean isOfflineDataAvailable = false;
                    if (offline.equals("01")) {
                        isOfflineDataAvailable = true;
                    }
                    String noOfDatas = hexScanRecord.substring(30, 32);

                    Log.d("advertisementAutos", "" + hexScanRecord + " , " + UTCTime + " , " + LocalTime1 + " , " + finalTemp1 + " , " + isOfflineDataAvailable + " , " + noOfDatas + "");


                    String FWDevice = Injection.getSharedPreference().getString("FeverWatchAddress");
                    if (FWDevice.equals(device.getAddress())) {
                        // The guard flag and the saved address are cleared before calling connect.
                        // Without this, connect would refuse because "isFeverWatchOffline" is
                        // still true. If connect then fails, the saved address is restored, so
                        // later scans can still match this device.
                        Injection.getSharedPreference().put("isFeverWatchOffline", false);
                        Injection.getSharedPreference().put("FeverWatchAddress", "");
                        boolean isConnected = connect(device, isOfflineDataAvailable, noOfDatas);

                        // Constant.isFWConnected is set only on success, and there is no branch
                        // that sets it back to false.
                        if (isConnected) {
                            Constant.isFWConnected = true;
                        } else {
                            Injection.getSharedPreference().put("FeverWatchAddress", FWDevice);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * bytesToHex method
     * Find the hex String of the array bytesToHex(byte[] bytes)
     *
     * @param bytes : byte array
     * @return hex string
     */

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters, so the output is always twice the input length, and an
        // empty array gives "". A null array throws.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension. The byte -91 gives 165, whose high nibble 10
            // maps to 'A' and low nibble 5 maps to '5', so the byte prints as "A5".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(String.valueOf(hexChars));
    }

    /**
     * The timer here only stops scanning. Unlike the other scan methods, neither the timeout nor a
     * disable call tells the listener.
     */
    public void scanFeverWatchforAutoConnectLeDevice(final boolean enable, int type_scan, Context mContext) {
        this.mContext = mContext;
        if (enable) {
            scan_type = type_scan;

            mFWAutoConnecteScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtAdapter.stopLeScan(mLeAutoConnectScanCallback);
                }
            }, 12 * 1000);
            mBtAdapter.startLeScan(mLeAutoConnectScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeAutoConnectScanCallback);
        }
    }
    /**
     * Matches the two prefixes with contains, which is case-sensitive, so only these two spellings
     * are accepted, anywhere in the name.
     */
    private boolean isOmronBPM(String deviceName){
        if(deviceName.contains("BLESmart_") || deviceName.contains("BLEsmart_"))
            return true;
        else
            return false;
    }
}
