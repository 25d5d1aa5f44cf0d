/*
 * Decodes the monitor's packets into broadcasts on top of the base service, which owns the
 * connection, queues GATT requests and sends the ACTION_GATT_* names given to its constructor.
 * Status packets report the cuff pressure while a measurement runs, and the result packet goes out
 * through broadcastResult. Packets that are empty, too short for their kind or of any other kind
 * are dropped.
 */
package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service for the MEDXING-NIBP blood-pressure monitor. BleController enables notifications on
 * its data characteristic (data.Const). Each notification is one packet whose first byte gives
 * its kind:
 * <pre>
 * 0x01                         monitor ready            -> ACTION_DEVICE_READY
 * 0x02 pressure(2) beat(1)     cuff inflating/measuring -> ACTION_DATA_STATUS
 * 0x03 sys(2) dia(2) pulse(1)  result                   -> ACTION_SPO2_DATA_AVAILABLE
 * </pre>
 * Two-byte values are little-endian mmHg. The MC and Omron monitors send the same broadcasts.
 */
public class BluetoothLeBPService extends BluetoothLeBaseService {

    public final static String ACTION_GATT_CONNECTED = "com.lorverio.bp.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.lorverio.bp.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lorverio.bp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DEVICE_READY = "com.lorverio.bp.bluetooth.le.ACTION_DEVICE_READY";
    public final static String ACTION_DATA_STATUS = "com.lorverio.bp.bluetooth.le.ACTION_DATA_STATUS";
    public final static String ACTION_SPO2_DATA_AVAILABLE = "com.lorverio.bp.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE";
    public final static String ACTION_MEASUREMENT_DATA_AVAILABLE = "com.lorverio.bp.bluetooth.le.ACTION_MEASUREMENT_DATA_AVAILABLE";
    public final static String EXTRA_AIRPRESURE_STATUS = "com.lorverio.bp.bluetooth.le.EXTRA_AIRPRESURE_STATUS";
    public final static String EXTRA_HEARTRATE_STATUS = "com.lorverio.bp.bluetooth.le.EXTRA_HEARTRATE_STATUS";
    public final static String EXTRA_SYSTOLIC = "com.lorverio.bp.bluetooth.le.EXTRA_SYSTOLIC";
    public final static String EXTRA_DIASTOLIC = "com.lorverio.bp.bluetooth.le.EXTRA_DIASTOLIC";
    public final static String EXTRA_PULSE = "com.lorverio.bp.bluetooth.le.EXTRA_PULSE";
    public final static String EXTRA_MEASUREMENT = "com.lorverio.bp.bluetooth.le.EXTRA_MEASUREMENT";

    /**
     * Compared against the signed byte value[0]; a kind of 0x80 or more would be negative as a
     * byte and match none of these.
     */
    static final int PACKET_READY = 0x01;
    static final int PACKET_STATUS = 0x02;
    static final int PACKET_RESULT = 0x03;

    /**
     * Static mirror of the connection state, written by the base service through
     * setConnectionState and read through the class.
     */
    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    public BluetoothLeBPService() {
        super(ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED);
    }

    /**
     * Gives bound clients this instance, so they can call connect() and
     * setCharacteristicNotifications() directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeBPService getService() {
            return BluetoothLeBPService.this;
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

    public void setCharacteristicNotifications(BluetoothGattCharacteristic characteristic, boolean enabled) {
        setCharacteristicNotification(characteristic, enabled);
    }

    @Override
    protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length == 0) return;
        switch (value[0]) {
            case PACKET_READY:
                broadcastUpdate(ACTION_DEVICE_READY);
                break;
            case PACKET_STATUS:
                // Needs the kind, two pressure bytes and one beat byte. Example: 02 96 00 48 gives
                // pressure 0x0096 = 150 and beat 0x48 = 72.
                if (value.length < 4) return;
                broadcastUpdate(new Intent(ACTION_DATA_STATUS)
                        .putExtra(EXTRA_AIRPRESURE_STATUS, String.valueOf(uint16(value, 1)))
                        .putExtra(EXTRA_HEARTRATE_STATUS, String.valueOf(value[3] & 0xFF)));
                break;
            case PACKET_RESULT:
                // Needs the kind plus systolic, diastolic and pulse, six bytes in all. Example: 03
                // 78 00 50 00 48 gives systolic 120, diastolic 80, pulse 72.
                if (value.length < 6) return;
                broadcastResult(String.valueOf(uint16(value, 1)), String.valueOf(uint16(value, 3)), String.valueOf(value[5] & 0xFF));
                break;
            default:
                break;
        }
    }

    /**
     * Protected, so a subclass decoding a different packet format can send the same result
     * broadcast; all three values travel as strings.
     */
    protected void broadcastResult(String systolic, String diastolic, String pulse) {
        // The blood-pressure result is sent under ACTION_SPO2_DATA_AVAILABLE, so receivers must
        // register for that action to get it.
        broadcastUpdate(new Intent(ACTION_SPO2_DATA_AVAILABLE)
                .putExtra(EXTRA_SYSTOLIC, systolic)
                .putExtra(EXTRA_DIASTOLIC, diastolic)
                .putExtra(EXTRA_PULSE, pulse));
    }
}
