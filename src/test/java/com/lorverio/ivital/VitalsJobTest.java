package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.widget.TextView;

import com.lorverio.ivital.ble.BluetoothLeBGMService;
import com.lorverio.ivital.ble.BluetoothLeBPService;
import com.lorverio.ivital.ble.BluetoothLeBaseService;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.ble.UartConstant;
import com.lorverio.ivital.data.Const;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VitalsJobTest {

    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        Host.startServers();
        Host.bindServices();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void feed(Class<? extends BluetoothLeBaseService> type, UUID uuid, int... values) throws Exception {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        BluetoothLeBaseService service = Robolectric.setupService(type);
        Field cb = BluetoothLeBaseService.class.getDeclaredField("mGattCallback");
        cb.setAccessible(true);
        ((android.bluetooth.BluetoothGattCallback) cb.get(service)).onCharacteristicChanged(null,
                new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0), b);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void oximeterReadingShowsOnHome() throws Exception {
        feed(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 97, 72, 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);
        assertEquals("97", text(R.id.txt_spo));
        assertEquals("72", text(R.id.txt_bpm));
        assertEquals("2.5", text(R.id.txt_pivalue));
        assertEquals("18", text(R.id.txt_rpm));
        assertEquals("36.5", text(R.id.txt_temp));
    }

    @Test
    public void feverWatchTemperatureShowsOnHome() throws Exception {
        feed(BluetoothLetempService.class, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID, 0x00, 0x6C, 0x0E, 0x00, 0xFE);
        assertEquals("36.92", text(R.id.txt_temp));
    }

    @Test
    public void bloodPressureShowsOnHome() throws Exception {
        feed(BluetoothLeBPService.class, Const.UUID_CHARACTER_RECEIVE, 0x03, 0x87, 0x00, 80, 0, 72);
        assertEquals("135", text(R.id.txt_systolic));
        assertEquals("80", text(R.id.txt_diastolic));
    }

    @Test
    public void glucoseShowsOnHome() throws Exception {
        feed(BluetoothLeBGMService.class, Const.UUID_CHARACTER_RECEIVE, 0x04, 99, 0);
        assertEquals("5.5", text(R.id.tv_bgm));
    }
}
