/*
 * Guides the user through pairing a glucose meter or blood pressure monitor. The "type" extra
 * picks the title, device image and instruction texts, and shows the pin image for type 0 but
 * hides it for type 1. On every resume the screen checks location permissions, then location, then
 * Bluetooth, and only when all pass does it start the BLE handler singleton and register two
 * receivers for measurement broadcasts. If permission is still missing, the permission callback
 * repeats that start after the request-9 dialog. Step rows and status text live in static fields,
 * and onDestroy clears them and unregisters the receivers.
 */
package com.lorverio.ivital;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.acgluco.BluetoothHandlerControl;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurement;
import com.lorverio.ivital.ble.acgluco.GlucoseMeasurementUnit;
import com.lorverio.ivital.textview.Reculartextview;
import com.welie.blessed.BluetoothPeripheral;

import java.util.Locale;

public class AddDevice extends BaseActivity {
    private ImageView ivDevicePin, ivDeviceGif;

    private Toolbar mToolbar;
    /**
     * Static so other classes can toggle the pairing and paired step rows; they point at this
     * activity's views until another instance runs findviewbyid or this one is destroyed.
     */
    public static RelativeLayout rlPinImage, rlPairing1, rlPairing2, rlPairing3, rlPaired1, rlPaired2, rlPaired3;
    public static Reculartextview  tvPinEnter, tvTurnoff, tvLongPress,tvConnectionStatus;




    private Activity activity;

