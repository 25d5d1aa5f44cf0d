/*
 * Inherits the connection, the queued GATT writes and the package-scoped broadcasts from the base
 * service, and adds only the packet decoding. The three ACTION_GATT_* names go to the base
 * constructor, which sends them on connect, disconnect and service discovery. Packets that are
 * empty, too short for their kind or of an unknown kind produce no broadcast.
 */
package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Locale;

/**
 * Bound service for the MEDXING-BGM glucose meter. BleController enables notifications on its data
 * characteristic (data.Const). Each notification is one packet whose first byte gives its kind:
 * <pre>
 * 0x01              strip inserted, meter ready  -> ACTION_DEVICE_READY
 * 0x02              apply blood                  -> ACTION_TAKE_BLOOD
 * 0x03 seconds(1)   measuring, seconds left      -> ACTION_COUNTDOWN
 * 0x04 mg/dL(2)     result, little-endian        -> ACTION_BGM_DATA_AVAILABLE (mmol/L and mg/dL)
 * 0x05              strip or meter error         -> ACTION_ERROR
 * </pre>
 */
public class BluetoothLeBGMService extends BluetoothLeBaseService {

    public final static String ACTION_GATT_CONNECTED = "com.lorverio.bgm.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.lorverio.bgm.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lorverio.bgm.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DEVICE_READY = "com.lorverio.bgm.bluetooth.le.ACTION_DEVICE_READY";
    public final static String ACTION_TAKE_BLOOD = "com.lorverio.bgm.bluetooth.le.ACTION_TAKE_BLOOD";
    public final static String ACTION_COUNTDOWN = "com.lorverio.bgm.bluetooth.le.ACTION_COUNTDOWN";
    public final static String ACTION_BGM_DATA_AVAILABLE = "com.lorverio.bgm.bluetooth.le.ACTION_BGM_DATA_AVAILABLE";
    public final static String ACTION_ERROR = "com.lorverio.bgm.bluetooth.le.ACTION_ERROR";
    public final static String EXTRA_COUNTDOWN = "com.lorverio.bgm.bluetooth.le.EXTRA_COUNTDOWN";
    public final static String EXTRA_MMOL = "com.lorverio.bgm.bluetooth.le.EXTRA_MMOL";
    public final static String EXTRA_MGDL = "com.lorverio.bgm.bluetooth.le.EXTRA_MGDL";

    /**
     * mg/dL per mmol/L of glucose, the factor HomeActivity converts with.
     */
    static final double MGDL_PER_MMOL = 18.0182;

    /**
     * Static, so callers can read the state through the class without binding; the base service
     * updates it through setConnectionState.
     */
    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    public BluetoothLeBGMService() {
        super(ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED);
    }

    /**
     * Binder that hands bound clients this service instance, through which they call initialize(),
     * connect() and the notification methods.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeBGMService getService() {
            return BluetoothLeBGMService.this;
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

    /**
     * Public entry for callers outside the package; the CCCD write it triggers is queued behind
     * any pending GATT request.
     */
    public void setCharacteristicNotifications(BluetoothGattCharacteristic characteristic, boolean enabled) {
        setCharacteristicNotification(characteristic, enabled);
    }

    @Override
    protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length == 0) return;
        // value[0] is a signed byte; the kinds 0x01 to 0x05 are positive, so the cases match
        // directly.
        switch (value[0]) {
            case 0x01:
                broadcastUpdate(ACTION_DEVICE_READY);
                break;
            case 0x02:
                broadcastUpdate(ACTION_TAKE_BLOOD);
                break;
            case 0x03:
                if (value.length < 2) return;
                // Masking with 0xFF reads the seconds as unsigned, so a byte 0xC8 gives "200"
                // instead of -56.
                broadcastUpdate(new Intent(ACTION_COUNTDOWN).putExtra(EXTRA_COUNTDOWN, String.valueOf(value[1] & 0xFF)));
                break;
            case 0x04:
                // The kind byte plus two value bytes are needed. Example: 04 6C 00 gives 0x006C =
                // 108 mg/dL, sent as "108" and as 108 / 18.0182 = 5.99, formatted "6.0". The
                // English locale keeps a point as the decimal separator.
                if (value.length < 3) return;
                int mgdl = uint16(value, 1);
                broadcastUpdate(new Intent(ACTION_BGM_DATA_AVAILABLE)
                        .putExtra(EXTRA_MMOL, String.format(Locale.ENGLISH, "%.1f", mgdl / MGDL_PER_MMOL))
                        .putExtra(EXTRA_MGDL, String.valueOf(mgdl)));
                break;
            case 0x05:
                broadcastUpdate(ACTION_ERROR);
                break;
            default:
                break;
        }
    }
}
