/*
 * Tests EditPatient for two values of its type extra. With 1, the patient's details are shown
 * prefilled from preferences, edited and saved back. With 0, the details block is hidden and only
 * the remote monitoring switch can be saved. The open helper seeds a registered patient and builds
 * the activity through resume.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditPatientTest {

    private static EditPatient open(int type) {
        // patdob is in epoch seconds, so 1267747200 becomes 1267747200000 ms in the date check;
        // remote_monitor starts false so that turning the switch on shows in the saved preference.
        Host.registered("P12", "Asha", "1267747200").put("remote_monitor", false); // born 05-03-2010 UTC
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPatient.class).putExtra("type", type);
        return Robolectric.buildActivity(EditPatient.class, intent).setup().get();
    }

    @Test
    public void editsDetailsAndRemoteMonitoring() {
        EditPatient a = open(1);
        assertEquals("Asha", ((EditText) a.findViewById(R.id.edt_pf_name)).getText().toString());
        // The screen exposes its date button through the static ProfileEdit.mDob, so the test
        // checks the static and the laid-out button are the same view.
        assertTrue(ProfileEdit.mDob == a.findViewById(R.id.btn_pf_dob));
        // The expected text is formatted with the JVM's default time zone rather than written out,
        // so the check holds wherever the test runs.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(1267747200000L)), ((Button) ProfileEdit.mDob).getText().toString());

        ((EditText) a.findViewById(R.id.edt_pf_name)).setText("Asha Rao");
        ProfileEdit.mDob.setText("06-03-2010"); // as CurrentDatePickerFragment writes it
        ((SwitchCompat) a.findViewById(R.id.sw_pf_remote)).setChecked(true);
        a.findViewById(R.id.btn_pf_save).performClick();

        // Saving finishes the screen with RESULT_OK and writes the name, the date text and the
        // switch state straight to the preferences read below.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        SharedPreferenceManager pref = Injection.getSharedPreference();
        assertEquals("Asha Rao", pref.getString("patname"));
        assertEquals("06-03-2010", pref.getString("patdate"));
        assertTrue(pref.getBoolean("remote_monitor"));
    }

    @Test
    public void remoteMonitorTypeShowsOnlyTheSwitch() {
        EditPatient a = open(0);
        assertEquals(View.GONE, a.findViewById(R.id.ll_pf_details).getVisibility());
        ((SwitchCompat) a.findViewById(R.id.sw_pf_remote)).setChecked(true);
        a.findViewById(R.id.btn_pf_save).performClick();
        assertTrue(Injection.getSharedPreference().getBoolean("remote_monitor"));
        // The name is left as registered, since in this mode only the switch can be changed.
        assertEquals("Asha", Injection.getSharedPreference().getString("patname"));
    }
}
