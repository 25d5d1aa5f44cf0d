package com.lorverio.ivital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HomeActivity extends BaseActivity implements BleController.StateListener,
		View.OnClickListener, FragmentDrawer.FragmentDrawerListener,
		View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks{

    public static ProgressDialog prgDialog;
    static ProgressDialog mProgressDialog;
    private static Activity activity;
    private static boolean isVideoCallinProgress = false;
    private static SharedPreferences mSharedPreferences;
    public static int block = 1;
    private static String pat_id = "";
    private static MediaPlayer mPlayer2;
    public static DataBaseAdapter db;
	private static TextView txtPatName;
    Context context;
    private long rpm_espected_time;

	/**
	 * This publishes the buffered offline readings and then clears the buffer. It expects
	 * activity, prgDialog and mProgressDialog to be set before execute().
	 */
	public static class SyncCloudOperation extends AsyncTask<String, Void, String> {
		String url = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					mProgressDialog.cancel();
					if(Constant.offlinedatalist.size()==0){
						prgDialog.setMessage("Connecting....");
						prgDialog.setCancelable(false);
						prgDialog.show();
					}else {
						prgDialog.setMessage(HomeActivity.activity.getString(R.string.synccloudmsg));
						prgDialog.setCancelable(false);
						prgDialog.show();
					}
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			// With an empty buffer, only a location update is sent, after 10 s.
			if(Constant.offlinedatalist.size()==0) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								prgDialog.setMessage("Connecting....");
								prgDialog.dismiss();
								updateLocationtoCloud();
							}
						}, 10000);

					}
				});
			}

			for(int i=0;i<Constant.offlinedatalist.size();i++) {
				Log.d("datalist", String.valueOf(Constant.offlinedatalist.size()));
				String time = Constant.offlinedatalist.get(i).get("datetime");
				String temp_c = Constant.offlinedatalist.get(i).get("temperature");
				Log.d("datalistvalues", time + " , " + temp_c);
				if (time!=null && temp_c!=null){

					// The epoch time and the first date segment are both derived from the same
					// "datetime" string.
					String datetime = time.replace(" ", "/").split("/")[0];
					publishtoCloud("0",temp_c, String.valueOf(getEpochTime(time)), datetime);

					// Only the temperature fields are filled. The empty strings and "0" are passed
					// as given for the remaining readings.
					publishFWValuestoCloud(temp_c,
							getEpochTime(time),
							pat_id,
							"","","","","0","",
							Constant.convertCelciusToFerenhit(temp_c));

					Log.d("inserted", i + " inserted");
				}
				if (i == Constant.offlinedatalist.size() - 1 ) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									// Clearing happens 10 s after the last record is queued, on
									// the UI thread. Records added to the list in that window are
									// dropped without being published.
									Constant.offlinedatalist.clear();
									prgDialog.dismiss();
									Toast.makeText(activity, "Syncing to cloud completed!!", Toast.LENGTH_SHORT).show();
									updateLocationtoCloud();
								}
							}, 10000);

						}
					});
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This dismisses the dialog as soon as the loop returns. The delayed runnables dismiss
			// it again and finish the sync later.
			prgDialog.dismiss();
		}
	}

    public static class SyncOperation extends AsyncTask<String, Void, String> {
        String url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    if(Constant.offlinedatalist.size()==0){
                        prgDialog.setMessage("Connecting....");
                        prgDialog.setCancelable(false);
                        prgDialog.show();
                    }else {
                        prgDialog.setMessage("Data syncing");
                        prgDialog.setCancelable(false);
                        prgDialog.show();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

			// With no offline records, the device state is reset after a fixed 10 s delay and the
			// cloud sync is chained anyway, so a location update still happens.
			if(Constant.offlinedatalist.size()==0){

				activity.runOnUiThread( new Runnable(){
					@Override
					public void run() {
						// The Handler is created inside runOnUiThread so it binds to the main
						// looper. The background thread that runs doInBackground has no looper of
						// its own.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								// These flags are written in the same order on both paths. The
								// sync/offline state is cleared and reset is requested before TX
								// notifications are re-enabled.
								block = 1;
								BluetoothLetempService.sync = false;
								BluetoothLetempService.enableOffline = false;
								BluetoothLetempService.reset = true;
								BluetoothLetempService.disableOffline = false;
								BluetoothLetempService.readBattery = false;

								BluetoothLetempService.enableTXNotification();
                        		prgDialog.setMessage("Connecting....");
								prgDialog.dismiss();
                        		new SyncCloudOperation().execute();

							}
						}, 10000);

					}
				});

			}

			// Each record is written to the CSV file but not removed here. The list is cleared
			// only by SyncCloudOperation, which is started afterwards and republishes the same
			// records to the cloud.
			for(int i=0;i<Constant.offlinedatalist.size();i++) {
				Log.d("datalist", String.valueOf(Constant.offlinedatalist.size()));
				String time = Constant.offlinedatalist.get(i).get("datetime");
				String temp_c = Constant.offlinedatalist.get(i).get("temperature");
				Log.d("datalistvalues", time + " , " + temp_c);

				if (time != null && temp_c !=null){
					// This keeps the text before the first space or slash. For example, "A/B C"
					// gives "A".
					String datetime = time.replace(" ", "/").split("/")[0];
						String temp_f = Constant.convertCelciusToFerenhit(temp_c);
						String offset;
						// "temp_scale" true selects the Fahrenheit offset table. Both indexes
						// default to 30, and a stored index outside the table's bounds throws.
						if (mSharedPreferences.getBoolean("temp_scale",false)){
							int pos = mSharedPreferences.getInt("offsetf", 30);
							offset = Constant.fahrenheitOffsets[pos];
						}else {
							int pos = mSharedPreferences.getInt("offsetc", 30);
							offset = Constant.celciusOffsets[pos];
						}

						// The value is stored as "celsius/fahrenheit/offset" in one field.
						insertOfflineDataintoCsvFile(0, time, temp_c + "/" + temp_f + "/" + offset, datetime);

					Log.d("inserted", i + " inserted");
				}
				// Completion is scheduled from the last index, 10 s after the loop reaches it, not
				// after the inserts finish. Records skipped for a null time or temperature still
				// count toward reaching the last index.
				if (i == Constant.offlinedatalist.size() - 1) {
					activity.runOnUiThread( new Runnable(){
						@Override
						public void run() {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {

									block = 1;
									BluetoothLetempService.sync = false;
									BluetoothLetempService.enableOffline = false;
									BluetoothLetempService.reset = true;
									BluetoothLetempService.disableOffline = false;
									BluetoothLetempService.readBattery = false;

									BluetoothLetempService.enableTXNotification();
									prgDialog.dismiss();
									Toast.makeText(activity, "Syncing completed!!", Toast.LENGTH_SHORT).show();

									new SyncCloudOperation().execute();

								}
							}, 10000);

						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

    /**
     * This performs one GET with a 60 s connect timeout. It returns the body only for status 200;
     * any other status or any exception yields null.
     */
    public static class PublishtoCloud extends AsyncTask<String, Void, String> {
        String url = null;

        public PublishtoCloud(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Content-Type", "application/json");

                HttpResponse response = client.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    result = EntityUtils.toString(response.getEntity());

                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * The request handling is identical to PublishtoCloud; only the caller's URL differs.
     */
    public static class PublishLocationtoCloud extends AsyncTask<String, Void, String> {
        String url = null;

        public PublishLocationtoCloud(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Content-Type", "application/json");

                HttpResponse response = client.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    result = EntityUtils.toString(response.getEntity());

                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

	/**
	 * This scans one file into the media store, then opens it with ACTION_VIEW once the scan
	 * reports a Uri, and disconnects after starting the viewer.
	 */
	public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		/**
		 * The static activity must still be set when the scan completes, because the viewer is
		 * started from it.
		 */
		public void onScanCompleted(String path, Uri uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			activity.startActivity(intent);
			mMs.disconnect();
		}

	}

    /**
     * This watches one rpm sample against its limits and raises an alert once the escalation delay
     * passes. The loop spins on the background thread for up to erpmsec without sleeping.
     */
    private class RpmOperation extends AsyncTask<String, Void, String> {

        int erpmsec;
        int srpmsec;
        boolean erpmbool;
        boolean srpmbool;
        float rpm_min;
        float rpm_max;
        String rpm;

        /**
         * The Float arguments are unboxed into primitive fields, so passing null throws here.
         */
        public RpmOperation(int erpmsec, int srpmsec, boolean erpmbool, boolean srpmbool, Float rpm_min, Float rpm_max, String rpm) {
            this.erpmsec = erpmsec;
            this.srpmsec = srpmsec;
            this.erpmbool = erpmbool;
            this.srpmbool = srpmbool;
            this.rpm_min = rpm_min;
            this.rpm_max = rpm_max;
            this.rpm = rpm;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


        @Override
        protected String doInBackground(String... params) {

            // Nothing is evaluated unless "rpmescalation" is enabled, and the same flag is read
            // again on the UI thread before alerting.
            if (mSharedPreferences.getBoolean("rpmescalation", false)) {

                long time = 0;

                // The low branch is tested before the high one, so a reading that meets both
                // limits is treated as low. Float.parseFloat throws for a null or non-numeric rpm,
                // which ends the task with an exception.
                if (Float.parseFloat(rpm) <= rpm_min) {
                    // The deadline is set only when rpm_min_count is 0. Otherwise the earlier
                    // rpm_espected_time is reused. It is an activity field, so every RpmOperation
                    // shares it. Because time stays 0, the loop still runs whenever that stored
                    // deadline lies in the future.
                    if (Constant.rpm_min_count == 0) {
                        time = System.currentTimeMillis();
                        // erpmsec is added as milliseconds. For example, a start of 1000 ms with
                        // erpmsec 5000 gives a deadline of 6000 ms.
                        rpm_espected_time = time + erpmsec;
                        Log.d("time_calc", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                    }
                    Log.d("time", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                    // Busy-wait until the escalation delay has passed, then raise the alert once
                    while (time < rpm_espected_time) {
                        time = System.currentTimeMillis();
                        if (Float.parseFloat(rpm) > rpm_min) {
                            Constant.rpm_min_count = 1;
                            return "Executed";
                        }
                        if (time == rpm_espected_time && Constant.rpm_min_alertshow == 0) {
                            time = System.currentTimeMillis();
                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("rpm_value2", String.valueOf(Constant.rpm_snooze));
                                    // The alert needs three things in this order: rpm_snooze true,
                                    // the probe not flagged disconnected, and escalation still
                                    // enabled when the runnable runs on the UI thread. Any one
                                    // being false drops the alert silently.
                                    if (Constant.rpm_snooze) {
                                        Log.d("spodisconnected", String.valueOf(Constant.spo2disconnected));
                                        if (!Constant.spo2disconnected) {
                                            boolean escalate = mSharedPreferences.getBoolean("rpmescalation", false);
                                            boolean reset = mSharedPreferences.getBoolean("rpmsnooze", false);
                                            if (escalate) {
                                                // With "rpmsnooze" set, the alert uses srpmsec as
                                                // its snooze period. Without it, the
                                                // disconnect-style alert is used, which takes no
                                                // period.
                                                if (reset) {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    // The beep is created in every case but only played
                                                    // when no video call is in progress.
                                                    if (!isVideoCallinProgress)
                                                        mPlayer2.start();
                                                    showAlert("Rpm value is too low!!", "rpmmin", srpmsec);
                                                } else {
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress)
                                                        mPlayer2.start();
                                                    showDisconnectAlert("Rpm value is too low!!", "rpmmin");
                                                }
                                                // Setting rpm_min_alertshow to 1 blocks further low
                                                // alerts until other code clears it. Setting
                                                // rpm_min_count to 0 makes the next low reading
                                                // start a fresh deadline.
                                                Constant.rpm_min_count = 0;
                                                Constant.rpm_min_alertshow = 1;
                                                try {

                                                    db.getalldoctors();
                                                    String  slctdrname = Injection.getSharedPreference().getString("slctdr");
                                                    String  slctdrphn = Injection.getSharedPreference().getString("slctdrno");
                                                    Injection.getSharedPreference().getString("slctdrmail");

                                                    // rpm_low_msg limits the doctor message to once
                                                    // until it is set true again. Any exception from the
                                                    // database or preference lookups skips the message
                                                    // and the final beep, but the alert above is still
                                                    // shown.
                                                    if (Constant.rpm_low_msg) {
                                                        Date dt = Calendar.getInstance().getTime();
                                                        SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                        String timevalue = curFormater.format(dt);
                                                        Log.d("Current Time = ", timevalue);
                                                        sendMessage(slctdrphn, "Dear " + slctdrname + " Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Rpm  - " + rpm + "  @ " + timevalue + " Live Monitoring Link - https://www.monitor-portal.example");
                                                        Constant.rpm_low_msg = false;
                                                    }
                                                    mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                    if (!isVideoCallinProgress)
                                                        mPlayer2.start();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    return "Executed";
                } else if (Float.parseFloat(rpm) >= rpm_max) {
                    // Unlike the low branch, high readings are ignored entirely while the probe is
                    // flagged disconnected; only a log line is written.
                    if (!Constant.spo2disconnected) {
                        if (Constant.rpm_max_count == 0) {
                            time = System.currentTimeMillis();
                            rpm_espected_time = time + erpmsec;
                            Log.d("time_calc", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                        }
                        Log.d("time", String.valueOf(time) + "," + String.valueOf(rpm_espected_time));
                        while (time < rpm_espected_time) {
                            time = System.currentTimeMillis();
                            if (Float.parseFloat(rpm) < rpm_max) {
                                Constant.rpm_max_count = 1;
                                return "Executed";
                            }
                            // This mirrors the low branch but uses the rpm_max_* counters and
                            // flags, so low and high alerts are tracked independently.
                            if (time == rpm_espected_time && Constant.rpm_max_alertshow == 0) {
                                time = System.currentTimeMillis();
                                HomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("rpm_value1", String.valueOf(Constant.rpm_snooze));
                                        if (Constant.rpm_snooze) {
                                            Log.d("spodisconnected", String.valueOf(Constant.spo2disconnected));
                                            if (!Constant.spo2disconnected) {
                                                boolean escalate = mSharedPreferences.getBoolean("rpmescalation", false);
                                                boolean reset = mSharedPreferences.getBoolean("rpmsnooze", false);
                                                if (escalate) {
                                                    if (reset) {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress)
                                                            mPlayer2.start();
                                                        showAlert("Rpm value is too High!!", "rpmmax", srpmsec);
                                                    } else {
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress)
                                                            mPlayer2.start();
                                                        showDisconnectAlert("Rpm value is too High!!", "rpmmax");
                                                    }
                                                    Constant.rpm_max_count = 0;
                                                    Constant.rpm_max_alertshow = 1;
                                                    try {

                                                        db.getalldoctors();
                                                        String  slctdrname = Injection.getSharedPreference().getString("slctdr");
                                                        String  slctdrphn = Injection.getSharedPreference().getString("slctdrno");
                                                        Injection.getSharedPreference().getString("slctdrmail");

                                                        if (Constant.rpm_high_msg) {
                                                            Date dt = Calendar.getInstance().getTime();
                                                            SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                                                            String timevalue = curFormater.format(dt);
                                                            Log.d("Current Time = ", timevalue);
                                                            sendMessage(slctdrphn, "Dear " + slctdrname + "Threshold Breach ! " + pat_id + "/" + txtPatName.getText().toString() + " ,  Rpm  - " + rpm + "  @ " + timevalue + " Live Monitoring Link - https://www.monitor-portal.example");
                                                            Constant.rpm_high_msg = false;
                                                        }
                                                        mPlayer2 = MediaPlayer.create(activity, R.raw.beep);
                                                        if (!isVideoCallinProgress)
                                                            mPlayer2.start();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        return "Executed";
                    }else {
                        Log.d("high_value", "RPM - " + rpm);
                    }
                }
            }

            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

}
