/*
 * Follows the daily symptom survey from the home drawer to the server's stored JSON and on to its
 * graph, and covers two side paths. The main test saves two answers and checks the shown score and
 * the stored symptom numbers. It then edits the same day's answers and reads the graph table.
 * Another test counts login log lines when the birthday does not match. The last one seeds today's
 * survey over HTTP before opening the survey screen. Views are polled with Host.await because
 * their state changes after the click returns.
 */
package com.lorverio.ivital;

import static com.lorverio.ivital.Host.await;
import static com.lorverio.ivital.Host.monitoredHome;
import static com.lorverio.ivital.Host.started;
import static com.lorverio.ivital.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorverio.ivital.Symptoms.SymptomsGraph_Activity;
import com.lorverio.ivital.Symptoms.Symptoms_Activity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The daily health survey from the drawer to the stand-in server, and its symptom graph. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {

    @Test
    public void surveyIsSavedScoredAndGraphed() throws Exception {
        HomeActivity home = monitoredHome("MR1001", "1990-03-07", "asha.rao@patient.example");
        home.findViewById(R.id.survey_rel).performClick();
        Symptoms_Activity s = Robolectric.buildActivity(Symptoms_Activity.class,
                started(home, Symptoms_Activity.class).intent).setup().get();
        View save = s.findViewById(R.id.employ_btnsave);
        RadioButton fever = s.findViewById(R.id.bp_rbfever2), smell = s.findViewById(R.id.bp_rbsmellnot);
        // Waiting for enabled controls separates a fresh day from the locked form that
        // todaysSurveyOpensLockedWithItsAnswers expects.
        assertTrue("no survey yet today: the form opens for one", await(() -> fever.isEnabled()));
        fever.setChecked(true); // high: S00304, weight 3
        smell.setChecked(true); // lost: S00101, weight 4
        save.performClick();

        TextView score = s.findViewById(R.id.employ_tvweightage);
        assertTrue(await(() -> score.getVisibility() == View.VISIBLE));
        // The chosen weights sum to 3 + 4 = 7. Against 17 answers at a top weight of 4, that is 7
        // / 68 = 10.29 %, shown rounded to one place.
        assertTrue(score.getText().toString(), score.getText().toString().endsWith(" 10.3%")); // 7 of 17 x 4
        String kept = store();
        // Both chosen symptom numbers must appear in the stored JSON in exactly this key-value
        // form.
        assertTrue(kept, kept.contains("\"symptom_no\":\"S00304\"") && kept.contains("\"symptom_no\":\"S00101\""));

        // Edit in the same screen: fever back to none updates the day's 17 answers in place
        s.findViewById(R.id.employ_btnedit).performClick();
        ((RadioButton) s.findViewById(R.id.bp_rbfeverno)).setChecked(true);
        save.performClick();
        // With fever at none, only smell's weight of 4 remains: 4 / 68 = 5.88 %, shown as 5.9 %.
        assertTrue(await(() -> score.getText().toString().endsWith(" 5.9%"))); // 4 of 68
        kept = store();
        // Splitting on the account-and-date prefix yields one piece more than there are matches,
        // so minus one counts the day's records. A count of 17 means the edit replaced rows rather
        // than adding a second set.
        assertEquals(kept, 17, kept.split("\"account\":\"asha.rao@patient.example\",\"date\"").length - 1);

        s.findViewById(R.id.employ_btngraph).performClick();
        SymptomsGraph_Activity g = Robolectric.buildActivity(SymptomsGraph_Activity.class,
                started(s, SymptomsGraph_Activity.class).intent).setup().get();
        TableLayout table = g.findViewById(R.id.tableInvoices);
        // a header, then a row per symptom, each followed by a separator row
        assertTrue(await(() -> table.getChildCount() == 33));
        // Day1 is today, the first survey day: smell lost is the worst level, no fever the least
        assertDay1("Sense of smell", R.drawable.tablecolor_five, (TableRow) table.getChildAt(1));
        // Symptom rows sit at odd child indices because each one is followed by a separator: index
        // 1 is the first symptom and index 5 the third.
        assertDay1("Fever", R.drawable.tablecolor_one, (TableRow) table.getChildAt(5));
    }

    @Test
    public void aRefusedLoginIsRetriedOnceOnly() throws Exception {
        HomeActivity home = monitoredHome("MR1001", "1991-03-07", "asha.rao@patient.example"); // not the server's birthday
        home.findViewById(R.id.survey_rel).performClick();
        // Gives the login requests three seconds. A count of two shows that one refusal led to
        // exactly one retry and no more.
        Host.runFor(3000);
        // Only HomeActivity-tagged log lines starting "Login_Response = " are counted, one for
        // each login answer.
        long logins = ShadowLog.getLogsForTag("HomeActivity").stream().filter(l -> l.msg.startsWith("Login_Response = ")).count();
        assertEquals(2, logins);
    }

    @Test
    public void todaysSurveyOpensLockedWithItsAnswers() throws Exception {
        Host.startServers();
        String acct = "ravi.rao@patient.example";
        // A survey of today already on the server, as PatientSurvey posts it.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.server + "accounts/" + acct
                + "/survey/add/survey/daily/symptoms/?").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "OAuth oauth_token=\"t\"");
        // The body holds today's ISO date from LocalDate.now() and one symptom number, so the
        // record counts as today's survey.
        c.getOutputStream().write(("{\"date\":\"" + LocalDate.now() + "\",\"symptom_no\":[\"S00201\"]}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        SharedPreferenceManager p = Injection.getSharedPreference(); // as HomeActivity.GetRecordId leaves them
        p.put("accountId", acct);
        p.put("token", "t1");
        p.put("tokensecret", "s1");
        p.put("mr_number", "MR1002");

        // Built without an intent, so everything the screen needs comes from the preferences set
        // above.
        Symptoms_Activity s = Robolectric.buildActivity(Symptoms_Activity.class).setup().get();
        RadioButton tasteLost = s.findViewById(R.id.bp_rbtastenot);
        // The stored S00201 answer comes back checked and disabled, with save hidden and edit
        // shown: a day's survey reopens read-only until edited.
        assertTrue(await(tasteLost::isChecked));
        assertFalse(tasteLost.isEnabled());
        assertEquals(View.GONE, s.findViewById(R.id.employ_btnsave).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.employ_btnedit).getVisibility());
    }

    private static void assertDay1(String symptom, int colour, TableRow row) {
        assertEquals(symptom, ((TextView) row.getChildAt(0)).getText().toString());
        // Compares the drawable resource the day-one cell was created from, which is the colour
        // level shown for that symptom.
        assertEquals(colour, shadowOf(row.getChildAt(1).getBackground()).getCreatedFromResId());
    }
}
