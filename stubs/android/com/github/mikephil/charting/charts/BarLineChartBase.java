// Stand-in for MPAndroidChart's BarLineChartBase: x/y axes, gesture flags and visible x window; taps select the nearest entry; draws only the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The drag, scale and pinch-zoom flags are only stored and read back, and no touch code here
     * pans or zooms. In MPAndroidChart these flags switch those gestures on and off.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private int maxVisibleCount = 100;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX = Float.NaN;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets each axis's range from the data where no fixed range was given, and redraws. */
    @Override
    public void notifyDataSetChanged() {
        float lMin = Float.MAX_VALUE, lMax = -Float.MAX_VALUE;
        float rMin = Float.MAX_VALUE, rMax = -Float.MAX_VALUE;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                if (set.getEntryCount() == 0) {
                    continue;
                }
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
                if (set.getAxisDependency() == YAxis.AxisDependency.RIGHT) {
                    rMin = Math.min(rMin, set.getYMin());
                    rMax = Math.max(rMax, set.getYMax());
                } else {
                    lMin = Math.min(lMin, set.getYMin());
                    lMax = Math.max(lMax, set.getYMax());
                }
            }
        }
        mXAxis.calculate(xMin, xMax);
        axisLeft.calculate(lMin, lMax);
        axisRight.calculate(rMin, rMax);
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency side) {
        return side == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    /**
     * Only stored: onDraw draws no grid background. MPAndroidChart draws one when this is set, and
     * draws borders when setDrawBorders is set, which is likewise only stored here.
     */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public boolean isDrawBordersEnabled() {
        return drawBorders;
    }

    /**
     * Only stored and never read here. MPAndroidChart stops drawing value labels when more entries
     * than this are visible.
     */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleCount = count;
    }

    public int getMaxVisibleCount() {
        return maxVisibleCount;
    }

    /** At most this x span is shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    /** Moves the left edge of the visible x window to xValue, as far as the data lets it. */
    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
        invalidate();
    }

    public float getLowestVisibleX() {
        float min = mXAxis.getAxisMinimum();
        float max = mXAxis.getAxisMaximum();
        if (max - min <= visibleXRangeMaximum) {
            return min;
        }
        float low = Float.isNaN(lowestVisibleX) ? min : lowestVisibleX;
        return Math.max(min, Math.min(low, max - visibleXRangeMaximum));
    }

    public float getHighestVisibleX() {
        return Math.min(mXAxis.getAxisMaximum(), getLowestVisibleX() + visibleXRangeMaximum);
    }

    protected float toPixelX(float x) {
        float low = getLowestVisibleX();
        float span = getHighestVisibleX() - low;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (span <= 0 ? 0 : (x - low) / span * width);
    }

    protected float toPixelY(float y, YAxis.AxisDependency side) {
        YAxis axis = getAxis(side);
        float span = axis.getAxisMaximum() - axis.getAxisMinimum();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + height - (span <= 0 ? 0 : (y - axis.getAxisMinimum()) / span * height);
    }

    protected float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(canvas, i);
            }
        }
        canvas.restoreToCount(save);
        IMarker marker = getMarker();
        if (marker != null && mHighlighted != null) {
            Entry e = mData.getEntryForHighlight(mHighlighted);
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlighted.getDataSetIndex());
            if (e != null) {
                marker.refreshContent(e, mHighlighted);
                marker.draw(canvas, toPixelX(e.getX()), toPixelY(e.getY(), set.getAxisDependency()));
            }
        }
    }

    /** Draws data set number index (a plain line or points). */
    protected abstract void drawDataSet(Canvas canvas, int index);

    /** A tap selects the nearest entry within the highlight distance, or clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || mData == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
        }
        return true;
    }

    /** The nearest highlightable entry to a pixel position, or null when none is close enough. */
    public Highlight getHighlightByTouchPoint(float px, float py) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDist = dpToPx(getMaxHighlightDistance());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled() || !set.isVisible()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = toPixelX(e.getX()) - px;
                float dy = toPixelY(e.getY(), set.getAxisDependency()) - py;
                float dist = (float) Math.hypot(dx, dy);
                if (dist <= bestDist) {
                    bestDist = dist;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
