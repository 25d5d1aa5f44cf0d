/*
 * Checks that InputFilterMinMax(10, 200) keeps a lone "1", because more digits can still bring it
 * into range, and drops a "3" typed after "20".
 */
package com.lorverio.ivital.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {

    @Test
    public void aFirstDigitThatMoreDigitsBringIntoRangeIsKept() {
        InputFilterMinMax filter = new InputFilterMinMax(10, 200);
        assertNull(filter.filter("1", 0, 1, new SpannedString(""), 0, 0)); // may become 10 to 199
        assertEquals("", filter.filter("3", 0, 1, new SpannedString("20"), 2, 2)); // 203 is past 200
    }
}
