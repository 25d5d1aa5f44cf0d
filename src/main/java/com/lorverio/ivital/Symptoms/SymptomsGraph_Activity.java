/*
 * Shows a symptom table and three line charts (SpO2, respiratory rate and temperature) covering up
 * to 14 days, built by a chain of asynchronous requests that onCreate starts at its end.
 * GetSurveyDate supplies a start date. The GetPatientSurvey listener then spreads survey answers
 * by day into array1 to array14, pads them into symptoms1 to symptoms14, and has loadData draw the
 * table after a two-second LoadDataTask wait. When HomeActivity.getVitalDatas returns any values,
 * they are sent one day per DocumentCreate request through addData and the DocumentCreate
 * listener; GetDataRange then fetches readings, which are averaged per day and plotted by
 * setTempData, setspData and setrrData. arraytemp, the arrayN lists and the symptomsN arrays are
 * shared between these callbacks, so each must be filled before the step that reads it, and index
 * i of arraytemp is both column Day i+1 of the table and x = i + 1 on the charts.
 */
package com.lorverio.ivital.Symptoms;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.lorverio.ivital.HomeActivity;
import com.lorverio.ivital.R;
import com.lorverio.ivital.async.employee.DocumentCreate;
import com.lorverio.ivital.async.employee.GetDataRange;
import com.lorverio.ivital.async.employee.GetPatientSurvey;
import com.lorverio.ivital.async.employee.GetSurveyDate;
import com.lorverio.ivital.graph.MyMarkerView;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.videoconsultation.Utilities.Constant;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields shared by anonymous listeners that run one after another as
 * responses arrive, so the order in which those fields are written and read is part of how this
 * activity works.
 */
public class SymptomsGraph_Activity extends AppCompatActivity{


    /**
     * Activity reference kept so the anonymous listeners can build new requests and close progress
     * dialogs without qualifying this.
     */
    Context context;

    /**
     * Each request is given the listener of its own step, and each listener builds the next
     * request: survey date, then survey, then uploads when there are any, then the data range.
     */
    GetPatientSurvey.SetGetGraphPatientSurvey<String> setGetGraphPatientSurveyStatusListener;
    GetSurveyDate.SetGetSurveyDate<String> setGetSurveyDateStatusListener;
    GetDataRange.SetGetDataRange<String> setGetDataRangeStatusListner;
    /**
     * Assigned near the end of onCreate, after GetSurveyDate has started; addData reads this field
     * when it builds a DocumentCreate, so it must be set before addData first runs.
     */
    DocumentCreate.SetDocumentCreateGraph<String> setDocumentCreateStatusListener;

    /**
     * Ordered day strings in yyyy-MM-dd form that the survey handler fills oldest first; position
     * i selects the table column Day i+1 through addStringArray and the chart x value i + 1 in the
     * range handler. Nothing in this class clears it, so every path appends to whatever it already
     * holds.
     */
    ArrayList<String> arraytemp =new ArrayList<>();
    /**
     * firstDate is today and ends every requested range; lastDate is reused as scratch by several
     * date loops and is the fallback start of the vitals range; TAG is the log tag.
     */
    String firstDate=null,lastDate=null,account_id=null,token=null,token_secret=null,path=null,docpath=null,TAG="Result",doctorEmail=null,recordId=null;
    /**
     * Filled in onCreate with today and the 13 days before it, newest first.
     */
    ArrayList<String> getDates = new ArrayList<>();
    /**
     * progressDialog is handed to every network request and closed by their listeners;
     * mProgressBar is a separate spinner shown only while LoadDataTask waits before the table is
     * built.
     */
    ProgressDialog progressDialog,mProgressBar;
    /**
     * Read from preferences and passed to HomeActivity.getVitalDatas with each type code.
     */
    String mrId=null;
    /**
     * Parts of the title text; gender holds the stored code until onCreate turns 0 and 1 into
     * words.
     */
    String Name=null,gender=null,dob=null,age=null;
    /**
     * Shared yyyy-MM-dd formatter for request dates, parsing of server dates and getTimeRemaining.
     * It uses the device's default locale and time zone, and its output must match the server's
     * date strings exactly, because days are paired by string equality.
     */
    SimpleDateFormat  df = new SimpleDateFormat("yyyy-MM-dd") ;
    private LineChart spo2chart,rrchart,feverchart;
    private TextView tvX, tvY;
    TextView tv_rr,tv_temp,tv_spo2;
    /**
     * Symptom table that loadData clears and rebuilds on each call.
     */
    TableLayout mTableLayout;

