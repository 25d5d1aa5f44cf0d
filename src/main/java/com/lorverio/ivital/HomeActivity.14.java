package com.lorverio.ivital;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.ManualSearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeActivity extends BaseActivity
		implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
		GoogleApiClient.ConnectionCallbacks {



	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
		try {


			// Only permissions[0] is inspected for the rationale and never-ask-again checks, so a
			// multi-permission request is judged by its first entry alone.
			if (permissions.length != 0) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						permissions[0])) {
					Log.d("Permission","Denaid");
				} else {
					int permissionCheck = ActivityCompat.checkSelfPermission(this,
							permissions[0]);
					// The rationale is false both for a fresh grant and for a permanent denial;
					// checking the grant status here tells the two apart.
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						Log.d("Permission","allowd");
					} else {
						// user has ticked never ask again
						Log.e("set to never ask again", java.lang.String.valueOf(permissions));

						Log.d("Permission","neveraskedagainclicked");
						// Reached when the first permission is still denied and the system will no
						// longer show its own prompt.
						showPermissionAlert(
								activity.getResources().getString(R.string.enablepermission),
								activity
						);
					}
				}

				// The request code decides the follow-up action: 3 is location plus storage, 2
				// makes directories, 4 and 5 also create CSV files, and 6 restarts scanning. Only
				// codes 3 and 6 depend on the grant result; for 2, 4 and 5 the work runs even if
				// the user denied.
				if (requestCode == 3) {

					// Only grantResults[0] is tested; the hasPermissions calls below re-check each
					// pair, so location and storage are handled on their own.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						if (HomeActivity.hasPermissions(HomeActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION,
								android.Manifest.permission.ACCESS_FINE_LOCATION)) {
							updateLocationtoCloud();
						}
						if (HomeActivity.hasPermissions(HomeActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							makeDirectories();
						}
					}

				} else if (requestCode == 2) {


					makeDirectories();

				} else if (requestCode == 4) {
					// Directories come first so the CSV files below have a folder to go into; the
					// files are created for indexes 1 to 6 in turn.
					makeDirectories();
					createCsvFile(1);
					createCsvFile(2);
					createCsvFile(3);
					createCsvFile(4);
					createCsvFile(5);
					createCsvFile(6);
				} else if (requestCode == 5) {

					makeDirectories();
					createCsvFile(0);
				}
				else if (requestCode == 6) {
					scanOnLoop();
				}
			}

		} catch (Exception ex) {
			// Exception.getMessage can return null, and Log.d then throws on a null message.
			Log.d("Excpermission",ex.getMessage());
		}
	}




	/**
	 * The dialog is built on the UI thread because this can be called from a background or BLE
	 * callback. alertType selects what Accept and No do, and other values just close the dialog.
	 */
	public void showPermissionAlert(final java.lang.String msg, final java.lang.String extra, final int alertType) {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void run() {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= 21) {
					builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
				} else {
					builder = new AlertDialog.Builder(activity);
				}
				builder.setTitle(activity.getResources().getString(R.string.app_name))
						.setMessage(msg)
						.setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))

						.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (alertType == Constant.bluetoothSerivicesEnable) {
									setBluetooth(true);
								}
								else if(alertType == Constant.locationSerivicesEnable){
									checkLocation();

									// A runtime permission request only applies from API 23 (M);
									// earlier versions grant at install time.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


										requestPermissions(new java.lang.String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
												Manifest.permission.ACCESS_FINE_LOCATION});


									}
								}


							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (alertType == Constant.bluetoothSerivicesEnable) {
							BaseActivity.showMessage(getResources().getString(R.string.bluetoothServicesnot), -1, activity);
						}
						else if(alertType == Constant.locationSerivicesEnable){
							BaseActivity.showMessage(getResources().getString(R.string.locationServicesnot), -1, activity);
						}

						dialog.dismiss();
					}
				}).setIcon(R.drawable.alert_icon).show();

			}
		});
	}






	private static final java.lang.String VERSION = "VERSION";
	public static DataBaseAdapter db;
	public static ArrayList<BluetoothDevice> mBtAllDevices = new ArrayList<BluetoothDevice>();

	public static ArrayList<java.lang.String> mBtAllDevicesValues = new ArrayList<java.lang.String>();
	private static SharedPreferences mSharedPreferences;



	public static DeviceListAdapter mBtDevicesAdapter;
	private ManualSearchDevicesDialog mManualSearchDialog;

	private static java.lang.String latitude="0.0";
	private static java.lang.String longitude="0.0";

	private static Activity activity;
	private BleController mBleControl;


	private java.lang.String currentVersion;


	private FirebaseRemoteConfig mFirebaseRemoteConfig;


	/**
	 * Paired devices are sorted by name: a name accepted by isOmronBPM is saved as type "5" and a
	 * name containing "meter+" as "4"; others are skipped. getName can return null, and contains
	 * then throws on a null name.
	 */
	private void getPairedDevicesList() {
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();


		List<BluetoothDevice> refinedList = new ArrayList<BluetoothDevice>();
		refinedList.addAll(bondedDevices);
		java.lang.String name,address;
		for (int i = 0; i < refinedList.size(); i++) {
			Log.d("bondeditem", refinedList.get(i).getName()+" ---- "+refinedList.get(i).getAddress());
			name = refinedList.get(i).getName();
			address = refinedList.get(i).getAddress();
			if(isOmronBPM(name)){
				saveBleDevices("LORVERIO BP", address, "5");
			}
			else if(name.contains("meter+")){
				saveBleDevices("LORVERIO BGM", address, "4");
			}

		}
	}

	private void showManualDeviceList(){
		mBtDevicesAdapter = new DeviceListAdapter(this, mBtAllDevices);
		mManualSearchDialog = new ManualSearchDevicesDialog(this, mBtDevicesAdapter){

			@Override
			public void onSearchButtonClicked() {

				mBtAllDevices.clear();
				mBtAllDevicesValues.clear();
				mBtDevicesAdapter.notifyDataSetChanged();

				mBleControl.scanAutoLeDevice(true,1, getApplicationContext());
			}

			@Override
			public void onClickDeviceItem(int pos) {
				BluetoothDevice device = mBtAllDevices.get(pos);
				// Each entry in mBtAllDevicesValues is "offline/count" at the same index as its
				// device in mBtAllDevices, so both lists must be cleared and filled together. With
				// no '/', noofdatas stays "".
				java.lang.String[] output = mBtAllDevicesValues.get(pos).split("/");

				java.lang.String offlineenabled = output[0];

				java.lang.String noofdatas = "";

				if(output.length>1) {
					noofdatas = output[1];
				}
				mSharedPreferences = Application.getInstance().getApplicationContext()
						.getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE);
				boolean isFeverWatchMonitor = mSharedPreferences.getBoolean("fw_monitor", true);
				boolean isSpoMonitor = mSharedPreferences.getBoolean("spo_monitor", true);
				mSharedPreferences.getBoolean("rr_monitor", true);
				mSharedPreferences.getBoolean("kg_monitor", true);

				java.lang.String name = device.getName();
				java.lang.String address = device.getAddress();

				if (name.length() != 0) {
					if (name.equals("LORVERIO FEVERWATCH")) {
						if (isFeverWatchMonitor) {
							// The stored address is read before it and the offline flag are reset
							// below. A different, non-empty stored address means another
							// FeverWatch was paired before, so the user is asked before switching.
							java.lang.String storedfwaddress = mSharedPreferences.getString("FeverWatchAddress", "");
							mSharedPreferences.getBoolean("isFeverWatchOffline", false);
							Injection.getSharedPreference().put("isFeverWatchOffline", false);
							Injection.getSharedPreference().put("FeverWatchAddress", "");
							if (!storedfwaddress.equals(address) && storedfwaddress.length() != 0) {
								showAnotherDeviceAlert(device, address,offlineenabled,noofdatas,name);
							} else {
								connectWithFeverWatch(true, device,name,address,offlineenabled,noofdatas);
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable FeverWatch Monitor in Settings" , Constant.settingmainactivity,HomeActivity.activity);
							dismiss();
						}
					} else if(name.equals("MEDXING-SpO2")) {
						if (isSpoMonitor) {
							if (mBleControl.connect(device, false, "")) {
								saveBleDevices("LORVERIO SPO2", address, "1");

								Constant.isSpoConnected = true;
								db.open();
								// The deleted-device record is removed only when the count is
								// above 1; a single match stays.
								if(db.getdeleteddeviceexist(device.getAddress()) > 1){
									db.deletedeleteddevice(device.getAddress());
								}
							}
							dismiss();
						} else {
							BaseActivity.showMessage("Please Enable SPO2 Monitor in Settings" , Constant.settingmainactivity,HomeActivity.activity);
							dismiss();
						}
					}

				}
			}

		};

		mManualSearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Cleared on any dismiss, whether by selection, message or back, so the list can
				// be shown again.
				Constant.isSearchListshown = false;
			}
		});
	}


	/**
	 * Sets latitude and longitude to the string "-1.0" when no last-known fix exists (a null
	 * Location), otherwise "0.0" remains only until the first call. A null provider from
	 * getBestProvider makes requestLocationUpdates throw.
	 */
	private static void getLocation() {
		LocationManager locationManager = (LocationManager)
				activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		java.lang.String bestProvider = locationManager.getBestProvider(criteria, true);
		locationManager.getLastKnownLocation(bestProvider);

		// The listener does nothing; registering it only asks the provider for fresh fixes so that
		// a later getLastKnownLocation is less likely to be null.
		locationManager.requestLocationUpdates(bestProvider, 0, 0, new LocationListener() {

			@Override
			public void onStatusChanged(java.lang.String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(java.lang.String provider) {

			}

			@Override
			public void onProviderDisabled(java.lang.String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {

			}
		});
		Location loc = locationManager.getLastKnownLocation(bestProvider);
		try {
			latitude = java.lang.String.valueOf(loc.getLatitude());
			longitude = java.lang.String.valueOf( loc.getLongitude()) ;
			Log.d("latlongi1",latitude+" , "+longitude);
		} catch (NullPointerException e) {
			latitude = java.lang.String.valueOf(-1.0);
			longitude = java.lang.String.valueOf(-1.0);
			Log.d("latlongi2",latitude+" , "+longitude);
		}


	}

	public static void showRegisterMessage(final java.lang.String msg, final int intentClass, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void run() {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= 21) {
					builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
				} else {
					builder = new AlertDialog.Builder(activity);
				}
				builder.setTitle("iVital+")
						.setMessage(msg)
						.setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (intentClass != -1) {
									if (intentClass == Constant.settingmainactivity) {
										Intent intent = new Intent(activity, SettingMain.class);
										activity.startActivity(intent);
									} else if (intentClass == Constant.registeractivity) {
										Constant.cd = new ConnectionDetector(activity);
										// get Internet status
										Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
										if (Constant.isInternetPresent) {
											Intent intent = new Intent(activity, PhoneNumberActivity.class);
											activity.startActivity(intent);
										} else {
											Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
										}
									} else if (intentClass == Constant.accesscodeactivity) {
										Intent intent = new Intent(activity, AccesscodeRegister.class);
										activity.startActivity(intent);
									} else if (intentClass == Constant.homeactivity) {
										// App data and preferences are wiped, then the splash
										// screen starts after 1 * 1000 ms = 1 second, which leaves
										// time for the clear to finish.
										Application.getInstance().clearApplicationData();
										Application.getInstance().getApplicationContext()
												.getSharedPreferences("com.lorverio.ivital", Context.MODE_PRIVATE)
												.edit().clear().apply();

										new Handler().postDelayed(new Runnable() { public void run() {
											Intent intent = new Intent(activity, SplashScreenActivity.class);
											activity.startActivity(intent);
											activity.finish();
										}
										}, 1 * 1000);

									}
								}

								dialog.dismiss();
							}
						}).setIcon(R.drawable.alert_icon).show();

			}
		});
	}





	private void getcurrentstoreversion(){


		try {

			// fetch every hour in normal mode
			long cacheExpiration = 3600;

			// If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
			// retrieve values from the service.
			if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
				cacheExpiration = 0;
			}

			mFirebaseRemoteConfig.fetch(cacheExpiration)
					.addOnCompleteListener(this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							if (task.isSuccessful()) {

								// After config data is successfully fetched, it must be activated before newly fetched
								// values are returned.
								mFirebaseRemoteConfig.activateFetched();


								// VERSION is the remote key name, compared against currentVersion,
								// which must be set before this callback runs or
								// displayVersionMessage fails.
								java.lang.String latestAppVersion=mFirebaseRemoteConfig.getString(VERSION);
								boolean forcestoreupdate=mFirebaseRemoteConfig.getBoolean("FORCE");
								boolean showupdatemessage=mFirebaseRemoteConfig.getBoolean("SHOWUPDATE");



								if(showupdatemessage){

									displayVersionMessage(latestAppVersion,forcestoreupdate);

								}

							}



						}
					});


		}
		catch (Exception e){

		}
	}

	private void displayVersionMessage(java.lang.String latestAppVersion,boolean forcestoreupdate) {
		try {

			Log.d("onlineversion",latestAppVersion);
			Log.d("currentversion",currentVersion);

			if(!forcestoreupdate){
				if((latestAppVersion != null) && (!latestAppVersion.isEmpty())){
					int zx = compareVersion(currentVersion, latestAppVersion);
					Log.d("version", java.lang.String.valueOf(zx));
					// Any difference shows the prompt, including when the installed version is
					// newer than the remote one (a result of 1), not only when it is older.
					if(zx != 0) {
						Dialog notifyDialog = new AlertDialog.Builder(this)
								.setTitle("iVital+")
								.setMessage("New Version Available on PlayStore Please Update")
								.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										Uri uri = Uri.parse("market://details?id=com.lorverio.ivital");
										Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
										myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
												Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										try {
											startActivity(myAppLinkToMarket);
										} catch (ActivityNotFoundException e) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lorverio.ivital")));
										}

									}
								})
								.setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
								.create();
						notifyDialog.show();

					}

				}
			}
			else{
				// In this branch the dialog cannot be cancelled and both buttons finish the
				// activity, so after a mismatch the user can only leave the screen.
				if((latestAppVersion != null) && (!latestAppVersion.isEmpty())){
					int zx = compareVersion(currentVersion, latestAppVersion);
					Log.d("version", java.lang.String.valueOf(zx));
					if(zx != 0) {
						Dialog notifyDialog = new AlertDialog.Builder(this)
								.setTitle("iVital+")
								.setMessage("New Version Available on PlayStore Please Update")
								.setCancelable(false)
								.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										Uri uri = Uri.parse("market://details?id=com.lorverio.ivital");
										Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
										myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
												Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										try {
											startActivity(myAppLinkToMarket);
										} catch (ActivityNotFoundException e) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lorverio.ivital")));
										}

										// Runs after the store is launched, or after the browser
										// fallback, so this screen is gone when the user comes
										// back.
										finish();

									}
								})
								.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										finish();
									}
								})
								.create();
						notifyDialog.show();

					}
				}
			}




		}
		catch (Exception e){
			Log.d("splashex",e.getMessage());
		}
	}

	/**
	 * Returns -1, 0 or 1 by comparing dot-separated numeric parts left to right, so "1.2" against
	 * "1.2.0" gives 0 and "1.10" against "1.9" gives 1 because parts compare as integers, not
	 * text. Any non-numeric part, such as "1.2-beta", makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int compareVersion(java.lang.String version1, java.lang.String version2) {
		java.lang.String[] vals1 = version1.split("\\.");
		java.lang.String[] vals2 = version2.split("\\.");
		// compare part by part; a part missing in one version counts as zero
		for (int i = 0; i < vals1.length || i < vals2.length; i++) {
			if (i < vals1.length && i < vals2.length) {
				if (Integer.parseInt(vals1[i]) < Integer.parseInt(vals2[i])) {
					return -1;
				}
				if (Integer.parseInt(vals1[i]) > Integer.parseInt(vals2[i])) {
					return 1;
				}
			} else if (i < vals1.length) {
				if (Integer.parseInt(vals1[i]) != 0) {
					return 1;
				}
			} else if (i < vals2.length && Integer.parseInt(vals2[i]) != 0) {
				return -1;
			}
		}
		return 0;
	}


	/**
	 * With epoc true the view blinks forever until called again with false, which stops the
	 * animation and hides the view with GONE, so it takes up no layout space.
	 */
	protected static void blink(final View component, boolean epoc) {
		new Handler();
		if (epoc) {
			try {
				Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.blink);

				anim1.setRepeatCount(Animation.INFINITE);
				component.startAnimation(anim1);

			} catch (Exception c) {

			}
		}
		else {
			component.clearAnimation();
			component.setVisibility(View.GONE);
		}

	}



}
