/*
 * Drives the patient screens under Robolectric, from the home screen's patient card down to the
 * stored preferences. A phone lookup either lists the matching patients or opens the registration
 * form. The edit form renames the patient. The card's long-press panel and the drawer's logout
 * clear the selected patient. Each test starts from Host.newProcess and Host.startServers with a
 * doctor mail preset, then checks the outcome through the shared preferences and through the
 * header text on the home screen or in FragmentDrawer. submitPhone types and submits a number, and
 * find locates a view inside a popup.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** Patient by phone, delete patient and logout. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobTest {

    /**
     * Fetched in newProcess after Host.newProcess, so each test reads and writes the preferences
     * of the process it runs in.
     */
    private SharedPreferenceManager pref;

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
        Host.startServers();
        pref = Injection.getSharedPreference();
        // Every test begins with a doctor mail set; logoutFromTheDrawer overwrites it to show that
        // logout replaces whatever value was there.
        pref.put("dmail", "demo.doctor@mail.example");
    }

    /**
     * Builds and fully sets up a fresh PhoneNumberActivity on each call, then types the number and
     * presses submit; the activity is returned so callers can inspect the intents it started or
     * the error on the field.
     */
    private static PhoneNumberActivity submitPhone(String phone) {
        PhoneNumberActivity a = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ret_phone)).setText(phone);
        a.findViewById(R.id.rbtn_submit).performClick();
        return a;
    }

    /**
     * Depth-first search for the first view of the given type, the root itself included; children
     * are tried in index order, and null comes back when nothing in the tree matches.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void patientFoundByPhoneIsSelected() throws Exception {
        HomeActivity home = Host.openHome();
        home.findViewById(R.id.rel_babydetail).performClick();
        // Host.started checks that the given screen was started from home; its result is not
        // needed here.
        Host.started(home, PhoneNumberActivity.class); // or fails

        PhoneNumberActivity phone = submitPhone("9876543210");
        Intent list = Host.started(phone, UsersList.class).intent;
        // The lookup fills the static Constant.mUsersList, which is why the count is read from
        // there and not from the list screen.
        assertEquals(2, Constant.mUsersList.size()); // the two children behind this phone number
        // Only the started screen is checked for the spaced number; the list built below uses the
        // intent of the first lookup.
        Host.started(submitPhone("98765 43210"), UsersList.class); // the same number, typed with a space

        UsersList users = Robolectric.buildActivity(UsersList.class, list).setup().get();
        // Index 1 picks the second row, the patient expected below as MR1002.
        Host.item(users.findViewById(R.id.rv_userslist), 1).findViewById(R.id.rl_user).performClick();

        assertTrue(users.isFinishing());
        assertTrue(pref.getBoolean("patreg"));
        assertEquals("MR1002", pref.getString("patid"));
        assertEquals("Ravi Rao", pref.getString("patname"));
        assertEquals("0", pref.getString("gen"));
        assertEquals("21-11-2016", pref.getString("patdate"));
        // patdob is kept as seconds since the epoch in a string: the millisecond value of the date
        // in the default time zone, divided by 1000.
        assertEquals(String.valueOf(new SimpleDateFormat("dd-MM-yyyy").parse("21-11-2016").getTime() / 1000), pref.getString("patdob"));
        assertEquals("5002", pref.getString("recordid"));
        assertEquals("ravi.rao@patient.example", pref.getString("accountemail"));
        // Only the prefix of the drawer name is checked; the text itself is the failure message.
        assertTrue(FragmentDrawer.baby_name.getText().toString(), FragmentDrawer.baby_name.getText().toString().startsWith("Ravi Rao / "));
    }

    private static String header(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.txt_babyname)).getText().toString();
    }

    @Test
    public void unknownPhoneRegistersThePatientShownOnTheHomeScreen() throws Exception {
        HomeActivity home = Host.openHome();
        home.findViewById(R.id.rel_babydetail).performClick();
        Host.started(home, PhoneNumberActivity.class);
        // An unknown number opens RegisterPatient and hands the number on as the "phone" extra.
        Intent next = Host.started(submitPhone("9123456789"), RegisterPatient.class).intent;
        assertEquals("9123456789", next.getStringExtra("phone"));

        RegisterPatient form = Robolectric.buildActivity(RegisterPatient.class, next).setup().get();
        ((EditText) form.findViewById(R.id.edt_pf_name)).setText("Meera Iyer");
        ((EditText) form.findViewById(R.id.edt_pf_id)).setText("MR2001");
        ((RadioButton) form.findViewById(R.id.rb_pf_female)).setChecked(true);
        // rbtnDOB is static, so the birth date can be written without showing the picker.
        RegisterPatient.rbtnDOB.setText("15-06-1985"); // as CurrentDatePickerFragment writes it
        form.findViewById(R.id.btn_pf_save).performClick();

        assertTrue(form.isFinishing());
        // Age is worked out from today's date, so the expected header stays right on any run, for
        // example "Meera Iyer / 39 Y ..." in a year where 1985-06-15 is 39 years back.
        int age = Period.between(LocalDate.of(1985, 6, 15), LocalDate.now()).getYears();
        assertTrue(header(home), header(home).startsWith("Meera Iyer / " + age + " Y ") && header(home).endsWith(" / Female"));
    }

    @Test
    public void editedPatientShowsOnTheHomeScreen() throws Exception {
        // Host.registered returns the preferences after storing a registered patient; gen "0" is
        // shown as Male on the header checked below.
        Host.registered("MR1002", "Ravi Rao", "1267747200").put("gen", "0"); // born 05-03-2010
        HomeActivity home = Host.openHome();
        int age = Period.between(LocalDate.of(2010, 3, 5), LocalDate.now()).getYears();
        assertTrue(header(home), header(home).startsWith("Ravi Rao / " + age + " Y ") && header(home).endsWith(" / Male"));
        home.findViewById(R.id.rel_babydetail).performClick();
        ShadowActivity.IntentForResult edit = Host.started(home, EditPatient.class);

        EditPatient form = Robolectric.buildActivity(EditPatient.class, edit.intent).setup().get();
        ((EditText) form.findViewById(R.id.edt_pf_name)).setText("Ravi K Rao");
        ((EditText) form.findViewById(R.id.edt_pf_bedno)).setText("7");
        form.findViewById(R.id.btn_pf_save).performClick();
        // The form's result is delivered to home by hand, because the two activities were built
        // separately and Robolectric does not route results between them.
        shadowOf(home).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);

        assertTrue(header(home), header(home).startsWith("Ravi K Rao / " + age + " Y ") && header(home).endsWith(" / Male"));
    }

    @Test
    public void shortPhoneNumberIsRefused() throws Exception {
        PhoneNumberActivity a = submitPhone("98765");
        // Three seconds of main-looper time let any delayed work after submit run before the field
        // and the started intents are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(((EditText) a.findViewById(R.id.ret_phone)).getError());
        // Drains every started intent; implicit intents without a component pass, and any intent
        // naming a screen fails.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNull("no lookup, no next screen", i.getComponent());
        }
    }

    @Test
    public void deletePatientFromThePanel() throws Exception {
        Host.registered("P12", "Asha", "1267747200").put("gen", "1");
        HomeActivity home = Host.openHome();
        File data = new File(home.getFilesDir(), "kept.txt");
        // createNewFile returns false when the file already exists, so both cases leave a file for
        // the delete to remove.
        assertTrue(data.createNewFile() || data.exists());
        home.findViewById(R.id.rel_babydetail).performLongClick();
        // The long-press panel is shown through the main looper, so it must be idled before the
        // popup can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // performItemClick needs a view, so one is taken from the popup's adapter for position 0.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0); // "Delete"
        Intent alert = Host.started(home, AlertActivity.class).intent;

        Activity confirm = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        confirm.findViewById(R.id.btndelete).performClick();

        // After confirming, the test checks four results: the files are gone, patreg is false,
        // patid is empty, and the drawer shows the add_patient text again.
        assertFalse("the app's data wiped", data.exists());
        assertFalse(pref.getBoolean("patreg"));
        assertEquals("", pref.getString("patid"));
        assertEquals(home.getString(R.string.add_patient), FragmentDrawer.baby_name.getText().toString());
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        Host.registered("P12", "Asha", "1267747200").put("gen", "1");
        // acode and a different doctor mail are set so the test can see logout clear the first and
        // reset the second.
        pref.put("acode", "CODE3");
        pref.put("dmail", "other.doctor@mail.example");
        HomeActivity home = Host.openHome();
        home.findViewById(R.id.logout_rel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work triggered by the positive button finish before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(pref.getBoolean("patreg"));
        assertEquals("", pref.getString("acode"));
        // After logout, dmail holds this fixed address, not the value set before logout and not
        // the one from newProcess.
        assertEquals("doctor@clinic.example", pref.getString("dmail"));
        assertEquals(home.getString(R.string.add_patient), FragmentDrawer.baby_name.getText().toString());
    }
}
