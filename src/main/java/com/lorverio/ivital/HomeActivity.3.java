package com.lorverio.ivital;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.SearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HomeActivity extends BaseActivity implements BleController.StateListener,
		View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
		GoogleApiClient.ConnectionCallbacks {


	private static final String VERSION = "VERSION";



	public static DataBaseAdapter db = null;

	// Drawer Menu
	private FragmentDrawer drawerFragment;

	// ToolBar
	private static Toolbar mToolbar;

	//ListView
	public static ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
	public static ArrayList<String> mBtDevicesValues = new ArrayList<>();
	public static DeviceListAdapter mBtDevicesAdapter;

	public static SearchDevicesDialog mSearchDialog;

	// Variables Declaration
	private static String pat_id = "";
	private BleController mBleControl;


	private static SharedPreferences mSharedPreferences;

	//Location
	private GoogleApiClient googleApiClient;
	private static String latitude = "0.0";
	private static String longitude = "0.0";
	private static Activity activity =null;


    private void initializeBleDeviceList() {
		mBtDevicesAdapter = new DeviceListAdapter(this, mBtDevices);
		// Create the device search dialog
		mSearchDialog = new SearchDevicesDialog(this, mBtDevicesAdapter) {
			@Override
			public void onSearchButtonClicked() {
				mBtDevices.clear();
				mBtDevicesValues.clear();
				mBtDevicesAdapter.notifyDataSetChanged();
				mBleControl.scanLeDevice(true, 1, getApplicationContext());
			}

			@Override
			public void onClickDeviceItem(int position) {

				BluetoothDevice device = mBtDevices.get(position);
				String devvalue = mBtDevicesValues.get(position);
				Log.d("devicesvalues", devvalue);
				// Advertised values take the form "offlineFlag/count". With fewer than two parts,
				// both stay empty, and connectWithFeverWatch then passes an empty count and parses
				// the flag as false.
				String[] devicevalues = devvalue.split("/");
				String devofflineenable = "", no_of_datas = "";
				// Only the first two parts are read, so any further "/" segments are ignored.
				if (devicevalues.length >= 2) {
					devofflineenable = devicevalues[0];
					no_of_datas = devicevalues[1];
				}
				mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);

				boolean fw_monitor = mSharedPreferences.getBoolean("fw_monitor", true);
				boolean spo_monitor = mSharedPreferences.getBoolean("spo_monitor", true);
				mSharedPreferences.getBoolean("rr_monitor", true);
				mSharedPreferences.getBoolean("kg_monitor", true);

				String devname = device.getName();
				String devid = device.getAddress();

				// getName() can return null for devices without an advertised name. In that case
				// this length check throws before any branch runs.
				if (devname.length() != 0) {

					if (devname.equals("LORVERIO FEVERWATCH")) {
                        if (fw_monitor) {
                            String oldaddress = mSharedPreferences.getString("FeverWatchAddress", "");
                            mSharedPreferences.getBoolean("isFeverWatchOffline", false);
                            // A prompt appears only when a different FeverWatch address is already
                            // saved. An empty saved address, or the same address, connects
                            // directly with sync allowed.
                            if (!oldaddress.equals(devid) && oldaddress.length() != 0) {
                                showAnotherDeviceAlert(device, devid, devofflineenable, no_of_datas, devname);
                            } else {
                                connectWithFeverWatch(true, device, devname, devid, devofflineenable, no_of_datas);
                            }
                            // The search dialog closes at once, even while the alert from
                            // showAnotherDeviceAlert is still waiting for an answer.
                            dismiss();
                        } else {
                            BaseActivity.showMessage("Please Enable FeverWatch Monitor in Settings", Constant.settingmainactivity, activity);
                            dismiss();
                        }
					} else if (devname.equals("MEDXING-SpO2")) {
						if (spo_monitor) {
							if(mBleControl.connect(device, false, "")){
								saveBleDevices("LORVERIO SPO2", devid, "1");
								Constant.isSpoConnected = true;
								db.open();
								// Stale "deleted device" records are cleared only when the count
								// is above one. A single matching record is left in place.
								if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable SPO2 Monitor in Settings", Constant.settingmainactivity, activity);
							dismiss();
						}
					} else if (devname.equals("MEDXING-NIBP")) {
						if (spo_monitor) {
							if(mBleControl.connect(device, false, "")){
								saveBleDevices("LORVERIO BP", devid, "5");
								Constant.isSpoConnected=true;
								db.open();
								if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
							dismiss();
						}
					} else if (devname.equals("MEDXING-BGM")) {
						// The glucose meter has no monitor setting to check, so it always tries to
						// connect.
						if(mBleControl.connect(device, false, "")){
							saveBleDevices("LORVERIO BGM", devid, "4");
							db.open();
							if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
								db.deletedeleteddevice(device.getAddress());
							}
						}
						dismiss();
					} else if (devname.equals("SFBPBLE")) {
						if (spo_monitor) {
							if(mBleControl.connect(device, false, "")){
								saveBleDevices("LORVERIO BP", devid, "5");
								Constant.isSpoConnected=true;
								db.open();
								if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
							dismiss();
						}
					} else if (devname.contains("BLESmart_")) {
						// BLESmart_ and meter+ devices connect only if checkDeviceExist accepts
						// their address. Otherwise the tap does nothing and the dialog stays open.
						if (checkDeviceExist(device.getAddress())) {
							if (spo_monitor) {
								if(mBleControl.connect(device, false, "")) {
									saveBleDevices("LORVERIO BP", devid, "5");
									Constant.isSpoConnected = true;
									db.open();
									if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
										db.deletedeleteddevice(device.getAddress());
									}
								}
								dismiss();
							} else {
								BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
								dismiss();
							}
						}
					} else if (devname.contains("meter+")) {
						if (checkDeviceExist(device.getAddress())) {
							if (spo_monitor) {
								if(mBleControl.connect(device, false, "")){
									saveBleDevices("LORVERIO BP", devid, "5");
									Constant.isSpoConnected=true;
									db.open();
									if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
										db.deletedeleteddevice(device.getAddress());
									}
								}
								dismiss();
							} else {
								BaseActivity.showMessage("Please Enable BP Monitor in Settings", Constant.settingmainactivity, activity);
								dismiss();
							}
						}
					}

				}
			}
		};
	}


    /**
     * mIsSyncAllowed is stored in Constant.isSyncAllow before connecting. The "YES" answer passes
     * true and "NO" passes false.
     */
    private void connectWithFeverWatch(boolean mIsSyncAllowed, BluetoothDevice device, String adv_name, String address,
                                       String isOffline, String noofdatas) {
        if (adv_name.equals("LORVERIO FEVERWATCH")) {
            Constant.isSyncAllow = mIsSyncAllowed;
            // The saved offline flag and address are cleared before connecting. If the connect
            // fails, no FeverWatch stays remembered, so the next selection won't trigger the
            // different-device prompt.
            Injection.getSharedPreference().put("isFeverWatchOffline", false);
            Injection.getSharedPreference().put("FeverWatchAddress", "");
            // isOffline parses as true only for "true", ignoring case. Any other text, including
            // an empty string, gives false.
            if(mBleControl.connect(device, Boolean.parseBoolean(isOffline), noofdatas)) {
                saveBleDevices(adv_name, address, "0");
                Constant.isFWConnected = true;
                db.open();
                if (db.getdeleteddeviceexist(device.getAddress()) > 1) {
                    db.deletedeleteddevice(device.getAddress());
                }
            }
        }
    }

    // Ask whether to connect to a FeverWatch other than the saved one
    private void showAnotherDeviceAlert(final BluetoothDevice device, final String dev_id, final String offlineenabled,
                                        final String noofdatas, final String dev_name) {
        // Dialogs must be built on the UI thread. This method may be reached from the device-list
        // callback, so the work is posted to the shared activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                // Theme_DeviceDefault_Light_Dialog is only used from API 21 up. Older releases get
                // the default builder theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(activity.getResources().getString(R.string.trytoconnectdifferentdevice))
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectWithFeverWatch(true, device, dev_name, dev_id, offlineenabled, noofdatas);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectWithFeverWatch(false, device, dev_name, dev_id, offlineenabled, noofdatas);
                            }
                        })
                        .setIcon(R.drawable.alert_icon)
                        .show();
            }
        });
    }

    //Update the latitude and longitude in server

	private static void updateLocationtoCloud() {

	    // Get the location of user and publish in cloud

		GPSTracker gps = new GPSTracker(activity);
		gps.getLocation();

		if (gps.canGetLocation()) {
			latitude = Double.toString(gps.getLatitude());
			longitude = Double.toString(gps.getLongitude());
			Log.d("latlong", latitude + "," + longitude);
			// Coordinates of exactly 0.0 in both fields are taken as "no fix" and not sent. A fix
			// with only one coordinate at 0.0 is still published.
			if(!latitude.equals("0.0") || !longitude.equals("0.0")) {
				String access_code = Injection.getSharedPreference().getString("acode");
				String device_id = getDeviceId_2();
				String epochTime = getEpochTime();
				// Nothing is published until an access code has been stored in preferences.
				if(access_code.length() != 0) {
					// Values are joined into the query string as they are, without URL encoding.
					// This assumes that pat_id, the codes and the timestamp hold only query-safe
					// characters.
					String url = Constant.cloudBaseUrl + Constant.updateLocationApi + pat_id + "&code=" + access_code + "&dcode=" + device_id + "&lat=" + latitude + "&longt=" + longitude + "&timestamp=" + epochTime;
					Log.d("locationurl", Constant.cloudBaseUrl + Constant.updateLocationApi);
					new PublishLocationtoCloud(url).execute();
				}
			}
		} else {
			// Without a location provider, the user is asked to open settings and nothing is sent.
			gps.showSettingsAlert();
		}
	}

	//Slidemenu set to the activity
	private void slideMenuSetup() {
		// Drawer
		drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
		drawerFragment.setDrawerListener(this);
		FragmentDrawer.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.d("drawerstate", "Slide" + String.valueOf(slideOffset));
				// Keeps the drawer drawn above the content on every slide step, so it doesn't
				// render behind other children.
				FragmentDrawer.mDrawerLayout.bringChildToFront(drawerView);
				FragmentDrawer.mDrawerLayout.requestLayout();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				Log.d("drawerstate", "Opened");
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				Log.d("drawerstate", "Closed");
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				Log.d("drawerstate", "SlideState" + String.valueOf(newState));
			}
		});
	}
	//BLE Scanning the device continuously in a loop

	private void scanOnLoop() {

		// The Handler binds to the looper of the calling thread, so this method must run on the
		// main thread for the BLE calls.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};
				if (hasPermissions(activity, permissions)) {
					if (checkLocation()) {
						if (checkBluetooth()) {
							mBleControl.scanAutoLeDevice(true, 0, getApplicationContext());
							// The loop reschedules only when permissions, location and Bluetooth
							// all pass. After a prompt or a refusal, scanning stops until this
							// method is called again.
							handler.postDelayed(this, 12000L);
						}
					} else {
						enableLocation();
					}
				} else {
					// Request code 6 is shared with scanOnAutoLoop, so a permission result can't
					// tell which loop made the request.
					ActivityCompat.requestPermissions(activity, permissions, 6);
				}
			}
		}, 12000L);
	}


	/**
	 * Same flow as scanOnLoop, but the first run and each later repeat come every 2 seconds
	 * instead of every 12.
	 */
	private void scanOnAutoLoop() {
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] permissions = new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};
				if (hasPermissions(activity, permissions)) {
					if (checkLocation()) {
						if (checkBluetooth()) {
							mBleControl.scanAutoLeDevice(true, 0, getApplicationContext());
							mHandler.postDelayed(this, 2000L);
						}
					} else {
						enableLocation();
					}
				} else {
					ActivityCompat.requestPermissions(activity, permissions, 6);
				}

			}
		}, 2000L);
	}

	private void bindServices() {
	    // Initializing BLE Devices Control
		mBleControl = BleController.getDefaultBleController(this);
        // Binding the services with devices
		mBleControl.bindService(this, 0);
		// Each index selects a separate device service on the controller. Binding order follows
		// this list, with 3 bound after 5.
		mBleControl.bindService(this, 1);
		mBleControl.bindService(this, 2);
		mBleControl.bindService(this, 4);
		mBleControl.bindService(this, 5);
		mBleControl.bindService(this, 3);
		mBleControl.bindService(this, 6);

	}

	/**
	 * Sends the location as a fire-and-forget GET request. The response body is returned only on
	 * HTTP 200 and is never used afterwards.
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
			String repsonse = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Only the connect timeout is set to 60 seconds, so a stalled read is not bounded
				// here.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
				HttpGet get = new HttpGet(url);
				get.setHeader("Content-Type", "application/json");
				HttpResponse httpResponse = httpClient.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					repsonse = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {

			}
			return repsonse;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

		}
	}

	private void enableLoc() {

		// The client and the settings check are created only once. Later calls do nothing, even if
		// location was turned off again.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {

						}
					})
					.build();
			googleApiClient.connect();

			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Asks for updates every 30 seconds but accepts them as often as every 5, at high
			// accuracy.
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);

			// Shows the enable-location dialog with no "never" option.
			builder.setAlwaysShow(true);

			PendingResult<LocationSettingsResult> result =
					LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					switch (status.getStatusCode()) {
						// Only RESOLUTION_REQUIRED is handled. Success and unchangeable settings
						// fall through silently.
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								// Show the dialog to turn on location
								status.startResolutionForResult(activity, 199);
							} catch (IntentSender.SendIntentException e) {
							}
							break;
					}
				}
			});
		}
	}

}
