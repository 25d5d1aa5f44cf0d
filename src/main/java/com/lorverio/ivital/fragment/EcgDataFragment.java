/*
 * Uses the same list layout as the readings fragment, but onCreateView starts no load: it attaches
 * an adapter to an empty, fresh Constant.bpmDataList, hides the chart area and list, shows the
 * no-data text and sets Constant.dataExist to false. Views, adapter, activity and an open database
 * are kept in static fields so the static GetData and fetchData can reach them; GetData, when run,
 * reads type "2" rows into Constant.bpmDataList and refreshes the adapter. A row tap copies
 * Constant.hrgraphlist into Constant.graphlist and opens the line chart with the saved bpm bounds.
 * onDestroyView closes the database.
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
 * Acts as the adapter's row-tap listener; onCreateView passes this instance to the adapter.
 */
public class EcgDataFragment extends Fragment implements BpmDataAdapter.ContactsAdapterListener {

    /**
     * Static so GetData and its Runnables can reach the host; set in onCreateView and never
     * cleared here.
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

    public EcgDataFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflate = inflater;
        View rootView = inflater.inflate(R.layout.graphlist, container, false);
        findviewbyid(rootView);
        activity = getActivity();
        // Opened for the life of the view; onDestroyView closes it.
        db = new DataBaseAdapter(getContext());
        db.open();
        // The adapter is bound to this list object; fetchData clears and refills it in place so
        // the adapter sees the new rows.
        Constant.bpmDataList = new ArrayList<BPMDataModel>();
        prgBar.setVisibility(View.VISIBLE);
        mAdapter = new BpmDataAdapter(activity, Constant.bpmDataList, EcgDataFragment.this);
        LinearLayoutManager manager = new LinearLayoutManager(activity);

        list_graphdate.setLayoutManager(manager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The no-data state is set directly, without querying the database.
        relGraph.setVisibility(View.GONE);
        list_graphdate.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
        Constant.dataExist = false;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // db is static, so this closes whichever adapter the most recent onCreateView opened.
        if (db != null) {
            db.close();
        }
        super.onDestroyView();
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
        Float min = mSharedPreferences.getFloat("bpmmin", 20.0F);
        Float max = mSharedPreferences.getFloat("bpmmax", 200.0F
        );
        // The chart reads Constant.graphlist, so it is set to a copy of Constant.hrgraphlist
        // before the chart is started.
        Constant.graphlist = (ArrayList) Constant.hrgraphlist.clone();
        // The timestamp comes from the second element of Constant.bpmDataList, not from the tapped
        // contact, so get(1) needs that list to hold at least two rows.
        String slctdTimestamp = Constant.bpmDataList.get(1).getxAxis();
        Intent inetvital = new Intent(activity, LineChartActivity1.class);
        inetvital.putExtra("timestamp", slctdTimestamp);
        inetvital.putExtra("type", "2");
        inetvital.putExtra("min", min);
        inetvital.putExtra("max", max);
        activity.startActivity(inetvital);
    }

    /**
     * Clears the shared list first so a reload does not append duplicates, then adds one model per
     * cursor row. val 0 queries type "2" with an empty date in mode 0; other values pass
     * Constant.slctedBpmDate in mode 1. It changes the list the adapter shows, from GetData's
     * background thread.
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
     * Formats epoch milliseconds as day/month and 24-hour time in the device's default zone, since
     * the second setTimeZone replaces UTC before format runs; with the default zone at UTC, 0
     * gives "01/01 00:00:00".
     */
    private static  String formatDate(long pTimestamp) {
        String date = "";
        DateFormat formatter = new SimpleDateFormat("dd/MM' 'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(pTimestamp);
        formatter.setTimeZone(TimeZone.getDefault());
        date = formatter.format(calendar.getTime());
        return date;
    }


    /**
     * doInBackground loads rows into Constant.bpmDataList or posts the no-data state;
     * onPostExecute hides the progress bar and refreshes the adapter. The Boolean result is always
     * false and is not read.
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

            // A count above zero takes the load path; otherwise the no-data state is posted.
            if (db.getdataexist("2") > 0) {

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
