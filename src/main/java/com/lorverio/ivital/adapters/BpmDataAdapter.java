/*
 * Feeds a RecyclerView with BPMDataModel rows, each shown as a list-date line and a data line in
 * the graphlistitem layout. Two list references are kept: the full list as given and a filtered
 * view that starts as the same list; binding and item count read only the filtered one. The Filter
 * replaces the filtered view with rows whose timestamp contains the query, ignoring case, then
 * notifies the view so it redraws.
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
import com.lorverio.ivital.model.BPMDataModel;

import java.util.ArrayList;
import java.util.List;

public class BpmDataAdapter  extends RecyclerView.Adapter<BpmDataAdapter.MyViewHolder> implements Filterable {
    private Context context;
    private List<BPMDataModel> contactList;
    /**
     * Starts as the very same list object as contactList, so changes made to the caller's list
     * show up here until a filter replaces it.
     */
    private List<BPMDataModel> contactListFiltered;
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

    public BpmDataAdapter(Context context, List<BPMDataModel> contactList, ContactsAdapterListener listener)
    {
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
        // Position indexes the filtered view, so after filtering, position 0 is the first matching
        // row and not the first row of the full list.
        BPMDataModel files = contactListFiltered.get(position);
        String timestamp = null;
        // The row shows getListdate, while the filter matches against getTimestamp, so the text
        // searched can differ from the text displayed.
        timestamp = files.getListdate();
        holder.txt_date.setText(timestamp);
        String data =files.getData();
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
                List<BPMDataModel> resultList;
                // An empty query restores the full list instead of matching every row one by one.
                if (charString.isEmpty()) {
                    resultList = contactList;
                } else {
                    List<BPMDataModel> filteredList = new ArrayList<>();
                    for (BPMDataModel row : contactList) {
                        // match on the timestamp text
                        if (row.getTimestamp().toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;


                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the list built by performFiltering and redraws every row, since no
                // per-item change is tracked.
                contactListFiltered = (ArrayList<BPMDataModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface ContactsAdapterListener {
        void onContactSelected(BPMDataModel contact);
    }
}
