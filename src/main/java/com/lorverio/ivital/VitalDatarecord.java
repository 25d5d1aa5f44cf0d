/*
 * Shows the stored vital readings for one patient and lets the user view them one reading type at
 * a time, filter them by date, open a chart, and export or share them as a PDF. A single fragment
 * container is swapped between six type fragments. The current choice lives in static Constant
 * fields (slctedType, date_list, the per-type selected dates and the patient details), which the
 * fragments, the chart launch and the export all read. Export runs from the share icon through
 * showAlert type 0, then permission and registration checks, then ExportDatabaseCSVTask on a pool
 * thread, which calls createPdf and finally showExportMessage. The static fields activity, db, pd
 * and file tie the static methods and the static task to the live screen, so onCreate must run
 * before any of them.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.opencsv.CSVWriter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.fragment.BpmDataFragment1;
import com.lorverio.ivital.fragment.EcgDataFragment;
import com.lorverio.ivital.fragment.FwDataFragment1;
import com.lorverio.ivital.fragment.KgDataFragment;
import com.lorverio.ivital.fragment.RRDataFragment;
import com.lorverio.ivital.fragment.SpoDataFragment1;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.textview.Mediumtextview;
import com.lorverio.ivital.wheelview.WheelView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The screen keeps itself, its database adapter, its progress dialog and the last export file in
 * static fields, so the static helpers and the static export task can reach them; each new
 * instance overwrites them.
 */
public class VitalDatarecord extends BaseActivity {


    /**
     * Type selector buttons. Each click handler gives the chosen button the btn_bg background and
     * every other button btn_graybg, so exactly one looks selected after a click.
     */
    private Button btnFW,btnSpO2,btnBpm,btnRR;
    /**
     * Shared progress dialog, built in onCreate. The export tasks and both alert buttons dismiss
     * it, so it must exist before any of them run.
     */
    public static ProgressDialog pd;
    /**
     * Static so that createPdf and the date picker can query it. onResume reopens it, creating an
     * adapter only when none exists yet.
     */
    private static DataBaseAdapter db;
    /**
     * Set by ExportDatabaseCSVTask to the PDF path before createPdf runs; showAlert type 1 later
     * reads it to attach the file to the share intent.
     */
    private static File file;
    /**
     * Name of the private SharedPreferences file that holds the chart's min and max thresholds for
     * each type.
     */
    private static final String NAME = "com.lorverio.ivital";
    private static SharedPreferences mSharedPreferences;
    private ImageView btnCal,btnGraph;
    /**
     * The live instance, assigned first in onCreate; static code uses it for dialogs, toasts,
     * resources and posting work to the UI thread.
     */
    private static Activity activity;
    /**
     * Date chosen in the wheel picker; the empty string stands for the "ALL" entry, meaning no
     * date filter.
     */
    private String slct_date="";
    /**
     * Used both as the analytics event name and as the tag passed with crash logs and click
     * events.
     */
    private static String Tag="DataScreen";
    /**
     * Base name for export files. Before each export starts, showAlert replaces it with a name
     * built from type, patient id, patient name and a timestamp.
     */
    private static String filename="lorverio_ivital";
    private ImageView back_btn;

    private ActivityManager activityManager;

    public static final String ACTION = "com.lorverio.ivital.OPEN_DYNAMIC_SHORTCUT";

    /**
     * Filled from intent extras only when a patient is registered; otherwise they stay empty
     * strings and are still copied into Constant.
     */
    private String patname="",patid="",pat_age="",pat_gender="",bed_no="",drname="";
    private Toolbar mToolbar;

    private static Mediumtextview navi_title;
    private static ImageView img_back,img_help,btnShare;

