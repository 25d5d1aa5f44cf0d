// Stand-in for MPAndroidChart's ScatterChart: keeps point data and settings; draws each entry as a plain dot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {

    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws every entry as a filled circle whose diameter is the set's shape size, whatever
     * ScatterShape the set names, while MPAndroidChart draws that shape.
     */
    @Override
    protected void drawDataSet(Canvas canvas, int index) {
        IScatterDataSet set = mData.getDataSetByIndex(index);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        float radius = dpToPx(set.getScatterShapeSize()) / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY(), set.getAxisDependency()), radius, paint);
        }
    }
}
