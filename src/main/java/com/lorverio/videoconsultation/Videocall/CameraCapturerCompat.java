package com.lorverio.videoconsultation.Videocall;

import android.content.Context;
import android.util.Log;

import com.twilio.video.VideoCapturer;

/**
 * The camera a local video track is made from. It starts on the given camera and switchCamera
 * moves between the front and the back one.
 */
public class CameraCapturerCompat implements VideoCapturer {

    private static final String TAG = "CameraCapturerCompat";

    public enum Source {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    private Source cameraSource;

    public CameraCapturerCompat(Context context, Source cameraSource) {
        this.cameraSource = cameraSource;
    }

    public Source getCameraSource() {
        return cameraSource;
    }

    public void switchCamera() {
        cameraSource = cameraSource == Source.FRONT_CAMERA ? Source.BACK_CAMERA : Source.FRONT_CAMERA;
        Log.d(TAG, "Camera = " + cameraSource);
    }
}
