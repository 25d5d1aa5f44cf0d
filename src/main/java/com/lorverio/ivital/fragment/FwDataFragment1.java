/*
 * Loads stored readings of type "0" from DataBaseAdapter on a background AsyncTask, shows them in
 * a RecyclerView through DataAdapter, and opens LineChartActivity1 when a row is tapped.
 * onCreateView opens the database, binds an empty Constant.fwDataList to a new adapter and starts
 * GetData. GetData queries either every row or only the rows for Constant.slctedFWDate, then on
 * the UI thread copies them into that list and rebuilds Constant.graphlist for the chart. The
 * views, activity and database are static fields so the static nested GetData can reach them, and
 * each new view overwrites them. getScreenshotFromRecyclerView separately renders all adapter
 * items into one bitmap.
 */
package com.lorverio.ivital.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.LruCache;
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
import com.lorverio.ivital.adapters.DataAdapter;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.model.FWDataModel;
import com.lorverio.ivital.textview.Mediumtextview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as DataAdapter's row listener, so a tapped row arrives in onContactSelected as its
 * FWDataModel.
 */
public class FwDataFragment1 extends Fragment implements DataAdapter.ContactsAdapterListener {

    private LayoutInflater inflate;
    public static RecyclerView list_graphdate;
    public static Mediumtextview txtNoData;
    /**
     * Set in onCreateView and used by GetData and onContactSelected for UI-thread posts, the
     * ProgressDialog and the chart intent.
     */
    private static Activity activity;
    private static SharedPreferences mSharedPreferences;
    private final static String NAME = "com.lorverio.ivital";
    private static RecyclerView.LayoutManager linearLayoutManager;
    private static RecyclerView.Adapter mAdapter;
    private static LinearLayout lin_empty;
    /**
     * Opened in onCreateView before GetData starts; doInBackground and fetchData read through it,
     * so the task must not run before a view has been created.
     */
    private static DataBaseAdapter db;
    private static ProgressBar prgBar;
    private static RelativeLayout relGraph;

