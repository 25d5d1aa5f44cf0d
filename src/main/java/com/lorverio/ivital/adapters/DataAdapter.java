/*
 * Supplies RecyclerView rows for FWDataModel readings, each drawn from the graphlistitem layout as
 * a list-date text and a data text. The caller's list is held twice: once as the full set and once
 * as the currently shown set, which begins as the same object. Filtering rebuilds the shown set
 * from rows whose timestamp contains the query text, case-insensitively, and publishing the result
 * triggers a full refresh.
 */
package com.lorverio.ivital.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.R;
import com.lorverio.ivital.model.FWDataModel;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> implements Filterable {
    private Context context;
    private List<FWDataModel> contactList;
    /**
     * Binding and getItemCount read only this reference, never the full list directly.
     */
    private List<FWDataModel> contactListFiltered;
    private ContactsAdapterListener listener;
    private static SharedPreferences mSharedPreferences;
    private static final String NAME = "com.lorverio.ivital";


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_date, txt_data;
        public LinearLayout lin_graphlist;

        public MyViewHolder(View view) {
            super(view);
            lin_graphlist = (LinearLayout) view.findViewById(R.id.lin_graphlist);
            txt_date = (TextView) view.findViewById(R.id.txt_timestamp);
            txt_data = (TextView) view.findViewById(R.id.txt_data);
            lin_graphlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onContactSelected(contactListFiltered.get(position));
                    }
                }
            });
        }
    }

    public DataAdapter(Context context, List<FWDataModel> contactList, ContactsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.contactList = contactList;
        this.contactListFiltered = contactList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.graphlistitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row at this position comes from the shown set, so indices shift as soon as a filter
        // narrows it.
        FWDataModel files = contactListFiltered.get(position);
        // Displayed text is getListdate; matching in the filter uses getTimestamp, which may be a
        // different string.
        String timestamp = files.getListdate();
        holder.txt_date.setText(timestamp);
        String data = files.getData();
        holder.txt_data.setText(data);
    }

    @Override
    public int getItemCount() {
        return contactListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<FWDataModel> result;
                // With an empty query the shown set points back at the original full list.
                if (charString.isEmpty()) {
                    result = contactList;
                } else {
                    List<FWDataModel> filteredList = new ArrayList<>();
                    for (FWDataModel row : contactList) {
                        // match on the timestamp text
                        if (row.getTimestamp().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The whole list is redrawn because the change is published without item ranges.
                contactListFiltered = (ArrayList<FWDataModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface ContactsAdapterListener {
        void onContactSelected(FWDataModel contact);
    }
}
