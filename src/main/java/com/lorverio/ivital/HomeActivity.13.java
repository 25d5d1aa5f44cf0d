package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.videoconsultation.MainActivity;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.Pubnub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    private static MediaPlayer mPlayer2;
    private static java.lang.String gender = "";
    private static java.lang.String pat_name = "";
    private static java.lang.String pat_dob = "";
    private static java.lang.String pat_id = "";
    private static java.lang.String pat_age = "";
    private static java.lang.String dobyyyymmdd = "";
    private static java.lang.String Tag = "HomeScreen";
    private static java.lang.String TAG = "HomeActivity";

    private Pubnub mPubNub;
    private static MediaPlayer mCallRingPlayer = null;
    private static AlertDialog p2palertDialog;
    private PubNub mPubnub_DataStream;
    public static ProgressDialog prgDialog;
    private static Activity activity;
    public static DataBaseAdapter db;
    private static TextView tvSPO;
    private static TextView tvBPM;
    private static TextView tvTime;
    private static TextView tvTemp;
    private static TextView tvRR;
    public static TextView txtPiData;
    public static TextView txtOffset;
    public static TextView txtTempTime;
    public static TextView txtTempData;
    public static TextView txtSpoTime;
    public static TextView txtRpmTime;
    public static TextView txtSpoData;
    public static TextView txtBpmTime;
    public static TextView txtBpmData;

    private static TextView tvROXIndex;
    public static TextView txtRpmData;
    public static ImageView ivBatteryLevel;
    private static RelativeLayout relSensorColor;
    private static ProgressBar bar_graph;
    private static TextView txtPatName;
    private static boolean isVideoCallinProgress = false;
    private static final java.lang.String VERSION = "VERSION";

    public static void showP2PVideoCallAlert(final java.lang.String msg, final java.lang.String a_id, final int type) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name)).setMessage(msg).setIcon(activity.getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mCallRingPlayer.stop();
                        dialog.cancel();
                        dialog.dismiss();
                        prgDialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                java.lang.String values = "";
                                prgDialog.dismiss();

                                pat_dob = Injection.getSharedPreference().getString("patdob");

                                if (pat_dob.length() != 0)
                                    values = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");

                                Log.d("values", values);

                                SimpleDateFormat txt_DT = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat txt_dd = new SimpleDateFormat("dd");
                                SimpleDateFormat txt_mm = new SimpleDateFormat("MM");
                                SimpleDateFormat txt_YY = new SimpleDateFormat("yyyy");


                                Date dateupdt = null;
                                try {
                                    dateupdt = txt_DT.parse(values);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Log.d("vale_txt", java.lang.String.valueOf(e));
                                }
                                java.lang.String dd = txt_dd.format(dateupdt);
                                java.lang.String mm = txt_mm.format(dateupdt);
                                java.lang.String yyyy = txt_YY.format(dateupdt);

                                dobyyyymmdd = yyyy + mm + dd;

                                java.lang.String dremail = Injection.getSharedPreference().getString("dmail");
                                java.lang.String patemail = Injection.getSharedPreference().getString("accountemail");
                                java.lang.String ismode = Injection.getSharedPreference().getString("islive");

                                isVideoCallinProgress = true;

                                Log.d("isVideocall1", java.lang.String.valueOf(isVideoCallinProgress));

                                Intent motionPreview = new Intent(activity, MainActivity.class);
                                motionPreview.putExtra("username", pat_id);
                                motionPreview.putExtra("password", dobyyyymmdd);
                                motionPreview.putExtra("appid", a_id);
                                motionPreview.putExtra("drid", Constant.doctorid);
                                motionPreview.putExtra("dremail", dremail);
                                motionPreview.putExtra("patname", pat_name);
                                motionPreview.putExtra("patgender", gender);
                                motionPreview.putExtra("patemail", patemail);
                                motionPreview.putExtra("patage", pat_age);
                                motionPreview.putExtra("type", type);
                                motionPreview.putExtra("token", "");
                                motionPreview.putExtra("tokensecret", "");
                                motionPreview.putExtra("mode", ismode);
                                motionPreview.putExtra("allowtojoin", "0");
                                activity.startActivityForResult(motionPreview, 230);

                            }
                        }, 500);

                    }
                }).setIcon(R.drawable.alert_icon);

                p2palertDialog = builder.create();
                p2palertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        p2palertDialog = null;
                        mCallRingPlayer.stop();
                    }
                });
                if (!isVideoCallinProgress) {

                    if (mCallRingPlayer != null) {
                        if (!mCallRingPlayer.isPlaying()) {
                            mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                            mCallRingPlayer.setLooping(true);
                            mCallRingPlayer.start();
                        }
                    } else {
                        mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                        mCallRingPlayer.setLooping(true);
                        mCallRingPlayer.start();
                    }

                    p2palertDialog.setCancelable(true);
                    p2palertDialog.show();

                }
            }
        });
    }

    public static void showMissedVideoCallAlert(final java.lang.String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name)).setMessage(msg).setIcon(activity.getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mCallRingPlayer.stop();
                        dialog.cancel();
                        dialog.dismiss();
                        prgDialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                java.lang.String values = "";
                                prgDialog.dismiss();

                                pat_dob = Injection.getSharedPreference().getString("patdob");

                                if(pat_dob.length()!=0)
                                    values = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");

                                Log.d("values", values);

                                SimpleDateFormat txt_DT = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat txt_dd = new SimpleDateFormat("dd");
                                SimpleDateFormat txt_mm = new SimpleDateFormat("MM");
                                SimpleDateFormat txt_YY = new SimpleDateFormat("yyyy");


                                Date dateupdt = null;
                                try {
                                    dateupdt = txt_DT.parse(values);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    Log.d("vale_txt", java.lang.String.valueOf(e));
                                }
                                java.lang.String dd = txt_dd.format(dateupdt);
                                java.lang.String mm = txt_mm.format(dateupdt);
                                java.lang.String yyyy = txt_YY.format(dateupdt);

                                dobyyyymmdd = yyyy + mm + dd;

                                java.lang.String dremail = Injection.getSharedPreference().getString("dmail");
                                java.lang.String patemail = Injection.getSharedPreference().getString("accountemail");
                                java.lang.String ismode = Injection.getSharedPreference().getString("islive");

                                isVideoCallinProgress = true;

                                Log.d("isVideocall1", java.lang.String.valueOf(isVideoCallinProgress));

                                Intent motionPreview = new Intent(activity, MainActivity.class);
                                motionPreview.putExtra("username", pat_id);
                                motionPreview.putExtra("password", dobyyyymmdd);
                                motionPreview.putExtra("appid", "");
                                motionPreview.putExtra("drid", Constant.doctorid);
                                motionPreview.putExtra("dremail", dremail);
                                motionPreview.putExtra("patname", pat_name);
                                motionPreview.putExtra("patgender", gender);
                                motionPreview.putExtra("patemail", patemail);
                                motionPreview.putExtra("patage", pat_age);
                                motionPreview.putExtra("type", 1);
                                motionPreview.putExtra("token", "");
                                motionPreview.putExtra("tokensecret", "");
                                motionPreview.putExtra("mode", ismode);
                                motionPreview.putExtra("allowtojoin", "1");
                                activity.startActivityForResult(motionPreview, 230);

                            }
                        }, 500);


                    }
                }).setIcon(R.drawable.alert_icon);

                p2palertDialog = builder.create();
                p2palertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        p2palertDialog = null;
                        mCallRingPlayer.stop();
                    }
                });

                if (!isVideoCallinProgress) {

                    if (mCallRingPlayer != null) {
                        if (!mCallRingPlayer.isPlaying()) {
                            mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                            mCallRingPlayer.setLooping(true);
                            mCallRingPlayer.start();
                        }
                    } else {
                        mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                        mCallRingPlayer.setLooping(true);
                        mCallRingPlayer.start();
                    }

                    p2palertDialog.setCancelable(true);
                    p2palertDialog.show();

                }
            }
        });
    }

    private void initPubNub(java.lang.String pub_Key, java.lang.String sub_key) {

        try {
            mPubNub = new Pubnub(pub_Key, sub_key);

        } catch (Exception e) {
            Log.d("Exe", e.getMessage());
            crashlyticsLog(Tag + ":PubNubInitializeException : " + e.getMessage(), 0, Tag);

        }

    }

    /**
     * init PubNub Data Stream
     */

    private final void initPubNubs(java.lang.String channelname) {
        Constant.patid = Injection.getSharedPreference().getString("patid");

        PNConfiguration mPubNubConfig = new PNConfiguration();
        mPubNubConfig.setPublishKey("demo");
        mPubNubConfig.setSubscribeKey("demo");
        mPubNubConfig.setUuid(channelname);
        mPubNubConfig.setSecure(true);
        Log.d("channelname", channelname);
        mPubnub_DataStream = new PubNub(mPubNubConfig);

        mPubnub_DataStream.subscribe().channels(Arrays.asList(channelname)).execute();

        mPubnub_DataStream.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, final PNMessageResult message) {

                try {

                    Log.d("message_val", "message " + message.getMessage());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject messageObj = new JSONObject(java.lang.String.valueOf(message.getMessage()));
                                boolean is_patient = messageObj.has("patient_id");

                                if (is_patient) {
                                    java.lang.String patient_id = messageObj.getString("patient_id");
                                    Constant.patid = Injection.getSharedPreference().getString("patid");


                                    if (patient_id.equals(Constant.patid)) {


                                        java.lang.String dstate = messageObj.getString("dstate");
                                        if (dstate.equals("0")) {
                                            Injection.getSharedPreference().put("isuserrestricted", false);
                                            FragmentDrawer.applyUserRestriction(false);
                                            int orientation = activity.getResources().getConfiguration().orientation;

                                        } else if (dstate.equals("1")) {
                                            Injection.getSharedPreference().put("isuserrestricted", true);
                                            FragmentDrawer.applyUserRestriction(true);
                                            clearAllUIViews();
                                            deleteAllFiles();
                                            int orientation = activity.getResources().getConfiguration().orientation;
                                        }
                                    }

                                }


                            } catch (Exception e) {

                            }

                        }
                    });


                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                    Log.d("msg", java.lang.String.valueOf(e));
                }


            }

            @Override
            public void presence(PubNub pub, PNPresenceEventResult presence) {
                Log.d(TAG, "presence " + presence.toString());
            }
        });

    }

    /**
     * clear All textviews
     */

    private static void clearAllUIViews() {

        tvSPO.setText("-");
        tvBPM.setText("-");
        tvRR.setText("-");
        tvTemp.setText("-");
        tvTime.setText("");
        txtBpmData.setText("-");
        txtSpoData.setText("-");
        txtSpoTime.setText("");
        txtBpmTime.setText("");
        txtPiData.setText("");
        tvROXIndex.setText("");
        txtRpmData.setText("");
        txtRpmTime.setText("");
        bar_graph.setVisibility(View.GONE);
        relSensorColor.setBackground(null);
        ivBatteryLevel.setVisibility(View.GONE);
        txtTempData.setText("");
        txtTempTime.setText("");
        txtOffset.setText("");

    }

    /**
     * init Channel & Subscribed to  PubNub Channel
     */
    private final void initChannel(List<java.lang.String> channellistes) {
        mPubnub_DataStream.subscribe().channels(channellistes).withPresence().execute();
        mPubnub_DataStream.hereNow().channels(channellistes).async(new PNCallback<PNHereNowResult>() {
            @Override
            public void onResponse(final PNHereNowResult result, PNStatus status) {
                if (!status.isError()) {
                } else {
                }
            }
        });
    }

    public static boolean checkDeviceExist(java.lang.String mac_id) {
        db.open();
        boolean exist = db.getdeviceexist(mac_id) > 0;
        return exist;
    }

    public void gpsLocation() {
        checkLocation();
    }

    static int[] addElement(int[] a, int e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    public void publish(java.lang.String firmwarename, java.lang.String temperature, java.lang.String fwversion, float pi_val) {

        try {
            java.lang.String temp = temperature;

            Log.d("FWDatasPublish", temp + " , " + pi_val);

            if (!temp.equals("0.0")) {

                boolean is_patient = Injection.getSharedPreference().getBoolean("patreg");
                if (is_patient) {
                    if (pat_id.length() != 0)
                        publishOxyValuestoCloud(temp, getEpochTime(), pat_id, "", "", "", "", java.lang.String.valueOf(pi_val), "", Constant.convertCelciusToFerenhit(temp));
                }

            }
        } catch (Exception e) {
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:" + e.getMessage(), 0, Tag);
        }

    }

    public void publishSample() {

        try {
            java.lang.String clientid = Injection.getSharedPreference().getString("acode");
            Constant.patid = Injection.getSharedPreference().getString("patid");

            java.lang.String pubnub_channel = "get_settings_" + clientid.toLowerCase() + "_" + Constant.patid.toLowerCase();

            if (pat_id.length() == 0)
                pat_id = Constant.patid;

            JSONObject jsonData = new JSONObject();

            try {
                jsonData.put("patient_id", pat_id);
                jsonData.put("dstate", "1");
                jsonData.put("mode", "4");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mPubNub.publish(pubnub_channel, jsonData, new BasicCallback());
        } catch (Exception e) {
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:" + e.getMessage(), 0, Tag);
        }
    }

    public static class PublishtoCloud extends AsyncTask<java.lang.String, Void, java.lang.String> {
        java.lang.String url = null;

        public PublishtoCloud(java.lang.String _url) {
            url = _url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected java.lang.String doInBackground(java.lang.String... params) {
            java.lang.String data = null;
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60000);
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Content-Type", "application/json");
                HttpResponse response = httpclient.execute(httpget);

                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    data = EntityUtils.toString(entity);
                }

            } catch (Exception ex) {
            }

            return data;
        }

        @Override
        protected void onPostExecute(java.lang.String result) {
            super.onPostExecute(result);

        }
    }

    public static void publishtoCloud(java.lang.String dtype, java.lang.String ddata, java.lang.String dtimestamp, java.lang.String date) {

        if (pat_id.length() == 0)
            pat_id = Constant.patid;
        java.lang.String acode = Injection.getSharedPreference().getString("acode");
        if (acode.length() != 0) {
            java.lang.String api = Constant.cloudBaseUrl + Constant.updateDataApi + pat_id + "&did=" + getDeviceId_2() + "&ddata=" + ddata + "&acode=" + acode + "&dtype=" + dtype + "&dtimestamp=" + dtimestamp + "&date=" + date;
            new PublishtoCloud(api).execute();
        }
    }

    protected static void requestPermissions(java.lang.String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 3);

    }

    public static void sendTempMessage( java.lang.String a_val) {

        try {
            db.getalldoctors();

            java.lang.String dr_name = Injection.getSharedPreference().getString("slctdr");
            java.lang.String dr_mobno = Injection.getSharedPreference().getString("slctdrno");
            Injection.getSharedPreference().getString("slctdrmail");

            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
            java.lang.String timenew = dateFormat.format(date);

            java.lang.String strAlert =  "Dear " + dr_name + "Threshold Breach ! " + pat_id+ "/"+ txtPatName.getText().toString() +  " ,  Temperature  - " + a_val + "  @ " + timenew + " Live Monitoring Link - https://livemonitor.example";

            sendMessage(dr_mobno, strAlert);
            mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
            if (!isVideoCallinProgress)
                mPlayer2.start();

        } catch (Exception e) {

        }
    }

}
