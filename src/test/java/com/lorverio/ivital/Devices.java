package com.lorverio.ivital;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;

import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLeBaseService;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The home screen as the program opens it, and device bytes arriving at a BLE service's GATT callback. */
final class Devices {

    private Devices() {
    }

    /**
     * Robolectric gives each test a new Application, as a new process would have, but keeps the
     * app's static singletons: the preference manager (it would read an earlier test's file) and
     * the BLE controller (it would report to an earlier test's HomeActivity) start afresh.
     */
    static void newProcess() throws Exception {
        for (Field single : new Field[]{SharedPreferenceManager.class.getDeclaredField("INSTANCE"),
                BleController.class.getDeclaredField("mBleController")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    static HomeActivity openHome() throws Exception {
        Host.startServers();
        Host.bindServices();
        // Robolectric plays no sound file: MediaPlayer.create gives null for a source it has not been told of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lorverio.ivital/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** A notification of this characteristic with these bytes, as the device sends it. */
    static void notify(Class<? extends BluetoothLeBaseService> service, UUID characteristic, int... values)
            throws Exception {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        Field callback = BluetoothLeBaseService.class.getDeclaredField("mGattCallback");
        callback.setAccessible(true);
        ((BluetoothGattCallback) callback.get(Robolectric.setupService(service))).onCharacteristicChanged(null,
                new BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0), b);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
