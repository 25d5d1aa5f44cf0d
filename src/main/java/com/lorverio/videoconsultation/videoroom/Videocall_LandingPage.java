/*
 * Runs a pre-join screen for a video call. It shows the user's saved name and picture, previews
 * the local camera, picks an audio route and rates the network. It then counts down 30 seconds
 * before opening RoomActivity. Three events lead to the same hand-off: the join button, the hidden
 * skip button and the end of the timer. Each one releases the local tracks and forwards the intent
 * extras this screen received. The camera and speaker choices are shared through static fields on
 * Constant, not through the intent. onCreate builds the views, listeners and timer first and only
 * then asks for permissions, because setupLocalMedia needs participantController and
 * primaryVideoView to exist. The RoomActivity result, request code 55, is passed back up and this
 * screen finishes.
 */
package com.lorverio.videoconsultation.videoroom;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lorverio.videoconsultation.R;
import com.lorverio.videoconsultation.Utilities.CircularProgressBar;
import com.lorverio.videoconsultation.Utilities.ConnectionDetector;
import com.lorverio.videoconsultation.Utilities.Constant;
import com.lorverio.videoconsultation.Videocall.CameraCapturerCompat;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.VideoDimensions;
import com.twilio.video.VideoFormat;

import java.util.HashMap;
import java.util.Map;

public class Videocall_LandingPage extends Activity {

    String TAG = "Result";


    private RadioGroup rg_camera, rg_speaker;
    private RadioButton rb_speaker, rb_bluetooth, rb_headset;
    private TextView tv_network, tv_name, tv_timer,tv_audio;
    private Button btn_network, btn_join,btn_skip;
    /**
     * Countdown length in milliseconds, so 30000 gives a 30 second wait before the room opens on
     * its own.
     */
    long currentCountInMilliSeconds = 30000L;


    ParticipantPrimaryView primaryVideoView;
    private ParticipantController participantController;

    private static final int PERMISSIONS_REQUEST_CODE = 118;
    private static final String CAMERA_TRACK_NAME = "camera";
    private static final String LOCAL_PARTICIPANT_STUB_SID = "";
    /**
     * Starts as the empty stub id and is passed as the participant id when the local preview is
     * rendered.
     */
    private String localParticipantSid = LOCAL_PARTICIPANT_STUB_SID;
    LinearLayout thumbnailLinearLayout;
    private CameraCapturerCompat cameraCapturer;

    /**
     * Snapshot of the audio outputs connected when onCreate runs; nothing in this class updates
     * these flags afterwards.
     */
    private boolean boobluetooth = false, booheadset = false, booEarpiece = false;

    private LocalVideoTrack cameraVideoTrack;
    private LocalAudioTrack localAudioTrack;

    private String accessToken = null;
    private String s_id = null;
    private String type = null;
    private Context context;

    private LocalParticipant localParticipant;
    private String roomName = null;

    /**
     * Standard sizes ordered from the lowest resolution, CIF, up to full 1080p.
     */
    private VideoDimensions[] videoDimensions = new VideoDimensions[]{
            VideoDimensions.CIF_VIDEO_DIMENSIONS,
            VideoDimensions.VGA_VIDEO_DIMENSIONS,
            VideoDimensions.WVGA_VIDEO_DIMENSIONS,
            VideoDimensions.HD_540P_VIDEO_DIMENSIONS,
            VideoDimensions.HD_720P_VIDEO_DIMENSIONS,
            VideoDimensions.HD_960P_VIDEO_DIMENSIONS,
            VideoDimensions.HD_S1080P_VIDEO_DIMENSIONS,
            VideoDimensions.HD_1080P_VIDEO_DIMENSIONS };

    /**
     * Maps a local track's name, such as "camera", to the label taken from the string resources.
     */
    private Map<String, String> localVideoTrackNames = new HashMap<>();
    String connect = "";
    SharedPreferences sharedPreferences;
    CircularProgressBar circleIv;
    private String path, name, status;
    ConnectionDetector cd;
    Bitmap bitmapBaby;


    private String displayName = "local";

