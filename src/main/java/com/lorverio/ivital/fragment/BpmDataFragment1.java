/*
 * Shows stored readings of type "2" from the local database as a list and opens a line chart for a
 * tapped row. onCreateView binds the views, opens the database, attaches an adapter to a fresh
 * Constant.bpmDataList and starts GetData. GetData reads rows off the UI thread, then on the UI
 * thread copies them into that list, rebuilds Constant.graphlist from it and hides the progress
 * bar. Views, adapter, activity and database sit in static fields so the static task can reach
 * them, and onDestroyView clears the view references once this fragment's view is gone.
 */
package com.lorverio.ivital.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lorverio.ivital.adapters.BpmDataAdapter;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.model.BPMDataModel;
import com.lorverio.ivital.textview.Mediumtextview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the adapter's row-tap listener; onCreateView passes this instance to the adapter.
 */
public class BpmDataFragment1 extends Fragment implements BpmDataAdapter.ContactsAdapterListener {

    /**
     * Static so the nested static GetData and its posted Runnables can reach the host; set in
     * onCreateView, cleared in onDestroyView, and checked for null by the task before it posts to
     * the UI thread.
     */
    private static Activity activity;

    public static RecyclerView list_graphdate;

    private static RecyclerView.LayoutManager linearLayoutManager;
    private static RecyclerView.Adapter mAdapter;
    private static ProgressBar prgBar;
    private static SharedPreferences mSharedPreferences;
    /**
     * Name of the shared preferences file that holds the bpmmin and bpmmax chart bounds.
     */
    private static final String NAME = "com.lorverio.ivital";

    private static LinearLayout lin_empty;
    public static Mediumtextview txtNoData;

    private LayoutInflater inflate;
    private static DataBaseAdapter db;
    private static RelativeLayout relGraph;

    public BpmDataFragment1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflate = inflater;
        View rootView = inflater.inflate(R.layout.graphlist, container, false);
        findviewbyid(rootView);
        activity = getActivity();
        db = new DataBaseAdapter(getContext().getApplicationContext());
        // Opened here and then used by GetData from its background thread through the static
        // field.
        db.open();
        // A new empty list each time the view is made; the adapter is bound to this list object,
        // so onPostExecute fills it in place with clear and addAll rather than replacing it.
        Constant.bpmDataList = new ArrayList<BPMDataModel>();
        // Stays visible until onPostExecute hides it.
        prgBar.setVisibility(View.VISIBLE);
        mAdapter = new BpmDataAdapter(activity, Constant.bpmDataList, BpmDataFragment1.this);
        LinearLayoutManager manager = new LinearLayoutManager(activity);

        list_graphdate.setLayoutManager(manager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The load starts only after the adapter is attached, so the refresh in onPostExecute
        // updates a list that is already on screen.
        new GetData().execute();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        View rootView = getView();
        super.onDestroyView();
        // Clears the statics only while they still point at this fragment's list; if a newer
        // instance has already bound its own views in onCreateView, its references are left alone.
        // db is not cleared here.
        if (rootView != null && rootView.findViewById(R.id.graph_datelist) == list_graphdate) {
            activity = null;
            list_graphdate = null;
            mAdapter = null;
            prgBar = null;
            lin_empty = null;
            txtNoData = null;
            relGraph = null;
        }
    }

    private void findviewbyid(View rootView) {
        list_graphdate = (RecyclerView) rootView.findViewById(R.id.graph_datelist);
        lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        txtNoData = (Mediumtextview) rootView.findViewById(R.id.txt_nodata);
        prgBar = (ProgressBar) rootView.findViewById(R.id.prgBar);
        relGraph = (RelativeLayout) rootView.findViewById(R.id.relGraph);
    }


