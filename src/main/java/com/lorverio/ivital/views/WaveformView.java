package com.lorverio.ivital.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The waveform view Wave under the name the screens use.
 */
public class WaveformView extends Wave {

    public WaveformView(Context context) {
        super(context);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
