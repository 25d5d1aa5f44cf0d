/*
 * Shows rows in a RecyclerView, reading each row's date, data and offset strings from the shared
 * Constant.csvdatalist by position and formatting the data text according to the type code given
 * at construction. The row count also comes from Constant.csvdatalist, so that list must be filled
 * before the adapter is attached and must stay in step with it. The filter narrows the separately
 * supplied DataModel list by a case-insensitive match on timestamp text and then asks for a full
 * redraw, but binding and counting do not read that filtered list.
 */
package com.lorverio.ivital.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class FileDataAdapter extends RecyclerView.Adapter<FileDataAdapter.MyViewHolder> implements Filterable {

    private ContactsAdapterListener listener;
    private List<DataModel> contactList;
    private List<DataModel> contactListFiltered;
    /**
     * Format code checked in onBindViewHolder: 0 and 5 apply when an offset is present, 6 applies
     * when it is empty, and any other value shows the raw data.
     */
    private int type = -1;

    private Context context;

    private static final String NAME = "com.lorverio.ivital";

    private static SharedPreferences mSharedPreferences;

    /**
     * Holds the three views of one graphlistitem row so each bind avoids looking them up again; no
     * click handler is attached here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_date,txt_data;
        public LinearLayout lin_graphlist;

        public MyViewHolder(View view) {
            super(view);

            lin_graphlist = view.findViewById(R.id.lin_graphlist);
            txt_date = view.findViewById(R.id.txt_timestamp);
            txt_data = view.findViewById(R.id.txt_data);
        }
    }


    /**
     * contactListFiltered starts as the same list object as contactList, so an empty filter text
     * restores it without copying.
     */
    public FileDataAdapter(Context context, List<DataModel> contactList, ContactsAdapterListener listener, int type) {
        this.context = context;
        this.listener = listener;
        this.contactList = contactList;
        this.contactListFiltered = contactList;
        this.type = type;
        Log.d("typeinfda", String.valueOf(type));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.graphlistitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Each row map must contain date, data and offset, and offset must be non-null (empty when
        // absent) because its length is read below.
        String date = Constant.csvdatalist.get(position).get("date");
        String data= Constant.csvdatalist.get(position).get("data");
        String offset= Constant.csvdatalist.get(position).get("offset");


        holder.txt_date.setText( date);
        Log.d("typeindata", String.valueOf(type)+" - "+ date +" - "+ data+" - "+ offset);
        // A non-empty offset is shown only for types 0 and 5; for example, type 0 with data 120
        // and offset 3 displays "120 (Offset: 3)".
        if(offset.length()!=0){
            if(type==0){
                holder.txt_data.setText(data + " (Offset: "+ offset + ")");
            }
            else if(type==5){
                // The BGMUnit flag is read on every bind, so a changed setting shows on the next
                // redraw: true picks mg/dL and false picks mmol/L, so data 5.4 with offset x gives
                // "5.4 mmol/L (x)".
                Boolean mUnit = Injection.getSharedPreference().getBoolean("BGMUnit");

                String unit="";
                if(mUnit)
                    unit="mg/dL";
                else
                    unit= "mmol/L";

                holder.txt_data.setText(data + " "+ unit +" (" + offset + ")");
            }
        }
        else {
            // With no offset, type 6 needs at least three slash-separated parts; fewer parts throw
            // ArrayIndexOutOfBoundsException on obj[1] or obj[2].
            if(type==6){
                // value is stored as "sys/dia/pulse"
                String obj[] = data.split("/");

                String sys = obj[0];
                String dia = obj[1];
                String pul = obj[2];

                // Double quotes around each part are removed, so data 120/80/72 is displayed as
                // "SYS : 120 /  DIA : 80 mmHg Pulse : 72 Ppm".
                sys = sys.replace("\"","");
                dia = dia.replace("\"","");
                pul = pul.replace("\"","");
                data = "SYS : " + sys + " /  DIA : " + dia +" mmHg Pulse : " + pul +" Ppm";
                holder.txt_data.setText(data);
            }
            else
                holder.txt_data.setText( data);
        }



    }


    @Override
    public int getItemCount() {
        // The count follows csvdatalist rather than the filtered list, so filtering changes
        // neither the number of rows nor their contents.
        return Constant.csvdatalist.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a worker thread; it assigns contactListFiltered directly as
                // well as returning it, and publishResults assigns it again on the UI thread.
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    contactListFiltered = contactList;
                } else {
                    List<DataModel> filteredList = new ArrayList<>();
                    for (DataModel row : contactList) {

                        // match on the timestamp text
                        if (row.getTimestamp().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    contactListFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = contactListFiltered;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // With empty filter text, values is the caller's own contactList, so this cast
                // needs that list to be an ArrayList.
                contactListFiltered = (ArrayList<DataModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Callback type the constructor accepts for a chosen DataModel row.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(DataModel dataModel);
    }
}
