package com.lorverio.ivital;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener,
        View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
        GoogleApiClient.ConnectionCallbacks {

    /**
     * These fields are static, so they are shared by every HomeActivity instance and are read by
     * the task threads without synchronization.
     */
    private static Activity activity;
    public static DataBaseAdapter db;
    private static MediaPlayer mPlayer2;
    private static TextView txtPatName;
    private static java.lang.String pat_id = "";
    private static java.lang.String TAG = "HomeActivity";

    private static SharedPreferences mSharedPreferences;
    /**
     * Checked before every beep, so an ongoing video call mutes all escalation sounds.
     */
    private static boolean isVideoCallinProgress = false;

    // Deadlines (ms since epoch) after which an out-of-range reading is escalated
    private long spo_espected_time;
    private long bpm_espected_time;

    /**
     * Posts one JSON object to the vital data endpoint. The result is the response body on HTTP
     * 200 and null on any other status or on any exception.
     */
    public static class PublishtoServer extends AsyncTask<java.lang.String, Void, java.lang.String> {

        JSONObject reqObj;

        /**
         * A null reqObj throws here, because it is logged straight away.
         */
        public PublishtoServer(JSONObject reqObj) {
            this.reqObj = reqObj;

            BaseActivity.appendLog(TAG + "publishserverinputreceived - " + reqObj.toString());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {
            java.lang.String response = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // 60000 ms is 60 seconds and bounds only the connection setup; reading the
                // response has no timeout set here.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

                HttpPost httpGet = new HttpPost(Constant.updateVitalData);
                httpGet.setHeader("Content-Type", "application/json");
                httpGet.setEntity(new StringEntity(reqObj.toString()));
                HttpResponse responseBody = httpclient.execute(httpGet);


                Log.d("publishserverreq", reqObj.toString());


                BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverrequest - " + reqObj.toString() + Constant.updateVitalData);
                // Check if server response is valid
                Log.d("publishtoserverstatus", java.lang.String.valueOf(responseBody.getStatusLine().getStatusCode()));
                BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverresponsestatus - " + java.lang.String.valueOf(responseBody.getStatusLine().getStatusCode()));

                // Only status 200 returns a body; other codes, 201 included, return null without
                // reading the entity.
                if (responseBody.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(responseBody.getEntity());
                    BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverresponse - " + response.toString());
                    return response;
                }
            } catch (Exception e) {
                BaseActivity.appendLog(TAG + "-" + BaseActivity.getCurrentTime() + "-" + "publishserverrequestexception - " + e.getMessage());

            }
            return response;
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Checks one BPM reading against the min and max bounds. While escalation is enabled, an
     * out-of-range value waits out the ebpmsec window and then raises a sound, a dialog and
     * possibly a text message.
     */
    private class BpmOperation extends AsyncTask<java.lang.String, Void, java.lang.String> {

        float bpm_min, bpm_max;
        int ebpmsec, sbpmsec;
        boolean ebpmbool, sbpmbool;
        java.lang.String bpm;

        /**
         * min and max are unboxed into primitives, so passing null for either throws here.
         */
        public BpmOperation(int esec, int ssec, boolean ebool, boolean sbool, Float min, Float max, java.lang.String bpm) {
            this.ebpmsec = esec;
            this.sbpmsec = ssec;
            this.ebpmbool = ebool;
            this.sbpmbool = sbool;
            this.bpm_min = min;
            this.bpm_max = max;
            this.bpm = bpm;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {

            // With escalation off, the task returns at once and raises nothing.
            boolean is_escalation = mSharedPreferences.getBoolean("bpmescalation", false);
            if (is_escalation) {

                // parseFloat throws on a null or non-numeric reading, which fails the task on its
                // background thread.
                float bpm_value = Float.parseFloat(bpm);

                // The bounds are inclusive: a value equal to bpm_min counts as low, and one equal
                // to bpm_max counts as high.
                if (bpm_value <= bpm_min) {
                    // Time stays 0 when a count is already nonzero, so the loop reuses the
                    // deadline stored by an earlier task and always runs at least once while that
                    // deadline is in the future.
                    long time = 0;
                    if (Constant.bpm_min_count == 0) {
                        time = System.currentTimeMillis();
                        // ebpmsec is added to a millisecond clock, so it is taken as milliseconds;
                        // for example, a clock of 1,000,000 and ebpmsec 30000 give a deadline of
                        // 1,030,000.
                        bpm_espected_time = time + ebpmsec;
                        Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                    }
                    Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                    // Spins on this background thread, re-reading the clock, until the deadline
                    // passes; the task holds its worker for the whole escalation window, so other
                    // tasks on the same executor wait behind it.
                    while (time < bpm_espected_time) {
                        time = System.currentTimeMillis();
                        // Leaving the low range ends the task early and sets the count to 1, so
                        // the next low reading keeps the stored deadline instead of starting a new
                        // one.
                        if (Float.parseFloat(bpm) > bpm_min) {
                            Constant.bpm_min_count = 1;
                            return "Executed";
                        }
                        // The alert is posted only on the pass where the clock reads exactly the
                        // deadline millisecond and no low alert has been shown; a pass that skips
                        // over that millisecond posts nothing.
                        if (time == bpm_espected_time && Constant.bpm_min_alertshow == 0) {
                            time = System.currentTimeMillis();

                            // Sound, dialogs and the TextView read must happen on the main thread,
                            // so the escalation body is posted there rather than run in the loop.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("bpm_value2", java.lang.String.valueOf(Constant.bpm_snooze));
                                    // These flags are read again when the Runnable runs, not when
                                    // it was posted, so a snooze or disconnect that arrives in
                                    // between still suppresses the alert.
                                    if (Constant.bpm_snooze) {
                                        Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                        // The BPM path is gated on the SPO2 disconnect flag, which
                                        // covers both readings from the same sensor.
                                        if (!Constant.spo2disconnected) {
                                            boolean is_esc = mSharedPreferences.getBoolean("bpmescalation", false);
                                            boolean is_snz = mSharedPreferences.getBoolean("bpmsnooze", false);
                                            if (is_esc) {
                                                // With snooze on, the alert gets sbpmsec as its
                                                // snooze interval; without it, the disconnect style
                                                // dialog is used instead.
                                                if (is_snz) {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    // The player is created even during a video call;
                                                    // only start is skipped, so no beep plays over the
                                                    // call.
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showAlert("Ppm value is too low!!", "bpmmin", sbpmsec);
                                                } else {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showDisconnectAlert("Ppm value is too low!!", "bpmmin");
                                                }

                                                // Clearing the count makes the next low reading
                                                // start a fresh deadline, and the alertshow flag
                                                // stops further posts until something resets it.
                                                Constant.bpm_min_count = 0;
                                                Constant.bpm_min_alertshow = 1;
                                                // Any exception here is swallowed so that the alert
                                                // already on screen and the flags already set are
                                                // kept.
                                                try {
                                                    db.getalldoctors();

                                                    java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                    java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                    Injection.getSharedPreference().getString("slctdrmail");
                                                    // The text message goes out only while this flag is
                                                    // true and is cleared right after, so later low
                                                    // alerts skip it until it is set true again.
                                                    if (Constant.bpm_low_msg) {
                                                        Date date = Calendar.getInstance().getTime();
                                                        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                        java.lang.String strDate = dateFormat.format(date);
                                                        Log.d("Current Time = ", strDate);
                                                        sendMessage(slctdrno, "Dear " + slctdr + " Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Ppm  - " + bpm + "  @ " + strDate + " Live Monitoring Link - https://monitoring.example");

                                                        Constant.bpm_low_msg = false;
                                                    }
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            });


                        }
                    }

                    return "Executed";
                } else if (Float.parseFloat(bpm) >= bpm_max) {

                    // The high path checks the disconnect flag before waiting, while the low path
                    // checks it only inside the posted Runnable.
                    if (!Constant.spo2disconnected) {
                        long time = 0;
                        if (Constant.bpm_max_count == 0) {
                            time = System.currentTimeMillis();
                            bpm_espected_time = time + ebpmsec;
                            Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                        }
                        Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(bpm_espected_time));
                        // Same wait as the low path, using the high count and high alert flag so
                        // the two ranges escalate independently.
                        while (time < bpm_espected_time) {
                            time = System.currentTimeMillis();
                            if (Float.parseFloat(bpm) < bpm_max) {
                                Constant.bpm_max_count = 1;
                                return "Executed";
                            }
                            // Fires only on the exact deadline millisecond and only while no high
                            // alert has been shown.
                            if (time == bpm_espected_time && Constant.bpm_max_alertshow == 0) {
                                time = System.currentTimeMillis();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("bpm_value1", java.lang.String.valueOf(Constant.bpm_snooze));
                                        if (Constant.bpm_snooze) {
                                            Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                            if (!Constant.spo2disconnected) {
                                                boolean is_esc = mSharedPreferences.getBoolean("bpmescalation", false);
                                                boolean is_snz = mSharedPreferences.getBoolean("bpmsnooze", false);
                                                if (is_esc) {
                                                    if (is_snz) {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showAlert("Ppm value is too High!!", "bpmmax", sbpmsec);
                                                    } else {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showDisconnectAlert("Ppm value is too High!!", "bpmmax");
                                                    }
                                                    // Resets the high count for a fresh deadline next
                                                    // time, and marks the high alert shown to block
                                                    // repeats.
                                                    Constant.bpm_max_count = 0;
                                                    Constant.bpm_max_alertshow = 1;
                                                    try {
                                                        db.getalldoctors();

                                                        java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                        java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                        Injection.getSharedPreference().getString("slctdrmail");
                                                        // Sent once, then cleared, as in the low path.
                                                        if (Constant.bpm_high_msg) {
                                                            Date date = Calendar.getInstance().getTime();
                                                            DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                            java.lang.String strDate = dateFormat.format(date);
                                                            Log.d("Current Time = ", strDate);
                                                            sendMessage(slctdrno, "Dear " + slctdr + "Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Ppm  - " + bpm + "  @ " + strDate + " Live Monitoring Link - https://monitoring.example");
                                                            Constant.bpm_high_msg = false;
                                                        }
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }

                        return "Executed";
                    } else {
                        // A high reading while disconnected is only logged; no deadline is set and
                        // no alert is raised.
                        Log.d("high_value", "BPM - " + bpm);
                    }
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * SPO2 counterpart of BpmOperation, with its own counters, flags, deadline field and
     * preference keys.
     */
    private class SpoOperation extends AsyncTask<java.lang.String, Void, java.lang.String> {

        Float spo_min, spo_max;
        int esec, ssec;
        boolean espobool, sspobool;
        java.lang.String spo2;

        /**
         * min and max stay boxed, so the later comparisons unbox them and throw if either is null.
         */
        public SpoOperation(int esec, int ssec, boolean ebool, boolean sbool, Float min, Float max, java.lang.String spo2) {
            this.esec = esec;
            this.ssec = ssec;
            this.espobool = ebool;
            this.sspobool = sbool;
            this.spo_min = min;
            this.spo_max = max;
            this.spo2 = spo2;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {

            // Reads the SPO2 escalation key, which is separate from the BPM key.
            boolean is_escalation = mSharedPreferences.getBoolean("spoescalation", false);

            if (is_escalation) {

                if (Float.parseFloat(spo2) <= spo_min) {
                    long time = 0;
                    // A zero min count starts a new deadline of now plus esec; otherwise the
                    // deadline from an earlier task is reused.
                    if (Constant.spo_min_count == 0) {
                        time = System.currentTimeMillis();
                        // Example: a clock of 2,000,000 and esec 15000 give a deadline of
                        // 2,015,000.
                        spo_espected_time = time + esec;
                        Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                    }
                    Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                    while (time < spo_espected_time) {
                        time = System.currentTimeMillis();
                        if (Float.parseFloat(spo2) > spo_min) {
                            Constant.spo_min_count = 1;
                            return "Executed";
                        }
                        // Posts at most once per deadline, and only on the exact deadline
                        // millisecond.
                        if (time == spo_espected_time && Constant.spo_min_alertshow == 0) {
                            time = System.currentTimeMillis();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("spo_value2", java.lang.String.valueOf(Constant.spo_snooze));
                                    if (Constant.spo_snooze) {
                                        Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                        if (!Constant.spo2disconnected) {
                                            boolean is_esc = mSharedPreferences.getBoolean("spoescalation", false);
                                            boolean is_snz = mSharedPreferences.getBoolean("sposnooze", false);
                                            if (is_esc) {
                                                if (is_snz) {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showAlert("SPO2 value is too low!!", "spomin", ssec);
                                                } else {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                    showDisconnectAlert("SPO2 value is too low!!", "spomin");
                                                }

                                                // Resets the low count and marks the low alert
                                                // shown, mirroring the BPM low path.
                                                Constant.spo_min_count = 0;
                                                Constant.spo_min_alertshow = 1;
                                                try {
                                                    db.getalldoctors();

                                                    java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                    java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                    Injection.getSharedPreference().getString("slctdrmail");
                                                    // Sent once, then cleared, until it is set true
                                                    // again.
                                                    if (Constant.spo_low_msg) {
                                                        Date date = Calendar.getInstance().getTime();
                                                        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                        java.lang.String strDate = dateFormat.format(date);
                                                        Log.d("Current Time = ", strDate);
                                                        sendMessage(slctdrno, "Dear " + slctdr + " Threshold%20Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  SPO  - " + spo2 + "  @ " + strDate + " Live Monitoring Link - https://monitoring.example");
                                                        Constant.spo_low_msg = false;
                                                    }
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress) mPlayer2.start();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    }

                    return "Executed";
                } else if (Float.parseFloat(spo2) >= spo_max) {

                    // A high SPO2 reading while disconnected is only logged, as in the BPM path.
                    if (!Constant.spo2disconnected) {
                        long time = 0;
                        if (Constant.spo_max_count == 0) {
                            time = System.currentTimeMillis();
                            // Shares spo_espected_time with the low path, so a high deadline
                            // overwrites any pending low deadline.
                            spo_espected_time = time + esec;
                            Log.d("time_calc", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                        }
                        Log.d("time", java.lang.String.valueOf(time) + "," + java.lang.String.valueOf(spo_espected_time));
                        while (time < spo_espected_time) {
                            time = System.currentTimeMillis();
                            if (Float.parseFloat(spo2) < spo_max) {
                                Constant.spo_max_count = 1;
                                return "Executed";
                            }
                            if (time == spo_espected_time && Constant.spo_max_alertshow == 0) {
                                time = System.currentTimeMillis();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("spo_value1", java.lang.String.valueOf(Constant.spo_snooze));
                                        if (Constant.spo_snooze) {
                                            Log.d("spodisconnected", java.lang.String.valueOf(Constant.spo2disconnected));
                                            if (!Constant.spo2disconnected) {
                                                boolean is_esc = mSharedPreferences.getBoolean("spoescalation", false);
                                                boolean is_snz = mSharedPreferences.getBoolean("sposnooze", false);
                                                if (is_esc) {
                                                    if (is_snz) {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showAlert("SPO2 value is too High!!", "spomax", ssec);
                                                    } else {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                        showDisconnectAlert("SPO2 value is too High!!", "spomax");
                                                    }

                                                    Constant.spo_max_count = 0;
                                                    Constant.spo_max_alertshow = 1;
                                                    try {
                                                        db.getalldoctors();

                                                        java.lang.String slctdr = Injection.getSharedPreference().getString("slctdr");
                                                        java.lang.String slctdrno = Injection.getSharedPreference().getString("slctdrno");
                                                        Injection.getSharedPreference().getString("slctdrmail");
                                                        if (Constant.spo_high_msg) {
                                                            Date date = Calendar.getInstance().getTime();
                                                            DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                            java.lang.String strDate = dateFormat.format(date);
                                                            Log.d("Current Time = ", strDate);
                                                            sendMessage(slctdrno, "Dear " + slctdr + " Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  SPO  - " + spo2 + " @ " + strDate + " Live Monitoring Link - https://monitoring.example");

                                                            Constant.spo_high_msg = false;
                                                        } else {
                                                            Constant.spo_high_msg = false;
                                                        }

                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);

                                                        // The player is created in any case; during a video
                                                        // call only playback is skipped.
                                                        if (!isVideoCallinProgress) mPlayer2.start();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }

                        return "Executed";
                    } else {
                        Log.d("high_value", "SPO - " + spo2);
                    }

                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
