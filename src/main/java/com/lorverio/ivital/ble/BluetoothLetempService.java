package com.lorverio.ivital.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.HomeActivity;

import java.util.HashMap;

/**
 * Bound service for the LORVERIO FEVERWATCH temperature patch.
 * <p>
 * Live readings come from the Health Thermometer measurement (0x2A1C, indicated) and the battery
 * level (0x2A19); they are sent as ACTION_DATA_AVAILABLE (temperature in Celsius as text) and
 * ACTION_BAT_DATA_AVAILABLE (percent as text).
 * <p>
 * The stored (offline) records are read over the UART pair FFE1 (TX, notify) / FFE2 (RX, write).
 * Whenever TX notification is (re)enabled through enableTXNotification, the first raised flag
 * decides the next command: reset (14 27), enableOffline (14 05 01), sync (read block
 * {@link UartConstant#getReadCommandRequest(int)}), disableOffline (14 05 00), readBattery,
 * enableHTIndication. The patch answers each command on TX with the matching ACK code from
 * SensorConstant, which moves the sequence on: enable ACK starts reading at block 1; each read
 * answer (0x11 or 0x14, 0x80, then three records of a 4-byte timestamp and a 2-byte temperature
 * in hundredths, both big-endian) adds its records to Constant.offlinedatalist, until a block has
 * an empty record or the last block (56) is read; then offline mode is disabled and, on its ACK,
 * HomeActivity.SyncOperation stores the records and later requests the reset; the reset ACK
 * returns the patch to live readings.
 */
public class BluetoothLetempService extends BluetoothLeBaseService {

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.temp.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_BAT_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_BAT_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public final static String EXTRABAT_DATA = "com.example.bluetooth.le.EXTRABAT_DATA";

    public static final byte[] RESET_COMMAND = {SensorConstant.RESET_ACK_VALUE1, SensorConstant.RESET_ACK_VALUE2};
    public static final byte[] ENABLE_OFFLINE_COMMAND = {SensorConstant.ENABLE_OFFLINE_MODE_SUCCESS_CODE1,
            SensorConstant.ENABLE_OFFLINE_MODE_SUCCESS_CODE2, SensorConstant.ENABLE_OFFLINE_MODE_SUCCESS_CODE3};
    public static final byte[] DISABLE_OFFLINE_COMMAND = {SensorConstant.Disable_ACK_VALUE1,
            SensorConstant.Disable_ACK_VALUE2, SensorConstant.Disable_ACK_VALUE3};

    // Read requests exist for blocks 1..56.
    private static final int LAST_BLOCK = 56;
    private static final int RECORDS_PER_BLOCK = 3;

    public static int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    public static int block = 1;
    public static boolean enableOffline = false;
    public static boolean disableOffline = false;
    public static boolean reset = false;
    public static boolean sync = false;
    public static boolean readBattery = false;
    public static boolean enableHTIndication = false;

    static BluetoothGatt mBluetoothGatt;
    private static BluetoothLetempService sService;
    // Set by stopfwoperation(true): no further command is sent until the next connect.
    private static boolean stopOperation = false;

    public BluetoothLetempService() {
        super(ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED);
    }

    public class LocalBinder extends Binder {
        public BluetoothLetempService getService() {
            return BluetoothLetempService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
    }

    @Override
    public void onDestroy() {
        if (sService == this) sService = null;
        super.onDestroy();
    }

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

    @Override
    public boolean connect(String address) {
        stopOperation = false;
        return super.connect(address);
    }

    public static void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Stops (true) or allows again (false) the command sequence. Stopping also closes the sync
     * progress that an interrupted offline read left open.
     */
    public static void stopfwoperation(boolean stop) {
        stopOperation = stop;
        if (stop && sync) {
            sync = false;
            HomeActivity.dismissProgress();
        }
    }

    @Override
    protected void onGattReady(BluetoothGatt gatt) {
        BluetoothGattService uart = gatt.getService(SensorConstant.FFE0_SERVICE);
        if (uart != null) {
            SensorConstant.mCharFFE1 = uart.getCharacteristic(SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC);
            SensorConstant.mCharFFE2 = uart.getCharacteristic(SensorConstant.WRITE_LEVEL_CHARACTERISTIC);
        }
        UartConstant.mHTCharacteristic = findCharacteristic(UartConstant.HT_SERVICE_UUID, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID);
        UartConstant.mBatteryCharacteritsic = findCharacteristic(UartConstant.BATTERY_SERVICE, UartConstant.BATTERY_LEVEL_CHARACTERISTIC);
    }

    /**
     * Enables notification on the TX characteristic; once written, the raised flags decide the
     * next command.
     */
    public static void enableTXNotification() {
        if (sService == null) return;
        BluetoothGattCharacteristic tx = sService.findCharacteristic(SensorConstant.FFE0_SERVICE, SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC);
        if (tx == null) {
            Log.e("BluetoothLetempService", "TX characteristic not found");
            return;
        }
        sService.setCharacteristicNotification(tx, true);
    }