    /**
     * Set by registerAppReceiver and read in onDestroy, which unregisters the receivers only when
     * this is true.
     */
    private boolean receiversRegistered;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddevice_main);
        // Kept so the listeners and helper calls below can pass this activity as a context.
        activity = this;

        // Must run before the toolbar and text views are touched below, because it assigns them;
        // it also hides all six step rows.
        findviewbyid();
     // The launching intent must carry extras. A missing "type" key reads as 0 and selects the
     // glucose branch, while any value other than 0 or 1 leaves the title "Add Devices" and the
     // layout's own texts.
     int  type=getIntent().getExtras().getInt("type");
        mToolbar.setTitle("Add Devices");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.back_btn);

        // Routes the arrow through onBackPressed so it behaves like the system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (type==0){
            mToolbar.setTitle("Accu-Check Instant");
            Glide.with(this)
                    .load(R.drawable.accuconnect)
                    .into(ivDeviceGif);
            rlPinImage.setVisibility(View.VISIBLE);

            // The turn-off and long-press strings are parsed as HTML so their markup renders; the
            // pin text is set as plain text.
            tvTurnoff.setText(Html.fromHtml(getString(R.string.turnoffdevice)));
            tvLongPress.setText(Html.fromHtml(activity.getResources().getString(R.string.longpressinstruction)));
            tvPinEnter.setText(activity.getResources().getString(R.string.glucopinpairing));



        }else if(type==1){
            mToolbar.setTitle("Omron BP Monitor");
            Glide.with(this)
                    .load(R.drawable.omronconnect)
                    .into(ivDeviceGif);
            rlPinImage.setVisibility(View.GONE);

            tvTurnoff.setText(Html.fromHtml(getString(R.string.turnoffdevice)));
            tvLongPress.setText(Html.fromHtml(activity.getResources().getString(R.string.longpressinstructionbp)));
            tvPinEnter.setText(activity.getResources().getString(R.string.omronbppairing));

        }

    }

    private void findviewbyid() {
        tvTurnoff = (Reculartextview) findViewById(R.id.tv_turnoff);
        rlPinImage = (RelativeLayout) findViewById(R.id.rl_pinimage);

        rlPairing1 = (RelativeLayout) findViewById(R.id.rl_pairingline1);
        rlPairing2 = (RelativeLayout) findViewById(R.id.rl_pairingline2);
        rlPairing3 = (RelativeLayout) findViewById(R.id.rl_pairingline3);
        rlPaired1 = (RelativeLayout) findViewById(R.id.rl_pairedline1);
        rlPaired2 = (RelativeLayout) findViewById(R.id.rl_pairedline2);
        rlPaired3 = (RelativeLayout) findViewById(R.id.rl_pairedline3);

        // Each create starts with every pairing and paired row hidden, so a re-created screen
        // shows no step until other code reveals one.
        rlPairing1.setVisibility(View.GONE);
        rlPairing2.setVisibility(View.GONE);
        rlPairing3.setVisibility(View.GONE);
        rlPaired1.setVisibility(View.GONE);
        rlPaired2.setVisibility(View.GONE);
        rlPaired3.setVisibility(View.GONE);

        tvConnectionStatus=(Reculartextview) findViewById(R.id.tv_connectionstatus);
        ivDevicePin = (ImageView) findViewById(R.id.iv_devicepin);

        tvLongPress = (Reculartextview) findViewById(R.id.tv_pressslong);

        tvPinEnter = (Reculartextview) findViewById(R.id.tv_pintxt);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        ivDeviceGif = (ImageView) findViewById(R.id.iv_devicegif);
    }





    @Override
    protected void onResume() {
        super.onResume();
        String[] reqPermissions = new String[2];
        reqPermissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
        reqPermissions[1] = Manifest.permission.ACCESS_FINE_LOCATION;

        // Permissions are checked first; request code 9 is the one onRequestPermissionsResult
        // tests before starting the handler.
        if (!hasPermissions(activity, reqPermissions)) {
            ActivityCompat.requestPermissions(activity, reqPermissions, 9);
        } else if (!checkLocation()) {
            enableLocation();
        } else if (!checkBluetooth()) {

        } else {
            Log.d("pairble","initble");
            initBluetoothHandler();
            // Only broadcasts whose action equals these strings reach the receivers below.
            registerAppReceiver(glucoseDataReceiver, new IntentFilter("blessed.measurement.glucose"));
          registerAppReceiver(bloodPressureDataReceiver, new IntentFilter("blessed.measurement.bloodpressure"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The static views are cleared only while they still belong to this screen.
        if (rlPinImage == findViewById(R.id.rl_pinimage)) {
            rlPinImage = rlPairing1 = rlPairing2 = rlPairing3 = rlPaired1 = rlPaired2 = rlPaired3 = null;
            tvPinEnter = tvTurnoff = tvLongPress = tvConnectionStatus = null;
        }
        super.onDestroy();
        // Receivers are unregistered only if they were registered, since permission may still
        // have been pending at destroy.
        if (receiversRegistered) {
            unregisterReceiver(glucoseDataReceiver);
           unregisterReceiver(bloodPressureDataReceiver);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        try {
            // An empty permissions array means the request was cancelled, and then nothing is
            // done.
            if (permissions.length != 0) {
                // This returns true after a plain denial but false both when the permission is
                // granted and after "never ask again", so the else branch checks the grant to tell
                // those two apart; only the first permission is examined.
                if (ActivityCompat.shouldShowRequestPermissionRationale(AddDevice.this, permissions[0])) {
                    Log.d("Permission", "Denaid");
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permission", "allowd");
                    } else {
                        Log.e("set to never ask again", String.valueOf(permissions));
                        Log.d("Permission", "neveraskedagainclicked");
                        // Reached when the permission is denied and no rationale may be shown, so
                        // the user can only grant it from settings.
                        showPermissionAlert(activity.getResources().getString(R.string.enablepermission), activity);
                    }
                }

                // The handler starts and receivers register after the request-9 dialog only when
                // permission, location and Bluetooth checks all pass.
                if (requestCode == 9 && hasPermissions(activity, permissions) && checkLocation() && checkBluetooth()) {
                    initBluetoothHandler();
                    registerAppReceiver(glucoseDataReceiver, new IntentFilter("blessed.measurement.glucose"));
                  registerAppReceiver(bloodPressureDataReceiver, new IntentFilter("blessed.measurement.bloodpressure"));
                }

            }
        } catch (Exception e) {
            Log.d("Excpermission", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The measurements are broadcast by this app's BLE handler, so on API 33 and above the
     * receivers are registered as not exported, and below it take only senders with the app's
     * permission.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Set before registering, so onDestroy will attempt to unregister as soon as any
        // registration has been attempted.
        receiversRegistered = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Constant.appBroadcastPermission, null);
        }
    }

    private void initBluetoothHandler() {
        // Called only to create or fetch the handler singleton; the returned instance is not kept.
        BluetoothHandlerControl.getInstance(this);
    }


    private BluetoothPeripheral getPeripheral(final String peripheralAddress) {
        // Looks the peripheral up by address through the handler's central.
        return BluetoothHandlerControl.getInstance(getApplicationContext()).central.getPeripheral(peripheralAddress);
    }


    private final BroadcastReceiver bloodPressureDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private final BroadcastReceiver glucoseDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String peripheralAddress = intent.getStringExtra("blessed.measurement.peripheral");
            BluetoothPeripheral peripheral = getPeripheral(peripheralAddress);

            // Null when the broadcast carries no such extra, and in that case nothing is logged.
            GlucoseMeasurement bgm = (GlucoseMeasurement) intent.getSerializableExtra("blessed.measurement.glucose.extra");
            if (bgm != null) {
                float concentration = bgm.value;
                // Locale.ENGLISH fixes the decimal point, so a value of 98.26 becomes "98.3"
                // rather than "98,3" on a device set to a comma locale.
                String concentrationString = String.format(Locale.ENGLISH, "%.1f", bgm.value);
                // Any unit other than MmolPerLiter is labelled mg/dL.
                String unitString =  (bgm.unit == GlucoseMeasurementUnit.MmolPerLiter) ? "mmol/L" : "mg/dL";
                Log.d("glucometerval", String.valueOf(concentration));
            }
        }
    };


}
