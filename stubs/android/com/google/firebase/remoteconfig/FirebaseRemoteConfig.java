// Stand-in for Firebase Remote Config (old API): defaults from an xml resource, "fetched" values from this machine's SharedPreferences file "remote_config", activation, typed reads.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    /** The SharedPreferences file whose entries a fetch delivers (the stand-in for the console's values). */
    public static final String FETCH_SOURCE_PREFS = "remote_config";
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private boolean fetchedNotActivated;
    private long fetchTimeMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** Needs the default FirebaseApp (FirebaseApp.initializeApp or FirebaseAnalytics.getInstance first). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings, fetchTimeMillis);
    }

    /**
     * Replaces the defaults with the key/value pairs of an xml resource laid out as
     * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;K&lt;/key&gt;&lt;value&gt;V&lt;/value&gt;&lt;/entry&gt;…&lt;/defaultsMap&gt;.
     */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults resource", e);
            return;
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(parsed);
    }

    /**
     * Reads the values from SharedPreferences "remote_config" (empty if nothing was put there) and
     * completes successfully; within cacheExpirationSeconds of the last fetch the values fetched
     * then are kept. The values count only after activateFetched().
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        boolean cached = fetched != null && now - fetchTimeMillis < cacheExpirationSeconds * 1000L;
        if (!cached) {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, ?> e : app.getApplicationContext()
                    .getSharedPreferences(FETCH_SOURCE_PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
                if (e.getValue() != null) {
                    values.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            fetched = values;
            fetchedNotActivated = true;
            fetchTimeMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the active ones; false when they are active already or none were fetched. */
    public synchronized boolean activateFetched() {
        if (!fetchedNotActivated) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetchedNotActivated = false;
        return true;
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = lookup(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }

    /** True for "1", "true", "t", "yes", "y", "on" (any case); false otherwise or when unset. */
    public synchronized boolean getBoolean(String key) {
        String value = lookup(key);
        return value == null ? DEFAULT_VALUE_FOR_BOOLEAN : TRUE.matcher(value.trim()).matches();
    }

    private String lookup(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.get(key);
    }
}
