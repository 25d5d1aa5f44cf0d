package com.lorverio.ivital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared steps of the job tests that start from HomeActivity with a patient of stubs/server/data.json. */
final class JobHost {

    private JobHost() {
    }

    /** HomeActivity of a registered patient (access code set, remote monitoring on). */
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
        p.put("patdob", String.valueOf(LocalDate.parse(dob).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
        p.put("accountemail", email);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Lets time run (up to 10 s) until the condition holds; false if it never does. */
    static boolean await(Check done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.holds()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The shown dialog whose message contains text, waited for; null if none shows. */
    static AlertDialog dialog(String text) throws Exception {
        AlertDialog[] found = {null};
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                if (d.isShowing() && m != null && m.getText().toString().contains(text)) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next screen of the given class that from starts, waited for (for a result or not). */
    static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) throws Exception {
        ShadowActivity.IntentForResult[] found = {null};
        await(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                Intent i = r.intent;
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = r;
            }
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError(screen.getSimpleName() + " not started");
        return found[0];
    }

    /** What the stand-in server keeps (GET /_store). */
    static String store() throws Exception {
        try (InputStream in = new URL(Constant.server + "_store").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
