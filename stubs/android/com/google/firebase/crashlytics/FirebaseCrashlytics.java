// Stand-in for Firebase Crashlytics: keeps the user id, log lines and recorded exceptions it is given (readable) and sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    /** Only the newest log lines and exceptions are kept. */
    private static final int MAX_KEPT = 64;

    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    /**
     * Collection starts off here, while the library collects by default unless the app turns it
     * off.
     */
    private boolean collectionEnabled;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setUserId(String identifier) {
        this.userId = identifier;
    }

    public String getUserId() {
        return userId;
    }

    public void log(String message) {
        Log.d(TAG, message);
        synchronized (logs) {
            keep(logs, message);
        }
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.w(TAG, "non-fatal exception recorded", throwable);
        synchronized (exceptions) {
            keep(exceptions, throwable);
        }
    }

    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public List<Throwable> getRecordedExceptions() {
        synchronized (exceptions) {
            return new ArrayList<>(exceptions);
        }
    }

    private static <T> void keep(List<T> list, T item) {
        list.add(item);
        if (list.size() > MAX_KEPT) {
            list.remove(0);
        }
    }
}
