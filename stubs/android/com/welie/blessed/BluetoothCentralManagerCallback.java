// Stand-in for blessed's BluetoothCentralManagerCallback: what the central manager reports about scanning and connections.
package com.welie.blessed;

import android.bluetooth.le.ScanResult;

public abstract class BluetoothCentralManagerCallback {

    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
    }

    /** Called once the peripheral is connected and its services are discovered. */
    public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
    }

    /** status is the Android GATT status of the failed attempt. */
    public void onConnectionFailed(BluetoothPeripheral peripheral, int status) {
    }

    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, int status) {
    }

    public void onScanFailed(int errorCode) {
    }
}
