/*
 * Lists stored readings of type "2" in a RecyclerView and opens LineChartActivity1 when a row is
 * tapped. onCreateView binds the views into static fields and opens the shared static
 * DataBaseAdapter once. It also installs a BpmDataAdapter over a fresh Constant.bpmDataList and
 * leaves the screen in its no-data state. GetData, a static AsyncTask, uses those same static
 * fields: its worker step refills Constant.bpmDataList through fetchData or shows the empty state,
 * and its post step hides the progress bar and notifies the adapter. onCreateView must therefore
 * have set the static fields before GetData is created or run.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This fragment lists RR data from the data base
 */

public class RRDataFragment extends Fragment implements BpmDataAdapter.ContactsAdapterListener {

    /**
     * Views, adapter, database and activity are static so the static fetchData and the static
     * nested GetData can reach them; each onCreateView overwrites them with the newest instance's
     * objects.
     */
    public static RecyclerView list_graphdate;
    private LayoutInflater inflate;
    private static RecyclerView.Adapter mAdapter;
    private static RecyclerView.LayoutManager linearLayoutManager;
    private static DataBaseAdapter db;
    public static Mediumtextview txtNoData;
    private static LinearLayout lin_empty;
    private static Activity activity;
    private static SharedPreferences mSharedPreferences;
    private static ProgressBar prgBar;
    private static RelativeLayout relGraph;
    /**
     * Name of the preferences file, opened with mode 0 (private), that holds the range limits used
     * by onContactSelected.
     */
    private static final String NAME = "com.lorverio.ivital";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        inflate = inflater;

        View rootView = inflater.inflate(R.layout.graphlist, container, false);

        findviewbyid(rootView);
        activity = getActivity();
        // The database is opened once here and stays open for fetchData and GetData, which read the
        // static db without opening it.
        if (db == null) {
            db = new DataBaseAdapter(getContext().getApplicationContext());
            db.open();
        }
        // Each view creation replaces the shared list, so the adapter below and later fetchData
        // calls work on the same object; an adapter from an earlier view still holds the old list.
        Constant.bpmDataList = new ArrayList<BPMDataModel>();

        prgBar.setVisibility(View.VISIBLE);
        mAdapter = new BpmDataAdapter(activity, Constant.bpmDataList, this);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list_graphdate.setLayoutManager(manager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The screen starts in the empty state: list and graph are hidden, the no-data text is
        // shown and Constant.dataExist is cleared, because this method loads no rows itself.
        relGraph.setVisibility(View.GONE);
        list_graphdate.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
        Constant.dataExist = false;

        return rootView;
    }


    /**
     * Rebuilds Constant.bpmDataList from the type "2" rows. Flag 0 asks getDatasCursor for all
     * rows with an empty date and mode 0; any other flag passes Constant.slctedBpmDate with mode
     * 1. TIMESTAMP fills both the x axis and the timestamp. db must already be open, because it is
     * used without a null check.
     */
    private static void fetchData(int flag) {
        // The list is cleared first so a rerun does not append duplicates; this runs on GetData's
        // worker thread, and the adapter is only told of the change in onPostExecute.
        Constant.bpmDataList.clear();
        if (flag == 0) {
            Cursor cursor = db.getDatasCursor("2", "", 0);
            // An empty cursor skips the loop and leaves the list empty; the cursor is closed on
            // both paths.
            if (cursor.moveToFirst()) {
                do {
                    BPMDataModel model = new BPMDataModel();
                    String timeStamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    String listdate = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graphdate = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    model.setListdate(listdate);
                    model.setGraphdate(graphdate);
                    model.setxAxis(timeStamp);
                    model.setData(data);
                    model.setTimestamp(timeStamp);
                    Constant.bpmDataList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Cursor cursor = db.getDatasCursor("2", Constant.slctedBpmDate, 1);
            if (cursor.moveToFirst()) {
                do {
                    BPMDataModel model = new BPMDataModel();
                    String timeStamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    String listdate = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graphdate = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    model.setListdate(listdate);
                    model.setGraphdate(graphdate);
                    model.setxAxis(timeStamp);
                    model.setData(data);
                    model.setTimestamp(timeStamp);
                    Constant.bpmDataList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * Formats epoch milliseconds as day/month and 24-hour time with no year. The UTC zone set
     * first is replaced by the device default before formatting, so the output is local time; with
     * the device zone at UTC, x = 0 gives 01/01 00:00:00.
     */
    private static String formatDate(long x) {

        SimpleDateFormat df = new SimpleDateFormat("dd/MM' 'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(x);
        df.setTimeZone(TimeZone.getDefault());
        String c = df.format(cal.getTime());

        return c;
    }

    //***initialize the view components
    private void findviewbyid(View rootView) {

        list_graphdate = (RecyclerView) rootView.findViewById(R.id.graph_datelist);
        lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        txtNoData = (Mediumtextview) rootView.findViewById(R.id.txt_nodata);
        prgBar = (ProgressBar) rootView.findViewById(R.id.prgBar);
        relGraph = (RelativeLayout) rootView.findViewById(R.id.relGraph);

    }

    @Override
    public void onContactSelected(BPMDataModel contact) {
        // The limits default to 20 and 200 when unset and are passed to the chart as Float extras.
        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);
        Float minTemp = mSharedPreferences.getFloat("bpmmin", 20);
        Float maxTemp = mSharedPreferences.getFloat("bpmmax", 200);
        // Constant.graphlist becomes a shallow copy of Constant.hrgraphlist, not of the rows
        // listed here: later adds to hrgraphlist do not reach the copy, but the two lists share
        // the same maps.
        Constant.graphlist = (ArrayList) Constant.hrgraphlist.clone();
        // The x axis of the tapped row is passed to the chart.
        String xAixs = contact.getxAxis();
        Intent i = new Intent(activity, LineChartActivity1.class);
        i.putExtra("timestamp", xAixs);
        // "2" is the same type code that fetchData queries in the database.
        i.putExtra("type", "2");
        i.putExtra("min", minTemp);
        i.putExtra("max", maxTemp);
        activity.startActivity(i);

    }

    //***To get data from DB for listing
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        DataBaseAdapter dbhelper;
        /**
         * This dialog is built from the static activity when GetData is constructed, so
         * onCreateView must already have set activity.
         */
        private final ProgressDialog dialog = new ProgressDialog(activity);

        // can use UI thread here
        protected void onPreExecute() {
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(final String... args) {

            // A count above zero picks all rows or the rows of Constant.slctedBpmDate, depending
            // on whether that string is empty, so it must not be null. A count of zero shows the
            // empty state, posted to the UI thread because views cannot change from this worker
            // thread.
            int count = db.getdataexist("2");
            if (count > 0) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);
                boolean showFahrenheight = mSharedPreferences.getBoolean("temp_scale", false);
                if (Constant.slctedBpmDate.length() == 0) {
                    fetchData(0);
                } else {
                    fetchData(1);
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        relGraph.setVisibility(View.GONE);
                        list_graphdate.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);

                    }
                });
            }
            // onPostExecute does not read this result.
            return false;

        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once; loading ends the same way whether or not rows were found.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    prgBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}
