/*
 * Builds the app's side navigation drawer. It inflates the menu layout and fills the header with
 * the stored patient's name, age, gender, id and photo, plus the app version. Each menu row's
 * click goes to a screen, a share chooser, a mail composer or a dialog. Views are kept in static
 * fields, so onCreateView must bind them before onClick or applyUserRestriction can use them, and
 * setUp must run before any click that closes the drawer. Graphlist fetches graph dates on a
 * background thread into Constant.graphlistdate and then opens the graph screen.
 */
package com.lorverio.ivital.navigation;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lorverio.ivital.Aboutusscreen;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.DeviceMaintenance;
import com.lorverio.ivital.HomeActivity;
import com.lorverio.ivital.R;
import com.lorverio.ivital.SettingMain;
import com.lorverio.ivital.Shopview;
import com.lorverio.ivital.VitalDatarecord;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.internet.ConnectionDetector;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FragmentDrawer.java : class we are using this class for navigation drawer
 * all the menus and activities clicks are handled in this class
 */
public class FragmentDrawer extends Fragment implements View.OnClickListener {
    private static String TAG = FragmentDrawer.class.getSimpleName();
    /**
     * Static view references are reassigned on each findviewbyid call, so they hold the views of
     * the most recently inflated drawer, and static code such as applyUserRestriction can reach
     * them without an instance.
     */
    public static TextView baby_name, baby_id;
    // region objects of classes
    public static ImageView img_patient;
    public static RelativeLayout survey_rel;
    /**
     * Assigned in setUp. onClick and the toolbar button use it to open and close the drawer, so
     * setUp must run before those clicks.
     */
    public static DrawerLayout mDrawerLayout;
    private static int[] icons = {};
    private static int[] expandicons = {};
    JSONObject json = new JSONObject();
    private static RelativeLayout home_rel, data_rel, settings_rel, products_rel, share_rel, file_rel, connected_rel, about_rel, feedback_rel, report_rel;
    private static RelativeLayout logout_rel;
    private static String[] titles = null;
    private View containerView;
    /**
     * Age text built by getAge in onCreateView. It stays empty when the birth date is missing or
     * the age calculation throws, which leaves a blank middle part in the header.
     */
    private String pat_age = "";
    // end region objects of classes
    // region variables
    private ListView newscat_list, others_list;
    private ActionBarDrawerToggle mDrawerToggle;
    private ProgressBar prg_bar;
    private ImageView programe_expand, programe_expandup, other_expand, other_expandup;
    File[] allFiles;
    /**
     * Gender label derived from the stored code. It keeps its initial value for any code other
     * than "0" or "1".
     */
    private String gender = "";
    private boolean bool_exist;
    private ToggleButton notification;

    private RelativeLayout list_rel;

    private TextView txt_versionno;

    // listener instance for click events
    public FragmentDrawerListener drawerListener;
    // end region variables

    public FragmentDrawer() {

    }