    /**
     * Writes a command to the RX characteristic.
     */
    public void writeRXCharacteristic(byte[] value) {
        write(findCharacteristic(SensorConstant.FFE0_SERVICE, SensorConstant.WRITE_LEVEL_CHARACTERISTIC), value);
    }

    @Override
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor) {
        if (SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC.equals(descriptor.getCharacteristic().getUuid())) {
            nextCommand();
        }
    }

    private void nextCommand() {
        if (stopOperation) return;
        if (reset) {
            writeRXCharacteristic(RESET_COMMAND);
        } else if (enableOffline) {
            writeRXCharacteristic(ENABLE_OFFLINE_COMMAND);
        } else if (sync) {
            writeRXCharacteristic(UartConstant.getReadCommandRequest(block));
        } else if (disableOffline) {
            writeRXCharacteristic(DISABLE_OFFLINE_COMMAND);
        } else if (readBattery) {
            readBattery = false;
            read(UartConstant.mBatteryCharacteritsic);
            nextCommand();
        } else if (enableHTIndication) {
            enableHTIndication = false;
            setCharacteristicNotification(UartConstant.mHTCharacteristic, true);
        }
    }

    @Override
    protected void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length == 0) return;
        java.util.UUID uuid = characteristic.getUuid();
        if (UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID.equals(uuid)) {
            try {
                double celsius = ScanUtils.decodeTemperature(value);
                broadcastUpdate(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, String.valueOf(celsius)));
            } catch (Exception e) {
                Log.e(TAG, "temperature decode: " + e);
            }
        } else if (UartConstant.BATTERY_LEVEL_CHARACTERISTIC.equals(uuid)) {
            broadcastUpdate(new Intent(ACTION_BAT_DATA_AVAILABLE).putExtra(EXTRABAT_DATA, String.valueOf(value[0] & 0xFF)));
        } else if (SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC.equals(uuid)) {
            onUartReply(value);
        }
    }

    private static boolean startsWith(byte[] value, byte[] prefix) {
        if (value.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (value[i] != prefix[i]) return false;
        }
        return true;
    }

    private void onUartReply(byte[] value) {
        if (stopOperation) return;
        if (value.length >= 2 && (value[0] == SensorConstant.ACK_READ_SUCCESS_CODE1NEW || value[0] == SensorConstant.ACK_READ_SUCCESS_CODE1)
                && value[1] == SensorConstant.ACK_READ_SUCCESS_CODE2) {
            if (!sync) return;
            boolean complete = readRecords(value);
            if (!complete || block >= LAST_BLOCK) {
                sync = false;
                disableOffline = true;
                nextCommand();
            } else {
                block++;
                HomeActivity.updateProgress(block);
                nextCommand();
            }
        } else if (startsWith(value, ENABLE_OFFLINE_COMMAND)) {
            enableOffline = false;
            sync = true;
            block = 1;
            Constant.offlinedatalist.clear();
            HomeActivity.showSyncProgress(LAST_BLOCK);
            nextCommand();
        } else if (startsWith(value, DISABLE_OFFLINE_COMMAND)) {
            disableOffline = false;
            HomeActivity.dismissProgress();
            new HomeActivity.SyncOperation().execute();
        } else if (startsWith(value, RESET_COMMAND)) {
            reset = false;
            readBattery = true;
            enableHTIndication = true;
            nextCommand();
        }
    }

    /**
     * Adds the records of one read answer to Constant.offlinedatalist.
     *
     * @return false when the block had an empty record, i.e. no more records follow.
     */
    static boolean readRecords(byte[] value) {
        for (int r = 0; r < RECORDS_PER_BLOCK; r++) {
            int offset = 2 + r * 6;
            if (offset + 6 > value.length) return false;
            long seconds = ((long) (value[offset] & 0xFF) << 24) | ((value[offset + 1] & 0xFF) << 16)
                    | ((value[offset + 2] & 0xFF) << 8) | (value[offset + 3] & 0xFF);
            int hundredths = ((value[offset + 4] & 0xFF) << 8) | (value[offset + 5] & 0xFF);
            if (seconds == 0 || hundredths == 0) return false;
            String epoch = ScanUtils.getAdvTimestamp(String.format("%08X", seconds));
            HashMap<String, String> record = new HashMap<>();
            record.put("datetime", ScanUtils.convertUTCtimetoLocalTime(epoch, 8));
            record.put("temperature", String.format(java.util.Locale.ENGLISH, "%.2f", hundredths / 100.0));
            Constant.offlinedatalist.add(record);
        }
        return true;
    }
}
