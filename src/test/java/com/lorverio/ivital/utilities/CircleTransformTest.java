/*
 * Checks that CircleTransform turns a 40 by 20 red bitmap into a 20 by 20 one, recycles the
 * source, keeps the centre pixel red and leaves the corner transparent. Native graphics mode makes
 * getPixel report what was actually drawn.
 */
package com.lorverio.ivital.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {

    @Test
    public void cropsTheCentreSquareToACircleAndRecyclesTheSource() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        Bitmap round = new CircleTransform().transform(source);

        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
        assertTrue(source.isRecycled());
        assertEquals(Color.RED, round.getPixel(10, 10));
        // Pixel (0,0) lies outside the radius-10 circle centred at (10,10).
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
    }
}
