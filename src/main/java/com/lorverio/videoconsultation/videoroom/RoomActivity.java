/*
 * Runs one consultation call: onCreate reads the extras, routes audio, builds the local camera and
 * microphone tracks, shows the camera large and connects. roomListener takes the first remote
 * participant as the doctor, moving the local camera to a thumbnail, and puts the camera back
 * large when that participant leaves; participantListener follows the doctor's video tracks. The
 * end button, back, a failed connection and a remote disconnect all go through endCall, which the
 * ending flag lets run once; it notifies the server when it can, then sets the result. onDestroy
 * releases the tracks and restores the saved audio settings.
 */
package com.lorverio.videoconsultation.videoroom;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverio.videoconsultation.Async.VideoCall.EndingVideoCall;
import com.lorverio.videoconsultation.Async.VideoCall.EndingVideoCallListener;
import com.lorverio.videoconsultation.MainActivity;
import com.lorverio.videoconsultation.R;
import com.lorverio.videoconsultation.Utilities.Constant;
import com.lorverio.videoconsultation.Videocall.CameraCapturerCompat;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoDimensions;
import com.twilio.video.VideoFormat;

import java.util.Collections;

/**
 * The call screen. Started for result (55 from Videocall_LandingPage, 1551 from MainActivity) with
 * the extras EXTRA_ROOMID, type, access_token and s_id; it joins the room with the token, shows
 * the doctor large and this camera as a thumbnail, and returns RESULT_OK once a call took place,
 * RESULT_CANCELED when the room could not be joined.
 */
public class RoomActivity extends Activity {

    private static final String TAG = "RoomActivity";
    /**
     * Key of this device's own video in ParticipantController; remote participants are keyed by
     * their room sid.
     */
    private static final String LOCAL_SID = "";
    private static final String CAMERA_TRACK_NAME = "camera";
    private static final String MIC_TRACK_NAME = "mic";

    private String roomName, type, accessToken, s_id;

    private ParticipantPrimaryView primaryVideoView;
    private LinearLayout thumbnailLinearLayout;
    private TextView tvStatus;
    private Button btnMute;
    private ParticipantController participantController;

    private CameraCapturerCompat cameraCapturer;
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;
    private Room room;
    private RemoteParticipant remoteParticipant;

    private AudioManager audioManager;
    /**
     * Audio settings from before the call, put back by restoreAudio in onDestroy.
     */
    private int previousAudioMode;
    private boolean previousSpeakerphoneOn;

