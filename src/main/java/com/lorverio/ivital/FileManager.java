/*
 * Lists recorded data files of one measurement kind and lets the user open, delete or, for ECG
 * PDFs, view and upload them. The kind comes from the "type" intent extra and decides the toolbar
 * title, how FileAdapter labels each row, and how ParseCsvFile splits each value. Tapping a CSV
 * row asks for confirmation, then ParseCsvFile reads the file on a worker thread, fills the shared
 * Constant lists, sorts them newest first with DateSorter and opens FileCsvParsedList under
 * request code 112. An ECG upload returns under request code 211; its successful filenames feed
 * uploadPost, and the CreateLabReport callback then posts an update through updateecgdata. The
 * views, adapter, progress dialog and activity sit in static fields so the static helpers and
 * nested classes can reach them, which means onCreate must run before any of them.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.async.CreateLabReport;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.csvmanager.CSVFile;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.model.DataModel;
import com.lorverio.ivital.model.FileManagerModel;
import com.lorverio.ivital.textview.Mediumtextview;
import com.lorverio.ivital.uploadfiles.MultipartUploadActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that hosts the file grid, the open, delete and ECG dialogs, and the ECG report upload
 * chain.
 */
public class FileManager extends BaseActivity {
    private Toolbar mToolbar;
    /**
     * These static fields are assigned in onCreate and its helpers; the static methods below read
     * them and would fail on null if called before onCreate.
     */
    private static RecyclerView rv_filelist;
    private static Mediumtextview mMtv_nodata;
    private static Activity activity;
    private static ProgressDialog mPd;
    private static RecyclerView.Adapter mAdapter;
    private static RecyclerView.LayoutManager linearLayoutManager;
    /**
     * Measurement kind, 0 to 7, taken from the intent; -1 when the extra is absent, which matches
     * no title and no label branch.
     */
    private static int type=-1;

    /**
     * Filenames from the entries of the last upload reply whose "success" was "1"; cleared at the
     * start of each reply in onActivityResult and read by uploadPost.
     */
    ArrayList<String> arrayAttachId = new ArrayList<>();

    /**
     * Assigned at the end of onCreate and handed to CreateLabReport in uploadPost, so the report
     * result comes back here.
     */
    CreateLabReport.CreatingRoomListener<String> createRoomListener;

    static CommonsHttpOAuthConsumer consumer;
    /**
     * Set from shared preferences in uploadPost; updateecgdata sends token as the Authorization
     * header, so it relies on uploadPost having run first.
     */
    static String token, token_secret;
    /**
     * The ECG choice dialog; its button listeners dismiss it through this field, which is assigned
     * before the dialog is shown.
     */
    private static AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: activity must be set before declaration builds the progress dialog, and
        // type must be read before the toolbar and adapter use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanager);
        // Stored statically so the static helpers, the adapter and the parsing task can use this
        // activity as their context.
        activity = FileManager.this;
        findviewbyid();
        declaration();

        // getIntExtra returns -1 when the caller sent no "type", which leaves the title empty and
        // the row labels blank.
        type = getIntent().getIntExtra("type",-1);

        /* Setting up toolbar */
        initializeToolbar();

        /* Listing all data files */
        setupFileList();
        mAdapter.notifyDataSetChanged();

