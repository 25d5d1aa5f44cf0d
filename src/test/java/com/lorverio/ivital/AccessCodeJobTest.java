/*
 * Drives the activation path from the settings screen. A tap on the access-code entry must start
 * the register activity, which is then built from that same intent, given a code and submitted.
 * Host.await polls until a toast exists, so the check does not depend on when the answer arrives.
 * The test then checks that both stored keys are unchanged and that the form stays open.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The activation check. The stand-in refuses every access code; the app shows its own error and stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class AccessCodeJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void accessCodeIsRefusedAndNothingIsStored() throws Exception {
        Host.startServers();
        SharedPreferenceManager pref = Injection.getSharedPreference();
        // Seeding both keys first gives the final assertions known values to compare against, so
        // any write made during the refusal would show up as a changed value.
        pref.put("acode", "");
        pref.put("dmail", "demo.doctor@mail.example");
        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(R.id.tv_sm_accesscode).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccesscodeRegister.class.getName(), open.getComponent().getClassName());

        AccesscodeRegister a = Robolectric.buildActivity(AccesscodeRegister.class, open).setup().get();
        ((EditText) a.findViewById(R.id.edt_accesscode)).setText("TRIAL20");
        a.findViewById(R.id.btn_register).performClick();
        // The await ends on any toast at all, so the text assertion that follows is what confirms
        // it is the refusal message.
        Host.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid Access Code", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref.getString("acode"));
        assertEquals("demo.doctor@mail.example", pref.getString("dmail"));
        // isFinishing stays false, so a refused code keeps the register screen up.
        assertFalse(a.isFinishing());
    }
}
