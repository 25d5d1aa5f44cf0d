/*
 * Subscribes an Omron monitor to its readings and relays them. Once the connection reports
 * services, onGattReady asks for measurement notifications; the descriptor write for that
 * subscription is what raises ACTION_DEVICE_READY, and every later notification is parsed and
 * broadcast. The state given to setConnectionState is kept in a static field, so it can be read
 * without binding.
 */
package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorverio.ivital.ble.acgluco.BloodPressureMeasurement;

import java.util.UUID;

/**
 * Bound service for Omron (BLESmart_) monitors, which use the standard Blood Pressure service:
 * once services are discovered it subscribes to the measurement characteristic, reports the
 * monitor ready when the subscription is written, and sends each measurement as a
 * BloodPressureMeasurement in ACTION_MEASUREMENT_DATA_AVAILABLE.
 */
public class BluetoothLeOmronBPService extends BluetoothLeBPService {

    /**
     * Bluetooth SIG 16-bit UUIDs in the base form: 0x1810 is the Blood Pressure service and 0x2A35
     * its measurement characteristic.
     */
    public final static UUID BLP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public final static UUID BLOOD_PRESSURE_MEASUREMENT_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    public class LocalBinder extends Binder {
        public BluetoothLeOmronBPService getService() {
            return BluetoothLeOmronBPService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind, and each one hands back this same service instance.
        return new LocalBinder();
    }

    @Override
    protected void setConnectionState(int state) {
        mConnectionState = state;
    }

    @Override
    protected void onGattReady(BluetoothGatt gatt) {
        enableNotification(BLP_SERVICE_UUID, BLOOD_PRESSURE_MEASUREMENT_UUID);
    }

    @Override
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor) {
        // Only the descriptor of the measurement characteristic counts; writes for any other
        // characteristic leave the monitor not ready.
        if (BLOOD_PRESSURE_MEASUREMENT_UUID.equals(descriptor.getCharacteristic().getUuid())) {
            broadcastUpdate(ACTION_DEVICE_READY);
        }
    }

    @Override
    protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Values from other characteristics, or a null value, are dropped before parsing.
        if (!BLOOD_PRESSURE_MEASUREMENT_UUID.equals(characteristic.getUuid()) || value == null) return;
        BloodPressureMeasurement measurement = BloodPressureMeasurement.fromBytes(value);
        // A packet too short for the fields its flags announce parses to null and is skipped, so
        // no broadcast is sent.
        if (measurement == null) return;
        broadcastUpdate(new Intent(ACTION_MEASUREMENT_DATA_AVAILABLE).putExtra(EXTRA_MEASUREMENT, measurement));
    }
}