    /**
     * Tears down what onCreate and setupLocalMedia started: the picture bitmap, the countdown, the
     * local tracks, the signal listener and the Bluetooth receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bitmapBaby != null) {
            bitmapBaby.recycle();
            bitmapBaby = null; }
        tv_timer.setText("");

        // Cancelling stops onFinish from opening RoomActivity after this screen is already gone.
        if (countDownTimerVideoCall != null) {
            countDownTimerVideoCall.cancel();
        }


      if (localParticipant != null) {
            localParticipant.unpublishTrack(localAudioTrack);
        }

        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }
        // Releasing the camera track stops capture from this screen.
        if (cameraVideoTrack != null) {
            cameraVideoTrack.release();

            cameraVideoTrack = null;

        }


        // Passing LISTEN_NONE stops the signal callbacks, which would otherwise keep writing to
        // this destroyed screen's views.
        if (signalListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }

        // Pairs with the registerReceiver call in onCreate; the receiver must be unregistered so
        // it does not outlive the activity.
        unregisterReceiver(mReceiver);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocallland_video);
        context =Videocall_LandingPage.this;
        cd = new ConnectionDetector(Videocall_LandingPage.this);
        // Only records the text; a missing connection does not stop the screen from continuing.
        if (!cd.isConnectingToInternet()) {
            connect = "No internet connection";
        }

        Constant.datee = getSharedPreferences("datefun", 0);
        // Concatenating with "" turns a missing preference into the text "null", so path, name and
        // status are never null references.
        path = Constant.datee.getString("path", null)+"";
        name =Constant.datee.getString("fullname", "")+"";
                status =Constant.datee.getString("video_cancelstatus", null)+"";
        circleIv = (CircularProgressBar) findViewById(R.id.vcl_ivlogo);
        Constant.showPath(path,context,circleIv,bitmapBaby);

        sharedPreferences = getSharedPreferences("datefun", 0);
        // These four extras are not read here except for forwarding; every path to RoomActivity
        // passes them on unchanged.
        accessToken = getIntent().getStringExtra("access_token");
        roomName =getIntent().getStringExtra("EXTRA_ROOMID");
        s_id = getIntent().getStringExtra("s_id");
        type = getIntent().getStringExtra("type");

        primaryVideoView = (ParticipantPrimaryView) findViewById(R.id.vcl_primary_video);
        rg_camera = (RadioGroup) findViewById(R.id.vcl_rgcamera);
        rg_speaker = (RadioGroup) findViewById(R.id.vcl_rgspeaker);
        rb_speaker = (RadioButton) findViewById(R.id.vcl_rbspeaker);
        rb_bluetooth = (RadioButton) findViewById(R.id.vcl_rbbluetooth);
        rb_headset = (RadioButton) findViewById(R.id.vcl_rbheadset);
        tv_network = (TextView) findViewById(R.id.vcl_tvnetwork);
        tv_name = (TextView) findViewById(R.id.vcl_tvname);
        tv_timer = (TextView) findViewById(R.id.vcl_tvtimer);
        tv_audio = (TextView) findViewById(R.id.vcl_tvaudio);
        btn_network = (Button) findViewById(R.id.vcl_btnnetwork);
        btn_join = (Button) findViewById(R.id.vcl_joinnow);
        btn_skip =(Button) findViewById(R.id.vcl_skip);
        // The skip button starts hidden, so in practice only the join button and the timer lead to
        // the room.
        btn_skip.setVisibility(View.GONE);

        tv_name.setText(name);

        btn_join.setText("Join Now");

        // Manual hand-off to the room, using the same steps as the timer's onFinish.
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the timer first makes sure onFinish cannot start a second
                // RoomActivity.
                if (countDownTimerVideoCall != null) { countDownTimerVideoCall.cancel(); }

                if (localParticipant != null) { localParticipant.unpublishTrack(localAudioTrack); }
                if (localAudioTrack != null) { localAudioTrack.release(); localAudioTrack = null; }
                if (cameraVideoTrack != null) { cameraVideoTrack.release(); cameraVideoTrack = null; }


                // Request code 55 is what onActivityResult matches to decide whether to finish
                // this screen.
                Intent i = new Intent(getApplicationContext(), RoomActivity.class);
                i.putExtra("EXTRA_ROOMID", roomName);
                i.putExtra("type", type);
                i.putExtra("access_token", accessToken);
                i.putExtra("s_id", s_id);
                startActivityForResult(i, 55);



            }
        });

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimerVideoCall != null) { countDownTimerVideoCall.cancel(); }
                if (localParticipant != null) {  localParticipant.unpublishTrack(localAudioTrack); }
                if (localAudioTrack != null) { localAudioTrack.release(); localAudioTrack = null; }
                if (cameraVideoTrack != null) { cameraVideoTrack.release(); cameraVideoTrack = null; }


                Intent i = new Intent(getApplicationContext(), RoomActivity.class);
                i.putExtra("EXTRA_ROOMID", roomName);
                i.putExtra("type", type);
                i.putExtra("access_token", accessToken);
                i.putExtra("s_id", s_id);
                startActivityForResult(i, 55);

            }
        });


        // The flag records which side was chosen for other screens to read, while switchCamera
        // flips the capturer between its two sources.
        rg_camera.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.vcl_rbcamerafront) {
                    Constant.booVideoCamera = false;
                    switchCamera();
                } else if (checkedId == R.id.vcl_rbcameraback) {
                    Constant.booVideoCamera = true;
                    switchCamera();
                }
            }
        });

        // Encodes the audio route as a string code: "0" for speaker, "1" for wired headset and "2"
        // for Bluetooth.
        rg_speaker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.vcl_rbspeaker) {
                    Constant.videoSpeaker = "0";
                } else if (checkedId == R.id.vcl_rbheadset) {
                    Constant.videoSpeaker = "1";
                } else if (checkedId == R.id.vcl_rbbluetooth) {
                    Constant.videoSpeaker = "2";
                }
            }
        });




        // Must be built before requestPermissions, because setupLocalMedia renders through this
        // controller.
        participantController = new ParticipantController(thumbnailLinearLayout, primaryVideoView);


        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A wired headset only marks the flag here; the logging just records the audio manager's
        // current state.
        if (mAudioManager.isWiredHeadsetOn()) {
            booheadset = true;
            Log.d(TAG, "WiredHeadsetOn = " + mAudioManager.isWiredHeadsetOn());
            Log.d(TAG, "MusicActive = " + mAudioManager.isMusicActive());
            Log.d(TAG, "SpeakerphoneOn = " + mAudioManager.isSpeakerphoneOn());
        }

        // A2DP output counts as the earpiece case and is later mapped to the Bluetooth choice.
        if (mAudioManager.isBluetoothA2dpOn()) {
            booEarpiece = true;
        }


        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so the headset check is skipped.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            int state = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                boobluetooth = true;
            }
        }

        // Priority runs from Bluetooth headset, to A2DP, to wired headset, and finally to speaker.
        // For example, a device with both a wired headset and a connected Bluetooth headset gets
        // "2". Calling setChecked also fires the speaker group's listener set above, which stores
        // the same code.
        if (boobluetooth) {
            rb_bluetooth.setChecked(true);
            Constant.videoSpeaker = "2";
            tv_audio.setText("BluetoothHeadset");
        } else if(booEarpiece){
            rb_bluetooth.setChecked(true);
            Constant.videoSpeaker = "2";
            tv_audio.setText("Earpiece");
        }else if (booheadset) {
            rb_headset.setChecked(true);
            Constant.videoSpeaker = "1";
            tv_audio.setText("WiredHeadset");
        } else {
            rb_speaker.setChecked(true);
            Constant.videoSpeaker = "0";
            tv_audio.setText("Speakerphone");
        }


        // Listens for Bluetooth link connect and disconnect events; the receiver below only reads
        // the action and device.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter);


        // Rates the Wi-Fi link once, at start-up; the mobile listener below can later replace
        // these labels.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        int numberOfLevels = 10;
        WifiInfo wifiInfo = wm.getConnectionInfo();
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

        // calculateSignalLevel returns a bucket from 0 to numberOfLevels - 1, turned here into a
        // percentage. For example level 6 gives 0.66, then 66, which shows "Weak". Below 25 the
        // button and label keep their layout text.
        double nn = (double) (level / (double) (numberOfLevels - 1));
        int percentage = (int) (nn * 100.0);

        // Only level 9 out of 0 to 9 reaches 100. Levels 7 and 8 give 77 and 88, which show
        // "Average", and levels 3 and 4 give 33 and 44, which show "Very Weak".
        if (percentage >= 100) {
            btn_network.setText("Good");
            btn_network.setTextColor(getResources().getColor(R.color.green));
            tv_network.setText("Wifi Network");
        } else if (percentage >= 75) {
            btn_network.setText("Average");
            btn_network.setTextColor(getResources().getColor(R.color.btn_color));
            tv_network.setText("Wifi Network");
        } else if (percentage >= 50) {
            btn_network.setText("Weak");
            btn_network.setTextColor(getResources().getColor(R.color.yellow));
            tv_network.setText("Wifi Network");
        } else if (percentage >= 25) {
            btn_network.setText("Very Weak");
            btn_network.setTextColor(getResources().getColor(R.color.red));
            tv_network.setText("Wifi Network");
        }


        // Registers a listener that updates the network labels each time the mobile signal
        // changes, but only for GSM readings.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                try {
                    // Get the Signalstrength from the provider, each tiome there is an update
                    if (signalStrength.isGsm()) {
                        String ssignal = signalStrength
                                .toString();
                        String[] parts = ssignal.split(" ");

                        int sgsm = signalStrength
                                .getGsmSignalStrength();
                        int dbm;
                        // When the reported value is 0 or below, the dBm figure is parsed from a
                        // field of the SignalStrength text. A non-numeric field throws
                        // NumberFormatException, which skips the label update below.
                        if (sgsm <= 0) {
                            if (sgsm == 0) {
                                dbm = Integer
                                        .parseInt(parts[3]);
                            } else {
                                dbm = Integer
                                        .parseInt(parts[1]);
                            }
                            String strength = String
                                    .valueOf(dbm);
                            ssignal = strength + " dBm";
                        } else if (sgsm == 99) {
                            ssignal = "";
                        } else {
                            // Converts the 0 to 31 GSM scale to dBm; for example 20 gives -113 +
                            // 40 = -73 dBm. The string is only printed and does not drive the
                            // labels.
                            dbm = -113 + 2 * sgsm;
                            String strength = String
                                    .valueOf(dbm);
                            ssignal = strength + " dBm";
                        }

                        String strStrength = ssignal;
                        System.out.println("Signal strength is : "
                                + strStrength);

                        int strengthh = signalStrength
                                .getGsmSignalStrength();


                        // Buckets the raw 0 to 31 GSM value: 30 and 31 are Good, 20 to 29 Average,
                        // 3 to 19 Weak, and below 3 Very Weak. The unknown value 99 matches no
                        // branch and leaves the labels unchanged.
                        if (strengthh >= 30 && strengthh != 99) {
                            btn_network.setText("Good");
                            btn_network.setTextColor(getResources().getColor(R.color.green));
                            tv_network.setText("Mobile Network");
                        } else if (strengthh >= 20 && strengthh < 30) {
                            btn_network.setText("Average");
                            btn_network.setTextColor(getResources().getColor(R.color.btn_color));
                            tv_network.setText("Mobile Network");
                        } else if (strengthh < 20 && strengthh >= 3) {
                            btn_network.setText("Weak");
                            btn_network.setTextColor(getResources().getColor(R.color.yellow));
                            tv_network.setText("Mobile Network");
                        } else if (strengthh < 3) {
                            btn_network.setText("Very Weak");
                            btn_network.setTextColor(getResources().getColor(R.color.red));
                            tv_network.setText("Mobile Network");
                        }
                    }
                } catch (NumberFormatException e) {
                    // A parsing failure is only logged, so the labels keep their previous text.
                    Log.d(TAG, e.getMessage() + "");
                }
            }
        };
        // The subscription is removed in onDestroy through LISTEN_NONE.
        tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);




        // Ticks once a second; the field is shared with the button handlers and onDestroy so any
        // of them can cancel it.
        countDownTimerVideoCall = new CountDownTimer(currentCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down by integer division; for example 29600 ms shows
                // 29.
                long millis = millisUntilFinished / 1000;
                tv_timer.setText(" "+millis);

                Log.d(TAG,"Video Before = "+millis);

            }

            // Automatic hand-off when the wait ends, using the same release-then-start steps as
            // the join button.
            @Override
            public void onFinish() {
                tv_timer.setText("");
                if (localParticipant != null) { localParticipant.unpublishTrack(localAudioTrack); }
                if (localAudioTrack != null) { localAudioTrack.release(); localAudioTrack = null; }
                if (cameraVideoTrack != null) { cameraVideoTrack.release(); cameraVideoTrack = null; }

                Intent i = new Intent(Videocall_LandingPage.this, RoomActivity.class);
                i.putExtra("EXTRA_ROOMID", roomName);
                i.putExtra("type", type);
                i.putExtra("access_token", accessToken);
                i.putExtra("s_id", s_id);
                startActivityForResult(i, 55);

            }
        }.start();

        // Runs last, so all views and the controller exist before media setup can start.
        requestPermissions();

    }

    /**
     * Declared here but assigned in onCreate; it stays null until then.
     */
    CountDownTimer countDownTimerVideoCall;

