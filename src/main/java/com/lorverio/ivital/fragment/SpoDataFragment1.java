/*
 * Lists stored readings of type "1" as SpODataModel rows and opens LineChartActivity1 when a row
 * is tapped. onCreateView opens a DataBaseAdapter into the static db, installs an SpoDataAdapter
 * over a new Constant.spoDataList and starts GetData. On the worker thread, fetchData reads rows
 * into a local list and hands them to the main thread, which swaps them into Constant.spoDataList
 * and notifies the adapter. onPostExecute then turns the listed rows into Constant.graphlist as
 * x/y maps for the chart. Views, db and activity are static fields shared with the static GetData.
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
import com.lorverio.ivital.adapters.SpoDataAdapter;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.model.SpODataModel;
import com.lorverio.ivital.textview.Mediumtextview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This fragment will display all SPO2 data from data base
 */

public class SpoDataFragment1 extends Fragment implements SpoDataAdapter.ContactsAdapterListener {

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
    private static final String NAME = "com.lorverio.ivital";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        inflate = inflater;

        View rootView = inflater.inflate(R.layout.graphlist, container, false);

        findviewbyid(rootView);
        activity=getActivity();
        // Every view creation opens a new adapter and assigns it over any earlier one in the
        // static db.
        db = new DataBaseAdapter(getContext());
        db.open();
        // The adapter keeps this list object; fetchData later changes its contents but never
        // replaces it, so the adapter keeps seeing updates.
        Constant.spoDataList = new ArrayList<SpODataModel>();

        prgBar.setVisibility(View.VISIBLE);
        mAdapter = new SpoDataAdapter(activity, Constant.spoDataList, this);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list_graphdate.setLayoutManager(manager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // GetData is started only after activity, db and the adapter exist, because it reads all
        // three.
        new GetData().execute();

        return rootView;
    }

    /**
     * Reads type "1" rows into a local list: flag 0 queries with an empty date and mode 0, any
     * other flag with Constant.slctedSpoDate and mode 1. TIMESTAMP fills both the x axis and the
     * timestamp. Filling the local rows list rather than the shared one leaves the adapter's list
     * untouched off the main thread.
     */
    private static void fetchData(int flag){
        final ArrayList<SpODataModel> rows = new ArrayList<SpODataModel>();
        if(flag==0){
            Cursor cursor = db.getDatasCursor("1", "",0);
            if (cursor.moveToFirst()) {
                do {
                    SpODataModel model=new SpODataModel();
                    String timeStamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    String listdate=cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graphdate=cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    model.setListdate(listdate);
                    model.setGraphdate(graphdate);
                    model.setxAxis(timeStamp);
                    model.setData(data);
                    model.setTimestamp(timeStamp);
                    rows.add(model);
                } while (cursor.moveToNext());
            }
            // An empty cursor leaves rows empty; the cursor is closed on both paths.
            cursor.close();
        } else {
            Cursor cursor = db.getDatasCursor("1", Constant.slctedSpoDate,1);
            if (cursor.moveToFirst()) {
                do {
                    SpODataModel model=new SpODataModel();
                    String timeStamp = cursor.getString(cursor.getColumnIndex("TIMESTAMP"));
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    String listdate=cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graphdate=cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    model.setListdate(listdate);
                    model.setGraphdate(graphdate);
                    model.setxAxis(timeStamp);
                    model.setData(data);
                    model.setTimestamp(timeStamp);
                    rows.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Clear, addAll and notify run together in one main-thread block, so the adapter never
        // sees a half-filled list. The block is queued before GetData's result is delivered, so
        // onPostExecute sees the new rows.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Constant.spoDataList.clear();
                Constant.spoDataList.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //***initialize the view components
    private void findviewbyid(View rootView){

        list_graphdate = (RecyclerView) rootView.findViewById(R.id.graph_datelist);
        lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        txtNoData=(Mediumtextview)rootView.findViewById(R.id.txt_nodata);
        prgBar=(ProgressBar)rootView.findViewById(R.id.prgBar);
        relGraph=(RelativeLayout)rootView.findViewById(R.id.relGraph);

    }

    @Override
    public void onContactSelected(SpODataModel contact) {
        // The range defaults to 50 and 100 when unset. Constant.graphlist is not set here, so a
        // tap before onPostExecute finishes charts whatever graphlist held before.
        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);
        Float minTemp = mSharedPreferences.getFloat("spomin", 50);
        Float maxTemp = mSharedPreferences.getFloat("spomax", 100);
        String xAixs = contact.getxAxis();
        Intent i = new Intent(activity, LineChartActivity1.class);
        i.putExtra("timestamp", xAixs);
        i.putExtra("type", "1");
        i.putExtra("min", minTemp);
        i.putExtra("max", maxTemp);
        activity.startActivity(i);


    }

    //***To get data from DB for listing
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        DataBaseAdapter dbhelper;
        private final ProgressDialog dialog = new ProgressDialog(activity);

        // can use UI thread here
        protected void onPreExecute() {
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(final String... args) {
            // A count above zero sets Constant.dataExist and uses the dated query when
            // slctedSpoDate is non-empty. A count of zero clears the flag and shows the empty
            // state, leaving Constant.spoDataList as it was, which is empty after a fresh
            // onCreateView.
            int count=db.getdataexist("1");
                if(count>0) {
                    Constant.dataExist=true;
                    mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);
                    boolean showFahrenheight = mSharedPreferences.getBoolean("temp_scale", false);
                    if (Constant.slctedSpoDate.length() == 0) {
                        fetchData(0);
                    } else {
                        fetchData(1);
                    }
                } else {
                    Constant.dataExist=false;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            relGraph.setVisibility(View.GONE);
                            list_graphdate.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);

                        }
                    });
                }
            // onPostExecute ignores this result.
            return false;

        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            // The chart, from a row tap or the toolbar Graph, reads Constant.graphlist: the rows
            // this list shows.
            Constant.graphlist = new ArrayList<>();
            // For example, a row with x axis "1000" and data "97" becomes the map {xaxis=1000,
            // yaxis=97}; with no rows, graphlist ends up empty.
            for (SpODataModel row : Constant.spoDataList) {
                HashMap<String, String> map = new HashMap<>();
                map.put("xaxis", row.getxAxis());
                map.put("yaxis", row.getData());
                Constant.graphlist.add(map);
            }
            // Loading ends here; onPostExecute is already on the main thread, so this block runs
            // at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    prgBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}
