/*
 * Shows the stored paired devices as a list and lets the user open a device's settings, add a
 * device or remove one. onCreate opens a DataBaseAdapter, calls getAllDevices and attaches a
 * Deviceadapter that reads its rows from Constant.devicelist. The same rebuild (getAllDevices, a
 * fresh one-column GridLayoutManager, a new Deviceadapter) runs again when an AddDevice screen
 * started with request code 501 returns, and after each confirmed removal. Row clicks route by
 * device type to selectSpoBpm or the Settings screen, and the delete icon goes through
 * showSensorRemoveAlert, which may unbond the Bluetooth device and fall back to
 * showSensorUnpairAlert. Static fields hold the current activity, adapter, layout manager and
 * dialogs, so the static showDeviceOptions and the listeners can reach them.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.textview.Reculartextview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * showProgressbar, hideProgressbar, showSnackBar, crashlyticsInitialization and mMyApp are used
 * unqualified and not declared here, so they come from BaseActivity or its ancestors.
 */
public class DeviceMaintenance extends BaseActivity {

    private RecyclerView mDeviceList;
    private Button btnAddDevice;
    /**
     * Static so the static showDeviceOptions and the row and dialog listeners can start activities
     * and build dialogs from it. It is set at the start of onCreate and cleared in onDestroy only
     * while it still points at the instance being destroyed.
     */
    private static Activity activity;
    /**
     * Replaced by a new Deviceadapter on every rebuild instead of being notified of changes.
     * setAdapter drops the previous adapter each time.
     */
    private static RecyclerView.Adapter mAdapter;
    /**
     * Despite the name, this is a GridLayoutManager with span count 1 and vertical orientation,
     * which lays the rows out as a single-column list. A new one is created for every rebuild.
     */
    private static GridLayoutManager linearLayoutManager;
    private Toolbar mToolbar;
    /**
     * Opened in onCreate and reused by onActivityResult and the removal handlers. The BP and BGM
     * removals delete through a second DataBaseAdapter created on the spot, and only use this one
     * for the existence check.
     */
    private DataBaseAdapter db;
    /**
     * Holds the chooser built by selectSpoBpm. Each call overwrites it with a newly created
     * dialog.
     */
    private static AlertDialog alertDialog;
    /**
     * Its button and key listeners are created before the dialog exists. They read this field when
     * they fire, and by then builder.create has already assigned it.
     */
    private static AlertDialog optionDialog;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_controll);
        // Assigned before anything else, so the DataBaseAdapter below and every listener that
        // reads the static field get this instance as their context.
        activity = this;
        findviewById();

        db = new DataBaseAdapter(activity);
        // The database is opened before getAllDevices runs. That query runs before the adapter is
        // attached, which is the same order every rebuild in this class follows.
        db.open();
        db.getAllDevices();
        crashlyticsInitialization();

        // Logs one PairedDeviceScreen event each time the activity is created, with the same fixed
        // item id and name values.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "PairedDeviceScreen");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PairedDeviceScreen");
        params.putString(FirebaseAnalytics.Param.VALUE, "PairedDeviceScreen");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PairedDeviceScreen");
        mFirebaseAnalytics.logEvent("PairedDeviceScreen", params);

        mToolbar.setTitle("Paired Devices");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.back_btn);
        // The toolbar's back arrow calls onBackPressed, so it behaves exactly like the system back
        // key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceMaintenance.this.onBackPressed();
            }
        });
        // First build of the list. Later rebuilds repeat these steps line for line, so a change to
        // how the list is set up must be made at every copy.
        mDeviceList.removeAllViews();
        mDeviceList.setHasFixedSize(false);
        linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
        mDeviceList.setLayoutManager(linearLayoutManager);

        mAdapter = new Deviceadapter();
        mDeviceList.setAdapter(mAdapter);

        // The add button only opens the chooser. The AddDevice screen it leads to is started for
        // result 501, and onActivityResult handles that result.
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeviceOptions();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 501, which both chooser buttons use, triggers a reload. resultCode is not
        // checked, so a cancelled AddDevice screen also rebuilds the list.
        if(requestCode == 501){

            // The progress indicator is shown and hidden around the synchronous reload within this
            // one call.
            showProgressbar(activity, getResources().getString(R.string.wait),0);

            // Same rebuild as in onCreate: query, fresh single-column layout manager, then a new
            // adapter bound to the current Constant.devicelist.
            db.getAllDevices();
            mDeviceList.removeAllViews();
            mDeviceList.setHasFixedSize(false);
            linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
            mDeviceList.setLayoutManager(linearLayoutManager);

            mAdapter = new Deviceadapter();
            mDeviceList.setAdapter(mAdapter);

            hideProgressbar();
        }
    }

    /**
     * Only delegates to the superclass. The toolbar's navigation listener also ends up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance, already stored by its own onCreate, from
        // being wiped when an older instance is destroyed afterwards.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the toolbar, the device list and the add button. It must run after setContentView and
     * before onCreate first uses these fields.
     */
    private void findviewById(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDeviceList = (RecyclerView) findViewById(R.id.list_devices);
        btnAddDevice = (Button)findViewById(R.id.btn_adddevice);

    }
    /**
     * Binds one row per entry of Constant.devicelist. It keeps no copy of the data, so the
     * activity builds a new instance whenever the list should show fresh data.
     */
    class Deviceadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private RecyclerView.LayoutManager mLayoutManager;
        private RecyclerView.Adapter mAdapter;
        private int valtab = 0;

        public Deviceadapter(){
        }

        private int lastPosition;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_item, parent, false);

            return new ViewHolderr(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only ever returns ViewHolderr.
            ViewHolderr mHolder = (ViewHolderr)holder;

            //set text to views
            final String dev_name = Constant.devicelist.get(position).get("devname");
            // Each entry is a string map read by the keys devname, devid, date, timestamp and
            // devtype. date and timestamp are only passed on to the removal dialog, and every
            // value is used with equals, so a missing key would throw.
            final String dev_id = Constant.devicelist.get(position).get("devid");
            final String date = Constant.devicelist.get(position).get("date");
            final String timestamp = Constant.devicelist.get(position).get("timestamp");
            final String dev_type = Constant.devicelist.get(position).get("devtype");

            // Read again on every bind, so each row reflects the connected addresses stored in
            // shared preferences at the moment it is bound. The code below treats an empty value
            // as no connected device.
            String FWConnectedAddress = Injection.getSharedPreference().getString("FWConnectedAddress");
            String SPOConnectedAddress = Injection.getSharedPreference().getString("SPOConnectedAddress");

            Log.d("spo2connectedaddress",SPOConnectedAddress);
            Log.d("fwconnectedaddress",FWConnectedAddress);

            // Type "5" rows get no settings icon, and the whole-row click below ignores them too,
            // so the delete icon is their only action.
            if(dev_type.equals("5")){
                mHolder.rel_settings.setVisibility(View.GONE);
            }else {
                mHolder.rel_settings.setVisibility(View.VISIBLE);
            }

            // The stored name "MEDXING-SpO2" is only shown as "LORVERIO SPO2". The comparisons
            // below still use the stored name, so such a row never receives a status background or
            // a sensor colour.
            if(dev_name.equals("MEDXING-SpO2")){
                mHolder.txt_devname.setText("LORVERIO SPO2");
            }else{
                mHolder.txt_devname.setText(dev_name);
            }

            // The status background and sensor colour are cleared first, so a recycled view shows
            // the online indicator only when the preference matches this row.
            mHolder.rel_status.setBackground(null);
            mHolder.relSensorColor.setBackground(null);
            // Only the two names compared here can get the online background. Every other name
            // keeps the cleared state set just above.
            if(dev_name.equals("LORVERIO SPO2")){
                // An empty preference leaves the background null. A non-empty preference that
                // differs from dev_id also leaves it null, because of the reset above.
                if(SPOConnectedAddress.length() == 0){
                    mHolder.rel_status.setBackground(null);
                }else{
                    if(SPOConnectedAddress.equals(dev_id)){
                        mHolder.rel_status.setBackgroundResource(R.drawable.onlineview);
                    }
                }

            }else if(dev_name.equals("LORVERIO FEVERWATCH")){

                // Same rule as the SPO branch, using the FW preference value instead.
                if(FWConnectedAddress.length() == 0){
                    mHolder.rel_status.setBackground(null);
                }else{
                    if(FWConnectedAddress.equals(dev_id)){
                        mHolder.rel_status.setBackgroundResource(R.drawable.onlineview);
                    }
                }

                // sensor colour is derived from the address character at index 15, as on the home
                // tile and in the scan list
                String lastChar = String.valueOf(dev_id.charAt(15));
                // Example: for dev_id "00:11:22:33:44:5A", index 15 is '5', the first hex digit of
                // the last octet, so the row gets fwbrown. Only uppercase hex digits are matched,
                // so a lowercase digit leaves the colour cleared. A dev_id shorter than 16
                // characters makes charAt throw StringIndexOutOfBoundsException.
                if(lastChar.equals("0") || lastChar.equals("1") || lastChar.equals("2")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fwblack);

                }else if(lastChar.equals("3") || lastChar.equals("4") || lastChar.equals("5")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fwbrown);

                }else if(lastChar.equals("6") || lastChar.equals("7")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fwred);

                }else if(lastChar.equals("8") || lastChar.equals("9")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fworange);

                }else if(lastChar.equals("A") || lastChar.equals("B")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fwgreen);

                }else if(lastChar.equals("C") || lastChar.equals("D")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fwblue);

                }else if(lastChar.equals("E") || lastChar.equals("F")){

                    mHolder.relSensorColor.setBackgroundResource(R.color.fwviolet);
                }
            }

            // The stored address is shown as it is, while the name above may have been replaced by
            // its display form.
            mHolder.txt_devid.setText(dev_id);

            //manage remove click
            mHolder.rel_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes every stored field on, so the removal handler has what
                    // insertdeletedmac records and the address it compares against bonded
                    // Bluetooth devices.
                    showSensorRemoveAlert(activity.getResources().getString(R.string.removealert), dev_name, dev_type, dev_id, date, timestamp);
                }
            });

            // Type "1" needs a further choice between the Settings types "1" and "2" through
            // selectSpoBpm. Every other type opens Settings with its own type string as the "type"
            // extra.
            mHolder.rel_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(dev_type.equals("1")) {
                        selectSpoBpm();
                    }else{
                        Intent i = new Intent(getApplicationContext(), Settings.class);
                        i.putExtra("type",dev_type);
                        startActivity(i);
                    }

                }
            });

            // Same routing as the settings icon, but it is skipped for type "5", whose settings
            // icon is also hidden above.
            mHolder.full_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!dev_type.equals("5")) {

                        if (dev_type.equals("1")) {
                            selectSpoBpm();
                        } else {
                            Intent i = new Intent(getApplicationContext(), Settings.class);
                            i.putExtra("type", dev_type);
                            startActivity(i);
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Read from Constant.devicelist on every call instead of being captured when the
            // adapter is built.
            return Constant.devicelist.size();
        }

        /**
         * Caches the row's views once per inflated layout, so binds do not repeat findViewById.
         * rel_item is looked up from lin_doc and full_item from lin_full.
         */
        class ViewHolderr extends RecyclerView.ViewHolder{

            public Reculartextview txt_devname,txt_devid;
            public LinearLayout rel_item,full_item;
            public RelativeLayout relSensorColor;
            public RelativeLayout rel_delete,rel_status,rel_settings;


            public ViewHolderr(View itemView){
                super(itemView);

                txt_devname = (Reculartextview)itemView.findViewById(R.id.device_name);
                txt_devid = (Reculartextview)itemView.findViewById(R.id.device_id);
                rel_item = (LinearLayout)itemView.findViewById(R.id.lin_doc);
                rel_delete = (RelativeLayout)itemView.findViewById(R.id.rel_delete);
                rel_status = (RelativeLayout)itemView.findViewById(R.id.rel_status);
                rel_settings = (RelativeLayout)itemView.findViewById(R.id.rel_settings);
                full_item = (LinearLayout)itemView.findViewById(R.id.lin_full);
                relSensorColor = (RelativeLayout)itemView.findViewById(R.id.rel_colorcode);
            }
        }
    }

    /**
     * Static, so it can be called without an instance. The dialog is built on
     * mMyApp.getCurrentActivity(), but the chosen AddDevice screen is started from the static
     * activity, so its 501 result reaches this screen's onActivityResult. Both must be non-null
     * when this runs.
     */
    public static void showDeviceOptions(){
        final Activity currentActivity = mMyApp.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        View layout = currentActivity.getLayoutInflater().inflate(R.layout.deviceoption_dialog, null);
        builder.setView(layout);
        Button glucobtn = (Button) layout.findViewById(R.id.btn_gluco);
        Button omronbtn = (Button) layout.findViewById(R.id.btn_omron);
        Button bpmbtn = (Button)layout.findViewById(R.id.btn_bpm);
        Button rpmbtn = (Button)layout.findViewById(R.id.btn_rpm);
        Button rox = (Button)layout.findViewById(R.id.btn_rox);
        Button bgmbtn = (Button)layout.findViewById(R.id.btn_bgm);
        Button bpbtn = (Button)layout.findViewById(R.id.btn_bp);


        Injection.getSharedPreference().getString("patid");
        glucobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AddDevice receives an int extra "type", 0 here and 1 for the other button. The
                // extras sent to Settings are strings.
                Intent intent = new Intent(activity, AddDevice.class);
                intent.putExtra("type",0);
                activity.startActivityForResult(intent, 501);

                // optionDialog is assigned further down before show, so it is already set by the
                // time any button can be clicked.
                optionDialog.dismiss();

            }
        });
        omronbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, AddDevice.class);
                intent.putExtra("type",1);
                activity.startActivityForResult(intent, 501);

                optionDialog.dismiss();

            }
        });

        optionDialog = builder.create();
        // Not cancelable, so touching outside the dialog does nothing. The key listener below
        // handles the back key itself.
        optionDialog.setCancelable(false);
        optionDialog.setTitle("Select Device...");
        optionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                // The listener dismisses on any back-key event and returns false, so the event is
                // not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    optionDialog.dismiss();

                return false;
            }
        });

        optionDialog.show();

    }

    /**
     * Used only for type "1" rows. It asks which of the two Settings screens to open, type "1" or
     * type "2", before starting Settings.
     */
    private void selectSpoBpm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.spobpmdialog, null);
        builder.setView(layout);
        builder.setTitle("iVital+");
        Button btnspo = (Button)layout.findViewById(R.id.btn_spo);
        Button btnbpm = (Button)layout.findViewById(R.id.btn_bpm);

        btnspo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Settings.class);
                // Settings always receives a string "type" extra, matching what the row listeners
                // pass for other device types.
                i.putExtra("type","1");
                startActivity(i);
            }
        });
        btnbpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Settings.class);
                i.putExtra("type","2");
                startActivity(i);
            }
        });


        // Kept in the static field, replacing the dialog from any earlier call.
        alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Asks for confirmation, then dispatches on the stored device name. The removeSpo2 and
     * removeFeverWatch branches remove the device through HomeActivity and record it with
     * insertdeletedmac. The BP and BGM branches delete the database row and try to unbond the
     * paired Bluetooth device. Any other name only closes the dialog. Each branch that finishes
     * ends with the same list rebuild as onCreate.
     */
    protected void showSensorRemoveAlert(String message, String dev_name, String dev_type, String dev_id, String date, String timestamp) {

        // Both branches build the same dialog. From API 21 on it uses the light device-default
        // dialog theme, and the later setIcon with the resource id replaces the drawable set
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new android.app.AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setTitle("iVital")
                    .setMessage(message)
                    .setIcon(getResources().getDrawable(R.drawable.alert_icon))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Both stored SpO2 names run the same steps, so a row shown under its
                            // display name is still removed.
                            if (dev_name.equals("LORVERIO SPO2")) {

                                HomeActivity.removeSpo2(dev_id);
                                showSnackBar("Removed Lorverio SPO2");

                                db.open();

                                db.insertdeletedmac(dev_name, dev_id, date, timestamp,dev_type);

                                // Clearing the three SPO keys means no remaining row can match
                                // SPOConnectedAddress in onBindViewHolder, so the rebuilt list
                                // shows no SpO2 row as online.
                                Injection.getSharedPreference().put("SPOConnectedAddress","");
                                Injection.getSharedPreference().put("SPOAddress","");
                                Injection.getSharedPreference().put("SPOConnectedBackgroundAddress","");

                                // The rebuild comes after the database and preference changes, so
                                // the new adapter binds against the updated state.
                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("MEDXING-SpO2")) {

                                // Identical to the branch above, for the other stored SpO2 name.
                                HomeActivity.removeSpo2(dev_id);
                                showSnackBar("Removed Lorverio SPO2");

                                db.open();

                                db.insertdeletedmac(dev_name, dev_id, date, timestamp,dev_type);

                                Injection.getSharedPreference().put("SPOConnectedAddress","");
                                Injection.getSharedPreference().put("SPOAddress","");
                                Injection.getSharedPreference().put("SPOConnectedBackgroundAddress","");

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("LORVERIO FEVERWATCH")){

                                // This branch does not touch the FW preference keys, so
                                // onBindViewHolder keeps comparing the stored FW address against
                                // any remaining rows.
                                HomeActivity.removeFeverWatch(dev_id);
                                showSnackBar("Removed Lorverio FeverWatch");

                                db.open();

                                db.insertdeletedmac(dev_name, dev_id, date, timestamp,dev_type);

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("LORVERIO BP")){

                                try {
                                    // The row is deleted only when getdeviceexist reports a count
                                    // above zero. If no row exists, nothing is deleted and the
                                    // unbond below still runs.
                                    if (db.getdeviceexist(dev_id) > 0) {
                                        DataBaseAdapter dbl = new DataBaseAdapter(activity);
                                        dbl.open().deletedevice(dev_id);
                                    }

                                } catch (Exception e) {
                                    // A database failure stops the handler here: the bond is kept
                                    // and the list is not rebuilt.
                                    Log.e("removedevice", "Unable to remove device", e);
                                    showSnackBar("Unable to remove Lorverio BP");
                                    return;
                                }

                                // Walks the bonded devices and unbonds only the one whose name
                                // passes isOmronBPM and whose address equals dev_id exactly, case
                                // included.
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                // The bonded set is copied into a list only so the loop can index
                                // it. The order follows the set's iterator.
                                List<BluetoothDevice> s = new ArrayList<BluetoothDevice>();

                                s.addAll(pairedDevices);

                                for (int i = 0; i < s.size(); i++) {
                                    Log.d("bondeditem", s.get(i).getName() + " ---- " + s.get(i).getAddress());
                                    BluetoothDevice btDevice = s.get(i);
                                    String bluetoothname = s.get(i).getName();
                                    String omacid = s.get(i).getAddress();

                                    if(bluetoothname != null && isOmronBPM(bluetoothname)) {
                                        if (dev_id.equals(omacid)) {
                                            // removeBond is hidden API, so it is called through reflection
                                            try {
                                                Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
                                                m.invoke(btDevice, (Object[]) null);
                                            } catch (Exception expt) {
                                                // If the reflective call fails, the user gets a
                                                // two-step prompt that ends in the system Bluetooth
                                                // settings screen.
                                                showSensorUnpairAlert("Do you want to unpair device? ", 0, bluetoothname);
                                            }
                                        }
                                    }

                                }

                                // This message is shown even when the unbond did not succeed.
                                showSnackBar("Successfully Removed Lorverio BP");

                                // The list is rebuilt whether or not any bonded device matched.
                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("LORVERIO BGM")){

                                // Same sequence as the BP branch. Only the bonded-device name
                                // filter and the snackbar texts differ.
                                try {
                                    if (db.getdeviceexist(dev_id) > 0) {
                                        DataBaseAdapter dbl = new DataBaseAdapter(activity);
                                        dbl.open().deletedevice(dev_id);
                                    }

                                } catch (Exception e) {
                                    Log.e("removedevice", "Unable to remove device", e);
                                    showSnackBar("Unable to remove Lorverio BGM");
                                    return;
                                }

                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                List<BluetoothDevice> s = new ArrayList<BluetoothDevice>();

                                s.addAll(pairedDevices);

                                for (int i = 0; i < s.size(); i++) {
                                    Log.d("bondeditem", s.get(i).getName() + " ---- " + s.get(i).getAddress());
                                    BluetoothDevice btDevice = s.get(i);
                                    String bluetoothname = s.get(i).getName();
                                    String omacid = s.get(i).getAddress();

                                    // contains is used, so a name with meter+ anywhere in it
                                    // qualifies. The address must still equal dev_id exactly.
                                    if(bluetoothname != null && bluetoothname.contains("meter+")) {
                                        if (dev_id.equals(omacid)) {
                                            try {
                                                Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
                                                m.invoke(btDevice, (Object[]) null);
                                            } catch (Exception expt) {
                                                showSensorUnpairAlert("Do you want to unpair device? ", 0, bluetoothname);
                                            }
                                        }
                                    }

                                }

                                showSnackBar("Successfully Removed Lorverio BGM");

                                // The rebuild follows the same order as every other branch.
                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        // "No" only closes the dialog and leaves the database, the preferences and
                        // the bond untouched.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.alert_icon)
                    .show();
        } else {
            // Counterpart for devices below API 21: the same handlers without the theme argument.
            // Any change to the removal steps must be made in both branches.
            new android.app.AlertDialog.Builder(activity)
                    .setTitle("iVital")
                    .setMessage(message)
                    .setIcon(getResources().getDrawable(R.drawable.alert_icon))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Mirrors the themed dialog's removeSpo2 branch step for step.
                            if (dev_name.equals("LORVERIO SPO2")) {

                                HomeActivity.removeSpo2(dev_id);
                                showSnackBar("Removed Lorverio SPO2");

                                db.open();

                                db.insertdeletedmac(dev_name, dev_id, date, timestamp,dev_type);

                                Injection.getSharedPreference().put("SPOConnectedAddress","");
                                Injection.getSharedPreference().put("SPOAddress","");
                                Injection.getSharedPreference().put("SPOConnectedBackgroundAddress","");

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("MEDXING-SpO2")) {

                                HomeActivity.removeSpo2(dev_id);
                                showSnackBar("Removed Lorverio SPO2");

                                db.open();

                                db.insertdeletedmac(dev_name, dev_id, date, timestamp,dev_type);

                                Injection.getSharedPreference().put("SPOConnectedAddress","");
                                Injection.getSharedPreference().put("SPOAddress","");
                                Injection.getSharedPreference().put("SPOConnectedBackgroundAddress","");

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("LORVERIO FEVERWATCH")){

                                // Mirrors the themed dialog's removeFeverWatch branch, which also
                                // leaves the FW keys in place.
                                HomeActivity.removeFeverWatch(dev_id);
                                showSnackBar("Removed Lorverio FeverWatch");

                                db.open();

                                db.insertdeletedmac(dev_name, dev_id, date, timestamp,dev_type);

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("LORVERIO BP")){

                                // Mirrors the themed BP branch: database delete, bonded-device
                                // walk, then rebuild.
                                try {
                                    if (db.getdeviceexist(dev_id) > 0) {
                                        DataBaseAdapter dbl = new DataBaseAdapter(activity);
                                        dbl.open().deletedevice(dev_id);
                                    }

                                } catch (Exception e) {
                                    Log.e("removedevice", "Unable to remove device", e);
                                    showSnackBar("Unable to remove Lorverio BP");
                                    return;
                                }

                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                List<BluetoothDevice> s = new ArrayList<BluetoothDevice>();

                                s.addAll(pairedDevices);

                                for (int i = 0; i < s.size(); i++) {
                                    Log.d("bondeditem", s.get(i).getName() + " ---- " + s.get(i).getAddress());
                                    BluetoothDevice btDevice = s.get(i);
                                    String bluetoothname = s.get(i).getName();
                                    String omacid = s.get(i).getAddress();

                                    if(bluetoothname != null && isOmronBPM(bluetoothname)) {
                                        if (dev_id.equals(omacid)) {
                                            try {
                                                Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
                                                m.invoke(btDevice, (Object[]) null);
                                            } catch (Exception expt) {
                                                showSensorUnpairAlert("Do you want to unpair device? ", 0, bluetoothname);
                                            }
                                        }
                                    }

                                }

                                showSnackBar("Successfully Removed Lorverio BP");

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            } else if(dev_name.equals("LORVERIO BGM")){

                                // Mirrors the themed BGM branch with the same meter+ name filter.
                                try {
                                    if (db.getdeviceexist(dev_id) > 0) {
                                        DataBaseAdapter dbl = new DataBaseAdapter(activity);
                                        dbl.open().deletedevice(dev_id);
                                    }

                                } catch (Exception e) {
                                    Log.e("removedevice", "Unable to remove device", e);
                                    showSnackBar("Unable to remove Lorverio BGM");
                                    return;
                                }

                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                List<BluetoothDevice> s = new ArrayList<BluetoothDevice>();

                                s.addAll(pairedDevices);

                                for (int i = 0; i < s.size(); i++) {
                                    Log.d("bondeditem", s.get(i).getName() + " ---- " + s.get(i).getAddress());
                                    BluetoothDevice btDevice = s.get(i);
                                    String bluetoothname = s.get(i).getName();
                                    String omacid = s.get(i).getAddress();

                                    if(bluetoothname != null && bluetoothname.contains("meter+")) {
                                        if (dev_id.equals(omacid)) {
                                            try {
                                                Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
                                                m.invoke(btDevice, (Object[]) null);
                                            } catch (Exception expt) {
                                                showSensorUnpairAlert("Do you want to unpair device? ", 0, bluetoothname);
                                            }
                                        }
                                    }

                                }

                                showSnackBar("Successfully Removed Lorverio BGM");

                                showProgressbar(activity, getResources().getString(R.string.wait),0);

                                db.getAllDevices();
                                mDeviceList.removeAllViews();
                                mDeviceList.setHasFixedSize(false);
                                linearLayoutManager = new GridLayoutManager(activity,1,GridLayoutManager.VERTICAL, false);
                                mDeviceList.setLayoutManager(linearLayoutManager);
                                mAdapter = new Deviceadapter();
                                mDeviceList.setAdapter(mAdapter);

                                hideProgressbar();

                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.alert_icon)
                    .show();
        }
    }

    /**
     * A two-step prompt. Type 0 asks whether to unpair and, on Yes, reopens itself with type 1.
     * Type 1 tells the user what to do and, on Yes, opens the system Bluetooth settings. Any other
     * type only dismisses on Yes. dev_name appears only in the second message.
     */
    protected void showSensorUnpairAlert(String message, final int type, final String dev_name) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new android.app.AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setTitle("iVital")
                    .setMessage(message)
                    .setIcon(getResources().getDrawable(R.drawable.alert_icon))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(type == 0){
                                showSensorUnpairAlert("Please select "+dev_name+" and upair it on following screen", 1,dev_name);
                            } else if(type == 1){
                                Intent intent = new Intent();
                                // The literal action string opens the system Bluetooth settings.
                                // The unqualified name Settings in this package refers to the
                                // app's own screen, not the platform class.
                                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.alert_icon)
                    .show();
        } else {
            // Below API 21 the same prompt is built without the theme argument, with the same
            // two-step logic.
            new android.app.AlertDialog.Builder(activity)
                    .setTitle("iVital")
                    .setMessage(message)
                    .setIcon(getResources().getDrawable(R.drawable.alert_icon))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(type == 0){
                                showSensorUnpairAlert("Please select "+dev_name+" and upair it on following screen", 1,dev_name);
                            } else if(type == 1){
                                Intent intent = new Intent();
                                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.alert_icon)
                    .show();
        }
    }

    /**
     * Uses contains, so either capitalization of the prefix counts anywhere in the name. For
     * example, "BLESmart_0001" and "BLEsmart_0001" match, while "blesmart_0001" does not.
     */
    private boolean isOmronBPM(String bluetoothname) {
        return bluetoothname.contains("BLESmart_") || bluetoothname.contains("BLEsmart_");
    }

}
