/*
 * Feeds raw oximeter packages to DataParser, which works on its own thread after start, and waits
 * on a latch for the parameter callback. The 0xFF pulse package goes in first and must not fire
 * onOxiParamsChanged; the 0xFE package must fire it, with SpO2, rate and PI decoded.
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
public class DataParserTest {

    @Test
    public void parameterPackageGivesSpo2RateAndPiAndPulsePackagesAreSkipped() throws Exception {
        // The callback runs on the parser's thread, so the result comes back through a one-slot
        // array and the latch; the five-second await keeps a lost package from hanging the test.
        final DataParser.OxiParams[] got = new DataParser.OxiParams[1];
        final CountDownLatch done = new CountDownLatch(1);
        DataParser parser = new DataParser(new DataParser.onPackageReceivedListener() {
            public void onOxiParamsChanged(DataParser.OxiParams params) {
                got[0] = params;
                done.countDown();
            }
        });
        parser.start();
        byte[] pulse = {(byte) 0xFF, 0, 0, 42, 0, 0, 0, 0, 0, 7, 0, 0, 0};
        // rate 0x10 + bit 7 = 144; PI 127.127 is the no-reading value HomeActivity checks for
        byte[] params = {(byte) 0xFE, 98, 0x10, 1, 127, 127, 0, 0, 0, 0, 0, 0, 0};
        parser.add(pulse);
        parser.add(params);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        parser.stop();
        // SpO2 98 comes straight from byte 1, and PI "127.127" is built from bytes 4 and 5.
        assertEquals("98", String.valueOf(got[0].getSpoVal()));
        assertEquals("144", String.valueOf(got[0].getBbpmVal()));
        assertEquals("127.127", String.valueOf(got[0].getPi()));
    }
}
