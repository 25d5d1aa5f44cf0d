/*
 * Lists saved measurement files in a RecyclerView and turns each file name into a short display
 * label, then opens or offers to delete the file on tap. The constructor's type (0, 1 or 2) picks
 * which file-name prefix is stripped and which fallback label is used, and is also passed to
 * FileCsvParsedList when a row is tapped. A long press hands the file path and row position to
 * FileManager.showFileDeleteAlert. A Filter narrows the shown rows to names containing the query,
 * ignoring case.
 */
package com.lorverio.ivital.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.FileCsvParsedList;
import com.lorverio.ivital.FileManager;
import com.lorverio.ivital.R;
import com.lorverio.ivital.model.FileManagerModel;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.MyViewHolder> implements Filterable {
    private Context context;
    private List<FileManagerModel> fileList;
    private List<FileManagerModel> fileListFiltered;
    private FilesAdapterListener listener;
    private static SharedPreferences mSharedPreferences;
    private static final String NAME = "com.lorverio.ivital";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_filename;
        public RelativeLayout rl_filelist;

        public MyViewHolder(View view) {
            super(view);
            rl_filelist = (RelativeLayout) view.findViewById(R.id.ll_filelist);
            tv_filename = (TextView) view.findViewById(R.id.tv_filename);
        }
    }

    /**
     * Holds -1 until the constructor runs; with a value outside 0–2 the label stays empty.
     */
    int type = -1;

    public FileAdapter(Context context, List<FileManagerModel> fileList, FilesAdapterListener listener,int type) {
        this.context = context;
        this.listener = listener;
        this.fileList = fileList;
        this.fileListFiltered = fileList;
        this.type = type;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        // Read from the filtered set, so position refers to the currently shown rows.
        FileManagerModel files = fileListFiltered.get(position);
        String filename = files.getmFileName();
        String date = files.getmDate();
       try {

           // The registered and unregistered branches build the label by the same rules.
           boolean isPatientRegistered = Constant.checkPatientRegistered();
           String displayName = "";
           if (isPatientRegistered == true) {
               if (type == 0){
                   // For a name "lorverio_ivital_FW_TEMP_abc_01.csv" the prefix is removed to give
                   // "abc_01.csv", split on "_" gives rs[0] = "abc", and the label becomes "abc_"
                   // followed by the file date.
                   String[] rs = (filename.replace("lorverio_ivital_FW_TEMP_", "")).split("_");
                   // When the text after the prefix starts with "_" or is empty, rs[0] is empty
                   // and the fixed "FW_" label is used instead.
                   if (rs[0].length() != 0) {
                       displayName = rs[0] + "_" + date;
                   }else{
                       displayName = "FW_" + date;
                   }
               }else if (type == 1){
                   // Same rule for SpO2 files, with "SpO2_" as the fallback label.
                   String[] rs = (filename.replace("lorverio_ivital_OXI_SpO2_", "")).split("_");
                   if (rs[0].length() != 0) {
                       displayName = rs[0] + "_" + date;
                   }else{
                       displayName = "SpO2_" + date;
                   }
               }else if (type == 2){
                   // Same rule for heart-rate files, with "BPM_" as the fallback label.
                   String[] rs = (filename.replace("lorverio_ivital_OXI_HR_", "")).split("_");
                   if ( rs[0].length() != 0) {
                       displayName = rs[0] + "_" + date;
                   }else{
                       displayName = "BPM_" + date;
                   }
               }
           } else {
               // Mirrors the registered branch: strip prefix, take the first "_" piece, fall back
               // to "FW_", "SpO2_" or "BPM_".
               if (type == 0){
                   String[] rs = (filename.replace("lorverio_ivital_FW_TEMP_", "")).split("_");
                   if (rs[0].length() != 0) {
                       displayName = rs[0] + "_" + date;
                   }else{
                       displayName = "FW_" + date;
                   }
               }else if (type == 1){
                   String[] rs = (filename.replace("lorverio_ivital_OXI_SpO2_", "")).split("_");
                   if (rs[0].length() != 0) {
                       displayName = rs[0] + "_" + date;
                   }else{
                       displayName = "SpO2_" + date;
                   }
               }else if (type == 2){
                   String[] rs = (filename.replace("lorverio_ivital_OXI_HR_", "")).split("_");
                   if ( rs[0].length() != 0) {
                       displayName = rs[0] + "_" + date;
                   }else{
                       displayName = "BPM_" + date;
                   }
               }
           }
           holder.tv_filename.setText(displayName);
           holder.rl_filelist.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Date and path are read when tapped, from the model captured at bind time.
                   String fileDate = files.getmDate();
                   String filePath = files.getmFilePath();
                   Intent i = new Intent(context, FileCsvParsedList.class);
                   i.putExtra("type",type);
                   i.putExtra("filepath",filePath);
                   i.putExtra("date",fileDate);
                   context.startActivity(i);
               }
           });

           holder.rl_filelist.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View view) {
                   // The position passed is the one captured at bind time, not re-read at the
                   // moment of the long press.
                   FileManager.showFileDeleteAlert("Do you want to delete this file!! (You can't retrieve back)",files.getmFilePath(),position);

                   // Returning true consumes the long press, so the tap handler does not also run.
                   return true;
               }
           });
       }catch (Exception ex){

       }

    }
    @Override
    public int getItemCount() {
        return fileListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<FileManagerModel> resultList;
                if (charString.isEmpty()) {
                    // An empty query brings back the full file list.
                    resultList = fileList;
                } else {
                    List<FileManagerModel> filteredList = new ArrayList<>();
                    for (FileManagerModel row : fileList) {
                        // match on the file name
                        if (row.getmFileName().toLowerCase().contains(charString.toLowerCase())) {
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
                // Installs the narrowed list and redraws every row.
                fileListFiltered = (ArrayList<FileManagerModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface FilesAdapterListener {
        void onFilesSelected(FileManagerModel contact);
    }
}
