package com.google.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.lorverio.ivital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calls SplashScreenActivity makes: defaults from res/xml/remote_config_defaults, a fetch whose
 * values come from the "remote_config" preferences, and activation making them win.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigTest {

    @Test
    public void defaultsFromXmlThenActivatedFetchedValuesWin() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirebaseApp.initializeApp(activity);
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
        config.setDefaults(R.xml.remote_config_defaults);

        assertEquals("1.0", config.getString("VERSION"));
        assertFalse(config.getBoolean("SHOWUPDATE"));
        assertFalse(config.getInfo().getConfigSettings().isDeveloperModeEnabled());

        activity.getSharedPreferences(FirebaseRemoteConfig.FETCH_SOURCE_PREFS, Context.MODE_PRIVATE).edit()
                .putString("VERSION", "2.3").putString("SHOWUPDATE", "true").commit();

        final boolean[] completed = {false};
        config.fetch(3600).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                assertTrue(task.isSuccessful());
                // fetched but not yet activated: the defaults still answer
                assertEquals("1.0", config.getString("VERSION"));
                assertTrue(config.activateFetched());
                completed[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed[0]);
        assertEquals("2.3", config.getString("VERSION"));
        assertTrue(config.getBoolean("SHOWUPDATE"));
        // a key the fetch did not bring keeps its default
        assertFalse(config.getBoolean("FORCE"));
        assertFalse(config.activateFetched());
    }
}
