package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorverio.ivital.ble.acgluco.GlucoseMeasurement;

import java.util.UUID;

/**
 * Bound service for Accu-Chek ("meter+") meters, which use the standard Glucose service. Once
 * services are discovered it subscribes to the measurement and the record access control point,
 * asks the meter for its last stored record, and sends each measurement as a GlucoseMeasurement in
 * ACTION_MEASUREMENT_DATA_AVAILABLE.
 */
public class BluetoothLeACCGlucoService extends BluetoothLeBGMService {

    public final static String ACTION_MEASUREMENT_DATA_AVAILABLE = "com.lorverio.BGM.bluetooth.le.ACTION_MEASUREMENT_DATA_AVAILABLE";
    public final static String EXTRA_MEASUREMENT = "com.lorverio.bgm.bluetooth.le.EXTRA_MEASUREMENT";

    public final static UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public final static UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    public final static UUID RECORD_ACCESS_CONTROL_POINT_UUID = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");

    // Record access control point: op code "report stored records", operator "last record".
    static final byte[] REPORT_LAST_RECORD = {0x01, 0x06};

    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public BluetoothLeACCGlucoService getService() {
            return BluetoothLeACCGlucoService.this;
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
        enableNotification(GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID);
        enableNotification(GLUCOSE_SERVICE_UUID, RECORD_ACCESS_CONTROL_POINT_UUID);
    }

    @Override
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        if (RECORD_ACCESS_CONTROL_POINT_UUID.equals(characteristic.getUuid())) {
            write(characteristic, REPORT_LAST_RECORD);
        }
    }

    @Override
    protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!GLUCOSE_MEASUREMENT_UUID.equals(characteristic.getUuid()) || value == null) return;
        GlucoseMeasurement measurement = GlucoseMeasurement.fromBytes(value);
        if (measurement == null) return;
        broadcastUpdate(new Intent(ACTION_MEASUREMENT_DATA_AVAILABLE).putExtra(EXTRA_MEASUREMENT, measurement));
    }
}
