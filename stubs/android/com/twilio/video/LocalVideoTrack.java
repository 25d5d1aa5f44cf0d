// Stand-in for Twilio Video's LocalVideoTrack (no media engine here): made from a capturer once the camera may be used.
package com.twilio.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class LocalVideoTrack extends VideoTrack {
    private boolean released;

    private LocalVideoTrack(String name, boolean enabled) {
        super(name, enabled);
    }

    /** Null, as from the library, when there is no capturer or the camera permission is missing. */
    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer,
                                         VideoFormat format, String name) {
        if (capturer == null || context.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return new LocalVideoTrack(name, enabled);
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
        sinks.clear();
    }
}
