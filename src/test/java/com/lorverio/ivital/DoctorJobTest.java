/*
 * Checks doctor registration through the settings screen. openForm taps the doctor entry and
 * builds the form from the intent that was started, and save fills the three fields, taps save and
 * idles the main looper. Results are read in three places: the doctor table through
 * DataBaseAdapter, the selected-doctor keys in the shared preferences, and a snackbar's text when
 * the form refuses input. A second openForm on the same settings screen reopens the saved doctor,
 * so the edit works on the record the first save made.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The doctor/guardian who gets the alarm SMS, registered and edited from Settings. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobTest {

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void registersTheDoctorThenEditsIt() {
        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        Doctorregister form = openForm(settings);
        save(form, "Dr Mehta", "mehta@clinic.example", "9876500001");
        assertTrue(form.isFinishing());
        // getdoctorexist returns 1 for the phone just registered.
        assertEquals(1, new DataBaseAdapter(form).open().getdoctorexist("9876500001"));
        assertEquals("Dr Mehta", Injection.getSharedPreference().getString("slctdr")); // the first doctor is the selected one
        assertEquals("9876500001", Injection.getSharedPreference().getString("slctdrno"));

        Doctorregister edit = openForm(settings);
        assertEquals("Dr Mehta", ((EditText) edit.findViewById(R.id.edt_dr_name)).getText().toString());
        save(edit, "Dr Mehta", "mehta@care.example", "9876500002");
        // Editing moves the selected phone and mail in the preferences to the new values.
        assertEquals("9876500002", Injection.getSharedPreference().getString("slctdrno"));
        assertEquals("mehta@care.example", Injection.getSharedPreference().getString("slctdrmail"));
        DataBaseAdapter db = new DataBaseAdapter(edit).open();
        // The old phone now returns 0, so the edit replaced the record instead of adding a second
        // one.
        assertEquals(0, db.getdoctorexist("9876500001"));
        assertEquals(1, db.getdoctorexist("9876500002"));
    }

    @Test
    public void refusesABadMailAndASecondDoctorWithTheSamePhone() {
        Doctorregister form = openForm(Robolectric.buildActivity(SettingMain.class).setup().get());
        // The mail has no dot after the @, so the form shows a snackbar and stays open.
        save(form, "Dr Rao", "rao@clinic", "9876500003");
        assertEquals("Invalid email address", snackbar(form));
        assertFalse(form.isFinishing());

        // A doctor with the same phone is inserted straight into the table, so the next save meets
        // a duplicate.
        new DataBaseAdapter(form).open().insertdoc("Dr Iyer", "iyer@clinic.example", "9876500003");
        save(form, "Dr Rao", "rao@clinic.example", "9876500003");
        assertEquals("Already Exist Doctor!!", snackbar(form));
        // getcountofval stays at 1, because the refused save added no row.
        assertEquals(1, new DataBaseAdapter(form).open().getcountofval());

        Doctorregister other = openForm(Robolectric.buildActivity(SettingMain.class).setup().get());
        save(other, "Dr Rao", "dr.rao@mail.clinic.example", "9876500004"); // a dotted name and domain are valid
        assertTrue(other.isFinishing());
    }

    private static Doctorregister openForm(SettingMain settings) {
        settings.findViewById(R.id.tv_sm_doctor).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(Doctorregister.class, intent).setup().get();
    }

    private static void save(Activity form, String name, String mail, String phone) {
        ((EditText) form.findViewById(R.id.edt_dr_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_dr_mail)).setText(mail);
        ((EditText) form.findViewById(R.id.edt_dr_phone)).setText(phone);
        form.findViewById(R.id.btn_save).performClick();
        // Idling lets posted work, such as the snackbar or the finish, run before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbar(Activity a) {
        // snackbar_text is the text view inside the Material snackbar, found through the
        // activity's view tree.
        return ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
