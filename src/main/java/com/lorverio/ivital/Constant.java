package com.lorverio.ivital;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.internet.ConnectionDetector;
import com.lorverio.ivital.model.BPMDataModel;
import com.lorverio.ivital.model.DataModel;
import com.lorverio.ivital.model.FWDataModel;
import com.lorverio.ivital.model.FileManagerModel;
import com.lorverio.ivital.model.SpODataModel;
import com.lorverio.ivital.model.UsersModel;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.ivital.picker.ObservableString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * App-wide static holder: server addresses and API paths, keys, request codes, alert state,
 * the lists shared between screens and a few helpers.
 */
public class Constant {

    // ---- Servers -------------------------------------------------------------------------
    // Every server address derives from one setting, the system property "ivital.server"
    // (default: a server on this machine). It must end with "/".
    public static final String server = System.getProperty("ivital.server", "http://127.0.0.1:8080/");
    // The PubNub clients use TLS exactly when the server setting is https.
    public static final boolean serverIsHttps = server.startsWith("https:");
    // The app's own broadcasts carry this signature permission; below API 33, which has no
    // RECEIVER_NOT_EXPORTED, the receivers require it, so no other app can send them readings.
    public static final String appBroadcastPermission = "com.lorverio.ivital.permission.APP_BROADCAST";

    public static final String baseurl = server + "api/";            // + path constant + value
    public static final String cloudBaseUrl = server + "cloud/";     // + path constant + value
    public static final String regbaseurl = server + "reg";          // + "/accounts/..." etc.
    public static final String epibaseurl = server + "epi/";         // + pdfUploadAddress
    public static final String register_api = server + "api/user/login?user=";
    public static final String updateVitalData = server + "cloud/vitals/publish";
    public static final String vitalupdateapi = server + "api/vitals/update";
    public static final String ecguploadapi = server + "api/ecg/upload";

    // Paths appended to baseurl; the caller appends the value and further "&name=value" pairs.
    public static final String accesscodeapi = "coupon/validate?code=";
    public static final String device_validate = "device/validate?id=";
    public static final String deviceregisterapi = "device/register?id=";
    public static final String patverifyapi = "patient/verify?pid=";
    public static final String pat_regapi = "patient/register?pid=";
    public static final String patProfileUrl = "patient/profile?code=";
    public static final String message_api = "sms/send?number=";
    public static final String registersensor = "sensor/register?mac=";
    // Paths appended to cloudBaseUrl.
    public static final String updateLocationApi = "location/update?pid=";
    public static final String updateDataApi = "data/update?pid=";
    // Path appended to epibaseurl.
    public static final String pdfUploadAddress = "pdf/upload";
    // Paths appended to regbaseurl (+ "/accounts/" + account for the last three).
    public static final String sessioncreate = "/oauth/internal/session_create";
    public static final String phonenumbervalidate = "/patient/phone/validate?phone=";
    public static final String p2pVideoCallStatus = "/voicecall/ivital/p2p/videocall/status/";
    public static final String bookEmergencyVideoCall = "/voicecall/ivital/book/emergency/videocall/";

    // OAuth consumer and PubNub keys: placeholders (the real ones are not part of the code).
    public static final String consumerkey = "YOUR_CONSUMER_KEY";
    public static final String consumersecret = "YOUR_CONSUMER_SECRET";
    public static final String pubnub_publishkey = "demo";
    public static final String pubnub_subscribekey = "demo";

    // ---- Request / alert type codes (compared with ==; -1 means "none") ---------------------
    public static final int homeactivity = 1;
    public static final int registeractivity = 2;
    public static final int settingmainactivity = 3;
    public static final int accesscodeactivity = 4;
    public static final int bluetoothSerivicesEnable = 5;
    public static final int locationSerivicesEnable = 6;
    public static final int fileSerivicesEnable = 7;
    public static final int profileimageSerivicesEnable = 8;

    // ---- Connection state ----------------------------------------------------------------
    public static ConnectionDetector cd;
    public static boolean isInternetPresent = false;
    public static boolean isSpoConnected = false;
    public static boolean spo2disconnected = false;
    public static boolean isFWConnected = false;
    public static boolean isFWDisconnected = false;
    public static boolean isSyncAllow = false;
    public static boolean isSearchListshown = false;
    public static boolean isExporting = false;
    public static boolean dataExist = false;
    public static boolean settings_edited = false;
    public static boolean profile_edited = false;
    /** 0: the advertisement carries a timestamp (bytes 11 to 14), see ScanUtils. */
    public static int isNewSensor = 0;
    public static String connectedSpo2Address = "";

