package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.async.DrVideoCallStatus;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener,
        View.OnLongClickListener,
        GoogleApiClient.ConnectionCallbacks {


    Dialog dialog;
    private static Activity activity;


    private static String pat_id = "";
    private static String TAG = "HomeActivity";
    private static AlertDialog p2palertDialog;
    private static AlertDialog alertDialog;
    public static DrVideoCallStatus.DrVideoCallStatusListener<String> drVideoCallStatusListener;
    public static ProgressDialog prgDialog;
    private static SubscribeCallback telecallback;
    static String token = null;
    static String token_secret = null;
    private static MediaPlayer mCallRingPlayer = null;
    private PubNub mPubnubTele_DataStream;
    Date slotdates;
    SimpleDateFormat sdftime;



    /**
     * Looks for this patient's entry (matched on pat_id) in the appointment JSON array and decides
     * whether to book a new appointment with Constant.doctorid. It books when the patient's
     * details list is empty, or when none of its entries is a confirmed video call with this
     * doctor on the same calendar day as onlineDate. Otherwise it shows an alert. A null
     * SetAppointment does nothing at all, and the progress dialog is left as it is.
     */
    private void checkAppointmentCount(String SetAppointment,Date onlineDate){

        if (SetAppointment != null){
            try{
                ArrayList<HashMap> resultlist = new ArrayList<HashMap>();
                ArrayList<HashMap> appointmentlist = new ArrayList<HashMap>();
                JSONArray jarray = new JSONArray(SetAppointment);
                if (jarray.length() >0){
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);

                        if (c.has("mr_number")){

                            if (c.getString("mr_number").contentEquals(pat_id)){

                                JSONArray details = c.getJSONArray("details");
                                if(details.length()==0)
                                {
                                    String acode = Injection.getSharedPreference().getString("acode");
                                    String email = Injection.getSharedPreference().getString("accountemail");
                                    new BookAppointment(Constant.doctorid,acode,email,token,token_secret).execute();
                                }
                                else
                                {
                                    for (int j = 0; j < details.length(); j++) {
                                        JSONObject jobj = details.getJSONObject(j);
                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("status", "" + jobj.getString("status"));
                                        map.put("token", "" + jobj.getString("token"));
                                        String time = "";
                                        SimpleDateFormat isoformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                                        SimpleDateFormat isoformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.ENGLISH);
                                        isoformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        // The slot arrives as "yyyy-MM-dd HH:mm:ss". A "Z" is
                                        // appended and the space is replaced so that it fits the
                                        // ISO pattern, for example "yyyy-MM-dd HH:mm:ss" becomes
                                        // "yyyy-MM-ddTHH:mm:ssZ". If the entry has no slot, time
                                        // is just "Z". Both parses then throw, and the outer catch
                                        // ends the whole scan.
                                        if (jobj.has("slot")) {
                                            time = jobj.getString("slot");
                                            time = (time + "Z").replace(" ", "T");
                                        }
                                        // Whole-second slots parse with isoformat. Slots carrying
                                        // six fractional digits fail that parse and are retried
                                        // with the microsecond pattern in isoformat1.
                                        try {
                                            slotdates = isoformat.parse(time);
                                        } catch (ParseException e) {
                                            Log.e(TAG, "" + e.getMessage());
                                            slotdates = isoformat1.parse(time);
                                        }
                                        map.put("slot", "" + isoformat.format(slotdates));

                                        String withdoc;
                                        if (jobj.has("with_doctor_id")) {
                                            withdoc = jobj.getString("with_doctor_id");
                                        } else
                                            withdoc = "";
                                        map.put("doctor_id", "" + withdoc);
                                        map.put("onlinedate", "" + sdftime.format(onlineDate));


                                        // Only entries whose doctor id matches Constant.doctorid
                                        // and whose trimmed type is "video_call" count. An entry
                                        // without with_doctor_id gets an empty id and never
                                        // matches, unless doctorid is empty too.
                                        if(withdoc.contentEquals(Constant.doctorid) && jobj.getString("type").trim().contentEquals("video_call")) {
                                            map.put("type", "Video Call");
                                            String inmode = jobj.getString("status");

                                            if(inmode.trim().contentEquals("confirmed")) {

                                            // Days are compared as "yyyy-MM-dd" strings, so the
                                            // time of day is ignored. Tomorrow is checked first,
                                            // so a slot dated tomorrow goes into appointmentlist
                                            // and never into resultlist.
                                            Date currntdate = Constant.incrementDateByOne(onlineDate);

                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                                            Log.d(TAG, "current Date = " +sdftime.format(onlineDate));
                                            Log.d(TAG, "check date = " +sdftime.format(slotdates));
                                            // A slot on the day after onlineDate is only collected
                                            // here. It does not block a new booking.
                                            if(sdf.format(currntdate).contentEquals(sdf.format(slotdates)))
                                            {
                                                Log.d(TAG, "TOMORROW");
                                                map.put("appointmentid", jobj.getString("id"));
                                                appointmentlist.add(map);
                                            }
                                            else if(sdf.format(onlineDate).contentEquals(sdf.format(slotdates)))
                                            {
                                                Log.d(TAG, "TODAY");
                                                String appointmentdoc = Injection.getSharedPreference().getString("dmail");
                                                String Appmt_id =jobj.getString("id");
                                                map.put("appointmentid", jobj.getString("id"));

                                                resultlist.add(map);
                                            }
                                        }
                                        }

                                        // The booking decision is made once, after the last entry
                                        // has been examined, so every entry has had a chance to
                                        // add to resultlist first.
                                        if(j==details.length()-1)
                                        {
                                            if(resultlist.size()<1)
                                            {
                                                String acode = Injection.getSharedPreference().getString("acode");
                                                String email = Injection.getSharedPreference().getString("accountemail");
                                                new BookAppointment(Constant.doctorid,acode,email,token,token_secret).execute();
                                            }
                                            else
                                            {
                                                showAlert("Already you have appointment!!", String.valueOf(activity), -1);
                                            }
                                        }


                                    }
                                }


                            }

                        }
                    }
                }

                // Both lists are local and only their sizes are logged. Nothing outside this
                // method reads them.
                Log.d(TAG, "Appointment Array Size = " +resultlist.size()+", "+appointmentlist.size());
            }catch (JSONException e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            catch (Exception e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            finally{
                hideProgressDialog();
            }

        }

    }

    /**
     * For this patient, this method examines only the first details entry. If that entry is a
     * confirmed video call with Constant.doctorid slotted for the same day as date, it starts
     * DrVideoCallStatus with the stored token, token secret and emails. An empty details list
     * starts P2PCallStatus with status 0 instead. A slot dated tomorrow only logs.
     */
    private void setVideoCard(String SetAppointment,Date date)
    {
        if (SetAppointment != null) {
            try {
                ArrayList<HashMap> resultlist = new ArrayList<HashMap>();
                ArrayList<HashMap> appointmentlist = new ArrayList<HashMap>();
                JSONArray jarray = new JSONArray(SetAppointment);
                if(jarray.length()>0) {
                    SimpleDateFormat isoformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                    SimpleDateFormat isoformat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.ENGLISH);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);

                        if (c.has("mr_number")) {

                            if (c.getString("mr_number").contentEquals(pat_id)) {

                                JSONArray details = c.getJSONArray("details");
                                if (details.length() == 0) {
                                    String email = Injection.getSharedPreference().getString("accountemail");
                                    String dmail = Injection.getSharedPreference().getString("dmail");
                                    String docid = Injection.getSharedPreference().getString("doctorid");
                                    String acode = Injection.getSharedPreference().getString("acode");
                                    // These lines refresh the static token and token_secret from
                                    // shared preferences before the async call. Later calls that
                                    // read these fields then see the stored values.
                                    token = Injection.getSharedPreference().getString("token");
                                    token_secret = Injection.getSharedPreference().getString("tokensecret");
                                    new P2PCallStatus(docid, acode, email, token, token_secret, dmail, 0).execute();
                                } else {
                                    // only the first appointment entry is checked
                                    for (int j = 0; j < details.length(); j++) {
                                        // Because of this guard, entries after index 0 are skipped
                                        // even though the loop runs over the whole array.
                                        if (j < 1) {
                                            JSONObject jobj = details.getJSONObject(j);
                                            HashMap<String, String> map = new HashMap<>();


                                            String time = "";

                                            // The GMT zone is set on the shared isoformat on every
                                            // pass. The same formatter parses the slot and formats
                                            // it back into map.
                                            isoformat.setTimeZone(TimeZone.getTimeZone("GMT"));

                                            map.put("status", "" + jobj.getString("status"));
                                            map.put("token", "" + jobj.getString("token"));
                                            if (jobj.has("slot")) {
                                                time = jobj.getString("slot");
                                                time = (time + "Z").replace(" ", "T");
                                            }

                                            try {

                                                slotdates = isoformat.parse(time);
                                            } catch (ParseException e) {
                                                Log.e(TAG, "" + e.getMessage());
                                                slotdates = isoformat1.parse(time);
                                            }
                                            map.put("slot", "" + isoformat.format(slotdates));

                                            String withdoc;
                                            if (jobj.has("with_doctor_id")) {
                                                withdoc = jobj.getString("with_doctor_id");
                                            } else
                                                withdoc = "";
                                            map.put("doctor_id", "" + withdoc);
                                            map.put("onlinedate", "" + sdftime.format(date));

                                            String doctids = Constant.doctorid;
                                            Log.d("doctroids",""+doctids+" , "+withdoc);
                                            if (withdoc.contentEquals(doctids) && jobj.getString("type").trim().contentEquals("video_call")) {
                                                map.put("type", "Video Call");
                                                String inmode = jobj.getString("status");

                                                if (inmode.trim().contentEquals("confirmed")) {

                                                    // As in checkAppointmentCount, the tomorrow check
                                                    // runs before the today check. Both compare
                                                    // "yyyy-MM-dd" strings.
                                                    Date currntdate = Constant.incrementDateByOne(date);

                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                                                    Log.d(TAG, "current Date = " + sdftime.format(date));
                                                    Log.d(TAG, "check date = " + sdftime.format(slotdates));
                                                    if (sdf.format(currntdate).contentEquals(sdf.format(slotdates))) {
                                                        Log.d(TAG, "TOMORROW");
                                                    } else if (sdf.format(date).contentEquals(sdf.format(slotdates))) {
                                                        Log.d(TAG, "TODAY");
                                                        String appointmentdoc = Injection.getSharedPreference().getString("dmail");
                                                        String Appmt_id = jobj.getString("id");
                                                        String email = Injection.getSharedPreference().getString("accountemail");
                                                        token = Injection.getSharedPreference().getString("token");
                                                        token_secret = Injection.getSharedPreference().getString("tokensecret");
                                                        Log.d("video call status token", "token loaded: " + (token != null));
                                                        // drVideoCallStatusListener is a public static
                                                        // field. It is passed as it stands at this moment
                                                        // and may be null if no one has assigned it yet.
                                                        new DrVideoCallStatus(activity, token, token_secret, email, doctids, appointmentdoc, Appmt_id, drVideoCallStatusListener).execute();
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }

                            }

                        }
                    }
                }
                Log.d(TAG, "Appointment Array Size = " +resultlist.size()+", "+appointmentlist.size());
            }catch (JSONException e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            catch (Exception e ){

                Log.e(TAG, "" + e.getMessage());
                hideProgressDialog();
            }
            finally{
                hideProgressDialog();
            }
        }
    }

    /**
     * The method is static, so it can be called from async classes. It is a no-op when prgbar is
     * null or not showing.
     */
    public static void hideProgressDialog() {
        if (prgbar != null) {
            if (prgbar.isShowing()) {
                prgbar.dismiss();
            }
        }
    }

    /**
     * Creates the PubNub client with TLS and uses channelName both as the client UUID and as the
     * single channel it subscribes to. Its listener reacts to JSON messages that have a "message"
     * key.
     */
    private final void initTelePubNubs(String channelName) {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setPublishKey(Constant.pubnub_publishkey);
        pnConfiguration.setSubscribeKey(Constant.pubnub_subscribekey);
        pnConfiguration.setUuid(channelName);
        pnConfiguration.setSecure(true);
        Log.d("channelname", channelName);
        mPubnubTele_DataStream = new PubNub(pnConfiguration);
        mPubnubTele_DataStream.subscribe().channels(Arrays.asList(channelName)).execute();

        // The callback is stored in a static field. It is attached to the client only at the end
        // of this method.
        telecallback = new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {


                try {

                    String demail1 = Injection.getSharedPreference().getString("dmail");
                    Log.d("message_tele", "message " + message.getMessage()+" - "+demail1);
                    // The dialogs and media player touched below are UI objects, so message
                    // handling is moved onto the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(message.getMessage()));
                                // Messages without a "message" key are ignored. Malformed JSON is
                                // only printed.
                                if (jsonObject.has("message")) {
                                    if (alertDialog == null) {
                                        String senderemail = "";
                                        String vmessage = jsonObject.getString("message");
                                        if (jsonObject.has("sender")) {
                                            senderemail = jsonObject.getString("sender");
                                        }
                                        if (vmessage.equals("cancel_ecall")) {
                                        } else if (vmessage.equals("pick") && (senderemail.equals(demail1))) {

                                            // The p2palertDialog null check keeps a repeated
                                            // "pick" from stacking a second call prompt.
                                            if (p2palertDialog == null) {
                                                String msg = "Doctor is like to connect video call please join!!";
                                                Log.d("dialogsh1", "dialogsh");
                                                showP2PVideoCallAlert(msg, "", 1);
                                            }

                                        } else if (vmessage.equals("cancel") && (senderemail.equals(demail1))) {
                                            // a cancel from the doctor needs no action here
                                        } else if (vmessage.equals("peer-room-ended")) {

                                            String demail = Injection.getSharedPreference().getString("dmail");
                                            String docid = Injection.getSharedPreference().getString("doctorid");
                                            String email = Injection.getSharedPreference().getString("accountemail");
                                            String acode = Injection.getSharedPreference().getString("acode");
                                            token = Injection.getSharedPreference().getString("token");
                                            token_secret = Injection.getSharedPreference().getString("tokensecret");
                                            // The call status is refreshed only when a connection
                                            // is present. Without one, a room-ended event is
                                            // dropped.
                                            if (isInternetPresent()) {
                                                new getP2PCallStatus(docid, acode, email, token, token_secret, demail).execute();
                                            }

                                        }
                                    }else{

                                        // This path runs when another alert is already open. The
                                        // alert is closed, the ringtone stops and a progress
                                        // dialog is shown. The message is then handled after 500
                                        // ms. It requires mCallRingPlayer and prgDialog to be
                                        // non-null, or the handler throws.
                                        if (p2palertDialog == null) {
                                            alertDialog.cancel();
                                            alertDialog = null;
                                            mCallRingPlayer.stop();
                                            prgDialog.show();

                                            // The values are copied into final locals so that the
                                            // delayed Runnable can read them after this block has
                                            // returned.
                                            final String finalMessage = jsonObject.getString("message");
                                            String finalSenderemail = "";
                                            if (jsonObject.has("sender")) {
                                                finalSenderemail = jsonObject.getString("sender");
                                            }
                                            final String finalSenderemail1 = finalSenderemail;
                                            // new Handler() with no Looper argument binds to the
                                            // current thread's Looper. That thread is the main one
                                            // here, because of runOnUiThread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {


                                                    prgDialog.dismiss();
                                                    if (finalMessage.equals("cancel_ecall")) {
                                                    } else if (finalMessage.equals("pick") && (finalSenderemail1.equals(demail1))) {

                                                        // In this delayed path, "pick" shows the prompt only
                                                        // when a P2P alert object already exists and is
                                                        // hidden.
                                                        if (p2palertDialog != null) {
                                                            if (!p2palertDialog.isShowing()) {
                                                                String msg = "Doctor is like to connect video call please join!!";
                                                                showP2PVideoCallAlert(msg, "", 1);
                                                                Log.d("dialogsh", "dialogsh");
                                                            }
                                                        }
                                                    } else if (finalMessage.equals("cancel") && (finalSenderemail1.equals(demail1))) {
                                                        // a cancel from the doctor needs no action here
                                                    } else if (finalMessage.equals("peer-room-ended")) {

                                                        String demail = Injection.getSharedPreference().getString("dmail");
                                                        String docid = Injection.getSharedPreference().getString("doctorid");
                                                        String email = Injection.getSharedPreference().getString("accountemail");
                                                        String acode = Injection.getSharedPreference().getString("acode");
                                                        token = Injection.getSharedPreference().getString("token");
                                                        token_secret = Injection.getSharedPreference().getString("tokensecret");
                                                        if (isInternetPresent()) {
                                                            new getP2PCallStatus(docid, acode, email, token, token_secret, demail).execute();
                                                        }

                                                    }


                                                }
                                            }, 500);
                                        }

                                    }


                                }
                            }catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });

                }catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                    Log.d("msg",""+e);
                }

                }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                Log.d(TAG, "presence " + presence.toString());
            }
        };

        mPubnubTele_DataStream.addListener(telecallback);
    }

    /**
     * Subscribes the existing client to extra channels with presence, so join and leave events
     * reach presence(). initTelePubNubs must have run first, because mPubnubTele_DataStream is
     * null until then.
     */
    private final void initTeleChannel(List<String> channellist) {

        mPubnubTele_DataStream.subscribe().channels(channellist).withPresence().execute();
        // The hereNow result is requested, but neither the error branch nor the success branch
        // does anything with it.
        mPubnubTele_DataStream.hereNow()
                .channels(channellist).async(new PNCallback<PNHereNowResult>() {
                    @Override
                    public void onResponse(PNHereNowResult result, PNStatus status) {
                        if (status.isError()) {

                        } else {

                        }
                    }
                });

    }
}
