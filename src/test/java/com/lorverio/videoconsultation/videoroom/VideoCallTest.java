/*
 * Drives the video consultation flow under Robolectric against a local HTTP server that logs each
 * request as method, path and body. The server answers session_create with a token string, or with
 * a 400 refusal when refuseLogin is set, and answers every other path with a success JSON. The
 * tests go from the landing page's Join into RoomActivity and add and remove remote participants
 * through Room's static helpers. They check what the room shows and returns, and that MainActivity
 * takes its server address from the videoconsultation.server system property. Each test gets a
 * fresh server and camera, audio and storage permissions, and MainActivity.activity and the
 * property are reset afterwards.
 */
package com.lorverio.videoconsultation.videoroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.lorverio.videoconsultation.Async.VideoCall.InstantVideoCallRoom;
import com.lorverio.videoconsultation.MainActivity;
import com.lorverio.videoconsultation.R;
import com.lorverio.videoconsultation.Utilities.Constant;
import com.sun.net.httpserver.HttpServer;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.Room;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** From the landing page into the Twilio room (stand-in) and out again; MainActivity's server setting. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private HttpServer server;
    private String base;
    /**
     * A CopyOnWriteArrayList because the server's handler thread appends while the test thread
     * reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile so the handler thread sees a value set on the test thread.
     */
    private volatile boolean refuseLogin;

    /** The server setting as surefire gives it, put back after each test. */
    private static final String SETTING = System.getProperty("videoconsultation.server");

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            // Only paths ending in session_create count as logins. Every other request gets
            // {"success":"1"} with status 200.
            boolean login = exchange.getRequestURI().getPath().endsWith("session_create");
            byte[] reply = (login && refuseLogin ? "Invalid Username | please input correct username"
                    : login ? "oauth_token=t1&oauth_token_secret=s1&account_id=pat%40mail.example"
                    : "{\"success\":\"1\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(login && refuseLogin ? 400 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so checks for these permissions pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // This static field is filled by one test, and clearing it keeps that value out of later
        // tests.
        MainActivity.activity = null;
        // SETTING must not be null here, because System.setProperty throws NullPointerException
        // for a null value, so the build has to pass the property in.
        System.setProperty("videoconsultation.server", SETTING);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The access token decides whether the room can be joined (see the canceled test). The session
     * id SID-7 later appears in the end-call request body.
     */
    private static Intent roomExtras(Intent i, String roomName, String token) {
        return i.putExtra("EXTRA_ROOMID", roomName).putExtra("type", "video_call_consultation")
                .putExtra("access_token", token).putExtra("s_id", "SID-7");
    }

    /** The landing page's Join opens the room for result 55 and hands back what the room returns. */
    private ShadowActivity.IntentForResult join(ActivityController<Videocall_LandingPage> landing) {
        landing.get().findViewById(R.id.vcl_joinnow).performClick();
        // The click only records the intended start. The tests must build RoomActivity from this
        // intent themselves.
        ShadowActivity.IntentForResult started = shadowOf(landing.get()).getNextStartedActivityForResult();
        assertEquals(55, started.requestCode);
        assertEquals(RoomActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void joinedCallShowsTheDoctorAndEndsWithOkAfterTellingTheServer() throws Exception {
        // Points the app at the local server, so the end-call POST lands in requests.
        Constant.digitalAddress = base;
        // A bare Activity that carries patient, doctor and token extras stands in as
        // MainActivity.activity. Its patemail value appears in the end-call path checked below.
        MainActivity.activity = Robolectric.buildActivity(Activity.class, new Intent()
                .putExtra("patemail", "pat@mail.example").putExtra("drid", "12")
                .putExtra("dremail", "dr@clinic.example").putExtra("token", "t1").putExtra("tokensecret", "s1")).get();
        // The doctor is in room-1 before RoomActivity joins, and the video track is added only
        // after joining, so the room must handle a track that arrives later.
        RemoteParticipant doctor = Room.addRemoteParticipant("room-1", "Dr Rao");

        ActivityController<Videocall_LandingPage> landing = Robolectric.buildActivity(Videocall_LandingPage.class,
                roomExtras(new Intent(), "room-1", "jwt-1")).setup();
        ShadowActivity.IntentForResult started = join(landing);
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, started.intent).setup().get();
        idle();
        RemoteVideoTrack doctorVideo = doctor.addVideoTrack("camera");
        idle();

        ParticipantPrimaryView primary = room.findViewById(R.id.vcroom_primary_video);
        assertEquals("Dr Rao", primary.getIdentity().toString());
        assertTrue(doctorVideo.getSinks().contains(primary.getVideoView()));
        LinearLayout thumbs = room.findViewById(R.id.vcroom_thumbnails);
        // The first thumbnail is the local camera. It starts mirrored, and the mute and
        // switch-camera clicks below make it muted and unmirrored.
        ParticipantPrimaryView self = (ParticipantPrimaryView) thumbs.getChildAt(0);
        assertTrue(self.getVideoView().getMirror());
        room.findViewById(R.id.vcroom_mute).performClick();
        room.findViewById(R.id.vcroom_switch_camera).performClick();
        assertTrue(self.isMuted());
        assertFalse(self.getVideoView().getMirror());

        // The doctor leaves: this camera is shown large again, the call goes on.
        Room.removeRemoteParticipant("room-1", doctor);
        idle();
        assertFalse(doctorVideo.getSinks().contains(primary.getVideoView()));
        // No thumbnails and a muted primary view show that the local view, still muted from
        // before, took the primary place.
        assertEquals(0, thumbs.getChildCount());
        assertTrue(primary.isMuted());
        assertFalse(room.isFinishing());

        room.findViewById(R.id.vcroom_end).performClick();
        // Polls up to 250 times at 20 ms intervals (about 5 s) for the room to finish, idling the
        // main looper each time so work posted from the request's reply can run.
        for (int i = 0; i < 250 && !room.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        // Exactly one request is expected: the end-call POST under the patient's account path,
        // with SID-7 in its JSON body.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith(
                "POST /accounts/pat@mail.example/voicecall/video/end/call/ "));
        assertTrue(requests.get(0), requests.get(0).contains("\"s_id\":\"SID-7\""));

        // Returns the room's OK to the landing page as the result for request 55, and the landing
        // page is expected to finish with OK as well.
        shadowOf(landing.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(landing.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(landing.get()).getResultCode());
    }

    @Test
    public void roomThatCannotBeJoinedReturnsCanceled() {
        // An empty access token, with which the room is expected to finish canceled after a single
        // idle.
        ActivityController<Videocall_LandingPage> landing = Robolectric.buildActivity(Videocall_LandingPage.class,
                roomExtras(new Intent(), "room-2", "")).setup();
        ShadowActivity.IntentForResult started = join(landing);
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, started.intent).setup().get();
        idle();
        assertTrue(room.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(room).getResultCode());
    }

    @Test
    public void mainActivityTalksToTheServerOfTheSetting() {
        // Set before MainActivity is built, because the addresses asserted below are derived from
        // it during setup, for example imageAddress = base + "api/cloud/image/upload/".
        System.setProperty("videoconsultation.server", base);
        Intent call = new Intent().putExtra("username", "P1").putExtra("password", "19800101")
                .putExtra("drid", "12").putExtra("dremail", "dr@clinic.example")
                .putExtra("patemail", "pat@mail.example").putExtra("type", 1).putExtra("token", "")
                .putExtra("tokensecret", "").putExtra("mode", "0").putExtra("allowtojoin", "1");
        Robolectric.buildActivity(MainActivity.class, call).setup();
        // Checked before the login (posted for 1.5 s later) runs, so no request leaves for a written address.
        assertEquals(base, Constant.digitalAddress);
        assertEquals(base + "api/cloud/image/upload/", Constant.imageAddress);
        // 1600 ms passes the 1.5 s delay, so the session_create POST reaches the local server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertTrue(requests.toString(), requests.get(0).startsWith("POST /oauth/internal/session_create "));
    }

    @Test
    public void aRoomRequestThatCannotReachTheServerStillAnswersItsListener() throws Exception {
        // Closing the socket at the end of the try block leaves a port with no listener, so the
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constant.digitalAddress = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        int[] status = {-1};
        // The assert runs straight after construction without idling. The test therefore expects
        // the listener to be called, with code 0, before the constructor returns.
        new InstantVideoCallRoom(RuntimeEnvironment.getApplication(), "t1", "s1", "pat@mail.example", "12",
                "dr@clinic.example", "", "videocall", "videocall", (result, type, code) -> status[0] = code);
        assertEquals(0, status[0]);
    }

    @Test
    public void aRefusedLoginIsTriedOnceMoreAndNoFurther() {
        System.setProperty("videoconsultation.server", base);
        // From now on every session_create gets a 400. Within 1.6 s the test expects one retry,
        // two requests in all, and no third.
        refuseLogin = true;
        Intent call = new Intent().putExtra("username", "P9").putExtra("password", "19800101")
                .putExtra("drid", "12").putExtra("dremail", "dr@clinic.example")
                .putExtra("patemail", "pat@mail.example").putExtra("type", 0).putExtra("token", "")
                .putExtra("tokensecret", "").putExtra("mode", "0").putExtra("allowtojoin", "1");
        Robolectric.buildActivity(MainActivity.class, call).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals(requests.toString(), 2, requests.size());
    }
}