    // ---- Patient snapshot and latest readings --------------------------------------------
    public static String patid = "";
    public static String patientid = "";
    public static String patname = "";
    public static String pat_age = "";
    public static String pat_gender = "";
    public static String bed_no = "";
    public static String drname = "";
    public static String doctorid = "";
    public static String ecgfilename = "";
    public static String temperatureF = "";
    public static String spo2 = "";
    public static String bpm = "";
    public static String rpm = "";

    // ---- Alarm state per vital: counters, "alert shown" marks, message re-arm flags, snooze
    // (true = alarms allowed; a snooze sets it false for *_snz_dur ms) ---------------------
    public static int bpm_min_count, bpm_max_count, bpm_min_alertshow, bpm_max_alertshow, bpm_snz_dur;
    public static int spo_min_count, spo_max_count, spo_min_alertshow, spo_max_alertshow, spo_snz_dur;
    public static int rpm_min_count, rpm_max_count, rpm_min_alertshow, rpm_max_alertshow, rpm_snz_dur;
    public static int fw_min_count, fw_max_count, fw_min_alertshow, fw_max_alertshow, fw_snz_dur;
    public static boolean bpm_high_msg = true, bpm_low_msg = true, bpm_snooze = true;
    public static boolean spo_high_msg = true, spo_low_msg = true, spo_snooze = true;
    public static boolean rpm_high_msg = true, rpm_low_msg = true, rpm_snooze = true;
    public static boolean fw_high_msg = true, fw_low_msg = true, fw_snooze = true;
    public static boolean ROXSNOOZE = true;
    public static int ROXSNOOZEDURATION = 3600000;

    // Temperature offset labels, indexed by the stored "offsetf" / "offsetc" position (Settings).
    public static String[] fahrenheitOffsets = Settings.fahrenheitOffsets;
    public static String[] celciusOffsets = Settings.celciusOffsets;

    // ---- Selections of the record screens ------------------------------------------------
    public static String slctedDate = "";
    public static String slctedType = "";
    public static String slctedBpmDate = "";
    public static String slctedSpoDate = "";
    public static String slctedFWDate = "";
    /** Date chosen in CurrentDatePickerFragment (dd-MM-yyyy). */
    public static ObservableString date_need = new ObservableString();

    // ---- Lists shared between the database adapter, screens and charts -------------------
    public static ArrayList<HashMap<String, String>> datalist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> csvdatalist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> devicelist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> doctorlist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> offlinedatalist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> graphlist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> graphlistdate = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> hrgraphlist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> spographlist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> fwgraphlist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> hrdatalist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> spodatalist = new ArrayList<>();
    public static ArrayList<String> date_list = new ArrayList<>();
    public static ArrayList<String> xaxis_value = new ArrayList<>();
    public static ArrayList<String> hrxaxis_value = new ArrayList<>();
    public static ArrayList<String> spoxaxis_value = new ArrayList<>();
    public static ArrayList<BPMDataModel> bpmDataList = new ArrayList<>();
    public static ArrayList<SpODataModel> spoDataList = new ArrayList<>();
    public static ArrayList<FWDataModel> fwDataList = new ArrayList<>();
    public static ArrayList<DataModel> mDataList = new ArrayList<>();
    public static ArrayList<FileManagerModel> mFilesList = new ArrayList<>();
    public static ArrayList<UsersModel> mUsersList = new ArrayList<>();

    // ---- Helpers -------------------------------------------------------------------------

    public static boolean checkPatientRegistered() {
        return BaseActivity.checkPatientRegistered();
    }

    /** Epoch seconds to text in the given SimpleDateFormat pattern. */
    public static String epochToDateString(long epoch, String dateFormat) {
        return BaseActivity.epochToDateString(epoch, dateFormat);
    }

    /** "37" gives "98.6": at most two decimals, '.' as separator so Float.parseFloat reads it. */
    public static String convertCelciusToFerenhit(String celcius) {
        return temperatureFormat().format(Double.parseDouble(celcius) * 9 / 5 + 32);
    }

    /** "98.6" gives "37". */
    public static String convertFerenhitToCelcius(String ferenhit) {
        return temperatureFormat().format((Double.parseDouble(ferenhit) - 32) * 5 / 9);
    }

    private static DecimalFormat temperatureFormat() {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /** The same time of day, one calendar day later. */
    public static Date incrementDateByOne(Date date) {
        Calendar calendar = dateToCalendar(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Age for a date of birth, as "<years> Y <months> M <days> D " (FragmentDrawer.getAge). */
    public static String calculateAge(Calendar dob) {
        return FragmentDrawer.getAge(String.valueOf(dob.get(Calendar.DAY_OF_MONTH)),
                String.valueOf(dob.get(Calendar.MONTH) + 1), String.valueOf(dob.get(Calendar.YEAR)));
    }
}
