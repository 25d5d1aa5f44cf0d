// Stand-in for MPAndroidChart's BarEntry: an Entry for bar values (x, y).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
