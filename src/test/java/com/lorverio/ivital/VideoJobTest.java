/*
 * Books video-call appointments and joins a call from HomeActivity, using the test server's
 * appointment store. book() taps the video-call button and confirms the question dialog.
 * appointmentsOf counts the stored appointments for an MR number, so each booking test compares
 * the counts before and after. The join test answers the doctor-ready alert and checks the extras
 * passed to the consultation screens. It ends by returning RESULT_OK to HomeActivity.
 */
package com.lorverio.ivital;

import static com.lorverio.ivital.Host.dialog;
import static com.lorverio.ivital.Host.monitoredHome;
import static com.lorverio.ivital.Host.started;
import static com.lorverio.ivital.Host.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorverio.videoconsultation.MainActivity;
import com.lorverio.videoconsultation.videoroom.Videocall_LandingPage;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Video-call appointment booking and joining the call, from HomeActivity, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    private static void book(HomeActivity a) throws Exception {
        a.findViewById(R.id.rbtn_videocall).performClick();
        // Host.dialog looks up the shown dialog by its message; null means the question never
        // appeared.
        AlertDialog ask = dialog("Do you want to book video call appointment?");
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int appointmentsOf(String mr) throws Exception {
        // Pattern.quote makes the JSON quotes literal. The limit of -1 keeps trailing empty
        // pieces, so pieces minus one equals the matches even when the last match ends the store.
        return store().split(Pattern.quote("\"mr_number\":\"" + mr + "\",\"type\""), -1).length - 1;
    }

    @Test
    public void bookingAVideoCallReachesTheServerAndShowsItsAnswer() throws Exception {
        Host.newProcess(); // no alarm beep before
        HomeActivity a = monitoredHome("MR1001", "1990-03-07", "asha.rao@patient.example");
        int before = appointmentsOf("MR1001");
        book(a);
        AlertDialog answer = dialog("Video call appointment booked");
        assertNotNull("the server's answer is shown", answer);
        // Exactly one more record shows the booking was stored once.
        assertEquals(before + 1, appointmentsOf("MR1001"));
        answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Ok
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.isShowing());
    }

    @Test
    public void noSecondBookingWithAnAppointmentToday() throws Exception {
        Host.newProcess();
        HomeActivity a = monitoredHome("MR1002", "2016-11-21", "ravi.rao@patient.example"); // data.json: one today
        int before = appointmentsOf("MR1002");
        book(a);
        AlertDialog answer = dialog("Already you have appointment!!");
        assertNotNull(answer);
        // The unchanged count shows the existing appointment stopped the request before anything
        // was stored.
        assertEquals(before, appointmentsOf("MR1002"));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Snooze
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.isShowing());
    }

    @Test
    public void doctorReadyAlertJoinsTheCallThroughTheConsultationScreens() throws Exception {
        // Granted before anything opens, since the call screens follow later in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity a = monitoredHome("MR1002", "2016-11-21", "ravi.rao@patient.example"); // appointment 7001 allowed
        AlertDialog ready = dialog("Doctor is ready please join!!");
        assertNotNull(ready);
        ready.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult call = started(a, MainActivity.class);
        assertEquals(230, call.requestCode);
        // The password is the birthday 2016-11-21 without its dashes, and appid is the allowed
        // appointment 7001.
        assertEquals("20161121", call.intent.getStringExtra("password"));
        assertEquals("7001", call.intent.getStringExtra("appid"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, call.intent).setup().get();
        ShadowActivity.IntentForResult landing = started(main, Videocall_LandingPage.class);
        // Request codes 230 and 455 tie each screen's result to the screen that started it.
        assertEquals(455, landing.requestCode);
        // The latest dialog, the spinner, must be closed by the time the landing page starts.
        assertFalse("the spinner is gone", ShadowDialog.getLatestDialog().isShowing());
        String room = landing.intent.getStringExtra("EXTRA_ROOMID");
        // The room id handed to the landing page must be the one stored against appointment 7001.
        assertTrue(store(), store().contains("\"a_id\":\"7001\",\"room_name\":\"" + room + "\""));
        // Delivers the call's result back to HomeActivity, so its result handling runs before the
        // test ends.
        shadowOf(a).receiveResult(call.intent, Activity.RESULT_OK, null); // the call is over
    }
}
