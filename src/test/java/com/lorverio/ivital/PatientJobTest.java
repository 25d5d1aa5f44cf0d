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
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J10 patient by phone, J12 delete patient and logout. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobTest {

    private final SharedPreferenceManager pref = Injection.getSharedPreference();

    @Before
    public void host() throws Exception {
        Host.startServers();
        Host.bindServices();
        pref.put("dmail", "demo.doctor@mail.example");
        pref.put("acode", "");
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void registered(SharedPreferenceManager pref) {
        pref.put("patreg", true);
        pref.put("patname", "Asha");
        pref.put("patid", "P12");
        pref.put("patdob", "1267747200");
        pref.put("gen", "1");
    }

    /** Runs the main looper until the activity has started the next screen (the lookup runs on a background executor). */
    private static Intent awaitNext(Activity a) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(a).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        return next;
    }

    private static PhoneNumberActivity submitPhone(String phone) {
        PhoneNumberActivity a = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ret_phone)).setText(phone);
        a.findViewById(R.id.rbtn_submit).performClick();
        return a;
    }

    @Test
    public void patientFoundByPhoneIsSelected() throws Exception {
        pref.put("patreg", false);
        HomeActivity home = home();
        home.findViewById(R.id.rel_babydetail).performClick();
        Intent phoneScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), phoneScreen.getComponent().getClassName());

        PhoneNumberActivity phone = submitPhone("9876543210");
        Intent list = awaitNext(phone);
        assertEquals(UsersList.class.getName(), list.getComponent().getClassName());
        assertEquals(2, Constant.mUsersList.size()); // the two children behind this phone number

        UsersList users = Robolectric.buildActivity(UsersList.class, list).setup().get();
        RecyclerView rv = users.findViewById(R.id.rv_userslist);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_user).performClick();

        assertTrue(users.isFinishing());
        assertTrue(pref.getBoolean("patreg"));
        assertEquals("MR1002", pref.getString("patid"));
        assertEquals("Ravi Rao", pref.getString("patname"));
        assertEquals("0", pref.getString("gen"));
        assertEquals("21-11-2016", pref.getString("patdate"));
        assertEquals(String.valueOf(new SimpleDateFormat("dd-MM-yyyy").parse("21-11-2016").getTime() / 1000), pref.getString("patdob"));
        assertEquals("5002", pref.getString("recordid"));
        assertEquals("ravi.rao@patient.example", pref.getString("accountemail"));
        assertTrue(FragmentDrawer.baby_name.getText().toString(), FragmentDrawer.baby_name.getText().toString().startsWith("Ravi Rao / "));
    }

    @Test
    public void unknownPhoneOpensRegistrationWithTheTypedNumber() throws Exception {
        Intent next = awaitNext(submitPhone("5550009999"));
        assertEquals(RegisterPatient.class.getName(), next.getComponent().getClassName());
        assertEquals("5550009999", next.getStringExtra("phone"));
    }

    @Test
    public void shortPhoneNumberIsRefused() throws Exception {
        PhoneNumberActivity a = submitPhone("98765");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNotNull(((EditText) a.findViewById(R.id.ret_phone)).getError());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deletePatientFromThePanel() throws Exception {
        registered(pref);
        HomeActivity home = home();
        home.findViewById(R.id.rel_babydetail).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent alert = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());

        Activity confirm = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        confirm.findViewById(R.id.btndelete).performClick();

        assertFalse(pref.getBoolean("patreg"));
        assertEquals("", pref.getString("patid"));
        assertEquals(home.getString(R.string.add_patient), FragmentDrawer.baby_name.getText().toString());
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        registered(pref);
        pref.put("acode", "CODE3");
        pref.put("dmail", "other.doctor@mail.example");
        HomeActivity home = home();
        home.findViewById(R.id.logout_rel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertFalse(pref.getBoolean("patreg"));
        assertEquals("", pref.getString("acode"));
        assertEquals("doctor@clinic.example", pref.getString("dmail"));
        assertEquals(home.getString(R.string.add_patient), FragmentDrawer.baby_name.getText().toString());
    }
}