        // On status 200 with a body, reports success, hides the progress bar and posts the ECG
        // update built from stored account values and the current patient id; any other status
        // only hides the bar.
        createRoomListener = new CreateLabReport.CreatingRoomListener<String>() {
            @Override
            public void onCreatingRoomListener(String roomResp, int statusCode) {
                if (statusCode == 200) {
                    if (roomResp != null) {
                        Log.d("ECGResponse", roomResp);
                        Toast.makeText(activity, "ECG report updated successfully", Toast.LENGTH_LONG).show();
                        hideProgressbar();

                        try {

                            // Keys read from shared preferences map to the JSON fields the update
                            // endpoint receives; a missing preference goes in as whatever
                            // getString returns for it.
                            JSONObject ecgobj = new JSONObject();
                            String email = Injection.getSharedPreference().getString("dmail");
                            String did = Injection.getSharedPreference().getString("doctorid");
                            String code = Injection.getSharedPreference().getString("acode");

                            ecgobj.put("account_email", email);
                            ecgobj.put("doctor_id", did);
                            ecgobj.put("code", code);
                            ecgobj.put("mrn", Constant.patid);

                            // Runs on its own thread, so this callback returns at once; JSON
                            // errors while building the request are swallowed by the empty catch.
                            updateecgdata(ecgobj);

                        } catch (Exception e) {

                        }
                    }
                }else {
                    // A failed report still clears the progress bar so the screen does not stay
                    // blocked.
                    hideProgressbar();
                }
            }
        };
    }



    /**
     * Binds the adapter to the shared Constant.mFilesList itself, not a copy, so removals made
     * elsewhere act on the same list the adapter counts.
     */
    private void setupFileList(){
        mAdapter = new FileAdapter(activity,Constant.mFilesList,null,type);
        // Three files per row; removeFile later replaces this with a horizontal single-row layout.
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity,3);
        rv_filelist.setLayoutManager(mLayoutManager);
        rv_filelist.setItemAnimator(new DefaultItemAnimator());
        rv_filelist.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps type 0 to 7 to a title; any other value, such as the default -1, leaves the title
     * empty.
     */
    private void initializeToolbar() {
        String title = "";
        if(type==0){
            title="Data Record (FW)";
        }else if(type==1){
            title="Data Record (SpO2)";
        }else if(type==2){
            title="Data Record (Ppm)";
        }else if(type==3){
            title="Data Record (Rpm)";
        }else if(type==4){
            title="Data Record (ROX)";
        }else if(type==5){
            title="Data Record (BGM)";
        }
        else if(type==6){
            title="Data Record (BP)";
        }else if(type==7){
            title="ECG Reports";
        }

        mToolbar.setTitle(title);
        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen instead of going up through a parent activity.
                finish();
            }
        });
    }

    /**
     * The progress dialog is not cancelable, so only code can dismiss it; ParseCsvFile, showAlert
     * and onActivityResult each do so on their own paths.
     */
    private void declaration(){
        mPd = new ProgressDialog(activity);
        mPd.setMessage("Please Wait!!");
        mPd.setCancelable(false);
        mPd.setTitle("Loading...");
    }

    private void findviewbyid() {
        mToolbar = findViewById(R.id.toolbar);
        rv_filelist = findViewById(R.id.rv_filelist);
        mMtv_nodata = findViewById(R.id.mtv_nodata);
    }

    /**
     * Request 112 returns from the parsed-data screen and clears the progress dialog on either
     * result; request 211 returns from the PDF upload and reads its JSON reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Both OK and cancel dismiss the dialog that ParseCsvFile showed, since it stays up
            // until the launched screen returns.
            case 112:   //  For CSV Parse
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("resultok","resultok");
                    mPd.dismiss();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("resultcancel","resultcancel");
                    mPd.dismiss();
                }
                break;

            case 211:   // For uploaded ECG PDF

                if(resultCode == RESULT_OK){

                    // Only reached with RESULT_OK, when the upload screen is expected to have put
                    // "response" and "filename" in its extras.
                    String reply = data.getExtras().getString("response");
                    Log.d("responsepdf",String.valueOf(reply));
                    String filename = data.getExtras().getString("filename");
                    if(reply!=null){

                        Log.d("Result","Post pdf Response = "+reply);

                        try {

                            JSONObject jObject = new JSONObject(reply);

                            // A reply with an "error" or "h4" key is treated as a failed upload
                            // and only hides the progress bar.
                            if (jObject.has("error") || jObject.has("h4")) {

                                hideProgressbar();

                            } else {

                                // An empty object carries no file entries, so there is nothing to
                                // attach to a report.
                                if(jObject.length() == 0){
                                    hideProgressbar();
                                }else{

                                    arrayAttachId.clear();
                                    // getJSONArray throws JSONException when "pdf" is missing or
                                    // not an array; the catch below then logs it and hides the
                                    // progress bar.
                                    JSONArray livevitalArray = jObject.getJSONArray("pdf");

                                    if(livevitalArray.length() > 0){
                                        // Entries are checked in order; each one whose "success"
                                        // is the string "1" adds its "filename" to arrayAttachId.
                                        for(int i = 0; i < livevitalArray.length(); i++){

                                            JSONObject tempObj = livevitalArray.getJSONObject(i);

                                            if (tempObj.has("success")) {
                                                if (tempObj.getString("success").contentEquals("1")) {

                                                    String attachment_id = tempObj.getString("filename");

                                                    // The attachment ids are collected for this upload
                                                    // only. Each report includes every id added from
                                                    // this response.
                                                    arrayAttachId.add(attachment_id);

                                                    Log.d("Result", "" + attachment_id);

                                                    // The report is sent only while handling the last
                                                    // entry, and only if that entry succeeded. Example:
                                                    // three entries succeeding, failing, succeeding give
                                                    // ids for entries 0 and 2, and uploadPost runs at i
                                                    // == 2.
                                                    if (i == livevitalArray.length() - 1) {

                                                        showProgressbar(activity, "Please Wait!!", 0);

                                                        uploadPost();

                                                    }

                                                }

                                            }

                                        }
                                    }

                                }
                            }

                        } catch (JSONException e) {

                            // Malformed JSON or a missing key ends the loop here; ids gathered so
                            // far stay in the list but no report is sent.
                            Log.e("Result", "" + e.getMessage());
                            hideProgressbar();

                        }
                    }

                }

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("resultresume","resultresume");
    }

    /**
     * Removes a row from the shared list, tells the current adapter, then builds a new adapter
     * over the same list with a horizontal linear layout.
     */
    public static void removeFile(int filePosition) {
        // The file position is also used as an item-decoration index. A decoration is removed
        // only when one exists at that index.
        if (filePosition < rv_filelist.getItemDecorationCount()) {
            rv_filelist.removeItemDecorationAt(filePosition);
        }
        // List.remove(int) throws IndexOutOfBoundsException when the position is not below the
        // list size.
        Constant.mFilesList.remove(filePosition);
        mAdapter.notifyItemRemoved(filePosition);
        // Rebinding from the removed position onward refreshes the positions that later rows
        // captured in their listeners.
        mAdapter.notifyItemRangeChanged(filePosition, Constant.mFilesList.size());

        // The new adapter replaces the static mAdapter, so later notifications from the delete
        // dialog go to it.
        mAdapter = new FileAdapter(activity,Constant.mFilesList,null,type);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        rv_filelist.setLayoutManager(mLayoutManager);
        rv_filelist.setItemAnimator(new DefaultItemAnimator());
        rv_filelist.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a Yes/No dialog on the current activity's UI thread; Yes deletes the file at filePath
     * and, only if the delete succeeds, removes row pos from the shared list.
     */
    public static boolean showFileDeleteAlert(String mes,String filePath, int position) {

        final String msg = mes;
        final String file = filePath;
        final int pos = position;
        final Activity currActivity = mMyApp.getCurrentActivity();

        // A one-element array lets the anonymous listener write the flag, since captured locals
        // must be effectively final.
        final boolean[] statu = {false};
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder infoDialog;

                // Before Lollipop the builder uses the default theme; from Lollipop on it uses the
                // device default light dialog theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    infoDialog = new android.app.AlertDialog.Builder(currActivity);
                } else {
                    infoDialog = new android.app.AlertDialog.Builder(currActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                }

                infoDialog.setTitle(activity.getResources().getString(R.string.app_name));
                infoDialog.setMessage(msg);
                infoDialog.setIcon(currActivity.getResources().getDrawable(R.drawable.alert_icon));
                infoDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        File deleteFile = new File(file);
                        // A path that no longer exists leaves the list untouched; the dialog still
                        // closes, because AlertDialog buttons dismiss it by default.
                        if (deleteFile.exists()){
                            if(deleteFile.delete()){
                                statu[0] = true;
                                System.out.println("file Deleted :" + file);
                                // pos is the adapter position captured when the row was bound;
                                // notifying the range after it rebinds the later rows so their
                                // captured positions match the shortened list.
                                Constant.mFilesList.remove(pos);
                                mAdapter.notifyItemRemoved(pos);
                                mAdapter.notifyItemRangeChanged(pos, Constant.mFilesList.size());

                                dialog.dismiss();
                            } else {
                                statu[0] = false;
                                System.out.println("file not Deleted :" + file);
                                dialog.dismiss();
                            }
                        }

                    }
                });

                infoDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                infoDialog.setIcon(R.drawable.alert_icon).show();
            }
        });
        return statu[0];
    }

    /**
     * Adapter over a list of FileManagerModel rows with name filtering; fileList is the full list
     * and fileListFiltered is what is shown and counted.
     */
    public static class FileAdapter extends RecyclerView.Adapter<FileAdapter.MyViewHolder> implements Filterable {

        private Context context;
        private List<FileManagerModel> fileList;
        private List<FileManagerModel> fileListFiltered;
        private FilesAdapterListener listener;
        private static SharedPreferences mSharedPreferences;
        private final static String NAME = "com.lorverio.ivital";
        /**
         * Copy of the screen's measurement kind; it chooses the label rule in onBindViewHolder and
         * what a tap opens.
         */
        int type = -1;

        /**
         * Holds the row container, file name text and file icon from the fileitem layout.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_filename;
            public ImageView ivFile;
            public RelativeLayout rl_filelist;

            public MyViewHolder(View view) {
                super(view);
                rl_filelist = view.findViewById(R.id.ll_filelist);
                tv_filename = view.findViewById(R.id.tv_filename);
                ivFile = view.findViewById(R.id.iv_file);
            }
        }

        /**
         * Both lists start as the same reference, so the unfiltered state needs no copy and
         * reflects changes to the shared list.
         */
        public FileAdapter(Context context, List<FileManagerModel> fileList,FilesAdapterListener listener,int type) {
            this.context = context;
            this.listener = listener;
            this.fileList = fileList;
            this.fileListFiltered = fileList;
            this.type = type;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileitem, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Builds a short label by removing the type's fixed filename prefix and splitting the rest
         * on "_". Example for type 0: "lorverio_ivital_FW_TEMP_A_B_C.csv" gives parts A, B, C.csv
         * and the label "A_C"; "lorverio_ivital_FW_TEMP__B_C.csv" starts with an empty part and
         * gives "FW_C".
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final FileManagerModel file = fileListFiltered.get(position);
            String filename = file.getmFileName();
            String date = file.getmDate();
            String fileex = "";

            try{
                // Picks a label branch by the patient's registration state; each branch handles
                // types 0 to 6, while type 7 uses the raw filename further down.
                if(Constant.checkPatientRegistered()) {

                    if (type == 0) {
                        String replacename = filename.replace("lorverio_ivital_FW_TEMP_", "");
                        String[] iodet = replacename.split("_");
                        // A name that splits into fewer than three parts throws
                        // ArrayIndexOutOfBoundsException here; the catch at the end swallows it,
                        // so that row gets no label and no click listeners.
                        Log.d("fileid", iodet[0]);
                        Log.d("fileid1", iodet[1]);
                        Log.d("fileid2", iodet[2]);
                        if (iodet[0].length() != 0) {
                            fileex = iodet[0] + "_" + iodet[2].replace(".csv", "");
                        } else {
                            fileex = "FW_" + iodet[2].replace(".csv", "");
                        }

                    } else if (type == 1) {
                        String replacename = filename.replace("lorverio_ivital_OXI_SpO2_", "");
                        String[] iodet = replacename.split("_");
                        // Types 1 to 4 join the first part with the model's date. Example:
                        // "lorverio_ivital_OXI_SpO2_X_Y" gives "X_" plus the date, and an empty
                        // first part gives "SpO2_" plus the date.
                        if (iodet[0].length() != 0) {
                            fileex = iodet[0] + "_" + date;
                        } else {
                            fileex = "SpO2_" + date;
                        }

                    } else if (type == 2) {
                        String replacename = filename.replace("lorverio_ivital_OXI_HR_", "");
                        String[] iodet = replacename.split("_");
                        if (iodet[0].length() != 0) {
                            fileex = iodet[0] + "_" + date;
                        } else {
                            fileex = "BPM_" + date;
                        }
                    } else if (type == 3) {
                        String replacename = filename.replace("lorverio_ivital_OXI_RPM_", "");
                        String[] iodet = replacename.split("_");
                        if (iodet[0].length() != 0) {
                            fileex = iodet[0] + "_" + date;
                        } else {
                            fileex = "RPM_" + date;
                        }
                    } else if (type == 4) {
                        String replacename = filename.replace("lorverio_ivital_OXI_ROX_", "");
                        String[] iodet = replacename.split("_");
                        if (iodet[0].length() != 0) {
                            fileex = iodet[0] + "_" + date;
                        } else {
                            fileex = "ROX_" + date;
                        }
                    } else if (type == 5) {
                        String replacename = filename.replace("lorverio_ivital_BGM_", "");
                        String[] iodet = replacename.split("_");
                        // Types 5 and 6 show only the first part; a name equal to the prefix
                        // splits to one empty part, which selects the fixed label.
                        if (iodet[0].length() != 0) {
                            fileex = iodet[0];
                        } else {

                            fileex = "BGM Datas";
                        }

                    } else if (type == 6) {
                        String replacename = filename.replace("lorverio_ivital_BP_", "");
                        String[] iodet = replacename.split("_");

                        if (iodet[0].length() != 0) {
                            fileex = iodet[0];
                        } else {

                            fileex = "BP Datas";
                        }
                    }

                }else{
                    if(type == 0){
                        String replacename = filename.replace("lorverio_ivital_FW_TEMP_","");
                        String[] iodet = replacename.split("_");
                        Log.d("fileid",iodet[0]);
                        Log.d("fileid1",iodet[1]);
                        Log.d("fileid2",iodet[2]);
                        if(iodet[0].length() != 0){
                            fileex = iodet[0]+"_"+iodet[2].replace(".csv","");
                        }else{
                            fileex = "FW_"+iodet[2].replace(".csv","");
                        }
                    }else if(type == 1){
                        String replacename = filename.replace("lorverio_ivital_OXI_SpO2_","");
                        String[] iodet = replacename.split("_");
                        if(iodet[0].length() != 0){
                            fileex = iodet[0]+"_"+date;
                        }else{
                            fileex = "SpO2_"+date;
                        }
                    }else if(type == 2){
                        String replacename = filename.replace("lorverio_ivital_OXI_HR_","");
                        String[] iodet = replacename.split("_");
                        if(iodet[0].length() != 0){
                            fileex = iodet[0]+"_"+date;
                        }else{
                            fileex = "BPM_"+date;
                        }
                    }else if(type == 3){
                        String replacename = filename.replace("lorverio_ivital_OXI_RPM_","");
                        String[] iodet = replacename.split("_");
                        if(iodet[0].length() != 0){
                            fileex = iodet[0]+"_"+date;
                        }else{
                            fileex = "RPM_"+date;
                        }
                    }
                    else if(type == 4){
                        String replacename = filename.replace("lorverio_ivital_OXI_ROX_","");
                        String[] iodet = replacename.split("_");
                        if(iodet[0].length() != 0){
                            fileex = iodet[0]+"_"+date;
                        }else{
                            fileex = "ROX_"+date;
                        }
                    }
                    else if(type == 5){
                        String replacename = filename.replace("lorverio_ivital_BGM_","");
                        String[] iodet = replacename.split("_");
                        if(iodet[0].length() != 0){
                            fileex = iodet[0];
                        }else{
                            fileex = "BGM Datas";
                        }
                    }
                    else if(type == 6){
                        String replacename = filename.replace("lorverio_ivital_BP_","");
                        String[] iodet = replacename.split("_");
                        if(iodet[0].length() != 0){
                            fileex = iodet[0];
                        }else{
                            fileex = "BP Datas";
                        }
                    }
                }

                // ECG rows show the PDF name with a PDF icon loaded by Picasso; the icon is
                // cleared first so a recycled row does not keep an old image. Other rows show the
                // derived label.
                if (type == 7){
                    holder.ivFile.setImageDrawable(null);
                    Picasso.with(activity).load(R.drawable.pdf).into(holder.ivFile);
                    holder.tv_filename.setText(filename);
                }else{
                    holder.tv_filename.setText(fileex);
                }

                holder.rl_filelist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ECG rows offer open or upload; every other type asks before parsing the
                        // CSV.
                        if (type == 7) {

                            selectECGDialog(activity, file.getmFilePath(),file.getmFileName());

                        }else {
                            // The date is read again from the model so the task gets the same date
                            // the label used.
                            String date = file.getmDate();
                            String filePath = file.getmFilePath();
                            File myfile = new File(filePath);
                            showFileOpenAlert(myfile, type, filePath, date);
                        }
                    }
                });

                holder.rl_filelist.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // position is the index at bind time; the delete dialog removes that index
                        // from the shared list.
                        showFileDeleteAlert("Do you want to delete this file!! (You can't retrieve back)", file.getmFilePath(), position);
                        // Returning true consumes the long press, so the tap handler does not also run.
                        return true;
                    }
                });
            }catch (Exception e){

            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so while a filter is active only matching rows exist as
            // far as the RecyclerView is concerned.
            return fileListFiltered.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    if (charString.isEmpty()) {
                        // This branch shares the full list reference instead of copying it.
                        fileListFiltered = fileList;
                    } else {
                        List<FileManagerModel> filteredList = new ArrayList<>();
                        for (FileManagerModel row : fileList) {
                            if (row.getmFileName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        fileListFiltered = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = fileListFiltered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast assumes the values produced above; an empty query yields the same
                    // list object that was passed to the constructor.
                    fileListFiltered = (ArrayList<FileManagerModel>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
        /**
         * Callback type for a chosen file; the screen builds its adapters with a null listener.
         */
        public interface FilesAdapterListener {
            void onFilesSelected(FileManagerModel file);
        }
    }

    /**
     * Shows the ECG dialog with an open button and an upload button; the dialog is kept in the
     * static alertDialog so either button can close it first.
     */
    private static void selectECGDialog(final Activity curract, final String file, final String filename) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(curract);
        LayoutInflater inflater = curract.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.ecgopensharedialog, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle("iVital+");

        Button mbtn_opendialog = (Button) dialogView.findViewById(R.id.btn_ecgopen);
        Button mbtn_uploadecg = (Button) dialogView.findViewById(R.id.btn_ecgupload);

        mbtn_opendialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

                // On Android 11 and later the stored path is parsed as a Uri directly and sent to
                // a PDF viewer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(file), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent intent1 = Intent.createChooser(intent, "Open File");

                    activity.startActivity(intent);

                } else {

                    Log.d("SelectedFile", file);

                    File currFile = new File(file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // From Android 7, file Uris exposed to other apps throw
                    // FileUriExposedException, so a content Uri from the FileProvider authority is
                    // used and read access is granted to the viewer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Uri apkURI = FileProvider.getUriForFile(curract, "com.lorverio.ivital.provider", currFile);
                        intent.setDataAndType(apkURI, "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        // Before Android 7 a plain file Uri is still accepted by other apps.
                        intent.setDataAndType(Uri.fromFile(currFile), "application/pdf");
                    }

                    curract.startActivity(intent);
                }

            }
        });

        mbtn_uploadecg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

                // The upload target is the base address joined with the PDF upload path, both from
                // Constant.
                String upldbaseurl = Constant.epibaseurl;

                String uploadurl = upldbaseurl + Constant.pdfUploadAddress;
                Intent i = new Intent(curract, MultipartUploadActivity.class);
                i.putExtra("filepath", file);
                i.putExtra("filename", filename);
                // The multipart field is named "pdf"; the reply handled under request 211 is read
                // from its "pdf" array.
                i.putExtra("paramname", "pdf");
                i.putExtra("requesturl", uploadurl);
                // Request code 211 routes the upload result to onActivityResult, which collects
                // the returned filenames.
                curract.startActivityForResult(i, 211);

            }
        });



        // The field must be assigned before show, because the button listeners dismiss the dialog
        // through it.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Shows an Open/Cancel dialog on the current activity's UI thread; Open starts ParseCsvFile
     * for the given path, type and date.
     */
    public static boolean showFileOpenAlert(File file, int type,String filepath, String date) {

        final int mytype = type;
        final String filePath = filepath;
        final String mDate = date;

        final Activity currActivity = mMyApp.getCurrentActivity();

        final boolean[] statu = {false};
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder infoDialog;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    infoDialog = new android.app.AlertDialog.Builder(currActivity);
                } else {
                    infoDialog = new android.app.AlertDialog.Builder(currActivity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                }

                infoDialog.setTitle(activity.getResources().getString(R.string.app_name));
                infoDialog.setMessage("This operation may take few minutes...");
                infoDialog.setIcon(currActivity.getResources().getDrawable(R.drawable.alert_icon));
                infoDialog.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Log.d("filepath", filePath + " - " + mytype + " - " + mDate);
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of waiting on the default serial executor.
                        new ParseCsvFile(new File(filePath), mytype, filePath, mDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                infoDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                infoDialog.setIcon(R.drawable.alert_icon).show();
            }
        });
        return statu[0];
    }

    /**
     * Reads one CSV file and turns each data row into four parallel records in shared Constant
     * lists and a DataModel in Constant.mDataList, then opens the parsed view. Of those lists,
     * only mDataList and csvdatalist are reset by this task; graphlist, datalist and xaxis_value
     * are appended to as they stand.
     */
    public static class ParseCsvFile extends AsyncTask<String, Void, List<String[]>> {
        File csvFilePath;
        int type;
        String mDate = "";
        String filePath;
        List<String[]> scoreList;
        Runnable parseRunnable;

        public ParseCsvFile(File filepath, int type,String filePath,String date) {
            this.csvFilePath = filepath;
            this.type = type;
            this.mDate = date;
            this.filePath = filePath;
            // A fresh list replaces the shared one when the task is built, so rows from an earlier
            // parse are dropped.
            Constant.mDataList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constant.csvdatalist.clear();
            // All file reading and parsing is held in this runnable, which doInBackground runs
            // off the UI thread. Calls that touch the UI are posted to the UI thread.
            mPd.show();
            parseRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        FileInputStream inputStream = new FileInputStream(csvFilePath);

                        CSVFile csvFile = new CSVFile(inputStream);
                        // The first row is never read as data: the loop below runs size-1 times
                        // and reads indexes from size-1 down to 1. Example: four rows give passes
                        // 0, 1 and 2 reading rows 3, 2 and 1.
                        scoreList = csvFile.read();
                        Log.d("readval", "" + scoreList.size());
                        // An empty or header-only file shows the no-data alert instead of parsing.
                        // The alert's OK button also dismisses the shared progress dialog.
                        if (scoreList.size() <= 1) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPd.dismiss();
                                    Toast.makeText(activity, activity.getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
                                    showAlert(activity.getResources().getString(R.string.nodata), activity,type);
                                }
                            });

                        } else {

                            // Rows are read from the end of the file backwards
                            for (int i = 0; i < scoreList.size() - 1; i++) {

                                DataModel dataModel = new DataModel();

                                String[] duo = scoreList.get(scoreList.size() - (i + 1));
                                // Column 0 holds the time and column 1 the value, each with double
                                // quotes removed.
                                String timeVal = duo[0].replace("\"", "");
                                String val = duo[1].replace("\"", "");

                                Log.d("readval", i + " , " + timeVal + " , " + val);

                                // Setting X-axis
                                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                                Date d1 = null;
                                try {
                                    d1 = sdf1.parse(timeVal);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    mPd.dismiss();
                                }
                                // Rows are shown as day, short month name and 24-hour time with no
                                // year; the epoch value in milliseconds carries the full instant.
                                String date = new SimpleDateFormat("dd/MMM HH:mm:ss").format(d1);
                                long currentTimeInEpoch = d1.getTime();
                                String epochValue = String.valueOf(currentTimeInEpoch);

                                Log.d("Current Time in Epoch: ", String.valueOf(currentTimeInEpoch) + " Date - " + date);

                                long currtime = Long.parseLong(epochValue);

                                // Type 0 values hold two or three parts split on "/"; the first
                                // two are required, and a value without "/" throws and ends in the
                                // outer catch. Example: "10/20/3" gives sval "10", sval1 "20" and
                                // offset "3"; "10/20" gives an empty offset.
                                if (type == 0) {

                                    String sval = val.split("/")[0].replace("\"", "");
                                    String sval1 = val.split("/")[1].replace("\"", "");

                                    String offsetVal = "";
                                    if(val.split("/").length > 2){
                                        offsetVal = val.split("/")[2].replace("\"", "");
                                    }

                                    HashMap<String, String> hashMap = new HashMap<>();

                                    // When "temp_scale" is true the second part is stored as the
                                    // data, otherwise the first.
                                    if (Injection.getSharedPreference().getBoolean("temp_scale")) {

                                        dataModel.setListdate(date);
                                        dataModel.setGraphdate(date);
                                        dataModel.setxAxis(date);
                                        dataModel.setData(sval1);
                                        dataModel.setTimestamp(epochValue);
                                        dataModel.setOffset(offsetVal);

                                        hashMap.put("date", date);
                                        hashMap.put("graph", date);
                                        hashMap.put("xaxis", date);
                                        hashMap.put("data", sval1);
                                        hashMap.put("timestamp", epochValue);
                                        hashMap.put("offset", offsetVal);

                                    } else {

                                        dataModel.setListdate(date);
                                        dataModel.setGraphdate(date);
                                        dataModel.setxAxis(date);
                                        dataModel.setData(sval);
                                        dataModel.setTimestamp(epochValue);
                                        dataModel.setOffset(offsetVal);

                                        hashMap.put("date", date);
                                        hashMap.put("graph", date);
                                        hashMap.put("xaxis", date);
                                        hashMap.put("data", sval);
                                        hashMap.put("timestamp", epochValue);
                                        hashMap.put("offset", offsetVal);

                                    }


                                    // Each row adds a display map, the raw time text, a graph map
                                    // and a data map; the graph and data maps keep the full
                                    // unsplit value.
                                    Constant.csvdatalist.add(hashMap);
                                    Constant.xaxis_value.add(timeVal);

                                    HashMap<String, String> graph = new HashMap<>();
                                    graph.put("xaxis", epochValue);
                                    graph.put("yaxis", val);
                                    graph.put("date", date);
                                    graph.put("offset",offsetVal);
                                    Constant.graphlist.add(graph);

                                    HashMap<String, String> hashMap1 = new HashMap<>();
                                    hashMap1.put("timestamp", epochValue);
                                    hashMap1.put("data", val);
                                    hashMap1.put("offset", offsetVal);
                                    hashMap1.put("date",date);
                                    Constant.datalist.add(hashMap1);

                                }else if(type == 5){

                                    // Formatted from the same instant with the same pattern, so
                                    // dateval equals date.
                                    String dateval = new SimpleDateFormat("dd/MMM HH:mm:ss").format(d1);
                                    long currtiems = Long.parseLong(String.valueOf(d1.getTime()));

                                    String sval = val.split("/")[0].replace("\"", "");
                                    String sval1 = val.split("/")[1].replace("\"", "");

                                    String offsetVal = "";
                                    if(val.split("/").length > 2){
                                        offsetVal = val.split("/")[2].replace("\"", "");
                                    }

                                    HashMap<String, String> hashMap = new HashMap<>();
                                    if (Injection.getSharedPreference().getBoolean("BGMUnit")) {

                                        dataModel.setListdate(date);
                                        dataModel.setGraphdate(date);
                                        dataModel.setxAxis(date);
                                        dataModel.setData(sval1);
                                        dataModel.setTimestamp(epochValue);
                                        dataModel.setOffset(offsetVal);

                                        hashMap.put("date", date);
                                        hashMap.put("graph", dateval);
                                        hashMap.put("xaxis", date);
                                        hashMap.put("data", sval1);
                                        hashMap.put("timestamp", epochValue);
                                        hashMap.put("offset", offsetVal);

                                    } else {

                                        dataModel.setListdate(date);
                                        dataModel.setGraphdate(date);
                                        dataModel.setxAxis(date);
                                        dataModel.setData(sval);
                                        dataModel.setTimestamp(epochValue);
                                        dataModel.setOffset(offsetVal);

                                        hashMap.put("date", date);
                                        hashMap.put("graph", dateval);
                                        hashMap.put("xaxis", date);
                                        hashMap.put("data", sval);
                                        hashMap.put("timestamp", epochValue);
                                        hashMap.put("offset", offsetVal);

                                    }

                                    Constant.csvdatalist.add(hashMap);

                                    Constant.xaxis_value.add(timeVal);

                                    HashMap<String, String> graph = new HashMap<>();
                                    graph.put("xaxis", epochValue);
                                    graph.put("yaxis", val);
                                    graph.put("date", date);
                                    graph.put("offset",offsetVal);
                                    Constant.graphlist.add(graph);

                                    HashMap<String, String> hashMap1 = new HashMap<>();
                                    hashMap1.put("timestamp", epochValue);
                                    hashMap1.put("data", val);
                                    hashMap1.put("offset", offsetVal);
                                    hashMap1.put("date",date);
                                    Constant.datalist.add(hashMap1);


                                } else {

                                    // Every other type stores the value whole with an empty
                                    // offset; its graph and data maps carry no offset key.
                                    dataModel.setListdate(date);
                                    dataModel.setGraphdate(date);
                                    dataModel.setxAxis(date);
                                    dataModel.setData(val);
                                    dataModel.setTimestamp(epochValue);
                                    dataModel.setOffset("");

                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("date", date);
                                    hashMap.put("graph", date);
                                    hashMap.put("xaxis", date);
                                    hashMap.put("data", val);
                                    hashMap.put("timestamp", epochValue);
                                    hashMap.put("offset", "");
                                    Constant.csvdatalist.add(hashMap);
                                    Constant.xaxis_value.add(timeVal);

                                    HashMap<String, String> graph = new HashMap<>();
                                    graph.put("xaxis", epochValue);
                                    graph.put("yaxis", val);
                                    graph.put("date", date);
                                    Constant.graphlist.add(graph);

                                    HashMap<String, String> hashMap1 = new HashMap<>();
                                    hashMap1.put("timestamp", epochValue);
                                    hashMap1.put("data", val);
                                    hashMap1.put("date",date);
                                    Constant.datalist.add(hashMap1);
                                }

                                Constant.mDataList.add(dataModel);

                                // The lists are sorted and the parsed view is opened only on the
                                // last pass (i == size-2).
                                if (i == scoreList.size() - 2) {

                                    // DateSorter orders each list newest first by epoch time, so
                                    // the screen does not depend on the order rows were read.
                                    // Example: two rows give a single pass, i == 0, which is also
                                    // the last.
                                    Collections.sort(Constant.csvdatalist, new DateSorter());

                                    Collections.sort(Constant.graphlist, new DateSorter());
                                    Collections.sort(Constant.datalist, new DateSorter());

                                    // The parsed screen gets the type, the file path and the
                                    // tapped row's date.
                                    final Intent intent = new Intent(activity, FileCsvParsedList.class);
                                    intent.putExtra("type", type);
                                    intent.putExtra("filepath", filePath);
                                    intent.putExtra("date", mDate);
                                    // Starting the activity and dismissing the dialogs are posted
                                    // to the UI thread; request 112 then dismisses the progress
                                    // dialog again when that screen returns.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.startActivityForResult(intent, 112);

                                            mPd.dismiss();
                                            hideProgressbar();
                                        }
                                    });

                                }

                            }
                        }

                    } catch (Exception e) {
                        Log.e("readval", "" + e.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressbar();
                                mPd.dismiss();
                                Toast.makeText(activity, "Unable to read the data file", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            };

        }

        @Override
        protected List<String[]> doInBackground(String... strings) {
            // Runs the parsing on this background thread; onPostExecute is empty because all UI
            // updates are posted from inside the runnable.
            parseRunnable.run();
            return scoreList;
        }

        @Override
        protected void onPostExecute(List<String[]> ss) {
        }
    }

    /**
     * Orders maps newest first by their epoch "timestamp" (or "xaxis") value, falling back to the
     * "date" value ("dd/MMM HH:mm:ss"), which has no year. If either date is missing, the pair is
     * treated as equal.
     */
    public static class DateSorter implements Comparator {

        /**
         * Uses "timestamp" when present, otherwise "xaxis". A missing or non-numeric value makes
         * Long.parseLong throw NumberFormatException, and the formatted date is parsed instead.
         */
        private static DateTime toDateTime(HashMap<String, String> map, DateTimeFormatter df, String date) {
            String epoch = map.containsKey("timestamp") ? map.get("timestamp") : map.get("xaxis");
            try {
                return new DateTime(Long.parseLong(epoch));
            } catch (NumberFormatException e) {
                return df.parseDateTime(date);
            }
        }

        @Override
        public int compare(Object o, Object o1) {
            // Both arguments must be string maps; anything else throws ClassCastException.
            String date1 = ((HashMap<String, String>) o).get("date");
            String date2 = ((HashMap<String, String>) o1).get("date");
            if (date2 != null && date1 != null) {
                DateTimeFormatter df = DateTimeFormat.forPattern("dd/MMM HH:mm:ss");
                DateTime dtdate1 = toDateTime((HashMap<String, String>) o, df, date1);
                DateTime dtdate2 = toDateTime((HashMap<String, String>) o1, df, date2);
                // A later instant sorts first. Example: epochs 2000 and 1000 return -1, so the
                // 2000 row comes first.
                if (dtdate1.isAfter(dtdate2)) {
                    return -1;
                } else if (dtdate1.isBefore(dtdate2)) {
                    return 1;
                }
                return 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Adds a type suffix for types 0, 1 and 2 only; other types show the message unchanged.
     */
    public static void showAlert(String msg, final Activity activity,int type) {
        android.app.AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            alert = new android.app.AlertDialog.Builder(activity);
        } else {
            alert = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        if (type == 0){
            msg = msg+" for FeverWatch";
        }else if (type  == 1){
            msg = msg+" for SpO2";
        }else if (type  == 2){
            msg = msg+" for BPM";
        }
        alert.setTitle(activity.getResources().getString(R.string.app_name));
        alert.setMessage(msg);
        alert.setIcon(activity.getResources().getDrawable(R.drawable.alert_icon));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Also closes the shared progress dialog, which the empty-file path leaves to this
                // button.
                mPd.dismiss();
                dialog.dismiss();
            }
        });
        alert.setIcon(R.drawable.alert_icon).show();
    }


    /////////////////////////////////////////////////////////////////
    //////// All ECG Report Upload post Files
    ////////////////////////////////////////////////////////////////

    private void uploadPost() {

        // Builds an ECG lab report whose "report" array lists every id in arrayAttachId, and sends
        // it through CreateLabReport with createRoomListener as the callback.
        try {

            String doc_id = Injection.getSharedPreference().getString("doctorid");

            JSONObject report_json = new JSONObject();
            JSONArray report_array = new JSONArray();
            JSONArray testarray = new JSONArray();

            for (String report : arrayAttachId) {
                report_array.put(report);
            }

            // Two fixed test names form the lab_test array; the title joins the same two names
            // with a comma.
            testarray.put("ECG");
            testarray.put("ECG Electrocardiogram");

            report_json.put("lab_test", testarray);
            report_json.put("report", report_array);
            report_json.put("description", "");
            report_json.put("comments", "");
            report_json.put("doctor_id", doc_id);
            report_json.put("title", "ECG,ECG Electrocardiogram");

            // These static fields are set here, and updateecgdata later reads token from them for
            // its Authorization header.
            token = Injection.getSharedPreference().getString("token");
            token_secret = Injection.getSharedPreference().getString("tokensecret");

            String accountemail = Injection.getSharedPreference().getString("accountemail");

            new CreateLabReport(activity, prgbar, token, token_secret, accountemail, report_json, createRoomListener, null).execute();

        } catch (JSONException e) {

            // A JSON build error means no report is sent, so the progress bar is hidden here.
            Log.e("Result", "" + e.getMessage());
            hideProgressbar();

        }
    }

    /**
     * Posts the ECG update as JSON on a new thread, so the caller's thread never waits on the
     * network.
     */
    private void updateecgdata(JSONObject reqObj){
        new Thread(){
            @Override
            public void run() {

                HttpClient client = new DefaultHttpClient();
                try{

                    // Gives this new thread a Looper; prepare throws only when a thread already
                    // has one, which a fresh thread does not.
                    Looper.prepare();
                    String url = Constant.ecguploadapi;
                    // Connection setup gives up after 60000 milliseconds.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000); //Timeout Limit
                    HttpPost post = new HttpPost(url);

                    // The raw token set in uploadPost is sent as the Authorization value.
                    post.setHeader("Authorization", token);
                    Log.d("request",String.valueOf(reqObj));
                    StringEntity se = new StringEntity(reqObj.toString());

                    se.setContentType(new BasicHeader("Content-Type", "application/json"));

                    post.setEntity(se);

                    HttpResponse response = client.execute(post);
                    if (response != null)
                    {
                        // A body that is not JSON makes the JSONObject constructor throw; the
                        // catch only logs it.
                        String result = EntityUtils.toString(response.getEntity());
                        JSONObject json = new JSONObject(result);
                        Log.d("ecgjsonresponse",result);
                    }

                }catch (Exception e){

                    Log.d("Exe",String.valueOf(e));
                } finally {
                    // Runs on success and failure alike, releasing the client's connections.
                    client.getConnectionManager().shutdown();
                }

            }
        }.start();

    }

}
