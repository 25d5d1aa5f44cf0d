package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.async.CreateLabReport;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener,
        FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {

    private static String TAG = HomeActivity.class.getSimpleName();

    private static Activity activity=null;
    private static final String VERSION = "VERSION";

    static String token = null;
    static String token_secret = null;

    /* Chart Implementation */

    private LineChart mSpoChart;
    private LineChart mBpmChart;
    private LineChart mRRChart;
    private LineChart mTempChart;
    private static TextView tvTime;
    private Thread thread;
    private int[] data;
    private boolean plotSpoData;
    private boolean plotBpmData;
    private boolean plotRRData;
    private boolean plotTempData;
    int typeSpo;
    int typeBpm;
    int typeRR;
    int typeTemp;

    CreateLabReport.CreatingRoomListener<String> createRoomListener;

    /*Add New Entry in Chart*/
    private void addEntry(float value, int type, String time) {

        if(time.length() != 0) {

            tvTime.setText(time);
        }
        /*SPo2 Chart*/
        if (type==typeSpo){
            LineData data = mSpoChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                // The x value is the number of entries already in the set, so points sit at 0, 1,
                // 2 in arrival order.
                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mSpoChart.notifyDataSetChanged();
                // At most 150 points show at once; moving to the entry count keeps the newest
                // point in view.
                mSpoChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mSpoChart.moveViewToX(data.getEntryCount());

            }
        }

        /*BPM Chart*/
        else if (type==typeBpm){
            LineData data = mBpmChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mBpmChart.notifyDataSetChanged();
                mBpmChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mBpmChart.moveViewToX(data.getEntryCount());

            }
        }
        /*RR Chart*/
        else if (type==typeRR){
            LineData data = mRRChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mRRChart.notifyDataSetChanged();
                mRRChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mRRChart.moveViewToX(data.getEntryCount());

            }
        }
        /*Temperature Chart*/
        else if (type == typeTemp){
            LineData data = mTempChart.getData();
            if (data != null) {
                ILineDataSet set = data.getDataSetByIndex(0);
                if (set == null) {
                    set = createSet(type);
                    data.addDataSet(set);
                }

                data.addEntry(new Entry(set.getEntryCount(), value), 0);

                data.notifyDataChanged();
                mTempChart.notifyDataSetChanged();
                mTempChart.setVisibleXRangeMaximum(150);

                // move to the latest entry
                mTempChart.moveViewToX(data.getEntryCount());

            }
        }
    }

    /**
     * Returns null for a type that matches none of the four chart constants.
     */
    private LineDataSet createSet(int type) {
        /*Create Chart for SPo2*/
        if (type==typeSpo) {
            LineDataSet set = new LineDataSet(null, "SpO2 (%)");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(1f);
            set.setColor(Color.YELLOW);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        /*Create Chart for BPm*/
        else if (type==typeBpm) {
            LineDataSet set = new LineDataSet(null, "Heart Rate (Ppm)");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(1f);
            set.setColor(Color.GREEN);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        /*Create Chart for RR*/
        else if (type ==typeRR) {
            LineDataSet set = new LineDataSet(null, "Resp (Rpm)");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(1f);
            set.setColor(Color.RED);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        /*Create Chart for Temp*/
        else if (type == typeTemp) {
            LineDataSet set = new LineDataSet(null, "Temp");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setLineWidth(2f);
            set.setColor(Color.WHITE);
            set.setHighlightEnabled(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2f);

            return set;
        }
        return null;
    }

    /**
     * Starts a thread that raises all four plot flags every 100 ms. An interrupt only lands in the
     * catch and the loop carries on, so the old thread keeps running when a new one starts.
     */
    private void feedMultiple() {

        if (thread != null) {
            thread.interrupt();
        }

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    plotSpoData = true;
                    plotBpmData = true;
                    plotRRData = true;
                    plotTempData = true;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        thread.start();
    }
    private static String          tempf = "";
    private JSONObject full_obj, data_obj, models_obj, model_obj, date_obj, kg_obj, bmi_obj, height_obj, ac_obj, cc_obj, hc_obj,
            temp_obj, spo2_obj, sys_obj, dia_obj, hr_obj, rr_obj, gluco_obj, gluco_fullobj;
    private JSONArray field_array;



    /**
     * Builds the vitals payload for a glucose reading and sends it. The first argument is stored
     * as the mmol value and the second as the mgol value; all other vitals go as empty text except
     * temperature, which takes the shared tempf value.
     */
    private void updateGlucoVitalvalues(String weight,String resu, String type, long time)
    {
        try
        {
            // Time is written in UTC with a literal Z, so a time of 0 ms becomes
            // 1970-01-01T00:00:00.000Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentDateTimeString = sdf.format(new Date(time));
            Constant.patid = Injection.getSharedPreference().getString("patid");
            // These objects are fields reused across calls; they must have been created by
            // clearObject beforehand, or the puts fail with a null reference.
            date_obj.put("name", "date");
            date_obj.put("text", String.valueOf(currentDateTimeString));
            kg_obj.put("name", "weight");
            kg_obj.put("text", "");
            bmi_obj.put("name", "bmi");
            bmi_obj.put("text", "");
            height_obj.put("name", "height");
            height_obj.put("text", "");
            ac_obj.put("name", "arm_circumference");
            ac_obj.put("text", "");
            cc_obj.put("name", "chest_circumference");
            cc_obj.put("text", "");
            hc_obj.put("name", "head_circumference");
            hc_obj.put("text", "");
            temp_obj.put("name", "temperature");
            temp_obj.put("text", tempf);
            hr_obj.put("name", "heart_rate");
            hr_obj.put("text", "");
            rr_obj.put("name", "respiratory_rate");
            rr_obj.put("text", "");
            sys_obj.put("name", "bp_systolic");
            sys_obj.put("text","");
            dia_obj.put("name", "bp_diastolic");
            dia_obj.put("text", "");
            spo2_obj.put("name", "oxygen_saturation");
            spo2_obj.put("text", "");
            gluco_obj.put("mmol_value", weight);
            gluco_obj.put("mgol_value", resu);
            gluco_obj.put("option", type);
            JSONObject gluco_pills = new JSONObject();
            JSONObject gluco_injection = new JSONObject();
            JSONArray pills = new JSONArray();
            JSONArray injection = new JSONArray();
            gluco_obj.put("pills", pills);
            gluco_obj.put("injection", injection);
            String gluco_s = gluco_obj.toString();
            // Double quotes inside the glucose object are turned into single quotes so the whole
            // object can travel as the plain text value of one field.
            gluco_s = gluco_s.replaceAll("\"", "'");
            gluco_fullobj.put("name", "glucometer");
            gluco_fullobj.put("text", gluco_s);
            // The field order is fixed by index: date at 0, then weight, bmi, height, the three
            // circumferences, temperature, heart rate, respiration, systolic, diastolic, oxygen
            // saturation, and the glucose field at 13. The receiver reads the same shape from the
            // BP path, which stops at 12.
            field_array.put(0, date_obj);
            field_array.put(1, kg_obj);
            field_array.put(2, bmi_obj);
            field_array.put(3, height_obj);
            field_array.put(4, ac_obj);
            field_array.put(5, cc_obj);
            field_array.put(6, hc_obj);
            field_array.put(7, temp_obj);
            field_array.put(8, hr_obj);
            field_array.put(9, rr_obj);
            field_array.put(10, sys_obj);
            field_array.put(11, dia_obj);
            field_array.put(12, spo2_obj);
            field_array.put(13, gluco_fullobj);
            model_obj.put("name", "HelChildVitalSigns");
            model_obj.put("Field", field_array);
            models_obj.put("Model", model_obj);
            data_obj.put("Models", models_obj);
            String dmail = Injection.getSharedPreference().getString("dmail");
            String doctorid = Injection.getSharedPreference().getString("doctorid");
            String acode = Injection.getSharedPreference().getString("acode");
            // Exactly one of the three flags is set to 1 to mark which kind of reading this
            // payload carries.
            full_obj.put("is_gulco", "1");
            full_obj.put("is_ecg", "0");
            full_obj.put("is_bp", "0");
            full_obj.put("data", data_obj);
            full_obj.put("account_email", dmail);
            full_obj.put("doctor_id", doctorid);
            full_obj.put("code", acode);
            full_obj.put("mrn", Constant.patid);
            updatedata();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d("exc",e.getMessage());
        }
    }
    /**
     * Builds the vitals payload for a blood pressure reading, filling systolic, diastolic and
     * heart rate and leaving the other vitals empty except temperature.
     */
    private void       updateBPVitalvalues(String systo,String dia, String hr, long time)
    {
        try
        {
            // The field array is rebuilt here so a glucose entry left at index 13 by an earlier
            // glucose upload is not sent with a BP reading.
            field_array = new JSONArray();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentDateTimeString = sdf.format(new Date(time));
            Constant.patid = Injection.getSharedPreference().getString("patid");
            date_obj.put("name", "date");
            date_obj.put("text", String.valueOf(currentDateTimeString));
            kg_obj.put("name", "weight");
            kg_obj.put("text", "");
            bmi_obj.put("name", "bmi");
            bmi_obj.put("text", "");
            height_obj.put("name", "height");
            height_obj.put("text", "");
            ac_obj.put("name", "arm_circumference");
            ac_obj.put("text", "");
            cc_obj.put("name", "chest_circumference");
            cc_obj.put("text", "");
            hc_obj.put("name", "head_circumference");
            hc_obj.put("text", "");
            temp_obj.put("name", "temperature");
            temp_obj.put("text", tempf);
            hr_obj.put("name", "heart_rate");
            hr_obj.put("text", hr);
            rr_obj.put("name", "respiratory_rate");
            rr_obj.put("text", "");
            sys_obj.put("name", "bp_systolic");
            sys_obj.put("text",systo);
            dia_obj.put("name", "bp_diastolic");
            dia_obj.put("text", dia);
            spo2_obj.put("name", "oxygen_saturation");
            spo2_obj.put("text", "");

            field_array.put(0, date_obj);
            field_array.put(1, kg_obj);
            field_array.put(2, bmi_obj);
            field_array.put(3, height_obj);
            field_array.put(4, ac_obj);
            field_array.put(5, cc_obj);
            field_array.put(6, hc_obj);
            field_array.put(7, temp_obj);
            field_array.put(8, hr_obj);
            field_array.put(9, rr_obj);
            field_array.put(10, sys_obj);
            field_array.put(11, dia_obj);
            field_array.put(12, spo2_obj);
            model_obj.put("name", "HelChildVitalSigns");
            model_obj.put("Field", field_array);
            models_obj.put("Model", model_obj);
            data_obj.put("Models", models_obj);
            String dmail = Injection.getSharedPreference().getString("dmail");
            String doctorid = Injection.getSharedPreference().getString("doctorid");
            String acode = Injection.getSharedPreference().getString("acode");
            full_obj.put("is_gulco", "0");
            full_obj.put("is_ecg", "0");
            full_obj.put("is_bp", "1");
            full_obj.put("data", data_obj);
            full_obj.put("account_email", dmail);
            full_obj.put("doctor_id", doctorid);
            full_obj.put("code", acode);
            full_obj.put("mrn", Constant.patid);
            updatedata();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.d("exc",e.getMessage());
        }
    }
    /**
     * Posts full_obj on a background thread. The shared objects are reset only when the reply
     * contains a Document key, so a failed or unrecognised reply leaves the last payload in place
     * for the next build.
     */
    private void updatedata()
    {
        new Thread()
        {
            public void run()
            {
                try {
                    // A Looper is prepared because Toast is shown from this worker thread.
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpClient client = new DefaultHttpClient();
                    // Only the connect timeout is set, at 60000 ms; reading the reply has no limit
                    // set here.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000); //Timeout Limit
                    HttpResponse response;

                    HttpPost post = new HttpPost(Constant.vitalupdateapi);
                    // The token field is read as it stands; it is loaded from preferences only in
                    // uploadPost.
                    post.setHeader("Authorization",token);
                    Log.d("request",String.valueOf(full_obj));
                    StringEntity se = new StringEntity( full_obj.toString());
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(se);
                    response = client.execute(post);

		/*Checking response */
                    if(response!=null){
                        String jsonString = EntityUtils.toString(response.getEntity());

                        JSONObject jsonresponse = new JSONObject(jsonString);
                        Log.d("jsonresponse",jsonString);
                        if (jsonresponse.has("Document")) {
                            // Reset happens before the toast so a following reading builds on
                            // fresh objects.
                            clearObject();
                           Toast.makeText(getApplicationContext(),"Datas Saved!!",Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                catch(Exception e){
                    Log.d("Exe",String.valueOf(e));

                }
            }
        }.start();
    }

    ArrayList<String> arrayAttachId;
    /**
     * Sends the collected attachment ids as one ECG lab report; arrayAttachId must be set before
     * the call or the loop fails.
     */
    private void uploadPost() {

        try {
            String docId = Injection.getSharedPreference().getString("doctorid");

            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArrayLabAttachID = new JSONArray();

            JSONArray jsonArrayTitle = new JSONArray();
            for (String value: arrayAttachId) {
                jsonArrayLabAttachID.put(value);
            }
            jsonArrayTitle.put("ECG");
            jsonArrayTitle.put("ECG Electrocardiogram");

            jsonObject.put("lab_test", jsonArrayTitle);
            jsonObject.put("report", jsonArrayLabAttachID);
            jsonObject.put("description", "");
            jsonObject.put("comments", "");
            jsonObject.put("doctor_id", docId);
            jsonObject.put("title","ECG,ECG Electrocardiogram");


            // The token and secret are refreshed from preferences here and kept in static fields
            // that the upload threads also read.
            token = Injection.getSharedPreference().getString("token");
            token_secret = Injection.getSharedPreference().getString("tokensecret");
            String account_email = Injection.getSharedPreference().getString("accountemail");

            new CreateLabReport(activity,prgbar, token, token_secret, account_email, jsonObject, createRoomListener, null).execute();
        } catch (JSONException ex) {
            Log.e(TAG, "" + ex.getMessage());
            hideProgressDialog();
        }
    }

    private void clearObject()
    {
        full_obj = new JSONObject();
        data_obj = new JSONObject();
        models_obj = new JSONObject();
        model_obj = new JSONObject();
        date_obj = new JSONObject();
        kg_obj = new JSONObject();
        bmi_obj = new JSONObject();
        height_obj = new JSONObject();
        ac_obj = new JSONObject();
        cc_obj = new JSONObject();
        hc_obj = new JSONObject();
        temp_obj = new JSONObject();
        spo2_obj = new JSONObject();
        sys_obj = new JSONObject();
        dia_obj = new JSONObject();
        hr_obj = new JSONObject();
        rr_obj = new JSONObject();
        gluco_obj = new JSONObject();
        gluco_fullobj = new JSONObject();
        field_array = new JSONArray();
    }

    /**
     * Posts the given ECG JSON on a background thread; the reply is parsed only to check it is
     * JSON and is logged, not acted on.
     */
    private void updateecgdata(final JSONObject jso)
    {
        new Thread()
        {
            public void run()
            {
                try {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    HttpClient client = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000); //Timeout Limit
                    HttpResponse response;

                    HttpPost post = new HttpPost(Constant.ecguploadapi);
                    post.setHeader("Authorization",token);
                    Log.d("request",String.valueOf(jso));
                    StringEntity se = new StringEntity( jso.toString());
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(se);
                    response = client.execute(post);

		/*Checking response */
                    if(response!=null){
                        String jsonString = EntityUtils.toString(response.getEntity());

                        JSONObject jsonresponse = new JSONObject(jsonString);
                        Log.d("ecgjsonresponse",jsonString);

                    }
                }
                catch(Exception e){
                    Log.d("Exe",String.valueOf(e));

                }
            }
        }.start();

    }




    /**
     * Maps a file to a content uri, first by looking it up in the external image store by path,
     * then by inserting a new entry when the file exists.
     */
    public static Uri getImageContentUri(Context context, File file) {
        String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {path}, null);

        // A row whose DATA column equals the absolute path already exists, so its id is reused
        // instead of inserting a duplicate entry.
        if (cursor != null && cursor.moveToFirst()) {
            // The cursor is closed only on this branch; when the query returns rows but none is
            // reached, it stays open.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        else if (file.exists()) {
            // On Android 10 and later the file is not inserted at its own path: a new pending
            // entry is created under a random Download subfolder with a PDF type, so the returned
            // uri names a new, empty media row rather than the file on disk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                Uri pdfCollection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues newPdf = new ContentValues();
                newPdf.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
                newPdf.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf");
                newPdf.put(MediaStore.Files.FileColumns.RELATIVE_PATH, "Download/" + UUID.randomUUID().toString());
                newPdf.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri pdfContentUri = resolver.insert(pdfCollection, newPdf);
                // The update clears IS_PENDING across the whole files collection uri with no
                // selection, not only the row just inserted.
                newPdf.clear();
                newPdf.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(pdfCollection, newPdf, null, null);
                return pdfContentUri;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

        }
        else {
            // Returns null when the path is not in the image store and the file is not on disk, so
            // callers must check before using the uri.
            return null;
        }
    }


    /**
     * Type 0 shows a second prompt with folder instructions; type 1 opens the system folder picker
     * with result code 411. Both store the file name in Constant.ecgfilename for use after the
     * result.
     */
    protected void showECGAlert(final String message, Activity activity, int type, String filename) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        final Activity finalActivity = activity;
        builder.setTitle("iVital+").setMessage(message).setIcon(getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    Constant.ecgfilename = filename;

                    String msg2 = "Please browse (Downloads --------> ivital) and click ( USE THIS FOLDER -------> ALLOW ) on upcomming screen";
                    showECGAlert(msg2, finalActivity,1,filename);
                }
                else if (type == 1) {

                    Constant.ecgfilename = filename;

                    Intent intent = null;
                    StorageManager sm = (StorageManager) finalActivity.getSystemService(Context.STORAGE_SERVICE);
                    // The intent is created only on Android 10 and later; below that it stays null
                    // and the next line throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                        }
                    }

                    Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

                    String scheme = uri.toString();
                    Log.d(TAG, "INITIAL_URI scheme: "+scheme);

                    // point the document picker at the Download/ivital folder
                    scheme = scheme.replace("/root/", "/Download/ivital/");

                    scheme += "%3ADownload";

                    uri = Uri.parse(scheme);

                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

                    Log.d(TAG, "uri: " + uri.toString());

                    finalActivity.startActivityForResult(intent, 411);

                }

                dialog.dismiss();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }).setIcon(R.drawable.alert_icon).show();
    }


    /**
     * Matches both capitalisations of the name prefix; a null name throws.
     */
    private static boolean isOmronBPM(String deviceName) {
        return deviceName.contains("BLESmart_") || deviceName.contains("BLEsmart_");
    }

}