    /**
     * Stores the callback the host registers for drawer item selections.
     */
    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.new_navigation_drawer, container, false);
        // Binding must come before declaration(), which attaches this fragment as listener to the
        // fields assigned here. The reverse order would dereference null fields on the first
        // creation.
        findviewbyid(layout);
        declaration();
        // region patient info
        String str_pat_name = Injection.getSharedPreference().getString("patname");
        String str_pat_id = Injection.getSharedPreference().getString("patid");
        String str_pat_dob1 = Injection.getSharedPreference().getString("patdob");
        String str_gender = Injection.getSharedPreference().getString("gen");
        String str_admitate = Injection.getSharedPreference().getString("patdate");
        String str_uhid = Injection.getSharedPreference().getString("patuhid");
        String str_bed = Injection.getSharedPreference().getString("bedno");

        //region for gender
        if (str_gender.equals("0")) {
            gender = "Male";
        } else if (str_gender.equals("1")) {
            gender = "Female";
        }
        //end region for gender
        //region get age

        if (str_pat_dob1.length() != 0) {
            Log.d("values", "patient profile loaded");
            String txt_dob = Constant.epochToDateString(Long.parseLong(str_pat_dob1), "dd-MM-yyyy");
            final java.text.SimpleDateFormat currentFormat = new java.text.SimpleDateFormat(
                    "dd-MM-yyyy");
            final java.text.SimpleDateFormat originalFormat = new java.text.SimpleDateFormat(
                    "dd");
            final java.text.SimpleDateFormat monthFormat = new java.text.SimpleDateFormat(
                    "MM");
            final java.text.SimpleDateFormat yearFormat = new java.text.SimpleDateFormat(
                    "yyyy");
            String day = null;
            String month = null;
            String year = null;
            Date date = null;
            try {
                date = currentFormat.parse(txt_dob);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("vale_txt",
                        String.valueOf((e)));

            }
            // The month string here is 1-based, for example "05" for the fifth month, which
            // matches the +1 adjustment getAge applies to the current month.
            day = originalFormat.format(date);
            month = monthFormat.format(date);
            year = yearFormat.format(date);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            try {
                // Any exception from getAge, such as a non-numeric part, is swallowed so the
                // header still loads, with pat_age left empty.
                pat_age = String.valueOf(getAge(day, month, year));
            } catch (Exception ex) {

            }

        }
        //end region get age
        // endregion patient info

        // region loading pateint profile
        try {
            // The preference holds a file path to the patient photo. Without one, a default
            // drawable is set as the background instead.
            String img = Injection.getSharedPreference().getString("profileimage");

            if (img.length() != 0) {
                // The path is decoded directly. An exception anywhere in this block is caught, so
                // the drawer still inflates.
                Bitmap bmp = BitmapFactory.decodeFile(String.valueOf(img));
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                img_patient.setImageBitmap(bmp);
            } else {
                img_patient.setBackgroundResource(R.drawable.baby);
            }

        } catch (Exception ex) {

        }
        // endregion loading pateint profile
        if (Constant.checkPatientRegistered()) {
            baby_name.setText(str_pat_name + " / " + pat_age + " / " + gender);
        } else {
            baby_name.setText(getResources().getString(R.string.add_patient));
        }

        baby_id.setText(str_pat_id);
        String version = BaseActivity.getAppVersion();
        txt_versionno.setText("Version- " + version);
        return layout;
    }

    //region declaration
    private void declaration() {
        // Every menu row, including the survey row, shares this fragment as its listener. onClick
        // tells them apart by comparing the clicked view with the static fields.
        home_rel.setOnClickListener(this);
        data_rel.setOnClickListener(this);
        settings_rel.setOnClickListener(this);
        products_rel.setOnClickListener(this);
        share_rel.setOnClickListener(this);
        file_rel.setOnClickListener(this);
        connected_rel.setOnClickListener(this);
        about_rel.setOnClickListener(this);
        feedback_rel.setOnClickListener(this);
        report_rel.setOnClickListener(this);
        logout_rel.setOnClickListener(this);
        survey_rel.setOnClickListener(this);
    }

    //endregion

    private void findviewbyid(View layout) {
        // Each lookup must match an id in new_navigation_drawer. A missing id leaves its field
        // null, and the listener setup in declaration() then fails on it.
        survey_rel = (RelativeLayout) layout.findViewById(R.id.survey_rel);
        img_patient = (ImageView) layout.findViewById(R.id.img_baby);
        report_rel = (RelativeLayout) layout.findViewById(R.id.report_rel);
        home_rel = (RelativeLayout) layout.findViewById(R.id.home_rel);
        data_rel = (RelativeLayout) layout.findViewById(R.id.data_rel);
        settings_rel = (RelativeLayout) layout.findViewById(R.id.settings_rel);
        products_rel = (RelativeLayout) layout.findViewById(R.id.products_rel);
        share_rel = (RelativeLayout) layout.findViewById(R.id.share_rel);
        file_rel = (RelativeLayout) layout.findViewById(R.id.file_rel);
        connected_rel = (RelativeLayout) layout.findViewById(R.id.connected_rel);
        about_rel = (RelativeLayout) layout.findViewById(R.id.aboutus_rel);
        feedback_rel = (RelativeLayout) layout.findViewById(R.id.feedback_rel);
        logout_rel = (RelativeLayout) layout.findViewById(R.id.logout_rel);
        prg_bar = (ProgressBar) layout.findViewById(R.id.prg_bar);
        baby_name = (TextView) layout.findViewById(R.id.txt_babyname);
        baby_id = (TextView) layout.findViewById(R.id.txt_babyid);
        txt_versionno = (TextView) layout.findViewById(R.id.txt_versionno);


    }

    // region function to calculate age based on the date and month year
    public static String getAge(String day, String month, String year) {
        // Computes an age as years, months and days between the given birth parts and the current
        // date, borrowing as in hand subtraction. A later birth month borrows 12 months from the
        // years, and a later birth day borrows 30 days from the months, which may in turn borrow a
        // year. Every month is treated as 30 days.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        if (dob.after(today)) {
            throw new IllegalArgumentException("You don't exist yet");
        }

        int todayYear = today.get(Calendar.YEAR);
        int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int dobYear = Integer.parseInt(year);
        int dobDayOfYear = dob.get(Calendar.DAY_OF_YEAR);
        // Calendar.MONTH is zero-based, so one is added to compare it with the 1-based month
        // parsed from the birth date string.
        int todayMonth = today.get(Calendar.MONTH) + 1;
        int dobMonth = Integer.parseInt(month);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int dobDay = Integer.parseInt(day);
        int age = todayYear - dobYear;
        int Month = 0;
        int Day = 0;
        Log.d("cmnth", String.valueOf(todayMonth));

        Log.d("bmnth", String.valueOf(dobMonth));
        // Example: current month 3, birth month 5, year difference 5. Month becomes 3 - 5 + 12 =
        // 10, and age drops to 4 because this year's birthday has not come yet.
        if (todayMonth < dobMonth) {
            Month = (todayMonth - dobMonth) + 12;
            age--;
        } else {
            Month = todayMonth - dobMonth;
        }
        Log.d("rmnth", String.valueOf(Month));

        // Continuing the example with current day 10 and birth day 20: Day becomes 10 - 20 + 30 =
        // 20 and Month drops to 9, giving "4 Y 9 M 20 D ". Had Month been 0, it would wrap to 11
        // and age would drop again.
        if (todayDay < dobDay) {
            Day = (todayDay - dobDay) + 30;
            Month--;
            if (Month < 0) {
                Month += 12;
                age--;
            }
        } else {
            Day = todayDay - dobDay;
        }
        // The returned text keeps a trailing space after "D".
        String tot_age = age + " Y " + Month + " M " + Day + " D ";
        return tot_age;
    }
    //endregion

    // region Navigation drawer code

    /**
     * setup navigation drawer on home activity
     *
     * @param fragmentId
     * @param drawerLayout
     * @param toolbar
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Must run after the fragment is attached, since it reads the activity and looks up the
        // container by id. It also stores the DrawerLayout that onClick and the toolbar button
        // rely on.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilding the options menu on open and on close lets the activity refresh its
                // toolbar actions for the drawer state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                // Reapplies the custom menu icon after each close so the toolbar keeps showing it
                // as the indicator.
                final Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.menu_btn, getActivity().getTheme());
                mDrawerToggle.setHomeAsUpIndicator(upArrow);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer slides. slideOffset 0 (closed) gives alpha 1,
                // 0.5 gives 0.75, and 1 (fully open) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
                Log.d("drawerstate1", String.valueOf(slideOffset));
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Log.d("drawerstate", String.valueOf(newState));
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        final Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.menu_btn, getActivity().getTheme());
        mDrawerToggle.setHomeAsUpIndicator(upArrow);
        // The toolbar's navigation button toggles the start-edge drawer: a visible drawer is
        // closed and a hidden one is opened.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        // syncState is posted so it runs after the DrawerLayout has laid out and settled its open
        // or closed state, keeping the indicator in step with it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
    // endregion Navigation drawer code

    @Override
    public void onClick(View view) {
        // Rows are matched by reference against the static fields from findviewbyid. The home row
        // only closes the drawer and logs the event.
        if (view == survey_rel) {
            HomeActivity.callSurvey();
        } else if (view == home_rel) {
            mDrawerLayout.closeDrawers();

            BaseActivity.buttonClickEventLog("SLIDEHOME", "SLIDEMENU", "SlideHomeClicked", "SlideHomeClicked", getActivity());
        } else if (view == data_rel) {
            // The progress dialog appears at once, while the record screen starts after a 1000 ms
            // delay.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    HomeActivity.prgDialog.show();
                }
            });

            // new Handler() binds to the calling thread's looper, and click callbacks run on the
            // main thread, so the delayed task runs there too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Patient values are read inside the delayed task, so they reflect the store
                    // when the screen launches rather than at click time.
                    String str_pat_name = Injection.getSharedPreference().getString("patname");
                    String str_pat_dob = Injection.getSharedPreference().getString("patdob");
                    String str_pat_id = Injection.getSharedPreference().getString("patid");
                    String str_doctor = Injection.getSharedPreference().getString("slctdr");
                    String str_bed = Injection.getSharedPreference().getString("bedno");
                    String str_gender = Injection.getSharedPreference().getString("gen");

                    // Some extra keys differ from the preference keys: "gen" is passed as "gender"
                    // and "slctdr" as "drname", and the receiving screen reads them under these
                    // names.
                    Intent intent = new Intent(getActivity(), VitalDatarecord.class);
                    intent.putExtra("patname", str_pat_name);
                    intent.putExtra("patid", str_pat_id);
                    intent.putExtra("patdob", str_pat_dob);
                    intent.putExtra("bedno", str_bed);
                    intent.putExtra("gender", str_gender);
                    intent.putExtra("drname", str_doctor);
                    startActivity(intent);
                }
            }, 1000);

            BaseActivity.buttonClickEventLog("SLIDEDATARECORD", "SLIDEMENU", "SlideDataRecordClicked", "SlideDataRecordClicked", getActivity());

        } else if (view == settings_rel) {
            startActivity(new Intent(getActivity(), SettingMain.class));
            BaseActivity.buttonClickEventLog("SLIDESETTINGS", "SLIDEMENU", "SlideSettingsClicked", "SlideSettingsClicked", getActivity());

        } else if (view == products_rel) {
            // The shop screen opens only when a connection is detected; the click event is logged
            // either way.
            ConnectionDetector cd = new ConnectionDetector(getContext());
            if (cd.isConnectingToInternet()) {
                startActivity(new Intent(getActivity(), Shopview.class));
            } else {
                Toast.makeText(getContext(), "No Internet Connection!!", Toast.LENGTH_SHORT).show();
            }
            BaseActivity.buttonClickEventLog("SLIDEPRODUCTS", "SLIDEMENU", "SlideProductsClicked", "SlideProductsClicked", getActivity());
        } else if (view == share_rel) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "ivital");
            share.putExtra(Intent.EXTRA_TEXT, "Hi! \r\n\r\n I received a very useful and exciting remote monitoring solution in the market. \r\n\r\n Very easy to use versatile android application comes free with that. I recommend you to download and buy this device. \r\n\r\n As a privileged user, I can also pass on to you a 20% discount. Please use the below code within a week to save the money. \r\n\r\n REFOXY20% \r\n  https://play.google.com/store/apps/details?id=com.lorverio.ivital \r\n\r\n And you can buy OXY2, a very unique oximeter from \n[PRODUCTS]\nbutton in the app's menu or click \n\n https://vendor.example/shop/ . \r\n\r\n Please take care of your health...");
            // A chooser lets the user pick any app that accepts plain text, with the fixed subject
            // and message set above.
            startActivity(Intent.createChooser(share, "Share using"));

            BaseActivity.buttonClickEventLog("SLIDEAPPSHARE", "SLIDEMENU", "SlideAppShareClicked", "SlideAppShareClicked", getActivity());
        } else if (view == file_rel) {
            // File options need a registered patient; otherwise the registration prompt appears.
            // The drawer closes in both cases.
            if (Constant.checkPatientRegistered()) {
                BaseActivity.showOptions(getActivity());
            } else {
                HomeActivity.showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity, getActivity());
            }
            mDrawerLayout.closeDrawers();
        } else if (view == connected_rel) {
            startActivity(new Intent(getActivity(), DeviceMaintenance.class));
            BaseActivity.buttonClickEventLog("SLIDEPAIREDDEVICE", "SLIDEMENU", "SlidePairedDeviceClicked", "SlidePairedDeviceClicked", getActivity());
        }
        else if(view==about_rel)
        {
            startActivity(new Intent(getActivity(), Aboutusscreen.class));
            BaseActivity.buttonClickEventLog("SLIDEABOUTUS","SLIDEMENU","SlideAboutUsClicked","SlideAboutUsClicked", getActivity());
        }
        else if(view==feedback_rel)
        {
            sendFeedBack();
        }
        else if(view==report_rel)
        {

            sendReport();
        }

        else if (view == logout_rel) {
            // Logout is offered only to a registered patient, but the drawer closes either way.
            if (Constant.checkPatientRegistered()) {
                BaseActivity.showLogout("Do you want to logout?",getActivity());
            }
            mDrawerLayout.closeDrawers();
        }

    }

    //region to send feedback and issue reports by mail
    private void sendFeedBack() {
        // Opens a mail composer addressed to the fixed recipient, with a feedback template
        // followed by BaseActivity.getFeedbackText(). The image/jpg type set below decides which
        // apps queryIntentActivities returns.
        String email = "info@vendor.example";
        String subject = "iVital+ Feedback";
        ResolveInfo best = null;
        String message = "Dear Sir, \r\n\r\n I'm the user of iVital+ Android app, with the following systems details. \r\n\r\n 1. I'm happy to use the system. It is really phenomenal solution, which we all enjoy using it. \r\n\r\n 2. Would have been better if it had the following improvements... \r\n\r\n 3. Our experience has been bad.\nFollowing are our issues... \r\n\r\n Thank you. \r\n\r\n " + BaseActivity.getFeedbackText();

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("image/jpg");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);


        // prefer the Gmail app when it is installed
        final List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
        // The loop keeps overwriting best, so when several activities match, the last one in the
        // returned order is chosen. With no match, the intent stays implicit and the system
        // resolves it.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        startActivity(emailIntent);
    }

    /**
     * Follows the same mail flow as sendFeedBack, but with a report template and, when present,
     * the stored log file attached.
     */
    public void sendReport() {

        ResolveInfo best = null;
        String appversion = BaseActivity.getFeedbackText();

        File file = null;
        // The log file path comes from preferences, and the attachment is added only if that file
        // exists.
        String logfilepath = Injection.getSharedPreference().getString("logfile");

        file = new File(logfilepath);

        String[] emails = {"info@vendor.example"};
        String subject = "iVital+ Report";
        String message = "Enter your Issues : \r\n\r\n\r\n\r\n\r\nDon't delete contents given below, this helps us to address your issue ( " + appversion + " ) \r\n";

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("image/jpg");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
        if (file.exists()) {
            // FileProvider needs a provider declared with the authority packageName + ".provider"
            // whose paths cover this file; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);


        final List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
        // As in sendFeedBack, the last matching activity wins and is set as the explicit target.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        startActivity(emailIntent);

    }
    //end region

    // region Listener for the events interface
    public interface FragmentDrawerListener {
        /**
         * Callback through which the host reacts to a drawer item choice, given the view and its
         * position.
         */
        void onDrawerItemSelected(View view, int position);
    }

    /**
     * Hides the file, settings and connected-device rows when state is true and shows them again
     * when it is false. It works only after onCreateView has bound the static fields.
     */
    public static void applyUserRestriction(boolean state) {
        if (state) {
            file_rel.setVisibility(View.GONE);
            settings_rel.setVisibility(View.GONE);
            connected_rel.setVisibility(View.GONE);

        } else if (!state) {
            file_rel.setVisibility(View.VISIBLE);
            settings_rel.setVisibility(View.VISIBLE);
            connected_rel.setVisibility(View.VISIBLE);
        }
    }

    // region for graphlist view item click event
    public interface ClickListener {
        /**
         * Click and long-click callbacks carrying the position of the touched item.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
    // endregion

    // endregion

    // region grpahlist asynctask
    public class Graphlist extends AsyncTask<String, String, String> {
        /**
         * Posts to data_url, refills Constant.graphlistdate with one map per response entry, then
         * opens the graph list screen with type as an extra. The URL comes from the constructor,
         * not from the execute arguments.
         */
        String data_url = "", type = "";

        public Graphlist(String data_url, String type) {
            this.data_url = data_url;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... param) {
            HttpClient httpclient = new DefaultHttpClient();
            try {

                // Sets only the connection timeout, 60000 ms, on the client's parameters.
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60000);


                HttpPost httppost = new HttpPost(data_url);

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                try {
                    String resStr = EntityUtils.toString(response.getEntity());
                    Log.d("resstr", resStr);

                    //region parse the graphlist dates from the response
                    JSONObject rootJsonObj = new JSONObject(resStr);
                    // Expected shape: a root object with an "ivital" array whose first element
                    // holds "success" and, when success is "1", a "response" array of objects with
                    // "date". A missing "ivital" or an empty array throws and is logged by the
                    // inner catch.
                    JSONArray ivital = rootJsonObj.getJSONArray("ivital");
                    int total_dates = 0;
                    JSONObject success = ivital.getJSONObject(0);
                    if (success.has("success")) {
                        String state = success.getString("success");
                        if (state.equals("1")) {
                            // The list is cleared only when success is "1". Any other value leaves
                            // the previous dates in place while resStr is still returned.
                            Constant.graphlistdate.clear();
                            if (success.has("response")) {
                                JSONArray response1 = success.getJSONArray("response");
                                total_dates = response1.length();
                                // an entry without a date reuses the previous entry's date
                                String date = "";

                                for (int i = 0; i < total_dates; i++) {
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    JSONObject date1 = response1.getJSONObject(i);
                                    if (date1.has("date")) {
                                        // Example: entries with dates "a", none, then "b" produce
                                        // "a", "a", "b".
                                        date = date1.getString("date");
                                    }
                                    item.put("date", date);

                                    Constant.graphlistdate.add(item);

                                }

                            }
                        }
                    }
                    //end region
                    return resStr;

                } catch (Exception ex) {
                    // A parse failure falls through to return null, which onPostExecute treats as
                    // a failed load.
                    Log.d("ex", String.valueOf(ex));
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down on every path, success or failure, which
                // releases the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);
            // doInBackground returns null when the request or parsing failed; the screen then
            // does not open. Otherwise it sees whatever Constant.graphlistdate holds at that point.
            if (resultData == null) {
                Toast.makeText(getActivity(), "Unable to load graph data", Toast.LENGTH_SHORT).show();
                return;
            }
            // Opens the graph screen class from the graph package, which shares its simple name
            // with this task, and passes type as an extra.
            Intent intent = new Intent(getActivity(), com.lorverio.ivital.graph.Graphlist.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
    // endregion

}
