/*
 * Lists stored readings of type "1" in a one-column RecyclerView and opens LineChartActivity1 when
 * a row is tapped. onCreateView binds the views into static fields, records the activity and
 * starts GetData. GetData reopens the shared static DataBaseAdapter on a worker thread, picks a
 * query from Constant.slctedType and Constant.slctedSpoDate, and then installs a
 * com.lorverio.ivital.adapters.Dateadapter over Constant.spodatalist on the main thread. The
 * static fetchData repeats that query choice and adapter setup on the calling thread, using the db
 * that GetData opened. A private nested Dateadapter binds timestamp and value rows from the same
 * shared list.
 */
package com.lorverio.ivital.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Application;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.Datarecord;
import com.lorverio.ivital.R;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.textview.Mediumtextview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This fragment will display all SPO2 data from data base
 */

public class SpoDataFragment extends Fragment {

    /**
     * These are static so the static fetchData and the static nested classes can reach the views
     * of the latest onCreateView.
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
    private static final String NAME = "com.lorverio.ivital";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        inflate = inflater;

        View rootView = inflater.inflate(R.layout.graphlist, container, false);
        findviewbyid(rootView);
        activity=getActivity();

        // GetData is created only after activity is set, because its ProgressDialog field is built
        // from that static activity.
        new GetData().execute();

        return rootView;
    }

    /**
     * Method to fetch SPO2 data from database manager
     */
    public static void fetchData(){

        // Touches views directly, so it must run on the main thread, and only after GetData has
        // set db. With data present, slctedType "1" shows the progress bar and uses the dated
        // query when slctedSpoDate is non-empty; every other slctedType, including empty, queries
        // all type "1" rows. The query calls return nothing used here: the list shown is
        // Constant.spodatalist, and the bar shown in the "1" branch stays visible.
        int count=db.getdataexist("1");
        if(count>0){
            if(Constant.slctedType.length()!=0){
                if(Constant.slctedType.equals("1")){
                    prgBar.setVisibility(View.VISIBLE);
                    if(Constant.slctedSpoDate.length()==0){
                        db.getspodatas("1","");
                    } else {
                        db.getspodatasdate("1",Constant.slctedSpoDate);
                    }
                } else {
                    db.getspodatas("1","");
                }
            } else {
                db.getspodatas("1","");
            }

            // Span 1, orientation 1 (vertical) and no reversal give a single vertical column; each
            // call installs a new adapter.
            linearLayoutManager = new GridLayoutManager(activity,1,1,false);
            list_graphdate.setLayoutManager(linearLayoutManager);

            mAdapter = new com.lorverio.ivital.adapters.Dateadapter(activity,Constant.spodatalist,1);
            list_graphdate.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyItemChanged(0);
            list_graphdate.scrollTo(0, 0); //Top
        } else {
            // With no type "1" rows, the list is hidden and the no-data text shown; the progress
            // bar and any earlier adapter are left as they are.
            list_graphdate.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    //***initialize the view components
    private void findviewbyid(View rootView){

        list_graphdate = (RecyclerView) rootView.findViewById(R.id.graph_datelist);
        lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        txtNoData=(Mediumtextview)rootView.findViewById(R.id.txt_nodata);
        prgBar=(ProgressBar)rootView.findViewById(R.id.prgBar);

    }

    //***Adapter to list down dates forming graph for each day
    private static class Dateadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<HashMap<String, String>> list;

        /**
         * Holds the row's click target and its timestamp and value text views from graphlistitem.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_date, txt_data;
            public LinearLayout lin_graphlist;

            public MyViewHolder(View view) {
                super(view);
                lin_graphlist = (LinearLayout) view.findViewById(R.id.lin_graphlist);

                txt_date = (TextView) view.findViewById(R.id.txt_timestamp);
                txt_data = (TextView) view.findViewById(R.id.txt_data);

            }
        }

        /**
         * The adapter takes no list: getItemCount and binding read Constant.spodatalist directly,
         * so any size change to that list needs a notify.
         */
        public Dateadapter(){}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View itemView;
            RecyclerView.ViewHolder viewholder;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.graphlistitem, parent, false);
            viewholder = new MyViewHolder(itemView);
            return viewholder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // getItemViewType returns 1 for every position, so this branch runs for each row.
            if (holder.getItemViewType() == 1) {
                final MyViewHolder holder1 = (MyViewHolder) holder;
                // "timestamp" must be epoch milliseconds as a decimal string; Long.parseLong
                // throws NumberFormatException on anything else, including null. With the device
                // zone at UTC, "0" shows as 01-01-1970 00:00:00.000 AM, with the AM/PM marker
                // placed beside a 24-hour clock.
                String timestamp=Constant.spodatalist.get(position).get("timestamp");
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS a");

                Date d = new Date(Long.parseLong(timestamp));

                String dateformatted=formatter.format(d);
                holder1.txt_date.setText(dateformatted);
                String data =Constant.spodatalist.get(position).get("data");
                holder1.txt_data.setText(data);

                holder1.lin_graphlist.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // The range defaults to 50 and 100 when unset.
                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);
                        Float minTemp = mSharedPreferences.getFloat("spomin", 50);
                        Float maxTemp = mSharedPreferences.getFloat("spomax", 100);
                        // The x axis is read from Constant.spographlist at the row's adapter
                        // position, so spographlist must line up index by index with spodatalist,
                        // which the rows come from.
                        Constant.graphlist = (ArrayList) Constant.spographlist.clone();
                        String xAixs = Constant.spographlist.get(holder1.getAdapterPosition()).get("xaxis");
                        Intent i = new Intent(activity, LineChartActivity1.class);
                        i.putExtra("timestamp", xAixs);
                        i.putExtra("type", "1");
                        i.putExtra("min", minTemp);
                        i.putExtra("max", maxTemp);
                        activity.startActivity(i);

                    }


                });
            }

        }

        //***To get dates having graphs to display as a list
        @Override
        public int getItemCount() {
            return Constant.spodatalist.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }


    }

    //***To get data from DB for listing
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        DataBaseAdapter dbhelper;
        private final ProgressDialog dialog = new ProgressDialog(activity);

        // can use UI thread here
        protected void onPreExecute() {
            // Shows the bar before the worker starts; onPreExecute runs on the main thread, so
            // this block runs at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    prgBar.setVisibility(View.VISIBLE);
                }
            });

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(final String... args) {
            // The previous run's adapter is closed before a new one replaces the static db.
            if (db != null) {
                db.close();
            }
            // Opened with the activity context before the count query; the adapter stays open
            // after the run so fetchData can use it.
            db = new DataBaseAdapter(activity);

            db.open();

            // Same query choice as fetchData, but the progress bar change is posted to the main
            // thread because this runs on a worker thread.
            int count=db.getdataexist("1");
            if(count>0){
                if(Constant.slctedType.length()!=0){
                    if(Constant.slctedType.equals("1")){
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                prgBar.setVisibility(View.VISIBLE);
                            }
                        });
                        if(Constant.slctedSpoDate.length()==0){
                            db.getspodatas("1","");
                        } else {
                            db.getspodatasdate("1",Constant.slctedSpoDate);
                        }
                    } else {
                        db.getspodatas("1","");
                    }
                } else {
                    db.getspodatas("1","");
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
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
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(prgBar.getVisibility()==View.VISIBLE){
                        prgBar.setVisibility(View.GONE);
                    }
                    // Datarecord.pd must already be set when this runs, since it is dismissed
                    // without a check.
                    Datarecord.pd.dismiss();
                }
            });

            // Runs even when no rows were found, so a fresh adapter replaces the old one each
            // time; clearing the recycled view pool drops cached views kept from earlier binds.
            linearLayoutManager = new GridLayoutManager(activity,1,1,false);
            list_graphdate.setLayoutManager(linearLayoutManager);

            mAdapter = new com.lorverio.ivital.adapters.Dateadapter(activity,Constant.spodatalist,1);
            list_graphdate.setAdapter(mAdapter);
            list_graphdate.getRecycledViewPool().clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyItemChanged(0);
            list_graphdate.scrollTo(0, 0); //Top

        }
    }


}
