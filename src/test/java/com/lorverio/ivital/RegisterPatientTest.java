/*
 * Tests the patient form in its two screens. RegisterPatient stores the patient only in
 * preferences when the access code is empty. Registeration also registers the patient with the
 * server under the access code from its intent. fill types a name, an id and a birth date and
 * presses save. Success is read from isFinishing, the result code, Constant.checkPatientRegistered
 * and the text Host.store reports the server kept. There is no per-test reset here, so each test
 * sets patreg to false itself first.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class RegisterPatientTest {

    /**
     * Writes the birth date through the static RegisterPatient.rbtnDOB; the same helper works for
     * Registeration because both screens share that field, as the test below asserts.
     */
    private static void fill(Activity a, String name, String id, String dob) {
        ((EditText) a.findViewById(R.id.edt_pf_name)).setText(name);
        ((EditText) a.findViewById(R.id.edt_pf_id)).setText(id);
        RegisterPatient.rbtnDOB.setText(dob); // as CurrentDatePickerFragment writes it
        a.findViewById(R.id.btn_pf_save).performClick();
    }

    @Test
    public void withoutAccessCodeStoresPatientLocallyAndReturnsOk() throws Exception {
        SharedPreferenceManager pref = Injection.getSharedPreference();
        // An empty access code selects the local-only path.
        pref.put("acode", "");
        pref.put("patreg", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterPatient.class).putExtra("phone", "9876543210");
        RegisterPatient a = Robolectric.buildActivity(RegisterPatient.class, intent).setup().get();
        // The "phone" extra fills the caretaker phone field before anything is typed.
        assertEquals("9876543210", ((EditText) a.findViewById(R.id.edt_pf_caretakerphone)).getText().toString());
        ((android.widget.RadioButton) a.findViewById(R.id.rb_pf_female)).setChecked(true);

        fill(a, "Asha", "P12", "05-03-2010");

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(Constant.checkPatientRegistered());
        assertEquals("Asha", pref.getString("patname"));
        assertEquals("P12", pref.getString("patid"));
        // The female button is stored as gen "1".
        assertEquals("1", pref.getString("gen"));
        assertEquals("05-03-2010", pref.getString("patdate"));
        // patdob is the birth date in seconds since the epoch, in the default time zone, kept as a
        // string.
        long epoch = new SimpleDateFormat("dd-MM-yyyy").parse("05-03-2010").getTime() / 1000;
        assertEquals(String.valueOf(epoch), pref.getString("patdob"));
        assertEquals("9876543210", pref.getString("caretakerphone"));
    }

    @Test
    public void missingBirthDateKeepsFormOpen() {
        Injection.getSharedPreference().put("patreg", false);
        RegisterPatient a = Robolectric.buildActivity(RegisterPatient.class).setup().get();
        // An empty birth date must stop the save: the form stays open and no patient is marked as
        // registered.
        fill(a, "Asha", "P12", "");
        assertFalse(a.isFinishing());
        assertFalse(Constant.checkPatientRegistered());
    }

    @Test
    public void registerationRegistersWithTheServerUnderItsAccessCode() throws Exception {
        Host.startServers();
        Injection.getSharedPreference().put("patreg", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registeration.class)
                .putExtra("acode", "CODE1").putExtra("did", "dev9");
        Registeration a = Robolectric.buildActivity(Registeration.class, intent).setup().get();
        // Identity, not equality, is checked: both names refer to one field object.
        assertTrue(Registeration.mDob == RegisterPatient.rbtnDOB);

        fill(a, "Asha Devi", "P12", "05-03-2010");
        // Registration waits on the server, so the test waits for finishing instead of checking
        // right after the click.
        Host.await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String kept = Host.store();
        // The kept store must name the id under mr_number, the typed name and the device id passed
        // as the "did" extra.
        assertTrue(kept, kept.contains("\"mr_number\":\"P12\"") && kept.contains("Asha Devi") && kept.contains("dev9"));
        assertEquals("Asha Devi", Injection.getSharedPreference().getString("patname"));
        assertTrue(Constant.checkPatientRegistered());
    }

    @Test
    public void takenPatientIdIsNotRegistered() throws Exception {
        Host.startServers();
        Injection.getSharedPreference().put("patreg", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registeration.class)
                .putExtra("acode", "CODE1").putExtra("did", "dev9");
        Registeration a = Robolectric.buildActivity(Registeration.class, intent).setup().get();
        // The id is taken on the server side, so saving must be refused.
        fill(a, "Someone Else", "MR1001", "05-03-2010"); // MR1001 is a patient of the server's data file
        // One second gives the server's answer time to arrive; after it the form must still be
        // open and nothing stored.
        Host.runFor(1000);

        assertFalse(a.isFinishing());
        assertFalse(Constant.checkPatientRegistered());
        assertFalse(Host.store().contains("Someone Else"));
    }
}
