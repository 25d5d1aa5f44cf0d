/*
 * Shows the samples in Constant.graphlist as a one-column list, each row holding a formatted time
 * and its value. Tapping a row opens LineChartActivity1 with that row's raw timestamp string. The
 * activity stores itself in a static field so that the static adapter's click listener can start
 * the chart from it. The adapter reads the shared list directly, so the list must already be
 * filled when this screen opens, as Graphlist's Graphplot task does before launching it.
 */
package com.lorverio.ivital.graph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.base.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Graphdatalist extends BaseActivity {

    private static RecyclerView.Adapter mAdapter;
    private static RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView graphdatelist;
    private static Activity activity;
    private static String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphlist);
        findViewByid();
        // The static adapter has no reference to its activity, so the click listener starts the
        // chart through this field. Each new instance overwrites it.
        activity = this;
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. Without them getExtras() returns null and this
        // line throws a NullPointerException.
        type = extras.getString("type");
        // A span count of 1 in vertical orientation makes the grid behave as a plain vertical
        // list.
        linearLayoutManager = new GridLayoutManager(Graphdatalist.this, 1, GridLayoutManager.VERTICAL, false);
        graphdatelist.setLayoutManager(linearLayoutManager);
        mAdapter = new Dateadapter();
        graphdatelist.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyItemChanged(0);
        graphdatelist.scrollTo(0, 0);
    }

    private void findViewByid() {
        graphdatelist = findViewById(R.id.graph_datelist);
    }

    private static class Dateadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<HashMap<String, String>> list;

        public Dateadapter() {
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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.graphlistitem, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // getItemViewType returns 1 for every position, so this case binds every row.
            switch (holder.getItemViewType()) {

                case 1:
                    final MyViewHolder holder1 = (MyViewHolder) holder;
                    // position indexes Constant.graphlist directly, and getItemCount reports that
                    // list's size. The list must not change under the adapter without a notify
                    // call.
                    String timestamp = Constant.graphlist.get(position).get("xaxis");
                    String data = Constant.graphlist.get(position).get("yaxis");
                    // "xaxis" is missing or empty when no entry of the response carried a
                    // timestamp; such a row is shown without a date.
                    if (timestamp != null && !timestamp.isEmpty()) {
                        long time1 = Long.parseLong(timestamp);
                        // For example, "1600000000" becomes 1,600,000,000,000 ms and is shown in
                        // the device time zone as dd-MM-yyyy HH:mm:ss. A non-empty value must be
                        // numeric for parseLong.
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        Calendar calendar = Calendar.getInstance();
                        // timestamp is in seconds
                        calendar.setTimeInMillis(time1 * 1000L);
                        System.out.println("Formatted Date:" + df.format(calendar.getTime()));
                        timestamp = df.format(calendar.getTime());
                    }
                    holder1.txt_date.setText(timestamp);
                    holder1.txt_data.setText(data);
                    holder1.lin_graphlist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The timestamp is looked up again at click time using the holder's
                            // current adapter position, so it matches the tapped row even if rows
                            // moved. The raw seconds string is sent, not the formatted text.
                            String timestamp = Constant.graphlist.get(holder1.getAdapterPosition()).get("xaxis");
                            Intent intent = new Intent(activity, LineChartActivity1.class);
                            intent.putExtra("timestamp", timestamp);
                            activity.startActivity(intent);
                        }
                    });
                    break;

            }


        }

        @Override
        public int getItemCount() {
            return Constant.graphlist.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }


    }




}
