/*
 * Runs the splash screen against several Remote Config setups and checks where it leads. Each test
 * writes fetched values into the console preferences before the splash is built, then advances the
 * main looper. Either the timed hand-off to HomeActivity fires, or the update dialog appears and
 * its buttons decide between the store and home. The patient name stored in setUp must reach
 * HomeActivity as an extra.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The splash reads the update gate from Remote Config (defaults from res/xml/remote_config_defaults,
 * fetched values from the "remote_config" file that stands in for the console) and leads to
 * HomeActivity or the update dialog. The installed version is the manifest's 1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Preference file that holds VERSION, FORCE and SHOWUPDATE; each test fills it before calling
     * start().
     */
    private SharedPreferences console;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        console = app.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the name is stored before any splash is built.
        app.getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE).edit().putString("patname", "Asha").commit();
    }

    private SplashScreenActivity start() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** The screen the splash has started once the time has run, or null. */
    private static Intent after(SplashScreenActivity splash, int seconds) {
        // The looper clock moves only when idled, so posted delays run here; each call adds its
        // seconds to the time already passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withTheDefaultsTheSplashLeadsHomeWithThePatient() {
        SplashScreenActivity splash = start();
        // Home has not started after one second but has after the second, so the splash delay lies
        // between one and two seconds.
        assertNull(after(splash, 1));
        Intent home = after(splash, 1);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Asha", home.getStringExtra("patname"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fetchedForcedUpdateSendsToTheStoreAndCloses() {
        console.edit().putString("VERSION", "1.1").putString("FORCE", "true").putString("SHOWUPDATE", "true").commit();
        SplashScreenActivity splash = start();
        // Runs the pending main-thread work without moving the clock, which is enough for the
        // dialog to show.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The installed 1.0 is below the fetched 1.1 and FORCE is "true", so the dialog cannot be
        // dismissed by back or an outside tap.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.lorverio.ivital", store.getDataString());
        assertTrue(splash.isFinishing());
        // Three more seconds pass the usual hand-off time, yet no HomeActivity follows once the
        // store was opened.
        assertNull(after(splash, 3));
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        // FORCE is left unset here, so the dialog offers SKIP as its negative button.
        console.edit().putString("VERSION", "2.0").putString("SHOWUPDATE", "true").commit();
        SplashScreenActivity splash = start();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // SKIP
        // Two seconds after skipping are enough for the normal hand-off to HomeActivity.
        assertEquals(HomeActivity.class.getName(), after(splash, 2).getComponent().getClassName());
    }

    @Test
    public void fetchedUpdateFlagWithTheDefaultVersionEqualToTheInstalledOneShowsNoDialog() {
        // No VERSION is fetched, so the default applies; because it equals the installed 1.0,
        // SHOWUPDATE and FORCE have no effect.
        console.edit().putString("SHOWUPDATE", "true").putString("FORCE", "true").commit();
        SplashScreenActivity splash = start();
        assertEquals(HomeActivity.class.getName(), after(splash, 2).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineTheGateIsNotAskedAndTheSplashLeadsHome() {
        console.edit().putString("VERSION", "2.0").putString("FORCE", "true").putString("SHOWUPDATE", "true").commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so even a forced 2.0 update yields no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = start();
        assertEquals(HomeActivity.class.getName(), after(splash, 2).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
