/*
 * Checks WheelView's selection API and the index it reports after a scroll settles, with 2 padding
 * rows on each side. Selection works in item positions, so setSeletion(2) gives "15 Seconds". The
 * listener instead receives the item position plus the offset.
 */
package com.lorverio.ivital.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void selectionAndSettledScrollReportPaddedIndex() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wv = new WheelView(host);
        wv.setOffset(2);
        wv.setItems(Arrays.asList("5 Seconds", "10 Seconds", "15 Seconds", "30 Seconds"));
        wv.setSeletion(2);
        assertEquals("15 Seconds", wv.getSeletedItem());
        assertEquals(2, wv.getSeletedIndex());

        final int[] got = {-1};
        final String[] item = {null};
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String it) {
                got[0] = selectedIndex;
                item[0] = it;
            }
        });
        host.setContentView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        int row = wv.getHeight() / 5; // offset 2: five rows visible
        assertTrue(row > 0);

        // Item 1 sits at scroll y = row, so row + row/3 is one third of the way toward item 2, and
        // settling should snap back to item 1.
        wv.scrollTo(0, row + row / 3); // between item 1 and 2, nearer item 1
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP ends the gesture. The loop then advances the main looper 300 ms in 60
        // ms steps, so work the view posts with a delay can run before the listener's values are
        // checked.
        wv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));

        assertEquals(3, got[0]); // item position 1 + offset 2, as Settings subtracts it
        assertEquals("10 Seconds", item[0]);
        assertEquals(1, wv.getSeletedIndex());
    }
}