    /**
     * Set on joining the room; finishCall turns it into RESULT_OK, otherwise RESULT_CANCELED.
     */
    private boolean connected = false;
    /**
     * Set once the call is being closed, so endCall runs only once and onDisconnected, fired by
     * the activity's own disconnect, does not start it again.
     */
    private boolean ending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);

        roomName = getIntent().getStringExtra("EXTRA_ROOMID");
        type = getIntent().getStringExtra("type");
        accessToken = getIntent().getStringExtra("access_token");
        s_id = getIntent().getStringExtra("s_id");
        Log.d(TAG, "Room = " + roomName + ", type = " + type);

        primaryVideoView = (ParticipantPrimaryView) findViewById(R.id.vcroom_primary_video);
        thumbnailLinearLayout = (LinearLayout) findViewById(R.id.vcroom_thumbnails);
        tvStatus = (TextView) findViewById(R.id.vcroom_status);
        btnMute = (Button) findViewById(R.id.vcroom_mute);
        participantController = new ParticipantController(thumbnailLinearLayout, primaryVideoView);

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMute();
            }
        });
        findViewById(R.id.vcroom_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
        findViewById(R.id.vcroom_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall();
            }
        });

        routeAudio();

        // The landing page records the chosen camera (back when booVideoCamera is true).
        cameraCapturer = new CameraCapturerCompat(this, Constant.booVideoCamera
                ? CameraCapturerCompat.Source.BACK_CAMERA : CameraCapturerCompat.Source.FRONT_CAMERA);
        // Both tracks start enabled; later code treats a null audio track as muted and connects
        // without any null track.
        localAudioTrack = LocalAudioTrack.create(this, true, MIC_TRACK_NAME);
        localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer,
                new VideoFormat(VideoDimensions.VGA_VIDEO_DIMENSIONS, 30), CAMERA_TRACK_NAME);

        // Until the doctor is there, this camera fills the screen.
        participantController.renderAsPrimary(LOCAL_SID, getString(R.string.vcroom_you), localVideoTrack,
                isMuted(), isFrontCamera());
        // The local view carries no name badge.
        primaryVideoView.showIdentityBadge(false);
        btnMute.setText(isMuted() ? R.string.vcroom_unmute : R.string.vcroom_mute);

        // Connecting last means the tracks already exist and are published through the connect
        // options.
        connectToRoom();
    }

    private void connectToRoom() {
        tvStatus.setText(R.string.vcroom_connecting);
        ConnectOptions.Builder builder = new ConnectOptions.Builder(accessToken).roomName(roomName);
        if (localAudioTrack != null) {
            builder.audioTracks(Collections.singletonList(localAudioTrack));
        }
        if (localVideoTrack != null) {
            builder.videoTracks(Collections.singletonList(localVideoTrack));
        }
        // The returned Room is kept so endCall and onDestroy can disconnect it.
        room = Video.connect(this, builder.build(), roomListener);
    }

    private final Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnected(Room room) {
            connected = true;
            tvStatus.setText(R.string.vcroom_waiting);
            // A consultation is one to one: the first participant already there is the doctor.
            for (RemoteParticipant participant : room.getRemoteParticipants()) {
                showRemoteParticipant(participant);
                break;
            }
        }

        @Override
        public void onConnectFailure(Room room, TwilioException e) {
            Log.e(TAG, "Connect failure: " + e.getMessage());
            tvStatus.setText(getString(R.string.vcroom_connect_failed, e.getMessage()));
            // connected is still false here, so the screen closes with RESULT_CANCELED.
            endCall();
        }

        @Override
        public void onDisconnected(Room room, TwilioException e) {
            // Closed from the other side or by the network: the call is over here too.
            if (!ending) {
                endCall();
            }
        }

        @Override
        public void onParticipantConnected(Room room, RemoteParticipant participant) {
            // Only the first participant is shown; later arrivals are ignored while one is
            // present.
            if (remoteParticipant == null) {
                showRemoteParticipant(participant);
            }
        }

        @Override
        public void onParticipantDisconnected(Room room, RemoteParticipant participant) {
            if (participant != remoteParticipant) {
                return;
            }
            // Detaching the listener stops track events from the departed participant; the local
            // camera then returns from thumbnail to the large view.
            remoteParticipant.setListener(null);
            remoteParticipant = null;
            tvStatus.setText(getString(R.string.vcroom_participant_left, participant.getIdentity()));
            participantController.removeThumb(LOCAL_SID);
            participantController.renderAsPrimary(LOCAL_SID, getString(R.string.vcroom_you), localVideoTrack,
                    isMuted(), isFrontCamera());
            primaryVideoView.showIdentityBadge(false);
        }
    };

    private final RemoteParticipant.Listener participantListener = new RemoteParticipant.Listener() {
        @Override
        public void onVideoTrackSubscribed(RemoteParticipant participant, RemoteVideoTrackPublication publication,
                                           RemoteVideoTrack videoTrack) {
            // Remote video is drawn unmirrored and without a muted mark.
            if (participant == remoteParticipant) {
                participantController.renderAsPrimary(participant.getSid(), participant.getIdentity(),
                        videoTrack, false, false);
            }
        }

        @Override
        public void onVideoTrackUnsubscribed(RemoteParticipant participant, RemoteVideoTrackPublication publication,
                                             RemoteVideoTrack videoTrack) {
            if (participant == remoteParticipant) {
                // A null track hides the video area but keeps the doctor's name badge.
                participantController.renderAsPrimary(participant.getSid(), participant.getIdentity(),
                        null, false, false);
            }
        }
    };

    /** The doctor goes large, with a name badge; this camera moves to the thumbnails. */
    private void showRemoteParticipant(RemoteParticipant participant) {
        // Set before the listener is attached, since participantListener only acts for the current
        // remoteParticipant.
        remoteParticipant = participant;
        tvStatus.setText(getString(R.string.vcroom_connected_with, participant.getIdentity()));
        participantController.addThumb(LOCAL_SID, getString(R.string.vcroom_you), localVideoTrack,
                isMuted(), isFrontCamera());
        // The first already-subscribed track is shown; if none is yet, the view stays blank until
        // onVideoTrackSubscribed supplies one.
        RemoteVideoTrack videoTrack = null;
        for (RemoteVideoTrackPublication publication : participant.getRemoteVideoTracks()) {
            if (publication.isTrackSubscribed()) {
                videoTrack = publication.getRemoteVideoTrack();
                break;
            }
        }
        participantController.renderAsPrimary(participant.getSid(), participant.getIdentity(), videoTrack,
                false, false);
        primaryVideoView.showIdentityBadge(true);
        // Attached last, so tracks subscribed from now on reach participantListener.
        participant.setListener(participantListener);
    }

    private boolean isMuted() {
        // No audio track counts as muted.
        return localAudioTrack == null || !localAudioTrack.isEnabled();
    }

    private boolean isFrontCamera() {
        return cameraCapturer.getCameraSource() == CameraCapturerCompat.Source.FRONT_CAMERA;
    }

    private void toggleMute() {
        if (localAudioTrack == null) {
            return;
        }
        // Example: an enabled track is disabled, the button then reads unmute and the local view
        // shows the muted mark.
        localAudioTrack.enable(!localAudioTrack.isEnabled());
        btnMute.setText(isMuted() ? R.string.vcroom_unmute : R.string.vcroom_mute);
        participantController.update(LOCAL_SID, isMuted(), isFrontCamera());
    }

    private void switchCamera() {
        cameraCapturer.switchCamera();
        // Stores the back camera as true, the same flag onCreate reads for the next call's
        // starting camera.
        Constant.booVideoCamera = !isFrontCamera();
        // Only the front camera's picture is mirrored.
        participantController.update(LOCAL_SID, isMuted(), isFrontCamera());
    }

    /**
     * Leaves the room, tells the server the session s_id has ended (EndingVideoCall, with the
     * account and doctor of the MainActivity that set up the call), then returns the result.
     */
    private void endCall() {
        if (ending) {
            return;
        }
        ending = true;
        if (room != null) {
            // Disconnecting fires onDisconnected, which does nothing because ending is already
            // set.
            room.disconnect();
        }
        // The session extras (patemail, drid, dremail) come from the MainActivity that set up the
        // call; when it or s_id is missing the screen closes without telling the server.
        Activity call = MainActivity.activity;
        Bundle session = call == null ? null : call.getIntent().getExtras();
        if (session == null || s_id == null) {
            finishCall();
            return;
        }
        tvStatus.setText(R.string.vcroom_ending);
        new EndingVideoCall(MainActivity.token, MainActivity.token_secret,
                session.getString("patemail"), session.getString("drid"), session.getString("dremail"), s_id,
                new EndingVideoCallListener<String>() {
                    @Override
                    public void onEndingVideoCallCompleteListener(String result, int statusCode) {
                        Log.d(TAG, "Ending VideoCall = " + statusCode + ", " + result);
                        // The screen closes whatever the status code, so a failing request does
                        // not keep the user on the call.
                        finishCall();
                    }
                }).execute();
    }

    private void finishCall() {
        // connected stays true after joining, even if the room dropped later.
        setResult(connected ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through endCall so the room is left and the server told, as with the end
        // button.
        endCall();
    }

    /** Sends the call's sound where the landing page chose: "0" speaker, "1" wired headset, "2" Bluetooth. */
    private void routeAudio() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        previousAudioMode = audioManager.getMode();
        previousSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // "2" turns on Bluetooth SCO with the speaker off; otherwise "1" turns the speaker off for
        // a wired headset, and "0" or any other value turns it on.
        if ("2".equals(Constant.videoSpeaker)) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setSpeakerphoneOn(!"1".equals(Constant.videoSpeaker));
        }
    }

    private void restoreAudio() {
        // Bluetooth is undone only if SCO is on; speaker and mode return to the values saved by
        // routeAudio.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(previousSpeakerphoneOn);
        audioManager.setMode(previousAudioMode);
    }

    @Override
    protected void onDestroy() {
        // When the activity is destroyed without endCall, ending is set so the onDisconnected
        // callback does not start endCall.
        if (room != null && room.getState() != Room.State.DISCONNECTED) {
            ending = true;
            room.disconnect();
        }
        // Sinks are removed before the tracks they feed are released.
        participantController.removeAll();
        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.release();
            localVideoTrack = null;
        }
        // Audio is restored last, after the room and tracks are gone.
        restoreAudio();
        super.onDestroy();
    }
}