    /**
     * Rounds averages to at most two decimals with a dot as separator whatever the device locale,
     * so Float.parseFloat can read the text back; for example 98.3333 becomes 98.33, whereas a
     * locale using a comma would produce text parseFloat rejects.
     */
    DecimalFormat formater=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));


    /**
     * Row labels of the symptom table, 16 entries; row k of every day column shows element k of
     * each symptomsN array.
     */
    String[] categoriesList = new String[] { "Sense of smell"
            ,"Sense of taste"
            ,"Fever"
            ,"Dry Cough"
            ,"Fatigue"
            ,"Shortness of Breath"
            ,"Muscle or Joint Pain"
            ,"Sore Throat"
            ,"Headache"
            ,"Chills"
            ,"Vomitting"
            ,"Nasal Congestion"
            ,"Diarrhea"
            ,"Coughing up blood"
            ,"Pink Eye"
            ,"Contact History"};


    /**
     * Column Day 1 of the table with one code per row. All fourteen symptomsN arrays start as 16
     * zeros, which setBorder draws white, so every cell is blank until a survey response replaces
     * an array with a padded 16-element copy of its arrayN list.
     */
    String[] symptoms1 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};
    String[] symptoms2 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms3 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms4 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};



    String[] symptoms5 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms6 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms7 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};



    String[] symptoms8 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms9 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms10 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms11 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms12 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    String[] symptoms13 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};


    /**
     * Last day column; a day position of 14 or more in arraytemp has no array and no column.
     */
    String[] symptoms14 = new String[] { "0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"
            ,"0"};

    /**
     * Per-day collectors: arrayN receives, in arrival order, the codes of answers whose date
     * equals arraytemp position N-1, and is later padded to 16 and copied over symptomsN. The
     * survey handler replaces all fourteen with new empty lists at the start of each response.
     */
    ArrayList<String> array1=new ArrayList<String>();
    ArrayList<String> array2=new ArrayList<String>();
    ArrayList<String> array3=new ArrayList<String>();
    ArrayList<String> array4=new ArrayList<String>();
    ArrayList<String> array5=new ArrayList<String>();
    ArrayList<String> array6=new ArrayList<String>();
    ArrayList<String> array7=new ArrayList<String>();
    ArrayList<String> array8=new ArrayList<String>();
    ArrayList<String> array9=new ArrayList<String>();
    ArrayList<String> array10=new ArrayList<String>();
    ArrayList<String> array11=new ArrayList<String>();
    ArrayList<String> array12=new ArrayList<String>();
    ArrayList<String> array13=new ArrayList<String>();
    ArrayList<String> array14=new ArrayList<String>();


    /**
     * Reads patient details and credentials from shared preferences, builds the title, sets up the
     * charts and the day lists, defines the four response listeners and starts the chain with
     * GetSurveyDate. The rest of the work happens in those listeners after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graphsysmptoms);
        context=this;

        // Both branches open the same private "datefun" preferences into the shared
        // Constant.datee.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            Constant.datee = SymptomsGraph_Activity.this.getSharedPreferences("datefun", MODE_PRIVATE);
        }else {
            Constant.datee = SymptomsGraph_Activity.this.getSharedPreferences("datefun", MODE_PRIVATE);
        }

        // dob is read as epoch seconds in text form; an empty value is handled below, but text
        // that is not a number makes Long.parseLong throw.
        dob = Injection.getSharedPreference().getString("patdob");
        gender = Injection.getSharedPreference().getString("gen");

        String convertdate = "";
        String vale_txt="";
        // An empty date of birth leaves vale_txt empty, so parsing fails, movieDate stays null
        // and the age is left empty.
        if (dob.length() != 0){
            // Seconds become a dd-MM-yyyy string in the device time zone, for example 946684800
            // becomes 01-01-2000 when the zone is UTC.
            convertdate = epochToDateString(Long.parseLong(dob), "dd-MM-yyyy");
            vale_txt=convertdate;
        }

        Log.d("values",convertdate);

        // The three single-field formatters split the parsed date back into day, month and year
        // text for getAge; MM gives months 1 to 12, the same range getAge uses for today.
        SimpleDateFormat  format = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat dt=new SimpleDateFormat("dd");
        SimpleDateFormat mth=new SimpleDateFormat("MM");
        SimpleDateFormat yr=new SimpleDateFormat("yyyy");

        Date movieDate = null;
        try {
            movieDate = format.parse(vale_txt);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("vale_txt", String.valueOf(e));
        }


        if (movieDate != null) {
            String dat=dt.format(movieDate);
            String month=mth.format(movieDate);
            String year=yr.format(movieDate);

            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(dat));

            // getAge already returns text, so String.valueOf only passes it through; a failure
            // inside getAge yields an empty age.
            age=String.valueOf(getAge(dat,month,year));
        } else {
            age="";
        }


        // Codes other than 0 and 1 are shown exactly as stored.
        if (gender.contentEquals("0")) {
            gender = "Male";
        } else if (gender.contentEquals("1")) {
            gender = "Female";
        }

        // Credentials and ids used by every later request; mr_number is read twice into mrId with
        // the same key, so the second read gives the same value.
        mrId = Injection.getSharedPreference().getString("mr_number");
        Name = Injection.getSharedPreference().getString("patname");
        account_id = Injection.getSharedPreference().getString("accountId");
        token=Injection.getSharedPreference().getString("token");
        token_secret = Injection.getSharedPreference().getString("tokensecret");
        path = Injection.getSharedPreference().getString("path");
        this.docpath = Injection.getSharedPreference().getString("docpath");
        this.doctorEmail = Injection.getSharedPreference().getString("doctorId");
        this.recordId = Injection.getSharedPreference().getString("recordId");
        this.mrId = Injection.getSharedPreference().getString("mr_number");


        // Created here but configured and shown only in startLoadData.
        mProgressBar = new ProgressDialog(this);
        mTableLayout = (TableLayout)findViewById(R.id.tableInvoices);

        tv_rr=(TextView)findViewById(R.id.tv_graphtitlerr);
        tv_temp=(TextView)findViewById(R.id.tv_graphtitlefever);
        tv_spo2=(TextView)findViewById(R.id.tv_graphtitlespo2);

        // The handler only calls finish; nothing here cancels requests that are already running.
        Button btn= (Button)findViewById(R.id.graph_cancel);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        // Stretching lets the 15 columns share the full table width.
        mTableLayout.setStretchAllColumns(true);
        tvX = (TextView) findViewById(R.id.tvXMax);
        tvY = (TextView) findViewById(R.id.tvYMax);
        TextView _title=(TextView)findViewById(R.id.graph_title);
        // Name, age text and gender joined by spaces; with an empty age two spaces separate name
        // and gender.
        _title.setText(Name+" "+age+" "+gender);

        spo2chart = (LineChart) findViewById(R.id.chart_spo2);
        rrchart = (LineChart) findViewById(R.id.chart_rr);
        feverchart = (LineChart) findViewById(R.id.chart_fever);

        // Must run before any response arrives: it gives each chart an empty data set, so the
        // later set calls update that set instead of creating a new one.
        tempChart();

        Calendar cal= Calendar.getInstance();
        Date currDate=cal.getTime();


        // Today in yyyy-MM-dd form; it is the end date of every request this activity makes.
        firstDate=df.format(currDate);

        Calendar cal1= Calendar.getInstance();
        // This 14-days-ago value is overwritten by the loop below, which leaves lastDate at 13
        // days ago.
        cal1.add(Calendar.DAY_OF_MONTH, -14);
        lastDate=df.format(cal1.getTime());

        // i = 0 gives today and i = 13 gives 13 days ago, so getDates holds 14 dates, newest
        // first.
        for(int i=0;i<=13;i++)
        {
            Calendar nineDaysAgo = Calendar.getInstance();

            nineDaysAgo.add(Calendar.DATE, (-i));
            lastDate=df.format(nineDaysAgo.getTime());
            getDates.add(lastDate);
        }

        // progressDialog gets the helper's result before any request is built, since every request
        // and listener below uses this field.
        progressDialog = Constant.initializeProgressbar(progressDialog, context, getResources().getString(R.string.pleasewait));

        // Turns the range response into one value per day for each vital and plots them. It walks
        // arraytemp in order with a cursor, jsonStart, into the response, so response entries are
        // expected in the same date order as arraytemp. The dialog is closed on every path,
        // including non-200 replies and parse errors.
        setGetDataRangeStatusListner = new GetDataRange.SetGetDataRange<String>() {
            @Override
            public void onSetGetDataRangeStatusListener(String document, int statusCode) {

                Log.d(TAG, "GetDataRange Result = " + document);

                if (statusCode ==200) {
                    try {

                        // The document must be a JSON array; anything else throws JSONException,
                        // which is only printed before the dialog is closed.
                        JSONArray jsonArray = new JSONArray(document);

                        // An empty array leaves the charts showing whatever they showed before.
                        if (jsonArray.length() != 0) {

                            ArrayList<Float> rrValArray = new ArrayList<Float>();
                            ArrayList<Float> spo2ValArray = new ArrayList<Float>();
                            ArrayList<Float> tempValArray = new ArrayList<Float>();

                            Log.d(TAG, "ArrayTemp = " + arraytemp.size());

                            for (String temp1 : arraytemp) {
                                Log.d(TAG, "Temp = " + temp1);
                            }


                            // The cursor only advances on a match, so an unmatched entry stays
                            // current and is compared with the next day. For example, days [d1,
                            // d2, d3] against entries [d1, d3]: d1 matches and the cursor moves to
                            // 1, d2 meets d3 and gets zeros, then d3 matches.
                            int jsonStart = 0;

                            for (int i = 0; i < arraytemp.size(); i++) {


                                String str1 = null;

                                boolean isMatch = false;

                                str1 = arraytemp.get(i);

                                Log.d(TAG, "ARRAY  = " + str1);

                                // The loop normally examines one entry and breaks; it reaches a
                                // further entry only through the continue below. Once the cursor
                                // is past the last entry the body does not run and that day adds
                                // nothing, so trailing days can be missing from the value lists
                                // while earlier positions still line up with arraytemp.
                                for (int j = jsonStart; j < jsonArray.length(); j++) {

                                    JSONObject json1 = jsonArray.getJSONObject(j);

                                    JSONObject json2 = json1.getJSONObject("date");

                                    String tam = json2.getString("date");


                                    Log.d(TAG, "ARRAY DATE = " + str1);
                                    Log.d(TAG, "main DATE = " + tam);

                                    // Plain string equality, so the response date must use exactly
                                    // the yyyy-MM-dd text held in arraytemp.
                                    if (str1.contentEquals(tam)) {

                                        JSONArray data = json1.getJSONArray("data");

                                        // Filled in step, one element per usable reading, so index
                                        // k in all three lists comes from the same reading.
                                        ArrayList<Float> array_temp = new ArrayList<Float>();
                                        ArrayList<Float> array_spo2 = new ArrayList<Float>();
                                        ArrayList<Float> array_rr = new ArrayList<Float>();

                                        for (int k = 0; k < data.length(); k++) {

                                            JSONObject subData = data.getJSONObject(k);


                                            // A JSON null is read by getString as the text null;
                                            // lowercasing and trimming let it be tested as a
                                            // string, while a missing key throws JSONException.
                                            String rr = subData.getString("respiratory_rate").toLowerCase().trim();
                                            String temp = subData.getString("temperature").toLowerCase().trim();
                                            String spo2 = subData.getString("spo2").toLowerCase().trim();
                                            Log.d(TAG, temp+", "+rr+" , "+spo2);
                                            // A reading whose three values are all null is
                                            // skipped; otherwise each null vital is stored as 0 so
                                            // the three lists keep the same length and positions.
                                            if (!temp.contentEquals("null") || !rr.contentEquals("null") || !spo2.contentEquals("null")) {


                                                if (temp.contentEquals("null")) {
                                                    array_temp.add((float) 0.0);
                                                    Log.d(TAG, "temp  = " + 0.0);
                                                } else {
                                                    Log.d(TAG, "temp = " + temp);
                                                    // Text that is not a number makes parseFloat throw
                                                    // NumberFormatException, which abandons the whole
                                                    // response without plotting anything.
                                                    array_temp.add(Float.parseFloat(temp));
                                                }

                                                if (spo2.contentEquals("null")) {
                                                    array_spo2.add((float) 0.0);

                                                    Log.d(TAG, "spo2 = " + 0.0);
                                                } else {
                                                    Log.d(TAG, "spo2 = " + spo2);
                                                    array_spo2.add(Float.parseFloat(spo2));
                                                }

                                                if (rr.contentEquals("null")) {
                                                    array_rr.add((float) 0.0);
                                                    Log.d(TAG, "rr = " + 0.0);
                                                } else {
                                                    Log.d(TAG, "rr = " + rr);
                                                    array_rr.add(Float.parseFloat(rr));
                                                }


                                            }


                                        }

                                        // Set even when no usable reading follows, so the cursor
                                        // still moves past this entry afterwards.
                                        isMatch = true;

                                        // A single reading is taken as it is, without rounding and
                                        // even when it is 0.
                                        if (array_temp.size() == 1 && array_spo2.size() == 1 && array_rr.size() == 1) {

                                            tempValArray.add(array_temp.get(0));
                                            spo2ValArray.add(array_spo2.get(0));
                                            rrValArray.add(array_rr.get(0));

                                            Log.d(TAG, tempValArray.size() + " = size1");
                                            Log.d(TAG, array_spo2.size() + " = 2size1");
                                            Log.d(TAG, array_rr.size() + " = 3size1");

                                        } else {


                                            // With several readings, each vital is the mean of its
                                            // non-zero values only. For example, temperatures
                                            // [98.0, 0, 99.0] give 197.0 / 2 = 98.5. If every
                                            // value of one vital is 0, z stays 0 and the mean is
                                            // taken as 0.
                                            if (array_temp.size() > 0 && array_spo2.size() > 0 && array_rr.size() > 0) {



                                                Float f_temp = 0.0F;

                                                Float f_spo2 = 0.0F;

                                                Float f_rr = 0.0F;


                                                int z = 0;

                                                Iterator<Float> itr = array_temp.iterator();

                                                while (itr.hasNext()) {


                                                    Float temp = itr.next();

                                                    // Zeros that stand for null readings fail this test,
                                                    // so they count neither in the sum nor in z.
                                                    if (temp != 0.0) {

                                                        z = z + 1;

                                                        f_temp += temp;

                                                        Log.d(TAG, z + " a = " + temp);

                                                        Log.d(TAG, "f = " + f_temp);


                                                    }
                                                }
                                                Log.d(TAG, "totaltotal = " + f_temp);

                                                Float total = Float.valueOf(z == 0 ? 0.0F : f_temp / z);

                                                Log.d(TAG, array_temp.size() + "total = " + total);

                                                // Formatting and parsing back rounds the mean to two
                                                // decimals, for example 98.3333 becomes 98.33.
                                                tempValArray.add(Float.parseFloat(formater.format(total)));


                                                // Only the counter is reset; each vital has its own
                                                // sum, so the three means do not mix.
                                                z = 0;

                                                Iterator<Float> itr1 = array_spo2.iterator();

                                                while (itr1.hasNext()) {


                                                    Float f = itr1.next();

                                                    if (f != 0.0) {

                                                        z = z + 1;

                                                        f_spo2 += f;

                                                        Log.d(TAG, "b = " + f);

                                                        Log.d(TAG, "s = " + f_spo2);


                                                    }

                                                }
                                                Log.d(TAG, "totaltotal1 = " + f_spo2);

                                                Float total1 = Float.valueOf(z == 0 ? 0.0F : f_spo2 / z);

                                                // Same two-decimal rounding as the temperature mean.
                                                spo2ValArray.add(Float.parseFloat(formater.format(total1)));

                                                Log.d(TAG, array_temp.size() + "total1 = " + total1);


                                                z = 0;

                                                Iterator<Float> itr2 = array_rr.iterator();

                                                while (itr2.hasNext()) {


                                                    Float f = itr2.next();

                                                    if (f != 0.0) {

                                                        z = z + 1;

                                                        f_rr += f;

                                                        Log.d(TAG, "c = " + f);

                                                        Log.d(TAG, "r = " + f_rr);


                                                    }
                                                }

                                                Log.d(TAG, "totaltotal2 = " + f_rr);

                                                Float total2 = Float.valueOf(z == 0 ? 0.0F : f_rr / z);

                                                // Same two-decimal rounding as the temperature mean.
                                                rrValArray.add(Float.parseFloat(formater.format(total2)));

                                                Log.d(TAG, array_temp.size() + "total2 = " + total2);

                                                Log.d(TAG, tempValArray.size() + " = size2");
                                                Log.d(TAG, spo2ValArray.size() + " = 2size2");
                                                Log.d(TAG, rrValArray.size() + " = 3size2");
                                            } else {
                                                // no usable readings in this entry, try the next one
                                                continue;
                                            }
                                        }


                                        // After a matched entry the day is complete, so the scan
                                        // of entries stops.
                                        break;
                                    } else {

                                        // no entry for this day, plot it as empty
                                        tempValArray.add(0.0F);
                                        spo2ValArray.add(0.0F);
                                        rrValArray.add(0.0F);

                                        Log.d(TAG, tempValArray.size() + " = size3");
                                        Log.d(TAG, spo2ValArray.size() + " = 2size3");
                                        Log.d(TAG, rrValArray.size() + " = 3size3");

                                        // Breaking here leaves the cursor on the unmatched entry,
                                        // which is then compared with the next day.
                                        break;
                                    }


                                }

                                if (isMatch) {
                                    jsonStart++;
                                }

                                Log.d(TAG, "inner exit  = " + jsonStart);
                            }

                            Log.d(TAG, "Exit  = ");

                            // Position i in each list is drawn at x = i + 1, which is the slot
                            // labelled Day i+1 on the axis.
                            setspData(spo2ValArray);
                            setrrData(rrValArray);
                            setTempData(tempValArray);


                            Log.d(TAG, tempValArray.size() + " = sizelast");
                            Log.d(TAG, spo2ValArray.size() + " = 2sizelast");
                            Log.d(TAG, rrValArray.size() + " = 3sizelast");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        Log.e(TAG, e.getMessage() + "");
                    }
                }
                Constant.progressDialogDismiss(progressDialog,context);

            }
        };


        // Turns the survey date response into the GetPatientSurvey request, or into a today-only
        // fallback. The request receives 14days_ago, today, and a third date that is the later of
        // start_date and 14days_ago.
        setGetSurveyDateStatusListener = new GetSurveyDate.SetGetSurveyDate<String>() {
            @Override
            public void onSetGetSurveyDateStatusListener(String document, int statusCode) {

                Log.d(TAG, "GetPatientSurvey Result = " + document);

                if (statusCode == 200) {

                    try {
                        // Any response whose text contains error or message anywhere, even inside
                        // a value, takes the fallback branch below.
                        if (!document.contains("error") && !document.contains("message")) {
                            JSONObject jsonObject1 = new JSONObject(document);

                            JSONArray date = jsonObject1.getJSONArray("date");
                            // Only the first element of the date array is read; an empty array
                            // throws JSONException and the dialog is closed.
                            JSONObject jsonObject = date.getJSONObject(0);
                            String getStartDate = jsonObject.getString("start_date");
                            String getDays14 = jsonObject.getString("14days_ago");


                            Log.d(TAG, "DATE - "+getStartDate+", "+getDays14);

                            Date d= df.parse(getStartDate);

                            Date cd= df.parse(getDays14);

                            // The equal and the earlier case make the same request with start_date
                            // as the third date; only a later 14days_ago replaces it. For example,
                            // start_date two days ago and 14days_ago fourteen days ago pass
                            // start_date.
                            if (cd.equals(d)) {


                                new GetPatientSurvey(context, token, token_secret, account_id, getDays14, firstDate, getStartDate, progressDialog, null, setGetGraphPatientSurveyStatusListener).execute();

                            } else {

                                if (cd.before(d)) {


                                    new GetPatientSurvey(context, token, token_secret, account_id, getDays14, firstDate, getStartDate, progressDialog, null, setGetGraphPatientSurveyStatusListener).execute();

                                } else {

                                    new GetPatientSurvey(context, token, token_secret, account_id, getDays14, firstDate, getDays14, progressDialog, null, setGetGraphPatientSurveyStatusListener).execute();

                                }
                            }
                        } else {


                            // The fallback draws the table from the current symptoms arrays, which
                            // still hold their initial zeros on this path, and limits the vitals
                            // range to today.
                            startLoadData();

                            arraytemp.add(firstDate);
                            // Range from today to today, so the range handler has exactly one day
                            // to match.
                            new GetDataRange(context, token, token_secret, account_id, firstDate, firstDate, progressDialog,setGetDataRangeStatusListner).execute();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Constant.progressDialogDismiss(progressDialog,context);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Constant.progressDialogDismiss(progressDialog,context);
                    }

                } else {
                    Constant.progressDialogDismiss(progressDialog,context);
                }
            }

        };

        // Spreads survey answers across day columns, schedules the table build, then uploads
        // stored vitals when there are any and finally fetches the vitals range for the charts.
        // startDate sets how many days back the columns reach.
        setGetGraphPatientSurveyStatusListener=new GetPatientSurvey.SetGetGraphPatientSurvey<String>() {
            @Override
            public void onSetGetGraphPatientSurveyStatusListener(String document, int statusCode, String startDate) {

                Log.d(TAG, "GetPatientSurvey Result = " + document);

                if (statusCode == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(document);

                         // New lists for every response, so a later response does not append to
                         // the lists of an earlier one.
                         array1 = new ArrayList<String>();
                         array2 = new ArrayList<String>();
                         array3 = new ArrayList<String>();
                         array4 = new ArrayList<String>();
                         array5 = new ArrayList<String>();
                         array6 = new ArrayList<String>();
                         array7 = new ArrayList<String>();
                         array8 = new ArrayList<String>();
                         array9 = new ArrayList<String>();
                         array10 = new ArrayList<String>();
                         array11 = new ArrayList<String>();
                         array12 = new ArrayList<String>();
                         array13 = new ArrayList<String>();
                         array14 = new ArrayList<String>();


                        Log.d(TAG, "JSON 1= " + jsonObject);
                        JSONArray arrays = jsonObject.getJSONArray("other_data");


                        if (arrays.length() == 0) {


                            // Draws the table from the zero-filled defaults, since no answers were
                            // spread.
                            startLoadData();
                            // no survey records, so only the vitals are fetched
                            arraytemp.add(firstDate);
                            new GetDataRange(context, token, token_secret, account_id, firstDate, firstDate, progressDialog, setGetDataRangeStatusListner).execute();
                        } else {


                            // Whole days between startDate and now, for example a start date five
                            // days ago seen at 09:00 is 5 days 9 hours, truncated to 5.
                            int count = getTimeRemaining(startDate);
                            Log.d(TAG, "Count = " + count);

                            if (count > 0) {
                                // Adds count + 1 days oldest first, ending with today; with count
                                // 5 that is today-5 through today, so Day 1 is the oldest date. A
                                // count above 13 makes more days than there are columns, and
                                // addStringArray ignores answers for positions 14 and up.
                                for (int i = count; i >= 0; i--) {
                                    Calendar cal1 = Calendar.getInstance();
                                    cal1.add(Calendar.DAY_OF_MONTH, -i);
                                    lastDate = df.format(cal1.getTime());
                                    arraytemp.add(lastDate);
                                    Log.d(TAG, arraytemp.size() + " - DATES = " + lastDate);
                                }
                            } else if (count==0) {

                                // With a count of 0, including a startDate that failed to parse,
                                // startDate itself is the single day.
                                arraytemp.add(startDate);
                            }


                            // Every day is compared with every entry, so several entries sharing a
                            // date all add to that day's list.
                            for (int i = 0; i < arraytemp.size(); i++) {



                                String str1 = arraytemp.get(i);

                                for (int j = 0; j < arrays.length(); j++) {

                                    JSONObject json1 = arrays.getJSONObject(j);

                                    JSONObject json2 = json1.getJSONObject("date");

                                    String tam = json2.getString("date");


                                    Log.d(TAG, "ARRAY DATE = " + str1);
                                    Log.d(TAG, "main DATE = " + tam);

                                    if (str1.contentEquals(tam)) {


                                        JSONArray data1 = json1.getJSONArray("data");

                                        for (int x = 0; x < data1.length(); x++) {

                                            JSONObject data2 = data1.getJSONObject(x);

                                            // symptom_no alone chooses the stored code; the date
                                            // field read beside it is only logged.
                                            String data = data2.getString("symptom_no").trim();
                                            String field_id = data2.getString("date").trim();

                                            Log.d(TAG, data1.length() + "Array = " + data1.getJSONObject(x));
                                            Log.d(TAG, i + " = " + data + " = " + field_id);

                                            // The last two digits of the code give the stored
                                            // value: 00 gives 1, 01 gives 5, and 02, 03 and 04
                                            // give 2, 3 and 4. Each value is appended to the day's
                                            // list, so its table row is its position among that
                                            // day's recognised answers, and codes not listed here
                                            // add nothing.
                                            if (data.contentEquals("S00101")) {
                                                addStringArray("5", i);

                                            } else if (data.contentEquals("S00100")) {
                                                addStringArray("1", i);

                                            } else if (data.contentEquals("S00200")) {

                                                addStringArray("1", i);

                                            } else if (data.contentEquals("S00201")) {

                                                addStringArray("5", i);

                                            } else if (data.contentEquals("S00301")) {

                                                addStringArray("5", i);


                                            } else if (data.contentEquals("S00302")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S00303")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S00304")) {

                                                addStringArray("4", i);

                                            } else if (data.contentEquals("S00300")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S00401")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S00402")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S00403")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S00404")) {

                                                addStringArray("4", i);


                                            } else if (data.contentEquals("S00400")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S00501")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S00502")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S00503")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S00500")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S00701")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S00702")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S00703")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S00700")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S00801")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S00802")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S00803")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S00800")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S00901")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S00902")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S00903")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S00900")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01001")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01002")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S01003")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S01000")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01101")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01102")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S01103")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S01100")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01201")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01200")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01301")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01302")) {

                                                addStringArray("2", i);


                                            } else if (data.contentEquals("S01303")) {

                                                addStringArray("3", i);


                                            } else if (data.contentEquals("S01300")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01401")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01400")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01501")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01500")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01601")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01600")) {

                                                addStringArray("1", i);


                                            } else if (data.contentEquals("S01701")) {

                                                addStringArray("5", i);
                                            } else if (data.contentEquals("S01700")) {

                                                addStringArray("1", i);


                                            }
                                        }


                                    }

                                }
                            }

                            JSONArray data2 = jsonObject.getJSONArray("other_data");



                            for (int j = 0; j < data2.length(); j++) {

                                JSONObject json1 = data2.getJSONObject(j);

                                JSONObject json2 = json1.getJSONObject("date");

                                String tam = json2.getString("date");

                            }


                            // Pads the list with 0 up to 16 entries and copies it over symptoms1.
                            // A list that already has 16 entries keeps its values, while one with
                            // 17 or more fails this test and the column keeps its previous array;
                            // each later block does the same for its own day.
                            if (array1.size() < 17) {

                                for (int i = array1.size(); i < 16; i++) {

                                    array1.add("0");
                                }

                                if (array1.size()==16){

                                    symptoms1 = new String[array1.size()];
                                    symptoms1 = array1.toArray(symptoms1);

                                }


                            }




                            if (array2.size() < 17) {

                                for (int i = array2.size(); i < 16; i++) {

                                    array2.add("0");
                                }
                                if (array2.size()==16){

                                    symptoms2 = new String[array2.size()];
                                    symptoms2 = array2.toArray(symptoms2);
                                }

                            }



                            if (array3.size() < 17) {

                                for (int i = array3.size(); i < 16; i++) {

                                    array3.add("0");
                                }
                                if (array3.size()==16){

                                    symptoms3 = new String[array3.size()];
                                    symptoms3 = array3.toArray(symptoms3);
                                }

                            }



                            if (array4.size() < 17) {

                                for (int i = array4.size(); i < 16; i++) {

                                    array4.add("0");
                                }

                                if (array4.size()==16){

                                    symptoms4 = new String[array4.size()];
                                    symptoms4 = array4.toArray(symptoms4);


                                }

                            }


                            if (array5.size() < 17) {

                                for (int i = array5.size(); i < 16; i++) {

                                    array5.add("0");
                                }

                                if (array5.size()==16){

                                    symptoms5 = new String[array5.size()];
                                    symptoms5 = array5.toArray(symptoms5);
                                }

                            }


                            if (array6.size() < 17) {

                                for (int i = array6.size(); i < 16; i++) {

                                    array6.add("0");
                                }
                                if (array6.size()==16){

                                    symptoms6 = new String[array6.size()];
                                    symptoms6 = array6.toArray(symptoms6);
                                }

                            }


                            if (array7.size() < 17) {

                                for (int i = array7.size(); i < 16; i++) {

                                    array7.add("0");
                                }

                                if (array7.size()==16){

                                    symptoms7 = new String[array7.size()];
                                    symptoms7 = array7.toArray(symptoms7);
                                }

                            }


                            if (array8.size() < 17) {

                                for (int i = array8.size(); i < 16; i++) {

                                    array8.add("0");
                                }
                                if (array8.size()==16){

                                    symptoms8 = new String[array8.size()];
                                    symptoms8 = array8.toArray(symptoms8);
                                }

                            }


                            if (array9.size() < 17) {

                                for (int i = array9.size(); i < 16; i++) {

                                    array9.add("0");
                                }

                                if (array9.size()==16){

                                    symptoms9 = new String[array9.size()];
                                    symptoms9 = array9.toArray(symptoms9);
                                }

                            }


                            if (array10.size() < 17) {

                                for (int i = array10.size(); i < 16; i++) {

                                    array10.add("0");
                                }
                                if (array10.size()==16){

                                    symptoms10 = new String[array10.size()];
                                    symptoms10 = array10.toArray(symptoms10);
                                }

                            }


                            if (array11.size() < 17) {

                                for (int i = array11.size(); i < 16; i++) {

                                    array11.add("0");
                                }

                                if (array11.size()==16){

                                    symptoms11 = new String[array11.size()];
                                    symptoms11 = array11.toArray(symptoms11);
                                }

                            }


                            if (array12.size() < 17) {

                                for (int i = array12.size(); i < 16; i++) {

                                    array12.add("0");
                                }

                                if (array12.size()==16){

                                    symptoms12 = new String[array12.size()];
                                    symptoms12 = array12.toArray(symptoms12);
                                }

                            }



                            if (array13.size() < 17) {

                                for (int i = array13.size(); i < 16; i++) {

                                    array13.add("0");
                                }

                                if (array13.size()==16){

                                    symptoms13 = new String[array13.size()];
                                    symptoms13 = array13.toArray(symptoms13);
                                }

                            }



                            if (array14.size() < 17) {

                                for (int i = array14.size(); i < 16; i++) {

                                    array14.add("0");
                                }

                                if (array14.size()==16){

                                    symptoms14 = new String[array14.size()];
                                    symptoms14 = array14.toArray(symptoms14);
                                }

                            }

                            Log.d(TAG,symptoms1.length+" = 1 = "+array1.size());
                            Log.d(TAG,symptoms2.length+" = 2 = "+array2.size());
                            Log.d(TAG,symptoms3.length+" = 3 = "+array3.size());
                            Log.d(TAG,symptoms4.length+" = 4 = "+array4.size());
                            Log.d(TAG,symptoms5.length+" = 5 = "+array5.size());
                            Log.d(TAG,symptoms6.length+" = 6 = "+array6.size());
                            Log.d(TAG,symptoms7.length+" = 7 = "+array7.size());
                            Log.d(TAG,symptoms8.length+" = 8 = "+array8.size());
                            Log.d(TAG,symptoms9.length+" = 9 = "+array9.size());
                            Log.d(TAG,symptoms10.length+" = 10 = "+array10.size());
                            Log.d(TAG,symptoms11.length+" = 11 = "+array11.size());
                            Log.d(TAG,symptoms12.length+" = 12 = "+array12.size());
                            Log.d(TAG,symptoms13.length+" = 13 = "+array13.size());
                            Log.d(TAG,symptoms14.length+" = 14 = "+array14.size());




                            // Start of the vitals range: startDate, or lastDate when startDate is
                            // null.
                            String st=null;
                            if (startDate == null) {


                                st=lastDate;
                            } else {

                                st=startDate;
                            }


                            String[] dates1 = new String[arraytemp.size()];

                            // Snapshot of arraytemp; its positions match the day positions used
                            // above and in the vitals arrays.
                            String[] array_dates = arraytemp.toArray(dates1);


                            // One call per type code 0 to 3. By their use below, 0 fills
                            // temperature, 1 oxygen saturation and 3 respiratory rate in the
                            // uploaded document, while 2 only takes part in the emptiness check;
                            // each result must be at least as long as spo2Array, since the upload
                            // scan reads all four at the same index.
                            String[] tempArray = HomeActivity.getVitalDatas(array_dates, 0, mrId, context);
                            Log.d(TAG, "temp: " + Arrays.toString(tempArray));


                            String[] spo2Array = HomeActivity.getVitalDatas(array_dates, 1, mrId, context);
                            Log.d(TAG, "spo2pArray: " + Arrays.toString(spo2Array));

                            String[] ppmArray = HomeActivity.getVitalDatas(array_dates, 2, mrId, context);
                            Log.d(TAG, "ppmArray: " + Arrays.toString(ppmArray));

                            String[] rrArray = HomeActivity.getVitalDatas(array_dates, 3, mrId, context);
                            Log.d(TAG, "rrArray: " + Arrays.toString(rrArray));



                            // An empty spo2Array means there is nothing to upload, so the range is
                            // fetched directly. Otherwise, addData starts a single upload chain from
                            // the first index.
                            if (spo2Array.length==0){

                                new GetDataRange(context, token, token_secret, account_id, st, firstDate, progressDialog,setGetDataRangeStatusListner).execute();

                            }else {

                                // GetDataRange is started only at the end of the upload scan, so
                                // the charts are drawn after the uploads have been sent.
                                addData(st,firstDate,tempArray,spo2Array,ppmArray,rrArray,array_dates,0);

                            }

                        }

                        // Runs on both branches after the symptoms arrays are filled, so the
                        // delayed build sees the new columns; on the empty branch the table is
                        // built twice, each build replacing the one before.
                        startLoadData();

                    } catch (JSONException e) {
                        // A malformed survey response leaves the table and charts as they were and
                        // only closes the dialog.
                        Log.e(TAG, e.getMessage() + "");
                        Constant.progressDialogDismiss(progressDialog,context);
                    }
                } else {
                    Constant.progressDialogDismiss(progressDialog,context);
                }
            }
        };
        // Starts the chain; the listeners of the later steps are read from their fields when those
        // later requests are built.
        new GetSurveyDate(context, token, token_secret, account_id, firstDate, progressDialog, setGetSurveyDateStatusListener).execute();


        // Continues the upload scan after each document: from index m it skips days whose four
        // stored values are all empty, starts one DocumentCreate for the next day that has any
        // value and stops. The scan state travels entirely in the arguments, so nothing besides
        // them is kept between uploads.
        setDocumentCreateStatusListener = new DocumentCreate.SetDocumentCreateGraph<String>() {
            @Override
            public void onSetDocumentCreateGraphStatusListener(String document, String st, String firstDate, String[] tempArray, String[] spo2Array, String[] ppmArray, String[] rrArray, String[] array_dates, int m, int size) {

                // skip days without stored vitals and upload the next day that has any
                int pos=m;
                for (int i = m; i < spo2Array.length; i++) {

                    // A day counts as empty only when all four strings are empty; a day with any
                    // value is uploaded, and its empty values are sent as empty fields.
                    if (tempArray[i].length()==0&&spo2Array[i].length()==0&&ppmArray[i].length()==0&&rrArray[i].length()==0){


                        Log.d(TAG, "Position x= " + i);

                        Log.d(TAG, "array x= " + spo2Array.length);

                        pos=i;
                    }else {


                        // Time of day in GMT; Java also falls back to GMT for a zone ID it does
                        // not recognise, so the time is GMT either way.
                        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

                        String format = new SimpleDateFormat("yyyy-MM-dd").format(rightNow.getTime());

                        SimpleDateFormat gmtTime = new SimpleDateFormat("HH:mm:ss");
                        gmtTime.setTimeZone(rightNow.getTimeZone());
                        String str1 = gmtTime.format(rightNow.getTime());


                        // Pairs the day from array_dates with the current GMT clock, for example
                        // day D at 14:05:09 gives DT14:05:09Z. Only respiratory rate, oxygen
                        // saturation, temperature and date carry values; every other field is sent
                        // empty.
                        String doc = "<Models xmlns=\"http://indivo.org/vocab/xml/documents#\">" +
                                "<Model name=\"HelChildVitalSigns\">" +
                                "<Field name=\"respiratory_rate\">" + rrArray[i] + "</Field>" +
                                "<Field name=\"oxygen_saturation\">" + spo2Array[i] + "</Field>" +
                                "<Field name=\"head_circumference\"></Field>" +
                                "<Field name=\"arm_circumference\"></Field>" +
                                "<Field name=\"bp_systolic\"></Field>" +
                                "<Field name=\"date\">" + array_dates[i] + "T" + str1 + "Z</Field>" +
                                "<Field name=\"weight\"></Field>" +
                                "<Field name=\"bmi\"></Field>" +
                                "<Field name=\"temperature\">" + tempArray[i] + "</Field>" +
                                "<Field name=\"height\"></Field>" +
                                "<Field name=\"heart_rate\"></Field>" +
                                "<Field name=\"chest_circumference\"></Field>" +
                                "<Field name=\"bp_diastolic\"></Field>" +
                                "</Model>" +
                                "</Models>";

                        // Carries all arrays and index i, so the next scan can continue from the
                        // arguments alone.
                        new DocumentCreate(context, token, token_secret, recordId, doc, st, firstDate, tempArray, spo2Array, ppmArray, rrArray, array_dates, i, progressDialog, setDocumentCreateStatusListener).execute();

                        pos=i;
                        break;

                    }


                }

                // pos ends on the last index either because the remaining days were all empty or
                // because the upload just started is for the last day; in the second case the
                // range request starts while that upload is still running.
                if (pos == spo2Array.length - 1) {


                    new GetDataRange(context, token, token_secret, account_id, st, firstDate, progressDialog, setGetDataRangeStatusListner).execute();

                }


            }
        };

    }



    /**
     * First step of the upload chain, using the same scan as the DocumentCreate listener: it skips
     * empty days from m, starts one DocumentCreate for the first day that has any stored value,
     * and leaves the rest to that listener. Called with m = 0 only when spo2Array is not empty;
     * the other three arrays and array_dates must be at least as long as spo2Array.
     */
    private void addData(String st, String firstDate,String[] tempArray,String[] spo2Array,String[] ppmArray,String[] rrArray,String[] array_dates, int m) {

        // skip days without stored vitals and upload the next day that has any
        int pos=m;

        for (int i = m; i < spo2Array.length; i++) {

            if (tempArray[i].length()==0&&spo2Array[i].length()==0&&ppmArray[i].length()==0&&rrArray[i].length()==0){


                Log.d(TAG, "Position x= " + i);

                Log.d(TAG, "array x= " + spo2Array.length);

                pos=i;
            }else {


                // Same GMT clock as in the listener's scan.
                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

                String format = new SimpleDateFormat("yyyy-MM-dd").format(rightNow.getTime());

                SimpleDateFormat gmtTime = new SimpleDateFormat("HH:mm:ss");
                gmtTime.setTimeZone(rightNow.getTimeZone());
                String str1 = gmtTime.format(rightNow.getTime());


                // Same document layout as the listener builds; ppmArray is checked for emptiness
                // but not sent.
                String doc = "<Models xmlns=\"http://indivo.org/vocab/xml/documents#\">" +
                        "<Model name=\"HelChildVitalSigns\">" +
                        "<Field name=\"respiratory_rate\">" + rrArray[i] + "</Field>" +
                        "<Field name=\"oxygen_saturation\">" + spo2Array[i] + "</Field>" +
                        "<Field name=\"head_circumference\"></Field>" +
                        "<Field name=\"arm_circumference\"></Field>" +
                        "<Field name=\"bp_systolic\"></Field>" +
                        "<Field name=\"date\">" + array_dates[i] + "T" + str1 + "Z</Field>" +
                        "<Field name=\"weight\"></Field>" +
                        "<Field name=\"bmi\"></Field>" +
                        "<Field name=\"temperature\">" + tempArray[i] + "</Field>" +
                        "<Field name=\"height\"></Field>" +
                        "<Field name=\"heart_rate\"></Field>" +
                        "<Field name=\"chest_circumference\"></Field>" +
                        "<Field name=\"bp_diastolic\"></Field>" +
                        "</Model>" +
                        "</Models>";

                new DocumentCreate(context, token, token_secret, recordId, doc, st, firstDate, tempArray, spo2Array, ppmArray, rrArray, array_dates, i, progressDialog, setDocumentCreateStatusListener).execute();

                pos=i;
                break;

            }


        }

        // When every day from m on is empty, pos ends on the last index and the range request
        // starts at once, without any upload.
        if (pos == spo2Array.length - 1) {


            new GetDataRange(context, token, token_secret, account_id, st, firstDate, progressDialog, setGetDataRangeStatusListner).execute();

        }


    }

    /**
     * Returns the whole days between final_date at local midnight and the current moment, ignoring
     * direction. The millisecond gap is made positive and divided by 86400000 with truncation, so
     * 2 days 23 hours gives 2. A date that fails to parse returns 0, and a day with a
     * daylight-saving change lasts 23 or 25 hours, which can move the result by one.
     */
    public int getTimeRemaining(String final_date)
    {



        long diffDays = 0;

        try {

            Calendar date = Calendar.getInstance();
            date.setTime(df.parse(final_date));

            Calendar now = Calendar.getInstance();

            now.setTimeInMillis(System.currentTimeMillis());


            long difference = date.getTimeInMillis() - now.getTimeInMillis();

            difference = Math.abs(difference);

            diffDays = difference / (24 * 60 * 60 * 1000);

        }catch (ParseException e){

            e.printStackTrace();
        }

        return (int) diffDays;
    }


    /**
     * Sets up all three charts alike apart from their y ranges and gives each an empty data set
     * that setTempData, setspData and setrrData later fill. Must run after the charts are looked
     * up and before any response arrives.
     */
    private void tempChart() {
        spo2chart.setBackgroundColor(Color.WHITE);
        rrchart.setBackgroundColor(Color.WHITE);
        feverchart.setBackgroundColor(Color.WHITE);


        spo2chart.getDescription().setEnabled(false);
        rrchart.getDescription().setEnabled(false);
        feverchart.getDescription().setEnabled(false);


        // enable touch gestures
        spo2chart.setTouchEnabled(true);
        rrchart.setTouchEnabled(true);
        feverchart.setTouchEnabled(true);


        spo2chart.setDrawGridBackground(false);
        rrchart.setDrawGridBackground(false);
        feverchart.setDrawGridBackground(false);


        // Each chart gets its own marker view, since setChartView binds a marker to a single
        // chart.
        IMarker marker1 = new MyMarkerView(this, R.layout.custom_marker_view);
        IMarker marker2 = new MyMarkerView(this, R.layout.custom_marker_view);
        IMarker marker3 = new MyMarkerView(this, R.layout.custom_marker_view);
        IMarker marker4 = new MyMarkerView(this, R.layout.custom_marker_view);


        ((MyMarkerView) marker2).setChartView(spo2chart); // For bounds control
        ((MyMarkerView) marker3).setChartView(rrchart); // For bounds control
        ((MyMarkerView) marker4).setChartView(feverchart); // For bounds control


        spo2chart.setMarker(marker2); // Set the marker to the chart
        rrchart.setMarker(marker3); // Set the marker to the chart
        feverchart.setMarker(marker4); // Set the marker to the chart


        // enable scaling and dragging
        spo2chart.setDragEnabled(true);
        rrchart.setDragEnabled(true);
        feverchart.setDragEnabled(true);

        spo2chart.setEnabled(true);
        rrchart.setEnabled(true);
        feverchart.setEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        spo2chart.setPinchZoom(true);
        rrchart.setPinchZoom(true);
        feverchart.setPinchZoom(true);

        spo2chart.getDescription().setText("SpO2");
        rrchart.getDescription().setText("RR");
        feverchart.getDescription().setText("Temperature");

        XAxis xAxis1 = spo2chart.getXAxis();

        // x runs from 1 to 14 in steps of 1, one slot per day, matching the i + 1 used when points
        // are built.
        xAxis1.setAxisMaximum(14f);
        xAxis1.setAxisMinimum(1f);
        xAxis1.setGranularity(1f);
        xAxis1.setLabelCount(14);

        spo2chart.getAxisRight().setLabelCount(14);


        // IndexAxisValueFormatter shows the label at the rounded x index, and getXAxisValues puts
        // a spare Day 1 at index 0 so that x = 1 reads Day 1 and x = 14 reads Day 14.
        xAxis1.setValueFormatter(new IndexAxisValueFormatter(getXAxisValues()));

        XAxis xAxis2 = rrchart.getXAxis();
        xAxis2.setAxisMaximum(14f);
        xAxis2.setAxisMinimum(1f);
        xAxis2.setGranularity(1f);
        xAxis2.setLabelCount(14);
        rrchart.getAxisRight().setLabelCount(14);


        xAxis2.setValueFormatter(new IndexAxisValueFormatter(getXAxisValues()));

        XAxis xAxis3 = feverchart.getXAxis();
        xAxis3.setAxisMaximum(14f);
        xAxis3.setAxisMinimum(1f);
        xAxis3.setGranularity(1f);
        xAxis3.setLabelCount(14);
        feverchart.getAxisRight().setLabelCount(14);


        xAxis3.setValueFormatter(new IndexAxisValueFormatter(getXAxisValues()));

        feverchart.getAxisRight().setLabelCount(14, true);

        spo2chart.getAxisRight().setLabelCount(14, true);
        rrchart.getAxisRight().setLabelCount(14, true);

        YAxis leftAxis1 = spo2chart.getAxisLeft();
        YAxis leftAxis2 = rrchart.getAxisLeft();
        YAxis leftAxis3 = feverchart.getAxisLeft();

        // The right axes are hidden, so the label counts set on them above do not appear.
        spo2chart.getAxisRight().setEnabled(false);
        rrchart.getAxisRight().setEnabled(false);
        feverchart.getAxisRight().setEnabled(false);


        // Fixed y ranges: SpO2 70 to 110, respiratory rate 0 to 60, temperature 80 to 110; the
        // same ranges are set again further down.
        leftAxis1.setAxisMaximum(110f);
        leftAxis1.setAxisMinimum(70f);
        leftAxis2.setAxisMaximum(60f);
        leftAxis2.setAxisMinimum(0f);
        leftAxis3.setAxisMaximum(110f);
        leftAxis3.setAxisMinimum(80f);



        YAxis v1 = spo2chart.getAxisLeft();
        YAxis v2 = rrchart.getAxisLeft();
        YAxis v3 = feverchart.getAxisLeft();

        spo2chart.getAxisRight().setEnabled(false);
        rrchart.getAxisRight().setEnabled(false);
        feverchart.getAxisRight().setEnabled(false);


        v1.enableGridDashedLine(5f, 5f, 0f);
        v2.enableGridDashedLine(5f, 5f, 0f);
        v3.enableGridDashedLine(5f, 5f, 0f);

        YAxis v11 = spo2chart.getAxisLeft();
        YAxis v22 = rrchart.getAxisLeft();
        YAxis v33 = feverchart.getAxisLeft();

        spo2chart.getAxisRight().setEnabled(false);
        rrchart.getAxisRight().setEnabled(false);
        feverchart.getAxisRight().setEnabled(false);

        v11.enableGridDashedLine(5f, 5f, 0f);
        v22.enableGridDashedLine(5f, 5f, 0f);
        v33.enableGridDashedLine(5f, 5f, 0f);


        YAxis v111 = spo2chart.getAxisLeft();
        YAxis v222 = rrchart.getAxisLeft();
        YAxis v333 =  feverchart.getAxisLeft();

        v111.setAxisMaximum(110f);
        v222.setAxisMaximum(60f);
        v333.setAxisMaximum(110f);

        v111.setAxisMinimum(70f);
        v222.setAxisMinimum(0f);
        v333.setAxisMinimum(80f);


        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setDrawLimitLinesBehindData(false);

        // Grid lines are turned off on every axis of the three charts.
        rrchart.getXAxis().setDrawGridLines(false);
        rrchart.getAxisLeft().setDrawGridLines(false);
        rrchart.getAxisRight().setDrawGridLines(false);


        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setDrawLimitLinesBehindData(false);

        spo2chart.getXAxis().setDrawGridLines(false);
        spo2chart.getAxisLeft().setDrawGridLines(false);
        spo2chart.getAxisRight().setDrawGridLines(false);

        xAxis3.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis3.setDrawLimitLinesBehindData(false);

        feverchart.getXAxis().setDrawGridLines(false);
        feverchart.getAxisLeft().setDrawGridLines(false);
        feverchart.getAxisRight().setDrawGridLines(false);


        // An empty list makes each set call create its chart's data set with no points, so every
        // later call updates that set.
        ArrayList<Float> array2=new ArrayList<>();

        setTempData(array2);
        setspData(array2);
        setrrData(array2);

        // Each chart draws its line in over 1500 ms.
        rrchart.animateX(1500);
        spo2chart.animateX(1500);

        feverchart.animateX(1500);


    }



    /**
     * Fifteen labels: index 0 and index 1 both read Day 1, and index n reads Day n up to 14.
     */
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();

        xAxis.add("Day 1");
        xAxis.add("Day 1");
        xAxis.add("Day 2");
        xAxis.add("Day 3");
        xAxis.add("Day 4");
        xAxis.add("Day 5");
        xAxis.add("Day 6");
        xAxis.add("Day 7");
        xAxis.add("Day 8");
        xAxis.add("Day 9");
        xAxis.add("Day 10");
        xAxis.add("Day 11");
        xAxis.add("Day 12");
        xAxis.add("Day 13");
        xAxis.add("Day 14");

        return xAxis;

    }


    /**
     * Puts per-day temperatures on the fever chart: value i goes to x = i + 1 with the text Day
     * i+1 as entry data, and values whose text is 0.0 are left out, so days without data show as
     * gaps rather than zeros. For example [0.0, 98.5, 99.0] gives points at x = 2 and x = 3. An
     * existing data set is refilled in place; otherwise a new styled one is created.
     */
    private void setTempData(ArrayList<Float> db) {

        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < db.size(); i++) {

            Log.d(TAG, "Inner = " + String.valueOf(db.get(i)));

            // Comparing the text filters exactly the values that print as 0.0, which includes the
            // zeros added for unmatched days and all-zero averages.
            if (!String.valueOf(db.get(i)).contentEquals("0.0")) {

                Log.d(TAG, "Outer = " + String.valueOf(db.get(i)));

                values.add(new Entry((i + 1), (db.get(i).floatValue()), "Day " + (i + 1)));
            }

        }

        // After the empty call in tempChart, this branch is the one taken, because that call left
        // a single data set on the chart.
        if (feverchart.getData() != null && feverchart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) feverchart.getData().getDataSetByIndex(0);

            set1.setValues(values);
            set1.setLabel("Temp in °F");
            set1.notifyDataSetChanged();
            // The data object recomputes its value ranges before the chart recalculates from it.
            feverchart.getData().notifyDataChanged();
            feverchart.notifyDataSetChanged();

        } else {

            LineDataSet set1;


            // create a dataset and give it a type
            set1 = new LineDataSet(values, "Temp in °F");

            set1.setDrawIcons(false);


            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.parseColor("#26b5cc"));
            set1.setLineWidth(1f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            set1.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawFilled(false);

            // set the filled area
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // Filling would reach down to the y-axis minimum; filling is turned off above,
                    // so this only matters if setDrawFilled is switched on.
                    return feverchart.getAxisLeft().getAxisMinimum();
                }
            });

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            feverchart.setData(data);


        }

    }

    /**
     * Same point building and update-or-create logic as setTempData, for the SpO2 chart with the
     * label SpO2 in %.
     */
    private void setspData(ArrayList<Float> db) {


        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < db.size(); i++) {

            Log.d(TAG, "Inner = " + String.valueOf(db.get(i)));

            // Zero values, including days with no entry, get no point.
            if (!String.valueOf(db.get(i)).contentEquals("0.0")) {

                Log.d(TAG, "Outer = " + String.valueOf(db.get(i)));

                values.add(new Entry((i + 1), (db.get(i).floatValue()), "Day " + (i + 1)));
            }

        }


        if (spo2chart.getData() != null && spo2chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) spo2chart.getData().getDataSetByIndex(0);

            set1.setValues(values);
            set1.setLabel("SpO2 in %");

            set1.notifyDataSetChanged();
            spo2chart.getData().notifyDataChanged();
            spo2chart.notifyDataSetChanged();
        } else {

            LineDataSet set1;

            // create a dataset and give it a type
            set1 = new LineDataSet(values, "SpO2 in %");

            set1.setDrawIcons(false);


            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.parseColor("#26b5cc"));
            set1.setLineWidth(1f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            set1.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawFilled(false);

            // set the filled area
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return spo2chart.getAxisLeft().getAxisMinimum();
                }
            });

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            spo2chart.setData(data);

        }


    }


    /**
     * Same point building and update-or-create logic as setTempData, for the respiratory rate
     * chart.
     */
    private void setrrData(ArrayList<Float> db) {

        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < db.size(); i++) {

            Log.d(TAG, "Inner = " + String.valueOf(db.get(i)));

            // Zero values, including days with no entry, get no point.
            if (!String.valueOf(db.get(i)).contentEquals("0.0")) {

                Log.d(TAG, "Outer = " + String.valueOf(db.get(i)));

                values.add(new Entry((i + 1), (db.get(i).floatValue()), "Day " + (i + 1)));
            }

        }

        if (rrchart.getData() != null && rrchart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) rrchart.getData().getDataSetByIndex(0);

            set1.setValues(values);
            set1.setLabel("RR in Respiratory Per Minute");

            set1.notifyDataSetChanged();
            rrchart.getData().notifyDataChanged();
            rrchart.notifyDataSetChanged();
        } else {


            LineDataSet set1;

            // create a dataset and give it a type
            set1 = new LineDataSet(values, "RR in Respiratory Per Minute");

            set1.setDrawIcons(false);


            set1.enableDashedLine(10f, 5f, 0f);
            set1.setColor(Color.parseColor("#26b5cc"));
            set1.setLineWidth(1f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            set1.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            set1.setDrawFilled(false);

            // set the filled area
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return rrchart.getAxisLeft().getAxisMinimum();
                }
            });

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            rrchart.setData(data);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.line, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Every item is reported as handled without any action, so none reaches the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        return true;
    }


    /**
     * Closes the request dialog, shows mProgressBar and builds the table after LoadDataTask's
     * two-second wait. The table reads the symptoms arrays when the wait ends, not when this is
     * called.
     */
    public void startLoadData() {


        // Closed first so the two spinners are not on screen together.
        Constant.progressDialogDismiss(progressDialog, context);
        // Not cancelable, so the back key cannot close it during the wait.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Fetching data..");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        new LoadDataTask().execute(0);
    }

    /**
     * Waits two seconds off the main thread, then builds the table in onPostExecute, which
     * AsyncTask runs on the main thread where views may be changed.
     */
    class LoadDataTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {

            // short pause before the table is built
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The result text is passed to onPostExecute, which ignores it.
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            // Closing mProgressBar before loadData keeps the spinner from covering the new table.
            mProgressBar.hide();
            mProgressBar.dismiss();

            loadData();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Rebuilds the symptom table: one header row, then 16 rows from Invoices, each followed by a
     * one-pixel grey separator row. Data rows show the symptom label and 14 day cells whose
     * background colour comes from setBorder; the day cells carry no text.
     */
    public void loadData() {
        // getDimension returns pixels, hence COMPLEX_UNIT_PX below; the cast drops the fraction.
        int FONT_SIZE_SMALL = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        Invoices invoices = new Invoices();
        InvoiceData[] invoiceElements = invoices.getInvoices();
        int invoiceCount = invoiceElements.length;
        // Clearing first makes a repeated call replace the table instead of adding rows under the
        // old one.
        mTableLayout.removeAllViews();

        // index -1 builds the header row
        for (int currentInvoiceIndex = -1; currentInvoiceIndex < invoiceCount; currentInvoiceIndex++) {

            // currentInvoice stays null only for the header row, where every cell takes its header
            // branch.
            InvoiceData currentInvoice = null;
            if (currentInvoiceIndex > -1)
                currentInvoice = invoiceElements[currentInvoiceIndex];
            else {
                TextView tv = new TextView(this);
                tv.setText("");
            }
            /** First column: symptom name **/
            TextView cellView = new TextView(this);
            cellView.setLayoutParams(new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Header label is centred; symptom labels below are left-aligned.
            if (currentInvoiceIndex == -1) {

                cellView.setText("Symptoms");
                cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView.setGravity(Gravity.CENTER);
                cellView.setBackgroundResource(R.drawable.table_border);

            } else {

                cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView.setGravity(Gravity.LEFT);
                cellView.setBackgroundResource(R.drawable.table_border);
                cellView.setText(currentInvoice.customerName);

            }


            TextView cellView1 = new TextView(this);

            // Header day cells fill the width and show the day name; body day cells wrap their
            // width and fill the row height.
            if (currentInvoiceIndex == -1) {
                cellView1.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                cellView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView1.setGravity(Gravity.CENTER);
                cellView1.setText("Day1");
                cellView1.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView1.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);

                // The body cell gets no text; setBorder sets its background from the code.
                setBorder(cellView1,currentInvoice.sym1);


            }


            TextView cellView2 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView2.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                cellView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView2.setGravity(Gravity.CENTER);
                cellView2.setText("Day2");
                cellView2.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView2.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView2.setGravity(Gravity.RIGHT);
                setBorder(cellView2,currentInvoice.sym2);
            }



            /** Create a TableRow and give it an ID **/
            TableRow tableRow = new TableRow(this);
            // The header row gets id 0 and data rows 1 to 16; separator rows get no id.
            tableRow.setId(currentInvoiceIndex + 1);
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            tableParams.setMargins(0, 0, 1, 0);
            tableRow.setLayoutParams(tableParams);

            // Holds the Day 3 cell despite its name; it is added after cellView2 below, so the
            // columns still run from Day 1 to Day 14.
            TextView cellView0 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView0.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                cellView0.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView0.setGravity(Gravity.CENTER);
                cellView0.setText("Day3");
                cellView0.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView0.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView0.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView0.setGravity(Gravity.RIGHT);
                setBorder(cellView0,currentInvoice.sym3);


            }


            TextView cellView3 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView3.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                cellView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView3.setGravity(Gravity.CENTER);
                cellView3.setText("Day4");
                cellView3.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView3.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView3.setGravity(Gravity.RIGHT);
                setBorder(cellView3,currentInvoice.sym4);

            }

            TextView cellView4 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView4.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                cellView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView4.setGravity(Gravity.CENTER);
                cellView4.setText("Day5");
                cellView4.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView4.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView4.setGravity(Gravity.RIGHT);
                setBorder(cellView4,currentInvoice.sym5);

            }

            TextView cellView5 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView5.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView5.setGravity(Gravity.CENTER);
                cellView5.setText("Day6");
                cellView5.setBackgroundResource(R.drawable.table_border);


            } else {
                cellView5.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView5.setGravity(Gravity.RIGHT);
                setBorder(cellView5,currentInvoice.sym6);

            }


            TextView cellView6 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView6.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView6.setGravity(Gravity.CENTER);
                cellView6.setText("Day7");
                cellView6.setBackgroundResource(R.drawable.table_border);
               
            } else {
                cellView6.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView6.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView6.setGravity(Gravity.RIGHT);
                setBorder(cellView6,currentInvoice.sym7);

            }


            TextView cellView7 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView7.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                cellView7.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView7.setGravity(Gravity.CENTER);
                cellView7.setText("Day8");
                cellView7.setBackgroundResource(R.drawable.table_border);


            } else {
                cellView7.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView7.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView7.setGravity(Gravity.RIGHT);
                setBorder(cellView7,currentInvoice.sym8);

            }

            TextView cellView8 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView8.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView8.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView8.setGravity(Gravity.CENTER);
                cellView8.setText("Day9");
                cellView8.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView8.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView8.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView8.setGravity(Gravity.RIGHT);
                setBorder(cellView8,currentInvoice.sym9);

            }

            TextView cellView9 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView9.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView9.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView9.setGravity(Gravity.CENTER);
                cellView9.setText("Day10");
                cellView9.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView9.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView9.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView9.setGravity(Gravity.RIGHT);
                setBorder(cellView9,currentInvoice.sym10);

            }

            TextView cellView10 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView10.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView10.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView10.setGravity(Gravity.CENTER);
                cellView10.setText("Day11");
                cellView10.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView10.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView10.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView10.setGravity(Gravity.RIGHT);
                setBorder(cellView10,currentInvoice.sym11);

            }

            TextView cellView11 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView11.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView11.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView11.setGravity(Gravity.CENTER);
                cellView11.setText("Day12");
                cellView11.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView11.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView11.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView11.setGravity(Gravity.RIGHT);
                setBorder(cellView11,currentInvoice.sym12);

            }

            TextView cellView12 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView12.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView12.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView12.setGravity(Gravity.CENTER);
                cellView12.setText("Day13");
                cellView12.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView12.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView12.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView12.setGravity(Gravity.RIGHT);
                setBorder(cellView12,currentInvoice.sym13);

            }

            TextView cellView13 = new TextView(this);

            if (currentInvoiceIndex == -1) {
                cellView13.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                cellView13.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView13.setGravity(Gravity.CENTER);
                cellView13.setText("Day14");
                cellView13.setBackgroundResource(R.drawable.table_border);

            } else {
                cellView13.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                cellView13.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        FONT_SIZE_SMALL);
                cellView13.setGravity(Gravity.RIGHT);
                setBorder(cellView13,currentInvoice.sym14);

            }


            /** Add TextView to TableRow **/
            tableRow.addView(cellView);
            // Add order defines the columns: label, Day 1, Day 2, then cellView0 as Day 3, then
            // cellView3 to cellView13 as Day 4 to Day 14.
            tableRow.addView(cellView1);
            tableRow.addView(cellView2);
            tableRow.addView(cellView0);
            tableRow.addView(cellView3);
            tableRow.addView(cellView4);
            tableRow.addView(cellView5);
            tableRow.addView(cellView6);
            tableRow.addView(cellView7);
            tableRow.addView(cellView8);
            tableRow.addView(cellView9);
            tableRow.addView(cellView10);
            tableRow.addView(cellView11);
            tableRow.addView(cellView12);
            tableRow.addView(cellView13);

            if (currentInvoiceIndex > -1) {
                tableRow.setOnClickListener(new TableRow.OnClickListener() {
                    public void onClick(View v) {
                        TableRow tr = (TableRow) v;
                    }
                });
            }

            /** Add TableRow to TableLayout **/
            mTableLayout.addView(tableRow, tableParams);

            // Separators follow data rows only, not the header.
            if (currentInvoiceIndex > -1) {
                TableRow trSep = new TableRow(this);
                TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                trParamsSep.setMargins(0, 0, 1, 0);
                trSep.setLayoutParams(trParamsSep);

                TextView tvSep = new TextView(this);
                TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                // The grey line spans 4 of the 15 columns.
                tvSepLay.span = 4;
                tvSep.setLayoutParams(tvSepLay);
                tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                // One pixel tall, so the row acts as a thin divider.
                tvSep.setHeight(1);

                trSep.addView(tvSep);
                mTableLayout.addView(trSep, trParamsSep);

            }
        }

    }

    /**
     * Maps a code to the cell background: 0 white, 1 to 5 the five tablecolor drawables. A null
     * view or code, or any other text, leaves the background unchanged, which for body cells means
     * none.
     */
    private void setBorder(TextView cellView1, String sym1) {

        if(cellView1!=null&&sym1!=null){

            if (sym1.contentEquals("0")){
                cellView1.setBackgroundResource(R.drawable.table_borderwhite);
            }else if (sym1.contentEquals("1")){

                cellView1.setBackgroundResource(R.drawable.tablecolor_one);
            }else if (sym1.contentEquals("2")){
                cellView1.setBackgroundResource(R.drawable.tablecolor_two);
            }else if (sym1.contentEquals("3")){
                cellView1.setBackgroundResource(R.drawable.tablecolor_three);
            }else if (sym1.contentEquals("4")){
                cellView1.setBackgroundResource(R.drawable.tablecolor_four);
            }else if (sym1.contentEquals("5")){
                cellView1.setBackgroundResource(R.drawable.tablecolor_five);
            }
        }

    }

    /**
     * Appends code s to the list for day position i, with 0 to 13 mapping to array1 to array14;
     * any other position is ignored. The order of calls for a day sets the row each code lands in.
     */
    private void addStringArray(String s, int i) {

        if(i==0){
            array1.add(s);

            Log.d(TAG,"array1 = "+s);

        }else if (i==1){
            array2.add(s);

            Log.d(TAG,"array2 = "+s);

        }else  if (i==2){
            array3.add(s);
            Log.d(TAG,"array3 = "+s);

        }else  if (i==3){
            array4.add(s);
            Log.d(TAG,"array4 = "+s);

        }else  if (i==4){
            array5.add(s);
            Log.d(TAG,"array5 = "+s);

        }else  if (i==5){
            array6.add(s);
            Log.d(TAG,"array6 = "+s);

        }else  if (i==6){
            array7.add(s);
            Log.d(TAG,"array7 = "+s);

        }else  if (i==7){
            array8.add(s);
            Log.d(TAG,"array8 = "+s);

        }else  if (i==8){
            array9.add(s);
            Log.d(TAG,"array9 = "+s);

        }else  if (i==9){
            array10.add(s);
            Log.d(TAG,"array10 = "+s);

        }else  if (i==10){
            array11.add(s);
            Log.d(TAG,"array11 = "+s);

        }else  if (i==11){
            array12.add(s);
            Log.d(TAG,"array12 = "+s);

        }else  if (i==12){
            array13.add(s);
            Log.d(TAG,"array13 = "+s);

        }else  if (i==13){
            array14.add(s);
            Log.d(TAG,"array14 = "+s);

        }

    }

    /**
     * Packs the current labels and symptoms arrays into 16 row objects; row k takes
     * categoriesList[k] and element k of each symptomsN.
     */
    public class Invoices {

        public InvoiceData[] getInvoices() {
            // 16 matches categoriesList and the length of every symptomsN, which are only ever
            // replaced by 16-element arrays, so the lookups below stay in range.
            int invoiceCount = 16;
            InvoiceData[] invoices = new InvoiceData[invoiceCount];
            for (int currentInvoiceIndex = 0; currentInvoiceIndex < invoiceCount; currentInvoiceIndex++) {
                InvoiceData currentInvoice = new InvoiceData();

                currentInvoice.customerName = categoriesList[currentInvoiceIndex];
                currentInvoice.sym1 = symptoms1[currentInvoiceIndex];
                currentInvoice.sym2 = symptoms2[currentInvoiceIndex];
                currentInvoice.sym3 = symptoms3[currentInvoiceIndex];
                currentInvoice.sym4 = symptoms4[currentInvoiceIndex];
                currentInvoice.sym5 = symptoms5[currentInvoiceIndex];
                currentInvoice.sym6 = symptoms6[currentInvoiceIndex];
                currentInvoice.sym7 = symptoms7[currentInvoiceIndex];
                currentInvoice.sym8 = symptoms8[currentInvoiceIndex];
                currentInvoice.sym9 = symptoms9[currentInvoiceIndex];
                currentInvoice.sym10 = symptoms10[currentInvoiceIndex];
                currentInvoice.sym11 = symptoms11[currentInvoiceIndex];
                currentInvoice.sym12 = symptoms12[currentInvoiceIndex];
                currentInvoice.sym13 = symptoms13[currentInvoiceIndex];
                currentInvoice.sym14 = symptoms14[currentInvoiceIndex];

                invoices[currentInvoiceIndex] = currentInvoice;
            }

            return invoices;
        }
    }

    /**
     * Returns the age as "Y M D" text from the day, month (1 to 12) and year strings. When today's
     * month is before the birth month, 12 months are borrowed and the year is reduced by one. When
     * today's day is before the birth day, 30 days are added and one month is borrowed, reducing
     * the year too when needed. For
     * example, born 20-05-2000 and today 10-03-2024 gives 23 Y 9 M 20 D. Any exception returns an
     * empty string.
     */
    protected static String getAge(String dayte,String mnth,String yr)
    {
        try
        {

            Calendar dobCal = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            // dobCal is the current time, taken before today, so this comparison does not use the
            // date of birth and a clock tick between the two calls cannot make it true.
            if (dobCal.after(today)) {
                throw new IllegalArgumentException("You don't exist yet");
            }
            int todayYear = today.get(Calendar.YEAR);
            int dobYear = Integer.parseInt(yr);
            int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
            int dobDayOfYear = dobCal.get(Calendar.DAY_OF_YEAR);
            int todayMonth = today.get(Calendar.MONTH) + 1;
            int dobMonth = Integer.parseInt(mnth);
            int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
            int dobDayOfMonth = Integer.parseInt(dayte);
            // Starts as the plain difference in years and drops by one for each borrowed year
            // below.
            int age = todayYear - dobYear;

            Log.d("cmnth",String.valueOf(todayMonth));
            Log.d("bmnth",String.valueOf(dobMonth));


            int rmonth=0;
            // Both months run from 1 to 12: todayMonth adds 1 to Calendar.MONTH, and dobMonth
            // comes from the MM text.
            if (todayMonth>=dobMonth) {
              rmonth=todayMonth - dobMonth;
            }else {
                rmonth=todayMonth - dobMonth+12;
                age--;
            }
            Log.d("rmnth",String.valueOf(rmonth));
            int rday=0;
            if (todayDayOfMonth>=dobDayOfMonth) {

                rday=todayDayOfMonth-dobDayOfMonth;

            }else {
                // A borrowed month always counts as 30 days, so born on day 31 with today on day 1
                // gives 1 - 31 + 30 = 0 days.
                rday=todayDayOfMonth-dobDayOfMonth + 30;
                rmonth--;
                // A month count pushed below zero wraps to 11 and takes another year; for example
                // born 20-03-2000 and today 10-03-2024 gives 23 Y 11 M 20 D.
                if (rmonth < 0) {
                    rmonth += 12;
                    age--;
                }
            }

            StringBuilder sBuilder1 = new StringBuilder();
            // The text ends with a space, for example "23 Y 9 M 20 D ".
            sBuilder1.append(age).append(" Y").append(" ").append(rmonth).append(" M").append(" ").append(rday).append(" D").append(" ");
            String agee = sBuilder1.toString();
            return agee;

        }
        catch (Exception localException)
        {

        }
        return "";
    }

    /**
     * Treats ts as seconds since the epoch and formats it with the pattern in the device's default
     * time zone and locale. Multiplying by 1000L uses long arithmetic, so large second counts do
     * not overflow.
     */
    protected static String epochToDateString(long ts, String dateFormatPattern) {
        Date date = new Date(ts * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
        return sdf.format(date);
    }


}
