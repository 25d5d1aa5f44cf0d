package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J16 appointment booking and J17 the call from HomeActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    /** A patient of stubs/server/data.json, registered with remote monitoring on. */
    static HomeActivity home(String mr, String dob, String email) throws Exception {
        Host.startServers();
        Host.bindServices();
        // Robolectric plays no media: every source (the ring tone) counts as a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SharedPreferenceManager p = Injection.getSharedPreference();
        p.put("acode", "CODE1");
        p.put("patreg", true);
        p.put("remote_monitor", true);
        p.put("patid", mr);
        p.put("patname", "Pat");
        p.put("gen", "1");
        p.put("patdob", String.valueOf(java.time.LocalDate.parse(dob).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()));
        p.put("accountemail", email);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits (looper running) for a shown dialog whose message contains text. */
    static Dialog dialog(String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                if (d.isShowing() && m != null && m.getText().toString().contains(text)) return d;
            }
            Thread.sleep(20);
        }
        return null;
    }

    static String store() throws Exception {
        try (InputStream in = new URL(Constant.server + "_store").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bookingAVideoCallReachesTheServerAndShowsItsAnswer() throws Exception {
        HomeActivity a = home("MR1001", "1990-03-07", "asha.rao@patient.example");
        a.findViewById(R.id.rbtn_videocall).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog("book video call appointment");
        assertNotNull(ask);
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog done = dialog("booked");
        System.out.println(store());
        assertNotNull(done);
    }
}
