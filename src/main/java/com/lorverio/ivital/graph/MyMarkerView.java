/*
 * Shows the touched entry in a marker whose text view is found by walking the layout, not by id,
 * and places it above the point.
 */
package com.lorverio.ivital.graph;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Chart marker built from a layout: its first TextView shows the touched value, after the entry's
 * label when the entry carries one. Drawn centred above the point.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = firstTextView(this);
    }

    /**
     * Searches depth first, checking the view itself before its children in order. Returns null
     * when the layout has no TextView, and then refreshContent leaves the text alone.
     */
    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (tvContent != null) {
            String value = String.valueOf(e.getY());
            // With label "A" and y 98.0, the text is "A : 98.0"; an entry with no String data
            // shows just "98.0".
            tvContent.setText(e.getData() instanceof String ? e.getData() + " : " + value : value);
        }
        // Called after the text is set, so the marker is measured and laid out with the new
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // For a 120×60 marker this gives (-60, -60): centred on the point, with its bottom edge at
        // the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
