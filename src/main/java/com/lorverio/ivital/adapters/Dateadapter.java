/*
 * Lists stored readings as date-and-value rows and opens a line chart for the tapped reading. Each
 * row map gives an epoch-millisecond "timestamp" and a "data" value; the type chosen at
 * construction (0, 1 or 2) decides which shared graph list in Constant is copied into
 * Constant.graphlist and which min/max keys are read from preferences. The click handler then
 * reads the "xaxis" of the same row index from that copy and passes it, the type and the range to
 * LineChartActivity1.
 */
package com.lorverio.ivital.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Application;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.graph.LineChartActivity1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Dateadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Activity activity;
    ArrayList<HashMap<String, String>> list;
    private static final String NAME = "com.lorverio.ivital";
    /**
     * Only 0, 1 and 2 select a graph list and range; any other value leaves Constant.graphlist as
     * it was and min and max at 0.
     */
    private int type = 0;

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

    public Dateadapter(Activity activity, ArrayList<HashMap<String, String>> list, int type) {
        this.list = list;
        this.activity=activity;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.graphlistitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {

        // getItemViewType always returns 1, so this branch runs for every row.
        if (genericHolder.getItemViewType()== 1) {
            final MyViewHolder holder = (MyViewHolder) genericHolder;
            String timestamp = null;
            timestamp = list.get(position).get("timestamp");
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // The timestamp must be a decimal millisecond count; a missing key or non-numeric text
            // makes parseLong throw here.
            String dateString = formatter.format(new Date(Long.parseLong(timestamp)));
            holder.txt_date.setText(dateString);
            String data = list.get(position).get("data");
            holder.txt_data.setText(data);

            holder.lin_graphlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.buttonClickEventLog("GRAPHITEM", "DataAdapter", "GraphItemClicked","GraphItemClickedType:"+String.valueOf(type), activity);
                    // The defaults apply only when no range has been saved under these keys: 28–40
                    // for type 0, 50–100 for type 1, 20–200 for type 2.
                    SharedPreferences pref = Application.getInstance().getApplicationContext()
                            .getSharedPreferences(NAME, Context.MODE_PRIVATE);
                    Float min = 0f,max=0f;
                    if (type == 0){
                        // clone copies the list object so later edits to the source list's order
                        // do not affect the chart's copy, though the maps inside are shared.
                        Constant.graphlist = (ArrayList<HashMap<String, String>>)Constant.fwgraphlist.clone();
                        min = pref.getFloat("fwmin",28.0F);
                        max = pref.getFloat("fwmax",40.0F);
                    }else if (type == 1){
                        min = pref.getFloat("spomin", 50.0F);
                        max = pref.getFloat("spomax",100.0F);
                        Constant.graphlist = (ArrayList<HashMap<String, String>>)Constant.spographlist.clone();
                    }else if (type == 2){
                        min = pref.getFloat("bpmmin",20.0F);
                        max = pref.getFloat("bpmmax",200.0F);
                        Constant.graphlist = (ArrayList<HashMap<String, String>>)Constant.hrgraphlist.clone();
                    }
                    // getAdapterPosition is read at tap time, and the chart list is assumed to
                    // have its rows in the same order as this adapter's list.
                    String ts = Constant.graphlist.get(holder.getAdapterPosition()).get("xaxis");
                    Intent intent = new Intent(activity, LineChartActivity1 .class);
                    intent.putExtra("timestamp", ts);
                    intent.putExtra("type", String.valueOf(type));
                    // min and max are boxed Floats, so they travel as float extras.
                    intent.putExtra("min",min);
                    intent.putExtra("max",max);
                    activity.startActivity(intent);
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A single view type keeps every row bound through the MyViewHolder branch.
     */
    @Override
    public int getItemViewType(int position) {

        return 1 ;
    }


}
