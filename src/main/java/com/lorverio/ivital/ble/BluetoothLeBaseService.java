package com.lorverio.ivital.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorverio.ivital.Constant;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Common GATT client behind the bound sensor services. It owns one connection, reports it with the
 * three connection broadcasts the subclass names, and runs descriptor and characteristic writes
 * one after another, since a GATT client handles only one request at a time. Every broadcast is
 * sent with the app's package set, because BleController registers its receivers as not exported.
 */
public abstract class BluetoothLeBaseService extends Service {

    protected final String TAG = getClass().getSimpleName();

    protected BluetoothManager mBluetoothManager;
    protected BluetoothAdapter mBluetoothAdapter;
    protected String mBluetoothDeviceAddress;
    protected BluetoothGatt mGatt;

    private final String actionConnected;
    private final String actionDisconnected;
    private final String actionServicesDiscovered;

    // Pending GATT requests; the head is the one in flight.
    private final LinkedList<Runnable> mOperations = new LinkedList<>();
    private boolean mOperationRunning = false;

    protected BluetoothLeBaseService(String actionConnected, String actionDisconnected, String actionServicesDiscovered) {
        this.actionConnected = actionConnected;
        this.actionDisconnected = actionDisconnected;
        this.actionServicesDiscovered = actionServicesDiscovered;
    }

    /**
     * Stores the connection state in the subclass's own static mConnectionState, which callers
     * read through the class.
     */
    protected abstract void setConnectionState(int state);

    /**
     * Called with every value the device delivers, by notification, indication or read.
     */
    protected abstract void onCharacteristicValue(BluetoothGattCharacteristic characteristic, byte[] value);

    /**
     * Called after services are discovered and announced. Services whose caller does not enable
     * notifications subscribe here.
     */
    protected void onGattReady(BluetoothGatt gatt) {
    }

    /**
     * Called when the connection object is created or dropped (null), for subclasses that share it
     * statically.
     */
    protected void onGattChanged(BluetoothGatt gatt) {
    }

    protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setConnectionState(BluetoothProfile.STATE_CONNECTED);
                broadcastUpdate(actionConnected);
                Log.i(TAG, "Connected to GATT server, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                synchronized (mOperations) {
                    mOperations.clear();
                    mOperationRunning = false;
                }
                Log.i(TAG, "Disconnected from GATT server");
                broadcastUpdate(actionDisconnected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(actionServicesDiscovered);
                onGattReady(gatt);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicValue(characteristic, characteristic.getValue());
            }
            nextOperation();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicValue(characteristic, value);
            }
            nextOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicValue(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onCharacteristicValue(characteristic, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            nextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onDescriptorWritten(descriptor);
            nextOperation();
        }
    };

    /**
     * Called once a descriptor (CCCD) write has finished.
     */
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor) {
    }

    protected void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()), Constant.appBroadcastPermission);
    }

    protected void broadcastUpdate(final Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent, Constant.appBroadcastPermission);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The connection is released when the controller unbinds, so a later bind starts clean.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return false when the device has no Bluetooth manager or adapter.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the GATT server of the device with this address. The result arrives as the
     * connected broadcast.
     *
     * @return true when the connection was started.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Reconnect through the existing connection when it is to the same device.
        if (address.equals(mBluetoothDeviceAddress) && mGatt != null) {
            if (mGatt.connect()) {
                setConnectionState(BluetoothProfile.STATE_CONNECTING);
                return true;
            }
            return false;
        }
        final BluetoothDevice device;
        try {
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Device not found. Unable to connect.");
            return false;
        }
        if (mGatt != null) {
            mGatt.close();
        }
        mGatt = device.connectGatt(this, false, mGattCallback);
        if (mGatt == null) {
            return false;
        }
        onGattChanged(mGatt);
        mBluetoothDeviceAddress = address;
        setConnectionState(BluetoothProfile.STATE_CONNECTING);
        return true;
    }

    /**
     * Releases the connection object. No callback follows, so the state is set to disconnected
     * here.
     */
    public void close() {
        if (mGatt == null) {
            return;
        }
        mGatt.close();
        mGatt = null;
        mBluetoothDeviceAddress = null;
        onGattChanged(null);
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * @return the services of the connected device, or null before a connection exists.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mGatt == null) return null;
        return mGatt.getServices();
    }

    /**
     * Turns notification (or indication, when the characteristic only indicates) on or off: sets
     * it locally and writes the characteristic's CCCD descriptor.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if (mBluetoothAdapter == null || mGatt == null || characteristic == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = mGatt;
                if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
                    nextOperation();
                    return;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UartConstant.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                if (descriptor == null) {
                    nextOperation();
                    return;
                }
                byte[] value;
                if (!enabled) {
                    value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                        && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                } else {
                    value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                }
                descriptor.setValue(value);
                if (!gatt.writeDescriptor(descriptor)) {
                    nextOperation();
                }
            }
        });
    }

    /**
     * Subscribes to one characteristic of one service, when the device has it.
     */
    protected void enableNotification(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic ch = findCharacteristic(service, characteristic);
        if (ch != null) {
            setCharacteristicNotification(ch, true);
        }
    }

    protected BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic) {
        if (mGatt == null) return null;
        BluetoothGattService gattService = mGatt.getService(service);
        if (gattService == null) return null;
        return gattService.getCharacteristic(characteristic);
    }

    /**
     * Writes bytes to a characteristic, after any request still pending.
     */
    public void write(final BluetoothGattCharacteristic characteristic, final byte[] data) {
        if (mGatt == null || characteristic == null) {
            Log.w(TAG, "BluetoothGatt not initialized");
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = mGatt;
                characteristic.setValue(data);
                if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
                    nextOperation();
                }
            }
        });
    }

    /**
     * Reads a characteristic; the value arrives through onCharacteristicValue.
     */
    protected void read(final BluetoothGattCharacteristic characteristic) {
        if (mGatt == null || characteristic == null) return;
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = mGatt;
                if (gatt == null || !gatt.readCharacteristic(characteristic)) {
                    nextOperation();
                }
            }
        });
    }

    private void enqueue(Runnable operation) {
        boolean start;
        synchronized (mOperations) {
            mOperations.add(operation);
            start = !mOperationRunning;
            mOperationRunning = true;
        }
        if (start) {
            runNext();
        }
    }

    private void runNext() {
        Runnable next;
        synchronized (mOperations) {
            next = mOperations.peek();
            if (next == null) {
                mOperationRunning = false;
                return;
            }
        }
        next.run();
    }

    /**
     * Finishes the request in flight and starts the next one.
     */
    protected void nextOperation() {
        synchronized (mOperations) {
            if (mOperations.isEmpty()) {
                mOperationRunning = false;
                return;
            }
            mOperations.poll();
        }
        runNext();
    }

    /**
     * Little-endian unsigned 16-bit value at offset.
     */
    protected static int uint16(byte[] value, int offset) {
        return (value[offset] & 0xFF) | ((value[offset + 1] & 0xFF) << 8);
    }
}
