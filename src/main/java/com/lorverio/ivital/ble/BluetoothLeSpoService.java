package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorverio.ivital.data.DataParser;

/**
 * Bound service for the MEDXING-SpO2 pulse oximeter. BleController enables notifications on the
 * data characteristic (data.Const); each notification is passed on as it arrives:
 * <ul>
 * <li>a plethysmograph packet (20 bytes, 0x23 0x96 at bytes 4-5, then seven wave/bar byte pairs)
 * as ACTION_PULSE_DATA_AVAILABLE, in EXTRA_PULSE_DATA and EXTRA_PGRAPH_DATA;</li>
 * <li>any other packet as ACTION_SPO2_DATA_AVAILABLE (EXTRA_DATA) for DataParser, and, when it
 * holds a parameter package, as the text "spo2/:/bpm/:/pi/:/temp/:/rpm" in
 * ACTION_OXISPO_DATA_AVAILABLE plus the respiration rate in ACTION_OXIRPM_DATA_AVAILABLE.</li>
 * </ul>
 */
public class BluetoothLeSpoService extends BluetoothLeBaseService {

    public final static String ACTION_GATT_CONNECTED = "com.lorverio.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.lorverio.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lorverio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_SPO2_DATA_AVAILABLE = "com.lorverio.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE";
    public final static String ACTION_PULSE_DATA_AVAILABLE = "com.lorverio.bluetooth.le.ACTION_PULSE_DATA_AVAILABLE";
    public final static String ACTION_OXISPO_DATA_AVAILABLE = "com.lorverio.bluetooth.le.ACTION_OXISPO_DATA_AVAILABLE";
    public final static String ACTION_OXIRPM_DATA_AVAILABLE = "com.lorverio.bluetooth.le.ACTION_OXIRPM_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.lorverio.bluetooth.le.EXTRA_DATA";
    public final static String EXTRA_PULSE_DATA = "com.lorverio.bluetooth.le.EXTRA_PULSE_DATA";
    public final static String EXTRA_PGRAPH_DATA = "com.lorverio.bluetooth.le.EXTRA_PGRAPH_DATA";
    public final static String EXTRA_OXI_DATA = "com.lorverio.bluetooth.le.EXTRA_OXI_DATA";
    public final static String EXTRA_RPM_DATA = "com.lorverio.bluetooth.le.EXTRA_RPM_DATA";

    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * The current connection, shared so screens can read the connected address and disconnect
     * without a binding.
     */
    public static BluetoothGatt mBluetoothGatt;

    public BluetoothLeSpoService() {
        super(ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeSpoService getService() {
            return BluetoothLeSpoService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void setConnectionState(int state) {
        mConnectionState = state;
    }

    @Override
    protected void onGattChanged(BluetoothGatt gatt) {
        mBluetoothGatt = gatt;
    }

    /**
     * Disconnects the current oximeter connection, if any.
     */
    public static void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    static boolean isPlethPacket(byte[] value) {
        return value.length >= 20 && value[4] == 0x23 && value[5] == (byte) 0x96;
    }

    @Override
    protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length == 0) return;
        if (isPlethPacket(value)) {
            Intent intent = new Intent(ACTION_PULSE_DATA_AVAILABLE);
            intent.putExtra(EXTRA_PULSE_DATA, value);
            intent.putExtra(EXTRA_PGRAPH_DATA, value);
            broadcastUpdate(intent);
            return;
        }
        broadcastUpdate(new Intent(ACTION_SPO2_DATA_AVAILABLE).putExtra(EXTRA_DATA, value));
        DataParser.OxiParams params = DataParser.findParams(value);
        if (params != null) {
            String oxi = params.getSpoVal() + "/:/" + params.getBbpmVal() + "/:/" + params.getPi()
                    + "/:/" + params.getTemp() + "/:/" + params.getRpm();
            broadcastUpdate(new Intent(ACTION_OXISPO_DATA_AVAILABLE).putExtra(EXTRA_OXI_DATA, oxi));
            broadcastUpdate(new Intent(ACTION_OXIRPM_DATA_AVAILABLE).putExtra(EXTRA_RPM_DATA, String.valueOf(params.getRpm())));
        }
    }
}
