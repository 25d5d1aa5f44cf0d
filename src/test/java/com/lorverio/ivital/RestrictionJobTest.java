/*
 * Checks how the app reacts when the portal restricts or frees a patient. A message on the channel
 * "get_settings_<acode>_<patid>" (lowercased) with dstate "1" sets the isuserrestricted
 * preference, hides the file, settings and connected rows, blanks the SpO2 reading and removes
 * files under ivital/Datas. dstate "0" clears the flag and shows the rows again. portal publishes
 * these messages, and awaitRestricted polls the preference while driving the main looper. The
 * After hook clears the flag because it lives in shared preferences.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorverio.ivital.injection.Injection;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import java.io.File;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portal restricts or frees the patient's device, on the settings channel or in the patient profile. */
@RunWith(RobolectricTestRunner.class)
public class RestrictionJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
        Host.startServers();
    }

    @After
    public void free() {
        // Runs after every test, even a failed one.
        Injection.getSharedPreference().put("isuserrestricted", false); // for tests that keep this process's preferences
    }

    private static HomeActivity openHome(String acode, String patid) throws Exception {
        // Host.registered stores the patient first, then the access code is added to the same
        // preferences before home opens.
        Host.registered(patid, "Asha", "1267747200").put("acode", acode);
        return Host.openHome();
    }

    /** The portal's side: a settings message published on the stand-in PubNub. */
    private static void portal(String acode, String patid, String dstate) throws Exception {
        portal(acode, patid, patid, dstate);
    }

    /**
     * channelPatid picks the channel and patid goes in the message body; they differ only when a
     * test sends a message naming another patient.
     */
    private static void portal(String acode, String channelPatid, String patid, String dstate) throws Exception {
        PNConfiguration config = new PNConfiguration();
        config.setPublishKey("demo");
        config.setSubscribeKey("demo");
        config.setSecure(false);
        // Only the host and port of Constant.server are used, with secure off, so the client
        // publishes over plain HTTP to the server Host starts.
        config.setOrigin(URI.create(Constant.server).getAuthority());
        PubNub portal = new PubNub(config);
        Map<String, String> message = new LinkedHashMap<>();
        message.put("patient_id", patid);
        message.put("dstate", dstate);
        // sync blocks until the publish returns, and destroy releases the client, so each call is
        // self-contained.
        portal.publish().channel("get_settings_" + acode.toLowerCase() + "_" + channelPatid.toLowerCase()).message(message).sync();
        portal.destroy();
    }

    private static boolean restricted() {
        return Injection.getSharedPreference().getBoolean("isuserrestricted");
    }

    /** Runs the main looper until the restriction state is as wanted, publishing again while the app's subscription comes up. */
    private static boolean awaitRestricted(boolean want, String acode, String patid) throws Exception {
        // Up to 150 rounds of 100 ms, about 15 seconds. The message is republished on rounds 0,
        // 10, 20 and so on, about once a second. Passing a null access code only waits and never
        // publishes.
        for (int i = 0; i < 150 && restricted() != want; i++) {
            if (acode != null && i % 10 == 0) portal(acode, patid, want ? "1" : "0");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Returns whether the flag reached the wanted state, so a timeout shows up as a false
        // result and not as an exception.
        return restricted() == want;
    }

    @Test
    public void settingsMessageRestrictsThenFreesTheDevice() throws Exception {
        HomeActivity home = openHome("CODE7", "P7");
        // Placed in the external documents directory under ivital/Datas, so it must vanish once
        // the device is restricted.
        File datas = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ivital/Datas/SPO2/kept.csv");
        datas.getParentFile().mkdirs();
        assertTrue(datas.createNewFile() || datas.exists());
        ((TextView) home.findViewById(R.id.tv_spo)).setText("97");

        assertTrue("the message reached the app", awaitRestricted(true, "CODE7", "P7"));
        assertEquals(View.GONE, home.findViewById(R.id.file_rel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.settings_rel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.connected_rel).getVisibility());
        assertEquals("-", ((TextView) home.findViewById(R.id.tv_spo)).getText().toString());
        assertFalse("ivital/Datas wiped", datas.exists());

        portal("CODE7", "P7", "P8", "0"); // on this patient's channel, but naming another patient
        // Two seconds let the message arrive and be handled before the flag is checked.
        Host.runFor(2000);
        assertTrue("a message for another patient is ignored", restricted());
        // Only a message naming this patient may free the device.
        assertTrue(awaitRestricted(false, "CODE7", "P7"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.file_rel).getVisibility());
    }

    @Test
    public void forceCloudInTheProfileRestrictsOnOpening() throws Exception {
        // Published before home opens, so the restriction can only come from the profile read on
        // opening.
        portal("CODE1", "MR1001", "1"); // the portal restricts MR1001 while no device listens
        try {
            HomeActivity home = openHome("CODE1", "MR1001");
            assertTrue("the profile's force_cloud applied", awaitRestricted(true, null, null));
            assertEquals(View.GONE, home.findViewById(R.id.settings_rel).getVisibility());
        } finally {
            // Runs even when an assertion fails, publishing dstate 0 so MR1001 is freed again.
            portal("CODE1", "MR1001", "0");
        }
    }
}