    /**
     * Incremented once per data row written by createPdf; nothing shown resets it, so it
     * accumulates across exports.
     */
    private static int progressStatus;
    /**
     * Set by createPdf once the document has been written and closed without error.
     */
    private static boolean pdfCreated;
    private Button btnKg,btnEcg;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Wires the whole screen. It fills the patient fields, builds the progress dialog, opens the
     * database, selects type "0" with its fragment, publishes the patient details to Constant, and
     * attaches every click handler. Any later step that relies on activity, pd or db depends on
     * this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vitaldatarecordmain);
        // Must come before the ProgressDialog below is built, because that constructor receives
        // this static reference.
        activity=VitalDatarecord.this;
        findviewbyid();


        try
        {
            // Closes the dialog left open by HomeActivity. Any exception, such as that dialog not
            // existing, is swallowed so it cannot stop this screen from opening.
            if(HomeActivity.prgDialog.isShowing()){HomeActivity.prgDialog.dismiss();}
        }
        catch (Exception ex){}


        crashlyticsInitialization();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Analytics event for opening this screen: item id "2", and every other parameter set to
        // Tag.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, Tag);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, Tag);
        bundle.putString(FirebaseAnalytics.Param.VALUE, Tag);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, Tag);
        mFirebaseAnalytics.logEvent(Tag, bundle);


        // Installs a VM policy built with no detections enabled, which replaces any VM policy set
        // earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        String gender,patdob;
        // When a patient is registered, the intent must carry these extras, and gender and patdob
        // must be non-null, because both are dereferenced below.
        if(Constant.checkPatientRegistered())
        {
            Bundle extras = getIntent().getExtras();
            patname= extras.getString("patname");
            patid= extras.getString("patid");
            gender= extras.getString("gender");
            patdob= extras.getString("patdob");
            String dob="";
            // Gender code "0" maps to Male and "1" to Female; any other code leaves pat_gender
            // empty.
            if(gender.equals("0"))
            {
                pat_gender="Male";
            }
            else if(gender.equals("1"))
            {
                pat_gender="Female";
            }
            // patdob is parsed as a long and turned into dd-MM-yyyy text by epochToDateString. An
            // empty patdob leaves dob as "", so the parse below fails and no age is computed.
            if(patdob.length()!=0)
            {
                dob=epochToDateString(Long.parseLong(patdob), "dd-MM-yyyy");
            }
            Log.d("values",dob);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat formatter_date = new SimpleDateFormat("dd");
            SimpleDateFormat formatter_month = new SimpleDateFormat("MM");
            SimpleDateFormat formatter_year = new SimpleDateFormat("yyyy");

            Date date = null;
            try {
                // Parsing "" throws ParseException, which is logged; date then stays null and the
                // age block is skipped.
                date = formatter.parse(dob);

            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("vale_txt",String.valueOf(e));
            }
            // Age is only known when a date of birth could be parsed
            if(date != null)
            {
                // Splits the birth date into day, month and year strings for getAge. For example,
                // 05-03-1980 gives "05", "03" and "1980".
                String txt_date = formatter_date.format(date);
                String txt_month = formatter_month.format(date);
                String txt_year = formatter_year.format(date);
                Calendar cal = Calendar.getInstance();
                cal.set(Integer.parseInt(txt_year), (Integer.parseInt(txt_month)), Integer.parseInt(txt_date));
                pat_age = String.valueOf(getAge(txt_date, txt_month, txt_year));
            }

            // Bed number and doctor name are read whether or not a birth date was available.
            bed_no= extras.getString("bedno");

            drname= extras.getString("drname");
        }

        // Spinner-style indeterminate dialog that cannot be cancelled, so only code can close it,
        // never the back key.
        pd  = new ProgressDialog(activity);

        pd.setTitle("Please Wait!!");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setCancelable(false);

        db = new DataBaseAdapter(getApplicationContext());
        db.open();

        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Initial state is type "0" with its fragment shown. Only three button backgrounds are set
        // here; the rest keep their layout defaults until a button is pressed.
        Constant.slctedType="0";
        btnFW.setBackground(getResources().getDrawable(R.drawable.btn_bg));
        btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
        btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
        // The following lines read Constant.date_list after this call. Its first entry becomes the
        // default date for type 0. An empty list leaves slctedFWDate as it was.
        db.getdates("0");
        if(Constant.date_list.size()!=0)
        {
            Constant.slctedFWDate=Constant.date_list.get(0);
        }

        // replace keeps a single fragment in dataframe, whatever was shown before.
        FwDataFragment1 fwDataFragment1= new FwDataFragment1();
        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
        fragmentTransaction1.replace(R.id.dataframe, fwDataFragment1);
        fragmentTransaction1.commit();

        // commit only schedules the transaction, so these patient values are in place before the
        // fragment's views are built. createPdf and the type 1 share text also read them.
        Constant.patname=patname;
        Constant.patid=patid;
        Constant.pat_age=pat_age;
        Constant.pat_gender=pat_gender;
        Constant.drname=drname;
        Constant.bed_no=bed_no;

        // Export needs Constant.dataExist, set outside this class. isExporting is set true in
        // showAlert and false in ExportDatabaseCSVTask.onPostExecute, so a second press in between
        // only shows a toast.
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if(Constant.dataExist)
                {
                    Log.d("export","true");
                    if(Constant.isExporting)
                    {
                        // Click handlers already run on the UI thread, so this Runnable runs at
                        // once.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d("export","true");
                                Toast.makeText(activity,"Already Exporting Data . Please Wait!!",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    else
                    {
                        showAlert(getResources().getString(R.string.exportmessage),0);
                    }
                }
                else{
                    Toast.makeText(activity,"No Data Available!!",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Only types 0, 1 and 2 open the chart; for other types the button does nothing. Each
        // passes an empty timestamp, the type and its min and max threshold read from preferences.
        btnGraph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(Constant.dataExist)
                {

                    if(Constant.slctedType.equals("0"))
                    {
                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);

                        // Defaults apply when no value is saved: 28.0 to 40.0 for type 0.
                        Float  min = mSharedPreferences.getFloat("fwmin", 28.0f);
                        Float  max = mSharedPreferences.getFloat("fwmax", 40.0f);

                        Intent intent_temp=new Intent(activity, LineChartActivity1.class);
                        intent_temp.putExtra("timestamp", "");
                        intent_temp.putExtra("type", "0");
                        intent_temp.putExtra("min", min);
                        intent_temp.putExtra("max", max);
                        startActivity(intent_temp);
                    }
                    else if(Constant.slctedType.equals("1"))
                    {
                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
                        // Defaults for type 1: 50.0 to 100.0.
                        Float   min = mSharedPreferences.getFloat("spomin", 50.0f);
                        Float   max = mSharedPreferences.getFloat("spomax", 100.0f);

                        Intent intent_temp=new Intent(activity, LineChartActivity1.class);
                        intent_temp.putExtra("timestamp", "");
                        intent_temp.putExtra("type", "1");
                        intent_temp.putExtra("min", min);
                        intent_temp.putExtra("max", max);
                        startActivity(intent_temp);
                    }
                    else if(Constant.slctedType.equals("2"))
                    {
                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
                        // Defaults for type 2: 20.0 to 200.0.
                        Float  min = mSharedPreferences.getFloat("bpmmin", 20.0f);
                        Float  max = mSharedPreferences.getFloat("bpmmax", 200.0f);

                        Intent intent_temp=new Intent(activity, LineChartActivity1.class);
                        intent_temp.putExtra("timestamp", "");
                        intent_temp.putExtra("type", "2");
                        intent_temp.putExtra("min", min);
                        intent_temp.putExtra("max", max);
                        startActivity(intent_temp);
                    }
                }
                else
                {
                    Toast.makeText(activity,"No Data Available!!",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The picker only opens when date_list holds entries. Types 3 to 5 clear the list and
        // never reload it, so for them this always shows the no-data toast.
        btnCal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(Constant.date_list.size()!=0)
                {
                    showDatePicker(Constant.slctedType);
                }
                else{
                    Toast.makeText(activity,"No Data Available!!",Toast.LENGTH_SHORT).show();
                }

            }
        });




        // Type "0" selection: clears the old date list, highlights this button, sets slctedType,
        // reopens the adapter, reloads dates, defaults to the first date and swaps in the
        // fragment. The list must be cleared first so dates from the previous type cannot linger.
        btnFW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.date_list.clear();
                btnFW.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnKg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnEcg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnRR.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                Constant.slctedType="0";
                db.open();
                db.getdates("0");
                if(Constant.date_list.size()!=0)
                {
                    Constant.slctedFWDate=Constant.date_list.get(0);
                }

                FwDataFragment1 fwDataFragment1= new FwDataFragment1();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.dataframe, fwDataFragment1);
                fragmentTransaction1.commit();

            }
        });

        // Same flow for type "1", storing the default date in slctedSpoDate.
        btnSpO2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.date_list.clear();
                btnFW.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnKg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnEcg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnRR.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                Constant.slctedType="1";
                db.open();
                db.getdates("1");

                if(Constant.date_list.size()!=0)
                {
                    Constant.slctedSpoDate=Constant.date_list.get(0);
                }


                SpoDataFragment1 spoDataFragment1= new SpoDataFragment1();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.dataframe, spoDataFragment1);
                fragmentTransaction1.commit();

            }
        });

        // Same flow for type "2", storing the default date in slctedBpmDate.
        btnBpm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.date_list.clear();
                btnFW.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                btnKg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnEcg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnRR.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                Constant.slctedType="2";
                db.open();
                db.getdates("2");
                if(Constant.date_list.size()!=0)
                {
                    Constant.slctedBpmDate=Constant.date_list.get(0);
                }

                BpmDataFragment1 bpmDataFragment1= new BpmDataFragment1();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.dataframe, bpmDataFragment1);
                fragmentTransaction1.commit();

            }
        });

        // Type "3" loads no dates, so date_list stays empty and the calendar and date filter have
        // nothing to offer for this type.
        btnRR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.date_list.clear();
                btnFW.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnKg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnEcg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnRR.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                Constant.slctedType="3";

                RRDataFragment bpmDataFragment1= new RRDataFragment();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.dataframe, bpmDataFragment1);
                fragmentTransaction1.commit();

            }
        });
        // Type "4" follows the same pattern as type "3": the list is cleared and no dates are
        // loaded.
        btnKg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.date_list.clear();
                btnFW.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnKg.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                btnEcg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnRR.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                Constant.slctedType="4";

                KgDataFragment bpmDataFragment1= new KgDataFragment();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.dataframe, bpmDataFragment1);
                fragmentTransaction1.commit();

            }
        });
        // Type "5" follows the same pattern as type "3": the list is cleared and no dates are
        // loaded.
        btnEcg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.date_list.clear();
                btnFW.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnSpO2.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnBpm.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnKg.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                btnEcg.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                btnRR.setBackground(getResources().getDrawable(R.drawable.btn_graybg));
                Constant.slctedType="5";

                EcgDataFragment bpmDataFragment1= new EcgDataFragment();
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.dataframe, bpmDataFragment1);
                fragmentTransaction1.commit();

            }
        });

    }


    /**
     * Reopens the static db on every resume, creating an adapter only when none exists, so static
     * readers such as createPdf use it. The garbage collector is then requested twice.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (db == null) {
            db = new DataBaseAdapter(getApplicationContext());
        }
        db.open();

        System.gc();
        Runtime.getRuntime().gc();
    }
    /**
     * Must run after setContentView. The static views are overwritten by each new instance.
     */
    private void findviewbyid()
    {

        navi_title = (Mediumtextview) findViewById(R.id.txt_navititle);
        img_back=  (ImageView) findViewById(R.id.back_btn);
        btnShare=  (ImageView) findViewById(R.id.share_btn);
        btnCal = (ImageView) findViewById(R.id.cal_btn);
        btnFW = (Button) findViewById(R.id.btnfw);
        btnSpO2 = (Button) findViewById(R.id.btnspo2);
        btnBpm = (Button) findViewById(R.id.btnbpm);
        btnGraph = (ImageView) findViewById(R.id.graph_btn);
        btnKg = (Button) findViewById(R.id.btnwm);
        btnRR = (Button) findViewById(R.id.btnrr);
        btnEcg = (Button) findViewById(R.id.btnecg);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.graph_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a wheel of the current date_list with an OK button. On OK, the chosen date is stored
     * for type 0, 1 or 2 and that type's fragment is rebuilt; any other type only sets slct_date.
     */
    public void showDatePicker(final String type)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(VitalDatarecord.this);
        final View superView = inflater.inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) superView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Constant.date_list);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Tracks scrolling; the "ALL" entry becomes the empty string, meaning no filter.
                if(item.equals("ALL")){slct_date="";}
                else{slct_date=item;}
            }
        });

        builder.setTitle("Select Date").setView(superView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Reads the wheel again at OK time, because the listener may never fire if
                        // the user accepts the first item without scrolling, which would leave
                        // slct_date stale.
                        if(wv.getSeletedItem().equals("ALL")){slct_date="";}
                        else{slct_date=wv.getSeletedItem();}
                        if(type.equals("0"))
                        {
                            // Reloads this type's dates before the fragment is recreated with the
                            // new selected date.
                            db.getdates("0");

                            Constant.slctedFWDate=slct_date;

                            FwDataFragment1 fwDataFragment1= new FwDataFragment1();
                            FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction1.replace(R.id.dataframe, fwDataFragment1);
                            fragmentTransaction1.commit();
                        }
                        else if(type.equals("1"))
                        {
                            db.getdates("1");
                            Constant.slctedSpoDate=slct_date;
                            SpoDataFragment1 spoDataFragment1= new SpoDataFragment1();
                            FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction1.replace(R.id.dataframe, spoDataFragment1);
                            fragmentTransaction1.commit();

                        }
                        else if(type.equals("2"))
                        {
                            db.getdates("2");
                            Constant.slctedBpmDate=slct_date;
                            BpmDataFragment1 bpmDataFragment1= new BpmDataFragment1();
                            FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction1.replace(R.id.dataframe, bpmDataFragment1);
                            fragmentTransaction1.commit();

                        }
                    }
                }).show();
    }






    /**
     * Renders every adapter item into one tall bitmap. It binds each position into a single
     * ViewHolder of view type 0, measured at the RecyclerView's width, and draws its drawing cache
     * at a running y offset. The adapter must have at least one item and the RecyclerView must
     * already be laid out.
     */
    public static Bitmap getRecyclerViewScreenshot(RecyclerView recyclerView){
        int size = recyclerView.getAdapter().getItemCount();
        RecyclerView.ViewHolder viewHolder = recyclerView.getAdapter().createViewHolder(recyclerView, 0);

        recyclerView.getAdapter().onBindViewHolder(viewHolder, 0);

        viewHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Laying out at the measured size gives the drawing cache real dimensions; without it the
        // cache would be empty.
        viewHolder.itemView.layout(0, 0, viewHolder.itemView.getMeasuredWidth(), viewHolder.itemView.getMeasuredHeight());

        // Height assumes every item is as tall as item 0. For example, 10 items measured at 120 px
        // give 1200 px; taller later rows are cut off where the bitmap ends.
        Bitmap bitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), viewHolder.itemView.getMeasuredHeight() * size, Bitmap.Config.ARGB_8888);

        Canvas bigCanvas = new Canvas(bitmap);
        bigCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();

        int iHeight = 0;
        // Draw each view.
        viewHolder.itemView.setDrawingCacheEnabled(true);
        viewHolder.itemView.buildDrawingCache();
        bigCanvas.drawBitmap(viewHolder.itemView.getDrawingCache(), 0f, iHeight, paint);

        // Dropping the cache after each draw forces the next bind to build a fresh one, so the new
        // row's contents are captured rather than the old bitmap.
        viewHolder.itemView.setDrawingCacheEnabled(false);
        viewHolder.itemView.destroyDrawingCache();
        iHeight = iHeight + viewHolder.itemView.getMeasuredHeight();

        for (int i = 1; i < size; i++) {
            // Later positions are rebound into the same holder but not measured again, so each
            // keeps item 0's size and iHeight advances by that fixed height.
            recyclerView.getAdapter().onBindViewHolder(viewHolder, i);
            viewHolder.itemView.setDrawingCacheEnabled(true);
            viewHolder.itemView.buildDrawingCache();
            bigCanvas.drawBitmap(viewHolder.itemView.getDrawingCache(), 0f, iHeight, paint);
            iHeight += viewHolder.itemView.getMeasuredHeight();
            viewHolder.itemView.setDrawingCacheEnabled(false);
            viewHolder.itemView.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Writes a PDF to the given path. It contains a heading, patient and doctor lines, a title and
     * a two-column Date/Data table built from a database cursor. The type copies that type's
     * selected date into Constant.slctedDate; types other than 0 to 2 leave it unchanged and the
     * title empty. Called on a worker thread by ExportDatabaseCSVTask, so UI feedback goes through
     * activity.runOnUiThread.
     */
    public static void createPdf(final String csvPath, String type){
        System.gc();
        String title="";
        if(type.equals("0"))
        {
            Constant.slctedDate=Constant.slctedFWDate;
            title=" Data";
        }
        else if(type.equals("1"))
        {
            Constant.slctedDate=Constant.slctedSpoDate;
            title="SpO2 Data";
        }
        else if(type.equals("2"))
        {
            Constant.slctedDate=Constant.slctedBpmDate;
            title="BPM Data";
        }


        // Any existing file at the path is removed before a new stream is opened on it.
        if(new File(csvPath).exists()) {
            new File(csvPath).delete();
        }
        pdfCreated=false;
        Document document = null;
        FileOutputStream pdfStream = null;
        Cursor csrThresholds=null;
        try {

            document = new Document();
            // The writer has to be attached to the document before open(), otherwise nothing is
            // written to the stream.
            pdfStream = new FileOutputStream(csvPath);
            PdfWriter.getInstance(document, pdfStream);
            // Open to write
            document.open();
            // Document Settings

            document.setPageSize(PageSize.A4);
            document.addCreationDate();
            document.addAuthor("Lorverio");
            document.addCreator("iVital+");

            // set font
            BaseColor mBlueColor = new BaseColor(0, 153, 204, 255);
            // Font is loaded from the app assets and embedded. A missing or unreadable file raises
            // IOException, which ends up in the catch below.
            BaseFont mBaseFontHeading = BaseFont.createFont("assets/SF-UI-TEXT-MEDIUM.OTF", "UTF-8", BaseFont.EMBEDDED);

            LineSeparator line_sep = new LineSeparator();
            line_sep.setLineColor(new BaseColor(69, 193, 195,68));


            /**
             * Lets add title to our document
             */
            Font mHeadingFont = new Font(mBaseFontHeading, 30, Font.NORMAL, new BaseColor(69, 193, 195, 255));
            Chunk mHeadingChunk = new Chunk("iVital+", mHeadingFont);
            Paragraph mHeadingParagraph = new Paragraph(mHeadingChunk);
            mHeadingParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(mHeadingParagraph);

            /**
             * Lets add patient and doctor details
             */

            Font mdetails = new Font(mBaseFontHeading, 16, Font.NORMAL, BaseColor.BLACK);

            // Empty patient fields still print their separators. For example, with no age and no
            // gender the line ends in "/  / ".
            Chunk pat_details = new Chunk("Patient Details - " + Constant.patname + " / " + Constant.patid + " / " + Constant.pat_age + " / " + Constant.pat_gender, mdetails);
            Paragraph pdf_pat_details = new Paragraph(pat_details);
            pdf_pat_details.setAlignment(Element.ALIGN_CENTER);
            document.add(pdf_pat_details);

            Chunk doctor_details = new Chunk("Doctor Name - " + Constant.drname+" , Bed No - "+Constant.bed_no, mdetails);
            Paragraph pdf_doctor_details = new Paragraph(doctor_details);
            pdf_doctor_details.setAlignment(Element.ALIGN_CENTER);
            document.add(pdf_doctor_details);

            Chunk tital = new Chunk(title, mdetails);
            Paragraph pdf_title = new Paragraph(tital);
            pdf_title.setAlignment(Element.ALIGN_CENTER);
            document.add(pdf_title);

            // We add one empty line
            document.add(new Paragraph(""));
            // Lets add a line separator
            document.add(new Chunk(line_sep));
            // Add a line break
            document.add(new Paragraph(""));
            document.add(new Paragraph(""));

            /**
             * Lets add the date and data rows into table
             */

            PdfPTable table = new PdfPTable(2);
            PdfPCell c1 = new PdfPCell(new Phrase("Date"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            PdfPCell c2 = new PdfPCell(new Phrase("Data"));
            c2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c2);



            csrThresholds=null;
            db.open();
            Log.d("date",Constant.slctedDate);
            // Empty selected date means the query is run with mode 0 and no date, giving every
            // row; otherwise mode 1 limits it to that date.
            if(Constant.slctedDate.length()==0){csrThresholds = db.getDatasCursor(type,"",0);}
            else{csrThresholds = db.getDatasCursor(type,Constant.slctedDate,1);}


            // Each row needs the LISTDATE and DATA columns; their text becomes the two cells.
            while (csrThresholds.moveToNext())
            {
                progressStatus++;
                String vital_1 = csrThresholds.getString(csrThresholds.getColumnIndex("LISTDATE"));
                String vital_2 = csrThresholds.getString(csrThresholds.getColumnIndex("DATA"));

                table.addCell(vital_1);
                table.addCell(vital_2);

            }
            Log.d("time4",getCurrentTime());
            // The cursor is closed once all rows are copied, before the table is added to the
            // document.
            csrThresholds.close();

            document.add(table);

            // Add a line break
            document.add(new Paragraph(""));

            // Lets add a line separator
            document.add(new Chunk(line_sep));
            // Add a line break
            document.add(new Paragraph(""));


            // Closing finishes the PDF and flushes it to the file, so the file is complete before
            // showExportMessage is reached.
            document.close();
            pdfCreated=true;

            // Runs on a worker thread, so the toast has to be posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity,"Created Successfully!!",Toast.LENGTH_SHORT).show();

                }
            });

        } catch (IOException | DocumentException e) {
            // Errors are logged and reported to crash logging, not rethrown; pdfCreated stays
            // false, so the calling task reports failure.
            Log.d("createPdf: Error ", String.valueOf(e.getLocalizedMessage()));
            crashlyticsLog("PDFCreationException:"+e.getLocalizedMessage(), 0,Tag);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application found to open this file.", Toast.LENGTH_SHORT).show();
            crashlyticsLog("PDFCreationException:"+e.getMessage(), 0,Tag);
        } finally {
            if (csrThresholds != null) {
                csrThresholds.close();
            }
            if (document != null && document.isOpen()) {
                try { document.close(); } catch (RuntimeException ignored) { }
            }
            if (pdfStream != null) {
                try { pdfStream.close(); } catch (IOException ignored) { }
            }
        }
    }


    /**
     * Writes the rows of dbhelper.getexportvalues("1") to /ivital/<filename>.csv on external
     * storage, with the column names as the header row. It then offers the file through a share
     * chooser, or shows a toast if writing failed.
     */
    public class ExportPdfTask extends AsyncTask<String, Void, Boolean> {

        private final ProgressDialog dialog = new ProgressDialog(VitalDatarecord.this);
        DataBaseAdapter dbhelper;
        File file;

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.show();

            // Opened on the UI thread before doInBackground starts, so the worker thread finds the
            // adapter ready.
            dbhelper = new DataBaseAdapter(VitalDatarecord.this);
            dbhelper.open();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(final String... args) {


            File exportDir = new File(Environment.getExternalStorageDirectory(), "/ivital/");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            file = new File(exportDir, filename + ".csv");
            try {
                // createNewFile does nothing if the file already exists; the FileWriter then
                // truncates it.
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                Cursor curCSV = dbhelper.getexportvalues("1");
                csvWrite.writeNext(curCSV.getColumnNames());
                while (curCSV.moveToNext()) {
                    // Every column is read as a string by index, so the row array lines up with
                    // the header row.
                    String arrStr[] = new String[curCSV.getColumnNames().length];
                    for (int i = 0; i < curCSV.getColumnNames().length; i++) {
                        arrStr[i] = curCSV.getString(i);
                    }
                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                curCSV.close();
                return true;
            } catch (IOException e) {
                // Any IOException makes the task report false, and onPostExecute then shows
                // "Export failed".
                return false;
            }

        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (success) {
                pd.dismiss();
                // The file is shared as a content URI from the FileProvider whose authority is the
                // package name plus ".provider", which must match the provider the app declares.
                final Intent sendLog = new Intent(android.content.Intent.ACTION_SEND);
                sendLog.setType("*/*");
                sendLog.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                sendLog.putExtra(Intent.EXTRA_SUBJECT, "iVital+");
                sendLog.putExtra(Intent.EXTRA_TEXT, "iVital+");
                sendLog.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(VitalDatarecord.this.getApplicationContext(),
                                VitalDatarecord.this.getApplicationContext().getApplicationContext()
                                        .getPackageName() + ".provider", file));
                activity.startActivity(Intent.createChooser(sendLog, "Send mail..."));
            } else {
                pd.dismiss();
                Toast.makeText(VitalDatarecord.this, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static task that builds the PDF export. doInBackground works out /ivital/<filename>.pdf,
     * stores it in the static file and calls createPdf synchronously on the worker thread.
     * onPostExecute clears isExporting, dismisses pd and hands the file to showExportMessage.
     */
    public static class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Built from the static activity when the task is constructed, so the screen must already
         * exist.
         */
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;
        String dType;

        public ExportDatabaseCSVTask(String dataType)
        {
            dType = dataType;
        }

        // can use UI thread here
        protected void onPreExecute() {
            // Uses the shared static db, which createPdf also reads through.
            dbhelper = db;
            dbhelper.open();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(final String... args) {


            Log.d("time0",getCurrentTime());
            File exportDir = new File(Environment.getExternalStorageDirectory(), "/ivital/");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            // filename was set by showAlert just before the task started, so each export gets its
            // own type, patient and timestamp in the name.
            File file_pdf = new File(exportDir, filename + ".pdf");
            file=file_pdf;
            Log.d("date",Constant.slctedDate);
            createPdf(String.valueOf(file_pdf),dType);


            // createPdf handles its own exceptions and records whether the document was completed.
            return pdfCreated;

        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {

            Log.d("time5",getCurrentTime());


            if (success) {

                pd.dismiss();
                Constant.isExporting=false;
                // Clearing isExporting here re-enables the share button once the export has
                // finished.
                showExportMessage(file,null,0);

            } else {
                pd.dismiss();
                Constant.isExporting=false;
                Toast.makeText(activity, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the date list for type 0, 1 or 2 on the UI thread and appends "ALL" so the picker
     * offers a no-filter choice. It then opens the picker and dismisses pd.
     */
    public class GetDates extends AsyncTask<String, Void, Boolean> {

        private final ProgressDialog dialog = new ProgressDialog(activity);
        int type=-1;
        DataBaseAdapter dbhelper;

        public GetDates(int type)
        {
            this.type = type;
        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(String... arg0) {


            return  false;
        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {

            if(type==0)
            {
                db.getdates("0");
            }
            else if(type==1)
            {
                db.getdates("1");
            }
            else if(type==2)
            {
                db.getdates("2");
            }
            // Appended after the real dates, so "ALL" is the last wheel entry; the picker maps it
            // to an empty slct_date.
            Constant.date_list.add("ALL");
            showDatePicker(String.valueOf(type));
            pd.dismiss();
        }
        // can use UI thread here
        protected void onPreExecute() {
        }
    }



    /**
     * Shows an alert through the static activity on the UI thread, so it can be called from any
     * thread. Type 0 confirms and starts an export; type 1 shares the last exported file. Cancel
     * closes the alert and pd if it is showing.
     */
    public static void showAlert(final String msg, final int type)
    {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder alertDialog;
                // From API 21 the dialog uses the device default light dialog theme; older
                // versions use the plain builder.
                if(Build.VERSION.SDK_INT>= 21)
                {
                    alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                }
                else {
                    alertDialog = new AlertDialog.Builder(activity);
                }

                alertDialog.setTitle("iVital+");

                alertDialog.setMessage(msg);


                alertDialog.setIcon(activity.getResources().getDrawable(R.drawable.alert_icon));
                alertDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                if(type==0)
                                {
                                    dialog.dismiss();
                                    try
                                    {
                                        // Both storage permissions must be granted; otherwise
                                        // showPermissionAlerts asks for them and no export starts.
                                        String[] PERMISSIONS = {
                                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        };

                                        if(hasPermissions(activity.getApplicationContext(), PERMISSIONS)){
                                            // Export needs a registered patient; otherwise
                                            // showMessage prompts for registration.
                                            if(Constant.checkPatientRegistered()){
                                                // Set before a task is launched, so the share button
                                                // refuses a second export until the task's
                                                // onPostExecute clears it.
                                                Constant.isExporting=true;
                                                // Only types 0, 1 and 2 start an export task here.
                                                int slctedType=Integer.parseInt(Constant.slctedType);
                                                buttonClickEventLog("SHAREBUTTON", Tag, "ShareClicked", "ShareBtnClicked"+String.valueOf(slctedType), activity);
                                                if(slctedType == 0){
                                                    // Example: with patid "12" and patname "AB", the
                                                    // name becomes "lorverio_ivital_FW_TEMP_12_AB_"
                                                    // followed by the Timestamp's text.
                                                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                                    filename = "lorverio_ivital_FW_TEMP_"+Constant.patid+"_"+Constant.patname+"_"+timestamp;
                                                    // From API 11 the task runs on the thread pool
                                                    // executor rather than the default serial one.
                                                    if (Build.VERSION.SDK_INT >= 11) {
                                                        new ExportDatabaseCSVTask("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ExportDatabaseCSVTask("0").execute();
                                                    }
                                                }
                                                else if(slctedType == 1){
                                                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                                    filename = "lorverio_ivital_OXI_SpO2_"+Constant.patid+"_"+Constant.patname+"_"+timestamp;
                                                    if (Build.VERSION.SDK_INT >= 11) {
                                                        new ExportDatabaseCSVTask("1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ExportDatabaseCSVTask("1").execute();
                                                    }
                                                }
                                                else if(slctedType == 2){
                                                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                                    filename = "lorverio_ivital_OXI_HR_"+Constant.patid+"_"+Constant.patname+"_"+timestamp;
                                                    if (Build.VERSION.SDK_INT >= 11) {
                                                        new ExportDatabaseCSVTask("2").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ExportDatabaseCSVTask("2").execute();
                                                    }
                                                }
                                                else{
                                                    Constant.isExporting=false;
                                                }
                                            }
                                            else{
                                                showMessage(activity.getResources().getString(R.string.register),Constant.registeractivity,activity);
                                            }

                                        }else{
                                            showPermissionAlerts(activity.getResources().getString(R.string.storageServices),"",Constant.fileSerivicesEnable,PERMISSIONS,activity);
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        // Any exception in this branch, such as a non-numeric
                                        // slctedType in parseInt, is only logged and clears the
                                        // exporting flag, so the click cannot crash the app.
                                        Log.d("share_ex",String.valueOf(e.getMessage()));
                                        Constant.isExporting=false;
                                    }
                                }
                                else if(type==1)
                                {
                                    // Type 1 attaches the static file from the last export, so it
                                    // must only run after an export has set it.
                                    pd.dismiss();
                                    dialog.dismiss();

                                    final Intent sendLog = new Intent(android.content.Intent.ACTION_SEND);
                                    sendLog.setType("*/*");
                                    sendLog.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                    sendLog.putExtra(Intent.EXTRA_SUBJECT, "iVital+");
                                    // Share text lists the patient details. For example, with
                                    // empty age and gender the text reads "Age / Sex -  / ".
                                    sendLog.putExtra(Intent.EXTRA_TEXT, "Name - "+Constant.patname+" ,  ID - "+Constant.patid+" ,  Age / Sex - "+Constant.pat_age+" / "+Constant.pat_gender+" ,  Doctor Name - "+Constant.drname+" , Bed No - "+Constant.bed_no);
                                    sendLog.putExtra(Intent.EXTRA_STREAM,
                                            FileProvider.getUriForFile(activity.getApplicationContext(),
                                                    activity.getApplicationContext().getPackageName() + ".provider", file));
                                    activity.startActivity(Intent.createChooser(sendLog, "Send mail..."));


                                    Log.d("time7",getCurrentTime());

                                }




                            }
                        });


                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();


                                if (pd.isShowing())
                                {
                                    pd.dismiss();
                                }
                            }
                        });

                // Replaces the icon set above with the same resource by id. The dialog cannot be
                // cancelled, so only Ok or Cancel closes it.
                alertDialog.setIcon(R.drawable.alert_icon);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

}
