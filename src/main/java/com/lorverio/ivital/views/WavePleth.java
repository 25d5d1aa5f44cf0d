package com.lorverio.ivital.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The waveform view Wave under the name the screens use.
 */
public class WavePleth extends Wave {

    public WavePleth(Context context) {
        super(context);
    }

    public WavePleth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
