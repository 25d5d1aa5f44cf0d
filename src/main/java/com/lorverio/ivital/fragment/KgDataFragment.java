/*
 * Sets up a RecyclerView for stored readings of type "2", using BpmDataAdapter over
 * Constant.bpmDataList, and opens LineChartActivity1 with Constant.hrgraphlist when a row is
 * tapped. onCreateView opens the shared database once, binds a new empty list to the adapter, and
 * then leaves the screen in the no-data state with Constant.dataExist false. When the static
 * GetData task runs, it counts the type "2" rows and has fetchData refill Constant.bpmDataList
 * from all rows or from Constant.slctedBpmDate's rows, then notifies the adapter. The views,
 * activity and database are static fields shared with that task.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Receives row taps from BpmDataAdapter through onContactSelected.
 */
public class KgDataFragment extends Fragment implements BpmDataAdapter.ContactsAdapterListener {

    private LayoutInflater inflate;
    public static RecyclerView list_graphdate;
    public static Mediumtextview txtNoData;
    private static Activity activity;
    private static SharedPreferences mSharedPreferences;
    private final static String NAME = "com.lorverio.ivital";
    private static RecyclerView.LayoutManager linearLayoutManager;
    private static RecyclerView.Adapter mAdapter;
    private static LinearLayout lin_empty;
    /**
     * Opened once and kept across view creations, since onCreateView builds it only while it is
     * null, and with the application context rather than the activity.
     */
    private static DataBaseAdapter db;
    private static ProgressBar prgBar;
    private static RelativeLayout relGraph;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater;

        View rootView = inflate.inflate(R.layout.graphlist, container, false);

        findviewbyid(rootView);

        activity = getActivity();
        if (db == null) {
            db = new DataBaseAdapter(getContext().getApplicationContext());
            db.open();
        }

        // A new list is made on every view creation. The adapter below is bound to this instance,
        // and fetchData later clears and fills it in place.
        Constant.bpmDataList = new ArrayList<>();

        prgBar.setVisibility(View.VISIBLE);
        mAdapter = new BpmDataAdapter(activity, Constant.bpmDataList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                activity);
        list_graphdate.setLayoutManager(linearLayoutManager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The screen starts in the no-data state: the graph area and list are hidden, the text is
        // shown and Constant.dataExist is cleared. onCreateView does not start GetData.
        relGraph.setVisibility(View.GONE);
        list_graphdate.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
        Constant.dataExist = false;

        return rootView;
    }

    private void findviewbyid(View view) {

        list_graphdate = view.findViewById(R.id.graph_datelist);
        lin_empty = view.findViewById(R.id.lin_empty);
        txtNoData = view.findViewById(R.id.txt_nodata);
        prgBar = view.findViewById(R.id.prgBar);
        relGraph = view.findViewById(R.id.relGraph);

    }

    /**
     * Depends on db, activity and the views having been set by onCreateView. Its result is always
     * false, and onPostExecute does not read it.
     */
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Counts the stored rows of type "2"; zero posts the no-data state and skips
            // fetchData.
            int count = db.getdataexist("2");

            if (count > 0) {
                mSharedPreferences = Application.getInstance()
                        .getApplicationContext()
                        .getSharedPreferences(NAME, 0);
                boolean tempScale = mSharedPreferences.getBoolean(
                        "temp_scale", false);

                // An empty Constant.slctedBpmDate loads every row with mode 0; a selected date
                // loads only that date's rows with mode 1.
                if (Constant.slctedBpmDate.length() == 0) {
                    fetchData(0);

                } else {
                    fetchData(1);

                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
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

            // This already runs on the UI thread, so it executes at once: the bar is hidden and
            // the adapter redraws the list that fetchData filled.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prgBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });



        }

    }

    /**
     * Clears Constant.bpmDataList and refills it from the cursor, so it must not be called before
     * onCreateView has created that list. A j of 0 queries every type "2" row; any other j queries
     * only Constant.slctedBpmDate's rows. Each row takes its value from DATA and uses TIMESTAMP as
     * both xAxis and timestamp. An empty cursor leaves the list empty, and the cursor is closed in
     * both branches.
     */
    private static void fetchData(int j) {
        Constant.bpmDataList.clear();
        Cursor cursor;
        if (j == 0) {
            cursor = db.getDatasCursor("2", "", 0);

            if (cursor.moveToFirst()) {
                do {
                    BPMDataModel bpmDataModel = new BPMDataModel();
                    String xAxis = cursor.getString(cursor
                            .getColumnIndex("TIMESTAMP"));
                    String sData;

                    sData = cursor
                            .getString(cursor.getColumnIndex("DATA"));
                    String list_date = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graph_date = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    bpmDataModel.setListdate(list_date);
                    bpmDataModel.setGraphdate(graph_date);
                    bpmDataModel.setxAxis(xAxis);
                    bpmDataModel.setData(sData);
                    bpmDataModel.setTimestamp(xAxis);
                    Constant.bpmDataList.add(bpmDataModel);


                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {

            cursor = db.getDatasCursor("2", Constant.slctedBpmDate, 1);

            if (cursor.moveToFirst()) {
                do {
                    BPMDataModel bpmDataModel = new BPMDataModel();
                    String xAxis = cursor.getString(cursor
                            .getColumnIndex("TIMESTAMP"));
                    String sData;

                    sData = cursor
                            .getString(cursor.getColumnIndex("DATA"));

                    String list_date = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graph_date = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    bpmDataModel.setListdate(list_date);
                    bpmDataModel.setGraphdate(graph_date);
                    bpmDataModel.setxAxis(xAxis);
                    bpmDataModel.setData(sData);
                    bpmDataModel.setTimestamp(xAxis);
                    Constant.bpmDataList.add(bpmDataModel);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    private static String formatDate(long timeStamp) {


        DateFormat sdf = new SimpleDateFormat("dd/MM' 'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());

    }

    @Override
    public void onContactSelected(BPMDataModel bpmDataModel) {

        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences(NAME, 0);

        // The chart range comes from bpmmin and bpmmax, which default to 20 and 200 when unsaved.
        Float savedbpmval = mSharedPreferences.getFloat(
                "bpmmin", 20);
        Float saveBpmValue = mSharedPreferences.getFloat("bpmmax", 200);
        // ArrayList.clone is shallow, so Constant.graphlist becomes a separate list that shares
        // Constant.hrgraphlist's maps. The tapped row's xAxis is then passed as timestamp with
        // type "2".
        Constant.graphlist = (ArrayList) Constant.hrgraphlist
                .clone();
        String timetamp = bpmDataModel.getxAxis();
        Intent intent1 = new Intent(activity, LineChartActivity1.class);
        intent1.putExtra("timestamp", timetamp);
        intent1.putExtra("type", "2");
        intent1.putExtra("min", savedbpmval);
        intent1.putExtra("max", saveBpmValue);

        activity.startActivity(intent1);
    }
}