    /**
     * Maps each cursor row into an FWDataModel. Type 0 asks for every row; any other type asks for
     * the rows matching Constant.slctedFWDate with mode 1. An empty cursor makes moveToFirst
     * false, so an empty list is returned, and the cursor is closed in both branches.
     */
    private static ArrayList<FWDataModel> fetchData(int type, boolean tempScale) {
        // Rows are collected into a separate list here and copied into the adapter's list on the
        // UI thread in onPostExecute, because the adapter holds that same list object.
        ArrayList<FWDataModel> rows = new ArrayList<>();
        Cursor cursor;
        if (type == 0) {
            cursor = db.getDatasCursor("0", "", 0);

            if (cursor.moveToFirst()) {
                do {
                    FWDataModel fwDataModel = new FWDataModel();
                    String xAxis = cursor.getString(cursor
                            .getColumnIndex("TIMESTAMP"));
                    String sData;
                    // tempScale picks which stored column becomes the shown value: true reads
                    // FDATA, false reads DATA, and the same choice holds for every row of one
                    // call.
                    if (tempScale) {
                        sData = cursor.getString(cursor.getColumnIndex("FDATA"));
                    } else {
                        sData = cursor.getString(cursor
                                .getColumnIndex("DATA"));
                    }

                    String list_date = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graph_date = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    fwDataModel.setListdate(list_date);
                    fwDataModel.setGraphdate(graph_date);
                    fwDataModel.setxAxis(xAxis);
                    fwDataModel.setData(sData);
                    // TIMESTAMP fills both xAxis and timestamp; xAxis later becomes the chart's x
                    // key and the timestamp extra for a tapped row.
                    fwDataModel.setTimestamp(xAxis);
                    rows.add(fwDataModel);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {

            // doInBackground only reaches this branch when Constant.slctedFWDate is non-empty, so
            // the date filter always has a value.
            cursor = db.getDatasCursor("0", Constant.slctedFWDate, 1);

            if (cursor.moveToFirst()) {
                do {
                    FWDataModel fwDataModel = new FWDataModel();
                    String xAxis = cursor.getString(cursor
                            .getColumnIndex("TIMESTAMP"));
                    String sData;
                    if (tempScale) {
                        sData = cursor.getString(cursor.getColumnIndex("FDATA"));
                    } else {
                        sData = cursor.getString(cursor
                                .getColumnIndex("DATA"));
                    }
                    String list_date = cursor.getString(cursor.getColumnIndex("LISTDATE"));
                    String graph_date = cursor.getString(cursor.getColumnIndex("GRAPHDATE"));
                    fwDataModel.setListdate(list_date);
                    fwDataModel.setGraphdate(graph_date);

                    fwDataModel.setxAxis(xAxis);
                    fwDataModel.setData(sData);
                    fwDataModel.setTimestamp(xAxis);
                    rows.add(fwDataModel);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return rows;
    }

    /**
     * Order matters: views are bound first so the static fields are set, the database is opened
     * before GetData reads it, and the adapter is attached before onPostExecute notifies it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater;

        View rootView = inflate.inflate(R.layout.graphlist, container, false);

        findviewbyid(rootView);

        activity = getActivity();
        // A new adapter is created and opened on every view creation, replacing the static
        // reference.
        db = new DataBaseAdapter(getContext());
        db.open();

        // The list must be created before the adapter, because the adapter is bound to this exact
        // instance. onPostExecute later refills it in place.
        Constant.fwDataList = new ArrayList<>();

        // The progress bar stays visible until GetData's onPostExecute hides it.
        prgBar.setVisibility(View.VISIBLE);
        mAdapter = new DataAdapter(activity, Constant.fwDataList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                activity);
        list_graphdate.setLayoutManager(linearLayoutManager);
        list_graphdate.setItemAnimator(new DefaultItemAnimator());
        list_graphdate.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        new GetData().execute();

        return rootView;
    }

    // Renders every item of the list one below the other into a single bitmap
    public static Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // The heap limit in kilobytes. One eighth of it becomes the cache size, so a 262144 KB
            // heap gives 32768. With LruCache's default sizeOf each entry counts as one, so this
            // limits the number of item bitmaps held, not kilobytes.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            final int cacheSize = maxMemory / 8;

            // Create our LRU Cache
            LruCache<String, Bitmap> bitmaCache = new LruCache<String, Bitmap>(cacheSize);

            for (int i = 0; i < size; i++) {
                // Each item gets a fresh holder that is bound off screen. It is measured at
                // exactly the RecyclerView's width with unbounded height, then laid out at that
                // size, so its drawing cache can be built.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter
                        .getItemViewType(i));

                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(),
                        holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {

                    // Bitmaps are keyed by the item's position as a string, so the second loop can
                    // fetch them in the same order.
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                // The total height sums every item's measured height, so items of 120, 80 and 120
                // px give a 320 px bitmap.
                height += holder.itemView.getMeasuredHeight();
            }
            BitmapFactory.Options bitOp = new BitmapFactory.Options();
            bitOp.inJustDecodeBounds = false;
            bitOp.inPreferredConfig = Bitmap.Config.RGB_565;
            bitOp.inDither = true;
            bitOp.inSampleSize = 2;
            // Callers get null when no item has any height or the view has not been measured, just
            // as they do when the adapter is null.
            if (height == 0 || view.getMeasuredWidth() == 0) {
                return null;
            }
            // RGB_565 stores two bytes per pixel and no alpha, so the white fill below becomes the
            // background behind the items.
            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height,
                    Bitmap.Config.RGB_565);

            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            for (int i1 = 0; i1 < size; i1++) {

                Bitmap bitmap = bitmaCache.get(String.valueOf(i1));
                // Items are drawn top to bottom at the running offset iHeight. Each item bitmap is
                // recycled once it has been copied onto the big canvas.
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();

                bitmap.recycle();

            }
        }

        return bigBitmap;

    }

    private void findviewbyid(View view) {

        list_graphdate = view.findViewById(R.id.graph_datelist);
        lin_empty = view.findViewById(R.id.lin_empty);
        txtNoData = view.findViewById(R.id.txt_nodata);
        prgBar = view.findViewById(R.id.prgBar);
        relGraph = view.findViewById(R.id.relGraph);

    }

    /**
     * Works only through the static fields set by the latest onCreateView. It returns false in
     * every case, and onPostExecute does not read the result.
     */
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;
        private ArrayList<FWDataModel> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Counts the stored rows of type "0". A count of zero switches the screen to the
            // no-data state instead of querying.
            int count = db.getdataexist("0");

            if (count > 0) {
                // dataExist is set true here and false in the else branch, so it always reflects
                // the last count.
                Constant.dataExist = true;
                mSharedPreferences = Application.getInstance()
                        .getApplicationContext()
                        .getSharedPreferences(NAME, 0);
                // temp_scale defaults to false when unsaved, which selects the DATA column in
                // fetchData.
                boolean tempScale = mSharedPreferences.getBoolean(
                        "temp_scale", false);

                // An empty Constant.slctedFWDate means no date is selected, so every row is
                // loaded; otherwise only that date's rows are loaded.
                if (Constant.slctedFWDate.length() == 0) {
                    rows = fetchData(0, tempScale);

                } else {
                    rows = fetchData(1, tempScale);

                }

            } else {
                Constant.dataExist = false;
                // doInBackground runs off the UI thread, so the view changes for the empty state
                // are posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relGraph.setVisibility(View.GONE);
                        list_graphdate.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Constant.fwDataList.clear();
            Constant.fwDataList.addAll(rows);
            mAdapter.notifyDataSetChanged();
            // The chart, from a row tap or the toolbar Graph, reads Constant.graphlist: the rows
            // this list shows.
            Constant.graphlist = new ArrayList<>();
            // Each row becomes a map with keys xaxis and yaxis, in list order: its TIMESTAMP and
            // its chosen value column.
            for (FWDataModel row : Constant.fwDataList) {
                HashMap<String, String> map = new HashMap<>();
                map.put("xaxis", row.getxAxis());
                map.put("yaxis", row.getData());
                Constant.graphlist.add(map);
            }

            // onPostExecute already runs on the UI thread, so runOnUiThread executes this at once
            // and hides the bar after the list has been filled.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prgBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    /**
     * Opens the chart for the tapped row: its xAxis is passed as timestamp with type "0", and the
     * y range comes from fwmin and fwmax, which default to 28.0 and 40.0 when unsaved. The points
     * themselves come from Constant.graphlist, which onPostExecute has already built.
     */
    @Override
    public void onContactSelected(FWDataModel fwDataModel) {
        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, 0);
        Intent intent = new Intent(activity, LineChartActivity1.class);
        intent.putExtra("timestamp", fwDataModel.getxAxis());
        intent.putExtra("type", "0");
        intent.putExtra("min", mSharedPreferences.getFloat("fwmin", 28.0f));
        intent.putExtra("max", mSharedPreferences.getFloat("fwmax", 40.0f));
        activity.startActivity(intent);
    }
}
