// Stand-in for Firebase Analytics: keeps the events and settings it is given (readable through getLoggedEvents) and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    /** Only the newest events are kept. */
    private static final int MAX_EVENTS = 100;

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final FirebaseApp app;
    private final List<LoggedEvent> events = new ArrayList<>();
    private boolean collectionEnabled = true;
    private long minimumSessionDuration = 10000;

    private FirebaseAnalytics(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseApp app = FirebaseApp.initializeApp(context);
        if (instance == null || instance.app != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /** Kept only while collection is enabled. */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Log.d(TAG, "event " + name + " " + params);
        synchronized (events) {
            events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
    }

    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * The flag lives only in memory, so each new process starts with collection enabled again,
     * while the library keeps this setting across app launches.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    /**
     * The value is only stored and read back here, while the library uses it as the engagement
     * time needed before a session starts.
     */
    public void setMinimumSessionDuration(long milliseconds) {
        this.minimumSessionDuration = milliseconds;
    }

    public long getMinimumSessionDuration() {
        return minimumSessionDuration;
    }
}
