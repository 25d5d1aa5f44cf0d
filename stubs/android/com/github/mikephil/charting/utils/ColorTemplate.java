// Stand-in for MPAndroidChart's ColorTemplate: two ready palettes of distinct series colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    /**
     * These colours are not the library's COLORFUL_COLORS and PASTEL_COLORS values, so charts
     * using them look different from the real palettes.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 40), Color.rgb(230, 140, 20), Color.rgb(40, 150, 60),
            Color.rgb(30, 100, 200), Color.rgb(140, 60, 170)
    };

    public static final int[] PASTEL_COLORS = {
            Color.rgb(90, 170, 190), Color.rgb(190, 110, 150), Color.rgb(150, 150, 90),
            Color.rgb(120, 120, 190), Color.rgb(200, 150, 110)
    };
}
