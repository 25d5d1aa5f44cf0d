package com.lorverio.ivital;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.data.DataParser;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.pubnub.api.Pubnub;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity
        implements BleController.StateListener,
                View.OnClickListener,
                FragmentDrawer.FragmentDrawerListener,View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks{

    private static String Tag = "HomeScreen";
    private static String TAG = "HomeActivity";
    private DataParser mDataParser;
    private BpmOperation bpm_operation;
    private SpoOperation spo_operation;
    private boolean plotSpoData , plotBpmData;
    public static TextView txtSpoData, txtSpoTime, txtBpmData, txtBpmTime, txtPiData, txtRpmData, txtRpmTime;
    private static boolean isVideoCallinProgress=false;
    ArrayList<String> spoDropCheckList,bpmDropCheckList;
    int typeSpo, typeBpm;
    boolean isSpoDrop, isSpoHigh, isBpmDrop, isBpmHigh;
    private static MediaPlayer mPlayer2;
    private static Activity activity;
    public static ProgressBar spo_prg,bpm_prg;
    private static ProgressBar bar_graph;
    private static TextView tvSPO, tvBPM, tvROXIndex, tvRR;
    private static SharedPreferences mSharedPreferences;
    private Pubnub mPubNub;

    /**
     * Builds the parser whose callback handles each oximeter sample. The callback may arrive off
     * the UI thread, so all handling is posted to the UI thread before views are touched.
     */
    private void startDataParser() {

        mDataParser = new DataParser(new DataParser.onPackageReceivedListener() {
            @Override
            public void onOxiParamsChanged(final DataParser.OxiParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String spoData = String.valueOf(params.getSpoVal());
                        final String bpmData = String.valueOf(params.getBbpmVal());
                        final String piData = String.valueOf(params.getPi());
                        final String currentTime = getCurrentTime();
                        final String timestamp = getCurrentMillies();
                        final String date = getDate(Long.parseLong(timestamp));
                        updateOxiParams(currentTime, spoData, bpmData, piData);

                        // A PI of "127.127" or "127.0", or a BPM or SpO2 of "127" or "0", flags
                        // the oximeter as disconnected. The fields are then overwritten with "-"
                        // after updateOxiParams has already shown the raw values. Only readings
                        // outside these values reach the database and the drop check.
                        if(piData.equals("127.127") || piData.equals("127.0")){
                            Constant.spo2disconnected = true;
                            bar_graph.setVisibility(View.GONE);
                            updateOxiParams("", "-", "-", "");
                        }else{
                            if(bpmData.equals("127") || bpmData.equals("0") || spoData.equals("127") || spoData.equals("0")){
                                Constant.spo2disconnected = true;
                                bar_graph.setVisibility(View.GONE);
                                updateOxiParams("", "-", "-", "");
                            }else{
                                Constant.spo2disconnected = false;
                                insertOxiParamsinDb(spoData,bpmData,piData,timestamp,date);
                                checkDataDrop(spoData,bpmData);
                            }
                        }

                        // Alarm evaluation is skipped for the same two PI values but not for the
                        // "127"/"0" SpO2 or BPM cases, so those values can still reach the
                        // threshold comparisons below.
                        if(!piData.equals("127.127")){
                            if(!piData.equals("127.0")){
                                // This nested runOnUiThread is queued after the current UI-thread
                                // task. The BPM block below it therefore runs first and reads
                                // mSharedPreferences as already assigned by an earlier reading; on
                                // the very first reading that field may still be unset.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
                                        // Escalation and snooze durations default to 5000 when not
                                        // stored. The min and max default to 50 and 100, so with
                                        // defaults a SpO2 of 100 already counts as high.
                                        int spoescalationsec = mSharedPreferences.getInt("spoescalationsec", 5000);
                                        int sposnoozesec = mSharedPreferences.getInt("sposnoozesec", 5000);
                                        boolean spoescalation = mSharedPreferences.getBoolean("spoescalation",false);
                                        boolean sposnooze = mSharedPreferences.getBoolean("sposnooze",false);
                                        Float spomin = mSharedPreferences.getFloat("spomin",50);
                                        Float spomax = mSharedPreferences.getFloat("spomax",100);
                                        Log.d("spo2value", String.valueOf(spoData)+"<,>"+spomin+","+spomax);
                                        // With snooze enabled, an operation starts only while
                                        // Constant.spo_snooze is true. With snooze disabled, every
                                        // out-of-range reading starts a new SpoOperation. Both
                                        // bounds are inclusive: a value equal to spomin or spomax
                                        // triggers.
                                        if(spoescalation){
                                            if(sposnooze){
                                                Log.d("spo_value1", String.valueOf(Constant.spo_snooze));
                                                if(Constant.spo_snooze){
                                                    Constant.spo_snz_dur = sposnoozesec;
                                                    if(Float.parseFloat(spoData) >= spomax){
                                                        spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                        spo_operation.execute();
                                                    }
                                                    else if(Float.parseFloat(spoData) <= spomin){
                                                        spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                        spo_operation.execute();
                                                    }else{
                                                        // An in-range reading re-arms both the high and low
                                                        // message flags so the next excursion can report
                                                        // again.
                                                        Constant.spo_high_msg = true;
                                                        Constant.spo_low_msg = true;
                                                    }
                                                }

                                            }else{
                                                if(Float.parseFloat(spoData) >= spomax){
                                                    spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                    spo_operation.execute();
                                                }
                                                else if(Float.parseFloat(spoData) <= spomin){
                                                    spo_operation = new SpoOperation(spoescalationsec,sposnoozesec,spoescalation,sposnooze,spomin,spomax,spoData);
                                                    spo_operation.execute();
                                                }else{
                                                    Constant.spo_high_msg = true;
                                                    Constant.spo_low_msg = true;
                                                }
                                            }
                                        }

                                    }
                                }

                                );


                                /*---------------------- BPM Data ----------------------*/

                                int bpmescalationsec = mSharedPreferences.getInt("bpmescalationsec", 5000);
                                int bpmsnoozesec = mSharedPreferences.getInt("bpmsnoozesec", 5000);
                                boolean bpmescalation = mSharedPreferences.getBoolean("bpmescalation",false);
                                boolean bpmsnooze = mSharedPreferences.getBoolean("bpmsnooze",false);
                                Float bpmmin = mSharedPreferences.getFloat("bpmmin",50);
                                Float bpmmax = mSharedPreferences.getFloat("bpmmax",100);
                                Log.d("bpmvalue",bpmData+"<,>"+bpmmin+","+bpmmax);
                                // Mirrors the SpO2 branch. Each out-of-range reading replaces
                                // bpm_operation with a new task and does not cancel the previous
                                // one.
                                if(bpmescalation){
                                    if(bpmsnooze){
                                        if(Constant.bpm_snooze){
                                            Constant.bpm_snz_dur = bpmsnoozesec;
                                            if(Float.parseFloat(bpmData) >= bpmmax){
                                                bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                                bpm_operation.execute();
                                            }
                                            else if(Float.parseFloat(bpmData) <= bpmmin){
                                                bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                                bpm_operation.execute();
                                            }else{
                                                // An in-range reading re-arms both BPM message
                                                // flags.
                                                Constant.bpm_low_msg = true;
                                                Constant.bpm_high_msg = true;
                                            }
                                        }
                                    }else{
                                        if(Float.parseFloat(bpmData) >= bpmmax){
                                            bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                            bpm_operation.execute();
                                        }
                                        else if(Float.parseFloat(bpmData) <= bpmmin){
                                            bpm_operation = new BpmOperation(bpmescalationsec,bpmsnoozesec,bpmescalation,bpmsnooze,bpmmin,bpmmax,bpmData);
                                            bpm_operation.execute();
                                        }else{
                                            Constant.bpm_low_msg = true;
                                            Constant.bpm_high_msg = true;
                                        }
                                    }
                                }

                            }
                        }

                    }
                });

            }
        });
        mDataParser.start();
    }

    /**
     * Tracks recent SpO2 and BPM values in string lists and raises an alert on sudden swings. Both
     * lists must be initialised before the first call; values must parse as floats.
     */
    private void checkDataDrop(String spo2, String bpm) {

        float spoval = Float.parseFloat(spo2);
        if(spoDropCheckList.size() < 9)
        {
            if(spoDropCheckList.size() == 0)
            {
                spoDropCheckList.add(String.valueOf(spoval));
            }
            else if(spoDropCheckList.size()>0)
            {
                // The previous reading minus the current one above 20 marks a fall of more than 20
                // points, for example 95 then 70 gives 25. The alert only fires if the opposite
                // jump was also flagged by the prior reading, so a swing down right after a swing
                // up counts as a fluctuation.
                if(Float.parseFloat(spoDropCheckList.get(spoDropCheckList.size()-1))-spoval > 20)
                {
                    isSpoHigh = true;
                    if(isSpoDrop && isSpoHigh) {
                        // A new MediaPlayer is created for each alert and assigned to the shared
                        // static field. The sound is suppressed during a video call, but the
                        // dialog is still shown.
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isSpoHigh = false;
                }

                // A negative difference below -20 marks a rise of more than 20 points, for example
                // 70 then 95 gives -25. Each flag is cleared as soon as one step fails its own
                // test, so the pair fires only for back-to-back swings in opposite directions.
                if(Float.parseFloat(spoDropCheckList.get(spoDropCheckList.size()-1))-spoval < -20)
                {
                    isSpoDrop = true;
                    if(isSpoDrop && isSpoHigh) {
                        Log.d("datafluctuate","true");
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isSpoDrop = false;
                }
                // Appending at size() is the same as a plain add. The window grows by one per
                // reading until it holds nine, and that reaches the else branch above.
                spoDropCheckList.add(spoDropCheckList.size(),String.valueOf(spoval));
            }
        }
        else
        {

            // Once nine readings are held, the newest is compared only with the ninth stored one
            // (index 8), and the list is then emptied whatever the difference, so the next reading
            // starts a fresh window of up to nine.
            float diff = Float.parseFloat(spoDropCheckList.get(8)) - spoval;
            if(diff > 0)
            {
                if(diff > 20)
                {
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected","");
                    spoDropCheckList = new ArrayList<String>();
                }
                else
                {
                    spoDropCheckList = new ArrayList<String>();
                }
            }
            else if(diff < 0)
            {
                if(diff < -20)
                {
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected","");
                    spoDropCheckList = new ArrayList<String>();
                }
                else
                {
                    spoDropCheckList = new ArrayList<String>();
                }
            }
            else
            {
                spoDropCheckList = new ArrayList<String>();
            }
        }


        float bpmval = Float.parseFloat(bpm);
        Log.d("bpmval", String.valueOf(bpmval));
        Log.d("bpmvallen", String.valueOf(bpmDropCheckList.size()));
        if(bpmDropCheckList.size() < 9)
        {
            if(bpmDropCheckList.size() == 0)
            {
                bpmDropCheckList.add(String.valueOf(bpmval));
            }
            else if(bpmDropCheckList.size()>0)
            {
                // Unlike the SpO2 checks, the BPM step checks use 20 inclusively, so a change of
                // exactly 20 beats sets the flag.
                if(Float.parseFloat(bpmDropCheckList.get(bpmDropCheckList.size()-1))-bpmval >= 20)
                {
                    isBpmHigh = true;
                    if(isBpmDrop && isBpmHigh) {
                        Log.d("datafluctuate","true");
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isBpmHigh = false;
                }

                if(Float.parseFloat(bpmDropCheckList.get(bpmDropCheckList.size()-1))-bpmval <= -20)
                {
                    isBpmDrop = true;
                    if(isBpmDrop && isBpmHigh) {
                        Log.d("datafluctuate","true");
                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                        if(!isVideoCallinProgress){
                            mPlayer2.start();
                        }
                        showDisconnectAlert("Something Went Worng, Do You want send feedback!!","drop");
                    }
                }
                else
                {
                    isBpmDrop = false;
                }
                bpmDropCheckList.add(bpmDropCheckList.size(),String.valueOf(bpmval));
            }
        }
        else
        {

            Log.d("bpmvallen", String.valueOf(bpmDropCheckList.size()));
            Log.d("bpmval2", String.valueOf(bpmval));
            Log.d("bpmval3", String.valueOf(bpmDropCheckList.get(8)));
            // Same nine-reading window as for SpO2: only the gap to the ninth stored value is
            // tested, and the list is replaced by an empty one on every path. The alert text here
            // still reads "SPO2 Disconnected".
            float diff = Float.parseFloat(bpmDropCheckList.get(8)) - bpmval;
            Log.d("bpmval4", String.valueOf(diff));
            if(diff > 0)
            {
                if(diff > 20)
                {
                    Log.d("Drop","true");
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected ","");
                    bpmDropCheckList = new ArrayList<String>();
                }
                else
                {
                    bpmDropCheckList = new ArrayList<String>();
                }
            }
            else if(diff < 0)
            {
                if(diff < -20)
                {
                    Log.d("Drop","true");
                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                    if(!isVideoCallinProgress){
                        mPlayer2.start();
                    }
                    showDisconnectAlert(activity.getResources().getString(R.string.organization)+"-SPO2 Disconnected ","");
                    bpmDropCheckList = new ArrayList<String>();
                }
                else
                {
                    bpmDropCheckList = new ArrayList<String>();
                }
            }
            else
            {
                bpmDropCheckList = new ArrayList<String>();
            }
        }

    }

    /**
     * Sends one sample only for a registered patient with a non-empty acode, both to PubNub and to
     * the server.
     */
    public void publishOxyValuestoCloud(String dtemp, String timestamp, String patid, String spo, String bpm, String pi, String rps, String tempoffset, String rox, String ftemp ) {

        try {
            boolean isPatReg=Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", String.valueOf(isPatReg));
            if(isPatReg){
                String acode=Injection.getSharedPreference().getString("acode");
                if(acode.length() != 0) {
                    // The channel name depends on the stored acode lowercased, while the payload
                    // "code" keeps its original case.
                    String channelName="receive_hub_data_"+acode.toLowerCase();
                    Log.d("channelname", channelName);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("patientID", patid);
                        params.put("temp", dtemp);
                        params.put("tempf", ftemp);
                        params.put("o2", spo);
                        params.put("bpm", bpm);
                        params.put("rr", rps);
                        params.put("pi", pi);
                        params.put("timeStamp", timestamp);
                        // The "°C" suffix is stripped so the offset is sent as a bare number
                        // string, for example "0.5 °C" becomes "0.5".
                        params.put("tempoffset", tempoffset.replace("°C", "").trim());
                        params.put("hub_name", "ivital");
                        params.put("hub_color", "FFFFFF");
                        params.put("code", acode);
                        params.put("rox",rox);
                        params.put("state","0");
                        params.put("type","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("channelpublish",params.toString()+" , "+spo);
                    appendLog(TAG + "publishserverinputready - "+params.toString());
                    // Samples whose SpO2 string is "127" or "255" are built and logged but not
                    // sent. The PubNub publish and the server post both depend on this check.
                    if(!spo.equals("127") && !spo.equals("255")){
                        mPubNub.publish(channelName, params, new BasicCallback());

                        try {
                            new PublishtoServer(params).execute();
                            appendLog(TAG + "publishserverinput - "+params.toString());
                        } catch (Exception e) {
                            appendLog(TAG + "publishserverexc - "+e.getMessage());
                        }
                    }

                }
            }

        } catch (Exception e) {
            appendLog(TAG + "publishserverPubnubException:input - " + e.getMessage());
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:"+e.getMessage(), 0, Tag);
        }
    }

    /**
     * A static variant of publishOxyValuestoCloud with the same payload. It sends only to the
     * server, not to PubNub, so it needs no instance or mPubNub.
     */
    public static void publishFWValuestoCloud(String dtemp, String timestamp, String patid, String spo, String bpm, String pi, String rps, String tempoffset, String rox, String ftemp ) {

        try {
            boolean isPatReg=Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", String.valueOf(isPatReg));
            if(isPatReg){
                String acode=Injection.getSharedPreference().getString("acode");
                if(acode.length() != 0) {
                    String channelName="receive_hub_data_"+acode.toLowerCase();
                    Log.d("channelname", channelName);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("patientID", patid);
                        params.put("temp", dtemp);
                        params.put("tempf", ftemp);
                        params.put("o2", spo);
                        params.put("bpm", bpm);
                        params.put("rr", rps);
                        params.put("pi", pi);
                        params.put("timeStamp", timestamp);
                        params.put("tempoffset", tempoffset.replace("°C", "").trim());
                        params.put("hub_name", "ivital");
                        params.put("hub_color", "FFFFFF");
                        params.put("code", acode);
                        params.put("rox",rox);
                        params.put("state","0");
                        params.put("type","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("channelpublish",params.toString());
                    appendLog(TAG + "publishserverinputready - "+params.toString());
                    if(!spo.equals("127") && !spo.equals("255")){
                        try {
                            new PublishtoServer(params).execute();
                            appendLog(TAG + "publishserverinput - "+params.toString());
                        } catch (Exception e) {
                            appendLog(TAG + "publishserverexc - "+e.getMessage());
                        }
                    }
                }
            }

        } catch (Exception e) {
            appendLog(TAG + "publishserverPubnubException:input - " + e.getMessage());
            crashlyticsLog(Tag + ":WebMonitoringUsingPubnubException:"+e.getMessage(), 0, Tag);
        }
    }

    private void insertOxiParamsinDb(String spoData, String bpmData, String piData, String timestamp, String date) {

        try{

            // Each vital is written separately with its own type code, 1 for SpO2 and 2 for BPM,
            // so one excluded value does not block the other.
            if(!spoData.equals("255") && !spoData.equals("127"))
                insertCsvFile(1, getCurrentTime(Long.parseLong(timestamp)), spoData, Long.parseLong(timestamp));

            if(!bpmData.equals("255") && !bpmData.equals("127"))
                insertCsvFile(2, getCurrentTime(Long.parseLong(timestamp)), bpmData, Long.parseLong(timestamp));

        }
        catch (Exception ex)
        {
            crashlyticsLog(Tag + ":DBInsertException : "+ex.getMessage(), 0, Tag);
        }


    }

    /**
     * Shows the latest values on screen; exceptions are reported and do not propagate.
     */
    private void updateOxiParams(String currentTime, String spoData, String bpmData, String piData) {

        // Restricted users get no display updates at all, including the "-" placeholders.
        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            try {
                String date = getddmmmyyyyformatdate(currentTime);
                // "35.0" and "0" are hidden as well as the disconnected values, so the PI field
                // stays blank for those readings.
                if(piData.equals("127.127") || piData.equals("127.0") || piData.equals("35.0") || piData.equals("0") ){
                    txtPiData.setText("");
                }else{
                    //*Pi data zone*//
                    txtPiData.setText(piData);
                }

                // The BPM display is gated on the SpO2 value, not on BPM, so a valid SpO2 shows
                // whatever BPM arrived, even "0".
                if(!spoData.equals("127") && !spoData.equals("0") && !spoData.equals("255")){
                    txtBpmData.setText(bpmData);
                    txtBpmTime.setText(date);
                    // plotBpmData and plotSpoData act as one-shot flags: one chart point is added,
                    // then the flag is cleared until it is set again elsewhere. Invalid readings
                    // plot 0 with an empty label.
                    if (plotBpmData){
                        addEntry(Float.parseFloat(bpmData), typeBpm, date);
                        tvBPM.setText(String.valueOf(bpmData));
                        plotBpmData = false;
                    }
                }else{
                    // An invalid SpO2 also clears the ROX and respiration fields, since they are
                    // tied to a valid oximeter reading.
                    txtBpmData.setText("-");
                    bpm_prg.setVisibility(View.GONE);
                    tvROXIndex.setText("");
                    txtRpmData.setText("");
                    txtRpmTime.setText("");
                    if (plotBpmData){
                        addEntry(0, typeBpm, "");
                        tvBPM.setText("-");
                        tvRR.setText("-");
                        plotBpmData = false;
                    }
                }

                if(!spoData.equals("127") && !spoData.equals("0") && !spoData.equals("255")){
                    //*Spo data zone*//
                    txtSpoData.setText(spoData);
                    txtSpoTime.setText(date);

                    if (plotSpoData){
                        addEntry(Float.parseFloat(spoData), typeSpo, date);
                        tvSPO.setText(String.valueOf(spoData));
                        plotSpoData = false;
                    }
                }else{
                    txtSpoData.setText("-");
                    spo_prg.setVisibility(View.GONE);
                    if (plotSpoData){
                        addEntry(0, typeSpo, "");
                        tvSPO.setText("-");
                        plotSpoData = false;
                    }
                }
            }
            catch (Exception e)
            {
                crashlyticsLog(Tag + ":ValueUpdateException : "+e.getMessage(), 0, Tag);
            }
        }

    }

}
