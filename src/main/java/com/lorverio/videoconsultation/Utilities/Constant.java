package com.lorverio.videoconsultation.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Static holder of the video-consultation screens: server addresses, call state flags, the
 * "datefun" preferences and the progress-dialog and doctor-picture helpers.
 */
public class Constant {

    public static final String TAG = "VideoConsultation";

    /**
     * Server of the consultation API (+ "accounts/..."); MainActivity sets it per mode. Default:
     * the server of the "ivital.server" setting (com.lorverio.ivital.Constant.server).
     */
    public static String digitalAddress = com.lorverio.ivital.Constant.server;
    public static String imageAddress = com.lorverio.ivital.Constant.server + "api/cloud/image/upload/";

    /** Audio output: "0" speaker, "1" wired headset, "2" Bluetooth (Videocall_LandingPage). */
    public static String videoSpeaker = "0";
    /** "homevideo" (booked call) or "homeemergency". */
    public static String emergencyVideoType = "";
    /** Handed back by CreatingRoom as the call type of an emergency call. */
    public static String emergencyVideoCallPay = "videocall";
    public static String timestamp = "";
    public static String timestampCancel = "";

    public static boolean booShowVideoDialog = false;
    public static boolean booTimeStamp = false;
    public static boolean isBooTimeStamp = false;
    public static boolean booUpdateValue = false;
    public static boolean booVideoCamera = false;

    /** The "datefun" preferences, set by the screen that opens them, and an editor of them. */
    public static SharedPreferences datee;
    public static SharedPreferences.Editor datecom;

    /** A spinner dialog with the message, not yet shown (the tasks show it). */
    public static ProgressDialog initializeProgressbar(ProgressDialog progressDialog, Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /** Dismisses the dialog if it is showing and its activity is still alive. */
    public static void progressDialogDismiss(ProgressDialog progressDialog, Context context) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * Puts the doctor's picture into the round view: the given bitmap, or else the image file at
     * path; the view keeps its own picture when neither exists.
     */
    public static void showPath(String path, Context context, CircularProgressBar view, Bitmap bitmap) {
        if (bitmap == null && path != null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            return;
        }
        view.setImageBitmap(bitmap);
    }
}
