/*
 * Checks that RadioGridGroup keeps a single button checked when the buttons sit inside TableRows
 * rather than directly in the group. It builds a 2 by 2 grid with ids 100 to 103 and checks 100 in
 * code. It then clicks button 103 and expects 100 to be cleared and the group to report 103.
 */
package com.lorverio.ivital.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioGridGroupTest {

    @Test
    public void oneButtonCheckedAcrossRows() {
        Context c = RuntimeEnvironment.getApplication();
        RadioGridGroup group = new RadioGridGroup(c);
        RadioButton[] b = new RadioButton[4];
        for (int r = 0; r < 2; r++) {
            TableRow row = new TableRow(c);
            for (int i = 0; i < 2; i++) {
                RadioButton rb = new RadioButton(c);
                rb.setId(100 + r * 2 + i);
                b[r * 2 + i] = rb;
                row.addView(rb);
            }
            group.addView(row);
        }

        group.check(100);
        assertTrue(b[0].isChecked());
        assertEquals(100, group.getCheckedRadioButtonId());

        b[3].performClick();
        assertFalse(b[0].isChecked());
        assertTrue(b[3].isChecked());
        assertEquals(103, group.getCheckedRadioButtonId());
    }
}
