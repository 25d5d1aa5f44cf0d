package com.lorverio.ivital;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.ble.BluetoothLeSpoService;
import com.lorverio.ivital.ble.BluetoothLetempService;
import com.lorverio.ivital.dialog.DeviceListAdapter;
import com.lorverio.ivital.dialog.ManualSearchDevicesDialog;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.utilities.CircleTransform;
import com.squareup.picasso.Picasso;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener, GoogleApiClient.ConnectionCallbacks {
    public static TextView txtRpmData,txtBpmData,txtSpoData,txtRpmTime,txtPiData,txtSpoTime,txtBpmTime;
    public static TextView tvSystolic,tvDiastolic;
    public static ProgressBar temp_prg;
    public static ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
    public static ArrayList<String> mBtDevicesValues = new ArrayList<>();
    public static DeviceListAdapter mBtDevicesAdapter;
    public static RelativeLayout rlBPConnection;
    public static RelativeLayout rlBGMConnection;
    private static Activity activity;
    private static ImageView profileImage;
    private static String gender="";
    private static String pat_name="";
    private static String pat_sex="";
    private static String pat_dob="";
    private static String pat_id="";
    private static String pat_uhid="";
    private static String bed_no="";
    private static String pat_age="";
    private static String pat_date="";
    private static TextView txtPatName,txtPatId,txtPatSex;
    private static RelativeLayout rlRemoteMonitoring,relSensorColor;
    private static Recularbutton rbtnRemoteMonitor,rbtnVideoCall;
    public static ArrayList<BluetoothDevice> mSpoDevices = new ArrayList<>();
    public static ArrayList<BluetoothDevice> mBtAllDevices = new ArrayList<>();

    public static int block=1;
    private BleController mBleControl;
    private ManualSearchDevicesDialog mManualSearchDialog;
    private static SharedPreferences mSharedPreferences;

    public static DataBaseAdapter db ;
    private static String TAG = "HomeActivity";

    private RelativeLayout rlMode,rlRefresh;

    private static ProgressBar bar_graph;

    /**
     * Disconnects the SpO2 service first, then clears the SpO2, pulse, PI and respiration readouts
     * and deletes the stored device row, but only when the address of the service's current GATT
     * device is found in the device table. Any exception, such as no GATT yet, is swallowed and
     * leaves the screen as it is.
     */
    public static void removeBpm(){
        BluetoothLeSpoService.disconnect();
        try {
            // The address is read from the GATT object after disconnect() has been called, so this
            // relies on mBluetoothGatt still being set at that point.
            int devicediscovered = db.getdeviceexist(BluetoothLeSpoService.mBluetoothGatt.getDevice().getAddress());
            if(devicediscovered>0){
                txtBpmData.setText("-");
                txtSpoData.setText("-");
                txtSpoTime.setText("");
                txtBpmTime.setText("");
                txtPiData.setText("");
                txtRpmData.setText("");
                txtRpmTime.setText("");


                bar_graph.setVisibility(View.GONE);
                // Deletion goes through a freshly opened adapter rather than the shared static db.
                new DataBaseAdapter(activity).open().deletedevice(BluetoothLeSpoService.mBluetoothGatt.getDevice().getAddress());
            }
        }
        catch (Exception  ex){

        }

    }

    /**
     * Reloads the patient fields from shared preferences and pushes them into the home header, the
     * drawer and the Constant fields. With no registered patient, the header and drawer show the
     * add-patient prompt and the default avatar instead.
     */
    public static void updatePatientProfile(){
        if(Constant.checkPatientRegistered()){
            pat_name =Injection.getSharedPreference().getString("patname");
            pat_id = Injection.getSharedPreference().getString("patid");
            pat_dob =Injection.getSharedPreference().getString("patdob");
            pat_sex=Injection.getSharedPreference().getString("gen");
            pat_date =Injection.getSharedPreference().getString("patdate");
            bed_no = Injection.getSharedPreference().getString("bedno");
            String pref_drname =Injection.getSharedPreference().getString("slctdr");
            try {
                // Only the remote-monitoring controls are changed on the UI thread here. The video
                // call button is shown only while the "remote_monitor" preference is true.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        rlRemoteMonitoring.setVisibility(View.VISIBLE);
                        if(!Injection.getSharedPreference().getBoolean("remote_monitor")) {
                            rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greyoutbg));
                            rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.black));
                            rbtnVideoCall.setVisibility(View.GONE);
                        }
                        else{
                            rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greenbg));
                            rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.white));
                            rbtnVideoCall.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            catch (Exception ex){
                Log.d("updatedvaluesExc",ex.getMessage());
            }
            // Any stored value other than "0" is shown as Female, including an empty string.
            if(pat_sex.equals("0")){
                gender="Male";
            }
            else{
                gender="Female";
            }
            Log.d("updatedvalues",pat_name+" "+pat_sex+" "+pat_dob+" "+pat_date+" "+pat_uhid+" "+bed_no+" "+pat_id);
            String dob ="";
            // The patdob preference holds epoch time as a decimal string, and it is reformatted as
            // dd-MM-yyyy. An empty value leaves dob as "".
            if(pat_dob.length() != 0) {
                dob = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
            }
            Log.d("updatedvalues",dob);
            String age="";

            // The dob string is parsed back into a Date so it can be split into separate day,
            // month and year strings for getAge. For "05-03-2010" these are "05", "03" and "2010".
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
            Date oldDate = null;
            try {
                oldDate = format.parse(dob);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("vale_txt", String.valueOf(e));
            }
            String d =sdf1.format(oldDate);
            String m =sdf2.format(oldDate);
            String y =sdf3.format(oldDate);
            Calendar now = Calendar.getInstance();
            now.set(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
            // The age shown in the header, the drawer and Constant.pat_age comes from getAge, not
            // from the Calendar above.
            age = String.valueOf(getAge(d, m, y));
            pat_age = age;


            txtPatName.setVisibility(View.VISIBLE);
            txtPatId.setVisibility(View.VISIBLE);
            // The header text has the form "name / age / gender", and the drawer's baby_name uses
            // the same form.
            txtPatName.setText(pat_name+" / "+age+" / "+gender);
            txtPatName.setCursorVisible(true);
            // Stops the add-patient blink on the prompt view and hides it. The last visibility
            // call leaves it INVISIBLE, not GONE.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blink(txtPatSex, false);
                    txtPatSex.setText("");
                    txtPatSex.clearAnimation();
                    txtPatSex.setVisibility(View.GONE);
                    txtPatSex.setVisibility(View.INVISIBLE);
                }
            });
            txtPatId.setText(pat_id);
            Constant.patname=pat_name;
            Constant.patid=pat_id;
            Constant.pat_age=pat_age;
            Constant.pat_gender=gender;
            Constant.drname=pref_drname;
            Constant.bed_no=bed_no;

            FragmentDrawer.baby_name.setText(pat_name+" / "+age+" / "+gender);
            FragmentDrawer.baby_id.setText(pat_id);
        }
        else{
            txtPatName.setVisibility(View.GONE);
            txtPatId.setVisibility(View.GONE);
            txtPatSex.setVisibility(View.VISIBLE);
            txtPatSex.setText(activity.getResources().getString(R.string.add_patient));
            FragmentDrawer.baby_name.setText(activity.getResources().getString(R.string.add_patient));
            FragmentDrawer.baby_id.setText("");
            blink(txtPatSex, true);
            rlRemoteMonitoring.setVisibility(View.GONE);
            profileImage.setBackgroundResource(R.drawable.profile_avatar);
            FragmentDrawer.img_patient.setBackgroundResource(R.drawable.profile_avatar);

        }
    }

    /**
     * Shows the stored profile image in both the home avatar and the drawer avatar. A value that
     * is blank or the text "null" falls back to the default avatar. Any exception leaves the
     * default avatar as the background.
     */
    public static void updateProfileImage(){

        try {

            // Clears the backgrounds first, so that a placeholder set earlier by the no-patient
            // path does not show behind the loaded image.
            profileImage.setBackground(null);
            FragmentDrawer.img_patient.setBackground(null);
            String imageUri =Injection.getSharedPreference().getString("profileimage");
            Log.d("profileimagehome",imageUri);
                if(imageUri.replace(" ","").equals("null") || imageUri.replace(" ","").length() == 0 || imageUri == null){
                    profileImage.setImageResource(R.drawable.profile_avatar);
                    FragmentDrawer.img_patient.setImageResource(R.drawable.profile_avatar);
                }
                else if(imageUri.length() != 0 || imageUri != null ){
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Picasso.with(activity).load("file://" + imageUri).transform(new CircleTransform()).into(profileImage);
                            Picasso.with(activity).load("file://" + imageUri).transform(new CircleTransform())
                                    .into(FragmentDrawer.img_patient);
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(imageUri));
                            Matrix matrix = new Matrix();
                            // The rotation matrix is never applied to the bitmap, so the image is
                            // shown with its decoded orientation.
                            matrix.postRotate(90);
                            profileImage.setImageBitmap(bitmap);
                            FragmentDrawer.img_patient.setImageBitmap(bitmap);
                        }
                    }
                }


        } catch (Exception ex) {

            profileImage.setBackgroundResource(R.drawable.profile_avatar);
            FragmentDrawer.img_patient.setBackgroundResource(R.drawable.profile_avatar);
        }
    }




    /**
     * Scan callback. Each device is added at most once, and mBtDevices and mBtDevicesValues are
     * always appended together so that adapter positions stay aligned. Devices with a null name
     * end up in the swallowed exception and are skipped.
     */
    @Override
    public void onFoundDevice(BluetoothDevice btDevice, boolean isDualDevice, String devicesAddresses) {
        if (!mBtDevices.contains(btDevice)){
            try {
                String devicename = btDevice.getName();

                if (devicename.length() != 0) {
                    // Fever Watch and SpO2 entries store "isDualDevice/addresses". Every other
                    // accepted type stores "/".
                    if(devicename.equals("LORVERIO FEVERWATCH") || devicename.equals("MEDXING-SpO2")) {
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add(isDualDevice+"/"+devicesAddresses);
                        mBtDevicesAdapter.notifyDataSetChanged();
                    } else if(devicename.equals("MEDXING-SpO2")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                        appendLog(BaseActivity.getCurrentTime()+"-"+pat_id+" - SPO2 found - "+btDevice.getAddress());
                        BaseActivity.crashlyticsLog(BaseActivity.getCurrentTime()+"-"+pat_id+" - SPO2 found - "+btDevice.getAddress(),0,TAG);
                        String exname = BaseActivity.getCurrentTime()+"-"+pat_id+" - SPO2 found - "+btDevice.getAddress();
                        Throwable e = new Throwable(exname);
                        FirebaseCrashlytics.getInstance().recordException(e);

                    }
                    else if(devicename.equals("MEDXING-NIBP")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                    }
                    else if(devicename.equals("MEDXING-BGM")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                    }
                    else if(devicename.equals("SFBPBLE")){
                        mBtDevices.add(btDevice);
                        mBtDevicesValues.add("/");
                        mBtDevicesAdapter.notifyDataSetChanged();
                    }

                    else if(devicename.contains("meter+")){
                        Log.d("devicescanlist1","GLUCO "+btDevice.getName()+" ---- "+checkDeviceExist(btDevice.getAddress()));
                        if (checkDeviceExist(btDevice.getAddress())) {
                            rlBGMConnection.setBackgroundResource(R.drawable.greenmode);
                            mBtDevices.add(btDevice);
                            mBtDevicesValues.add("/");
                            mBtDevicesAdapter.notifyDataSetChanged();

                            createCsvFile(5);
                            Log.d("BGM","Connected2");
                        }

                    }
                    else if(devicename.contains("BLESmart_")){
                        Log.d("devicescanlist1","BP "+btDevice.getName()+" ---- "+checkDeviceExist(btDevice.getAddress()));
                        if (checkDeviceExist(btDevice.getAddress())) {
                            rlBPConnection.setBackgroundResource(R.drawable.greenmode);
                            mBtDevices.add(btDevice);
                            mBtDevicesValues.add("/");
                            mBtDevicesAdapter.notifyDataSetChanged();

                            // Clears the last systolic and diastolic values when a known BP cuff
                            // is found.
                            tvDiastolic.setText("");
                            tvSystolic.setText("");
                            createCsvFile(6);
                        }
                    }
                }
            }
            catch (Exception ex){

            }

        }
    }
    /**
     * Marks the Fever Watch as connected and resets the temperature service block counter to 1. It
     * also clears buffered offline data, so entries from an earlier session are not carried over.
     */
    @Override
    public void onFWConnected() {
        showSnackBar(activity.getResources().getString(R.string.organization)+" Fever Watch Connected");
        temp_prg.setVisibility(View.GONE);
        rlMode.setVisibility(View.VISIBLE);
        rlMode.setBackgroundResource(R.drawable.greenmode);
        Constant.isFWConnected = true;
        Constant.isFWDisconnected = false;
        BluetoothLetempService.block=1;
        Constant.offlinedatalist.clear();
        String[] permi = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        Log.d("permissionsstorage",String.valueOf(hasPermissions(activity.getApplicationContext(),permi)));

        // Without storage permission, the CSV file is not created here. Request code 5 is used for
        // the permission request.
        if (!hasPermissions(activity.getApplicationContext(),permi)) {
            ActivityCompat.requestPermissions(activity, permi, 5);

        }
        else{
            createCsvFile(0);
        }


        // The refresh control stays hidden while the watch is connected.
        rlRefresh.setVisibility(View.GONE);

        // After the delay, show the refresh control again and drop the Fever Watch connection
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlRefresh.setVisibility(View.VISIBLE);
                BluetoothLetempService.disconnect();
            }
        },400000);

    }

    /**
     * Maps a single hex digit to a sensor colour band: 0-2 black, 3-5 brown, 6-7 red, 8-9 orange,
     * A-B green, C-D blue, E-F violet. Lowercase letters and any other value leave the colour
     * unchanged.
     */
    @Override
    public void onFWColorCodeUpdate(String colorcode) {
         if(colorcode.equals("0") || colorcode.equals("1") || colorcode.equals("2")) {
             relSensorColor.setBackgroundResource(R.color.fwblack);
        }
        else if(colorcode.equals("3") || colorcode.equals("4") || colorcode.equals("5")) {
             relSensorColor.setBackgroundResource(R.color.fwbrown);
        }
        else if(colorcode.equals("6") || colorcode.equals("7")) {
             relSensorColor.setBackgroundResource(R.color.fwred);
        }
        else if(colorcode.equals("8") || colorcode.equals("9")) {
             relSensorColor.setBackgroundResource(R.color.fworange);
        }
        else if(colorcode.equals("A") || colorcode.equals("B")) {
             relSensorColor.setBackgroundResource(R.color.fwgreen);
        }
        else if(colorcode.equals("C") || colorcode.equals("D")) {
             relSensorColor.setBackgroundResource(R.color.fwblue);
        }
        else if(colorcode.equals("E") || colorcode.equals("F")) {
             relSensorColor.setBackgroundResource(R.color.fwviolet);
        }

     }

    /**
     * Runs when the automatic scan ends. If the device list is not already open, it tries to
     * connect an SpO2 device, either by matching the saved "SPOAddress" preference or by finding
     * the address in the device table. If nothing connects and any device was seen, it opens the
     * manual search dialog. If the list is already open, it only refreshes the adapter. Exceptions
     * are swallowed.
     */
    @Override
    public void onAutoScanStop() {
        try {
            mManualSearchDialog.stopSearch();
            if (!Constant.isSearchListshown) {
                Log.d("devicelist", "Not shown");
                // These reads have no effect because their results are discarded.
                mSharedPreferences.getBoolean("fw_monitor", true);
                mSharedPreferences.getBoolean("spo_monitor", true);

                if (checkBluetooth()) {
                    if(mSpoDevices.size() == 1) {
                        showLog("devicelist", "spo 1");
                        String addr = mSpoDevices.get(0).getAddress();
                        String spoaddress = Injection.getSharedPreference().getString("SPOAddress");
                        if (spoaddress.length() != 0) {
                            if (spoaddress.equals(addr)) {
                                if (!Constant.isSpoConnected)
                                    showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(0), false, "");
                                if (isSPOdevice) {
                                    showLog("devicelist", "spo connected" + mSpoDevices.get(0).getAddress());
                                    saveBleDevices("LORVERIO SPO2", mSpoDevices.get(0).getAddress(), "1");
                                    Constant.isSpoConnected = true;
                                }
                            }
                        }
                        // This runs even if the saved-address branch above has already connected,
                        // so connect() can be called twice for the same device.
                        boolean isDevicediscovered = checkDeviceExist(mSpoDevices.get(0).getAddress());
                        if (isDevicediscovered) {
                            db.open();
                            int delerror = db.getdeleteddeviceexist(mSpoDevices.get(0).getAddress());
                            // The connection is made only when getdeleteddeviceexist returns 0 or
                            // 1.
                            if (delerror <= 1) {
                                if (!Constant.isSpoConnected)
                                    showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(0), false, "");
                                if (isSPOdevice) {
                                    showLog("devicelist", "spo connected" + mSpoDevices.get(0).getAddress());
                                    saveBleDevices("LORVERIO SPO2", mSpoDevices.get(0).getAddress(), "1");
                                    Constant.isSpoConnected = true;
                                }
                            }
                        } else {
                            // With exactly one SpO2 device, the manual list opens whenever that
                            // device is not in the device table, even if the saved-address branch
                            // has already connected it.
                            if (mBtAllDevices.size() != 0) {
                                Log.d("devicecountauto", "spomorethan1");
                                mManualSearchDialog.show();
                                mBtDevicesAdapter.notifyDataSetChanged();
                                Constant.isSearchListshown = true;
                                Constant.isSpoConnected = false;
                            }
                        }
                    }
                    else if(mSpoDevices.size() != 0){
                            showLog("devicelist", "spo size" + mSpoDevices.size());
                        // With several SpO2 devices, each one goes through both checks. More than
                        // one device can have connect() called on it.
                        for(int s=0;s<mSpoDevices.size();s++) {
                            String addr = mSpoDevices.get(s).getAddress();
                            String spoaddress = Injection.getSharedPreference().getString("SPOAddress");
                            if (spoaddress.length() != 0) {
                                if (spoaddress.equals(addr)) {
                                    if (!Constant.isSpoConnected)
                                        showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                    boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(s), false, "");
                                    if (isSPOdevice) {
                                        showLog("devicelist", "spo connected" + mSpoDevices.get(s).getAddress());
                                        saveBleDevices("LORVERIO SPO2", mSpoDevices.get(s).getAddress(), "1");
                                        Constant.isSpoConnected = true;
                                    }
                                }
                            }
                            boolean isDevicediscovered = checkDeviceExist(mSpoDevices.get(s).getAddress());
                            if (isDevicediscovered) {
                                db.open();
                                int delerror = db.getdeleteddeviceexist(mSpoDevices.get(s).getAddress());
                                if (delerror <= 1) {
                                    if (!Constant.isSpoConnected)
                                        showSnackBar("Connecting to " + activity.getResources().getString(R.string.organization) + " SPO2");
                                    boolean isSPOdevice = mBleControl.connect(mSpoDevices.get(s), false, "");
                                    if (isSPOdevice) {
                                        showLog("devicelist", "spo connected" + mSpoDevices.get(s).getAddress());
                                        saveBleDevices("LORVERIO SPO2", mSpoDevices.get(s).getAddress(), "1");
                                        Constant.isSpoConnected = true;
                                    }
                                }
                            }
                            // The manual list is opened only after the last device has been tried,
                            // and only if none of them connected.
                            if(s == mSpoDevices.size()-1){
                                if(!Constant.isSpoConnected){
                                    if (mBtAllDevices.size() != 0) {
                                        Log.d("devicecountauto", "spomorethan1");
                                        mManualSearchDialog.show();
                                        mBtDevicesAdapter.notifyDataSetChanged();
                                        Constant.isSearchListshown = true;
                                        Constant.isSpoConnected = false;
                                    }
                                }
                            }
                        }
                        }
                    }


            }
            else {
                    Log.d("devicelist", "Allreadyshown");
                    mBtDevicesAdapter.notifyDataSetChanged();
                }
            } catch(Exception ex){

            }
        }


    }
