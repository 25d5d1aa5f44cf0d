package com.lorverio.ivital;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.navigation.FragmentDrawer;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivity extends BaseActivity implements BleController.StateListener, View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
        GoogleApiClient.ConnectionCallbacks {

    /**
     * These are static, so a single value is shared by all instances. callSurvey overwrites them
     * on each run.
     */
    private static java.lang.String pat_id = "", pat_dob = "", dobyyyymmdd = "";
    /**
     * This is shared by every static method in the class, for storage paths, toasts, connectivity
     * checks and the progress bar. It must be assigned before any of them is called.
     */
    private static Activity activity;

    /**
     * Creation takes several calls. The root ivital/Datas folder must already exist, or nothing
     * happens. If the per-type folder is missing, this call only creates that folder and returns
     * without a file. The CSV file and its header row are made on a later call, once the folder is
     * there. Any exception, including a failed createNewFile, is dropped silently.
     */
    protected void createCsvFile(int flag) {
        makeDirectories();
        File externalfile1 = Environment.getExternalStorageDirectory();
        // On Android 10 (Q) and later, files go under the app's own documents folder from
        // getExternalFilesDir. Earlier releases use the root of shared external storage. This
        // expression needs the static activity field to be set first, otherwise it throws a
        // NullPointerException. The same path rule is repeated in every method below, so all of
        // them must stay in step.
        File externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        Constant.patname = Injection.getSharedPreference().getString("patname");
        Constant.patid = Injection.getSharedPreference().getString("patid");

        try {
            File patfile = new File(externalfile, "/ivital/Datas");
            if (flag == 0) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/FWDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        // mk file
                        File file = new File(externalfile, "/ivital/Datas/FWDatas/lorverio_ivital_FW_TEMP_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            // Within each outer flag branch, only the inner branch with the same
                            // flag can run, because flag does not change. The other inner cases
                            // are never reached from that branch.
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 1) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/SpODatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/SpODatas/lorverio_ivital_OXI_SpO2_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 2) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/BPMDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/BPMDatas/lorverio_ivital_OXI_HR_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 3) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/RPMDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/RPMDatas/lorverio_ivital_OXI_RPM_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }

                        }
                    }
                }

            } else if (flag == 4) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/ROXDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/ROXDatas/lorverio_ivital_OXI_ROX_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 5) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/BGMDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/BGMDatas/lorverio_ivital_BGM_" + Constant.patid + "_" + Constant.patname + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                            } else if (flag == 6) {
                                insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                            }
                        }
                    }
                }

            } else if (flag == 6) {
                if (patfile.exists()) {
                    File dir = new File(externalfile, "/ivital/Datas/BPDatas");
                    // have the object build the directory structure, if needed.
                    if (!dir.exists())
                        dir.mkdirs();
                    else {
                        File file = new File(externalfile, "/ivital/Datas/BPDatas/lorverio_ivital_BP_" + Constant.patid + "_" + Constant.patname + ".csv");
                        if (!file.exists()) {
                            file.createNewFile();
                            if (flag == 0) {
                                insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                            } else if (flag == 1) {
                                insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                            } else if (flag == 2) {
                                insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                            } else if (flag == 3) {
                                insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                            } else if (flag == 4) {
                                insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                            } else if (flag == 5) {
                                // This BGM label is inside the flag 6 branch, so it never runs.
                                // New BGM files get the plain "BGM" header written at the flag 5
                                // branch above.
                                insertCsvFile(flag, "Date/Time", "BGM ((mmol/L) / (mg/dL) / Taken Time)", Long.parseLong("0"));
                            } else if (flag == 6) {
                                // This is the header every new BP file gets from createCsvFile.
                                // insertCsvFile writes the shorter "BP" label when it creates the
                                // file itself.
                                insertCsvFile(flag, "Date/Time", "BP (SYS / DIA / PULSE)", Long.parseLong("0"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each flag from 0 to 6 selects one data folder and file name. Flags 0 to 4 build a file name
     * that ends with getDate(), so each of those files holds one day. Flags 5 and 6 leave the date
     * out, so one BGM or BP file keeps growing across days for the same patient id and name. A
     * flag outside 0 to 6 leaves file null. The time parameter is not read here.
     */
    public static void insertCsvFile(int flag, java.lang.String field1, java.lang.String field2, long time) {
        File externalfile = Environment.getExternalStorageDirectory();
        externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        // The patient name and id are reloaded from shared preferences on every call, so a change
        // of patient takes effect on the next row written. Both values go directly into the file
        // name.
        Constant.patname = Injection.getSharedPreference().getString("patname");
        Constant.patid = Injection.getSharedPreference().getString("patid");

        Log.d("insertvalues", flag + " , " + field2);

        // When the "isuserrestricted" preference is true, nothing is written or created.
        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            File file = null;
            if (flag == 0) {

                file = new File(externalfile, "/ivital/Datas/FWDatas/lorverio_ivital_FW_TEMP_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 1) {
                // This path writes into "SPODatas". On a case-sensitive file system that is a
                // different folder from the "SpODatas" created by makeDirectories.
                file = new File(externalfile, "/ivital/Datas/SPODatas/lorverio_ivital_OXI_SpO2_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 2) {
                file = new File(externalfile, "/ivital/Datas/BPMDatas/lorverio_ivital_OXI_HR_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 3) {
                file = new File(externalfile, "/ivital/Datas/RPMDatas/lorverio_ivital_OXI_RPM_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 4) {
                file = new File(externalfile, "/ivital/Datas/ROXDatas/lorverio_ivital_OXI_ROX_" + Constant.patid + "_" + Constant.patname + "_" + getDate().trim() + ".csv");
            } else if (flag == 5) {
                file = new File(externalfile, "/ivital/Datas/BGMDatas/lorverio_ivital_BGM_" + Constant.patid + "_" + Constant.patname + ".csv");

            } else if (flag == 6) {
                file = new File(externalfile, "/ivital/Datas/BPDatas/lorverio_ivital_BP_" + Constant.patid + "_" + Constant.patname + ".csv");
            }

            try {

                if (file.exists()) {
                    // A record is appended only when exist(field1, file) returns false. With
                    // field1 as the Date/Time value, a second write under the same first column
                    // does not add a row.
                    if (!exist(field1, file)) {
                        java.lang.String[] record = {field1, field2};
                        // The FileWriter is opened with append set to true, so earlier rows stay
                        // in place and each call adds one record at the end.
                        CSVWriter writer = new CSVWriter(new FileWriter(file.getAbsoluteFile(), true));
                        // feed in your array (or convert your data to an array)
                        writer.writeNext(record);
                        writer.close();
                    }

                } else {

                    // When the file is missing, it is created first. The header row is then
                    // written by calling this method again with "Date/Time" and the column label.
                    // That inner call finds the file present and appends through the exists
                    // branch, so the recursion is one level deep. The field1 and field2 passed
                    // into this outer call are not written during this call.
                    file.createNewFile();
                    if (flag == 0) {
                        insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                    } else if (flag == 1) {
                        insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                    } else if (flag == 2) {
                        insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                    } else if (flag == 3) {
                        insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                    } else if (flag == 4) {
                        insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                    } else if (flag == 5) {
                        insertCsvFile(flag, "Date/Time", "BGM", Long.parseLong("0"));
                    } else if (flag == 6) {
                        insertCsvFile(flag, "Date/Time", "BP", Long.parseLong("0"));
                    }

                }


            } catch (Exception e) {

            }
        }
    }

    /**
     * This works like insertCsvFile, except the caller passes the date part of the file name
     * instead of taking it from getDate(), so rows can go into a file for another day. Only flags
     * 0 to 4 are handled; 5 and 6 leave file null. Constant.patid and Constant.patname are used as
     * they stand and are not reloaded from shared preferences here.
     */
    public static void insertOfflineDataintoCsvFile(int flag, java.lang.String field1, java.lang.String field2, java.lang.String date) {
        File externalfile = Environment.getExternalStorageDirectory();
        externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        if (!Injection.getSharedPreference().getBoolean("isuserrestricted")) {
            File file = null;
            if (flag == 0) {
                file = new File(externalfile, "/ivital/Datas/FWDatas/lorverio_ivital_FW_TEMP_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 1) {
                file = new File(externalfile, "/ivital/Datas/SPODatas/lorverio_ivital_OXI_SpO2_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 2) {
                file = new File(externalfile, "/ivital/Datas/BPMDatas/lorverio_ivital_OXI_HR_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 3) {
                file = new File(externalfile, "/ivital/Datas/RPMDatas/lorverio_ivital_OXI_RPM_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            } else if (flag == 4) {
                file = new File(externalfile, "/ivital/Datas/ROXDatas/lorverio_ivital_OXI_ROX_" + Constant.patid + "_" + Constant.patname + "_" + date + ".csv");
            }

            try {
                if (file.exists()) {
                    if (!exist(field1, file)) {
                        java.lang.String[] record = {field1, field2};
                        CSVWriter writer = new CSVWriter(new FileWriter(file.getAbsoluteFile(), true));
                        // feed in your array (or convert your data to an array)
                        writer.writeNext(record);
                        writer.close();
                    }

                } else {
                    // The header for a new file is written through insertCsvFile. That method
                    // builds its own path from getDate() rather than from the date passed in here.
                    file.createNewFile();
                    if (flag == 0) {
                        insertCsvFile(flag, "Date/Time", "Temperature", Long.parseLong("0"));
                    } else if (flag == 1) {
                        insertCsvFile(flag, "Date/Time", "SpO2", Long.parseLong("0"));
                    } else if (flag == 2) {
                        insertCsvFile(flag, "Date/Time", "BPM", Long.parseLong("0"));
                    } else if (flag == 3) {
                        insertCsvFile(flag, "Date/Time", "RPM", Long.parseLong("0"));
                    } else if (flag == 4) {
                        insertCsvFile(flag, "Date/Time", "ROX", Long.parseLong("0"));
                    }

                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Deletes the whole ivital/Datas tree, including every patient's files, and then rebuilds the
     * empty folder layout. If the deletion fails, the IOException is only printed, and the folders
     * are not rebuilt.
     */
    public static void deleteAllFiles() {
        File externalfile = Environment.getExternalStorageDirectory();
        externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        File target = new File(externalfile, "/ivital/Datas");
        if (target.isDirectory()) {
            try {
                // deleteDirectory removes the folder and everything inside it.
                org.apache.commons.io.FileUtils.deleteDirectory(target);
                makeDirectories();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File.createTempFile adds a generated part between the prefix and ".jpg", so the name is
     * unique each time. The prefix must be at least three characters long, or an
     * IllegalArgumentException is thrown.
     */
    private static File creategalleryImage(java.lang.String imageFileName) throws IOException {
        File image = File.createTempFile(imageFileName, ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

        Log.d("FileImagePath", image.getAbsolutePath());
        return image;

    }

    /**
     * Builds the full folder layout and is safe to call repeatedly, because each folder is created
     * only when missing. mkdirs also creates any missing parent folders.
     */
    public static void makeDirectories() {
        File externalfile1 = Environment.getExternalStorageDirectory();
        File externalfile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory();

        File externalfile2 = Environment.getExternalStorageDirectory();
        // This Download folder always sits under shared external storage, whatever the Android
        // version, unlike the app-specific root used for everything else here.
        File dir1 = new File(externalfile2, "/Download/ivital/");
        if (!dir1.exists())
            dir1.mkdirs();

        File dir = new File(externalfile, "/ivital/");

        Log.d("createfolder1", java.lang.String.valueOf(dir));
        if (!dir.exists()) {

            Log.d("createfolder2", java.lang.String.valueOf(dir.mkdirs()));

            File dir2 = new File(externalfile, "/ivital/Logs");
            if (!dir2.exists()) {
                dir2.mkdirs();
            }
        } else {
            File dir2 = new File(externalfile, "/ivital/Logs");
            if (!dir2.exists()) {
                dir2.mkdirs();
            }

        }

        if (!dir.exists()) {
            dir.mkdirs();

            File dir1Data = new File(externalfile, "/ivital/Datas");
            if (!dir1Data.exists())
                dir1Data.mkdirs();

        } else {
            File dir1Data = new File(externalfile, "/ivital/Datas");
            if (!dir1Data.exists())
                dir1Data.mkdirs();

        }

        // The per-type folder names here must match the names used when files are built, including
        // letter case. createCsvFile uses "SpODatas".
        if (new File(externalfile, "/ivital/Datas").exists()) {
            File dir3 = new File(externalfile, "/ivital/Datas/FWDatas");
            if (!dir3.exists())
                dir3.mkdirs();

            File dir4 = new File(externalfile, "/ivital/Datas/SpODatas");
            if (!dir4.exists())
                dir4.mkdirs();

            File dir5 = new File(externalfile, "/ivital/Datas/BPMDatas");
            if (!dir5.exists())
                dir5.mkdirs();

            File dir6 = new File(externalfile, "/ivital/Datas/RPMDatas");
            if (!dir6.exists())
                dir6.mkdirs();

            File dir7 = new File(externalfile, "/ivital/Datas/ROXDatas");
            if (!dir7.exists())
                dir7.mkdirs();


            File dir8 = new File(externalfile, "/ivital/Datas/BGMDatas");
            if (!dir8.exists())
                dir8.mkdirs();

            File dir9 = new File(externalfile, "/ivital/Datas/BPDatas");
            if (!dir9.exists())
                dir9.mkdirs();
        }
    }

    /**
     * The survey session is started only when there is an internet connection and the "patreg"
     * flag is true. In every other case the user sees a toast and nothing else happens.
     */
    public static void callSurvey() {
        Constant.cd = new ConnectionDetector(HomeActivity.activity);
        Constant.isInternetPresent = Constant.cd.isConnectingToInternet();

        if (Constant.isInternetPresent) {
            boolean isregisteredPatient = Injection.getSharedPreference().getBoolean("patreg");
            Log.d("isRegisteredPatient", java.lang.String.valueOf(isregisteredPatient));
            if (isregisteredPatient) {
                try {
                    // The progress bar is shown before any of the steps that can fail. Nothing in
                    // this method hides it again.
                    showProgressbar(activity, "Please Wait!!", 0);
                    java.lang.String accountemail = Injection.getSharedPreference().getString("accountemail");
                    pat_dob = Injection.getSharedPreference().getString("patdob");
                    java.lang.String values = "";
                    // "patdob" holds an epoch value stored as a string. An empty value leaves
                    // values as "". Parsing "" then fails, valuess stays null, and formatting null
                    // throws. The outer catch swallows that exception, so no session is created.
                    if (pat_dob.length() != 0) {
                        values = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
                    }
                    Log.d("values", values);

                    SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat targetFormat1 = new SimpleDateFormat("dd");
                    SimpleDateFormat targetFormat2 = new SimpleDateFormat("MM");
                    SimpleDateFormat targetFormat3 = new SimpleDateFormat("yyyy");

                    Date valuess = null;
                    try {
                        valuess = originalFormat.parse(values);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d("vale_txt", java.lang.String.valueOf(e));
                    }

                    java.lang.String firstString = targetFormat1.format(valuess);
                    java.lang.String mid = targetFormat2.format(valuess);
                    java.lang.String finalString = targetFormat3.format(valuess);
                    // The date of birth is rebuilt as yyyyMMdd. For example, "05-03-1990" gives
                    // "1990" + "03" + "05" = "19900305".
                    dobyyyymmdd = finalString + mid + firstString;
                    pat_id = Injection.getSharedPreference().getString("patid");

                    SurveySessionCreate surveySessionCreate = new SurveySessionCreate(pat_id, dobyyyymmdd, accountemail);
                    surveySessionCreate.execute();
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(HomeActivity.activity, "Please Add Patient!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(HomeActivity.activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

}
