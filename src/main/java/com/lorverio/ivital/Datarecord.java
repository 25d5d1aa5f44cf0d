/*
 * Shows a patient's recorded readings in a three-tab pager, with channels "0", "1" and "2", and
 * exports the selected tab's readings as a PDF table that can be sent by email. onCreate reads the
 * patient details from the intent extras and copies them into Constant fields, which the static
 * export and email code read later. It then builds the pager adapter one second after showing a
 * progress dialog. The share button leads to showAlert type 0, which checks permissions and
 * registration, names the output and starts ExportDatabaseCSVTask; that task calls createPdf on a
 * pool thread. Static fields such as activity, db, tabLayout, pd, file and filename carry state
 * between the instance and the static code, and Constant.isExporting blocks a second export while
 * one is running.
 */
package com.lorverio.ivital;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.opencsv.CSVWriter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.textview.Mediumtextview;
import com.lorverio.ivital.wheelview.WheelView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Activity for the data screen; it is also the tab listener, so selecting a tab moves the pager to
 * the matching page.
 */
public class Datarecord extends BaseActivity implements TabLayout.OnTabSelectedListener {

    public static final String ACTION = "com.lorverio.ivital.OPEN_DYNAMIC_SHORTCUT";
    private static TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Static so that createPdf can query it; createPdf closes it after each export, and onResume
     * opens it again.
     */
    private static DataBaseAdapter db;
    private ActivityManager activityManager;
    private static Mediumtextview navi_title;
    private static ImageView img_back;
    private static ImageView img_help;
    private static ImageView share_btn;
    /**
     * Shared spinner dialog, shown before each adapter rebuild and during export; the export task,
     * the email path, the Cancel button and GetDates dismiss it.
     */
    public static ProgressDialog pd;
    /**
     * Set in onCreate to the newest instance; static methods and the static export task use it as
     * their context and to reach the UI thread.
     */
    private static Activity activity;
    /**
     * Incremented once per exported row and read only by log lines, so it keeps counting across
     * exports.
     */
    private static int progressStatus = 0;
    private Toolbar mToolbar;
    /**
     * Most recent export output, assigned in ExportDatabaseCSVTask.doInBackground and attached by
     * the type 1 branch of showAlert, so an export has to run before that branch.
     */
    private static File file;
    /**
     * Base output name without an extension; showAlert rewrites it before each export with a tab
     * code, the patient id and name, and a timestamp.
     */
    private static String filename = "examplemed_ivital";
    private ImageView back_btn,cal_btn;
    /**
     * Date filter passed to each new Pager; an empty string means all dates, which is what the
     * "ALL" wheel entry maps to.
     */
    private String slct_date = "";
    private String patname = "";
    private String patid = "";
    private String pat_age = "";
    private String pat_gender = "";
    private String bed_no = "";
    private String drname = "";
    private static String Tag = "DataScreen";
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Views are looked up first because the listeners set below need img_back, share_btn and
     * cal_btn. Any exception thrown while dismissing HomeActivity's dialog is swallowed so the
     * screen still opens.
     */
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datarecord_main);
        activity = this;
        findviewbyid();
        try{
            if(HomeActivity.prgDialog.isShowing()){
                HomeActivity.prgDialog.dismiss();
            }
        }catch (Exception e){

        }
        crashlyticsInitialization();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "DataScreen");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "DataScreen");
        params.putString(FirebaseAnalytics.Param.VALUE, "DataScreen");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "DataScreen");
        mFirebaseAnalytics.logEvent("DataScreen", params);


        // Builds a VM policy with no detections or penalties and installs it in place of any
        // policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The patient extras are read only in this branch; otherwise every patient field keeps its
        // empty default, and those empty values are still copied into Constant below.
        if (Constant.checkPatientRegistered()) {
            Bundle extras = getIntent().getExtras();
            patname = extras.getString("patname");
            patid = extras.getString("patid");
            String gender = extras.getString("gender");
            String patdob = extras.getString("patdob");
            // Gender arrives as a code: "0" becomes Male, "1" becomes Female, and any other value
            // leaves pat_gender empty.
            if (gender.equals("0")){
                pat_gender = "Male";
            }else if (gender.equals("1")){
                pat_gender = "Female";
            }
            String gt_value = "";
            // patdob is an epoch value held as a string. When it is empty, gt_value stays "", the
            // parse below throws ParseException, date stays null and pat_age stays empty.
            if (patdob.length() != 0){
                gt_value = epochToDateString(Long.parseLong(patdob),"dd-MM-yyyy");
            }

            Log.d("values",gt_value);

            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat format2 = new SimpleDateFormat("dd");
            SimpleDateFormat format3 = new SimpleDateFormat("MM");
            SimpleDateFormat format4 = new SimpleDateFormat("yyyy");
            String day = "";
            String month = "";
            String year = "";
            Date date = null;
            try {
                date = format.parse(gt_value);
            } catch (ParseException e) {
                e.printStackTrace();
                String txt = String.valueOf(e);
                Log.d("vale_txt",txt);
            }
            // The date is split back into strings for getAge; for example, "05-03-1990" gives day
            // "05", month "03" and year "1990".
            if (date != null) {
                day = format2.format(date);
                month = format3.format(date);
                year = format4.format(date);
                Calendar dob = Calendar.getInstance();
                dob.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                String age = getAge(day,month,year);
                pat_age = String.valueOf(age);
            }
            bed_no = extras.getString("bedno");
            drname = extras.getString("drname");
        }

        // A non-cancelable indeterminate spinner, so the user can't dismiss it while an adapter
        // rebuild or an export is pending.
        pd = new ProgressDialog(activity);
        pd.setTitle("Please Wait!!");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        db = new DataBaseAdapter(getApplicationContext());
        db.open();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabTextColors(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.navi_bg));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The spinner appears at once and the first adapter is built one second later with type
        // "0", which opens the first tab.
        pd.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdapter("0");
            }
        }, 1000);

            // Copied into static Constant fields because createPdf and showAlert are static and
            // read the patient heading and email text from there.
            Constant.patname = patname;
            Constant.patid = patid;
            Constant.pat_age = pat_age;
            Constant.pat_gender = pat_gender;
            Constant.drname = drname;
            Constant.bed_no = bed_no;

        //Export data
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           Log.d("export",String.valueOf(true));
                // While an export is running, only a toast is shown; otherwise a confirmation
                // dialog opens, and its OK button in showAlert type 0 starts the export.
                if (Constant.isExporting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("export",String.valueOf(true));
                            Toast.makeText(activity, "Already Exporting Data . Please Wait!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    showAlert(getResources().getString(R.string.exportmessage), 0);
                }
            }

        });

        // After a one-second delay, reads the selected tab and runs GetDates, which loads that
        // tab's dates and opens the date picker from onPostExecute.
        cal_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pos  = tabLayout.getSelectedTabPosition();
                        buttonClickEventLog("CALENDERBUTTON","DataScreen","CalenderClicked","CalenderBtnClicked"+String.valueOf(pos),activity);
                        // On API 11 and above, the task runs on the thread pool so it doesn't
                        // queue behind other AsyncTasks on the serial executor.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new GetDates(pos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetDates(pos).execute();
                        }
                    }
                }, 1000);

            }
        });
    }

    /**
     * Builds a new Pager each time, so the pages pick up the current slct_date. type must be a
     * numeric tab index string, such as "0" to "2", because it is parsed to choose the page shown.
     */
    private void updateAdapter(String type) {
        Pager adapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount(), slct_date, type);
        // ViewPager raises any limit below 1 to its default of 1, so neighbouring pages are still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);

        viewPager.setAdapter(adapter);
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Integer.parseInt(type));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // db may have been closed by createPdf during an export; it is opened again each time the
        // screen resumes.
        if (db == null) {
            db = new DataBaseAdapter(getApplicationContext());
        }
        db.open();
    }

    private void findviewbyid() {
        navi_title = (Mediumtextview) findViewById(R.id.txt_navititle);
        img_back = (ImageView) findViewById(R.id.back_btn);
        share_btn = (ImageView) findViewById(R.id.share_btn);
        cal_btn = (ImageView) findViewById(R.id.cal_btn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.graph_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For the selected tab, the adapter loads dates into Constant.date_list, "ALL" is
        // appended, and a LinkedHashSet removes duplicates while keeping first-seen order. For
        // example, [a, b, a, ALL] becomes [a, b, ALL], and an "ALL" left over from an earlier call
        // stays in its first position. The calendar path in GetDates appends "ALL" without this
        // step.
        if (item.getItemId() == R.id.picker) {
            int pos = tabLayout.getSelectedTabPosition();
            if (pos == 0) {
                db.getdates("0");
                Constant.date_list.add("ALL");
                Set s = new LinkedHashSet();
                s.addAll(Constant.date_list);
                Constant.date_list.clear();
                Constant.date_list.addAll(s);
                showDatePicker("0");
            } else if (pos == 1) {
                db.getdates("1");
                Constant.date_list.add("ALL");
                Set s = new LinkedHashSet();
                s.addAll(Constant.date_list);
                Constant.date_list.clear();
                Constant.date_list.addAll(s);
                showDatePicker("1");
            } else if (pos == 2) {
                db.getdates("2");
                Constant.date_list.add("ALL");
                Set s = new LinkedHashSet();
                s.addAll(Constant.date_list);
                Constant.date_list.clear();
                Constant.date_list.addAll(s);
                showDatePicker("2");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab arg0) {

    }


    /**
     * Shows Constant.date_list on a wheel inside a dialog. type is the tab index, so the rebuilt
     * adapter reopens the same tab.
     */
    public void showDatePicker(final String type) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.wheel_view, null);
        final WheelView outerwv = (WheelView) view.findViewById(R.id.wheel_view_wv);

        outerwv.setOffset(2);
        outerwv.setItems(Constant.date_list);
        // slct_date follows the wheel as it scrolls, even if the dialog is later dismissed without
        // OK; the new value only takes effect at the next updateAdapter.
        outerwv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (item.equals("ALL")) {
                    slct_date = "";
                } else {
                    slct_date = String.valueOf(item);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Date").setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pd.setMessage("");
                        pd.show();
                        // The OK button reads the wheel's current item again, so the choice
                        // doesn't depend on whether onSelected fired; "ALL" clears the filter.
                        if (outerwv.getSeletedItem().equals("ALL")) {
                            slct_date = "";
                        } else {
                            slct_date = String.valueOf(outerwv.getSeletedItem());
                        }
                        // The spinner is shown first and the adapter is rebuilt one second later
                        // with the chosen filter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateAdapter(type);
                            }
                        }, 1000);

                    }

                }).show();


    }

    /**
     * This  method is responsible to take screen shot of recyclerview item and add in bitmap
     *
     * @param view
     * @return - bitmap
     */
    public static Bitmap getRecyclerViewScreenshot(RecyclerView view) {
        // Only one holder is created, with view type 0, and it is measured once at the
        // RecyclerView's width, so every row is drawn at the height of row 0. The bitmap height is
        // that height times the item count; for example, 10 items at 120 px each give 1200 px.
        int size = view.getAdapter().getItemCount();
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().onBindViewHolder(holder, 0);
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());

        Bitmap bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), holder.itemView.getMeasuredHeight() * size, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);
        bigCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        int iHeight = 0;
        // Each row is drawn by enabling the drawing cache, building it, drawing it at the running
        // offset iHeight and then destroying it, so the same holder can be rebound for the next
        // row.
        holder.itemView.setDrawingCacheEnabled(true);
        holder.itemView.buildDrawingCache();
        bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, 0, paint);
        holder.itemView.setDrawingCacheEnabled(false);
        holder.itemView.destroyDrawingCache();
        iHeight += holder.itemView.getMeasuredHeight();
        // Row 0 is drawn above, so the loop starts at 1 and rebinds the single holder for each
        // later position.
        for (int i = 1; i < size; i++) {
            view.getAdapter().onBindViewHolder(holder, i);
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            bigCanvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
            iHeight += holder.itemView.getMeasuredHeight();
            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();
        }
        return bigBitmap;
    }

    /**
     * Writes a PDF with a heading and a two-column Date/Data table for channel "0", "1" or "2";
     * any other channel leaves the title empty. It runs on a background thread and uses the static
     * db and activity, so onCreate must have run first.
     */
    public static void createPdf(String outputfile, String channel) {
        System.gc();
        String title = "";
        if (channel.equals("0")) {
            title = "FeverWatch Data";
        } else if (channel.equals("1")) {
            title = "SpO2 Data";
        } else if (channel.equals("2")) {
            title = "BPM Data";
        }
        // An earlier output at the same path is deleted first, so the new document doesn't mix
        // with old content.
        File f = new File(outputfile);
        if (f.exists()) {
            f.delete();
        }
        Document document = new Document();
        FileOutputStream fos = null;
        Cursor cursor = null;
        try {
            fos = new FileOutputStream(outputfile);
            PdfWriter.getInstance(document, fos);
            document.open();
            document.setPageSize(PageSize.A4);
            document.addCreationDate();
            document.addAuthor("Examplemed");
            document.addCreator("iVital+");

            // Adding Title....
            BaseColor titleColor = new BaseColor(0, 153, 204, 255);
            // The font is loaded from the bundled assets path and embedded, and every heading line
            // uses it.
            BaseFont sf = BaseFont.createFont("assets/SF-UI-TEXT-MEDIUM.OTF", "UTF-8", BaseFont.EMBEDDED);
            LineSeparator line = new LineSeparator();
            line.setLineColor(new BaseColor(69, 193, 195,68));
            Font mOrderDetailsTitleFont = new Font(sf, 30.0f, Font.NORMAL, new BaseColor(69, 193, 195));
            Chunk mOrderDetailsTitleChunk = new Chunk("iVital+", mOrderDetailsTitleFont);
            Paragraph mOrderDetailsTitleParagraph = new Paragraph(mOrderDetailsTitleChunk);
            mOrderDetailsTitleParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(mOrderDetailsTitleParagraph);

            Font mOrderDetailsFont = new Font(sf, 16.0f, Font.NORMAL, BaseColor.BLACK);
            // The heading text comes from the Constant patient fields that onCreate copied, so an
            // unregistered patient gives empty segments between the slashes.
            Chunk mOrderDetailsChunk = new Chunk("Patient Details - "+Constant.patname+" / "+Constant.patid+" / "+Constant.pat_age+" / "+Constant.pat_gender, mOrderDetailsFont);
            Paragraph mOrderDetailsParagraph = new Paragraph(mOrderDetailsChunk);
            mOrderDetailsParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(mOrderDetailsParagraph);

            Chunk mOrderDetailsChunk2 = new Chunk("Doctor Name - "+Constant.drname+" , Bed No - "+Constant.bed_no, mOrderDetailsFont);
            Paragraph mOrderDetailsParagraph2 = new Paragraph(mOrderDetailsChunk2);
            mOrderDetailsParagraph2.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(mOrderDetailsParagraph2);

            Chunk mOrderDetailsChunk3 = new Chunk(title, mOrderDetailsFont);
            Paragraph mOrderDetailsParagraph3 = new Paragraph(mOrderDetailsChunk3);
            mOrderDetailsParagraph3.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(mOrderDetailsParagraph3);
            document.add(new Paragraph(""));
            Chunk linebreak = new Chunk(line);
            document.add(linebreak);

            document.add(new Paragraph(""));
            document.add(new Paragraph(""));

            // The first two cells form the header row; after that, cells are added in Date/Data
            // pairs, and each pair fills one row of the two-column table.
            PdfPTable mTableHead = new PdfPTable(2);

            PdfPCell mCell = new PdfPCell(new Phrase("Date"));
            mCell.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            mTableHead.addCell(mCell);

            mCell = new PdfPCell(new Phrase("Data"));
            mCell.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            mTableHead.addCell(mCell);

            db.open();
            // The second argument to getExportDatas is 0 when no date filter is stored in
            // Constant.slctedDate, and 1 otherwise.
            if (Constant.slctedDate.length() == 0) {
                Log.d("time1",getCurrentTime());
                cursor = db.getExportDatas(channel, 0);
            } else {
                cursor = db.getExportDatas(channel, 1);
            }
            Log.d("time2",getCurrentTime());
            String isoStr = "";
            String isoStr1 = "";
            Log.d("time3",getCurrentTime());
            while (cursor.moveToNext()) {
                progressStatus = progressStatus + 1;
                // TIMESTAMP holds epoch milliseconds as text and is reformatted as day/month plus
                // time; DATA is copied into the cell unchanged.
                isoStr = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                isoStr1 = cursor.getString(cursor.getColumnIndex("DATA"));
                SimpleDateFormat sdf_ = new SimpleDateFormat("dd/MM HH:mm:ss");
                Date netDate_ = (new Date(Long.parseLong(isoStr)));
                isoStr = sdf_.format(netDate_);
                Log.d("time3.1",getCurrentTime()+" values :"+isoStr1+"/"+isoStr+"/"+String.valueOf(cursor.getCount())+"/"+String.valueOf(progressStatus)+"/"+cursor.getPosition());
                mTableHead.addCell(isoStr);
                mTableHead.addCell(isoStr1);
                Log.d("time3.2",getCurrentTime()+" values :"+isoStr1+"/"+isoStr+"/"+String.valueOf(cursor.getCount())+"/"+String.valueOf(progressStatus)+"/"+cursor.getPosition());
            }
            Log.d("time4",getCurrentTime());
            // Closes the static db that the activity also uses; onResume opens it again.
            cursor.close();
            db.close();
            document.add(mTableHead);
            document.add(new Paragraph(""));

            Chunk linebreak2 = new Chunk(line);
            document.add(linebreak2);
            document.add(new Paragraph(""));
            document.close();
            // A Toast must be posted to the main thread because this method runs inside the export
            // task's background work.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"Created Successfully!!",Toast.LENGTH_SHORT).show();
                }
            });

        } catch (IOException | DocumentException e) {
            Log.d("createPdf: Error ", String.valueOf(e.getLocalizedMessage()));
            crashlyticsLog("PDFCreationException:" + e.getLocalizedMessage(),0,Tag);
            f.delete();
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application found to open this file.",
                    Toast.LENGTH_SHORT).show();
            crashlyticsLog("PDFCreationException:" + e.getMessage(), 0, Tag);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            try {
                if (document.isOpen()) {
                    document.close();
                }
            } catch (RuntimeException e) {
                Log.d("createPdf: Error ", String.valueOf(e.getMessage()));
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("createPdf: Error ", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    /**
     * Can be called from any thread because it posts to the UI thread. Type 0 is the export
     * confirmation, and type 1 sends the last exported document by email.
     */
    public static void showAlert(final String msg, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                // On Lollipop and above, the device-default light dialog theme is used; older
                // versions use the default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle("iVital+")
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (type == 0) {

                                    dialog.dismiss();
                                    try {

                                        // Both storage permissions must be granted before anything
                                        // is written under the external storage directory;
                                        // otherwise the permission prompt is shown instead.
                                        String[] mPermissions = new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE};

                                        if (hasPermissions(activity.getApplicationContext(), mPermissions)) {
                                            if (Constant.checkPatientRegistered()) {
                                                // Set before the task starts, so another share tap
                                                // shows the "Already Exporting" toast;
                                                // ExportDatabaseCSVTask.onPostExecute clears it on
                                                // both success and failure.
                                                Constant.isExporting = true;

                                                int pos = tabLayout.getSelectedTabPosition();
                                                buttonClickEventLog("SHAREBUTTON","DataScreen","ShareClicked","ShareBtnClicked"+String.valueOf(pos),activity);

                                                // The tab index picks both the name code (_FW, _SPO
                                                // or _BPM) and the channel passed to the task. The
                                                // name ends with Timestamp's toString form, which
                                                // includes spaces, colons and fractional seconds.
                                                if (pos == 0) {
                                                    Timestamp date = new Timestamp(System.currentTimeMillis());
                                                    filename = "examplemed_ivital" + "_FW" + "_" + Constant.patid + "_" + Constant.patname + "_" + date;
                                                    if (Build.VERSION.SDK_INT >= 11) {
                                                        new ExportDatabaseCSVTask("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ExportDatabaseCSVTask("0").execute();
                                                    }
                                                } else if (pos == 1) {
                                                    Timestamp date = new Timestamp(System.currentTimeMillis());
                                                    filename = "examplemed_ivital" + "_SPO" + "_" + Constant.patid + "_" + Constant.patname + "_" + date;
                                                    if (Build.VERSION.SDK_INT >= 11) {
                                                        new ExportDatabaseCSVTask("1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ExportDatabaseCSVTask("1").execute();
                                                    }

                                                } else if (pos == 2) {
                                                    Timestamp date = new Timestamp(System.currentTimeMillis());
                                                    filename = "examplemed_ivital" + "_BPM" + "_" + Constant.patid + "_" + Constant.patname + "_" + date;
                                                    if (Build.VERSION.SDK_INT >= 11) {
                                                        new ExportDatabaseCSVTask("2").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ExportDatabaseCSVTask("2").execute();
                                                    }
                                                }
                                            } else {
                                                showMessage(activity.getResources().getString(R.string.register), Constant.registeractivity, activity);
                                            }
                                        } else {
                                            showPermissionAlerts(activity.getResources().getString(R.string.storageServices), "", Constant.fileSerivicesEnable, mPermissions,activity);
                                        }
                                    } catch (Exception ex) {
                                        Log.d("share_ex", String.valueOf(ex.getMessage()));
                                    }
                                } else if (type == 1) {
                                    // Attaches the static file through the FileProvider authority
                                    // "<package>.provider"; the body lists the patient details
                                    // held in Constant.
                                    pd.dismiss();
                                    dialog.dismiss();
                                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("*/*");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "iVital+");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                            "Name - "+Constant.patname+" ,  ID - "+Constant.patid+" ,  Age / Sex - "+Constant.pat_age+" / "+Constant.pat_gender+" ,  Doctor Name - "+Constant.drname+" , Bed No - "+Constant.bed_no);
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.getApplicationContext(),
                                            activity.getApplicationContext().getPackageName() + ".provider", file));

                                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                    Log.d("time7",getCurrentTime());
                                }

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel closes the dialog and the spinner if it is still showing; it
                            // doesn't change Constant.isExporting.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        })
                        .setIcon(R.drawable.alert_icon)
                        .setCancelable(false)
                        .show();
            }
        });

    }

    /**
     * Generates the PDF for channel dType. It is static, so it relies on the static activity,
     * file, filename and pd fields instead of an outer instance.
     */
    public static class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;
        String dType;

        public ExportDatabaseCSVTask(String dType){
            this.dType = dType;
        }

        @Override
        protected void onPreExecute() {
            // A separate adapter is opened here and closed in onPostExecute, apart from the static
            // db that createPdf uses.
            dbhelper = new DataBaseAdapter(activity);
            dbhelper.open();
        }

        protected Boolean doInBackground(final String... args) {
            Log.d("time0",getCurrentTime());
            // Output goes to an "ivital" folder under the external storage root, and the folder is
            // created if needed.
            File exportDir = new File(Environment.getExternalStorageDirectory(), "/ivital/");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            file = new File(exportDir, filename + ".pdf");
            String path = file+"";
            createPdf(path,dType);
            // Success means only that the output exists; createPdf deletes it when iText or I/O
            // fails.
            return file.exists();
        }

        /**
         * Runs on the UI thread. Both outcomes dismiss the shared spinner and clear isExporting so
         * that the next export can start.
         */
        protected void onPostExecute(final Boolean success) {
            Log.d("time5",getCurrentTime());
            dbhelper.close();
            if (success) {

                pd.dismiss();

                Constant.isExporting = false;
                showExportMessage(file, null, 0);
            } else {
                pd.dismiss();
                Constant.isExporting = false;
                Toast.makeText(activity, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes every column of the getexportvalues("1") cursor as CSV, with a header row, and then
     * opens an email chooser with the CSV attached.
     */
    public class ExportPdfTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(Datarecord.this);
        DataBaseAdapter dbhelper;
        /**
         * This field hides the outer static file, so the CSV path stays separate from the PDF path
         * that showAlert attaches.
         */
        File file;

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.show();
            dbhelper = new DataBaseAdapter(Datarecord.this);
            dbhelper.open();
        }

        protected Boolean doInBackground(final String... args) {
            File exportDir = new File(Environment.getExternalStorageDirectory(), "/ivital/");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            // The name comes from the shared filename field with a .csv extension, so it matches
            // whatever name the last share action set.
            file = new File(exportDir, filename + ".csv");
            try {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                Cursor curCSV = dbhelper.getexportvalues("1");
                csvWrite.writeNext(curCSV.getColumnNames());
                while (curCSV.moveToNext()) {
                    // A new array sized to the column count is filled for each row, so each CSV
                    // line has one field per cursor column.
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
                return false;
            }
        }

        /**
         * Its own dialog is dismissed first; on success, the CSV is shared through the same
         * FileProvider authority that showAlert uses.
         */
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (success) {

                pd.dismiss();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("*/*");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "iVital+");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "iVital+");
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Datarecord.this.getApplicationContext(),
                        Datarecord.this.getApplicationContext().getApplicationContext().getPackageName() + ".provider", file));
                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } else {
                pd.dismiss();
                Toast.makeText(Datarecord.this, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the selected tab's dates and opens the picker. The background step only returns false,
     * so all the work runs in onPostExecute on the UI thread.
     */
    public class GetDates extends AsyncTask<String, Void, Boolean> {

        int type = -1;
        DataBaseAdapter dbhelper;
        private final ProgressDialog dialog = new ProgressDialog(activity);

        @Override
        protected void onPreExecute() {
        }

        public GetDates(int pos){
            this.type = pos;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // type is the selected tab position from the calendar button, and it chooses which
            // channel's dates fill Constant.date_list.
            if (type == 0){
                db.getdates("0");
            }else if(type == 1){
                db.getdates("1");
            }else if(type == 2){
                db.getdates("2");
            }
            // "ALL" is appended without removing duplicates, and the same tab index is passed on,
            // so the picker's OK rebuilds that tab.
            Constant.date_list.add("ALL");
            showDatePicker(String.valueOf(type));
            pd.dismiss();
        }
    }
}
