/*
 * Checks whether the GPS provider is on. If it is not, runs a Play services location settings
 * check for a high-accuracy request that the constructor builds once. turnGPSOn reports true to
 * the listener straight away when GPS is already on or the check passes, and false when the
 * settings cannot be resolved here. When the check can be resolved and the context is an Activity,
 * the system dialog is started and the listener is not called.
 */
package com.lorverio.ivital.Symptoms;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Turns GPS on: when it is off, asks Play services to show the system dialog; the answer comes
 * back to the activity's onActivityResult under Symptoms_Activity.GPS_REQUEST.
 */
public class GpsUtils {

    /**
     * The resolution dialog can be launched only when this is an Activity; any other context takes
     * the failure branch.
     */
    private final Context context;
    private final LocationManager locationManager;
    private final SettingsClient settingsClient;
    private final LocationSettingsRequest locationSettingsRequest;

    public GpsUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);
        // High accuracy with a 10 s interval and a 2 s fastest interval, so the settings check
        // asks for GPS-level location rather than network-only location.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(2 * 1000);
        locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
    }

    public void turnGPSOn(final onGpsListener listener) {
        // Fast path: with GPS already on, no Play services round trip is made.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (listener != null) {
                listener.gpsStatus(true);
            }
            return;
        }
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        if (listener != null) {
                            listener.gpsStatus(true);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Errors that are not an ApiException get -1, which never equals
                        // RESOLUTION_REQUIRED, so they take the else branch.
                        int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                        // The cast below relies on a RESOLUTION_REQUIRED ApiException being a
                        // ResolvableApiException. The listener is not called in this branch,
                        // including when the dialog cannot be started.
                        if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED && context instanceof Activity) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult((Activity) context, Symptoms_Activity.GPS_REQUEST);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i("GpsUtils", "Unable to show the location settings dialog");
                            }
                        } else {
                            Log.e("GpsUtils", "Location settings cannot be changed here: " + e.getMessage());
                            if (listener != null) {
                                listener.gpsStatus(false);
                            }
                        }
                    }
                });
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
