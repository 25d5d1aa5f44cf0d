// Stand-in for MaterialRangeBar's RangeBar: a plain range bar View over a tick range with left/right pins (or one seek pin) and a change listener.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    private static final String TAG = "RangeBar";

    public interface OnRangeBarChangeListener {

        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private float tickStart = 1f;
    private float tickEnd = 5f;
    private float tickInterval = 1f;
    private int tickCount = 5;
    private int leftIndex = 0;
    private int rightIndex = 4;
    private boolean rangeBarEnabled = true;
    private int barColor = Color.LTGRAY;
    private float barWeight = 2f;
    private int connectingLineColor = Color.rgb(0, 150, 136);
    private OnRangeBarChangeListener listener;
    /** The pin being dragged: 0 none, 1 left, 2 right. */
    private int dragging;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        super(context);
    }

    /**
     * The attribute set goes only to View and no range bar XML attributes are read, unlike
     * MaterialRangeBar, which takes its tick range, colours and pins from them.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Ignored (with a log line) when it would leave fewer than two ticks. */
    public void setTickStart(float tickStart) {
        setTicks(tickStart, tickEnd);
    }

    /** Ignored (with a log line) when it would leave fewer than two ticks. */
    public void setTickEnd(float tickEnd) {
        setTicks(tickStart, tickEnd);
    }

    private void setTicks(float start, float end) {
        int count = (int) ((end - start) / tickInterval) + 1;
        if (count < 2) {
            Log.e(TAG, "tickCount less than 2; invalid tick range " + start + " to " + end);
            return;
        }
        tickStart = start;
        tickEnd = end;
        tickCount = count;
        if (outOfRange(leftIndex, rightIndex)) {
            leftIndex = 0;
            rightIndex = tickCount - 1;
            notifyChange();
        }
        invalidate();
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** False turns the bar into a seek bar: the left pin stays at the start, the right pin is the seek pin. */
    public void setRangeBarEnabled(boolean enabled) {
        this.rangeBarEnabled = enabled;
        if (!enabled) {
            leftIndex = 0;
        }
        invalidate();
    }

    public boolean isRangeBar() {
        return rangeBarEnabled;
    }

    /** Puts the pins on the ticks of these values; throws when a value is outside the tick range. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (valueOutOfRange(leftPinValue) || valueOutOfRange(rightPinValue) || leftPinValue > rightPinValue) {
            throw new IllegalArgumentException("Pin values " + leftPinValue + ", " + rightPinValue
                    + " are outside " + tickStart + " to " + tickEnd);
        }
        leftIndex = indexOf(leftPinValue);
        rightIndex = indexOf(rightPinValue);
        notifyChange();
        invalidate();
    }

    /** Puts the seek (right) pin on the tick of this value; throws when it is outside the tick range. */
    public void setSeekPinByValue(float value) {
        if (valueOutOfRange(value)) {
            throw new IllegalArgumentException("Pin value " + value + " is outside " + tickStart + " to " + tickEnd);
        }
        rightIndex = indexOf(value);
        if (!rangeBarEnabled) {
            leftIndex = 0;
        }
        notifyChange();
        invalidate();
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public String getLeftPinValue() {
        return pinValue(leftIndex);
    }

    public String getRightPinValue() {
        return pinValue(rightIndex);
    }

    public void setBarColor(int color) {
        this.barColor = color;
        invalidate();
    }

    public void setBarWeight(float weight) {
        this.barWeight = weight;
        invalidate();
    }

    public void setConnectingLineColor(int color) {
        this.connectingLineColor = color;
        invalidate();
    }

    private boolean outOfRange(int left, int right) {
        return left < 0 || left >= tickCount || right < 0 || right >= tickCount;
    }

    private boolean valueOutOfRange(float value) {
        return value < tickStart || value > tickEnd;
    }

    private int indexOf(float value) {
        return Math.min(tickCount - 1, (int) ((value - tickStart) / tickInterval));
    }

    /** The tick's value as text: whole numbers without decimals; the last tick is the tick end. */
    private String pinValue(int index) {
        float value = index == tickCount - 1 ? tickEnd : tickStart + index * tickInterval;
        if (value == Math.ceil(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    private void notifyChange() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private float pinRadius() {
        return 8f * getResources().getDisplayMetrics().density;
    }

    private float tickX(int index) {
        float left = getPaddingLeft() + pinRadius();
        float width = getWidth() - getPaddingRight() - pinRadius() - left;
        return left + width * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        float left = tickX(0);
        float span = tickX(tickCount - 1) - left;
        if (span <= 0) {
            return 0;
        }
        int index = Math.round((x - left) / span * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWeight * density / 2f);
        paint.setColor(barColor);
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);
        paint.setStrokeWidth(barWeight * density);
        paint.setColor(connectingLineColor);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        paint.setStyle(Paint.Style.FILL);
        if (rangeBarEnabled) {
            canvas.drawCircle(tickX(leftIndex), y, pinRadius(), paint);
        }
        canvas.drawCircle(tickX(rightIndex), y, pinRadius(), paint);
    }

    /** Dragging moves the nearer pin tick by tick; the left pin never passes the right one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean nearerLeft = Math.abs(x - tickX(leftIndex)) < Math.abs(x - tickX(rightIndex));
                dragging = rangeBarEnabled && (nearerLeft || (leftIndex == rightIndex && x < tickX(leftIndex))) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onTouchStarted(this);
                }
                moveDraggedPin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDraggedPin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveDraggedPin(x);
                dragging = 0;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onTouchEnded(this);
                }
                return true;
            default:
                return false;
        }
    }

    private void moveDraggedPin(float x) {
        int index = nearestIndex(x);
        if (dragging == 1) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) return;
            leftIndex = index;
        } else if (dragging == 2) {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) return;
            rightIndex = index;
        } else {
            return;
        }
        notifyChange();
        invalidate();
    }
}
