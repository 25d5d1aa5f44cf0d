// Stand-in for blessed's BluetoothCentralManager: scans for and connects BLE peripherals over Android's own BluetoothAdapter.
package com.welie.blessed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothCentralManager {

    private static final String TAG = "BluetoothCentralManager";

    private final Context context;
    private final BluetoothCentralManagerCallback callback;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private final Map<String, BluetoothPeripheral> peripherals = new HashMap<>();
    private ScanCallback scanCallback;

    /**
     * Unlike blessed, which registers a receiver for Bluetooth adapter state changes and reports
     * them to its callback, this stub registers none, so turning Bluetooth off is never reported
     * and isScanning() stays true until stopScan() or close() is called.
     */
    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Scans for peripherals advertising any of the services; each one found is reported once per advertisement. */
    public void scanForPeripheralsWithServices(UUID[] serviceUUIDs) {
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUUIDs) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        startScan(filters);
    }

    private void startScan(List<ScanFilter> filters) {
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            Log.e(TAG, "Bluetooth is off or missing; not scanning");
            return;
        }
        stopScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback == null) {
                            return;
                        }
                        callback.onDiscoveredPeripheral(getPeripheral(result.getDevice().getAddress()), result);
                    }
                });
            }

            @Override
            public void onScanFailed(final int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanFailed(errorCode);
                    }
                });
            }
        };
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(filters, settings, scanCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "No permission to scan", e);
            scanCallback = null;
        }
    }

    public boolean isScanning() {
        return scanCallback != null;
    }

    public void stopScan() {
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        try {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No permission to stop scanning", e);
        }
        scanCallback = null;
    }

    /** The one peripheral object for a MAC address ("AA:BB:CC:DD:EE:FF"); throws for an invalid address. */
    public BluetoothPeripheral getPeripheral(String peripheralAddress) {
        if (!BluetoothAdapter.checkBluetoothAddress(peripheralAddress)) {
            throw new IllegalArgumentException(peripheralAddress + " is not a valid Bluetooth address");
        }
        if (adapter == null) {
            throw new IllegalStateException("no Bluetooth adapter");
        }
        BluetoothPeripheral peripheral = peripherals.get(peripheralAddress);
        if (peripheral == null) {
            peripheral = new BluetoothPeripheral(context, adapter.getRemoteDevice(peripheralAddress), this, handler);
            peripherals.put(peripheralAddress, peripheral);
        }
        return peripheral;
    }

    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.connect(peripheralCallback);
    }

    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.disconnect();
    }

    /** Stops scanning and drops every connection. */
    public void close() {
        stopScan();
        for (BluetoothPeripheral peripheral : peripherals.values()) {
            peripheral.disconnect();
        }
    }

    void connected(BluetoothPeripheral peripheral) {
        callback.onConnectedPeripheral(peripheral);
    }

    void connectionFailed(BluetoothPeripheral peripheral, int status) {
        callback.onConnectionFailed(peripheral, status);
    }

    void disconnected(BluetoothPeripheral peripheral, int status) {
        callback.onDisconnectedPeripheral(peripheral, status);
    }
}
