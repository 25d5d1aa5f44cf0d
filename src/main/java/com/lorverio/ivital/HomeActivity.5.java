package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IContentProvider;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.documentfile.provider.DocumentFile;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.async.DrVideoCallStatus;
import com.lorverio.ivital.async.LatestAppointment;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.data.PulseDataParser;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.uploadfiles.FileUtils;
import com.lorverio.ivital.uploadfiles.MultipartUploadActivity;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application main screen
 */

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener,
        FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,GoogleApiClient.ConnectionCallbacks {

    private static final String VERSION = "VERSION";
    private Button mScan;
    private int[] data;
    private PulseDataParser mPulseParser;
    private RelativeLayout rlSPO2,rlECG,rlRpm, rel_temp, rel_spo, rel_bpm, rel_baby_detail;
    private static Activity activity;
    private static TextView txtPatName, txtPatId, txtPatSex;
    private static Recularbutton rbtnVideoCall, rbtnRemoteMonitor;
    private static ProgressBar bar_graph;
    private static RelativeLayout rlRemoteMonitoring;
    private static String pat_dob = "", pat_id = "";
    private static String dobyyyymmdd = "";
    private static String TAG = HomeActivity.class.getSimpleName();
    static int REQUEST_PHONE_VERIFICATION = 222;
    static String token = null, token_secret = null;
    static int bookAppointment = 1;
    private static AlertDialog alertDialog;
    private static AlertDialog p2palertDialog;
    private static MediaPlayer mCallRingPlayer = null;
    private static boolean isVideoCallinProgress = false;
    private Uri treeuri;
    private int INTENT_KARDIOSCREEN;
    ArrayList<String> arrayAttachId;

    /**
     * Attaches this activity as click handler for every tile and button, then builds the two
     * network callbacks. They are kept in public static fields, so each call here replaces the
     * previous pair.
     */
    private void declaration() {
        rlSPO2.setOnClickListener(this);
        rbtnVideoCall.setOnClickListener(this);
        rlECG.setOnClickListener(this);
        mScan.setOnClickListener(this);
        rel_spo.setOnClickListener(this);
        rel_bpm.setOnClickListener(this);
        rel_temp.setOnClickListener(this);
        rlRpm.setOnClickListener(this);
        rel_baby_detail.setOnClickListener(this);
        rbtnRemoteMonitor.setOnClickListener(this);
        appointmentLatestListener = new LatestAppointment.LatestAppointmentListener<String>() {
            @Override
            public void onLatestAppointmentListener(String s, int errorCode, Date date, int isVideoCall) {
                Log.d(TAG, "Appointment Latest Listener = " + s);
                // Only code 200 is acted on; any other code, and any isVideoCall value other than
                // 0 or 1, is logged and dropped.
                switch (errorCode) {
                    case 200:
                        // With 0 the reply only refreshes the appointment card. With 1 the user
                        // asked for a call, so the waiting dialog is closed before the count is
                        // checked.
                        if (isVideoCall == 0) {
                            setVideoCard(s, date);
                        } else if (isVideoCall == 1) {
                            if (prgbar != null) {
                                if (prgbar.isShowing()) {
                                    prgbar.dismiss();
                                }
                            }
                            checkAppointmentCount(s, date);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        drVideoCallStatusListener = new DrVideoCallStatus.DrVideoCallStatusListener<String>() {
            @Override
            public void onDrVideoCallStatusListener(String s, int errorCode, String a_id) {
                // The progress dialog is closed first so that every branch below, including the
                // JSON error catches, leaves no spinner showing.
                try {
                    if (prgbar != null) {
                        if (prgbar.isShowing()) {
                            prgbar.dismiss();
                        }
                    }
                    switch (errorCode) {
                        case 200:
                            Log.d(TAG, "Dr Video Call Status = " + s);
                            JSONArray jsonArray = new JSONArray(s);
                            // An empty array is treated like allow_status "0": the doctor is not
                            // ready yet, so the peer call status request is sent again.
                            if (jsonArray.length() != 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String status_value = jsonObject.getString("status");
                                String allow_status_value = jsonObject.getString("allow_status");
                                Log.d(TAG, "status = " + status_value + ",  allow_status = " + allow_status_value);

                                // Status values are compared as strings, so "0" and "1" must
                                // arrive exactly in that form. Any other value does nothing.
                                if (allow_status_value.contentEquals("0")) {
                                    Log.d("videop2p", "videop2p1");
                                    String u_id = Injection.getSharedPreference().getString("accountemail");
                                    String d_id = Injection.getSharedPreference().getString("dmail");
                                    String drid = Injection.getSharedPreference().getString("doctorid");
                                    String acode = Injection.getSharedPreference().getString("acode");

                                    // The token pair is re-read from preferences on each reply and
                                    // stored in the static fields that P2PCallStatus and other
                                    // static code use.
                                    token = Injection.getSharedPreference().getString("token");
                                    token_secret = Injection.getSharedPreference().getString("tokensecret");

                                    HomeActivity.P2PCallStatus p2PCallStatus = new HomeActivity.P2PCallStatus(drid, acode,
                                            u_id, token, token_secret, d_id, 0);
                                    p2PCallStatus.execute();
                                } else if (allow_status_value.contentEquals("1")) {
                                    hideProgressDialog();
                                    Log.d("videop2p", "videop2p2");
                                    if (p2palertDialog == null) {
                                        showVideoCallAlert("Doctor is ready please join!!", a_id,
                                                0);
                                    } else {
                                        if (p2palertDialog.isShowing()) {
                                            p2palertDialog.cancel();
                                            p2palertDialog = null;
                                            mCallRingPlayer.stop();
                                            showVideoCallAlert("Doctor is ready please join!!", a_id,
                                                    0);
                                        } else {
                                            showVideoCallAlert("Doctor is ready please join!!", a_id,
                                                    0);
                                        }
                                    }
                                }
                            } else {
                                Log.d("videop2p", "videop2p3");
                                String u_id = Injection.getSharedPreference().getString("accountemail");
                                String d_id = Injection.getSharedPreference().getString("dmail");
                                String drid = Injection.getSharedPreference().getString("doctorid");
                                String acode = Injection.getSharedPreference().getString("acode");

                                token = Injection.getSharedPreference().getString("token");
                                token_secret = Injection.getSharedPreference().getString("tokensecret");

                                HomeActivity.P2PCallStatus p2PCallStatus = new HomeActivity.P2PCallStatus(drid, acode,
                                        u_id, token, token_secret, d_id, 0);
                                p2PCallStatus.execute();
                            }
                            break;
                        // A non-200 reply still sends the peer status request, the same as the
                        // not-ready path.
                        default:
                            Log.d("videop2p", "videop2p4");
                            String u_id = Injection.getSharedPreference().getString("accountemail");
                            String d_id = Injection.getSharedPreference().getString("dmail");
                            String drid = Injection.getSharedPreference().getString("doctorid");
                            String acode = Injection.getSharedPreference().getString("acode");

                            token = Injection.getSharedPreference().getString("token");
                            token_secret = Injection.getSharedPreference().getString("tokensecret");

                            HomeActivity.P2PCallStatus p2PCallStatus = new HomeActivity.P2PCallStatus(drid, acode,
                                    u_id, token, token_secret, d_id, 0);
                            p2PCallStatus.execute();
                            hideProgressDialog();
                            break;
                    }
                } catch (JSONException je) {
                    Log.e(TAG, "" + je.getMessage());
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "" + iae.getMessage());
                } catch (IllegalStateException ise) {
                    Log.e(TAG, "" + ise.getMessage());
                }
            }
        };
    }

    public static LatestAppointment.LatestAppointmentListener<String> appointmentLatestListener;
    public static DrVideoCallStatus.DrVideoCallStatusListener<String> drVideoCallStatusListener;

    /**
     * Uses the static activity field, which must be set before a tree URI result arrives. Every
     * file in the picked folder whose name equals Constant.ecgfilename starts its own upload under
     * request 211, so two matches give two uploads and two results.
     */
    private static void readSDK30(Uri uri) {

        DocumentFile documentFile;
        documentFile = DocumentFile.fromTreeUri(activity, uri);
        ArrayList<String> arrayList_files = new ArrayList<>();
        DocumentFile pickedDir = documentFile;

        DocumentFile[] arr= pickedDir.listFiles();
        for (int j = 0; j<arr.length;j++) {
            String filename = arr[j].getName();
            Log.d("browsedfiles", filename+" --- "+Constant.ecgfilename);
            if (filename.equals(Constant.ecgfilename)) {
                 Uri uri_ = arr[j].getUri();
                Log.d("browsedfile", uri_.toString());

                // make intent to go into multipart post method on other activity
                String url = Constant.epibaseurl + Constant.pdfUploadAddress;
                Intent localIntent1 = new Intent(activity, MultipartUploadActivity.class);
                localIntent1.putExtra("filepath", uri_.toString());
                localIntent1.putExtra("filename", arr[j].getName());
                localIntent1.putExtra("paramname", "pdf");
                localIntent1.putExtra("requesturl", url);
                activity.startActivityForResult(localIntent1, 211);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes handled below: 111 patient profile, 112 restart, the phone check, 230
        // video call ended, 304 remote monitor settings, the ECG screen, 211 multipart upload
        // result, 101 picked document, and 411 picked folder.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // A registered patient stops the blinking prompt and refreshes name, birth date
                // and picture. Without a patient the name and id are hidden and "add patient"
                // blinks in both the header and the drawer.
                if (Constant.checkPatientRegistered()) {
                    blink(txtPatSex, false);
                    txtPatSex.clearAnimation();
                    updatePatientProfile(); // update patient name, dob and image on home page
                    updateProfileImage();
                } else {
                    txtPatName.setVisibility(View.GONE);
                    txtPatId.setVisibility(View.GONE);
                    txtPatSex.setVisibility(View.VISIBLE);
                    txtPatSex.setText(getResources().getString(R.string.add_patient));
                    FragmentDrawer.baby_name.setText(getResources().getString(R.string.add_patient));
                    blink(txtPatSex, true);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled profile edit may still have changed the picture, so only the image
                // is refreshed. Failures here are ignored.
                try {
                    updateProfileImage();
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, HomeActivity.class);
                // To restart the app, HomeActivity is scheduled through AlarmManager 100 ms ahead
                // and the process then exits. FLAG_CANCEL_CURRENT with the fixed code 123456
                // replaces any earlier pending restart instead of stacking them.
                PendingIntent mPendingIntent = PendingIntent
                        .getActivity(this, 123456, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                        mPendingIntent);
                System.exit(0);
            }
        } else if (requestCode == REQUEST_PHONE_VERIFICATION) {
            // The phone number must be present and non-null. An empty string shows the
            // verification failed alert instead of opening the user list.
            if (data != null && data.hasExtra("PHONE_NUMBER") && data.getStringExtra("PHONE_NUMBER") != null) {
                String phone_no = data.getStringExtra("PHONE_NUMBER");
                String country_code = data.getStringExtra("PHONE");
                Log.d("phone", phone_no + " , " + country_code);
                if (phone_no.length() != 0) {
                    Log.d("phone", phone_no + " , " + country_code);
                    Intent userlistfetchr = new Intent(activity, UserlistFetching.class);
                    userlistfetchr.putExtra("PHONE", country_code);
                    userlistfetchr.putExtra("PHONE_NUMBER", phone_no);
                    startActivity(userlistfetchr);
                } else {
                    showAlert((activity.getResources().getString(R.string.verificationfailed)), activity, -1);
                }
            }
        } else if (requestCode == 230) {
            Log.d("isVideocall2", String.valueOf(isVideoCallinProgress));
            // The call screen has closed, so the in-progress flag and both dialog references are
            // cleared. The next doctor-ready reply then builds a fresh alert.
            isVideoCallinProgress = false;
            Log.d("isVideocall3", String.valueOf(isVideoCallinProgress));
            p2palertDialog = null;
            alertDialog = null;
        } else if (requestCode == 304) {
            rlRemoteMonitoring.setVisibility(View.VISIBLE);
            // When remote monitoring is off, its button is greyed and the video call button
            // hidden. Turning it on shows both in their active colours.
            if (Injection.getSharedPreference().getBoolean("remote_monitor") == false) {
                rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greyoutbg));
                rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.black));
                rbtnVideoCall.setVisibility(View.GONE);
            } else {
                rbtnRemoteMonitor.setBackgroundDrawable(activity.getDrawable(R.drawable.btn_greenbg));
                rbtnRemoteMonitor.setTextColor(activity.getResources().getColor(R.color.white));
                rbtnVideoCall.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == INTENT_KARDIOSCREEN) {
            if (resultCode == RESULT_OK) {
                //Success
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    String filename = data.getExtras().getString("filename");
                    showECGAlert("Do you want to upload ECG Report??", activity, 0, filename);
                } else {
                    String filename = data.getExtras().getString("filename");
                    Log.d("Kardioscreen", "filename :: " + requestCode);
                    String filePath;
                    Environment.getExternalStorageDirectory();
                    File file1 = Environment.getExternalStorageDirectory();
                    filePath = file1 + "/Download/ivital/" + filename;

                    File fileDir = new File(filePath);


                    HomeActivity.postPdf pPdf = new HomeActivity.postPdf(fileDir);
                    pPdf.execute();
                    if (data.hasExtra("visit_details")) {
                        Log.d("visit_details", " visit_details:: " + data.getStringExtra("visit_details"));
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                //Handle cancel
                if (data != null && data.hasExtra("message")) {
                    Toast.makeText(this, "" + data.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "ECG cancelled", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Some Error Occured", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 211) {
            // Upload result. An "error" or "h4" key, or an empty object, counts as failure and
            // only closes the dialog.
            if (resultCode == RESULT_OK) {
                String responsedata = data.getExtras().getString("response");
                Log.d("responsepdf", responsedata);
                String filename = data.getExtras().getString("filename");
                if (responsedata != null) {
                    Log.d(TAG, "Post pdf Response = " + responsedata);
                    try {
                          JSONObject jobj = new JSONObject(responsedata);
                        if (jobj.has("error") || jobj.has("h4")) {
                            hideProgressDialog();
                        } else {
                            if (jobj.length() == 0) {
                                hideProgressDialog();
                            } else {
                                // Each successful entry adds its returned filename to
                                // arrayAttachId. uploadPost runs once, and only when the last
                                // entry in the array itself reports success "1". Earlier successes
                                // just accumulate ids.
                                JSONArray pdfArray = jobj.getJSONArray("pdf");
                                if (pdfArray.length() > 0) {
                                    for (int i = 0; i < pdfArray.length(); i++) {
                                        JSONObject pdfObj = pdfArray.getJSONObject(i);
                                        if (pdfObj.has("success")) {
                                            if (pdfObj.getString("success").contentEquals("1")) {
                                                String filenm = pdfObj.getString("filename");
                                                arrayAttachId.add(filenm);
                                                Log.d(TAG, "" + filenm);
                                                if (i == pdfArray.length() - 1) {
                                                    showProgressbar(activity, "Please Wait!!", 0);
                                                    uploadPost();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException je) {
                        Log.e(TAG, "" + je.getMessage());
                        hideProgressDialog();
                    }
                }
            }
        } else if (requestCode == 101)
        {
            if (resultCode == RESULT_OK) {
                Log.d("pdf1", "inside1 , " + data.getData());
                Log.d("pdf2", "" + FileUtils.getPath(activity, data.getData()));

                Log.d("pdf3", "inside2");
                // Only handled on Android R and later, and only files whose MIME type maps to the
                // extension "pdf" are passed to the multipart upload, which reports back under
                // 211.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Uri filePath = data.getData();
                    String file_uri = filePath.toString();
                    File file = new File(file_uri);
                    String uripath = FileUtils.getPath(activity, Uri.parse(file_uri));
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    ContentResolver contentResolver = activity.getContentResolver();
                    String extension = mime.getExtensionFromMimeType(contentResolver.getType(filePath));
                    String pathnofile = String.valueOf(FileUtils.getPathWithoutFilename((FileUtils.getFile(activity, filePath))));
                    String fileName = FileUtils.getFileName(activity, filePath);
                    Log.d("fffftype", extension + " ---- " + fileName);
                    if ("pdf".equals(extension)) {
                        String url = Constant.epibaseurl + Constant.pdfUploadAddress;
                        // make intent to go into multipart post method on other activity
                        Intent localIntent = new Intent(activity, MultipartUploadActivity.class);
                        localIntent.putExtra("filepath", filePath.toString());
                        localIntent.putExtra("filename", fileName);
                        localIntent.putExtra("paramname", "pdf");
                        localIntent.putExtra("requesturl", url);
                        startActivityForResult(localIntent, 211);
                    }
                }
            }
        }
        else if (resultCode == RESULT_OK) {
            if (requestCode == 411 && data != null) {
                treeuri = data.getData();


                // This anonymous resolver throws from both provider lookups. In the code shown it
                // is only used to take the persistable permission below.
                ContentResolver resolver = new ContentResolver(activity) {
                    protected IContentProvider acquireProvider(Context context, String name) {
                        throw new AbstractMethodError();
                    }

                    protected IContentProvider acquireUnstableProvider(Context c, String name) {
                        throw new AbstractMethodError();
                    }


                    @Override
                    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
                        return super.getStreamTypes(uri, mimeTypeFilter);
                    }
                };
                // Persisting read access keeps the picked folder readable after this result is
                // handled, before readSDK30 lists it.
                resolver.takePersistableUriPermission(treeuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                readSDK30(treeuri);
            }
        }

    }

    private void startPulseParser() {
        mPulseParser = new PulseDataParser(new PulseDataParser.onPackageReceivedListener() {
            @Override
            public void onPlethWaveReceived(final int n) {
                // The append runs on the UI thread, so data is only ever changed from that one
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each pleth sample is appended and the whole array is repacked at 4 bytes
                        // per int. For example, 10 samples give a 40-byte buffer in ByteBuffer's
                        // default big-endian order.
                        data = addElement(data, n);

                        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length * 4);
                        IntBuffer intBuffer = byteBuffer.asIntBuffer();
                        intBuffer.put(data);

                        byteBuffer.array();
                    }
                });
            }


            @Override
            public void onBarReceived(final int n) {
                // A bar value of 0 is ignored. Any other value shows the bar graph, unless the
                // user is restricted, in which case the graph is always hidden.
                if (n == 0) {
                } else {
                    Log.d("bar", String.valueOf(n));

                    if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_graph.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_graph.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
        mPulseParser.start();
    }

    /**
     * Registered patients also get the scan button animation. Both paths refresh profile and
     * image, and any exception is swallowed, so a failed refresh leaves the old values on screen.
     */
    public static void UpdatePatientData() {
        try {
            if (Constant.checkPatientRegistered()) {
                animateScanButton();
                updatePatientProfile();
                updateProfileImage();
            } else {
                updatePatientProfile();
                updateProfileImage();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks for confirmation first.
        showExit("Are you sure you want to exit?", activity);
    }

    /**
     * On "Yes" the stored birth date, epoch millis as a string, is reformatted to yyyyMMdd and the
     * booking task is started with it. For example, a date shown as 05-03-1990 becomes "19900305".
     * Any exception is only logged, and the dialog is dismissed either way.
     */
    protected void showAppointmentBookAlert(String message, Activity activity1) {

        AlertDialog.Builder builder;
        // From Lollipop on, the light device-default dialog theme is applied.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity1, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(activity1);
        }
        builder.setTitle("iVital").setMessage(message).setIcon(getResources().getDrawable(R.drawable.alert_icon)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    token = Injection.getSharedPreference().getString("token");
                    token_secret = Injection.getSharedPreference().getString("tokensecret");
                    String acode = Injection.getSharedPreference().getString("acode");
                    String user_name = Injection.getSharedPreference().getString("accountemail");

                    showProgressbar(activity1, "Please Wait!!", 0);
                    pat_dob = Injection.getSharedPreference().getString("patdob");
                    String val = "";
                    // An empty stored birth date leaves val as "", so the parse below fails and d
                    // stays null.
                    if (pat_dob.length() != 0) {
                        val = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
                    }
                    Log.d("values", val);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                    SimpleDateFormat dt = new SimpleDateFormat("dd");
                    SimpleDateFormat mt = new SimpleDateFormat("MM");
                    SimpleDateFormat yt = new SimpleDateFormat("yyyy");
                    Date d = null;
                    try {

                        d = sdf.parse(val);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        Log.d("vale_txt", String.valueOf(e1));
                    }
                    String dbb = dt.format(d);
                    String mbb = mt.format(d);
                    String ybb = yt.format(d);
                    dobyyyymmdd = ybb + mbb + dbb;
                    SessionCreateBookAppointment databackTask = new SessionCreateBookAppointment(pat_id,
                            dobyyyymmdd, user_name, bookAppointment);
                    databackTask.execute();

                } catch (Exception e) {
                    Log.d("bookappointmentexe", e.getMessage());
                }
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(R.drawable.alert_icon).show();
    }
}
