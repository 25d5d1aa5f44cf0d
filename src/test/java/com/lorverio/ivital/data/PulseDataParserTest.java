/*
 * Feeds two packages to PulseDataParser's worker thread and checks that only the one led by 0xff
 * yields bar and pleth values, which are awaited through a latch.
 */
package com.lorverio.ivital.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PulseDataParserTest {

    @Test
    public void packageStartingWith0xffGivesBarAndPleth() throws Exception {
        final int[] got = new int[2];
        final CountDownLatch done = new CountDownLatch(1);
        PulseDataParser parser = new PulseDataParser(new PulseDataParser.onPackageReceivedListener() {
            // Only the pleth callback releases the latch, so the bar value must already be stored
            // when it fires; both values are written on the parser's thread and read here after
            // await.
            public void onBarReceived(int data) { got[0] = data; }
            public void onPlethWaveReceived(int data) { got[1] = data; done.countDown(); }
        });
        parser.start();
        // a package led by 0x80 is skipped; the 0xff one carries pleth in byte 3 and bar in byte 9
        byte[] other = {(byte) 0x80, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        byte[] pulse = {(byte) 0xff, 0, 0, 42, 0, 0, 0, 0, 0, 7, 0, 0, 0};
        parser.add(other);
        parser.add(pulse);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        parser.stop();
        // Had the 0x80 package been decoded, its bytes 9 and 3 would have given 9 and 3, so these
        // values also prove it was skipped.
        assertEquals(7, got[0]);
        assertEquals(42, got[1]);
    }
}
