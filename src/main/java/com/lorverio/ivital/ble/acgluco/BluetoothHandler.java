/*
 * Keeps one blessed central for the app. It scans, and when a device appears it stops scanning and
 * connects, so only one device is handled at a time. After services are discovered it subscribes
 * to blood pressure, or to glucose if that fails. Each successful update is parsed and broadcast.
 * A disconnect or a failed connection restarts the scan, and the cycle repeats.
 */
package com.lorverio.ivital.ble.acgluco;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorverio.ivital.Constant;
import com.welie.blessed.BluetoothCentralManager;
import com.welie.blessed.BluetoothCentralManagerCallback;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.BluetoothPeripheralCallback;

import java.util.UUID;

/**
 * The app's one blessed central. Created on first use, it scans for blood-pressure and glucose
 * devices, connects to each found, subscribes to their measurements and sends every reading as a
 * "blessed.measurement.bloodpressure" or "blessed.measurement.glucose" broadcast within the app,
 * with the measurement and the peripheral's address.
 */
public class BluetoothHandler {

    /**
     * Action and extra names used by the in-app broadcasts; receivers must match these exact
     * strings.
     */
    public static final String MEASUREMENT_BLOODPRESSURE = "blessed.measurement.bloodpressure";
    public static final String MEASUREMENT_BLOODPRESSURE_EXTRA = "blessed.measurement.bloodpressure.extra";
    public static final String MEASUREMENT_GLUCOSE = "blessed.measurement.glucose";
    public static final String MEASUREMENT_GLUCOSE_EXTRA = "blessed.measurement.glucose.extra";
    /**
     * Holds the peripheral's address as a string, so receivers can tell readings from different
     * devices apart.
     */
    public static final String MEASUREMENT_EXTRA_PERIPHERAL = "blessed.measurement.peripheral";

    /**
     * Bluetooth SIG UUIDs: 0x1810/0x2A35 for blood pressure and 0x1808/0x2A18 for glucose
     * measurement.
     */
    private static final UUID BLP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID BLOOD_PRESSURE_MEASUREMENT_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");

    private static final String TAG = "BluetoothHandler";

    /**
     * Set once by getInstance and never cleared, so the central and its scan live as long as the
     * process.
     */
    private static BluetoothHandler instance = null;

    public BluetoothCentralManager central;
    private final Context context;

    /**
     * One callback object serves every peripheral the central connects to; the peripheral argument
     * says which one it is.
     */
    private final BluetoothPeripheralCallback peripheralCallback = new BluetoothPeripheralCallback() {
        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
            // One descriptor write at a time: a device without blood pressure goes on to glucose.
            if (!peripheral.setNotify(BLP_SERVICE_UUID, BLOOD_PRESSURE_MEASUREMENT_UUID, true)) {
                peripheral.setNotify(GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID, true);
            }
        }

        @Override
        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value,
                                           BluetoothGattCharacteristic characteristic, int status) {
            // Updates with a failed status are dropped before the UUID is checked.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            UUID uuid = characteristic.getUuid();
            if (BLOOD_PRESSURE_MEASUREMENT_UUID.equals(uuid)) {
                // A null result skips the broadcast. For example, flags 0x04 announce a pulse rate
                // and need 1+2+2+2+2 = 9 bytes, so a 7-byte packet gives null.
                BloodPressureMeasurement measurement = BloodPressureMeasurement.fromBytes(value);
                if (measurement != null) {
                    send(MEASUREMENT_BLOODPRESSURE, MEASUREMENT_BLOODPRESSURE_EXTRA, measurement, peripheral);
                }
            } else if (GLUCOSE_MEASUREMENT_UUID.equals(uuid)) {
                // As with blood pressure, a reading that fails to parse is skipped, not broadcast.
                GlucoseMeasurement measurement = GlucoseMeasurement.fromBytes(value);
                if (measurement != null) {
                    send(MEASUREMENT_GLUCOSE, MEASUREMENT_GLUCOSE_EXTRA, measurement, peripheral);
                }
            }
        }
    };

    private final BluetoothCentralManagerCallback centralCallback = new BluetoothCentralManagerCallback() {
        @Override
        public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
            Log.i(TAG, "Found peripheral " + peripheral.getAddress());
            // Scanning stops before connecting, and it resumes only from the disconnect or
            // connection-failure callbacks.
            central.stopScan();
            central.connectPeripheral(peripheral, peripheralCallback);
        }

        @Override
        public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, int status) {
            // Look for the next reading's device once this one has gone.
            startScan();
        }

        @Override
        public void onConnectionFailed(BluetoothPeripheral peripheral, int status) {
            // The found device could not be reached, so keep looking for others.
            startScan();
        }
    };

    private BluetoothHandler(Context context) {
        this.context = context;
        // Central callbacks are delivered through a main-looper Handler, so the code above runs on
        // the main thread.
        central = new BluetoothCentralManager(context, centralCallback, new Handler(Looper.getMainLooper()));
        // Scanning starts as soon as the single instance is built, that is, on the first
        // getInstance call.
        startScan();
    }

    private void startScan() {
        // The filter reports only devices that advertise one of the two service UUIDs.
        central.scanForPeripheralsWithServices(new UUID[]{BLP_SERVICE_UUID, GLUCOSE_SERVICE_UUID});
    }

    public static synchronized BluetoothHandler getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so no activity is held by
            // this long-lived object.
            instance = new BluetoothHandler(context.getApplicationContext());
        }
        return instance;
    }

    private void send(String action, String extra, java.io.Serializable measurement, BluetoothPeripheral peripheral) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, measurement);
        intent.putExtra(MEASUREMENT_EXTRA_PERIPHERAL, peripheral.getAddress());
        // setPackage limits delivery to this app. The permission argument means only receivers
        // holding Constant.appBroadcastPermission get the intent.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, Constant.appBroadcastPermission);
    }
}
