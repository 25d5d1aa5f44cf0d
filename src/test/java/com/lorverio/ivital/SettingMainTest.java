/*
 * Drives the settings hub activity under Robolectric and checks where its entries lead and what
 * its switches store. One test follows the heart-rate entry to the Settings screen and turns the
 * fever-watch monitor switch off. The other follows the doctor entry, whose target extras depend
 * on the "slctdrno" preference at the moment of the click.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.lorverio.ivital.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingMainTest {

    @Test
    public void opensVitalSettingsAndStoresMonitorSwitches() {
        SettingMain a = Robolectric.buildActivity(SettingMain.class).setup().get();

        a.findViewById(R.id.tv_sm_hr).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());
        // The heart-rate entry passes its type as the String "2", while the doctor entry below
        // passes an int type.
        assertEquals("2", started.getExtras().getString("type"));

        SwitchCompat fw = (SwitchCompat) a.findViewById(R.id.sw_sm_fw);
        assertTrue(fw.isChecked()); // unset reads as on, as the scan code reads it
        fw.setChecked(false);
        // The value is read with default true, so the check passes only if the switch's listener
        // wrote an explicit false.
        assertFalse(a.getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE).getBoolean("fw_monitor", true));
    }

    @Test
    public void doctorEntryRegistersOrEditsTheSelectedDoctor() {
        Injection.getSharedPreference().put("slctdrno", "");
        SettingMain a = Robolectric.buildActivity(SettingMain.class).setup().get();
        a.findViewById(R.id.tv_sm_doctor).performClick();
        assertEquals(0, shadowOf(a).getNextStartedActivity().getExtras().getInt("type"));

        // The same activity instance is reused, so the preference is read when the entry is
        // clicked, not when the screen was built.
        Injection.getSharedPreference().put("slctdrno", "555");
        a.findViewById(R.id.tv_sm_doctor).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Doctorregister.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getExtras().getInt("type"));
        assertEquals("555", edit.getExtras().getString("phoneno"));
    }
}
