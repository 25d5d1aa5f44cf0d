/*
 * Drives each BLE service's GATT callback with hand-built device bytes and checks what comes out
 * at the controller's StateListener, plus the thermometer's command writes and its offline record
 * parsing. setUp builds a proxy listener that records every callback by method name. feed pushes
 * one characteristic notification into a service and drains the main looper, so the broadcast
 * reaches the controller's receivers before the test asserts. Each listener test first registers
 * the controller's receivers with a device index, then starts the matching service under
 * Robolectric. Several fields used here are static on the service classes or on Constant, so the
 * tests set them explicitly and clear them afterwards.
 */
package com.lorverio.ivital.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.ble.acgluco.BloodPressureMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurementUnit;
import com.lorverio.ivital.data.Const;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Device bytes go into each service's GATT callback; the reading must come out of BleController's
 * receivers at the StateListener, as HomeActivity gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServicesTest {

    /**
     * Last arguments of each listener callback, keyed by method name; a repeated callback
     * overwrites its earlier entry. JUnit builds a new test instance per test, so the map starts
     * empty, which is what the assertFalse checks rely on.
     */
    private final Map<String, Object[]> calls = new LinkedHashMap<>();
    private BleController controller;
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A dynamic proxy stands in for the whole StateListener interface, so every callback the
        // controller makes is recorded without writing an implementation; returning null suits
        // callbacks that have no primitive return value.
        BleController.StateListener listener = (BleController.StateListener) Proxy.newProxyInstance(
                BleController.StateListener.class.getClassLoader(), new Class<?>[]{BleController.StateListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.put(method.getName(), args);
                        return null;
                    }
                });
        controller = BleController.getDefaultBleController(listener);
        // The listener is also assigned directly, so the controller reports to this test's proxy
        // whatever instance getDefaultBleController returns.
        controller.mStateListener = listener;
    }

    /**
     * Wraps the bytes in a notify characteristic with the given UUID and calls the three-argument
     * onCharacteristicChanged, which passes the value separately; the service picks its parser by
     * that UUID. Idling the main looper afterwards delivers whatever was posted or broadcast to
     * the main thread, so the listener calls exist before the assertions run.
     */
    private void feed(BluetoothLeBaseService service, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.mGattCallback.onCharacteristicChanged(service.mGatt, ch, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes ints so that literals above 127, such as 0xFE, can be written without casts; each
     * value is narrowed to its low eight bits.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void oximeterConnectsAndItsReadingReachesTheListener() {
        controller.registerBtReceiver(app, 0);
        BluetoothLeSpoService spo = Robolectric.setupService(BluetoothLeSpoService.class);
        assertTrue(spo.initialize());
        assertTrue(spo.connect("00:11:22:33:44:55"));
        BluetoothGatt gatt = BluetoothLeSpoService.mBluetoothGatt;
        assertNotNull(gatt);
        // The connection event is injected straight into the callback rather than coming from the
        // shadow GATT; idling lets the resulting broadcast reach onSpoConnected.
        spo.mGattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothProfile.STATE_CONNECTED, BluetoothLeSpoService.mConnectionState);
        assertTrue(calls.containsKey("onSpoConnected"));

        // SpO2 97, rate 72, PI 2.5, 36.5 C, 18 breaths/min
        byte[] params = bytes(0xFE, 97, 72, 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);
        feed(spo, Const.UUID_CHARACTER_RECEIVE, params);
        // The oximeter reading arrives as one string of five fields joined by "/:/". The
        // respiration value is also sent on its own, and the raw packet is passed through
        // unchanged.
        assertEquals("97/:/72/:/2.5/:/36.5/:/18", calls.get("onOxiReceiveData")[0]);
        assertEquals("18", calls.get("onRPMReceiveData")[0]);
        assertArrayEquals(params, (byte[]) calls.get("onSpoReceiveData")[0]);

        // There is no idle here: the connection state field is checked right after the callback,
        // so it must be updated inside the callback itself.
        spo.mGattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, BluetoothLeSpoService.mConnectionState);
    }

    @Test
    public void plethPacketGoesToTheWaveNotToTheParameters() {
        controller.registerBtReceiver(app, 0);
        BluetoothLeSpoService spo = Robolectric.setupService(BluetoothLeSpoService.class);
        // For a packet led by 0xAA, the whole array goes to both wave callbacks and neither
        // parameter callback fires; the per-test empty map is what lets the assertFalse lines
        // prove that.
        byte[] pleth = bytes(0xAA, 0x01, 0x00, 0x00, 0x23, 0x96, 40, 10, 41, 11, 42, 12, 43, 13, 44, 14, 45, 15, 46, 16);
        feed(spo, Const.UUID_CHARACTER_RECEIVE, pleth);
        assertArrayEquals(pleth, (byte[]) calls.get("onPlethWaveReceived")[0]);
        assertArrayEquals(pleth, (byte[]) calls.get("onPulseReceiveData")[0]);
        assertFalse(calls.containsKey("onSpoReceiveData"));
        assertFalse(calls.containsKey("onOxiReceiveData"));
    }

    @Test
    public void thermometerTemperatureAndBatteryReachTheListener() {
        controller.registerBtReceiver(app, 1);
        BluetoothLetempService temp = Robolectric.setupService(BluetoothLetempService.class);
        // Health Thermometer: flags 0, mantissa 0x000E6C = 3692, exponent -2
        feed(temp, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID, bytes(0x00, 0x6C, 0x0E, 0x00, 0xFE));
        // The reading comes back as the string "36.92", and the battery characteristic's single
        // byte 85 comes back as "85"; each is routed by the characteristic UUID passed to feed.
        assertEquals("36.92", calls.get("onFeverwatchData")[0]);
        feed(temp, UartConstant.BATTERY_LEVEL_CHARACTERISTIC, bytes(85));
        assertEquals("85", calls.get("onBatteryUpdateData")[0]);
    }

    @Test
    public void thermometerCommandFollowsTheRaisedFlagOnceTxNotificationIsOn() {
        BluetoothLetempService temp = Robolectric.setupService(BluetoothLetempService.class);
        assertTrue(temp.initialize());
        assertTrue(temp.connect("00:11:22:33:44:5A"));
        // A fake remote GATT is assembled on the connected service's shadow: the FFE0 service with
        // a notify characteristic carrying the client configuration descriptor, plus a write
        // characteristic. enableTXNotification can then find both, and the shadow records each
        // write.
        ShadowBluetoothGatt gatt = shadowOf(temp.mGatt);
        BluetoothGattService uart = new BluetoothGattService(SensorConstant.FFE0_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(SensorConstant.NOTIFY_LEVEL_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(UartConstant.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        uart.addCharacteristic(new BluetoothGattCharacteristic(SensorConstant.WRITE_LEVEL_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gatt.addDiscoverableService(uart);
        // Lets the shadow accept the notification request on tx.
        gatt.allowCharacteristicNotification(tx);
        gatt.notifyConnection("00:11:22:33:44:5A");

        // The command flags are static and outlive a test, so all four are set here. With only
        // enableOffline raised, the write that follows the descriptor is ENABLE_OFFLINE_COMMAND.
        BluetoothLetempService.reset = false;
        BluetoothLetempService.sync = false;
        BluetoothLetempService.disableOffline = false;
        BluetoothLetempService.enableOffline = true;
        BluetoothLetempService.enableTXNotification();
        assertArrayEquals(BluetoothLetempService.ENABLE_OFFLINE_COMMAND, gatt.getLatestWrittenBytes());

        // after stopfwoperation(true) nothing more is sent until the next connect
        BluetoothLetempService.enableOffline = false;
        BluetoothLetempService.reset = true;
        // stopfwoperation(true) suppresses the command even though reset is raised. The descriptor
        // write is still made, so the latest bytes are the notification switch.
        BluetoothLetempService.stopfwoperation(true);
        BluetoothLetempService.enableTXNotification();
        // the notification switch was the last write: no command followed it
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getLatestWrittenBytes());
        // stopfwoperation(false) lifts the block, and the same raised reset flag now produces
        // RESET_COMMAND.
        BluetoothLetempService.stopfwoperation(false);
        BluetoothLetempService.enableTXNotification();
        assertArrayEquals(BluetoothLetempService.RESET_COMMAND, gatt.getLatestWrittenBytes());
        // Cleared so the static flag does not leak into other tests.
        BluetoothLetempService.reset = false;
    }

    @Test
    public void offlineBlockRecordsGoToTheSyncListUntilAnEmptyRecord() {
        // Constant.offlinedatalist is a static list, so it is emptied before and after the test.
        Constant.offlinedatalist.clear();
        // two records (timestamp, hundredths of a degree), then an empty slot
        byte[] full = bytes(0x11, 0x80, 0, 0, 0, 0x10, 0x0E, 0x42, 0, 0, 0, 0x20, 0x0E, 0x15, 0, 0, 0, 0x30, 0x0E, 0x4C);
        byte[] partial = bytes(0x11, 0x80, 0, 0, 0, 0x40, 0x0E, 0x42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Each 20-byte block is a two-byte header followed by three six-byte records: four time
        // bytes, then a big-endian two-byte temperature. For example 0x0E42 = 3650 gives "36.50"
        // and 0x0E15 = 3605 gives "36.05". The full block adds three entries and returns true; the
        // partial one adds its single record, meets the all-zero slot and returns false, for four
        // in total.
        assertTrue(BluetoothLetempService.readRecords(full));
        assertFalse(BluetoothLetempService.readRecords(partial));
        assertEquals(4, Constant.offlinedatalist.size());
        assertEquals("36.50", Constant.offlinedatalist.get(0).get("temperature"));
        assertEquals("36.05", Constant.offlinedatalist.get(1).get("temperature"));
        // The first record's time bytes read 16, and the expected 946665016 is 946665000 more than
        // that; both sides go through the same convertUTCtimetoLocalTime call.
        assertEquals(ScanUtils.convertUTCtimetoLocalTime("946665016", 8), Constant.offlinedatalist.get(0).get("datetime"));
        Constant.offlinedatalist.clear();
    }

    @Test
    public void bloodPressureMonitorStatusAndResultReachTheListener() {
        controller.registerBtReceiver(app, 2);
        BluetoothLeBPService bp = Robolectric.setupService(BluetoothLeBPService.class);
        // Lead byte 0x02 marks a status packet: bytes 1-2 read little-endian give 150, sent as the
        // first string, and byte 3 is sent as the second.
        feed(bp, Const.UUID_CHARACTER_RECEIVE, bytes(0x02, 150, 0, 1));
        assertEquals("150", calls.get("onBPStatus")[0]);
        assertEquals("1", calls.get("onBPStatus")[1]);
        // Lead byte 0x03 marks the result: 0x87,0x00 read little-endian is 135 systolic, 80,0 is
        // 80 diastolic, and the last byte, 72, is the pulse.
        feed(bp, Const.UUID_CHARACTER_RECEIVE, bytes(0x03, 0x87, 0x00, 80, 0, 72));
        assertArrayEquals(new Object[]{"135", "80", "72"}, calls.get("onBPReceiveData"));
    }

    @Test
    public void omronMeasurementArrivesDecoded() {
        controller.registerBtReceiver(app, 5);
        BluetoothLeOmronBPService omron = Robolectric.setupService(BluetoothLeOmronBPService.class);
        // flags: mmHg, time stamp, pulse; 120/80/93 mmHg, 2024-03-05 07:08:09, pulse 72
        feed(omron, BluetoothLeOmronBPService.BLOOD_PRESSURE_MEASUREMENT_UUID,
                bytes(0x06, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 3, 5, 7, 8, 9, 72, 0));
        // The measurement arrives as a decoded object rather than strings. 120, 80 and 72 sit in
        // SFLOAT fields with a zero exponent, and the year bytes 0xE8,0x07 read little-endian are
        // 0x07E8 = 2024. Hour 7 is checked through a default-zone Calendar, so the stamp's fields
        // are taken as local time.
        BloodPressureMeasurement m = (BloodPressureMeasurement) calls.get("onBPMeasurementReceiveData")[0];
        assertEquals(120f, m.systolic, 0f);
        assertEquals(80f, m.diastolic, 0f);
        assertEquals(72f, m.pulseRate, 0f);
        Calendar c = Calendar.getInstance();
        c.setTime(m.timestamp);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void glucoseMeterStepsAndResultReachTheListener() {
        controller.registerBtReceiver(app, 3);
        BluetoothLeBGMService bgm = Robolectric.setupService(BluetoothLeBGMService.class);
        // Lead byte 0x03 is a countdown step whose next byte is sent as "5". Lead byte 0x04 is the
        // result: its bytes 99,0 read little-endian give 99, and 99 divided by 18 gives the 5.5
        // sent first.
        feed(bgm, Const.UUID_CHARACTER_RECEIVE, bytes(0x03, 5));
        assertEquals("5", calls.get("onBGMCountDown")[0]);
        feed(bgm, Const.UUID_CHARACTER_RECEIVE, bytes(0x04, 99, 0));
        assertArrayEquals(new Object[]{"5.5", "99"}, calls.get("onBGMReceiveData"));
    }

    @Test
    public void accuChekMeasurementArrivesInItsUnit() {
        controller.registerBtReceiver(app, 6);
        BluetoothLeACCGlucoService acc = Robolectric.setupService(BluetoothLeACCGlucoService.class);
        // flags: time offset, concentration, mol/L; seq 1; 2024-03-05 07:08:09 +30 min; 5.6 mmol/L = 56e-4 mol/L
        feed(acc, BluetoothLeACCGlucoService.GLUCOSE_MEASUREMENT_UUID,
                bytes(0x07, 1, 0, 0xE8, 0x07, 3, 5, 7, 8, 9, 30, 0, 56, 0xC0, 0x11));
        // The concentration bytes 56,0xC0 read little-endian as SFLOAT 0xC038: exponent nibble 0xC
        // is -4 and the mantissa is 56, so the value is 0.0056 mol/L, reported as 5.6 in
        // MmolPerLiter. The time offset of 30 is added to 07:08, so the minute checked is 38. The
        // last byte fills the type-and-location field that the concentration flag brings along.
        GlucoseMeasurement m = (GlucoseMeasurement) calls.get("onBGMMeasurementReceiveData")[0];
        assertEquals(GlucoseMeasurementUnit.MmolPerLiter, m.unit);
        assertEquals(5.6f, m.value, 0.001f);
        Calendar c = Calendar.getInstance();
        c.setTime(m.timestamp);
        assertEquals(38, c.get(Calendar.MINUTE));
    }
}
