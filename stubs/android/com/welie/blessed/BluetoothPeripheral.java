// Stand-in for blessed's BluetoothPeripheral: one BLE device over Android's BluetoothGatt (connect, discover services, notifications).
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

public class BluetoothPeripheral {

    private static final String TAG = "BluetoothPeripheral";
    /** Client Characteristic Configuration descriptor, which switches notifications on and off. */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothDevice device;
    private final BluetoothCentralManager central;
    private final Handler handler;
    private BluetoothGatt gatt;
    private BluetoothPeripheralCallback callback;
    private int state = BluetoothProfile.STATE_DISCONNECTED;

    BluetoothPeripheral(Context context, BluetoothDevice device, BluetoothCentralManager central, Handler handler) {
        this.context = context;
        this.device = device;
        this.central = central;
        this.handler = handler;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The advertised name, or null when unknown or not permitted. */
    public String getName() {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** One of BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED. */
    public int getState() {
        return state;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    /**
     * Switches notifications (or indications, if that is what the characteristic offers) on or off;
     * the result arrives in onNotificationStateUpdate. False when the characteristic is missing.
     */
    @SuppressWarnings("deprecation")
    public boolean setNotify(UUID serviceUUID, UUID characteristicUUID, boolean enable) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor == null) {
            return false;
        }
        byte[] value;
        if (!enable) {
            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        } else {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
        // The descriptor is written at once in this stub. blessed puts each setNotify in a command
        // queue so they run one after another. Here, a second call made before
        // onNotificationStateUpdate arrives can get false, because Android runs one GATT operation
        // at a time.
        try {
            if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 33) {
                return gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS;
            }
            descriptor.setValue(value);
            return gatt.writeDescriptor(descriptor);
        } catch (SecurityException e) {
            Log.e(TAG, "No permission to change notifications", e);
            return false;
        }
    }

    void connect(BluetoothPeripheralCallback peripheralCallback) {
        this.callback = peripheralCallback;
        if (state != BluetoothProfile.STATE_DISCONNECTED) {
            return;
        }
        state = BluetoothProfile.STATE_CONNECTING;
        try {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            Log.e(TAG, "No permission to connect", e);
            gatt = null;
        }
        if (gatt == null) {
            state = BluetoothProfile.STATE_DISCONNECTED;
            central.connectionFailed(this, BluetoothGatt.GATT_FAILURE);
        }
    }

    void disconnect() {
        if (gatt == null) {
            return;
        }
        try {
            gatt.disconnect();
        } catch (SecurityException e) {
            Log.e(TAG, "No permission to disconnect", e);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        state = BluetoothProfile.STATE_CONNECTED;
                        try {
                            g.discoverServices();
                        } catch (SecurityException e) {
                            Log.e(TAG, "No permission to discover services", e);
                        }
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        boolean wasConnected = state == BluetoothProfile.STATE_CONNECTED;
                        state = BluetoothProfile.STATE_DISCONNECTED;
                        try {
                            g.close();
                        } catch (SecurityException ignored) {
                        }
                        gatt = null;
                        if (wasConnected) {
                            central.disconnected(BluetoothPeripheral.this, status);
                        } else {
                            central.connectionFailed(BluetoothPeripheral.this, status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        disconnect();
                        return;
                    }
                    central.connected(BluetoothPeripheral.this);
                    if (callback != null) {
                        callback.onServicesDiscovered(BluetoothPeripheral.this);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            if (!CCC_DESCRIPTOR.equals(descriptor.getUuid())) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNotificationStateUpdate(BluetoothPeripheral.this, descriptor.getCharacteristic(), status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            deliver(characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Called instead of the method above before Android 13.
            deliver(characteristic, characteristic.getValue());
        }
    };

    private void deliver(final BluetoothGattCharacteristic characteristic, byte[] value) {
        final byte[] copy = value == null ? new byte[0] : value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCharacteristicUpdate(BluetoothPeripheral.this, copy, characteristic, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
    }
}
