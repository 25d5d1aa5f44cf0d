/*
 * Launch screen that decides, once per visible start, whether to go straight to HomeActivity or to
 * offer an app update first. onResume reads the installed version name, sets up Firebase Remote
 * Config with bundled defaults and, when a connection is reported, fetches the remote VERSION,
 * FORCE and SHOWUPDATE keys. getcurrentstoreversion hands those keys to displayVersionMessage,
 * which uses compareVersion and shows either a blocking or a skippable update dialog. Each route
 * to HomeActivity copies the same seven patient values from shared preferences into extras, posts
 * the launch on mHandler after SPLASH_DELAY and finishes the splash. mStarted, mUpdateDialog and
 * the handler tie this flow to onStop and onDestroy.
 */
package com.lorverio.ivital;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;

public class SplashScreenActivity extends BaseActivity {
	/**
	 * Held as a field because the SKIP listener assigns it after the dialog is built, and an
	 * anonymous class can only assign a field, not a local.
	 */
	private Intent intent;
	private ImageView mAppLogoView;
	private TextView mAppNameView;
	/**
	 * Two seconds, in milliseconds, before any posted HomeActivity launch runs. Every route out of
	 * the splash uses this delay.
	 */
	private static final Long SPLASH_DELAY = 2000L;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private String currentVersion;
	/**
	 * Remote Config keys. VERSION is compared with the installed version, FORCE chooses the
	 * blocking dialog, and SHOWUPDATE decides whether any comparison happens.
	 */
	private static final String VERSION = "VERSION";
	private static final String FORCE = "FORCE";
	private static final String SHOWUPDATE = "SHOWUPDATE";
	/**
	 * Created while the activity is built, so its delayed launches run on the main thread. All
	 * pending posts are cleared through this one instance in onStop and onDestroy.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set on the first onResume so that returning from a dialog or a brief pause doesn't start a
	 * second fetch or launch. onStop clears it.
	 */
	private boolean mStarted;
	/**
	 * Kept so that onStop can tell whether an update dialog is still on screen.
	 */
	private AlertDialog mUpdateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);
		mAppLogoView = findViewById(R.id.iv_app_icon);
		mAppNameView = findViewById(R.id.tv_app_name);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fetch or delayed launch is already pending for this visible period, so another must
		// not be queued.
		if (mStarted) {
			return;
		}
		mStarted = true;

		try {
			// If this lookup fails, currentVersion stays null and compareVersion later throws on
			// split. displayVersionMessage catches that and falls back to goHomeDelayed.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// With developer mode off, the fetch in getcurrentstoreversion keeps its 3600-second cache
		// window.
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		// getString and getBoolean return these bundled defaults until fetched values are
		// activated.
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
		// Stored in Constant's static fields, where other code can read the last connection
		// result.
		Constant.cd = new ConnectionDetector(this);

		Constant.isInternetPresent = Constant.cd.isConnectingToInternet();
		if (Constant.isInternetPresent) {
			getcurrentstoreversion();
		} else {
			// Without a connection the remote check is skipped, and HomeActivity opens after the
			// delay with the stored patient extras.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					intent.putExtra("patname", Injection.getSharedPreference().getString("patname"));
					intent.putExtra("patdob", Injection.getSharedPreference().getString("patdob"));
					intent.putExtra("patid", Injection.getSharedPreference().getString("patid"));
					intent.putExtra("gen", Injection.getSharedPreference().getString("gen"));
					intent.putExtra("patdate", Injection.getSharedPreference().getString("patdate"));
					intent.putExtra("patuhid", Injection.getSharedPreference().getString("patuhid"));
					intent.putExtra("bedno", Injection.getSharedPreference().getString("bedno"));
					startActivity(intent);
					finish();
				}
			}, SPLASH_DELAY);
		}
	}

	/**
	 * Each view waits for its first layout and removes its listener so the animation runs once.
	 * Over 1000 ms, alpha goes from 0 to 1 within the first third. Scale goes 0.3, 1.05, 0.9, 1 at
	 * even steps, giving a small overshoot and settle.
	 */
	private void startAnimation() {
		ViewTreeObserver vto = mAppNameView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = mAppNameView.getViewTreeObserver();
				obs.removeOnGlobalLayoutListener(this);

				AnimatorSet animatorSet = new AnimatorSet();
				AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(mAppNameView, View.ALPHA, 0, 1, 1, 1));
				builder.with(ObjectAnimator.ofFloat(mAppNameView, View.SCALE_X, .3f, 1.05f, .9f, 1));
				builder.with(ObjectAnimator.ofFloat(mAppNameView, View.SCALE_Y, .3f, 1.05f, .9f, 1));
				animatorSet.setDuration(1000);
				animatorSet.start();
			}
		});

		ViewTreeObserver vto1 = mAppLogoView.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = mAppLogoView.getViewTreeObserver();
				obs.removeOnGlobalLayoutListener(this);

				AnimatorSet animatorSet = new AnimatorSet();
				AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(mAppLogoView, View.ALPHA, 0, 1, 1, 1));
				builder.with(ObjectAnimator.ofFloat(mAppLogoView, View.SCALE_X, .3f, 1.05f, .9f, 1));
				builder.with(ObjectAnimator.ofFloat(mAppLogoView, View.SCALE_Y, .3f, 1.05f, .9f, 1));
				animatorSet.setDuration(1000);
				animatorSet.start();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the splash drops the pending HomeActivity launch; the next onResume runs the
		// check again, unless the update dialog is still up.
		if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
			mHandler.removeCallbacksAndMessages(null);
			mStarted = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending launch so that no runnable starts HomeActivity after the splash is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Reads the seven patient values at call time and posts the HomeActivity launch after
	 * SPLASH_DELAY. It is used for the fallback routes: a failed fetch, an empty remote version,
	 * or an exception while deciding.
	 */
	private void goHomeDelayed() {
		final Intent in = new Intent(getApplicationContext(), HomeActivity.class);
		in.putExtra("patname", Injection.getSharedPreference().getString("patname"));
		in.putExtra("patdob", Injection.getSharedPreference().getString("patdob"));
		in.putExtra("patid", Injection.getSharedPreference().getString("patid"));
		in.putExtra("gen", Injection.getSharedPreference().getString("gen"));
		in.putExtra("patdate", Injection.getSharedPreference().getString("patdate"));
		in.putExtra("patuhid", Injection.getSharedPreference().getString("patuhid"));
		in.putExtra("bedno", Injection.getSharedPreference().getString("bedno"));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(in);
				finish();
			}
		}, SPLASH_DELAY);
	}

	/**
	 * Fetches the version keys; a successful fetch leads on to the update dialog or
	 * HomeActivity, a failed one to HomeActivity.
	 */
	private void getcurrentstoreversion() {
		// Seconds a previous successful fetch stays fresh. Within that window the fetch completes
		// from cache without contacting the server.
		long cacheExpiration = 3600;
		try {
			if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
				cacheExpiration = 0;
			}
			// The activity-scoped listener is removed when the activity stops, so a result
			// arriving after the user leaves is dropped. onStop has then reset mStarted, and the
			// next onResume fetches again.
			mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						// Activation must come before reading, or the getters still return earlier
						// active values or the bundled defaults.
						mFirebaseRemoteConfig.activateFetched();
						String onlineversion = mFirebaseRemoteConfig.getString(VERSION);
						boolean force = mFirebaseRemoteConfig.getBoolean(FORCE);
						boolean showupdate = mFirebaseRemoteConfig.getBoolean(SHOWUPDATE);
						Log.d("version", onlineversion + " , " + force + " , " + showupdate);
						// When SHOWUPDATE is false, the version comparison is skipped and
						// HomeActivity opens after the delay.
						if (showupdate) {
							displayVersionMessage(onlineversion, force);
						} else {
							final Intent in = new Intent(getApplicationContext(), HomeActivity.class);
							in.putExtra("patname", Injection.getSharedPreference().getString("patname"));
							in.putExtra("patdob", Injection.getSharedPreference().getString("patdob"));
							in.putExtra("patid", Injection.getSharedPreference().getString("patid"));
							in.putExtra("gen", Injection.getSharedPreference().getString("gen"));
							in.putExtra("patdate", Injection.getSharedPreference().getString("patdate"));
							in.putExtra("patuhid", Injection.getSharedPreference().getString("patuhid"));
							in.putExtra("bedno", Injection.getSharedPreference().getString("bedno"));

							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									startActivity(in);
									finish();
								}
							}, SPLASH_DELAY);
						}
					} else {
						goHomeDelayed();
					}
				}
			});

		} catch (Exception ex) {

		}
	}

	private void displayVersionMessage(String onlineversion, boolean force) {
		try {
			// With no remote version to compare, the code goes home instead of showing a dialog.
			if (onlineversion == null || onlineversion.isEmpty()) {
				goHomeDelayed();
				return;
			}
			Log.d("onlineversion", onlineversion);
			Log.d("currentversion", currentVersion);
			if (force) {
				// An empty or null remote version has already gone to HomeActivity above.
				if (onlineversion != null && !onlineversion.isEmpty()) {
					// The result is -1, 0 or 1. Any non-zero value shows the dialog, including a
					// local version newer than the remote one.
					int returnvalue = compareVersion(currentVersion, onlineversion);
					Log.d("version", String.valueOf(returnvalue));
					if (returnvalue != 0) {
						// The blocking dialog can't be cancelled, and both buttons finish the
						// splash, so HomeActivity is never reached from this dialog.
						mUpdateDialog = new AlertDialog.Builder(this)
								.setTitle("iVital+")
								.setMessage("New Version Available on PlayStore Please Update")
								.setCancelable(false)
								.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										Uri uri = Uri.parse("market://details?id=com.lorverio.ivital");
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										// NO_HISTORY keeps the store page off the back stack.
										// NEW_DOCUMENT with MULTIPLE_TASK opens it in its own
										// task, apart from this app's task.
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
												Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											// When no app handles the store scheme, the same
											// listing opens as a web page instead.
											startActivity(new Intent(Intent.ACTION_VIEW,
													Uri.parse("http://play.google.com/store/apps/details?id=com.lorverio.ivital")));
										}
										finish();
									}
								})
								.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								})
								.create();
						mUpdateDialog.show();
					} else {
						// The versions are equal, so the code continues to HomeActivity after the
						// delay.
						intent = new Intent(getApplicationContext(), HomeActivity.class);
						intent.putExtra("patname", Injection.getSharedPreference().getString("patname"));
						intent.putExtra("patdob", Injection.getSharedPreference().getString("patdob"));
						intent.putExtra("patid", Injection.getSharedPreference().getString("patid"));
						intent.putExtra("gen", Injection.getSharedPreference().getString("gen"));
						intent.putExtra("patdate", Injection.getSharedPreference().getString("patdate"));
						intent.putExtra("patuhid", Injection.getSharedPreference().getString("patuhid"));
						intent.putExtra("bedno", Injection.getSharedPreference().getString("bedno"));
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
								finish();
							}
						}, SPLASH_DELAY);
					}
				}

			} else {
				if (onlineversion != null && !onlineversion.isEmpty()) {
					int returnvalue = compareVersion(currentVersion, onlineversion);
					Log.d("version", String.valueOf(returnvalue));
					if (returnvalue != 0) {
						// The optional dialog can be cancelled, and SKIP leads to HomeActivity.
						// UPDATE opens the store the same way as the blocking dialog but doesn't
						// finish the splash.
						mUpdateDialog = new AlertDialog.Builder(this)
								.setTitle("iVital+")
								.setMessage("New Version Available on PlayStore Please Update")
								.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										Uri uri = Uri.parse("market://details?id=com.lorverio.ivital");
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
												Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											startActivity(new Intent(Intent.ACTION_VIEW,
													Uri.parse("http://play.google.com/store/apps/details?id=com.lorverio.ivital")));
										}

									}
								})
								.setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// SKIP posts the delayed launch and then dismisses. Once
										// the dialog is gone, onStop no longer sees it showing and
										// clears the post if the user leaves during the delay.
										intent = new Intent(getApplicationContext(), HomeActivity.class);
										intent.putExtra("patname", Injection.getSharedPreference().getString("patname"));
										intent.putExtra("patdob", Injection.getSharedPreference().getString("patdob"));
										intent.putExtra("patid", Injection.getSharedPreference().getString("patid"));
										intent.putExtra("gen", Injection.getSharedPreference().getString("gen"));
										intent.putExtra("patdate", Injection.getSharedPreference().getString("patdate"));
										intent.putExtra("patuhid", Injection.getSharedPreference().getString("patuhid"));
										intent.putExtra("bedno", Injection.getSharedPreference().getString("bedno"));
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												startActivity(intent);
												finish();
											}
										}, SPLASH_DELAY);
										dialog.dismiss();
									}
								})
								.create();
						mUpdateDialog.show();
					} else {
						intent = new Intent(getApplicationContext(), HomeActivity.class);
						intent.putExtra("patname", Injection.getSharedPreference().getString("patname"));
						intent.putExtra("patdob", Injection.getSharedPreference().getString("patdob"));
						intent.putExtra("patid", Injection.getSharedPreference().getString("patid"));
						intent.putExtra("gen", Injection.getSharedPreference().getString("gen"));
						intent.putExtra("patdate", Injection.getSharedPreference().getString("patdate"));
						intent.putExtra("patuhid", Injection.getSharedPreference().getString("patuhid"));
						intent.putExtra("bedno", Injection.getSharedPreference().getString("bedno"));
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
								finish();
							}
						}, SPLASH_DELAY);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while deciding falls back to the delayed HomeActivity launch. Examples
			// are a non-integer version part or a null installed version reaching compareVersion.
			Log.d("splashex", String.valueOf(e.getMessage()));
			goHomeDelayed();
		}
	}

	/**
	 * Compares dotted numeric versions part by part, treating missing trailing parts as 0. It
	 * returns -1 when versionCurrent is older, 1 when newer and 0 when equal. "1.9" against "1.10"
	 * gives -1 at index 1, because 9 < 10. "1.2" against "1.2.0" reaches index 2, where only the
	 * online side has a part and it is 0, so the result is 0. A non-integer part makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int compareVersion(String versionCurrent, String versionOnline) {

		String[] vals1 = versionCurrent.split("\\.");
		String[] vals2 = versionOnline.split("\\.");
		int i = 0;
		while (i < vals1.length || i < vals2.length) {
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
			} else if (i < vals2.length) {
				if (Integer.parseInt(vals2[i]) != 0) {
					return -1;
				}
			}
			i++;
		}
		// every significant ordinal is the same
		return 0;
	}

	/**
	 * Model name and manufacturer come straight from the platform's Build fields.
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceManufacture() {
		return Build.MANUFACTURER;
	}

	public static int getOsVersion() {
		return -1;
	}

}
