/*
 * Adds nothing: the constructor hands the context to the ivital detector, so both behave alike.
 */
package com.lorverio.videoconsultation.Utilities;

import android.content.Context;

/**
 * The video-consultation screens' name for com.lorverio.ivital.internet.ConnectionDetector.
 */
public class ConnectionDetector extends com.lorverio.ivital.internet.ConnectionDetector {

    public ConnectionDetector(Context context) {
        super(context);
    }
}