    @Override
    public void onContactSelected(BPMDataModel contact) {

        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences(NAME, 0);
        // With no saved bounds the chart receives 20 and 200.
        Float bpmmin = mSharedPreferences.getFloat("bpmmin", 20.0F);
        Float bpmmax = mSharedPreferences.getFloat("bpmmax", 200.0F
        );
        // fetchData copies the TIMESTAMP column into xAxis, so this is the tapped row's timestamp.
        String slctdTimestamp = contact.getxAxis();
        Intent inetvital = new Intent(activity, LineChartActivity1.class);
        inetvital.putExtra("timestamp", slctdTimestamp);
        inetvital.putExtra("type", "2");
        inetvital.putExtra("min", bpmmin);
        inetvital.putExtra("max", bpmmax);
        activity.startActivity(inetvital);
    }

    /**
     * val 0 queries type "2" with an empty date in mode 0; any other value passes
     * Constant.slctedBpmDate in mode 1. Each cursor row becomes one BPMDataModel whose xAxis and
     * timestamp both hold TIMESTAMP. It runs on GetData's background thread and touches no views.
     */
    private static ArrayList<BPMDataModel> fetchData(int val) {
        Cursor cursor;
        // A fresh list keeps repeated loads from adding duplicates; onPostExecute moves it into
        // the shown list on the UI thread.
        ArrayList<BPMDataModel> rows = new ArrayList<BPMDataModel>();
        if (val == 0) {
            cursor = db.getDatasCursor("2", "", 0);

            // moveToFirst is false on an empty cursor, so no models are added and an empty list is
            // returned.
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
                    rows.add(bpmDataModel);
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
                    rows.add(bpmDataModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return rows;
    }


    /**
     * doInBackground either loads rows or, when the database has no type "2" data, posts the
     * no-data state; onPostExecute then publishes what was loaded. The Boolean result is always
     * false and onPostExecute does not read it.
     */
    public static class GetData extends AsyncTask<String, Void, Boolean> {

        /**
         * Built when the task is constructed from the static activity, so the task should be
         * created after onCreateView has set it.
         */
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;
        /**
         * Stays null on the no-data path, which tells onPostExecute to keep the shown list as it
         * is.
         */
        private ArrayList<BPMDataModel> rows;

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(final String... args) {

            // A count above zero takes the load path; zero or less takes the no-data path and sets
            // Constant.dataExist to false.
            if (db.getdataexist("2") > 0) {
                Constant.dataExist = true;
                mSharedPreferences = Application.getInstance().getApplicationContext()
                        .getSharedPreferences(NAME, 0);

                mSharedPreferences.getBoolean("temp_scale", false);
                // An empty selected date loads in mode 0; any other date loads in mode 1 for that
                // date.
                if (Constant.slctedBpmDate.length() == 0) {
                    rows = fetchData(0);
                } else {
                    rows = fetchData(1);
                }
            } else {
                Constant.dataExist = false;
                // Copied to a local so the null check and the post use the same reference even if
                // onDestroyView clears the static meanwhile.
                final Activity host = activity;
                if (host != null) host.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again on the UI thread because the view can be destroyed between
                        // posting and running.
                        if (relGraph == null) return;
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
            // On the load path the shown list is replaced in place, so the adapter bound to that
            // list object sees the new rows; an empty result empties the list.
            if (rows != null) {
                Constant.bpmDataList.clear();
                Constant.bpmDataList.addAll(rows);
            }
            // The chart, from a row tap or the toolbar Graph, reads Constant.graphlist: the rows
            // this list shows.
            Constant.graphlist = new ArrayList<>();
            // Each row gives one map in list order, with xaxis from the timestamp and yaxis from
            // DATA; a row with timestamp T and data 72 becomes {xaxis=T, yaxis=72}.
            for (BPMDataModel row : Constant.bpmDataList) {
                HashMap<String, String> map = new HashMap<>();
                map.put("xaxis", row.getxAxis());
                map.put("yaxis", row.getData());
                Constant.graphlist.add(map);
            }
            // The shared lists are updated even when the view is gone; only the on-screen refresh
            // is skipped.
            if (activity == null) return;
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // prgBar is cleared with the other views in onDestroyView, so null means there
                    // is no view to update.
                    if (prgBar == null) return;
                    prgBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();

                }
            });
        }
    }

}