    private PhoneStateListener signalListener;

    /**
     * Reads the event's action and device without acting on them, so the audio choice made in
     * onCreate stays as it was.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        }
    };

    /**
     * From Android M on, the camera, microphone and storage permissions are asked for at runtime,
     * and setup waits for onRequestPermissionsResult. On older versions they are granted at
     * install, so setup runs directly.
     */
    private void requestPermissions() {
        Log.d(TAG, "requestPermissions");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permissionsGranted()) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CODE);
            } else {
                setupLocalMedia();
            }
        } else {
            setupLocalMedia();
        }
    }

    /**
     * Media is set up only when all three permissions were granted; if any one is denied, the
     * preview stays empty and the user is not asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE && permissionsGranted()) {
            setupLocalMedia();
        }
    }

    /**
     * Returns true only when camera, audio and external write are all granted.
     */
    private boolean permissionsGranted() {
        int cameraPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int writePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraPermissionState == PackageManager.PERMISSION_GRANTED
                && audioPermissionState == PackageManager.PERMISSION_GRANTED
                && writePermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters here. setupLocalVideoTrack creates cameraCapturer, which
     * renderLocalParticipantStub then reads, so swapping them would hit a null capturer.
     */
    private void setupLocalMedia() {

        Log.d(TAG,"setupLocalMedia");
        obtainVideoConstraints();
        setupLocalVideoTrack();
        renderLocalParticipantStub();

        /*
         * Retry creating the camera track if setupLocalVideoTrack() could not create it.
         */
        if (cameraVideoTrack == null) {
            // Retries with the same VGA, 30 fps format and the existing capturer.
            VideoFormat cameraVideoFormat = new VideoFormat(VideoDimensions.VGA_VIDEO_DIMENSIONS, 30);
            cameraVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer, cameraVideoFormat, CAMERA_TRACK_NAME);
               // Publishing happens only if both the retried track and a local participant exist.
               if (cameraVideoTrack != null && localParticipant != null) {
                localParticipant.publishTrack(cameraVideoTrack);
            }

        }
    }

    /**
     * Builds the camera preview track, creating the capturer only on the first call so later calls
     * reuse the same camera source.
     */
    private void setupLocalVideoTrack() {
        Log.d(TAG,"setupLocalVideoTrack");
        if (cameraCapturer == null) {
            cameraCapturer = new CameraCapturerCompat(this, CameraCapturerCompat.Source.FRONT_CAMERA);
        }

        // Asks for 640x480 at 30 frames per second, with the track enabled from the start.
        VideoFormat cameraVideoFormat = new VideoFormat(VideoDimensions.VGA_VIDEO_DIMENSIONS, 30);
        cameraVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer, cameraVideoFormat, CAMERA_TRACK_NAME);

        if (cameraVideoTrack != null) {
            localVideoTrackNames.put(cameraVideoTrack.getName(), getString(R.string.camera_video_track));
        } else {
            // On failure the user sees a long Snackbar anchored to the preview, and
            // cameraVideoTrack stays null for the retry in setupLocalMedia.
            Snackbar.make(primaryVideoView,
                    R.string.failed_to_add_camera_video_track,
                    Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Shows the local preview in the primary view. The track may be null, the fourth argument is
     * true whenever there is no local audio track, and the last is true while the front camera is
     * in use.
     */
    private void renderLocalParticipantStub() {

        Log.e(TAG,"renderLocalParticipantStub");
        participantController.renderAsPrimary(localParticipantSid,
                displayName,
                cameraVideoTrack,
                localAudioTrack == null,
                cameraCapturer.getCameraSource() == CameraCapturerCompat.Source.FRONT_CAMERA);

        // Hides the identity badge on the primary view for the local preview.
        primaryVideoView.showIdentityBadge(false);
    }

    private void obtainVideoConstraints() {
    }

    /**
     * Does nothing until setupLocalMedia has created the capturer, so a camera choice made before
     * permissions are granted only updates the Constant flag.
     */
    private void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.getCameraSource();
            cameraCapturer.switchCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the return from RoomActivity under request code 55.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A normal close of the call passes RESULT_OK up to whoever opened this screen, then
            // leaves.
            if (requestCode == 55) {                        // closed video screen
                setResult(RESULT_OK);
                finish();
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {


            // A cancelled call just finishes this screen, without setting a result.
            if (requestCode == 55) {                                 // cancel video screen
                finish();
            }

        } else {

            if (requestCode == PERMISSIONS_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    setupLocalMedia();
                  }
            }
        }
    }

}
