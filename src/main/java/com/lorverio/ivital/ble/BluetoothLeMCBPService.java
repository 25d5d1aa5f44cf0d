package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service for the SFBPBLE blood-pressure monitor: the packets of BluetoothLeBPService, on the
 * FFE0 service's FFE1 characteristic, which this service subscribes to itself once services are
 * discovered.
 */
public class BluetoothLeMCBPService extends BluetoothLeBPService {

    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public BluetoothLeMCBPService getService() {
            return BluetoothLeMCBPService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    protected void setConnectionState(int state) {
        mConnectionState = state;
    }

    @Override
    protected void onGattReady(BluetoothGatt gatt) {
        enableNotification(SensorConstant.FFE0_SERVICE, SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC);
    }
}
