/*
 * Lists SpODataModel rows in a RecyclerView, each showing its list date and data text, and passes
 * a tapped row to the listener. Binding, counting and click lookup all read contactListFiltered,
 * so after the filter publishes a new list, positions, contents and the click target stay
 * consistent. The filter keeps rows whose timestamp contains the search text regardless of case,
 * and an empty search restores the full list given to the constructor.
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
import com.lorverio.ivital.model.SpODataModel;

import java.util.ArrayList;
import java.util.List;

public class SpoDataAdapter extends RecyclerView.Adapter<SpoDataAdapter.MyViewHolder> implements Filterable {

    private ContactsAdapterListener listener;
    private List<SpODataModel> contactList;
    private List<SpODataModel> contactListFiltered;

    private Context context;

    private static final String NAME = "com.lorverio.ivital";

    private static SharedPreferences mSharedPreferences;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_date,txt_data;
        public LinearLayout lin_graphlist;

        public MyViewHolder(View view) {
            super(view);

            lin_graphlist = view.findViewById(R.id.lin_graphlist);
            txt_date = view.findViewById(R.id.txt_timestamp);
            txt_data = view.findViewById(R.id.txt_data);
            // The click handler is attached once per holder, not per bind, and reads the current
            // position at tap time, so recycled holders report the row they show now.
            lin_graphlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                    // removed or the data has changed before layout; skipping that case avoids
                    // get(-1).
                    if (position != RecyclerView.NO_POSITION) {
                        // Indexing the filtered list means that, after filtering, a tap on the
                        // second visible row delivers that row and not the second row of the full
                        // list.
                        listener.onContactSelected(contactListFiltered.get(position));
                    }
                }
            });
        }
    }


    public SpoDataAdapter(Context context, List<SpODataModel> contactList, ContactsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.contactList = contactList;
        // Both fields start as the same list object, so nothing is copied until a non-empty filter
        // builds a new list.
        this.contactListFiltered = contactList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.graphlistitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Reads the same filtered list that getItemCount sizes, so every position in range is
        // valid here.
        SpODataModel dataModel = contactListFiltered.get(position);

        String date = dataModel.getListdate();
        holder.txt_date.setText( date);
        String data = dataModel.getData();
        holder.txt_data.setText( data);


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
                // Worker-thread filtering; for example, search text "AM" keeps a row whose
                // timestamp contains "10:05 am", since both sides are lower-cased.
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    contactListFiltered = contactList;
                } else {
                    List<SpODataModel> filteredList = new ArrayList<>();
                    for (SpODataModel row : contactList) {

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
                // With an empty search, values is the constructor's list, so this cast needs that
                // list to be an ArrayList.
                contactListFiltered = (ArrayList<SpODataModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the screen that handles a tapped SpODataModel row; it is called on the UI
     * thread from the click handler.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(SpODataModel dataModel);
    }
}
