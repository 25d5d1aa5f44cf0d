/*
 * Loads stored readings of type "2" on a background AsyncTask and shows them in a one-column
 * RecyclerView through the adapters package's Dateadapter, built over Constant.hrdatalist.
 * onCreateView only binds the views, stores the activity and starts GetData. The task reopens the
 * static database, chooses a date-filtered or an unfiltered query from Constant.slctedType and
 * Constant.slctedBpmDate, and in onPostExecute installs a fresh layout manager and adapter. The
 * views, activity and database live in static fields so the static task can reach them, and each
 * new view overwrites them.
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
import com.lorverio.ivital.R;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.textview.Mediumtextview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HrDataFragment extends Fragment {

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
     * Created by GetData rather than by onCreateView, so it stays null until the first task runs.
     */
    private static DataBaseAdapter db;
    private static ProgressBar prgBar;

    /**
     * The views and activity must be set before execute, because onPreExecute and doInBackground
     * touch prgBar and activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater;

        View rootView = inflate.inflate(R.layout.graphlist, container, false);

        findviewbyid(rootView);

        activity = getActivity();
        new GetData().execute();


        return rootView;
    }

    private void findviewbyid(View view) {

        list_graphdate = view.findViewById(R.id.graph_datelist);
        lin_empty = view.findViewById(R.id.lin_empty);
        txtNoData = view.findViewById(R.id.txt_nodata);
        prgBar = view.findViewById(R.id.prgBar);


    }


    /**
     * Reads and writes the static fields set by the latest onCreateView. Its Boolean result is
     * always false, and onPostExecute does not read it.
     */
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;

        @Override
        protected void onPreExecute() {

            // onPreExecute already runs on the UI thread, so this post runs at once and shows the
            // progress bar before the query starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prgBar.setVisibility(View.VISIBLE);

                }
            });

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // The previous run's adapter is closed before a new one replaces the static db.
            if (db != null) {
                db.close();
            }
            db = new DataBaseAdapter(activity);
            db.open();

            // Counts the stored rows of type "2". A count of zero leads to the no-data state and
            // no query.
            int count = db.getdataexist("2");
            if (count > 0) {
                // Only a selected type of "2" together with a chosen date runs the date query. An
                // empty type, another type or an empty date runs the unfiltered one; for example,
                // slctedType "2" with an empty slctedBpmDate runs gethrdatas("2", "").
                if (Constant.slctedType.length() != 0) {
                    if (Constant.slctedType.equals("2")) {
                        // The bar is shown again from this background method through the UI
                        // thread; it is already visible from onPreExecute.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prgBar.setVisibility(View.VISIBLE);

                            }
                        });
                        if (Constant.slctedBpmDate.length() == 0) {
                            db.gethrdatas("2", "");

                        } else {

                            db.gethrdatasdate("2", Constant.slctedBpmDate);
                        }
                    } else {
                        db.gethrdatas("2", "");
                    }
                } else {
                    db.gethrdatas("2", "");
                }

            } else {


                // The empty state is posted to the UI thread, but onPostExecute still runs
                // afterwards and installs an adapter on the hidden list.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_graphdate.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });

            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {


            // The bar is hidden only if it is still showing, so it ends hidden on both the data
            // path and the empty path.
            if (prgBar.getVisibility() == View.VISIBLE) {

                prgBar.setVisibility(View.GONE);
            }

            // One span, orientation 1 (vertical) and no reverse layout, so the grid lays items out
            // as a plain vertical list.
            linearLayoutManager = new GridLayoutManager(activity, 1, 1, false);

            list_graphdate.setLayoutManager(linearLayoutManager);
            // The adapter is created and set on list_graphdate before the notify calls below.
            mAdapter = new com.lorverio.ivital.adapters.Dateadapter(activity, Constant.hrdatalist, 2);
            list_graphdate.setAdapter(mAdapter);

            // Clearing the recycled pool stops holders created for the previous adapter from being
            // reused with the new one.
            list_graphdate.getRecycledViewPool().clear();
            mAdapter.notifyDataSetChanged();

            mAdapter.notifyDataSetChanged();
            mAdapter.notifyItemChanged(0);

            list_graphdate.scrollTo(0, 0);
        }

    }


    private static class Dateadapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<HashMap<String, String>> list;

        public Dateadapter() {

        }

        @Override
        public int getItemViewType(int position) {
            return 1;

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lin_graphlist;
            public TextView txt_date, txt_data;

            public MyViewHolder(View view) {
                super(view);

                lin_graphlist = view.findViewById(R.id.lin_graphlist);
                txt_date = view.findViewById(R.id.txt_timestamp);
                txt_data = view.findViewById(R.id.txt_data);


            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.graphlistitem, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    final MyViewHolder myViewHolder = (MyViewHolder) holder;

                    String timetamp = Constant.hrdatalist.get(position).get("timestamp");
                    String myFormat_new = "dd-MM-yyyy HH:mm:ss.SSS a";
                    SimpleDateFormat sdf_new = new SimpleDateFormat(
                            myFormat_new);

                    String date = sdf_new.format(new Date(Long.parseLong(timetamp)));
                    myViewHolder.txt_date.setText(date);

                    String bpm = Constant.hrdatalist.get(position).get("data");
                    myViewHolder.txt_data.setText(bpm);

                    myViewHolder.lin_graphlist.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mSharedPreferences = Application.getInstance()
                                    .getApplicationContext()
                                    .getSharedPreferences(NAME, 0);

                            Float savedbpmval = mSharedPreferences.getFloat(
                                    "bpmmin", 20);
                            Float savedbpmmax = mSharedPreferences.getFloat(
                                    "bpmmax", 200);
                            Constant.graphlist = (ArrayList) Constant.hrgraphlist
                                    .clone();
                            String graphTimestamp = Constant.hrgraphlist.get(myViewHolder.getAdapterPosition()).get("xaxis");
                            Intent intent1 = new Intent(activity, LineChartActivity1.class);
                            intent1.putExtra("timestamp", graphTimestamp);
                            intent1.putExtra("type", "2");
                            intent1.putExtra("min", savedbpmval);
                            intent1.putExtra("max", savedbpmmax);

                            activity.startActivity(intent1);

                        }


                    });

            }


        }

        @Override
        public int getItemCount() {
            return Constant.hrdatalist.size();
        }


    }
}
