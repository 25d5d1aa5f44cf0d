package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.data.Const;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 threshold alarm, escalation and SMS to the doctor; J9 the per-vital settings the alarm uses. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    private SharedPreferences prefs;

    @Before
    public void freshProcess() {
        // the alarm state of a newly started app (static, so left over from an earlier test)
        Constant.spo_min_count = 0;
        Constant.spo_min_alertshow = 0;
        Constant.spo_low_msg = true;
        Constant.spo_snooze = true;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
        prefs.edit().putString("slctdr", "Dr Rao").putBoolean("spoescalation", true).putInt("spoescalationsec", 300)
                .putFloat("spomin", 90f).commit();
    }

    /** An oximeter parameter package: this SpO2, pulse 72, PI 2.5, no temperature, 18 breaths/min. */
    private static void spo2(int spo2) throws Exception {
        Devices.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, spo2, 72, 0, 2, 5, 0, 0, 18, 0, 0, 0, 0);
    }

    /** The alarm dialog's message once it shows within the time given, else null. */
    private static String awaitAlarm(long millis) throws Exception {
        ShadowAlertDialog.reset();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(1);
        }
        return null;
    }

    /** How many SMS to this number reached the stand-in server, after the sending threads have had time. */
    private static int sentTo(String number) throws Exception {
        Thread.sleep(500);
        try (InputStream in = new URL(System.getProperty("ivital.server") + "_sent").openStream()) {
            String sent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return sent.split("\"number\":\"" + number + "\"", -1).length - 1;
        }
    }

    @Test
    public void lowSpo2RaisesTheAlarmAndTextsTheDoctor() throws Exception {
        prefs.edit().putString("slctdrno", "9800000001").commit();
        Devices.openHome();
        spo2(85);
        assertEquals("SPO2 value is too low!!", awaitAlarm(3000));
        assertEquals(1, sentTo("9800000001"));
    }

    @Test
    public void readingWithinTheLimitRaisesNothing() throws Exception {
        prefs.edit().putString("slctdrno", "9800000002").commit();
        Devices.openHome();
        spo2(95);
        assertNull(awaitAlarm(1000));
        assertEquals(0, sentTo("9800000002"));
    }

    @Test
    public void snoozeHoldsTheAlarmForItsDurationAndTheExcursionIsTextedOnce() throws Exception {
        prefs.edit().putString("slctdrno", "9800000003").putBoolean("sposnooze", true).putInt("sposnoozesec", 10000).commit();
        Devices.openHome();
        spo2(85);
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SPO2 value is too low!!", awaitAlarm(3000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Snooze
        spo2(84);
        assertNull(awaitAlarm(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        spo2(84);
        assertEquals("SPO2 value is too low!!", awaitAlarm(3000));
        assertEquals(1, sentTo("9800000003"));
    }
}
