package com.lorverio.ivital;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.picker.CurrentDatePickerFragment;
import com.lorverio.ivital.utilities.RadioGridGroup;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements BleController.StateListener,
        View.OnClickListener, FragmentDrawer.FragmentDrawerListener,
        View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {
    private static String TAG = HomeActivity.class.getSimpleName();

    private static Activity activity;
    private static TextView tvBPMLimit, tvRRLimit, tvSPOLimit, tvTEMPLimit;
    public static Button btnDate = null;
    public static Button btnTime = null;
    private LineChart mBpmChart, mRRChart, mSpoChart, mTempChart;

    private void setTextToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        // Lollipop MR1 and later use the asynchronous removeAllCookies plus flush. Older releases
        // clear through CookieSyncManager and then force a sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
    }

    public void showTimePickerDialog() {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog startTimePicker;
        // Create a new instance of TimePickerDialog
        startTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                Log.d("selectedtime", String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String timedata = sdf.format(calendar.getTime());
                btnTime.setText(timedata);
            }
        }, hour, minute, false);
        startTimePicker.setTitle("Select Time");
        startTimePicker.show();
    }

    private static androidx.appcompat.app.AlertDialog bgmDialog = null;

    public void showBGMDialog(final Activity act, final String mMOLStringvalue, final String mgdlStringvalue, long timestamp) {
        createCsvFile(5);
        // A one-element array lets the anonymous listeners below write the meal-time label,
        // because captured locals must be final.
        final String[] selectedTime = {""};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);
        // Get the layout inflater
        LayoutInflater inflater = act.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.glucodata_dialog, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        final RadioGridGroup gridgroup = (RadioGridGroup) dialogView.findViewById(R.id.rg_selecttime);
        gridgroup.check(R.id.rb_fasting);


        Date datetime = new Date(timestamp);

        System.out.println("Current time => " + datetime);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        final String currentdate = sdf.format(datetime);


        // btnTime is static so the time picker callback in showTimePickerDialog writes into the
        // button of the dialog that is currently open. Each new dialog replaces it.
        btnTime = (Button) dialogView.findViewById(R.id.btn_time);
        ImageView imgBack = (ImageView) dialogView.findViewById(R.id.btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bgmDialog.dismiss();

            }
        });
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        final String currenttime = sdf1.format(datetime);
        btnTime.setText(currenttime);
        Log.d("time", currenttime);
        btnTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTimePickerDialog();
            }
        });


        // btnDate is static so the date picker fragment can update it in the same way.
        btnDate = (Button) dialogView.findViewById(R.id.btn_date);
        btnDate.setText(currentdate);


        Button btnSave = (Button) dialogView.findViewById(R.id.btn_save);
        final EditText etGlocoData = (EditText) dialogView.findViewById(R.id.et_sugarreading);
        final TextView tvsugarunit = (TextView) dialogView.findViewById(R.id.tv_sugarreadingunit);
        // The dialog is stored in a static field because the back, save and key listeners all
        // dismiss it through that field.
        bgmDialog = builder.create();
        bgmDialog.setCancelable(true);

        btnDate.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CurrentDatePickerFragment.newInstance(Constant.date_need, 4)
                        .show(getSupportFragmentManager(), "datefragment");
            }
        });

        // The "BGMUnit" preference decides which of the two passed values is prefilled and which
        // unit label is shown. It is read again on save, so both reads have to agree.
        boolean select = Injection.getSharedPreference().getBoolean("BGMUnit");/*true is mg/dl other wise mMOLVale*/

        if (select) {
            etGlocoData.setText(mgdlStringvalue);
            tvsugarunit.setText(act.getResources().getString(R.string.mgdl));
        } else if (!select) {
            etGlocoData.setText(mMOLStringvalue);
            tvsugarunit.setText(act.getResources().getString(R.string.mmol));
        }
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String val = etGlocoData.getText().toString();
                boolean select = Injection.getSharedPreference().getBoolean("BGMUnit");//true is mg/dl other wise mMOLVale
                double targetval;
                // Non-numeric input, including an empty field, is flagged on the field and nothing
                // is saved.
                try {
                    targetval = Double.parseDouble(val);
                } catch (NumberFormatException e) {
                    etGlocoData.setError("Please enter valid value");
                    return;
                }
                /******For MMOL*******/
                if (!select) {
                    if (targetval > 35) {
                        etGlocoData.setError("Please enter valid value");
                    } else {
                        saveValue(val, select);
                    }
                }
                /******For MG/DL*******/
                else if (select) {
                    if (targetval > 600) {
                        etGlocoData.setError("Please enter valid value");
                    } else if (targetval < 40) {
                        etGlocoData.setError("Please enter valid value");
                    } else {
                        saveValue(val, select);
                    }
                }
            }

            // The flag is the unit preference. False means the entered text is mmol/L and true
            // means mg/dL. Both branches produce the pair of strings stored together, mmol first.
            private void saveValue(String mgdlval, boolean mGalse) {
                String mmolconverteddata = "0.0";
                String mgdlconverteddata = "0";
                // For mmol/L input, mg/dL is derived as mmol × 18.0182. For example, 5.5 mmol/L
                // gives 99.1 mg/dL, and both are formatted to at most two decimals.
                if (!mGalse) {

                    double mmolVal = Double.parseDouble(mgdlval);
                    final DecimalFormat newFormat = new DecimalFormat("##.##");
                    String mmolvalue = String.valueOf(newFormat.format(mmolVal));

                    double calculatedmgdlval = Double.parseDouble(mgdlval);
                    double xx = calculatedmgdlval * 18.0182;
                    final DecimalFormat newFormat1 = new DecimalFormat("##.##");
                    String mgdlvalue = String.valueOf(newFormat1.format(xx));

                    mmolconverteddata = mmolvalue;
                    mgdlconverteddata = mgdlvalue;


                } else {
                    // For mg/dL input, mmol/L is derived as mg/dL ÷ 18.0182. For example, 100
                    // mg/dL gives 5.55 mmol/L.
                    if (mGalse) {
                        double mmolcalculatedval = Double.parseDouble(mgdlval);
                        final DecimalFormat newFormat = new DecimalFormat("##.##");
                        String mmolvalue = String.valueOf(newFormat.format(mmolcalculatedval / 18.0182));

                        double mgdlval1 = Double.parseDouble(mgdlval);

                        final DecimalFormat newFormat1 = new DecimalFormat("##.##");
                        String mgdlvalue = String.valueOf(newFormat1.format(mgdlval1));

                        mmolconverteddata = mmolvalue;
                        mgdlconverteddata = mgdlvalue;

                    }
                }
                // Maps the checked radio button to its label string. If no listed button is
                // checked, the label stays "".
                int totalvalue = gridgroup.getCheckedRadioButtonId();

                if (totalvalue == R.id.rb_fasting) {
                    selectedTime[0] = act.getResources().getString(R.string.fasting);
                } else if (totalvalue == R.id.rb_postbf) {
                    selectedTime[0] = act.getResources().getString(R.string.postbf);
                } else if (totalvalue == R.id.rb_prelunch) {
                    selectedTime[0] = act.getResources().getString(R.string.prelunch);
                } else if (totalvalue == R.id.rb_postlunch) {
                    selectedTime[0] = act.getResources().getString(R.string.postlunch);
                } else if (totalvalue == R.id.rb_predinner) {
                    selectedTime[0] = act.getResources().getString(R.string.predinner);
                } else if (totalvalue == R.id.rb_postdinner) {
                    selectedTime[0] = act.getResources().getString(R.string.postdinner);
                } else if (totalvalue == R.id.rb_random) {
                    selectedTime[0] = act.getResources().getString(R.string.random);
                }
                Log.d("selectedtime", selectedTime[0]);
                String btnDateval = btnDate.getText().toString();
                String btnTimeval = btnTime.getText().toString();
                // The date and time come from the two button texts. The time picker writes "hh:mm
                // a" and the dialog writes "dd-MM-yyyy", so the joined text matches this pattern
                // only while both keep those formats.
                String vale_txt = btnDateval + " " + btnTimeval;

                SimpleDateFormat sdfdata = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
                Date convertedDate = null;
                try {
                    convertedDate = sdfdata.parse(vale_txt);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("vale_txt", String.valueOf(e));
                }
                // Seconds are added to the stored text, and they are always ":00" because the
                // parsed pattern has no seconds.
                SimpleDateFormat sdffinal = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                String changedate = sdffinal.format(convertedDate);


                long timestamp = convertedDate.getTime();


                // The CSV row value is "mmol/mgdl/label", for example "5.55/100/Fasting". The file
                // id 5 matches the createCsvFile(5) call in showBGMDialog.
                insertCsvFile(5, changedate, mmolconverteddata + "/" + mgdlconverteddata + "/" + selectedTime[0], timestamp);
                // The reading is sent on to updateGlucoVitalvalues only when the "patreg"
                // preference is true. Otherwise it is kept only in the CSV file.
                boolean patientreg = Injection.getSharedPreference().getBoolean("patreg");
                if (patientreg) {
                    updateGlucoVitalvalues(mmolconverteddata, mgdlconverteddata, selectedTime[0], timestamp);
                }
                bgmDialog.dismiss();
                Toast.makeText(act, "Saved Successfully", Toast.LENGTH_SHORT).show();
            }

        });

        bgmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    bgmDialog.dismiss();

                }

                // Returning false leaves the back key to the dialog's default handling after the
                // explicit dismiss.
                return false;
            }
        });

        bgmDialog.show();
    }

    private void registerSensor(final String sensormacid, final String sensormacversion, final String accesscode, final String vendorid, final String patid, final String sensortype) {
        Thread th = new Thread() {
            public void run() {
                try {
                    // Toast.makeText needs a Looper on the calling thread, so this worker thread
                    // prepares one before any Toast below is shown.
                    Looper.prepare();//Initialize the current thread as a looper.
                    HttpClient client = new DefaultHttpClient();
                    // The connection attempt gives up after 60 seconds. A timeout throws into the
                    // catch block, which dismisses the progress bar and asks the user to try
                    // again.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                    // Only the MAC id and vendor id have spaces replaced with %20. The other query
                    // values go into the URL exactly as passed.
                    String url = Constant.baseurl + Constant.registersensor + sensormacid.replace(" ", "%20") +
                            "&mac_version=" + sensormacversion +
                            "&c_code=" + accesscode +
                            "&v_id=" + vendorid.replace(" ", "%20") +
                            "&pid=" + String.valueOf(patid) +
                            "&ctype=" + sensortype;
                    Log.d("sensorregapi", url);

                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = client.execute(httpget);
                    if (response != null) {
                        String jsonresponse = EntityUtils.toString(response.getEntity());
                        Log.d("sensorjsonresponse", jsonresponse);
                        // The reply is expected to hold a "sensor" array whose first object
                        // carries "success" and "message". Any other shape throws a JSONException
                        // and ends in the catch block.
                        JSONObject json = new JSONObject(jsonresponse).getJSONArray("sensor").getJSONObject(0);
                        String status = json.getString("success");
                        String message = json.getString("message");
                        // Both outcomes show the server message, dismiss the progress bar and push
                        // the location. The status only decides which branch runs.
                        if (status.equals("1")) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            prgbar.dismiss();
                            updateLocationtoCloud();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            prgbar.dismiss();
                            updateLocationtoCloud();
                        }
                    }
                } catch (Exception e) {
                    Log.d("exception", String.valueOf(e));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the UI thread. The retry prompt appears only while the
                            // progress bar is still showing, so a failure after it was dismissed
                            // stays silent.
                            if (prgbar != null && prgbar.isShowing()) {
                                prgbar.dismiss();
                                showSnackBar("Try Again!!");
                            }
                        }
                    });
                }
            }
        };
        th.start();
    }

    private static SharedPreferences mSharedPreferences;

    private void setupSPOChart() {

        // The preferences are loaded here into the static field. setupRRChart reads that field
        // without loading it, so this or setupBpmChart has to run first.
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", 0);
        Float spomin = mSharedPreferences.getFloat("spomin", 50);
        Float spomax = mSharedPreferences.getFloat("spomax", 100);
        // Only the lower bound is padded by 10, so with the defaults the SpO2 axis runs from 40 to
        // 100.
        Float spomin1 = spomin - 10;

        mSpoChart = (LineChart) findViewById(R.id.spo_chart);

        // no description text
        mSpoChart.getDescription().setEnabled(false);

        // enable touch gestures
        mSpoChart.setTouchEnabled(true);

        // enable scaling and dragging
        mSpoChart.setDragEnabled(true);
        mSpoChart.setScaleEnabled(true);

        mSpoChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mSpoChart.setPinchZoom(true);

        // set an alternative background color
        mSpoChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mSpoChart.setData(data);

        Legend l = mSpoChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        l.setTextColor(Color.WHITE);

        XAxis xl = mSpoChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setGridLineWidth(1.0f);

        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);


        YAxis leftAxis = mSpoChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);

        leftAxis.setAxisMaximum(spomax);
        leftAxis.setAxisMinimum(spomin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setGridColor(activity.getResources().getColor(R.color.ltgrey));
        // The true argument forces exactly 5 evenly spaced labels between the fixed minimum and
        // maximum.
        leftAxis.setLabelCount(5, true);

        mSpoChart.getAxisRight().setEnabled(false);
        tvSPOLimit.setText(spomin1 + " - " + spomax);


        feedMultiple();
    }

    private void setupBpmChart() {
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", 0);
        Float bpmmin = mSharedPreferences.getFloat("bpmmin", 20);
        Float bpmmax = mSharedPreferences.getFloat("bpmmax", 200);
        // Both bounds are padded by 10, so with the defaults the axis runs from 10 to 210.
        Float bpmmin1 = bpmmin - 10;
        Float bpmmax1 = bpmmax + 10;

        mBpmChart = (LineChart) findViewById(R.id.bpm_chart);

        // no description text
        mBpmChart.getDescription().setEnabled(false);

        // enable touch gestures
        mBpmChart.setTouchEnabled(true);

        // enable scaling and dragging
        mBpmChart.setDragEnabled(true);
        mBpmChart.setScaleEnabled(true);

        mBpmChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mBpmChart.setPinchZoom(true);

        // set an alternative background color
        mBpmChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mBpmChart.setData(data);

        Legend l = mBpmChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mBpmChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(true);
        xl.setAvoidFirstLastClipping(true);

        xl.setEnabled(true);

        YAxis leftAxis = mBpmChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMaximum(bpmmax1);
        leftAxis.setAxisMinimum(bpmmin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(5, true);
        mBpmChart.getAxisRight().setEnabled(false);
        mBpmChart.getAxisLeft().setDrawGridLines(true);
        mBpmChart.getXAxis().setDrawGridLines(true);
        mBpmChart.setDrawBorders(true);
        tvBPMLimit.setText(bpmmin1 + " - " + bpmmax1);


        feedMultiple();
    }
    /**
     * Uses mSharedPreferences as left by an earlier setup method. Called first, the field is still
     * null.
     */
    private void setupRRChart() {
        Float rrmin = mSharedPreferences.getFloat("rpmmin", 1);
        Float rrmax = mSharedPreferences.getFloat("rpmmax", 100);
        // The lower bound is not padded and only the maximum gets +10, so with the defaults the
        // axis runs from 1 to 110.
        Float rrmin1 = rrmin;
        Float rrmax1 = rrmax + 10;

        mRRChart = (LineChart) findViewById(R.id.rr_chart);

        // no description text
        mRRChart.getDescription().setEnabled(false);

        // enable touch gestures
        mRRChart.setTouchEnabled(true);

        // enable scaling and dragging
        mRRChart.setDragEnabled(true);
        mRRChart.setScaleEnabled(true);

        mRRChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mRRChart.setPinchZoom(true);

        // set an alternative background color
        mRRChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mRRChart.setData(data);

        Legend l = mRRChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = mRRChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(true);
        xl.setAvoidFirstLastClipping(true);

        xl.setEnabled(true);

        YAxis leftAxis = mRRChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMaximum(rrmax1);
        leftAxis.setAxisMinimum(rrmin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(5, true);
        mRRChart.getAxisRight().setEnabled(false);
        mRRChart.getAxisLeft().setDrawGridLines(true);
        mRRChart.getXAxis().setDrawGridLines(true);
        mRRChart.setDrawBorders(true);
        tvRRLimit.setText(rrmin1 + " - " + rrmax1);


        feedMultiple();
    }

    private void setupTempChart() {
        mTempChart = (LineChart) findViewById(R.id.temp_chart);

        // no description text
        mTempChart.getDescription().setEnabled(false);

        // enable touch gestures
        mTempChart.setTouchEnabled(true);

        // enable scaling and dragging
        mTempChart.setDragEnabled(true);
        mTempChart.setScaleEnabled(true);

        mTempChart.setDrawGridBackground(false);

        // enable pinch zoom to avoid scaling x and y axis separately
        mTempChart.setPinchZoom(true);

        // set an alternative background color
        mTempChart.setBackgroundColor(Color.BLACK);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        // add empty data
        mTempChart.setData(data);

        Legend l = mTempChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);


        XAxis xl = mTempChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(true);
        xl.setGridLineWidth(1.0f);

        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);

        // The limits are read through the field before it is reassigned below, so they come from
        // whatever an earlier setup call loaded.
        Float tempmin = mSharedPreferences.getFloat("fwmin", 28);
        Float tempmax = mSharedPreferences.getFloat("fwmax", 40);
        mSharedPreferences = Application.getInstance().getApplicationContext()
                .getSharedPreferences("com.lorverio.ivital", 0);

        Float tempmin1 = 0f;
        Float tempmax1 = 0f;
        // The limits are stored in Celsius. When "temp_scale" is true they are converted to
        // Fahrenheit before the ±10 padding, so both the axis and the label use the chosen scale.
        boolean select = mSharedPreferences.getBoolean("temp_scale", false);
        if (select) {
            Float tempmina = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(tempmin)));
            Float tempmaxa = Float.valueOf(Constant.convertCelciusToFerenhit(String.valueOf(tempmax)));
            tempmin1 = tempmina - 10;
            tempmax1 = tempmaxa + 10;

        } else if (!select) {
            // With the defaults of 28 and 40 °C, the axis runs from 18 to 50.
            tempmin1 = tempmin - 10;
            tempmax1 = tempmax + 10;

        }


        YAxis leftAxis = mTempChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMaximum(tempmax1);
        leftAxis.setAxisMinimum(tempmin1);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setLabelCount(5, true);
        mTempChart.getAxisRight().setEnabled(false);
        mTempChart.getAxisLeft().setDrawGridLines(true);
        mTempChart.getXAxis().setDrawGridLines(true);
        mTempChart.setDrawBorders(true);


        feedMultiple();
        // This label is set after feedMultiple, unlike the other charts, where it is set before.
        tvTEMPLimit.setText(String.valueOf(tempmin1) + " - " + String.valueOf(tempmax1));


    }


}
