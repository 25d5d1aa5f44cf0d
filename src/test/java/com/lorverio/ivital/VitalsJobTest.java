/*
 * Feeds each BLE service the bytes its device would send and reads the resulting values off the
 * home screen's text views. The devices covered are the oximeter, the FeverWatch thermometer, two
 * blood-pressure meters and two glucose meters. Every test gets a new process and a freshly opened
 * HomeActivity from setUp, so each reading travels the whole way from service to screen. One test
 * also checks that closing the home screen releases its wake lock and stops its plot thread.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.widget.TextView;

import com.lorverio.ivital.ble.BluetoothLeACCGlucoService;
import com.lorverio.ivital.ble.BluetoothLeBGMService;
import com.lorverio.ivital.ble.BluetoothLeBPService;
import com.lorverio.ivital.ble.BluetoothLeOmronBPService;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.ble.UartConstant;
import com.lorverio.ivital.data.Const;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Each device's bytes go into its BLE service as the device sends them, and the
 * reading must show on the running home screen (service broadcast, BleController, HomeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class VitalsJobTest {

    /**
     * Opened anew before each test by openHome.
     */
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        Host.newProcess();
        home = Host.openHome();
    }

    private String text(int id) {
        // Reads the current text of a TextView by id, as it is displayed.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void oximeterReadingShowsOnHome() throws Exception {
        // SpO2 97, pulse 72, PI 2.5, 36.5 C, 18 breaths/min
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 97, 72, 0, 2, 5, 36, 5, 18, 0, 0, 0, 0);
        assertEquals("97", text(R.id.txt_spo));
        assertEquals("72", text(R.id.txt_bpm));
        assertEquals("2.5", text(R.id.txt_pivalue));
        assertEquals("18", text(R.id.txt_rpm));
        // 97 / (21 × 18) × 100 = 9700 / 378 = 25.66, printed with two decimals and a percent sign.
        assertEquals("ROX : 25.66 %", text(R.id.txt_rox)); // 97 / (21 % FiO2 * 18) * 100
        // With no FeverWatch reading, the oximeter's 36.5 fills the temperature field.
        assertEquals("36.5", text(R.id.txt_temp)); // no FeverWatch: the oximeter's temperature
    }

    @Test
    public void fingerOutOfTheOximeterShowsDashes() throws Exception {
        // 127 in the SpO2, pulse and PI slots means no finger; the screen shows dashes and an
        // empty PI instead of numbers.
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 127, 127, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("-", text(R.id.txt_spo));
        assertEquals("-", text(R.id.txt_bpm));
        assertEquals("", text(R.id.txt_pivalue));
    }

    @Test
    public void feverWatchTemperatureShowsOnHome() throws Exception {
        // Health Thermometer measurement: mantissa 3692, exponent -2
        Host.notify(BluetoothLetempService.class, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID, 0x00, 0x6C, 0x0E, 0x00, 0xFE);
        // 3692 × 10^−2 = 36.92, shown with both decimals.
        assertEquals("36.92", text(R.id.txt_temp));
        // the same in Fahrenheit (flag bit 0): 98.60 F is 37 C
        Host.notify(BluetoothLetempService.class, UartConstant.HT_MEASUREMENT_CHARACTERISTIC_UUID, 0x01, 0x84, 0x26, 0x00, 0xFE);
        // (98.60 − 32) × 5 / 9 = 37, shown without trailing decimals.
        assertEquals("37", text(R.id.txt_temp));
    }

    @Test
    public void offlineFeverWatchReadingInFahrenheitIsConvertedOnce() throws Exception {
        // temp_scale true selects Fahrenheit display; commit() stores it before the reading
        // arrives.
        home.getSharedPreferences("com.lorverio.ivital", 0).edit().putBoolean("temp_scale", true).commit();
        Thread.sleep(200); // the plot thread raises the chart flag every 100 ms
        home.onOfflineFeverwatchData("37", "05-03-2024 07:08:09 AM");
        // 37 × 9 / 5 + 32 = 98.6. A second conversion would give 209.48, which this check rules
        // out.
        assertEquals("98.6", text(R.id.txt_temp));
        assertEquals("98.6 \u00B0F", text(R.id.tv_temp));
    }

    @Test
    public void closedHomeLetsTheCpuSleepAndEndsItsPlotThread() throws Exception {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Opening home takes a wake lock, which must still be held before closing.
        assertTrue(lock.isHeld());
        // The plot thread sits in a private field, so it is read by reflection before onDestroy.
        Field plot = HomeActivity.class.getDeclaredField("thread");
        plot.setAccessible(true);
        Thread thread = (Thread) plot.get(home);
        home.onDestroy(); // as the system closes it
        assertFalse(lock.isHeld());
        // Waits at most one second for the thread to end after onDestroy.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void bloodPressureShowsOnHome() throws Exception {
        Host.notify(BluetoothLeBPService.class, Const.UUID_CHARACTER_RECEIVE, 0x03, 0x87, 0x00, 80, 0, 72);
        assertEquals("135", text(R.id.txt_systolic));
        assertEquals("80", text(R.id.txt_diastolic));
    }

    @Test
    public void omronMeasurementShowsOnHome() throws Exception {
        // mmHg, time stamp, pulse: 120/80/93 mmHg, 2024-03-05 07:08:09, pulse 72
        Host.notify(BluetoothLeOmronBPService.class, BluetoothLeOmronBPService.BLOOD_PRESSURE_MEASUREMENT_UUID,
                0x06, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 3, 5, 7, 8, 9, 72, 0);
        assertEquals("120", text(R.id.txt_systolic));
        assertEquals("80", text(R.id.txt_diastolic));
    }

    @Test
    public void glucoseShowsOnHomeAndInTheSaveDialog() throws Exception {
        Host.notify(BluetoothLeBGMService.class, Const.UUID_CHARACTER_RECEIVE, 0x04, 99, 0); // 99 mg/dL
        assertEquals("5.5", text(R.id.tv_bgm));
        // The same 5.5 is prefilled into the save dialog's reading field.
        assertEquals("5.5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_sugarreading)).getText().toString());
    }

    @Test
    public void accuChekMeasurementShowsOnHome() throws Exception {
        // time offset, concentration in mol/L: 5.6 mmol/L
        Host.notify(BluetoothLeACCGlucoService.class, BluetoothLeACCGlucoService.GLUCOSE_MEASUREMENT_UUID,
                0x07, 1, 0, 0xE8, 0x07, 3, 5, 7, 8, 9, 30, 0, 56, 0xC0, 0x11);
        // The concentration is shown in mmol/L with one decimal.
        assertEquals("5.6", text(R.id.tv_bgm));
    }
}
