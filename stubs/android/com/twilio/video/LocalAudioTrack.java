// Stand-in for Twilio Video's LocalAudioTrack (no media engine here): a microphone track that can be enabled and released.
package com.twilio.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class LocalAudioTrack {
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    /** Null, as from the library, when the microphone permission is missing. */
    public static LocalAudioTrack create(Context context, boolean enabled, String name) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return new LocalAudioTrack(enabled);
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean enable(boolean enabled) {
        if (released) {
            return false;
        }
        this.enabled = enabled;
        return true;
    }

    public synchronized void release() {
        released = true;
        enabled = false;
    }
}
