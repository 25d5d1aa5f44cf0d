/*
 * Plots rows of the shared Constant.csvdatalist as a scatter chart and lets the user share a
 * snapshot of it. onCreate reads the chart type and a file path from the launching intent and
 * fills the patient header from shared preferences. It then configures the chart and sets the seek
 * bars' progress, which triggers onProgressChanged to build the data sets. Type 5 sorts glucose
 * readings into seven series by their time-taken label, and type 6 splits each slash-separated row
 * into systolic, diastolic and pulse series. The share button runs ExportGraph, which renders the
 * graph layout to a JPEG through getBitmapFromView and saveimage, then opens a send chooser with
 * that image and the intent's file. Many fields are static so the static ExportGraph and saveimage
 * can reach the current activity, its views and the patient values.
 */
package com.lorverio.ivital.graph;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Acts as its own seek bar and chart selection listener; the seek bars only drive a chart rebuild
 * and their values never filter the plotted data.
 */
public class ScatterChartActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

	private ScatterChart chart;
	private SeekBar seekBarX, seekBarY;
	private TextView tvX, tvY;
	private static final String TAG = "ScatterChart";
	/**
	 * Chart mode from the "type" extra: 5 draws glucose series, 6 draws blood pressure series, and
	 * any other value leaves the chart without data and the y-axis limits untouched.
	 */
	int type=-1;

	/**
	 * Static so ExportGraph, which holds no activity reference, can show and dismiss it; a new
	 * dialog is created on every onCreate.
	 */
	public static ProgressDialog pd;
	private static Button btn_share;
	private Button btn_cancel;
	private static TextView txtChildProfile;
	private static ImageView imgChildProfile;
	private static TextView txtDoctorProfile;
	private RelativeLayout linlayProfile;
	/**
	 * Set by ExportGraph.doInBackground and read in onPostExecute as the first attachment.
	 */
	private static File graphImage;
	/**
	 * Second attachment of the share intent, taken from the "filepath" extra.
	 */
	private static String filepath="";
	/**
	 * Patient values loaded in onCreate and reused in the share text; pat_age and gender are only
	 * filled when a patient is registered.
	 */
	private static String type_name="",pat_name="",pat_id="",pat_dob="",pat_age="",gender="",pat_sex="",pat_date="",dr_name="",bed_no = "",pat_uhid="",android_id="";
	/**
	 * Current instance, used by the static export code for the dialog, resources, file locations
	 * and startActivity.
	 */
	private static Activity activity;
	/**
	 * Layout that is rendered into the exported image.
	 */
	private static LinearLayout lingraphview;

	private TextView txtGraphType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scatterchart);
		
		// Assigned first so the static fields point at this instance before any view or dialog
		// setup uses them.
		activity=this;
		
		// Must run before the header and graph type views are written below.
		findviewbyid();
		
		setTitle("ScatterChartActivity");

		pd = new ProgressDialog(activity);
		pd.setTitle("Please Wait!!");
		pd.setMessage("Exporting...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(false);

		// A missing or non-numeric "type" extra makes parseInt throw here and ends onCreate.
		type = Integer.parseInt(getIntent().getExtras().getString("type"));

		filepath=getIntent().getExtras().getString("filepath");

		// Patient details come from shared preferences under these keys, not from the intent.
		pat_name = Injection.getSharedPreference().getString("patname");

		pat_id = Injection.getSharedPreference().getString("patid");

		pat_dob = Injection.getSharedPreference().getString("patdob");

		pat_sex = Injection.getSharedPreference().getString("gen");

		pat_date = Injection.getSharedPreference().getString("patdate");

		dr_name = Injection.getSharedPreference().getString("slctdr");

		bed_no = Injection.getSharedPreference().getString("bedno");

		if (Constant.checkPatientRegistered()) {
			
			Calendar cal = Calendar.getInstance();

			// Any stored value other than "0" is shown as Female.
			if(pat_sex.equals("0"))
			{
				gender = "Male";
			}
			else
			{
				gender = "Female";
			}

			Log.d("values",pat_name+" "+pat_sex+" "+pat_dob+" "+pat_date+" "+pat_uhid+" "+bed_no+" "+pat_id);

			String date_of_birth = "";

			// pat_dob holds a number as text; it is turned into a dd-MM-yyyy string so day, month
			// and year can be taken out separately, e.g. a birth date of 5 March 2010 gives "05",
			// "03" and "2010". An empty value leaves date_of_birth empty.
			if (pat_dob.length() != 0) {
				date_of_birth = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
			}

			Log.d("values",date_of_birth);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat dt_birth = new SimpleDateFormat("dd");
			SimpleDateFormat mt_birth = new SimpleDateFormat("MM");
			SimpleDateFormat yr_birth = new SimpleDateFormat("yyyy");

			Date date = null;

			// A parse failure is only logged, and date then stays null, so no age is computed.
			try {
				date = dateFormat.parse(date_of_birth);
			} catch (ParseException e1) {
				e1.printStackTrace();
				Log.d("vale_txt",String.valueOf(e1));
			}

			if (date != null) {
				String day_month_year_birth = dt_birth.format(date);
				String month_birth = mt_birth.format(date);
				String year_birth = yr_birth.format(date);

				cal.set(Integer.parseInt(year_birth), Integer.parseInt(month_birth), Integer.parseInt(day_month_year_birth));

				// The computed age is kept in pat_age because the share text built in onPostExecute
				// uses it too.
				pat_age = String.valueOf(getAge(day_month_year_birth, month_birth, year_birth));
			}

			// Header reads id / name / age / gender, e.g. "P12 / Asha / 7 / Female".
			txtChildProfile.setText(pat_id + " / " + pat_name + " / " + pat_age + " / " + gender);

			txtDoctorProfile.setText("Doctor Name : " + dr_name + " / Bed No : " + bed_no);

		} else {
			txtChildProfile.setText("Please Register!!");
		}

		try {
			// The stored image value has three cases: the literal text "null" shows the default
			// avatar, a non-empty path is decoded from disk, and an empty string hides the view.
			// Any exception in this block is swallowed so the rest of onCreate still runs.
			String imgpath = Injection.getSharedPreference().getString("profileimage");

			Log.d("profileimagegraph",imgpath);

			if (imgpath.equals("null")) {

				imgChildProfile.setBackgroundResource(R.drawable.profile_avatar);

			} else if (imgpath.length() != 0) {

				// decodeFile returns null for a file it cannot decode, which leaves the image view
				// empty.
				Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(imgpath));

				Matrix matrix = new Matrix();

				matrix.postRotate(90);

				imgChildProfile.setImageBitmap(bitmap);

			} else {

				imgChildProfile.setVisibility(View.GONE);

			}

		} catch (Exception e) {

		}

		btn_share = (Button) findViewById(R.id.share_btn);
		btn_cancel = (Button) findViewById(R.id.cancel_btn);

		tvX = (TextView) findViewById(R.id.tvXMax);
		tvY = (TextView) findViewById(R.id.tvYMax);

		seekBarX = (SeekBar) findViewById(R.id.seekBar1);
		seekBarX.setOnSeekBarChangeListener(this);



		seekBarY = (SeekBar) findViewById(R.id.seekBar2);
		seekBarY.setOnSeekBarChangeListener(this);

		chart = (ScatterChart) findViewById(R.id.chart1);
		chart.getDescription().setEnabled(false);
		chart.setOnChartValueSelectedListener(this);
		chart.setDrawGridBackground(false);
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setMaxHighlightDistance(50f);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		// Value labels are drawn only while fewer than 200 entries are visible.
		chart.setMaxVisibleValueCount(200);
		chart.setPinchZoom(true);

		// The chart is assigned above before these calls because a progress change runs
		// onProgressChanged, which writes data into it.
		seekBarX.setProgress(45);
		seekBarY.setProgress(100);

		Legend l = chart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setDrawInside(false);
		l.setXOffset(5f);



		// Y range depends on the mode: glucose uses 0 to 30 when the BGMUnit preference is false
		// and 0 to 650 when true, blood pressure uses 0 to 450.
		YAxis leftAxis = chart.getAxisLeft();

		if (type==5) {

			txtGraphType.setText("BGM Graph");

			if (Injection.getSharedPreference().getBoolean("BGMUnit") == false) {

				leftAxis.setAxisMaximum(30f);
				leftAxis.setAxisMinimum(0f);

			}else{

				leftAxis.setAxisMaximum(650f);
				leftAxis.setAxisMinimum(0f);

			}
		}else if(type==6){

			txtGraphType.setText("BP Graph");


			leftAxis.setAxisMaximum(450f);
			leftAxis.setAxisMinimum(0f);

		}

		// The variable is reused for the right axis, which is hidden so only the left scale shows.
		leftAxis = chart.getAxisRight();
		leftAxis.setEnabled(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setDrawGridLines(false);
		// Each entry's x is its row index in Constant.csvdatalist, so an axis value maps back to
		// that row's "graph" label; e.g. x = 3.0 shows row 3's label, and a fractional value such
		// as 3.7 is truncated to row 3 by the cast.
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				return Constant.csvdatalist.get((int) value).get("graph");
			}


		});


		xAxis.setDrawLimitLinesBehindData(true);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Without both storage permissions the export is skipped on this tap and a
				// permission alert is shown instead.
				String[] PERMISSIONS_EXPORT = {

						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};

				// Check for permissions
				if (!hasPermissions(getApplicationContext(), PERMISSIONS_EXPORT)) {
					// We don't have permissions, so request them.
					showPermissionAlerts(getResources().getString(R.string.storageServices), "", Constant.fileSerivicesEnable, PERMISSIONS_EXPORT, activity);
				} else {

					// Export also needs a registered patient; otherwise the tap does nothing. A
					// new task is created per tap because an AsyncTask can be executed only once.
					if (Constant.checkPatientRegistered()) {

						new ExportGraph().execute();
					}
				}

			}
		});

	}

	/**
	 * Looks up the views shared with the static export code and the header.
	 */
	private void findviewbyid() {

		imgChildProfile = (ImageView) findViewById(R.id.child_image);

		txtChildProfile = (TextView) findViewById(R.id.child_profile);

		txtDoctorProfile = (TextView) findViewById(R.id.doctor_profile);

		linlayProfile = (RelativeLayout) findViewById(R.id.rel_profile);

		lingraphview=(LinearLayout)findViewById(R.id.lingraphview);

		txtGraphType=(TextView)findViewById(R.id.graphtype);
	}

	/**
	 * Rebuilds the whole chart from Constant.csvdatalist on every progress change; the seek bar
	 * values only update the two labels. Every entry uses its list index as x, which the x-axis
	 * formatter relies on.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		tvX.setText(String.valueOf(seekBarX.getProgress()));
		tvY.setText(String.valueOf(seekBarY.getProgress()));

		ArrayList<Entry> yVals1 = new ArrayList<Entry>(); // Fasting
		ArrayList<Entry> yVals2 = new ArrayList<>(); // POST BF
		ArrayList<Entry> yVals3 = new ArrayList<>(); // PRE L
		ArrayList<Entry> yVals4 = new ArrayList<>(); // POST L
		ArrayList<Entry> yVals5 = new ArrayList<>(); // PRE D
		ArrayList<Entry> yVals6 = new ArrayList<>(); // POST D
		ArrayList<Entry> yVals7 = new ArrayList<>(); // Random

		// create a dataset and give it a type

		if (type==5) {
			// Glucose mode: each row's "data" is parsed as a float, and its "offset" label,
			// trimmed and stripped of spaces, decides the series.
			Log.d("bgmsize",String.valueOf(Constant.csvdatalist.size()));
			for( int i=0; i<    Constant.csvdatalist.size(); i++ ){

				Float fltBGM =   Float.parseFloat(Constant.csvdatalist.get(i).get("data"));
				String time_taken = Constant.csvdatalist.get(i).get("offset");

				Log.d("bgmo",String.valueOf(i)+" - "+fltBGM+" - "+time_taken.trim().replace(" ", ""));

				// An empty offset puts the reading in the Random series; a label matching none of
				// the seven strings is not plotted.
				if(time_taken.length()!=0) {

					// Fasting is compared against the resource string as stored, while the other
					// labels also have spaces removed from the resource text.
					if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.fasting))) {
						// The entry's data holds the row's "xaxis" text plus the label, e.g.
						// "<xaxis>, Time Taken - Fasting".
						yVals1.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					} else if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.postbf).trim().replace(" ", ""))) {

						yVals2.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					}

					if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.prelunch).trim().replace(" ", ""))) {

						yVals3.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					}
					if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.postlunch).trim().replace(" ", ""))) {

						yVals4.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					}
					if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.predinner).trim().replace(" ", ""))) {

						yVals5.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					}
					if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.postdinner).trim().replace(" ", ""))) {

						yVals6.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					}

					if (time_taken.trim().replace(" ", "").equals(activity.getResources().getString(R.string.random).trim().replace(" ", ""))) {

						yVals7.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - " + time_taken));

					}


				}
				else{
					// Entries without a label get "Random" written into their text.
					yVals7.add(new Entry(i, fltBGM, Constant.csvdatalist.get(i).get("xaxis") + ", " + "Time Taken - Random"));

				}


			}




			// Each series gets its own shape and color so it can be told apart in the legend;
			// empty series are still added.
			ScatterDataSet set1 = new ScatterDataSet(yVals1, "Fasting");
			set1.setScatterShape(ScatterChart.ScatterShape.SQUARE);
			set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);

			ScatterDataSet set2 = new ScatterDataSet(yVals2, "Post BF");
			set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
			set2.setColor(ColorTemplate.COLORFUL_COLORS[1]);

			ScatterDataSet set3 = new ScatterDataSet(yVals3, "Pre L");
			set3.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
			set3.setColor(ColorTemplate.COLORFUL_COLORS[2]);

			ScatterDataSet set4 = new ScatterDataSet(yVals4, "Post L");
			set4.setScatterShape(ScatterChart.ScatterShape.CROSS);
			set4.setColor(ColorTemplate.COLORFUL_COLORS[3]);

			ScatterDataSet set5 = new ScatterDataSet(yVals5, "Pre D");
			set5.setScatterShape(ScatterChart.ScatterShape.CHEVRON_DOWN);
			set5.setColor(ColorTemplate.COLORFUL_COLORS[4]);

			ScatterDataSet set6 = new ScatterDataSet(yVals6, "Post D");
			set6.setScatterShape(ScatterChart.ScatterShape.CHEVRON_UP);
			set6.setColor(ColorTemplate.PASTEL_COLORS[0]);

			ScatterDataSet set7 = new ScatterDataSet(yVals7, "Random");
			set7.setScatterShape(ScatterChart.ScatterShape.X);
			set7.setColor(ColorTemplate.PASTEL_COLORS[1]);

			set1.setScatterShapeSize(8f);
			set2.setScatterShapeSize(8f);
			set3.setScatterShapeSize(8f);
			set4.setScatterShapeSize(8f);
			set5.setScatterShapeSize(8f);
			set6.setScatterShapeSize(8f);
			set7.setScatterShapeSize(8f);

			ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();
			// The order of adding sets the data set index that onValueSelected logs.
			dataSets.add(set1); // add the datasets
			dataSets.add(set2);
			dataSets.add(set3);
			dataSets.add(set4);
			dataSets.add(set5);
			dataSets.add(set6);
			dataSets.add(set7);

			// create a data object with the datasets
			ScatterData data = new ScatterData(dataSets);

			// set data
			chart.setData(data);
			chart.invalidate();
		}else if(type==6){
			// Blood pressure mode: each "data" string is split on "/" and double quotes are
			// stripped, e.g. "120/80/72" in quotes gives 120, 80 and 72. A row with fewer than
			// three parts or a non-numeric part throws.
			Log.d("bpsize",String.valueOf(Constant.csvdatalist.size()));

			for( int i=0; i<    Constant.csvdatalist.size(); i++ ) {

				String strSys = "" ;
				String strDia = "";
				String strPul = "";

				String strBP = Constant.csvdatalist.get(i).get("data");

				String[] separated = strBP.split("/");

				strSys = separated[0].replace("\"","");

				strDia = separated[1].replace("\"","");

				strPul = separated[2].replace("\"","");


				Float fltBGMSys =   Float.parseFloat(strSys);

				Float fltBGMDia =   Float.parseFloat(strDia);

				Float fltBGMPul =   Float.parseFloat(strPul);

				Log.d("bpo",strSys+" - "+strDia+" - "+strPul+" - "+i);


					// All three series share x = i, so one row's readings line up on the same
					// vertical.
					yVals1.add(new Entry(i, fltBGMSys, Constant.csvdatalist.get(i).get("xaxis")));
					yVals2.add(new Entry(i, fltBGMDia, Constant.csvdatalist.get(i).get("xaxis")));
					yVals3.add(new Entry(i, fltBGMPul, Constant.csvdatalist.get(i).get("xaxis")));


			}




			ScatterDataSet set1 = new ScatterDataSet(yVals1, "Systolic");
			set1.setScatterShape(ScatterChart.ScatterShape.SQUARE);
			set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);

			ScatterDataSet set2 = new ScatterDataSet(yVals2, "Diastolic");
			set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
			set2.setColor(ColorTemplate.COLORFUL_COLORS[1]);

			ScatterDataSet set3 = new ScatterDataSet(yVals3, "Pulse");
			set3.setScatterShape(ScatterChart.ScatterShape.CROSS);
			set3.setColor(ColorTemplate.COLORFUL_COLORS[2]);



			set1.setScatterShapeSize(8f);
			set2.setScatterShapeSize(8f);
			set3.setScatterShapeSize(8f);



			ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();
			dataSets.add(set1); // add the datasets
			dataSets.add(set2);
			dataSets.add(set3);


			// create a data object with the datasets
			ScatterData data = new ScatterData(dataSets);

			// set data
			chart.setData(data);
			chart.invalidate();
		}
	}

	
	/**
	 * Reports every menu item as handled without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return true;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.line, menu);
		return true;
	}

	/**
	 * Only logs the tapped entry's y value, x index and data set index.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		Log.i("VAL SELECTED", "Value: " + e.getY() + ", xIndex: " + e.getX() 
			+ ", DataSet index: " + h.getDataSetIndex());
	}

	@Override
	public void onNothingSelected() {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Static so it holds no reference to the activity instance; it reaches the views, the dialog
	 * and a Context through the static fields.
	 */
	private static class ExportGraph extends AsyncTask<String, Void, String> {

		File imagePath=null;

		/**
		 * Built from the click handler on the UI thread, where runOnUiThread runs the block at
		 * once, so the dialog is already showing when execute() starts the task.
		 */
		public ExportGraph() {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					pd.setMessage("Collecting data...");
					pd.setCancelable(false);
					pd 
					.show();
				}
			});

		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Renders lingraphview to a bitmap, writes it with saveimage, and records the resulting
		 * file, in the ivital folder saveimage wrote it to, in graphImage for onPostExecute. The
		 * returned string is not read.
		 */
		@Override
		protected String doInBackground(String... params) {

			String imageNamePDF = saveimage(getBitmapFromView(lingraphview));
			String extstoragedir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
					? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
					: Environment.getExternalStorageDirectory()).toString();
			graphImage = imagePath = new File(extstoragedir + "/ivital/" + imageNamePDF);
			return "Executed";

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		/**
		 * Runs on the UI thread after the image is written.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {

				// Dismissed first so the dialog is gone even when building the intent fails below.
				pd.dismiss();

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						activity.getResources().getString(R.string.app_name));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						activity.getResources().getString(R.string.app_name));

				// putExtra with the same key replaces the earlier value, so the sent text is this
				// patient summary.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Name - "+pat_name+" ,  ID - "+pat_id+" ,  Age / Sex - "+pat_age+" / "+gender+" ,  Doctor Name - "+dr_name+" , Bed No - "+bed_no);

				ArrayList<Uri> uris = new ArrayList<Uri>();

				// The authority is the package name plus ".provider" and must match the provider
				// declared for the app; getUriForFile throws for a file outside that provider's
				// configured paths, which the catch below logs, and then no chooser appears.
				Uri imageuri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getApplicationContext().getPackageName() + ".provider", graphImage);
				Uri uri2 = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getApplicationContext().getPackageName() + ".provider", new File(filepath));
				uris.add(imageuri);
				uris.add(uri2);

				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);


				// Both URIs go in EXTRA_STREAM, so the receiving app gets the graph image and the
				// intent's file together.
				activity.startActivity(Intent.createChooser(emailIntent,"Send mail..."));
			}
			catch (Exception e){

				Log.d("Exc",String.valueOf(e.getMessage()));

			}


		}
	}



	/**
	 * Names the file from the patient id, name and current timestamp, writes the bitmap as JPEG
	 * and returns only the file name, not the full path. Timestamp's text form contains spaces and
	 * colons, which go into the name as they are.
	 */
	private static String saveimage(Bitmap bitmap) {

		String patient_name=Injection.getSharedPreference().getString("patname");
		String patient_dob=Injection.getSharedPreference().getString("patdob");
		String patient_id=Injection.getSharedPreference().getString("patid");
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		String file_name="lorverio_vital_"+type_name+"_"+patient_id+"_"+patient_name+"_"+timestamp;

		String finalstring="";


		Random rand = new Random();
		int n = rand.nextInt(10000);

		File pictureFileDir = Environment.getExternalStorageDirectory();


		// On Android 10 and later the app's own Documents directory is used instead of the
		// external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			pictureFileDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

		}


		File newdir = new File(pictureFileDir+"/ivital");
		// mkdirs creates the folder and any missing parents; its result is not checked, so a
		// failure only surfaces as an exception in the write below.
		newdir.mkdirs();

		finalstring=file_name+".jpg";
		File file = new File(newdir , finalstring);
		Log.i(TAG,""+file);

		// Deleting first means a file of the same name is replaced rather than appended to.
		if (file.exists())

		{
			file.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 40 trades detail for a smaller attachment. Write errors are printed and the
			// name is still returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalstring;


	}


	/**
	 * Draws the view onto a new bitmap of its current size, painting its background first, or
	 * white when it has none, so the image has an opaque base. The view must already be laid out,
	 * since a zero width or height makes createBitmap throw.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

}
