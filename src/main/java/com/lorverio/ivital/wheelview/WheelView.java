/*
 * Keeps the middle row of a padded list of TextViews selected as the user scrolls. onScrollChanged
 * recolours the row nearest the middle while scrolling; a touch release starts settleCheck, which
 * polls the scroll position until it stops, snaps to the nearest row and calls the listener.
 * itemHeight, measured once in setItems, drives the snapping, the wheel's height and setSeletion's
 * scroll, and the padding uses the offset current at setItems, so setOffset has to come first.
 */
package com.lorverio.ivital.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling wheel picker: a vertical ScrollView of TextViews showing offset * 2 + 1 rows, the
 * middle one being the selection. The item list is padded with offset empty rows at each end, so
 * the listener's selectedIndex counts those rows (item position + offset), while setSeletion and
 * getSeletedIndex use the item position. When a scroll settles the wheel snaps to the nearest row
 * and reports it through OnWheelViewListener.onSelected.
 */
public class WheelView extends ScrollView {

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /**
     * Milliseconds between the scroll-position checks that detect the end of a fling.
     */
    private static final int SETTLE_DELAY = 50;

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Index into the padded items list, so with offset 1 the first real item is 1.
     */
    private int selectedIndex = 1;
    /**
     * Zero until setItems measures a row; snapping and onScrollChanged do nothing while it is
     * zero.
     */
    private int itemHeight = 0;
    /**
     * -1 when no settle check is pending.
     */
    private int lastScrollY = -1;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                // Still moving: look again shortly.
                lastScrollY = y;
                postDelayed(this, SETTLE_DELAY);
                return;
            }
            lastScrollY = -1;
            if (itemHeight == 0 || items.isEmpty()) {
                return;
            }
            // Example: itemHeight 100 and y 260 round to row 3; with 5 items and offset 1 the list
            // holds 7 entries, the largest row is 7 - 2 - 1 = 4, and selectedIndex becomes 3 + 1 =
            // 4, the fourth item.
            int row = Math.round(y / (float) itemHeight);
            row = Math.max(0, Math.min(row, items.size() - offset * 2 - 1));
            smoothScrollTo(0, row * itemHeight);
            selectedIndex = row + offset;
            refreshItemView();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // Each pass adds one empty row at each end; offset 2 turns [a, b] into ["", "", a, b, "",
        // ""].
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        // Rows are alike, so one measured row gives the row height the scrolling snaps to.
        if (views.getChildCount() > 0) {
            View first = views.getChildAt(0);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = first.getMeasuredHeight();
        }
        // selectedIndex points at the first real item.
        selectedIndex = offset;
        refreshItemView();
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setGravity(Gravity.CENTER);
        // 15 dp on every side, e.g. 30 px at density 2.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(item);
        return tv;
    }

    /**
     * Selects the item at position (0 = first item) and scrolls it to the middle row.
     */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        refreshItemView();
        final int p = position;
        // The scroll is posted to run later on the UI queue; row p's top at p * itemHeight sits in
        // the middle because offset padding rows lie above it.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        // Subtracts the padding rows, the opposite of setSeletion.
        return selectedIndex - offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    /**
     * The wheel is as high as its visible rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Example: offset 1 and itemHeight 100 give an exact height of 300, three rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight != 0) {
            // Example: offset 1, itemHeight 100 and t 240 round to 2, so middle is 3; values
            // reaching the bottom padding are ignored.
            int middle = Math.round(t / (float) itemHeight) + offset;
            if (middle != selectedIndex && middle < items.size() - offset) {
                selectedIndex = middle;
                refreshItemView();
            }
        }
    }

    /**
     * The selected row in dark text, the others grey.
     */
    private void refreshItemView() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Recording the position at release lets the first check, one delay later, see whether
            // a fling moved it; removing pending checks keeps a single poll loop.
            lastScrollY = getScrollY();
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
