/*
 * Shows the stored readings of database type "0" as a one-column list, and can export that list as
 * a PDF that is then offered to a share chooser. onCreateView inflates the layout, stores its
 * views and the host activity in static fields, and starts GetData, which queries the database off
 * the UI thread and attaches an adapter over Constant.datalist. Export runs through ExportPdfTask,
 * exportdatalist, getScreenshotFromRecyclerView and PDFHelper. Every list row is rendered into one
 * tall bitmap, a title strip is stacked above it, and the result is drawn onto a single PDF page
 * in external storage. Because the views, activity and database adapter are static, the static
 * methods and tasks act on whichever fragment view was created last.
 */
package com.lorverio.ivital.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.Application;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.Datarecord;
import com.lorverio.ivital.R;
import com.lorverio.ivital.graph.LineChartActivity1;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.textview.Mediumtextview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FwDataFragment extends Fragment {

    /**
     * Name of the private SharedPreferences file that holds temp_scale, fwmin and fwmax.
     */
    private static final String NAME = "com.lorverio.ivital";
    /**
     * Set by findViewById on each onCreateView. The load and export code reads these statics
     * rather than the instance's own views, so they must be set before either task runs.
     */
    public static RecyclerView list_graphdate;
    public static Mediumtextview txtNoData;
    private static RecyclerView.Adapter mAdapter;
    private static RecyclerView.LayoutManager linearLayoutManager;
    private static ProgressBar prgBar;
    private static LinearLayout lin_empty;
    /**
     * Database adapter shared across GetData runs. Each run replaces it with a newly opened one.
     */
    private static DataBaseAdapter db;
    /**
     * Host activity, used for UI-thread posts, toasts and intents. It also feeds the
     * ProgressDialog fields of both tasks, which are built when a task object is constructed.
     */
    private static Activity activity;
    private static SharedPreferences mSharedPreferences;
    private LayoutInflater inflate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater;
        View v = inflater.inflate(R.layout.graphlist, container, false);
        // The views and activity are stored before GetData is created, because its ProgressDialog
        // initializer reads activity and its callbacks use prgBar and list_graphdate.
        findViewById(v);
        activity = getActivity();


        new GetData().execute();
        return v;

    }

    private void findViewById(View view) {
        list_graphdate = (RecyclerView) view.findViewById(R.id.graph_datelist);
        lin_empty = (LinearLayout) view.findViewById(R.id.lin_empty);
        txtNoData = (Mediumtextview) view.findViewById(R.id.txt_nodata);
        prgBar = view.findViewById(R.id.prgBar);
    }


    public static class PDFHelper {
        private Context mContext;
        private File mFile;
        private File mFolder;
        /**
         * Creates the output folder, with any missing parents, when it does not exist yet.
         */
        public PDFHelper(File folder, Context context) {
            this.mContext = context;
            this.mFolder = folder;
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        /**
         * Does nothing if a PDF with this name already exists in the folder. Otherwise it writes a
         * one-page PDF of a title strip stacked over the given bitmap. Then, on the UI thread, it
         * dismisses Datarecord.pd and opens a chooser to send the file.
         */
        public void saveImageToPDF(View view, Bitmap bitmap, String name) {

            mFile = new File(mFolder, name + ".pdf");

            if (!mFile.exists()) {

                // The title includes the value stored under "patname" in the injected shared
                // preference.
                String text = "iVital \n\r Mr/Mrs - "
                        + Injection.getSharedPreference().getString("patname") + " FeverWatch Report";

                // The title strip takes the list bitmap's width and 25 px text, so combineImages
                // gets equal widths and the centered text sits over the list.
                Bitmap titlebitmap = texttobitmapp(text, bitmap.getWidth(), 25);
                Bitmap Finalbitmap = combineImages(bitmap, titlebitmap);
                // The page height is the view's height plus the combined image's height. That leaves
                // room because the image is placed below an offset equal to the view's height.
                int stHeight = view.getHeight();
                stHeight = (stHeight + Finalbitmap.getHeight());
                PdfDocument pdfDocument = new PdfDocument();
                // Page 1 takes the combined bitmap's width. For a 720 by 1590 image under a view
                // 200 tall, the page is 720 by 1790.
                PdfDocument.PageInfo miInfo = new PdfDocument.PageInfo.Builder(Finalbitmap.getWidth(), stHeight, 1).create();
                PdfDocument.Page myPage = pdfDocument.startPage(miInfo);
                Canvas canvas = myPage.getCanvas();
                // The destination rect starts at view.getHeight() and spans the combined
                // bitmap's full height below that offset.
                canvas.drawBitmap(Finalbitmap, null, new Rect(0, view.getHeight(), Finalbitmap.getWidth(), view.getHeight() + Finalbitmap.getHeight()), null);
                pdfDocument.finishPage(myPage);

                try {
                    mFile.createNewFile();
                    OutputStream out = new FileOutputStream(mFile);
                    // The document is written in full before it and the stream are closed. The
                    // share intent below is posted only after all three calls return.
                    pdfDocument.writeTo(out);
                    pdfDocument.close();
                    out.close();


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Datarecord.pd.dismiss();
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("*/*");
                                String[] recipients = new String[]{""};
                                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "iVital+");
                                intent.putExtra(Intent.EXTRA_TEXT, "iVital+");
                                // The attachment goes out as a content URI from FileProvider under
                                // the authority "<package name>.provider". getUriForFile succeeds
                                // only if a provider with that authority is declared for the app.
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.getApplicationContext(),
                                        activity.getApplicationContext().getPackageName() + ".provider", mFile));
                                activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // After an I/O failure, the progress dialog is dismissed and a retry toast is
                    // shown on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Datarecord.pd.dismiss();
                            Toast.makeText(activity, "Try Again!!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

    }

    /**
     * This is called from ExportPdfTask.doInBackground, which is off the UI thread. The Toast in
     * the catch block below is therefore posted to the UI thread.
     */
    public static void exportdatalist() {
        try {
            // Output goes to an "ivital" folder at the root of external storage. The name is a
            // fixed prefix plus the current Timestamp's string form, and PDFHelper appends ".pdf".
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "ivital");
            String filename = "acme_ivital_" + new Timestamp(System.currentTimeMillis());

            Runtime info = Runtime.getRuntime();
            long freeSize = info.freeMemory();

            Bitmap bitmap = getScreenshotFromRecyclerView(list_graphdate);
            if (bitmap != null) {
                PDFHelper helper = new PDFHelper(file, activity);
                // The height of lin_empty becomes the blank band above the image on the PDF page.
                helper.saveImageToPDF(lin_empty, bitmap, filename);

            } else {
                // A null bitmap means the list had no adapter or its rows summed to zero height.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Datarecord.pd.dismiss();
                        Log.d("bitmap", "null");
                        Toast.makeText(activity, "Empty List!!",
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }

        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Datarecord.pd.dismiss();
                    Toast.makeText(activity, "Try Again!!",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Renders every adapter item, not only the visible rows, into one bitmap as wide as the
     * RecyclerView and as tall as all items together. Each item gets a fresh holder that is bound,
     * measured at the list's exact width with unbounded height, laid out and captured through its
     * drawing cache. The captures are then drawn top to bottom. For rows of heights 120, 80 and
     * 100, the result is 300 tall with rows at y 0, 120 and 200.
     */
    public static Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Cache bitmaps in memory
            final int cacheSize = maxMemory / 8;
            // maxMemory is in KiB. LruCache's default sizeOf counts each entry as 1, so cacheSize
            // is an entry limit: a 256 MiB heap gives 262144 / 8 = 32768 entries.
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);

            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    // Entries are keyed by item index as a string, so the second loop can fetch
                    // them in the same order.
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                // The running height adds the measured height whether or not a drawing cache was
                // produced.
                height += holder.itemView.getMeasuredHeight();
            }


            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            options.inSampleSize = 2;

            // The strip is as tall as the sum of all item heights, so a long list can need a very
            // large RGB_565 allocation. An empty adapter gives height 0, for which null is
            // returned.
            if (height == 0) {
                return null;
            }
            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.RGB_565);
            Canvas bigCanvas = new Canvas(bigBitmap);
            // RGB_565 has no alpha, so the canvas is filled white first.
            bigCanvas.drawColor(Color.WHITE);


            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                // iHeight advances by each row bitmap's height, so rows stack with no gap.
                iHeight += bitmap.getHeight();
                // Each row bitmap is recycled once drawn; only the combined bitmap is returned.
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }


    /**
     * Draws the text in black on a white RGB_565 bitmap, wrapped and centered to mtextwidth at
     * mtextSize pixels. The bitmap is 30 px taller than the laid-out text, and that band stays
     * blank below it. Line breaks in the text start new lines.
     */
    private static Bitmap texttobitmapp(String text, int mtextwidth, int mtextSize) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(mtextSize);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, mtextwidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        Bitmap bitmap = Bitmap.createBitmap(mtextwidth, staticLayout.getHeight() + 30, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mpaint.setStyle(Paint.Style.FILL);
        mpaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(mpaint);
        canvas.save();
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Stacks s above c on a white ARGB_8888 bitmap, both drawn at x 0. The bitmap is as wide as
     * the wider input and 10 px taller than both heights together. For a 720x80 title over a
     * 720x1500 list, the result is 720x1590 and the list starts at y 80.
     */
    private static Bitmap combineImages(Bitmap c, Bitmap s) {
        int width = 0;
        int height = 0;
        if (s.getWidth() > c.getWidth()) {
            width = s.getWidth();
            height = s.getHeight() + c.getHeight();
        } else {
            width = c.getWidth();
            height = s.getHeight() + c.getHeight();
        }
        Bitmap comboBitmap = Bitmap.createBitmap(width, height + 10, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(comboBitmap);
        comboImage.drawColor(Color.parseColor("#ffffff"));
        comboImage.drawBitmap(s, 0f, 0f, null);
        comboImage.drawBitmap(c, 0f, s.getHeight(), null);
        return comboBitmap;
    }

    /**
     * Captures the view at its current width and height: the background first, or white if it has
     * none, then the view's own drawing. Bitmap.createBitmap throws if either size is 0, so the
     * view must already be laid out.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * This nested adapter is not used. GetData attaches com.lorverio.ivital.adapters.Dateadapter
     * instead.
     */
    private static class Dateadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<HashMap<String, String>> list;


        public Dateadapter() {

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.graphlistitem, parent, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

            if (holder1.getItemViewType() == 1) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                String timestamp = Constant.datalist.get(position).get("timestamp");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String formated_date = sdf.format(new Date(Long.parseLong(timestamp)));
                holder.txt_date.setText(formated_date);

                String tmp = Constant.datalist.get(position).get("data");
                String unit = Constant.datalist.get(position).get("offset");
                holder.txt_data.setText(tmp + " (" + unit + ")");

                holder.lin_graphlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Constant.graphlist becomes a shallow copy of Constant.fwgraphlist. The
                        // xaxis entry is then read at this row's current adapter position, so that
                        // list is assumed to follow the same row order as Constant.datalist.
                        Constant.graphlist = (ArrayList<HashMap<String, String>>) Constant.fwgraphlist.clone();
                        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(
                                NAME, Context.MODE_PRIVATE);
                        // The chart bounds fall back to 28 and 40 when fwmin and fwmax were never
                        // stored.
                        Float min = mSharedPreferences.getFloat("fwmin", 28);
                        Float max = mSharedPreferences.getFloat("fwmax", 40);
                        String xaxis = Constant.graphlist.get(holder.getAdapterPosition())
                                .get("xaxis");
                        Intent intent = new Intent(activity, LineChartActivity1.class);
                        intent.putExtra("timestamp", xaxis);
                        intent.putExtra("type", "0");
                        intent.putExtra("min", min);
                        intent.putExtra("max", max);
                        activity.startActivity(intent);

                    }
                });


            }
        }

        @Override
        public int getItemCount() {
            return Constant.datalist.size();
        }


        @Override
        public int getItemViewType(int position) {
            // Every item has view type 1, so the bind branch always runs.
            return 1;
        }

        /**
         * Holds the row container, which takes the click, and the row's date and value text views.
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


    }


    ///////////////////////////////AsyncTask for show the values in listview (Start)///////////////////////////////////////////////
    public static class GetData extends AsyncTask<String, Void, Boolean> {
        /**
         * Built when the task is constructed, so activity must already be set.
         */
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;


        @Override
        protected void onPreExecute() {

            // onPreExecute already runs on the UI thread, where runOnUiThread runs the action at
            // once. The action shows the list spinner and dismisses Datarecord.pd.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prgBar.setVisibility(View.VISIBLE);
                    Datarecord.pd.dismiss();
                }
            });
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            // The previous run's adapter is closed before a new one replaces the static db.
            if (db != null) {
                db.close();
            }
            db = new DataBaseAdapter(activity);
            db.open();


            // Rows are loaded only when type "0" has data. Otherwise the list is hidden and the
            // no-data text shown, and onPostExecute still attaches an adapter.
            if (db.getdataexist("0") > 0) {
                mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(
                        NAME, Context.MODE_PRIVATE);
                // temp_scale defaults to false when never stored and is passed to every query
                // below.
                boolean temp_scale = mSharedPreferences.getBoolean("temp_scale", false);
                // Only a selected type of "0" with a non-empty Constant.slctedFWDate filters by
                // that date. Every other combination, including an empty selected type, loads all
                // type "0" rows with an empty date argument.
                if (Constant.slctedType.length() != 0) {
                    if (Constant.slctedType.equals("0")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prgBar.setVisibility(View.VISIBLE);
                            }
                        });
                        if (Constant.slctedFWDate.length() == 0) {
                            db.getdatas("0", "", temp_scale);
                        } else {
                            db.getdatasdate("0", Constant.slctedFWDate, temp_scale);
                        }
                    } else {
                        db.getdatas("0", "", temp_scale);
                    }
                } else {
                    db.getdatas("0", "", temp_scale);
                }

            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_graphdate.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });

            }

            // The result is always false, and onPostExecute does not read it.
            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (prgBar.getVisibility() == View.VISIBLE) {
                        prgBar.setVisibility(View.GONE);
                    }
                    Datarecord.pd.dismiss();
                }
            });

            // A one-span vertical GridLayoutManager lays the rows out as a single column.
            linearLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
            list_graphdate.setLayoutManager(linearLayoutManager);
            // The adapter is built over Constant.datalist after the database calls in
            // doInBackground have returned, with 0 as its third argument.
            mAdapter = new com.lorverio.ivital.adapters.Dateadapter(activity, Constant.datalist, 0);
            list_graphdate.setAdapter(mAdapter);
            // Clearing the recycled view pool keeps holders from any earlier adapter from being
            // reused.
            list_graphdate.getRecycledViewPool().clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyItemChanged(0);
            list_graphdate.scrollTo(0, 0);
        }


    }

    ///////////////////////////////AsyncTask for show the values in listview (end)///////////////////////////////////////////////


    ///////////////////////////////AsyncTask for export to pdf (Start)///////////////////////////////////////////////
    public static class ExportPdfTask extends AsyncTask<String, Void, Boolean> {
        /**
         * As in GetData, the dialog is created from the static activity when the task is
         * constructed.
         */
        private final ProgressDialog dialog = new ProgressDialog(activity);
        DataBaseAdapter dbhelper;


        @Override
        protected void onPreExecute() {

            // This dialog shows while the export runs. Datarecord.pd is a separate dialog that the
            // export paths dismiss.
            dialog.setMessage("Exporting data...");
            dialog.show();


        }

        @Override
        protected Boolean doInBackground(final String... args) {

            // Bitmap rendering and file writing both run on this background thread. Results reach
            // the UI only through the runOnUiThread posts inside exportdatalist and PDFHelper.
            exportdatalist();
            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {


            // Dismissed once exportdatalist returns, and only if it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }


    }


}
