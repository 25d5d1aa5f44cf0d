/*
 * Shows the records of one saved file. onCreate binds the views, copies the registered patient's
 * details from shared preferences into Constant statics, reads the type, file path and date
 * extras, and places a FileDataFragment built with that type. The graph icon opens a line or
 * scatter chart for the same file, with a value range chosen by type. The share icon sends the
 * file along with a patient summary built from those Constant fields, and back returns result 0.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.fragment.FileDataFragment;
import com.lorverio.ivital.graph.LineGraphActivity;
import com.lorverio.ivital.graph.ScatterChartActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;
import com.lorverio.ivital.textview.Mediumtextview;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("ALL")
public class FileCsvParsedList extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private ImageView iv_graph, iv_back, iv_share;
    private FrameLayout fl_datalist;

    private Mediumtextview mMtv_navititle;

    ScatterChart scatterChart;

    ScatterDataSet scatterDataSet;
    ScatterData scatterData;
    /**
     * Raw list filled by getEntries with BarEntry objects.
     */
    ArrayList scatterEntries;
    private String filePath, mDate;
    /**
     * Holds -1 until onCreate reads the extra. onClick branches on the values 0 to 6 and does
     * nothing for any other value.
     */
    private int type = -1;

    /**
     * Reloaded from the application context on each graph click, before the range limits are read.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Name of the preferences file that holds the per-type minimum and maximum limits.
     */
    private static final String NAME = "com.lorverio.ivital";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parsedlist);

        // Views must be bound first, because declarations attaches listeners to them.
        findviewbyid();
        declarations();

        activity = this;
        // type and mDate are read before fragmentSetup, which builds the fragment from type and
        // the title from mDate.
        type = getIntent().getExtras().getInt("type");
        filePath = getIntent().getExtras().getString("filepath");
        mDate = getIntent().getExtras().getString("date");

        Log.d("typeinfp", String.valueOf(type));

        hideProgressbar();

        fragmentSetup();
    }

    private void fragmentSetup() {

        mMtv_navititle.setText("Data Record (" + mDate + ")");

        // The fragment receives the type through its constructor, and replace removes anything
        // already in the container.
        FileDataFragment mFileDataFragment = new FileDataFragment(type);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //add the fragment view to the container
        fragmentTransaction.replace(R.id.fl_datalist, mFileDataFragment);
        fragmentTransaction.commit();
    }

    private void declarations() {

        iv_graph.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        //Patient details update
        if (Constant.checkPatientRegistered()) {
            final SharedPreferenceManager sharedPreference = Injection.getSharedPreference();

            String gen = sharedPreference.getString("gen");
            String patdob = sharedPreference.getString("patdob");

            // Stored code "0" maps to Male and "1" to Female. Any other code leaves pat_gender as
            // it was.
            if (gen.equals("0")) {
                Constant.pat_gender = ("Male");
            } else if (gen.equals("1")) {
                Constant.pat_gender = ("Female");
            }

            String dob = "";

            // An empty stored date of birth leaves dob empty. The parse below then throws and is
            // caught, date stays null, and the age is not updated.
            if(patdob.length() != 0 ){
                // The stored value is parsed as a long and formatted as day-month-year, matching
                // dateFormat below.
                dob = epochToDateString(Long.parseLong(patdob),"dd-MM-yyyy");
            }

            Log.d("values", dob);

            // date calculation
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat Date_Sdf = new SimpleDateFormat("dd");
            SimpleDateFormat Month_Sdf = new SimpleDateFormat("MM");
            SimpleDateFormat Year_Sdf = new SimpleDateFormat("yyyy");
            Date date = null;
            try {
                date = dateFormat.parse(dob);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("vale_txt", String.valueOf(e));
            }

            // For a dob of "05-03-1990", getAge receives the strings "05", "03" and "1990".
            if (date != null) {
                String Date = Date_Sdf.format(date);
                String Month = Month_Sdf.format(date);
                String Year = Year_Sdf.format(date);

                Calendar today = Calendar.getInstance();
                today.set(Integer.parseInt(Year), Integer.parseInt(Month), Integer.parseInt(Date));
                Constant.pat_age = String.valueOf(getAge(Date, Month, Year));
            }
            // These four values, together with age and gender, make up the text of the share
            // message.
            Constant.patname = sharedPreference.getString("patname");
            Constant.patid = (sharedPreference.getString("patid"));
            Constant.drname = (sharedPreference.getString("slctdr"));
            Constant.bed_no = (sharedPreference.getString("bedno"));

        }

    }

    private void findviewbyid() {

        fl_datalist = (FrameLayout) findViewById(R.id.fl_datalist);

        iv_graph = (ImageView) findViewById(R.id.graph_btn);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        iv_share = (ImageView) findViewById(R.id.share_btn);
        mMtv_navititle = (Mediumtextview) findViewById(R.id.txt_navititle);



    }

    @Override
    public void onClick(View v) {

        // Types 0 to 3 read their chart range from preferences with defaults, and types 4 to 6 use
        // fixed ranges. The type is sent to the chart as a string.
        if (v == iv_graph) {

            if (type == 0) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                // The defaults 28 and 40 apply only when these keys were never stored.
                Float Fwmin = mSharedPreferences.getFloat("fwmin", 28);
                Float Fwmax = mSharedPreferences.getFloat("fwmax", 40);

                Intent intent = new Intent(activity, LineGraphActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "0");
                intent.putExtra("min", Fwmin);
                intent.putExtra("max", Fwmax);
                intent.putExtra("filepath", filePath);
                startActivity(intent);

            } else if (type == 1) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                // For example, with no stored spomin the chart gets a minimum of 50.
                Float SpoMin = mSharedPreferences.getFloat("spomin", 50);
                Float SpoMax = mSharedPreferences.getFloat("spomax", 100);

                Intent intent = new Intent(activity, LineGraphActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "1");
                intent.putExtra("min", SpoMin);
                intent.putExtra("max", SpoMax);
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            } else if (type == 2) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                Float HrMin = mSharedPreferences.getFloat("bpmmin", 20);
                Float HrMax = mSharedPreferences.getFloat("bpmmax", 200);

                Intent intent = new Intent(activity, LineGraphActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "2");
                intent.putExtra("min", HrMin);
                intent.putExtra("max", HrMax);
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            } else if (type == 3) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                Float RpmMin = mSharedPreferences.getFloat("rpmmin", 1);
                Float RpmMax = mSharedPreferences.getFloat("rpmmax", 50);

                Intent intent = new Intent(activity, LineGraphActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "3");
                intent.putExtra("min", RpmMin);
                intent.putExtra("max", RpmMax);
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            } else if (type == 4) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                // A fixed range is parsed from text into the same float extras the other branches
                // send.
                String RespMin = "1.0";
                String RespMax = "150.0";

                Intent intent = new Intent(activity, LineGraphActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "4");
                intent.putExtra("min", Float.parseFloat(RespMin));
                intent.putExtra("max", Float.parseFloat(RespMax));
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            } else if (type == 5) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                String RespMin = "40.0";
                String RespMax = "650.0";

                // Types 5 and 6 open the scatter chart instead of the line chart.
                Intent intent = new Intent(activity, ScatterChartActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "5");
                intent.putExtra("min", Float.parseFloat(RespMin));
                intent.putExtra("max", Float.parseFloat(RespMax));
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            } else if (type == 6) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);

                String RespMin = "0.0";
                String RespMax = "350.0";

                Intent intent = new Intent(activity, ScatterChartActivity.class);
                intent.putExtra("timestamp", "");
                intent.putExtra("type", "6");
                intent.putExtra("min", Float.parseFloat(RespMin));
                intent.putExtra("max", Float.parseFloat(RespMax));
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            }
        } else if (v == iv_back) {
            setResult(0);
            finish();
        } else if (v == iv_share) {
            // Sharing requires a registered patient, because the message body reads the Constant
            // fields filled in declarations.
            if (Constant.checkPatientRegistered()) {
                Intent mShareIntent = new Intent(Intent.ACTION_SEND);
                // Declaring any MIME type lets the chooser list every app that accepts
                // ACTION_SEND.
                mShareIntent.setType("*/*");
                mShareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
                mShareIntent.putExtra(Intent.EXTRA_SUBJECT, "iVital+");
                mShareIntent.putExtra(Intent.EXTRA_TEXT, "Name - " + Constant.patname + " " +
                        ",  ID - " + Constant.patid + " " +
                        ",  Age / Sex - " + Constant.pat_age + " / " + Constant.pat_gender + " " +
                        ",  Doctor Name - " + Constant.drname + " " +
                        ", Bed No - " + Constant.bed_no);


                File filelocation = new File(filePath);

                // The authority is the package name plus ".provider". It must match a FileProvider
                // the app declares whose paths include this file, or getUriForFile throws
                // IllegalArgumentException.
                Uri path =
                        FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider",
                                filelocation);

                mShareIntent.putExtra(Intent.EXTRA_STREAM, path);
                startActivity(Intent.createChooser(mShareIntent, "Send mail..."));
                Log.d("time7", getCurrentTime());
            } else {
                showSnackBar(getResources().getString(R.string.register));
            }
        }
    }

    /**
     * Replaces scatterEntries with a new list of six fixed BarEntry objects. scatterChart and its
     * data set are not touched here.
     */
    private void getEntries() {
        scatterEntries = new ArrayList<>();

        scatterEntries.add(new BarEntry(2f, 0));
        scatterEntries.add(new BarEntry(4f, 1));
        scatterEntries.add(new BarEntry(6f, 1));
        scatterEntries.add(new BarEntry(8f, 3));
        scatterEntries.add(new BarEntry(7f, 4));
        scatterEntries.add(new BarEntry(3f, 3));

    }


    /**
     * Gives the same outcome as the back icon: result 0, then finish.
     */
    @Override
    public void onBackPressed() {
        setResult(0);
        finish();
    }
}
