package com.lorverio.ivital;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.acgluco.BloodPressureMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurementUnit;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.views.Wave;
import com.lorverio.ivital.views.WavePleth;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Home screen. Handles incoming sensor callbacks for fever thermometer, pleth wave,
 * blood pressure and glucose readings, updating the views, saving CSV rows and
 * publishing to the cloud when enabled.
 */
public class HomeActivity extends BaseActivity
        implements BleController.StateListener, View.OnClickListener,
        FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
        GoogleApiClient.ConnectionCallbacks {

    private static Activity activity;
    public static Wave wave;
    public static WavePleth wavePleth;
    public static TextView tvSystolic;
    public static TextView tvDiastolic;
    public static TextView txtTemperatureScale;
    public static TextView tvBGM;
    private static TextView tvBGMUnit;
    private static ImageView ivBGMStatus;
    private static TextView tvBGMStatus;
    public static RelativeLayout rlBPConnection, rlBGMConnection;
    private static SharedPreferences mSharedPreferences;
    private static String pat_id = "";
    private static ProgressBar bar_graph;
    private static androidx.appcompat.app.AlertDialog outofRangeDialog = null;
    private static androidx.appcompat.app.AlertDialog bgmDialog = null;
    private int[] data;
    byte[] value;
    private static String hexPlethysmograph = "";
    private final DateFormat dateFormat;

    @Override
    public void onOfflineFeverwatchData(String strTempCelcius,String sync_date) {

        if(outofRangeDialog != null)
        {
            if(outofRangeDialog.isShowing())
            {
                outofRangeDialog.dismiss();
            }
        }


        // The same preference file is read through mSharedPreferences here and written through
        // Injection.getSharedPreference() below. Keep both pointing at the same store so that
        // "lastsync" stays consistent.
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);

        boolean isFahrenheit = mSharedPreferences.getBoolean("temp_scale", false);

        String sync = mSharedPreferences.getString("lastsync","");

        // The pattern mixes HH with a. The parse further down uses hh with a, so the same
        // sync_date string can resolve to different hours in the two places.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");

        Date lastsync = null;
        try {
            // An empty or malformed "lastsync", which is the case on the first run, throws
            // ParseException here. The hour-gap check is then skipped, but execution continues.
            lastsync = format.parse(sync);

            System.out.println(lastsync);

            Date currentdate = format.parse(sync_date);

            Log.d("diffminutes2",sync + " , " + sync_date);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(currentdate);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(lastsync);


            long duration = cal1.getTimeInMillis() - cal2.getTimeInMillis();

            Log.d("diffminutes3",String.valueOf(cal1.getTimeInMillis()) + " , " + cal2.getTimeInMillis());

            // Integer division truncates toward zero. For example, 3,599,999 ms gives 59 minutes,
            // so no alert is shown.
            long diffminutes = (duration / (60 * 1000));

            Log.d("diffminutes",String.valueOf(diffminutes));

            // Warn when the reading is an hour or more away from the last sync, either way
            if(diffminutes < 0)
            {
                if(Math.abs(diffminutes) >= 60 )
                {
                    showSyncAlert();
                }
            }else{
                if(diffminutes >= 60)
                {
                    showSyncAlert();
                }
            }



        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Stored before the publish checks below, which compare against the value read earlier
        // into sync. The same sync_date arriving twice therefore does not publish twice.
        Injection.getSharedPreference().put("lastsync",sync_date);
        String offsetValue;
        String finalTemparature;
        if (isFahrenheit) {
            txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureinfer));
            // 30 is the default index into the offset table. A stored index outside that table's
            // bounds throws ArrayIndexOutOfBoundsException.
            int intOffsetF = mSharedPreferences.getInt("offsetf", 30);

            offsetValue = Constant.fahrenheitOffsets[intOffsetF];


            // Table entries are strings with a unit suffix. The suffix is stripped before parsing,
            // so an entry with any other suffix fails Float.parseFloat.
            float floatoffsetF = Float.parseFloat(offsetValue.replace("°F", "").trim());
            // Only the offset is in Fahrenheit while the reading stays in Celsius.
            // finalTemparature is still converted with convertCelciusToFerenhit for display.
            float floatData = Float.parseFloat(strTempCelcius) +  floatoffsetF;
            Log.d("temp1",String.valueOf(floatData));

            String timestamp = getEpochTime(sync_date);
            // "##.##" keeps at most two decimals and drops trailing zeros, for example 36.50
            // becomes "36.5". The text follows the default locale, so the decimal separator may be
            // a comma, which later breaks Float.parseFloat.
            DecimalFormat formatters = new DecimalFormat("##.##");
            finalTemparature = formatters.format(floatData);
            if (Injection.getSharedPreference().getBoolean("remote_monitor")) {
                // Publishing happens only when this reading's timestamp differs from the last
                // stored sync time.
                if(!sync.equals(sync_date)) {
                    publish("0", String.valueOf(floatData), String.valueOf(timestamp),floatoffsetF);
                    publishtoCloud("0", String.valueOf(floatData), String.valueOf(timestamp), getDate());
                }
            }
            updateFeverWatchData(sync_date, Constant.convertCelciusToFerenhit(finalTemparature),0);
        } else {
            txtTemperatureScale.setText(activity.getResources().getString(R.string.temperatureincelcius));
            int intOffsetC = mSharedPreferences.getInt("offsetc", 30);
            offsetValue = Constant.celciusOffsets[intOffsetC];

            float offset = Float.parseFloat(offsetValue.replace("°C", "").trim());


            float floatOffsetC = Float.parseFloat(strTempCelcius) + offset;

            String timestamp = getEpochTime(sync_date);
            DecimalFormat formatters = new DecimalFormat("##.##");
            finalTemparature = formatters.format(floatOffsetC);
            if (Injection.getSharedPreference().getBoolean("remote_monitor")) {
                if(!sync.equals(sync_date)) {
                    publish("0", String.valueOf(floatOffsetC), String.valueOf(timestamp),offset);
                    publishtoCloud("0", String.valueOf(floatOffsetC), String.valueOf(timestamp), getDate());
                }
            }

            Log.d("temp",String.valueOf(floatOffsetC));

            updateFeverWatchData(sync_date,finalTemparature,0);

        }

        Log.d("insertdata", finalTemparature + " type 0");

        SimpleDateFormat formats = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        Date convertedDate = null;

        try {
            convertedDate = formats.parse(sync_date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If the parse above failed, convertedDate is still null here and this line throws
        // NullPointerException.
        long time = convertedDate.getTime();

        // Both branches write the same row: temperature, then its Fahrenheit conversion, then the
        // offset label, separated by "/".
        if (mSharedPreferences.getBoolean("temp_scale", false)) {
            String convertedCelcius = Constant.convertCelciusToFerenhit(finalTemparature);
            insertCsvFile(0, sync_date, finalTemparature + "/" + convertedCelcius + "/" + offsetValue, time);
            Constant.temperatureF = convertedCelcius;
        } else {
            String convertedCelcius = Constant.convertCelciusToFerenhit(finalTemparature);
            insertCsvFile(0, sync_date, finalTemparature + "/" + convertedCelcius + "/" + offsetValue, time);
            Constant.temperatureF = convertedCelcius;
        }

        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
         int    fwescalationsec = mSharedPreferences.getInt("fwescalationsec", 5000);
         int    fwsnoozesec = mSharedPreferences.getInt("fwsnoozesec", 5000);
         boolean fwescalation = mSharedPreferences.getBoolean("fwescalation", false);
         boolean fwsnooze = mSharedPreferences.getBoolean("fwsnooze", false);
         Float    fwmin = mSharedPreferences.getFloat("fwmin", 28.0f);
         Float    fwmax = mSharedPreferences.getFloat("fwmax", 40.0f);

         // The range check only logs. The escalation and snooze settings read above are not used
         // further in this method.
         if(Float.parseFloat(finalTemparature) < fwmin)
         {
             Log.d("temp_less",finalTemparature);
         }else if(Float.parseFloat(finalTemparature) > fwmax)
         {
             Log.d("temp_high",finalTemparature);
         }

    }

    @Override
    public void onPlethWaveReceived(byte[] value) {


        String hexValue = bytesToHexString(value);

        hexValue = hexValue.replace(" ", "");
        // Resets the duplicate filter when sample bytes 6, 8, 10 and 12 all hold 0x40 (decimal 40
        // as a signed byte), so the next packet is always plotted even if it matches the previous
        // one.
        if (String.valueOf(value[8]).equals("40") && String.valueOf(value[6]).equals("40") && String.valueOf(value[10]).equals("40")
                && String.valueOf(value[10]).equals("40") && String.valueOf(value[12]).equals("40")) {
            hexPlethysmograph = "";
        }

        // hexPlethysmograph holds the last packet seen as hex with spaces removed. An empty value
        // means there is nothing to compare against, so this packet is drawn at once.
        if (hexPlethysmograph.length() == 0) {
            hexPlethysmograph = hexValue;

            try {
                Log.d("plotpoints", "[" + (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + "," + (int) value[12] + ","
                        + (int) value[14] + "," + (int) value[16] + "," + (int) value[18]);
                // Plotting and publishing are skipped entirely while the navigation drawer is
                // open, so those samples are lost rather than queued.
                if (!FragmentDrawer.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Even indices 6 to 18 give the seven wave samples and odd indices 7
                            // to 19 give the matching bar values. The packet must therefore hold
                            // at least 20 bytes.
                            String wavepts = (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + ","
                                    + (int) value[12] + "," + (int) value[14] + "," + (int) value[16] + ","
                                    + (int) value[18];
                            String barpts = (int) value[7] + "," + (int) value[9] + "," + (int) value[11] + ","
                                    + (int) value[13] + "," + (int) value[15] + "," + (int) value[17] + ","
                                    + (int) value[19];
                            pat_id = Injection.getSharedPreference().getString("patid");
                            if (Injection.getSharedPreference().getBoolean("patreg")) {
                                if (pat_id.length() != 0) {
                                    publishPulseValuestoCloud(getEpochTime(), pat_id, barpts, wavepts);
                                }
                            }
                            if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                                int orientation = getResources().getConfiguration().orientation;

                                // Landscape feeds wavePleth and portrait feeds wave. Any other
                                // orientation value draws nothing.
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    // Bytes are signed, so raw values above 127 reach addAmp as
                                    // negatives, for example 0xC8 becomes -56.
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                    wavePleth.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                }
                                else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                    wave.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                }

                            }

                        }
                    });
                }

            } catch (Exception e) {
                Log.d("waveexception", e.getMessage());
            }


        } else {
            // A packet identical to the previous one is skipped: nothing is plotted or published
            // for it.
            if (hexPlethysmograph.equals(hexValue)) {
                hexPlethysmograph = hexValue;
            } else {
                try {
                    hexPlethysmograph = hexValue;
                    Log.d("plotpoints", "[" + (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + "," + (int) value[12] + ","
                            + (int) value[14] + "," + (int) value[16] + "," + (int) value[18]);
                    if (!FragmentDrawer.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                String wavepts = (int) value[6] + "," + (int) value[8] + "," + (int) value[10] + ","
                                        + (int) value[12] + "," + (int) value[14] + "," + (int) value[16] + ","
                                        + (int) value[18];
                                String barpts = (int) value[7] + "," + (int) value[9] + "," + (int) value[11] + ","
                                        + (int) value[13] + "," + (int) value[15] + "," + (int) value[17] + ","
                                        + (int) value[19];
                                pat_id = Injection.getSharedPreference().getString("patid");
                                if (Injection.getSharedPreference().getBoolean("patreg")) {
                                    if (pat_id.length() != 0) {
                                        publishPulseValuestoCloud(getEpochTime(), pat_id, barpts, wavepts);
                                    }
                                }
                                if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                                    int orientation = getResources().getConfiguration().orientation;
                                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                        wavePleth.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[6])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[8])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[10])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[12])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[14])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[16])));
                                        wave.addAmp(Integer.parseInt(String.valueOf(value[18])));
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("waveexception", e.getMessage());
                }
            }

        }

        // Throws ArrayIndexOutOfBoundsException when the hex string lacks the "2396" marker or
        // ends with it, since split leaves no element at index 1. That exception is outside the
        // try blocks above.
        String[] values = hexValue.split("2396");
        String strWaveData = values[1];

        Log.d("wavedata", hexValue + " - " + Arrays.toString(value));

        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            bar_graph.setVisibility(View.VISIBLE);
            // Each setProgress overwrites the one before it, so only value[19] stays on the bar
            // once the calls finish.
            bar_graph.setProgress(value[7]);
            bar_graph.setProgress(value[9]);
            bar_graph.setProgress(value[11]);
            bar_graph.setProgress(value[13]);
            bar_graph.setProgress(value[15]);
            bar_graph.setProgress(value[17]);
            bar_graph.setProgress(value[19]);
        }

    }

    @Override
    public void onBPReceiveData(String strSystolic, String strDiastolic, String strPJScore) {
        tvSystolic.setText(strSystolic);
        tvDiastolic.setText(strDiastolic);
        // One millisecond timestamp is used for both the CSV time label and the stored value, so
        // the two always match.
        String timeStamp = getCurrentMillies();
        insertCsvFile(6, getCurrentTime(Long.valueOf(timeStamp)), strSystolic + "/" + strDiastolic + "/" + strPJScore, Long.valueOf(timeStamp));

        if (Injection.getSharedPreference().getBoolean("patreg")) {
            updateBPVitalvalues(strSystolic, strDiastolic, strPJScore, Long.valueOf(timeStamp));
        }

    }

    @Override
    public void onBGMConnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " Glucose Meter Connected");
        tvBGMStatus.setText("Connected");
        createCsvFile(5);
        Log.d("BGM", "Connected");
        rlBGMConnection.setBackgroundResource(R.drawable.greenmode);
    }

    @Override
    public void onBGMDisconnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " Glucose Meter Disconnected");
        Log.d("BGM", "Disconnected");
        rlBGMConnection.setBackgroundResource(R.drawable.redmode);
        ivBGMStatus.setVisibility(View.GONE);
        tvBGMStatus.setText("");
        tvBGM.setText("");
    }

    @Override
    public void onBGMDeviceReady() {
        Log.d("BGM", "Ready");
        ivBGMStatus.setVisibility(View.VISIBLE);
        ivBGMStatus.setBackgroundResource(com.lorverio.ivital.R.drawable.bgm_v_1);
        tvBGMStatus.setText(getResources().getString(com.lorverio.ivital.R.string.insertteststrip));
    }

    @Override
    public void onBGMServicesDiscovered() {
        Log.d("BGM", "Service Discovered");
    }


    @Override
    public void onBGMTakeBlood() {
        ivBGMStatus.setVisibility(View.VISIBLE);
        ivBGMStatus.setBackgroundResource(com.lorverio.ivital.R.drawable.bgm_v_2);
        tvBGMStatus.setText(getResources().getString(com.lorverio.ivital.R.string.inserttestblood));
    }

    @Override
    public void onBGMReceiveData(String strInMmol, String strInMgDl) {

            tvBGM.setVisibility(View.VISIBLE);
            ivBGMStatus.setVisibility(View.GONE);
            tvBGMStatus.setVisibility(View.GONE);


            // The "BGMUnit" flag set to true means mg/dL is shown. Otherwise mmol/L is shown.
            boolean check = Injection.getSharedPreference().getBoolean("BGMUnit");

            if (check) {
                tvBGM.setText(strInMgDl);
                tvBGMUnit.setText(activity.getResources().getString(R.string.mgdl));
            } else if (!check) {
                tvBGM.setText(strInMmol);
                tvBGMUnit.setText(activity.getResources().getString(R.string.mmol));
            }

            long timeStamp = System.currentTimeMillis();

            // Here the dialog gets the device-independent current time. The measurement path below
            // passes the parsed measurement timestamp instead.
            showBGMDialog(activity,strInMmol,strInMgDl,timeStamp);
    }

    @Override
    public void onBGMError() {
        ivBGMStatus.setVisibility(View.GONE);
        tvBGMStatus.setText("Error");
    }

    @Override
    public void onBGMCountDown(String strCountDown) {
        ivBGMStatus.setVisibility(View.GONE);
        tvBGMStatus.setText(strCountDown);

    }

    @Override
    public void onBPMeasurementReceiveData(Serializable serializableMeasurement) {
        BloodPressureMeasurement measurement = (BloodPressureMeasurement) serializableMeasurement;

        // The cast comes before this check. A null argument casts without error, but a
        // non-BloodPressureMeasurement object throws ClassCastException before the check is
        // reached.
        if (measurement == null)
            return;

        String systolic = String.format(Locale.ENGLISH, "%.0f", measurement.systolic);
        String diastolic = String.format(Locale.ENGLISH, "%.0f", measurement.diastolic);
        String pulseRate = String.format(Locale.ENGLISH, "%.0f", measurement.pulseRate);
        // The timestamp is formatted and then parsed back with the same dateFormat, so its
        // precision is cut to what that format keeps.
        String timestamp = String.format(Locale.ENGLISH, "%s", dateFormat.format(measurement.timestamp));

        tvSystolic.setText(systolic);
        tvDiastolic.setText(diastolic);

        Date date = null;
        // Stays 0 if the parse fails, in which case the CSV row and the cloud update get the epoch
        // time.
        long timeStamp = 0;
        try {
            date = dateFormat.parse(timestamp);
            timeStamp = date.getTime();
            System.out.println("Date in milli :: " + timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String sync_dataModified = getCurrentTime(Long.valueOf(timeStamp));


        // Called on connect, on ready and again here before each insert, so the CSV file is in
        // place before the row is written.
        createCsvFile(6);
        insertCsvFile(6, sync_dataModified, systolic + "/" + diastolic + "/" + pulseRate, timeStamp);
        if (Injection.getSharedPreference().getBoolean("patreg")) {
            updateBPVitalvalues(systolic, diastolic, pulseRate, timeStamp);
        }

    }

    @Override
    public void onBGMMeasurementReceiveData(Serializable serializableMeasurement) {
        GlucoseMeasurement measurement = (GlucoseMeasurement) serializableMeasurement;
        if(measurement != null) {

            tvBGM.setVisibility(View.VISIBLE);
            ivBGMStatus.setVisibility(View.GONE);
            tvBGMStatus.setVisibility(View.GONE);

            float value = measurement.value;
            String valueInFloat = String.format(Locale.ENGLISH, "%.1f", measurement.value);
            String units = String.format(Locale.ENGLISH, "%s", measurement.unit == GlucoseMeasurementUnit.MmolPerLiter ? "mmol/L" : "mg/dL");
            String timestamp = String.format(Locale.ENGLISH, "%s", dateFormat.format(measurement.timestamp));

            Log.d("glucometerval", String.valueOf(value));
            try {

                long timeStamp = 0;
                try {
                    Date  date = dateFormat.parse(timestamp);
                    timeStamp = date.getTime();
                    System.out.println("Date in milli :: " + timeStamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both stay empty for any unit other than these two. The unit string is always one
                // of them because of the ternary above.
                String strInMmol = "";
                String strInMgDl = "";

                if (units.equals("mmol/L")) {
                    strInMmol = valueInFloat;
                    double select = Double.parseDouble(valueInFloat);
                    // Converts using 1 mmol/L = 18.0182 mg/dL. For example, 5.5 mmol/L becomes
                    // 99.1 mg/dL.
                    double mgdl = (select * 18.0182);

                    // Uses the same "##.##" pattern as the temperature, so the output is
                    // locale-formatted and has up to two decimals.
                    strInMgDl = String.valueOf(new DecimalFormat("##.##").format(mgdl));

                } else if (units.equals("mg/dL")) {
                    strInMgDl = valueInFloat;
                    double select = Double.parseDouble(valueInFloat);
                    // 1 mmol/L = 18.0182 mg/dL
                    double mmol = (select / 18.0182);

                    strInMmol = String.valueOf(new DecimalFormat("##.##").format(mmol));
                }

                boolean showInmgdlmmooll = Injection.getSharedPreference().getBoolean("BGMUnit");

                if (showInmgdlmmooll) {
                    tvBGM.setText(strInMgDl);
                    tvBGMUnit.setText(activity.getResources().getString(com.lorverio.ivital.R.string.mgdl));
                } else if (!showInmgdlmmooll) {
                    tvBGM.setText(strInMmol);
                    tvBGMUnit.setText(activity.getResources().getString(com.lorverio.ivital.R.string.mmol));
                }

                long new_timeStamp = System.currentTimeMillis();

                   // Any open dialog is closed first so only one glucose dialog shows at a time.
                   // All three paths then open a new one.
                   if(bgmDialog != null)
                   {

                       if(bgmDialog.isShowing())
                       {
                           bgmDialog.dismiss();
                           showBGMDialog(activity, strInMmol, strInMgDl, timeStamp);
                       }else{
                           showBGMDialog(activity, strInMmol, strInMgDl, timeStamp);
                       }

                   }else{
                       showBGMDialog(activity, strInMmol, strInMgDl, timeStamp);
                   }


            } catch (Exception e) {
                Log.d("bgme1",e.getMessage());
                tvBGM.setText(String.valueOf(valueInFloat));
                tvBGMUnit.setText("BGM ("+units+")");
            }
        }
    }

    @Override
    public void onBPConnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " BP Machine Connected");
        rlBPConnection.setBackgroundResource(R.drawable.greenmode);
        tvDiastolic.setText("");
        tvSystolic.setText("");
        createCsvFile(6);

    }

    @Override
    public void onBPDisconnected() {
        showSnackBar(activity.getResources().getString(R.string.organization) + " BP Machine Disconnected");
        rlBPConnection.setBackgroundResource(R.drawable.redmode);
        tvDiastolic.setText("");
        tvSystolic.setText("");
    }

    @Override
    public void onBPDeviceReady() {
       createCsvFile(6);
    }

}
