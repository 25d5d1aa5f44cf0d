/*
 * Lists records of a given type from Constant.mDataList and opens the line chart for a tapped
 * record. The type passed to the constructor is stored in the fragment's arguments, read back in
 * onCreateView and handed to a FileDataAdapter built over Constant.mDataList. onCreateView also
 * opens the database and resets Constant.bpmDataList but starts no load itself. The static
 * GetData, when run, reads type "2" rows into Constant.bpmDataList, sets Constant.dataExist and
 * refreshes the adapter; views and state sit in static fields so that task can reach them.
 */
package com.lorverio.ivital.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Application;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.adapters.FileDataAdapter;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.model.BPMDataModel;
import com.lorverio.ivital.model.DataModel;
import com.lorverio.ivital.textview.Mediumtextview;

import java.util.ArrayList;

/**
 * Acts as the adapter's row-tap listener; onCreateView passes this instance to the adapter.
 */
public class FileDataFragment extends Fragment implements FileDataAdapter.ContactsAdapterListener {

    /**
     * Static so GetData and its Runnables can reach the host; set in onCreateView and not cleared
     * here.
     */
    private static Activity activity;

    public static RecyclerView list_graphdate;

    private static RecyclerView.LayoutManager linearLayoutManager;
    private static RecyclerView.Adapter mAdapter;
    private static ProgressBar prgBar;
    private static SharedPreferences mSharedPreferences;
    private static final String NAME = "com.lorverio.ivital";

    private static LinearLayout lin_empty;
    public static Mediumtextview txtNoData;

    private LayoutInflater inflate;
    private static DataBaseAdapter db;
    private static RelativeLayout relGraph;

    /**
     * Stays -1 until the constructor sets it or onCreateView reads the arguments; Bundle.getInt
     * returns 0 if the arguments exist but lack the key.
     */
    private int type=-1;

    /** Used by the system to recreate the fragment; the type comes back from its arguments. */
    public FileDataFragment() {
    }

    /**
     * The type chosen here goes to the adapter, and is kept in the arguments for a recreation.
     */
    public FileDataFragment(int type) {
        this.type=type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
        Log.d("typeinfdf",String.valueOf(type));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflate = inflater;
        // Reads the type back so an instance recreated through the no-arg constructor gets the
        // same value; with no arguments the field keeps its current value.
        if (getArguments() != null) type = getArguments().getInt("type");
        View rootView = inflater.inflate(R.layout.graphlist, container, false);
        findviewbyid(rootView);
        activity = getActivity();
        db = new DataBaseAdapter(getContext());
        db.open();
        // Reset even though this adapter shows Constant.mDataList; fetchData fills this list if
        // GetData runs.
        Constant.bpmDataList = new ArrayList<BPMDataModel>();
        // The adapter receives the resolved type, so it must be read from the arguments before
        // this line.
        mAdapter = new FileDataAdapter(activity, Constant.mDataList, FileDataFragment.this, type);
        LinearLayoutManager manager = new LinearLayoutManager(activity);

        list_graphdate.setLayoutManager(manager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return rootView;
    }

    private void findviewbyid(View rootView) {
        list_graphdate = (RecyclerView) rootView.findViewById(R.id.graph_datelist);
        lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        txtNoData = (Mediumtextview) rootView.findViewById(R.id.txt_nodata);
        prgBar = (ProgressBar) rootView.findViewById(R.id.prgBar);
        relGraph = (RelativeLayout) rootView.findViewById(R.id.relGraph);
    }


    @Override
    public void onContactSelected(DataModel contact) {

        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences(NAME, 0);
        // With no saved bounds the chart receives 20 and 200.
        Float bpmmin = mSharedPreferences.getFloat("bpmmin", 20.0F);
        Float bpmmax = mSharedPreferences.getFloat("bpmmax", 200.0F
        );
        // The chart reads Constant.graphlist, so it is set to a copy of Constant.hrgraphlist
        // before the chart is started.
        Constant.graphlist = (ArrayList) Constant.hrgraphlist.clone();
        // The tapped record's timestamp, which the chart highlights.
        String slctdTimestamp = contact.getTimestamp();
        Intent inetvital = new Intent(activity, LineChartActivity1.class);
        inetvital.putExtra("timestamp", slctdTimestamp);
        inetvital.putExtra("type", "2");
        inetvital.putExtra("min", bpmmin);
        inetvital.putExtra("max", bpmmax);
        activity.startActivity(inetvital);
    }

    /**
     * Clears the shared list first so a reload does not append duplicates, then adds one model per
     * cursor row. val 0 queries type "2" with an empty date in mode 0; other values pass
     * Constant.slctedBpmDate in mode 1. It runs on GetData's background thread.
     */
    private static void fetchData(int val) {
        Cursor cursor;
        Constant.bpmDataList.clear();
        if (val == 0) {
            cursor = db.getDatasCursor("2", "", 0);

            // An empty cursor adds nothing and leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    BPMDataModel bpmDataModel = new BPMDataModel();
                    String timestamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    String listdate = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graphdate = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    bpmDataModel.setListdate(listdate);
                    bpmDataModel.setGraphdate(graphdate);
                    bpmDataModel.setxAxis(timestamp);
                    bpmDataModel.setData(data);
                    bpmDataModel.setTimestamp(timestamp);
                    Constant.bpmDataList.add(bpmDataModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            cursor = db.getDatasCursor("2", Constant.slctedBpmDate, 1);
            if (cursor.moveToFirst()) {
                do {
                    BPMDataModel bpmDataModel = new BPMDataModel();
                    String timestamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    String listdate = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graphdate = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    bpmDataModel.setListdate(listdate);
                    bpmDataModel.setGraphdate(graphdate);
                    bpmDataModel.setxAxis(timestamp);
                    bpmDataModel.setData(data);
                    bpmDataModel.setTimestamp(timestamp);
                    Constant.bpmDataList.add(bpmDataModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * doInBackground loads rows or posts the no-data state; onPostExecute hides the progress bar
     * and refreshes the adapter. The Boolean result is always false and is not read.
     */
    public static class GetData extends AsyncTask<String, Void, Boolean> {

        /**
         * Built from the static activity when the task is constructed, so the task needs
         * onCreateView to have run first.
         */
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(final String... args) {

            // A count above zero loads rows and sets Constant.dataExist to true; zero or less sets
            // it to false and posts the no-data state.
            if (db.getdataexist("2") > 0) {
                Constant.dataExist = true;
                mSharedPreferences = Application.getInstance().getApplicationContext()
                        .getSharedPreferences(NAME, 0);

                mSharedPreferences.getBoolean("temp_scale", false);
                // An empty selected date loads in mode 0; any other date loads in mode 1 for that
                // date.
                if (Constant.slctedBpmDate.length() == 0) {
                    fetchData(0);
                } else {
                    fetchData(1);
                }
            } else {
                Constant.dataExist = false;
                // doInBackground runs off the UI thread, so the view changes are posted to it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        relGraph.setVisibility(View.GONE);
                        list_graphdate.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            return false;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    prgBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();

                }
            });
        }
    }

}
