/*
 * Exercises the SpO2 alarm from end to end. Packets are pushed into the oximeter service through
 * Host.notify, and the home screen checks them against the limit in the shared preferences. The
 * alarm dialog and the count of SMS at Host's server are the outcomes the tests observe. Because
 * the alarm counters live in static Constant fields, setup resets them together with the
 * escalation preferences before each test. Most tests stream readings in real time while idling
 * the main looper; one test instead lets a jumped test clock carry a single reading past its
 * deadline.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.appyvet.materialrangebar.RangeBar;

import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.data.Const;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Threshold alarm, escalation and SMS to the doctor; the per-vital settings the alarm uses. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    /**
     * Opened on the app's own preference file name, so the values written here are the ones the
     * screens under test read.
     */
    private SharedPreferences prefs;

    @Before
    public void freshProcess() throws Exception {
        Host.newProcess();
        // the alarm state of a newly started app (static, so left over from an earlier test)
        Constant.spo_min_count = 0;
        Constant.spo_min_alertshow = 0;
        Constant.spo_low_msg = true;
        Constant.spo_snooze = true;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
        // A minimum of 90 with escalation on at 300 is the baseline for every test. Each test adds
        // its own doctor number, so SMS counts from one test are never mixed with another's.
        prefs.edit().putString("slctdr", "Dr Rao").putBoolean("spoescalation", true).putInt("spoescalationsec", 300)
                .putFloat("spomin", 90f).commit();
    }

    /**
     * Streams oximeter packages with this SpO2 (pulse 72, PI 2.5, 18 breaths/min), one a second as
     * the device does, until the alarm dialog shows: its message, or null when the time is up.
     */
    private static String alarmWhileReading(int spo2, long millis) throws Exception {
        // Clearing the shadow first means a dialog left over from an earlier call cannot be
        // returned as this call's alarm.
        ShadowAlertDialog.reset();
        long next = 0;
        // The loop spins in 1 ms steps but sends only once next has passed. With millis at 10000,
        // about ten packets go out. Because next starts at 0, the first packet is sent at once.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (System.currentTimeMillis() >= next) {
                next = System.currentTimeMillis() + 1000;
                Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, spo2, 72, 0, 2, 5, 0, 0, 18, 0, 0, 0, 0);
            }
            // Idling 1 ms of main-looper time runs whatever the packet posted, so a dialog can
            // appear before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog counts; a dialog dismissed by its button stays the latest one
            // but is not returned.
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
        // The split limit of -1 keeps trailing empty pieces, so a match at the very end still
        // counts. For example, two sends give 3 pieces and the method returns 2.
        return Host.sent().split("\"number\":\"" + number + "\"", -1).length - 1;
    }

    @Test
    public void lowSpo2RaisesTheAlarmAndTextsTheDoctor() throws Exception {
        prefs.edit().putString("slctdrno", "9800000001").commit();
        Host.openHome();
        assertEquals("SPO2 value is too low!!", alarmWhileReading(85, 10000));
        assertEquals(1, sentTo("9800000001"));
    }

    @Test
    @Config(instrumentedPackages = "com.lorverio.ivital") // the app reads the test's clock, which jumps
    public void oneLowReadingRaisesTheAlarmWhenTheClockStepsPastTheDeadline() throws Exception {
        prefs.edit().putString("slctdrno", "9800000004").commit();
        Host.openHome();
        // A single low packet is sent, not a stream, so the dialog can only come from the clock
        // stepping forward.
        Host.notify(BluetoothLeSpoService.class, Const.UUID_CHARACTER_RECEIVE, 0xFE, 85, 72, 0, 2, 5, 0, 0, 18, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no millisecond of the escalation is seen
        assertNotNull(Host.dialog("SPO2 value is too low!!"));
        assertEquals(1, sentTo("9800000004"));
    }

    @Test
    public void readingWithinTheLimitRaisesNothing() throws Exception {
        prefs.edit().putString("slctdrno", "9800000002").commit();
        Host.openHome();
        // 95 is above the minimum of 90, so two seconds of readings must show no dialog and send
        // no SMS.
        assertNull(alarmWhileReading(95, 2000));
        assertEquals(0, sentTo("9800000002"));
    }

    @Test
    public void snoozeHoldsTheAlarmForItsDurationAndTheExcursionIsTextedOnce() throws Exception {
        // The snooze flag and its length are set before the home screen opens. After Snooze, the
        // test expects two quiet seconds, and the alarm again only once the looper has idled ten
        // more seconds.
        prefs.edit().putString("slctdrno", "9800000003").putBoolean("sposnooze", true).putInt("sposnoozesec", 10000).commit();
        Host.openHome();
        assertEquals("SPO2 value is too low!!", alarmWhileReading(85, 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Snooze
        // 84 is still low, yet no dialog may show while the alarm is snoozed.
        assertNull(alarmWhileReading(84, 2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("SPO2 value is too low!!", alarmWhileReading(84, 10000));
        // Only one SMS is counted across both showings, so the alarm that returns after the snooze
        // does not text again.
        assertEquals(1, sentTo("9800000003"));
    }

    @Test
    public void limitSavedOnTheSettingsScreenDrivesTheAlarm() throws Exception {
        // Escalation is off in the preferences, and its button is clicked on the screen below. The
        // test then expects the alarm to follow the saved limit within ten seconds.
        prefs.edit().putBoolean("patreg", true).putBoolean("spoescalation", false).commit();
        HomeActivity home = Host.openHome();
        View panel = home.findViewById(R.id.rel_spo);
        panel.performClick();
        panel.performClick(); // a double tap opens the SpO2 settings
        // The settings activity is built from the intent the double tap started, so it gets the
        // extras the home screen passed.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((RangeBar) settings.findViewById(R.id.rangebar)).setSeekPinByValue(92);
        settings.findViewById(R.id.escalation_btn).performClick();
        shadowOf(settings).clickMenuItem(R.id.save);
        // Saving finishes the screen, and the new limit must be in effect before the readings
        // start.
        assertTrue(settings.isFinishing());

        // above the earlier limit 90, below the saved 92
        assertEquals("SPO2 value is too low!!", alarmWhileReading(91, 10000));
    }

    @Test
    public void settingsLeftUneditedCloseWithoutAskingToSave() {
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra("type", "1")).setup().get();
        // With nothing changed, back finishes at once; a save prompt would leave isFinishing
        // false.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void temperatureLimitsSetInFahrenheitAreKeptInCelsius() {
        // temp_scale set to true makes the range bar take Fahrenheit values, and type "0" opens
        // the temperature limits.
        prefs.edit().putBoolean("temp_scale", true).commit();
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra("type", "0")).setup().get();
        ((RangeBar) settings.findViewById(R.id.rangebar)).setRangePinsByValue(82.4f, 100.5f); // 82.4 and 100.4 F
        shadowOf(settings).clickMenuItem(R.id.save);
        // The saved limits are in Celsius: (82.4 − 32) × 5 / 9 = 28 and (100.4 − 32) × 5 / 9 = 38,
        // each to within 0.01.
        assertEquals(28f, prefs.getFloat("fwmin", 0), 0.01f);
        assertEquals(38f, prefs.getFloat("fwmax", 0), 0.01f);
    }
}
