/*
 * Runs as a long-lived foreground service that repeatedly runs classic Bluetooth discovery,
 * reconnects a stored oximeter address through the bound BluetoothLeSpoService, and turns that
 * service's broadcast readings into PubNub messages, HTTP POSTs and daily CSV rows. onCreate binds
 * the BLE service, registers the GATT receiver, builds two PubNub clients and takes CPU and Wi-Fi
 * locks. onStartCommand then promotes the service to the foreground and starts the discovery loop
 * 12 s later. Found devices go through ScanListReceiver into HomeActivity's lists or into a
 * connect call, while GATT broadcasts go through mGattUpdateSpoReceiver into
 * publishOxyValuestoCloud, insertCsvFile and onPlethWaveReceived. State shared with static methods
 * lives in static fields: the adapter, the BLE service, the context and the last plethysmograph
 * packet. onDestroy releases everything and restarts the service unless the notification's Stop
 * action set stopRequested.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;

import com.opencsv.CSVWriter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.data.Const;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.Pubnub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is started, not bound (onBind returns null), so its life runs from onStartCommand to
 * onDestroy. The MediaPlayer listener methods required by the implemented interfaces are all at
 * the end of the class.
 */
public class ForegroundScanService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

    public static final String ACTION_DEVICE_DISCOVERED = "DEVICE_DISCOVERED_ACTION";
    public static final String EXTRA_DEVICE = "DeviceExtra";
    public static final String EXTRA_DEVICES_COUNT = "DevicesCountExtra";
    /**
     * Action put on the notification's Stop intent; onStartCommand compares the incoming action
     * with it to tell a user stop from a normal start or a sticky restart.
     */
    private static final String STOP_SERVICE_ACTION = "STOP_SERVICE_ACTION";
    public static final String TAG = ForegroundScanService.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file that the GATT receiver reads for the FiO2 value,
     * the temperature scale flag and the two offset indexes.
     */
    private static final String NAME = "com.lorverio.ivital";
    /**
     * Hex form of the last plethysmograph packet that onPlethWaveReceived handled. Because it is
     * static it outlives a service instance within the process, and setting it to "" makes the
     * next packet be treated as the first one.
     */
    private static String hexPlethysmograph = "";

    /**
     * Assigned in mServiceSpoConnection.onServiceConnected and cleared on disconnect. It is static
     * so the static ManualScanListReceiver can call connect on it. Until the bind callback runs it
     * is null, and receivers that reach it first throw into their catch blocks.
     */
    private static BluetoothLeSpoService mBluetoothLeSpoService;
    Handler mHandler;

    private static final String NOTIFICATION_CHANEL_ID = "scanning_service_channel_id";
    private static final String NOTIFICATION_CHANEL_NAME = "iVital SDK Push";
    /**
     * Static because the static manualScanning starts and cancels discovery on it. startScanning
     * and manualScanning both reassign it from the default adapter.
     */
    static  BluetoothAdapter mBtAdapter;
	private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWiFiLock;
    private Pubnub mPubNub;
    private PubNub mPubnub_DataStream;
    private String patid="";
    /**
     * Set only by the Stop action in onStartCommand; onDestroy reads it to decide whether to start
     * a new instance.
     */
    private boolean stopRequested;
    /**
     * Reset to false in onCreate and set to true after the first start of an instance, so a repeat
     * start on a live instance only shows a toast.
     */
    public static boolean isRunning;
    /**
     * Null until the first discovery cycle registers it; onDestroy unregisters it only when
     * non-null, so a service destroyed before its first cycle skips that step.
     */
    ScanListReceiver mScanReceiver = null;
    /**
     * Context used for binding and for the GATT receiver. Every call to createIntent overwrites
     * it, which is why onDestroy unregisters from it before calling createIntent.
     */
    private static Context mContext;

    /**
     * Besides building the intent, this records the caller's context in mContext.
     * startInForeground and onDestroy call it with the service and the application context, so the
     * field tracks the latest caller.
     */
    public static Intent createIntent(Context context) {
        mContext = context;
        return new Intent(context, ForegroundScanService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        mBtAdapter= BluetoothAdapter.getDefaultAdapter();
        // A sticky restart recreates the service without createIntent having set the context.
        if (mContext == null) mContext = getApplicationContext();

        // BIND_AUTO_CREATE creates BluetoothLeSpoService if it is not running.
        // mBluetoothLeSpoService is not set here but later, in onServiceConnected.
        Intent gattServiceSpoIntent = new Intent(mContext, BluetoothLeSpoService.class);
        mContext.bindService(gattServiceSpoIntent, mServiceSpoConnection, BIND_AUTO_CREATE);
        registerBtReceiver(mContext, 0);

        // Must run before any reading arrives, because both publish methods call mPubNub.publish
        // without a null check of their own.
        initPubNub("demo", "demo");
        lockCPU();
        lockWiFi();

        // A fresh instance always starts with isRunning false, even after a restart, so its first
        // onStartCommand reaches startInForeground.
        isRunning=false;
        // Channel name is the fixed prefix plus the stored acode in lower case: acode "AB12" gives
        // "receive_hub_data_ab12". Both publish methods build the same name, so listening and
        // publishing use one channel.
        String channelname="receive_hub_data_"+Injection.getSharedPreference().getString("acode").toLowerCase();
        // initPubNubs creates mPubnub_DataStream, so it has to run before initChannel, which
        // subscribes on that client.
        initPubNubs(channelname);
        initChannel(Arrays.asList(channelname));
    }
    /**
     * Builds the older-API client that both publish methods use. Any exception is only logged.
     * Once the constructor has returned, mPubNub stays assigned even if a later setter throws.
     */
    private void initPubNub(String publish_key, String subscribe_key) {
        try {
            mPubNub = new Pubnub(publish_key, subscribe_key, Constant.serverIsHttps);
            // The stand-in server of the "ivital.server" setting; this client's address is origin + "." + domain.
            String hostPort = java.net.URI.create(Constant.server).getAuthority();
            mPubNub.setCacheBusting(false);
            // The authority is split at its last dot: "a.b.c" gives origin "a.b" and domain "c".
            // An authority without a dot makes lastIndexOf return -1, substring throws, and the
            // catch logs it.
            mPubNub.setOrigin(hostPort.substring(0, hostPort.lastIndexOf('.')));
            mPubNub.setDomain(hostPort.substring(hostPort.lastIndexOf('.') + 1));
        } catch (Exception ex) {
            Log.d("Exe", String.valueOf(ex.getMessage()));
        }
    }
    /**
     * Creates the newer-API client, subscribes it to the hub channel and attaches a listener that
     * only logs messages and presence. It also copies the stored patient id into Constant.patid,
     * which insertCsvFile and the scan log lines use.
     */
    private  void initPubNubs(String channelname) {
        Constant.patid=Injection.getSharedPreference().getString("patid");
        PNConfiguration _config = new PNConfiguration();
        _config.setPublishKey("demo");
        _config.setSubscribeKey("demo");
        // The channel name doubles as this client's UUID, so every device with the same acode
        // presents the same identity.
        _config.setUuid(channelname);
        _config.setSecure(Constant.serverIsHttps);
        // Unlike initPubNub, this client takes the whole authority, host and port included, as its
        // origin.
        _config.setOrigin(java.net.URI.create(Constant.server).getAuthority());
        Log.d("channelname",channelname);
        mPubnub_DataStream = new PubNub(_config);
        mPubnub_DataStream.subscribe().channels(Arrays.asList(channelname)).execute()

        ;
        mPubnub_DataStream.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {

            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                try {
                    Log.d("message_val","message "+message.getMessage());
                }catch(ParseException e){
                    e.printStackTrace();
                    Log.d("msg",String.valueOf(e));
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                // Presence events reach this callback because initChannel subscribes with presence
                // enabled.
                Log.d(TAG, "presence " + presence.toString());
            }

        });

    }

    /**
     * Subscribes the given channels again, this time with presence, so join and leave events reach
     * the listener added in initPubNubs, and then requests the channels' here-now occupancy.
     */
    private   final void initChannel(List<String> channels) {

        mPubnub_DataStream.subscribe().channels(channels).withPresence().execute();
        mPubnub_DataStream.hereNow().channels(channels).async(new PNCallback<PNHereNowResult>() {
            @Override
            public void onResponse(final PNHereNowResult result, PNStatus status) {
                if (status.isError()) {

                } else {

                }
            }
        });

    }

    /**
     * Builds a type "0" vitals record and sends it two ways: a PubNub publish on the hub channel
     * and an HTTP POST through PublishtoServer. Nothing is sent when acode is empty or o2 is "127"
     * or "255". Temperature-only calls pass "" for o2, which passes that check, so those records
     * are still sent. Any exception is swallowed by the outer catch.
     */
    public void publishOxyValuestoCloud(String temp, String time, String patientID, String o2, String pulse, String pi, String rpm, String formattedLastNumberz,String rox) {

        try {
            String acode=Injection.getSharedPreference().getString("acode");
            String channelname="receive_hub_data_"+acode.toLowerCase();
            Log.d("channelnameFor",channelname);
            JSONObject jsonObject=new JSONObject();
            if(acode.length()!=0){
                try {
                    jsonObject.put("patientID",patientID);
                    jsonObject.put("temp",temp);
                    jsonObject.put("o2",o2);
                    jsonObject.put("bpm",pulse);
                    jsonObject.put("rr",rpm);
                    jsonObject.put("pi",pi);
                    jsonObject.put("timeStamp",time);
                    // Only the "°C" suffix is removed, so a Celsius offset label goes out as its
                    // bare number and a Fahrenheit label keeps its "°F" text.
                    jsonObject.put("tempoffset",formattedLastNumberz.replace("°C","").trim());
                    jsonObject.put("hub_name","ivital");
                    jsonObject.put("hub_color", "FFFFFF");
                    jsonObject.put("code",acode);
                    jsonObject.put("rox",rox);
                    jsonObject.put("state","0");
                    jsonObject.put("type","0");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("channelpublishFor",jsonObject.toString());
                BaseActivity.appendLog(TAG+"publishserverinputready - "+jsonObject.toString());
                // The same marker values that the GATT receiver treats as "no SpO2 reading".
                if (!o2.equals("127") && !o2.equals("255")) {
                    mPubNub.publish(channelname,jsonObject, new BasicCallback());
                    try {
                        // Each reading gets a new task because an AsyncTask instance can execute
                        // only once. Its failures are logged inside doInBackground and do not
                        // reach this catch.
                        new PublishtoServer(jsonObject).execute();
                        BaseActivity.appendLog(TAG+"publishserverinput - "+jsonObject.toString());
                    }catch(Exception e){
                        BaseActivity.appendLog(TAG+"publishserverexc - "+e.getMessage());
                    }
                }
            }

        }catch (Exception e){

        }


    }
    /**
     * A partial wake lock keeps the CPU running with the screen off, so the discovery loop and
     * publishing continue. It is taken with no timeout and released only in onDestroy.
     */
    private void lockCPU() {
        PowerManager pwrm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pwrm == null) {
            return;
        }
        mWakeLock = pwrm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        mWakeLock.acquire();
        Log.d(TAG, "Player lockCPU()");

    }

    /**
     * The lock is taken only if Wi-Fi is connected when the service is created. Otherwise
     * mWiFiLock stays null, and onDestroy checks for that.
     */
    private void lockWiFi() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr == null) {
            return;
        }
        NetworkInfo networkInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                mWiFiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, ForegroundScanService.class.getSimpleName());
                mWiFiLock.acquire();
            }
            Log.d(TAG, "Player lockWiFi()");
        }
    }
    /**
     * Returns START_STICKY on every path, so after the system kills the service it recreates it
     * and calls this with a null intent, which the null check treats as a normal start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopRequested is set before stopSelf, so the following onDestroy skips its self-restart.
        if (intent != null && STOP_SERVICE_ACTION.equals(intent.getAction())) {
            stopRequested = true;
            stopSelf();
            return START_STICKY;
        }

        // isRunning is reset in onCreate, so this guard only blocks repeat starts reaching the
        // same live instance.
        if (isRunning){
            Toast.makeText(this, "Service is already running.", Toast.LENGTH_SHORT).show();
            return START_STICKY;
        }

        // On Android O and above, a service started with startForegroundService must call
        // startForeground soon after, so this runs at once and the scan waits.
        startInForeground();

        // On mHandler, so that onDestroy also cancels the first start.
        mHandler.postDelayed(new Runnable() {

            public void run() {
                startScanning();
            }
        }, 12000);
        // Set only after the first cycle is scheduled, so only the first start of an instance
        // schedules the loop.
        isRunning=true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistered from the context it was registered on in onCreate, before createIntent
        // replaces mContext.
        mContext.unregisterReceiver(mGattUpdateSpoReceiver);
        // isHeld is checked because releasing a reference-counted lock that is not held throws.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        if (mWiFiLock != null && mWiFiLock.isHeld()) mWiFiLock.release();
        mHandler.removeCallbacksAndMessages(null); // ends the 8 s discovery loop
        // Unregistered from the service itself, matching registerReceiver in startScanning.
        if (mScanReceiver != null) unregisterReceiver(mScanReceiver);
        // Restarted unless the user stopped it from the notification.
        if (!stopRequested) {
            // createIntent also points mContext at the application context, which the next
            // instance's onCreate then uses for its bind and receiver.
            Intent broadcastIntent = ForegroundScanService.createIntent(getApplicationContext());
            // From O onward the replacement is started with startForegroundService, so the new
            // instance must reach startForeground in its onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(broadcastIntent);
            } else {
                startService(broadcastIntent);
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    // Background service code:
    private void startInForeground() {
        Intent notificationIntent = new Intent();
        // The content intent wraps an Intent with no action or component. FLAG_IMMUTABLE is
        // required for PendingIntents on API 31 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent stopIntent = ForegroundScanService.createIntent(this);
        stopIntent.setAction(STOP_SERVICE_ACTION);

        // FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent with the same request code.
        // Sending it delivers STOP_SERVICE_ACTION to onStartCommand.
        PendingIntent stopServiceIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // create necessary channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification that names NOTIFICATION_CHANEL_ID is
            // posted on O and above.
            createNotificationChannel();
        }

        NotificationCompat.Action action = new NotificationCompat.Action(0, "Stop", stopServiceIntent);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANEL_ID)
                .setContentTitle("iVital+ Scanner")
                .setContentText("Actively scanning sensors")
                .addAction(action)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build();

        // startForeground needs a non-zero id; reusing 1 on every start keeps a single
        // notification.
        startForeground(1, notification);
    }

    /**
     * Calling createNotificationChannel with an existing id does not add a second channel, so this
     * can run on every start.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel serviceChannel = new NotificationChannel(NOTIFICATION_CHANEL_ID, NOTIFICATION_CHANEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(serviceChannel);
    }

    /**
     * Self-rescheduling loop: each call first posts the next call 8 s later and then starts
     * discovery. Each cycle therefore cancels a discovery still running and begins a new one,
     * until onDestroy removes every callback from mHandler. Results arrive as ACTION_FOUND
     * broadcasts to mScanReceiver.
     */
    private void startScanning() {
        //to stop scanning
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("discoveryservicestoped", "discoveryservicestoped");
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                startScanning();
            }
        }, 8000);
        mBtAdapter= BluetoothAdapter.getDefaultAdapter();
        // startDiscovery returns immediately; devices are reported one by one through ACTION_FOUND
        // broadcasts during the 8 s window.
        mBtAdapter.startDiscovery();

        try {
            if(mScanReceiver==null) { // registered once, on the first cycle, and unregistered at destroy
                mScanReceiver = new ScanListReceiver();
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                registerReceiver(mScanReceiver, filter);
            }
        }catch(Exception e){}
    }

    /**
     * One-off scan for the UI, independent of the service loop. It starts discovery and registers
     * a ManualScanListReceiver on the activity. After 8 s it cancels discovery, stops
     * HomeActivity's search dialog and shows a toast if HomeActivity.mBtDevices is still empty. It
     * has to be called on a thread with a Looper, because new Handler() binds to the current
     * thread's looper.
     */
    public  static void manualScanning(Activity activity) {
        //to stop scanning
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("discoveryservicestoped", "discoveryservicestoped");
          if (mBtAdapter.isDiscovering()) {
              mBtAdapter.cancelDiscovery();
                }
                HomeActivity.mSearchDialog.stopSearch();
                if(HomeActivity.mBtDevices.size()==0){
                    Toast.makeText(activity, activity.getString(R.string.nodevicefound), Toast.LENGTH_SHORT).show();

                }
            }
        }, 8000);
        mBtAdapter= BluetoothAdapter.getDefaultAdapter();
        mBtAdapter.startDiscovery();
        activity.registerReceiver(new ManualScanListReceiver(), new IntentFilter(BluetoothDevice.ACTION_FOUND));

    }

    /**
     * Handles ACTION_FOUND for the background loop. A device with one of the two accepted names
     * whose address matches the stored "SPOConnectedBackgroundAddress" is handed to the BLE
     * service for connection, unless it is already connected. Other accepted devices not yet
     * listed are appended to HomeActivity's lists. The list adapter is not notified here.
     */
    private class ScanListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device;
                try {
                    // Get the BluetoothDevice object from the Intent
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String s = device.getName() + " - " + device.getAddress();
                    if (device == null)
                        return;
                    Log.d("discoveryservicedevices", s);

                    // getName can return null for a device with no cached name; the call then
                    // throws, and the catch drops the device.
                    if (!device.getName().equals("MEDXING-SpO2") && !device.getName().equals("LORVERIO FEVERWATCH")) {
                        return;
                    }
                    String comparename = Injection.getSharedPreference().getString("SPOConnectedBackgroundAddress");

                    Log.d("discoveryservicedevices", comparename+" , "+device.getAddress());

                    // The stored background address is reconnected instead of being listed, so an
                    // oximeter that dropped comes back without the user acting.
                    if (device.getAddress().equals(comparename)) {
                        if (BluetoothLeSpoService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            return;
                        }
                        Boolean isConneted = mBluetoothLeSpoService.connect(device.getAddress());

                        Log.d("discoveryconnected", String.valueOf(isConneted));
                        return;
                    } else if (HomeActivity.mBtDevices.contains(device)) {
                        return;
                    }
                }catch (Exception e){
                    Log.d("scanlistenererror",String.valueOf(e.getMessage()));
                    return;
                }
                try {
                    String deviceName = device.getName();
                    // Blocks of the same shape add to mBtDevices and mBtDevicesValues together,
                    // keeping the two lists index-aligned. The value string starts as "false/0"
                    // for the thermometer name and "/" for the oximeter name.
                    if (deviceName.length() != 0) {
                        if (deviceName.equals("LORVERIO FEVERWATCH")) {
                            HomeActivity.mBtDevices.add(device);
                            HomeActivity.mBtDevicesValues.add("false/0");

                        } else if (deviceName.equals("MEDXING-SpO2")) {
                            HomeActivity.mBtDevices.add(device);
                            HomeActivity.mBtDevicesValues.add("/");
                            // Each oximeter sighting is written three ways: the app log, a
                            // Crashlytics log line, and a recorded non-fatal Throwable, so it also
                            // appears in crash reporting.
                            BaseActivity.appendLog(getCurrentTime()+"-"+Constant.patid+" - SPO2 found - "+device.getAddress());
                            BaseActivity.crashlyticsLog(getCurrentTime()+"-"+Constant.patid+" - SPO2 found - "+device.getAddress(), 0,TAG);
                            String exceptionmessage1=getCurrentTime()+"-"+Constant.patid+" - SPO2 found - "+device.getAddress();
                            Throwable t1 = new Throwable(exceptionmessage1);
                            FirebaseCrashlytics.getInstance().recordException(t1);

                        }
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Static so the static manualScanning can create it. It filters devices as ScanListReceiver
     * does, but calls notifyDataSetChanged after each add so the open list updates at once.
     */
    private static class ManualScanListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device;
                try {
                    // Get the BluetoothDevice object from the Intent
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String s = device.getName() + " - " + device.getAddress();
                    if (device == null)
                        return;
                    Log.d("discoveryservicedevices", s);
                    if (!device.getName().equals("MEDXING-SpO2") && !device.getName().equals("LORVERIO FEVERWATCH")) {
                        return;
                    }
                    String comparename = Injection.getSharedPreference().getString("SPOConnectedBackgroundAddress");
                    Log.d("discoveryservicedevices", comparename+" , "+device.getAddress());
                    if (device.getAddress().equals(comparename)) {
                        if (BluetoothLeSpoService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            return;
                        }
                        Boolean isConneted = mBluetoothLeSpoService.connect(device.getAddress());

                        Log.d("discoveryconnected", String.valueOf(isConneted));
                        return;
                    } else if (HomeActivity.mBtDevices.contains(device)) {
                        return;
                    }
                }catch (Exception e){
                    Log.d("scanlistenererror",String.valueOf(e.getMessage()));
                    return;
                }
                try {
                    String deviceName = device.getName();
                    if (deviceName.length() != 0) {
                        if (deviceName.equals("LORVERIO FEVERWATCH")) {
                            HomeActivity.mBtDevices.add(device);
                            HomeActivity.mBtDevicesValues.add("false/0");
                            HomeActivity.mBtDevicesAdapter.notifyDataSetChanged();

                        } else if (deviceName.equals("MEDXING-SpO2")) {
                            HomeActivity.mBtDevices.add(device);
                            HomeActivity.mBtDevicesValues.add("/");
                            HomeActivity.mBtDevicesAdapter.notifyDataSetChanged();

                        }
                    }
                } catch (Exception e) {
                }

            }
        }}

    /**
     * Both action families share one receiver; the com.lorverio.bluetooth.le actions are the ones
     * with branches in mGattUpdateSpoReceiver.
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
        return intentFilter;
    }
    /**
     * Dispatches BLE service broadcasts. A disconnect clears the stored address and the
     * characteristics. Services-discovered locates the characteristics and enables notification.
     * OXISPO carries a delimited reading that is adjusted, published and logged to CSV. PULSE
     * carries raw plethysmograph bytes.
     */
    private final BroadcastReceiver mGattUpdateSpoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            //printing Bluetooth Status
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
                {

                    case BluetoothAdapter.STATE_OFF: Log.d("bluetooth","Bluetooth off");
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF: Log.d("bluetooth","Turning Bluetooth off...");
                        break;

                    case BluetoothAdapter.STATE_ON: Log.d("bluetooth","Bluetooth on");
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON: Log.d("bluetooth","Turning Bluetooth on...");
                        break;

                }
            }

            if ("com.lorverio.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.lorverio.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Injection.getSharedPreference().put("SPOConnectedAddress","");
                // Clearing both characteristics means the next services-discovered event must find
                // them again for the new connection.
                chModifyName = null;
                chReceiveData = null;
            } else if ("com.lorverio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // Runs before setCharacteristicNotification so chReceiveData refers to this
                    // connection's characteristic.
                    initCharacteristic();
                    mBluetoothLeSpoService.setCharacteristicNotification(chReceiveData, true);
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                try {
                    Log.e(TAG, "onReceive: " + intent.getStringExtra("com.lorverio.bluetooth.le.EXTRA_DATA"));
                } catch (Exception ex) {
                }
            } else if ("com.lorverio.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)){

            } else if ("com.lorverio.bluetooth.le.ACTION_OXISPO_DATA_AVAILABLE".equals(action)) {
                // The offset label and rox start at "0", so when a later step fails the CSV checks
                // still see the "no value" marker and skip those rows.
                String o2="", pulse="", pi="", patientTemp="", rpm="", patientID="", formattedLastNumberz="0",rox="0";
                try {
                    String val = intent.getStringExtra("com.lorverio.bluetooth.le.EXTRA_OXI_DATA");
                    Log.d("OxiValuesin", "true / "+val);

                    // The extra holds five fields split by "/:/": SpO2, pulse, PI, temperature and
                    // respiration rate. "97/:/72/:/1.2/:/36.5/:/16" gives o2 "97" and rpm "16". A
                    // missing extra or a shorter string throws here, and the return drops the
                    // whole reading.
                    String[] res = val.split("/:/");
                    o2 = res[0];
                    pulse = res[1];
                    pi = res[2];
                    patientTemp = res[3];
                    rpm = res[4];
                    patientID=Injection.getSharedPreference().getString("patid");
                }catch(Exception e){
                    return;
                }

                try {
                    SharedPreferences prefs = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, MODE_PRIVATE);
                    String fio2= prefs.getString("fio2","21");// Variable which stores FiO2 value
                    double doubleFio2=21;
                    // An RR of "0" skips the ROX step, which avoids dividing by zero and leaves
                    // rox at "0".
                    if(!rpm.equals("0")) {
                        doubleFio2 =Double.parseDouble(fio2);
                        int intRespiratoryy=Integer.parseInt(rpm);
                        // ROX = o2 / (FiO2 × RR) × 100 in double arithmetic. With o2 97, FiO2 21
                        // and RR 16: 97 / 336 = 0.28869, × 100 = 28.869, which "##.##" formats as
                        // "28.87", and rox becomes "28.87 %".
                        double rox_ind_val=((Integer.parseInt(o2)/(doubleFio2*intRespiratoryy))*100.0);
                        // This formatter uses the device locale, so the decimal separator can
                        // differ from the Locale.US formatters used for temperature.
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        rox=formatter.format(rox_ind_val)+" %";
                    }

                    //formatting temperature and ROX starts
                    Boolean isFahrenheit = prefs.getBoolean("temp_scale", false);
                    Log.d("tempscalefor",String.valueOf(isFahrenheit));
                    // "0.0" means no temperature. It skips the offset so the value stays "0.0",
                    // which the publish and CSV checks below test for.
                    if(!patientTemp.equals("0.0")) {
                        if (isFahrenheit) {
                            //apply the Fahrenheit offset
                            try {
                                    // The stored index, default 30, picks an offset label whose
                                    // number is added to the reading. For a reading of 98.2 and a
                                    // label number of 0.4 the float sum is about 98.6, and
                                    // formatting gives "98.6". An index outside the array throws
                                    // into the catch, which leaves the temperature unadjusted and
                                    // the label at "0".
                                    int offset = prefs.getInt("offsetf", 30);
                                    formattedLastNumberz = Constant.fahrenheitOffsets[offset];
                                    float floatTempV = Float.parseFloat(formattedLastNumberz.replace("°F", "").trim());
                                    patientTemp = String.valueOf(Float.parseFloat(patientTemp) + floatTempV);
                                    DecimalFormat formatter = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));

                                    patientTemp = formatter.format(Double.parseDouble(patientTemp));
                                    Log.d("temp1for", String.valueOf(patientTemp));

                            } catch (Exception e1) {
                                Log.d("tempexcfor", String.valueOf(e1.getMessage()));
                            }
                        } else {
                            //apply the Celsius offset
                            try {
                                int offset = prefs.getInt("offsetc", 30);
                                formattedLastNumberz =Constant.celciusOffsets[offset];
                                float floatTempV = Float.parseFloat(formattedLastNumberz.replace("°C","").trim());
                                patientTemp = String.valueOf(Float.parseFloat(patientTemp)+floatTempV);
                                DecimalFormat formatter = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                                patientTemp=formatter.format(Double.parseDouble(patientTemp));
                                Log.d("tempfor", String.valueOf(patientTemp));

                            } catch (Exception e) {
                                Log.d("tempexcfor",String.valueOf(e.getMessage()));
                            }
                        }
                    }

                }catch (Exception e){
                    try {
                        Log.d("exception",String.valueOf(e.getMessage()));
                        rox="";
                    } catch (Exception e1) {
                        return;
                    }
                }

                //formatting temperature and ROX ends.
                try {
                    Boolean isRegisteredPatient= Injection.getSharedPreference().getBoolean("patreg");

                    // Only registered patients with a stored id publish. A PI of "127.127" or
                    // "127.0", or an o2 of "127", "0" or "255", marks the oximeter as off:
                    // Constant.spo2disconnected becomes true and only a non-zero temperature is
                    // sent. Otherwise the full set is sent.
                    if(isRegisteredPatient&&patientID.length()!=0) {
                            if(pi.equals("127.127") || pi.equals("127.0")){
                                Constant.spo2disconnected=true;
                                if (!patientTemp.equals("0.0")) {
                                    publishOxyValuestoCloud(patientTemp, getEpochTime(), patientID, "", "", "", "",formattedLastNumberz,"");
                                }
                            } else if(o2.equals("127") || o2.equals("0") || o2.equals("255")){
                                Constant.spo2disconnected=true;

                                if (!patientTemp.equals("0.0")) {
                                    publishOxyValuestoCloud(patientTemp, getEpochTime(), patientID, "", "", "", "",formattedLastNumberz,"");
                                }
                            }
                            else {
                                Constant.spo2disconnected=false;
                            publishOxyValuestoCloud(patientTemp, getEpochTime(), patientID, o2, pulse, pi, rpm,formattedLastNumberz,rox);
                    }
                    }

                }catch(Exception e){
                    return;
                }

                try {
                    // One millisecond reading feeds both the readable row time and the long
                    // argument, so all rows of this reading share one timestamp.
                    String timestamp=getCurrentMillies();
                    String timeStamp=getCurrentTime(Long.parseLong(timestamp));
                    SharedPreferences prefs = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, MODE_PRIVATE);
                    Boolean isFahrenheit = prefs.getBoolean("temp_scale", false);
                    Log.d("tempinsertcsvfor",patientTemp);
                    if(isFahrenheit) {
                        // The temperature row value is three fields joined by "/": the adjusted
                        // temperature, its Constant.convertCelciusToFerenhit result and the offset
                        // label.
                        insertCsvFile(0, timeStamp, patientTemp + "/" + Constant.convertCelciusToFerenhit(patientTemp)+"/"+formattedLastNumberz, Long.parseLong(timestamp));
                    }else{

                        insertCsvFile(0, timeStamp, patientTemp + "/" + Constant.convertCelciusToFerenhit(patientTemp)+"/"+formattedLastNumberz, Long.parseLong(timestamp));
                    }
                    // SpO2-derived rows are written only when PI is not the off marker, and each
                    // field is skipped when it holds its own marker: 255 or 127 for o2 and pulse,
                    // "0" for RR and ROX.
                    if (!pi.equals("127.127") && !pi.equals("127.0")) {
                        if (!o2.trim().equals("255") && !o2.trim().equals("127")) {
                            insertCsvFile(1, timeStamp, o2, Long.parseLong(timestamp));
                        }
                        if (!pulse.trim().equals("255") && !pulse.trim().equals("127")) {
                            insertCsvFile(2, timeStamp, pulse, Long.parseLong(timestamp));
                        }
                        if (!rpm.equals("0")) {
                            insertCsvFile(3, timeStamp, String.valueOf(rpm), Long.parseLong(timestamp));
                        }
                        if (!rox.equals("0")) {
                            insertCsvFile(4, timeStamp, String.valueOf(rox), Long.parseLong(timestamp));
                        }
                    }
                }catch(Exception e){

                }

            } else if ("com.lorverio.bluetooth.le.ACTION_OXIRPM_DATA_AVAILABLE".equals(action)) {
                try {
                    String rpmValue = intent.getStringExtra("com.lorverio.bluetooth.le.EXTRA_RPM_DATA");
                    Log.d("OxiValuesin", "true / "+rpmValue);
                }catch(Exception e){

                }
            } else if ("com.lorverio.bluetooth.le.ACTION_PULSE_DATA_AVAILABLE".equals(action)) {
                try {
                    byte[] value = intent.getByteArrayExtra("com.lorverio.bluetooth.le.EXTRA_PGRAPH_DATA");
                    // The raw bytes are passed on; onPlethWaveReceived reads fixed offsets up to
                    // 19.
                    onPlethWaveReceived(value);
                }catch(Exception e){

                }
            }
        }
    };

    /**
     * Epoch milliseconds as a decimal string; the GATT receiver parses it back with
     * Long.parseLong.
     */
    public static String getCurrentMillies() {
        return String.valueOf(System.currentTimeMillis());
    }



    public static  String getCurrentTime() {

        Date currentTime = Calendar.getInstance().getTime();

        // 12-hour clock with an AM/PM marker in the default locale, used in log lines and
        // crash-report messages.
        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(currentTime);
        Log.d("Current Time = ", currentDateTimeString);

        return currentDateTimeString;
    }

    /**
     * Same pattern as getCurrentTime(), applied to a given instant; insertCsvFile uses the result
     * both as the first CSV column and as the duplicate key.
     */
    public static String getCurrentTime(long timestamp){
        String dateString = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(new Date(timestamp));
        return dateString;
    }
    /**
     * Formats the current time to whole seconds and parses it back, then keeps the first 10 digits
     * of the millisecond value. While that value has 13 digits, this gives epoch seconds:
     * 1234567890123 becomes "1234567890". A parse failure returns "".
     */
    protected static String getEpochTime() {
        String epochTime="";
        Date currentTime = Calendar.getInstance().getTime();

        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(currentTime);
        Log.d("Current Time = ", currentDateTimeString);
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = sdf.parse(currentDateTimeString);

            epochTime = String.valueOf(date.getTime());
            epochTime=epochTime.substring(0,10);
            return epochTime;
        } catch (Exception e) {

        }


        return epochTime;
    }

    /**
     * Looks up the data service by UUID among the BLE service's GATT services, keeping the last
     * match, then assigns the receive and rename characteristics by UUID. If there is no service
     * list or no matching service, it returns and leaves both fields as they were.
     */
    public void initCharacteristic() {//initializing characteristics
        List<BluetoothGattService> mservice = mBluetoothLeSpoService.getSupportedGattServices();
        if (mservice == null)
            return;
        BluetoothGattService gService = null;

        for (BluetoothGattService gattService : mservice) {
            if (gattService.getUuid().equals(Const.UUID_SERVICE_DATA)) {
                gService = gattService;
            }
        }
        if (gService == null) return;

        List<BluetoothGattCharacteristic> gCharList = gService.getCharacteristics();
        for (BluetoothGattCharacteristic gChar : gCharList) {
            if (gChar.getUuid().equals(Const.UUID_CHARACTER_RECEIVE)) {
                chReceiveData = gChar;
            } else if (gChar.getUuid().equals(Const.UUID_MODIFY_BT_NAME)) {
                chModifyName = gChar;
            }
        }
    }
    /**
     * Both are null after a disconnect until the next services-discovered event runs
     * initCharacteristic.
     */
    private  BluetoothGattCharacteristic chModifyName;
    private  BluetoothGattCharacteristic chReceiveData;
    /**
     * Bind callbacks. A failed initialize is only logged, and mBluetoothLeSpoService stays
     * assigned.
     */
    private final ServiceConnection mServiceSpoConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeSpoService = ((BluetoothLeSpoService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeSpoService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeSpoService = null;
        }
    };

    public void registerBtReceiver(Context context, int mode) {
        // The GATT actions come from this app's BLE service, so on API 33 and above the receiver
        // is registered as not exported, and below it takes only senders with the app's permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateSpoReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the delivery is limited to senders holding
            // Constant.appBroadcastPermission; the null scheduler delivers on the main thread.
            context.registerReceiver(mGattUpdateSpoReceiver, makeGattUpdateIntentFilter(), Constant.appBroadcastPermission, null);
        }
    }
    /**
     * Appends one row to a per-type daily CSV under external storage, with a file name built from
     * Constant.patid, Constant.patname and today's date, so each day starts a new file. Type 0 is
     * temperature, 1 SpO2, 2 heart rate, 3 RR and 4 ROX. Restricted users write nothing. A type
     * outside 0–4 leaves file null, and the resulting exception is swallowed.
     */
    public static void insertCsvFile(int type,String timestamp,String tempValues,long timemilliseconds){
        Log.d("insertvaluesfor",type+" , "+tempValues);
        Boolean isRestrictedUser=Injection.getSharedPreference().getBoolean("isuserrestricted");

        File file = null;
        if(!isRestrictedUser) {

            if (type == 0) {
                file=new File(Environment.getExternalStorageDirectory(), "/ivital/Datas/FWDatas/" + "lorverio_ivital_FW_TEMP_" +Constant.patid+"_"+Constant.patname+"_"+getDate().trim()+".csv");

            } else if (type == 1) {
                file=new File(Environment.getExternalStorageDirectory(), "/ivital/Datas/SpODatas/" + "lorverio_ivital_OXI_SpO2_" +Constant.patid+"_"+Constant.patname+"_"+getDate().trim()+".csv");

            } else if (type == 2) {
                file = new File(Environment.getExternalStorageDirectory(), "/ivital/Datas/BPMDatas/" + "lorverio_ivital_OXI_HR_" +Constant.patid+"_"+Constant.patname+"_"+getDate().trim()+".csv");

            } else if (type == 3) {
                file = new File(Environment.getExternalStorageDirectory(), "/ivital/Datas/RPMDatas/" + "lorverio_ivital_OXI_RPM_" +Constant.patid+"_"+Constant.patname+"_"+getDate().trim()+".csv");

            } else if (type == 4) {
                file = new File(Environment.getExternalStorageDirectory(), "/ivital/Datas/ROXDatas/" + "lorverio_ivital_OXI_ROX_" +Constant.patid+"_"+Constant.patname+"_"+getDate().trim()+".csv");

            }

            try {
                if (file.exists()) {
                    // Passed as FileWriter's append flag, so rows are added to the end instead of
                    // overwriting the file.
                    boolean new_file_flag = true;
                    // skip rows whose timestamp is already in the file
                    Boolean isValueExist = exist(timestamp, file);
                    if (!isValueExist) {
                        String[] tempText = {timestamp,tempValues};
                        // CSVWriter quotes each field and ends the row with a line separator;
                        // closing it flushes the row to the file.
                        CSVWriter writer = new CSVWriter(new FileWriter(file.getAbsoluteFile(), new_file_flag));
                        writer.writeNext(tempText);
                        writer.close();
                    }
                } else {
                    // A new file first gets a header row through a recursive call. The file now
                    // exists, so the recursion takes the append branch once: "Date/Time" is not
                    // yet in the empty file, and the header is written.
                    file.createNewFile();
                    if (type == 0) {
                        insertCsvFile(type, "Date/Time", "Temperature", Long.parseLong("0"));
                    } else if (type == 1) {
                        insertCsvFile(type, "Date/Time", "SpO2", Long.parseLong("0"));
                    } else if (type == 2) {
                        insertCsvFile(type, "Date/Time", "BPM", Long.parseLong("0"));
                    } else if (type == 3) {
                        insertCsvFile(type, "Date/Time", "RPM", Long.parseLong("0"));
                    } else if (type == 4) {
                        insertCsvFile(type, "Date/Time", "ROX", Long.parseLong("0"));
                    }
                }
            } catch (Exception e) {

            }
        }}
    /**
     * Local calendar date "dd-MM-yyyy" used in the file names, so the files roll over at local
     * midnight.
     */
    public static String getDate() {
        long milliSeconds= System.currentTimeMillis();

        String dateformat = "dd-MM-yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
        Date date = new Date(milliSeconds);

        return formatter.format(date);
    }
    /**
     * Reads the whole file on every insert and matches by substring, so a timestamp found anywhere
     * in any line counts as present. Any I/O failure returns false.
     */
    public static boolean exist(String data_strreadLine, File file) {
        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {

            String strLine;
            while ((strLine = reader.readLine()) != null) {
                if (strLine.contains(data_strreadLine)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Masks each byte to 0–255 and writes it as two lower-case hex digits followed by a space:
     * {0x0A, (byte) 0xFF} gives "0a ff ". A null or empty array returns null.
     */
    public static String bytesToHexString(byte[] src){//converting bytes to hex string
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }
    /**
     * Publishes plethysmograph packets, skipping a packet identical to the one before it. Bytes at
     * even offsets 6–18 form the plethysmograph line and odd offsets 7–19 form the bar line, seven
     * comma-joined values each. The first packet, or the first after a reset, is published
     * whatever the UI state; later changed packets only while the navigation drawer is closed.
     */
    public void onPlethWaveReceived(byte[] value){//wave data process

        String hexString;
        String [] splitValues;
        splitValues=new String[1];
        splitValues[0]= Injection.getSharedPreference().getString("patid");
        hexString = bytesToHexString(value).replace(" ", "");

        // When the bytes at offsets 6, 8, 10 and 12 all equal 40, the stored packet is cleared, so
        // this packet is handled as a first one.
        if(String.valueOf(value[8]).equals("40")&&(String.valueOf(value[6]).equals("40"))&&(String.valueOf(value[10]).equals("40"))&&(String.valueOf(value[10]).equals("40"))&&(String.valueOf(value[12]).equals("40"))){
            hexPlethysmograph="";
        }
        if(hexPlethysmograph.length()==0){
            hexPlethysmograph=hexString;


            // Casting a byte to int keeps its sign, so 0xC8 prints as -56 rather than 200.
            try{ Log.d("plotpoints","["+(int)value[6]+","+(int)value[8]+","+(int)value[10]+","+(int)value[12]+","+(int)value[14]+","+(int)value[16]+","+(int)value[18]);
                String data = ((int)value[6]+","+(int)value[8]+","+(int)value[10]+","+(int)value[12]+","+(int)value[14]+","+(int)value[16]+","+(int)value[18]);
                String data1 =((int)value[7]+","+(int)value[9]+","+(int)value[11]+","+(int)value[13]+","+(int)value[15]+","+(int)value[17]+","+(int)value[19]);

                splitValues[0]= Injection.getSharedPreference().getString("patid");
                Boolean isRegisteredPatient= Injection.getSharedPreference().getBoolean("patreg");

                if(isRegisteredPatient&&splitValues[0].length()!=0) {
                    publishPulseValuestoCloud(getEpochTime(), splitValues[0], data1, data);//Publish Wave values to cloud

                }

            }catch(Exception e){
                Log.d("waveexception",String.valueOf(e.getMessage()));

            }
        } else {
            // An identical packet only refreshes the stored string; it is not published again.
            if (hexPlethysmograph.equals(hexString)) {
                hexPlethysmograph = hexString;

            } else {
                try {
                    hexPlethysmograph = hexString;
                    Log.d("plotpoints","["+(int)value[6]+","+(int)value[8]+","+(int)value[10]+","+(int)value[12]+","+(int)value[14]+","+(int)value[16]+","+(int)value[18]);

                if (!FragmentDrawer.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    String data = ((int)value[6]+","+(int)value[8]+","+(int)value[10]+","+(int)value[12]+","+(int)value[14]+","+(int)value[16]+","+(int)value[18]);
                    String data1 =((int)value[7]+","+(int)value[9]+","+(int)value[11]+","+(int)value[13]+","+(int)value[15]+","+(int)value[17]+","+(int)value[19]);
                    splitValues[0]= Injection.getSharedPreference().getString("patid");
                    Boolean isRegisteredPatient= Injection.getSharedPreference().getBoolean("patreg");
                    if(isRegisteredPatient&&splitValues[0].length()!=0) {
                        publishPulseValuestoCloud(getEpochTime(), splitValues[0], data1, data);
                    }
                }

                } catch (Exception e) {
                    Log.d("waveexception",String.valueOf(e.getMessage()));
                }

            }
        }
        String waveTail = hexString.split("2396")[1];
        Log.d("wavedata", hexString + " - " + Arrays.toString(value));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }
    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }

    /**
     * Returning false tells MediaPlayer the error was not handled here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Sends a type "1" waveform record by PubNub only, with no HTTP POST. It requires a
     * registered, unrestricted user, a non-empty acode and non-empty lines. Exceptions are written
     * to the app log.
     */
    public void publishPulseValuestoCloud(String time, String patientID, String staticLine, String dynamicLine) {
        try {
            Boolean isRegisteredPatient = Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", String.valueOf(isRegisteredPatient));
            Boolean isRestricted= Injection.getSharedPreference().getBoolean("isuserrestricted");

                if (isRegisteredPatient&&!isRestricted) {
                    String acode = Injection.getSharedPreference().getString("acode");
                    if(acode.length()!=0) {
                        String channelname = "receive_hub_data_" + acode.toLowerCase();
                        Log.d("channelname", channelname);

                        JSONObject jsonObject = new JSONObject();

                            try {
                                jsonObject.put("patientID", patientID);
                                jsonObject.put("bargraph", staticLine);
                                jsonObject.put("plethysmograph", dynamicLine);
                                jsonObject.put("timeStamp", time);
                                jsonObject.put("hub_name", "ivital");
                                jsonObject.put("hub_color", "FFFFFF");
                                jsonObject.put("code", acode);
                                jsonObject.put("state","0");
                                jsonObject.put("type","1");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("channelpublish", jsonObject.toString());
                            BaseActivity.appendLog(TAG+"publishserverinputready - "+jsonObject.toString());

                            if (dynamicLine.length() != 0 && staticLine.length() != 0) {

                                mPubNub.publish(channelname, jsonObject, new BasicCallback());

                        }
                    }

            }
        }catch(Exception e){
            BaseActivity.appendLog(TAG+"publishserverPubnubException:input - "+e.getMessage());

        }
    }

    /**
     * Posts one JSON record to Constant.updateVitalData on a background thread. The response body
     * is read only for status 200 and becomes the task result. Failures are appended to the app
     * log and leave the result null.
     */
    public static class PublishtoServer extends AsyncTask<String, Void, String> {

        JSONObject request;

        public PublishtoServer(JSONObject request) {
            this.request = request;
            BaseActivity.appendLog(TAG+"publishserverinputreceived - "+request.toString());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            HttpResponse response = null;
            String result = null;
            HttpClient httpClient = new DefaultHttpClient();
            try {

                // Sets only the connect timeout, 60 000 ms; no socket read timeout is set here.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60*1000);       // Set timeout 60 seconds
                HttpPost httpPost = new HttpPost(Constant.updateVitalData);
                httpPost.setHeader("Content-Type", "application/json");

                StringEntity params0 = new StringEntity(request.toString());
                httpPost.setEntity(params0);
                response = httpClient.execute(httpPost);
                Log.d("publishserverreq", request.toString());
                BaseActivity.appendLog(TAG+"-"+getCurrentTime()+"-publishserverrequest - "+request.toString()+Constant.updateVitalData);
                Log.d("publishtoserverstatus", String.valueOf(response.getStatusLine().getStatusCode()));
                BaseActivity.appendLog(TAG+"-"+getCurrentTime()+"-publishserverresponsestatus - "+String.valueOf(response.getStatusLine().getStatusCode()));

                if (response.getStatusLine().getStatusCode() == 200) {
                    String server_response = EntityUtils.toString(response.getEntity());
                    result = server_response;
                    BaseActivity.appendLog(TAG+"-"+getCurrentTime()+"-publishserverresponse - "+result.toString());

                }
            }catch(Exception e){
                BaseActivity.appendLog(TAG+"-"+getCurrentTime()+"-publishserverrequestexception - "+e.getMessage());

            } finally {
                // Shuts down the per-task client's connection manager whether the POST succeeded
                // or threw, releasing its connections.
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

}
