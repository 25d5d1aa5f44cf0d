// Stand-in for MPAndroidChart's MarkerView: a layout inflated from a resource, drawn over the chart at the selected entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {

    private MPPointF offset = new MPPointF();
    private Chart<?> chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inflated.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
    }

    public void setOffset(MPPointF offset) {
        this.offset = offset == null ? new MPPointF() : offset;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offset = new MPPointF(offsetX, offsetY);
    }

    @Override
    public MPPointF getOffset() {
        return offset;
    }

    public void setChartView(Chart<?> chart) {
        this.chartView = chart;
    }

    public Chart<?> getChartView() {
        return chartView;
    }

    /** The offset, shifted so the marker stays inside the chart view when one is set. */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF base = getOffset();
        // Builds a new point on each call, where MPAndroidChart reuses one stored point, so the
        // result here is not overwritten by later calls.
        MPPointF result = new MPPointF(base.x, base.y);
        int width = getWidth();
        int height = getHeight();
        if (posX + result.x < 0) {
            result.x = -posX;
        } else if (chartView != null && posX + width + result.x > chartView.getWidth()) {
            result.x = chartView.getWidth() - posX - width;
        }
        if (posY + result.y < 0) {
            result.y = -posY;
        } else if (chartView != null && posY + height + result.y > chartView.getHeight()) {
            result.y = chartView.getHeight() - posY - height;
        }
        return result;
    }

    /** Subclasses update their views for the entry and then call this to lay the marker out again. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF off = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + off.x, posY + off.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
