/*
 * Edits the alarm settings for one vital sign, chosen by the "type" intent extra: "0" temperature,
 * "1" SpO2 with its ROX fields, "2" heart rate, "3" respiration and "4" the BGM unit only.
 * onCreate reads the stored limits, toggles and duration indexes from the app's SharedPreferences
 * and puts them into one RangeBar, two toggles and the duration buttons. Any edit calls
 * settingsEdited, which sets the shared Constant.settings_edited flag and blinks the toolbar save
 * item. Saving, from the menu or the back-press dialog, runs updateChanges, which writes the
 * values for the current type back and finishes the screen. The wheel pickers for durations and
 * offsets write their choice to preferences as soon as the wheel settles, without waiting for
 * save. Temperature limits are stored in Celsius, and the Fahrenheit view converts them when it
 * reads and when it saves.
 */
package com.lorverio.ivital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.appyvet.materialrangebar.RangeBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.textview.Mediumtextview;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.textview.Recularedittext;
import com.lorverio.ivital.textview.Reculartextview;
import com.lorverio.ivital.wheelview.WheelView;

import java.util.Arrays;

public class Settings extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the current instance in onCreate and used for resources, dialogs and finish().
     * It always points at this Settings screen.
     */
    private Activity activity;
    /**
     * Warning label beside the FiO2 field. The FiO2 TextWatcher shows it when the typed value is
     * below 21 and hides it at 21 or above.
     */
    private Reculartextview rtvFiO2ValueAlert;
    private ToggleButton tbROXAlert;
    /**
     * Labels shown in the escalation and snooze wheel. DURATION_MS holds the matching milliseconds
     * at the same index, so index 2 is "15 Seconds" and stores 15000. The *_slct fields and
     * preference keys keep that index.
     */
    private static final String[] DURATION = new String[]{"5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds", "25 Seconds", "30 Seconds", "35 Seconds", "40 Seconds"};
    private static final String[] DURATION_MS = new String[]{"5000", "10000", "15000", "20000", "25000", "30000", "35000", "40000"};
    /**
     * ROX snooze labels. They pair with ROXDURATION_MS by index, so index 5 is "1 hour", stored as
     * 3600000, and 5 is also the default for "roxsnoozeselectedpos".
     */
    private static final String[] ROXDURATION = new String[]{"10 mins", "20 mins", "30 mins", "40 mins", "50 mins", "1 hour", "1 hour 10 mins", "1 hour 20 mins", "1 hour 30 mins", "1 hour 40 mins", "1 hour 50 mins", "2 hours"};
    private static final String[] ROXDURATION_MS = new String[]{"600000", "1200000", "1800000", "2400000", "3000000", "3600000", "4200000", "4800000", "5400000", "6000000", "6600000", "7200000", "7800000", "8400000", "9000000", "9600000"};
    private Recularedittext retFiO2;
    private Recularedittext retROXSeverThreshold;
    private Recularedittext retROXVerySeverThreshold;
    /**
     * Name of the preference file opened in onCreate. All the limit, toggle, duration and ROX keys
     * on this screen are read and written there.
     */
    private final String NAME = "com.lorverio.ivital";
    /**
     * Zero-based indexes into DURATION for each vital's escalation (esc) and snooze (snz)
     * duration. onCreate loads them from the "*sec_slct" keys, and the String picker uses them to
     * preselect its wheel.
     */
    int fw_esc_slct = 0;
    int fw_snz_slct = 0;
    int spo_esc_slct = 0;
    int spo_snz_slct = 0;
    int bpm_esc_slct = 0;
    int bpm_snz_slct = 0;
    int rpm_esc_slct = 0;
    int rpm_snz_slct = 0;
    private ToggleButton btn_esc;
    private Recularbutton btn_esc_dur;
    private ToggleButton btn_snz;
    private Recularbutton btn_snz_dur;
    private ToggleButton btn_temptype;
    /**
     * Stored limits loaded in onCreate. Temperature values are in Celsius. They place the pins and
     * labels when the screen opens, and later they are only logged; saving reads the RangeBar pins
     * instead.
     */
    private Float temp_bpmmax;
    private Float temp_bpmmin;
    private Float temp_fwmax;
    private Float temp_fwmin;
    private Float temp_rpmmax;
    private Float temp_rpmmin;
    private Float temp_spomax;
    private Float temp_spomin;
    private Toolbar mToolbar;
    private RangeBar range_seek;
    private Menu menu_btn;
    private Mediumtextview txt_max;
    private Mediumtextview txt_min;
    private RelativeLayout rel_tempscaletype;
    private SharedPreferences mSharedPreferences;
    private String type;
    private RangeBar offsetseek;
    private WheelView wheelOffset;
    private LinearLayout llOffset;
    private Recularbutton rBtnOffset;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * 61 Fahrenheit offsets from -3.0 to 3.0 in 0.1 steps. Index 30 is "0.0 °F", which is why 30
     * is the default for the "offsetf" key.
     */
    static String[] fahrenheitOffsets = {"-3.0 \u00B0F", "-2.9 \u00B0F", "-2.8 \u00B0F", "-2.7 \u00B0F", "-2.6 \u00B0F", "-2.5 \u00B0F", "-2.4 \u00B0F", "-2.3 \u00B0F", "-2.2 \u00B0F", "-2.1 \u00B0F", "-2.0 \u00B0F", "-1.9 \u00B0F", "-1.8 \u00B0F", "-1.7 \u00B0F", "-1.6 \u00B0F", "-1.5 \u00B0F", "-1.4 \u00B0F", "-1.3 \u00B0F", "-1.2 \u00B0F", "-1.1 \u00B0F", "-1.0 \u00B0F", "-0.9 \u00B0F", "-0.8 \u00B0F", "-0.7 \u00B0F", "-0.6 \u00B0F", "-0.5 \u00B0F", "-0.4 \u00B0F", "-0.3 \u00B0F", "-0.2 \u00B0F", "-0.1 \u00B0F", "0.0 \u00B0F", "0.1 \u00B0F", "0.2 \u00B0F", "0.3 \u00B0F", "0.4 \u00B0F", "0.5 \u00B0F", "0.6 \u00B0F", "0.7 \u00B0F", "0.8 \u00B0F", "0.9 \u00B0F", "1.0 \u00B0F", "1.1 \u00B0F", "1.2 \u00B0F", "1.3 \u00B0F", "1.4 \u00B0F", "1.5 \u00B0F", "1.6 \u00B0F", "1.7 \u00B0F", "1.8 \u00B0F", "1.9 \u00B0F", "2.0 \u00B0F", "2.1 \u00B0F", "2.2 \u00B0F", "2.3 \u00B0F", "2.4 \u00B0F", "2.5 \u00B0F", "2.6 \u00B0F", "2.7 \u00B0F", "2.8 \u00B0F", "2.9 \u00B0F", "3.0 \u00B0F"};
    /**
     * Celsius offsets in the same positions as the Fahrenheit list, each being that step times
     * 5/9. For example, index 0 is -3.0 × 5/9 = -1.67, and index 30 is "0.00 °C", the default for
     * "offsetc".
     */
    static String[] celciusOffsets = {"-1.67 \u00B0C", "-1.61 \u00B0C", "-1.56 \u00B0C", "-1.50 \u00B0C", "-1.44 \u00B0C", "-1.39 \u00B0C", "-1.33 \u00B0C", "-1.28 \u00B0C", "-1.22 \u00B0C", "-1.17 \u00B0C", "-1.11 \u00B0C", "-1.06 \u00B0C", "-1.00 \u00B0C", "-0.94 \u00B0C", "-0.89 \u00B0C", "-0.83 \u00B0C", "-0.78 \u00B0C", "-0.72 \u00B0C", "-0.67 \u00B0C", "-0.61 \u00B0C", "-0.56 \u00B0C", "-0.50 \u00B0C", "-0.44 \u00B0C", "-0.39 \u00B0C", "-0.33 \u00B0C", "-0.28 \u00B0C", "-0.22 \u00B0C", "-0.17 \u00B0C", "-0.11 \u00B0C", "-0.06 \u00B0C", "0.00 \u00B0C", "0.06 \u00B0C", "0.11 \u00B0C", "0.17 \u00B0C", "0.22 \u00B0C", "0.28 \u00B0C", "0.33 \u00B0C", "0.39 \u00B0C", "0.44 \u00B0C", "0.50 \u00B0C", "0.56 \u00B0C", "0.61 \u00B0C", "0.67 \u00B0C", "0.72 \u00B0C", "0.78 \u00B0C", "0.83 \u00B0C", "0.89 \u00B0C", "0.94 \u00B0C", "1.00 \u00B0C", "1.06 \u00B0C", "1.11 \u00B0C", "1.17 \u00B0C", "1.22 \u00B0C", "1.28 \u00B0C", "1.33 \u00B0C", "1.39 \u00B0C", "1.44 \u00B0C", "1.50 \u00B0C", "1.56 \u00B0C", "1.61 \u00B0C", "1.67 \u00B0C"};
    private String Tag = "Settings";
    private RelativeLayout rl_bgmscaletype;
    private LinearLayout llSettings;
    private ToggleButton tbBGMUnit;
    private LinearLayout llROXSettings;
    private Recularbutton rbtnROXSnoozeDuration;
    /**
     * Index into ROXDURATION used to preselect the ROX snooze wheel. It is loaded from
     * "roxsnoozeselectedpos" with a default of 5.
     */
    private int roxSnoozeSelected = 0;
    private ImageView ivDummyThumb;

    /**
     * Builds the screen for the type in the intent. Views are found, listeners are wired, stored
     * values are loaded into the widgets, and only then are the range-bar and scale-toggle
     * listeners attached, so loading does not count as an edit or trigger a unit conversion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onesetting);

        // Constant.settings_edited is shared static state. It is cleared before any listener can
        // set it, so an edit left from an earlier screen cannot trigger the save prompt here.
        Constant.settings_edited = false;
        // Must run first: every later step uses the views it assigns, and it also installs the
        // TextWatchers on the FiO2 and ROX fields.
        findviewbyid();

        activity = Settings.this;

        // The launching intent must carry a "type" extra. If getExtras() is null this line throws,
        // and if the key is missing type is null and the later equals calls throw.
        type = getIntent().getExtras().getString("type");

        declaration(type);

        // Mode 0 is Context.MODE_PRIVATE. The file is reached through the application context, so
        // it does not depend on this activity's lifetime.
        mSharedPreferences = Application.getInstance()
                .getApplicationContext().getSharedPreferences(NAME, 0);

        // The defaults match each vital's tick range set below: 28–40 for temperature, 50–100 for
        // SpO2, 20–200 for heart rate and 1–50 for respiration. With no stored values, the pins
        // start at the ends of the bar.
        temp_fwmin = mSharedPreferences.getFloat("fwmin", 28);
        temp_fwmax = mSharedPreferences.getFloat("fwmax", 40);

        temp_spomin = mSharedPreferences.getFloat("spomin", 50);
        temp_spomax = mSharedPreferences.getFloat("spomax", 100);

        temp_bpmmin = mSharedPreferences.getFloat("bpmmin", 20);
        temp_bpmmax = mSharedPreferences.getFloat("bpmmax", 200);

        temp_rpmmin = mSharedPreferences.getFloat("rpmmin", 1);
        temp_rpmmax = mSharedPreferences.getFloat("rpmmax", 50);

        // Escalation and snooze switches for every vital are read here, but only the pair for the
        // current type is applied to btn_esc and btn_snz below.
        boolean ftempesc = mSharedPreferences.getBoolean("fwescalation", false);
        boolean ftempsnooze = mSharedPreferences.getBoolean("fwsnooze", false);
        boolean bpmesc = mSharedPreferences.getBoolean("bpmescalation", false);
        boolean bpmsnooze = mSharedPreferences.getBoolean("bpmsnooze", false);
        boolean spoesc = mSharedPreferences.getBoolean("spoescalation", false);
        boolean spoesnooze = mSharedPreferences.getBoolean("sposnooze", false);
        boolean rpmesc = mSharedPreferences.getBoolean("rpmescalation", false);
        boolean rpmsnooze = mSharedPreferences.getBoolean("rpmsnooze", false);

        fw_esc_slct = mSharedPreferences.getInt("fwescsec_slct", 0); // 0 based
        // indexing
        fw_snz_slct = mSharedPreferences.getInt("fwsnzsec_slct", 0); // 0 based
        // indexing
        spo_esc_slct = mSharedPreferences.getInt("spoescsec_slct", 0); // 0
        // based
        // indexing
        spo_snz_slct = mSharedPreferences.getInt("sposnzsec_slct", 0); // 0
        // based
        // indexing
        bpm_esc_slct = mSharedPreferences.getInt("bpmescsec_slct", 0); // 0
        // based
        // indexing
        bpm_snz_slct = mSharedPreferences.getInt("bpmsnzsec_slct", 0); // 0
        // based
        // indexing
        rpm_esc_slct = mSharedPreferences.getInt("rpmescsec_slct", 0); // 0
        // based
        // indexing
        rpm_snz_slct = mSharedPreferences.getInt("rpmsnzsec_slct", 0); // 0
        // based
        // indexing

        crashlyticsInitialization();

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs a Firebase Analytics "SettingsScreen" event each time the screen is created, with
        // the same label in every parameter.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SettingsScreen");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SettingsScreen");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "SettingsScreen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "SettingsScreen");
        mFirebaseAnalytics.logEvent("SettingsScreen", bundle);

        // Shows the stored escalation and snooze durations for types 0–3. Type "4" matches no
        // branch and leaves the buttons untouched, since its settings layout is hidden.
        if (type.equals("0")){
            btn_esc_dur.setText(DURATION[fw_esc_slct]);
            btn_snz_dur.setText(DURATION[fw_snz_slct]);

        } else if (type.equals("1")) {
            btn_esc_dur.setText(DURATION[spo_esc_slct]);
            btn_snz_dur.setText(DURATION[spo_snz_slct]);

        } else if (type.equals("2")) {
            btn_esc_dur.setText(DURATION[bpm_esc_slct]);
            btn_snz_dur.setText(DURATION[bpm_snz_slct]);

        } else if (type.equals("3")) {
            btn_esc_dur.setText(DURATION[rpm_esc_slct]);
            btn_snz_dur.setText(DURATION[rpm_snz_slct]);

        }


        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // ROX values are loaded for every type, but llROXSettings is made visible only for type
        // "1". The stored strings fall back to "21" for FiO2, "5" for the severe threshold and "3"
        // for the very severe one.
        tbROXAlert.setChecked(mSharedPreferences.getBoolean("roxalert", false));
        roxSnoozeSelected = mSharedPreferences.getInt("roxsnoozeselectedpos", 5);
        rbtnROXSnoozeDuration.setText(ROXDURATION[roxSnoozeSelected]);

        retFiO2.setText(mSharedPreferences.getString("fio2", "21"));
        retROXSeverThreshold.setText(mSharedPreferences.getString("severrox", "5"));
        retROXVerySeverThreshold.setText(mSharedPreferences.getString("veryseverrox", "3"));
        // Loading the stored ROX values is not a user edit.
        Constant.settings_edited = false;


        if (type.equals("0")) {

            mToolbar.setTitle(activity.getResources()
                    .getString(R.string.temperaturesettings));
            btn_esc.setChecked(ftempesc);
            btn_snz.setChecked(ftempsnooze);
            llOffset.setVisibility(View.VISIBLE);
            boolean scaletype = mSharedPreferences.getBoolean("temp_scale",
                    false);
            // A true "temp_scale" means Fahrenheit. The stored Celsius limits and the 28–40 tick
            // span both go through Constant.convertCelciusToFerenhit, so the pins and labels show
            // Fahrenheit while storage stays in Celsius.
            if (scaletype) {

                int offsetPos = mSharedPreferences.getInt("offsetf",30);
                rBtnOffset.setText(fahrenheitOffsets[offsetPos]);

                Log.d("fmin", String.valueOf(temp_fwmin));
                Log.d("fmax", String.valueOf(temp_fwmax));
                range_seek.setTickEnd(Float
                        .parseFloat(Constant
                                .convertCelciusToFerenhit(String.valueOf(Float.parseFloat("40")))));
                range_seek.setTickStart(Float.parseFloat(Constant
                        .convertCelciusToFerenhit(String.valueOf(Float
                                .parseFloat("28")))));
                range_seek.setRangePinsByValue(Float.parseFloat(Constant
                        .convertCelciusToFerenhit(String.valueOf(temp_fwmin))), Float.parseFloat(Constant
                        .convertCelciusToFerenhit(String.valueOf(temp_fwmax))));

                txt_max.setText((Constant.convertCelciusToFerenhit(String
                        .valueOf(temp_fwmax))) + " \u00b0F");
                txt_min.setText((Constant.convertCelciusToFerenhit(String
                        .valueOf(temp_fwmin))) + " \u00b0F");
            } else {
                // Celsius view: the stored limits and the 28–40 ticks are used as they are.
                // "offsetc" defaults to 30, which is "0.00 °C".
                int offsetPos = mSharedPreferences.getInt("offsetc",30);
                rBtnOffset.setText(celciusOffsets[offsetPos]);

                Log.d("fmin", String.valueOf(temp_fwmin));
                Log.d("fmax", String.valueOf(temp_fwmax));

                range_seek.setTickEnd(Float.parseFloat("40"));
                range_seek.setTickStart(Float.parseFloat("28"));
                range_seek.setRangePinsByValue(temp_fwmin, temp_fwmax);
                txt_max.setText(temp_fwmax + " \u00b0C");
                txt_min.setText(temp_fwmin + " \u00b0C");
            }
            // This is set before the checked-change listener is attached further down, so loading
            // the saved scale does not run that listener's conversion a second time.
            btn_temptype.setChecked(scaletype);
            rel_tempscaletype.setVisibility(View.VISIBLE);
        } else if (type.equals("1")) {
            mToolbar.setTitle(activity.getResources()
                    .getString(R.string.spo2settings));
            llROXSettings.setVisibility(View.VISIBLE);
            llOffset.setVisibility(View.GONE);
            btn_esc.setChecked(spoesc);
            btn_snz.setChecked(spoesnooze);

            // SpO2 has only a lower limit. Disabling range mode leaves one seek pin for the stored
            // minimum, the maximum label is fixed at 100 %, and the bar is restyled to show the
            // single-pin look.
            range_seek.setTickEnd(100);
            range_seek.setTickStart(50);
            range_seek.setRangeBarEnabled(false);
            ivDummyThumb.setVisibility(View.VISIBLE);
            range_seek.setSeekPinByValue(temp_spomin);
            range_seek.setBarColor(activity.getResources().getColor(R.color.green));
            range_seek.setBarWeight(8);
            range_seek.setConnectingLineColor(activity.getResources().getColor(R.color.ltgrey));
            txt_max.setText(new StringBuilder().append(100).append(" %")
                    .toString());
            txt_min.setText(temp_spomin + " %");
        } else if (type.equals("2")) {
            llOffset.setVisibility(View.GONE);
            mToolbar.setTitle(activity.getResources()
                    .getString(R.string.heartratesettings));
            btn_esc.setChecked(bpmesc);
            btn_snz.setChecked(bpmsnooze);
            range_seek.setTickEnd(200);
            range_seek.setTickStart(20);
            range_seek.setRangePinsByValue(temp_bpmmin, temp_bpmmax);
            txt_max.setText(temp_bpmmax + " Ppm");
            txt_min.setText(temp_bpmmin + " Ppm");

        } else if (type.equals("3")) {
            llOffset.setVisibility(View.GONE);
            mToolbar.setTitle(activity.getResources().getString(
                    R.string.rpmsettings));
            btn_esc.setChecked(rpmesc);
            btn_snz.setChecked(rpmsnooze);
            range_seek.setTickEnd(50);
            range_seek.setTickStart(1);
            range_seek.setRangePinsByValue(temp_rpmmin, temp_rpmmax);
            txt_max.setText(temp_rpmmax + " Rpm");
            txt_min.setText(temp_rpmmin + " Rpm");

        } else if (type.equals("4")) {
            // BGM shows only its unit toggle. The whole limits and alarm block is hidden, so the
            // range bar and duration buttons play no part for this type.
            llSettings.setVisibility(View.GONE);
            rl_bgmscaletype.setVisibility(View.VISIBLE);
            llOffset.setVisibility(View.GONE);
            mToolbar.setTitle(activity.getResources().getString(
                    R.string.bgmsettings));
        }

        // Installed after the title is set. The navigation listener is attached afterwards so the
        // back icon finishes the screen directly, without the unsaved-changes prompt that
        // onBackPressed shows.
        setSupportActionBar(mToolbar);


        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Live feedback while the pins move: every change marks the screen edited and rewrites the
        // min and max labels with the current unit. In the SpO2 branch the right pin value is
        // shown as the minimum, because the single seek pin is read as the right pin.
        range_seek
                .setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

                    @Override
                    public void onTouchStarted(RangeBar rangeBar) {

                    }

                    @Override
                    public void onTouchEnded(RangeBar rangeBar) {

                    }

                    @Override
                    public void onRangeChangeListener(RangeBar rangeBar,
                                                      int leftPinIndex, int rightPinIndex,
                                                      String leftPinValue, String rightPinValue) {
                        if (type.equals("0")) {
                            settingsEdited();
                            // The unit comes from the toggle's current state, not from
                            // preferences, so the labels follow a scale switch made earlier in the
                            // same session.
                            if (btn_temptype.isChecked()) {
                                txt_max.setText(rightPinValue + " \u00b0F");
                                txt_min.setText(leftPinValue + " \u00b0F");
                            } else if (!btn_temptype.isChecked()) {
                                txt_max.setText(rightPinValue + " \u00b0C");
                                txt_min.setText(leftPinValue + " \u00b0C");
                            }
                        } else if (type.equals("1")) {
                            settingsEdited();
                            txt_max.setText(new StringBuilder().append(100)
                                    .append(" %").toString());
                            txt_min.setText(rightPinValue + " %");
                        } else if (type.equals("2")) {
                            settingsEdited();
                            txt_max.setText(rightPinValue + " Ppm");
                            txt_min.setText(leftPinValue + " Ppm");
                        } else if (type.equals("3")) {
                            settingsEdited();
                            txt_max.setText(rightPinValue + " Rpm");
                            txt_min.setText(leftPinValue + " Rpm");
                        }

                    }

                });

        btn_esc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingsEdited();
            }
        });

        btn_snz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingsEdited();
            }
        });

        // A user tap marks the screen edited and stores the scale through Injection's preference
        // store. The checked-change listener below handles the conversion itself.
        btn_temptype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingsEdited();
                Injection.getSharedPreference().put("temp_scale", btn_temptype.isChecked());
            }
        });

        // Runs on every change of the scale toggle. It converts the current label values to the
        // other scale, moves the tick span and pins to match, shows that scale's stored offset,
        // and records "temp_scale" in both preference stores. The labels are the source. For
        // example, a min label of "37.0 °C" is stripped to "37.0" and passed to
        // convertCelciusToFerenhit.
        btn_temptype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Injection.getSharedPreference().put("temp_scale", b);
                if (btn_temptype.isChecked()) {
                    Log.d("fminf", String.valueOf(temp_fwmin));
                    Log.d("fmaxf", String.valueOf(temp_fwmax));
                    // The unit suffix is removed before parsing. Float.parseFloat would throw on
                    // the leftover "°C", and trim removes the space left in front of it.
                    float f_minLeft = Float.parseFloat(Constant.convertCelciusToFerenhit(Settings.this.txt_min.getText().toString().replace("\u00b0C", "").trim()));
                    float f_maxRight = Float.parseFloat(Constant.convertCelciusToFerenhit(Settings.this.txt_max.getText().toString().replace("\u00b0C", "").trim()));
                    Log.d("fminleftf", String.valueOf(Settings.this.range_seek.getLeftPinValue()) + " / " + String.valueOf(f_minLeft));
                    Log.d("fmaxrightf", String.valueOf(Settings.this.range_seek.getRightPinValue()) + " / " + String.valueOf(f_maxRight));

                    // The tick span must be switched to the converted 28–40 bounds before
                    // setRangePinsByValue, so the Fahrenheit pin values fall inside the bar's
                    // range.
                    Settings.this.range_seek.setTickEnd(Float.parseFloat(Constant.convertCelciusToFerenhit(String.valueOf(Float.parseFloat("40")))));
                    Settings.this.range_seek.setTickStart(Float.parseFloat(Constant.convertCelciusToFerenhit(String.valueOf(Float.parseFloat("28")))));
                    Settings.this.range_seek.setRangePinsByValue(f_minLeft, f_maxRight);
                    Settings.this.txt_max.setText(f_maxRight + " \u00b0F");
                    Settings.this.txt_min.setText(f_minLeft + " \u00b0F");
                    // Offsets are kept per scale under "offsetf" and "offsetc", both defaulting to
                    // index 30. Switching scale shows the other stored index; it does not convert
                    // the offset value.
                    int offsetPos = Settings.this.mSharedPreferences.getInt("offsetf", 30);
                    rBtnOffset.setText(fahrenheitOffsets[offsetPos]);
                    Settings.this.mSharedPreferences.edit().putBoolean("temp_scale", btn_temptype.isChecked()).apply();

                } else {
                    Log.d("fminc", String.valueOf(temp_fwmin));
                    Log.d("fmaxc", String.valueOf(temp_fwmax));

                    // Reverse path: the Fahrenheit label text is stripped of "°F" and converted
                    // back to Celsius before the pins move onto the 28–40 Celsius span.
                    float f_minLeft = Float.parseFloat(Constant.convertFerenhitToCelcius(Settings.this.txt_min.getText().toString().replace("\u00b0F", "").trim()));
                    float f_maxRight = Float.parseFloat(Constant.convertFerenhitToCelcius(Settings.this.txt_max.getText().toString().replace("\u00b0F", "").trim()));
                    Log.d("fminleftc", String.valueOf(Settings.this.range_seek.getLeftPinValue()) + " / " + String.valueOf(f_minLeft));
                    Log.d("fmaxrightc", String.valueOf(Settings.this.range_seek.getRightPinValue()) + " / " + String.valueOf(f_maxRight));
                    Settings.this.range_seek.setTickStart(Float.parseFloat("28"));
                    Settings.this.range_seek.setTickEnd(Float.parseFloat("40"));
                    Settings.this.range_seek.setRangePinsByValue(f_minLeft, f_maxRight);

                    Settings.this.txt_min.setText(f_minLeft + " \u00b0C");
                    Settings.this.txt_max.setText(f_maxRight + " \u00b0C");
                    int offsetPos = Settings.this.mSharedPreferences.getInt("offsetc", 30);
                    rBtnOffset.setText(celciusOffsets[offsetPos]);
                    Settings.this.mSharedPreferences.edit().putBoolean("temp_scale", btn_temptype.isChecked()).apply();

                }
            }
        });


    }

    /**
     * Rebuilds the temperature pins and labels from the label text according to btn_temptype,
     * shows that scale's stored offset, and stores "temp_scale". Its checked branch does the same
     * steps as the Fahrenheit path of the checked-change listener.
     */
    private void changeValues() {
        if (btn_temptype.isChecked()) {
            Log.d("fminf", String.valueOf(temp_fwmin));
            Log.d("fmaxf", String.valueOf(temp_fwmax));
            float f_minLeft = Float.parseFloat(Constant.convertCelciusToFerenhit(txt_min.getText().toString().replace("\u00b0C", "").trim()));
            float f_maxRight = Float.parseFloat(Constant.convertCelciusToFerenhit(txt_max.getText().toString().replace("\u00b0C", "").trim()));
            Log.d("fminleftf", String.valueOf(range_seek.getLeftPinValue()) + " / " + String.valueOf(f_minLeft));
            Log.d("fmaxrightf", String.valueOf(range_seek.getRightPinValue()) + " / " + String.valueOf(f_maxRight));

            range_seek.setTickEnd(Float.parseFloat(Constant.convertCelciusToFerenhit(String.valueOf(Float.parseFloat("40")))));
            range_seek.setTickStart(Float.parseFloat(Constant.convertCelciusToFerenhit(String.valueOf(Float.parseFloat("28")))));
            range_seek.setRangePinsByValue(f_minLeft, f_maxRight);
            txt_max.setText(f_maxRight + " \u00b0F");
            txt_min.setText(f_minLeft + " \u00b0F");
            int offsetPos = mSharedPreferences.getInt("offsetf", 30);
            rBtnOffset.setText(fahrenheitOffsets[offsetPos]);
            mSharedPreferences.edit().putBoolean("temp_scale", btn_temptype.isChecked()).apply();

        } else {
            Log.d("fminc", String.valueOf(temp_fwmin));
            Log.d("fmaxc", String.valueOf(temp_fwmax));

            float f_minLeft = Float.parseFloat(Constant.convertCelciusToFerenhit(txt_min.getText().toString().replace("\u00b0F", "").trim()));
            float f_maxRight = Float.parseFloat(Constant.convertCelciusToFerenhit(txt_max.getText().toString().replace("\u00b0F", "").trim()));
            Log.d("fminleftc", String.valueOf(range_seek.getLeftPinValue()) + " / " + String.valueOf(f_minLeft));
            Log.d("fmaxrightc", String.valueOf(range_seek.getRightPinValue()) + " / " + String.valueOf(f_maxRight));
            // Celsius branch: the ticks are reset to 28–40 and the pins are placed on the values
            // parsed from the labels as this branch computes them.
            range_seek.setTickStart(Float.parseFloat("28"));
            range_seek.setTickEnd(Float.parseFloat("40"));
            range_seek.setRangePinsByValue(f_minLeft, f_maxRight);

            txt_min.setText(f_minLeft + " \u00b0C");
            txt_max.setText(f_maxRight + " \u00b0C");
            int offsetPos = mSharedPreferences.getInt("offsetc", 30);
            rBtnOffset.setText(celciusOffsets[offsetPos]);
            mSharedPreferences.edit().putBoolean("temp_scale", btn_temptype.isChecked()).apply();

        }
    }

    /**
     * Wires the clicks of the two duration buttons and the offset button to onClick. It also sets
     * the ROX alert toggle to mark edits, makes the ROX snooze button open the no-argument picker,
     * and links the BGM unit toggle to Injection's preference store.
     */
    private void declaration(String type) {
        btn_esc_dur.setOnClickListener(this);
        btn_snz_dur.setOnClickListener(this);
        rBtnOffset.setOnClickListener(this);

        // This toggle only marks the screen edited. Its state is written to "roxalert" only when
        // type "1" is saved in updateChanges.
        tbROXAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settingsEdited();
            }
        });

        rbtnROXSnoozeDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationWheelPicker();
            }
        });

        // The saved unit is restored before the listener is attached, so restoring it does not
        // write it back. After that, every toggle change is stored at once under "BGMUnit", apart
        // from the save path.
        boolean unit = Injection.getSharedPreference().getBoolean("BGMUnit");
        tbBGMUnit.setChecked(unit);
        tbBGMUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Injection.getSharedPreference().put("BGMUnit", b);
            }
        });

    }


    // ************* FUNCTION TO COLLECT VIEWS *******************************
    private void findviewbyid() {

        // Looks up every view from R.layout.onesetting and installs the text watchers. All lookups
        // happen here, once, before any field is used.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txt_max = (Mediumtextview) findViewById(R.id.txt_max);
        txt_min = (Mediumtextview) findViewById(R.id.txt_min);
        range_seek = (RangeBar) findViewById(R.id.rangebar);
        btn_esc = (ToggleButton) findViewById(R.id.escalation_btn);
        btn_snz = (ToggleButton) findViewById(R.id.snooze_btn);
        btn_esc_dur = (Recularbutton) findViewById(R.id.btn_esc_dur);
        btn_snz_dur = (Recularbutton) findViewById(R.id.btn_snz_dur);
        btn_temptype = (ToggleButton) findViewById(R.id.temperature_btn);
        rel_tempscaletype = (RelativeLayout) findViewById(R.id.temp_scaletype);

        offsetseek = (RangeBar) findViewById(R.id.offsetbar);
        wheelOffset = (WheelView) findViewById(R.id.offsetwheel);
        llOffset = (LinearLayout) findViewById(R.id.llOffset);
        rBtnOffset = (Recularbutton) findViewById(R.id.btn_offset);

        ivDummyThumb = (ImageView) findViewById(R.id.iv_seekthumb);
        llROXSettings = (LinearLayout) findViewById(R.id.ll_roxsettings);
        retFiO2 = (Recularedittext) findViewById(R.id.ret_fio2);
        rtvFiO2ValueAlert = (Reculartextview) findViewById(R.id.rtv_valuealert);
        retROXSeverThreshold = (Recularedittext) findViewById(R.id.ret_severrox);
        retROXVerySeverThreshold = (Recularedittext) findViewById(R.id.ret_veryseverrox);
        tbROXAlert = (ToggleButton) findViewById(R.id.tb_rox);
        rbtnROXSnoozeDuration = (Recularbutton) findViewById(R.id.rbtn_roxsnooze);

        // Marks the screen edited and updates the FiO2 warning. The check Math.abs(count - before)
        // == 1 is true when one character is typed or deleted: typing "0" after "3" gives before
        // 0, count 1. Replacing "21" with "30" in one step gives before 2, count 2, and is not
        // counted.
        retFiO2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean valuesChanged = Math.abs(i2 - i1) == 1;
                if (valuesChanged) {
                    String fio2 = retFiO2.getText().toString();
                    settingsEdited();
                    // Empty text skips parsing, so clearing the field leaves the warning as it
                    // was. Values below 21 show rtvFiO2ValueAlert, matching the ≥ 21 check that
                    // updateChanges enforces before saving ROX values.
                    if (!fio2.equals("")) {
                        Double fio2Loss = Double.valueOf(Double.parseDouble(fio2));

                        if (fio2Loss >= 21) {
                            rtvFiO2ValueAlert.setVisibility(View.GONE);
                        } else {
                            rtvFiO2ValueAlert.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same one-character rule as the FiO2 watcher. Edits here only mark the screen edited; the
        // threshold is read and defaulted when saving.
        retROXSeverThreshold.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean valuesChanged = Math.abs(i2 - i1) == 1;
                if (valuesChanged) {
                    settingsEdited();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same rule for the very severe threshold. Its empty-field default of "3" is applied in
        // updateChanges.
        retROXVerySeverThreshold.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean valuesChanged = Math.abs(i2 - i1) == 1;
                if (valuesChanged) {
                    settingsEdited();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Views for the BGM-only layout. They are looked up after the watchers, but are still
        // assigned before declaration() reads tbBGMUnit.
        rl_bgmscaletype = (RelativeLayout) findViewById(R.id.bgm_scaletype);
        llSettings = (LinearLayout) findViewById(R.id.ll_wholesettings);
        tbBGMUnit = (ToggleButton) findViewById(R.id.tb_bgmunit);
    }

    /**
     * With unsaved edits, asks whether to save. Otherwise it closes at once. The flag is the
     * shared Constant.settings_edited that settingsEdited sets.
     */
    public void onBackPressed() {
        if (Constant.settings_edited) {
            showExit(getResources().getString(R.string.savealert));
        } else {
            activity.finish();
        }
    }


    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "NewApi"})
    protected void showExit(String log) {
        // On API 21 and above the dialog uses the light device-default dialog theme; older devices
        // get the default builder.
        AlertDialog.Builder alertDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog) :
                new AlertDialog.Builder(activity);
        alertDialog
                .setTitle("iVital")
                .setMessage(log)
                .setIcon(
                        getResources().getDrawable(R.drawable.alert_icon))
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        updateChanges();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel closes without writing limits or toggles. Durations, offsets and the BGM
            // toggle were already stored when they were picked, so they are not undone.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        }).setIcon(R.drawable.alert_icon).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Single entry point for recording an edit: it raises the shared flag that onBackPressed
     * checks, and starts the save-button blink.
     */
    private void settingsEdited() {
        Constant.settings_edited = true;
        animateSaveButton();

    }

    /**
     * Starts an endlessly repeating blink on the toolbar's save item. If the menu has not been
     * inflated yet, findViewById returns null and the exception from startAnimation is swallowed,
     * so early edits simply skip the blink.
     */
    private void animateSaveButton() {

        try {
            if (Constant.settings_edited) {
                View view = mToolbar.findViewById(R.id.save);
                Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
                startAnimation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(startAnimation);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reg_menu, menu);
        // Keeps the inflated menu, which holds the R.id.save item that animateSaveButton looks up
        // inside the toolbar.
        menu_btn = menu;

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar save item writes the current settings without asking, the same as the Save
        // button in the exit dialog.
        if (item.getItemId() == R.id.save) {
            updateChanges();
        }
        return super.onOptionsItemSelected(item);
    }

    // ************* FUNCTION TO SAVE THE CHANGES ******************************
    private void updateChanges() {
        // Writes the widget state for the current type and closes the screen. For each vital it
        // first zeroes that vital's alert counters in Constant, then stores the pins and toggles.
        // Type "1" also validates and stores the ROX values, and type "4" stores the BGM unit.
        if (type.equals("0")) {

            // The scale is read from preferences, which both toggle listeners keep up to date.
            // When it is Fahrenheit, each pin value goes through convertFerenhitToCelcius, so
            // "fwmin" and "fwmax" are always stored in Celsius, as onCreate expects.
            boolean tem_type = mSharedPreferences
                    .getBoolean("temp_scale", false);
            Constant.fw_min_alertshow = 0;
            Constant.fw_min_count = 0;
            Constant.fw_max_alertshow = 0;
            Constant.fw_max_count = 0;
            if (tem_type) {
                Log.d("fminF", String.valueOf(Constant.convertFerenhitToCelcius(String.valueOf(Float.parseFloat(String.valueOf(Settings.this.range_seek.getLeftPinValue()))))));
                Log.d("fmaxF", String.valueOf(Constant.convertFerenhitToCelcius(String.valueOf(Float.parseFloat(String.valueOf(Settings.this.range_seek.getRightPinValue()))))));

                mSharedPreferences
                        .edit()
                        .putFloat(
                                "fwmin",
                                Float.parseFloat(Constant.convertFerenhitToCelcius(String.valueOf(Float.parseFloat(String.valueOf(Settings.this.range_seek.getLeftPinValue()))))))
                        .apply();

                mSharedPreferences
                        .edit()
                        .putFloat(
                                "fwmax",
                                Float.parseFloat(Constant.convertFerenhitToCelcius(String.valueOf(Float.parseFloat(String.valueOf(Settings.this.range_seek.getRightPinValue()))))))
                        .apply();
            } else {
                Log.d("fminC", String.valueOf(range_seek.getLeftPinValue()));
                Log.d("fmaxC", String.valueOf(range_seek.getRightPinValue()));
                mSharedPreferences
                        .edit()
                        .putFloat(
                                "fwmin",
                                Float.parseFloat(String.valueOf(range_seek
                                        .getLeftPinValue()))).apply();

                mSharedPreferences
                        .edit()
                        .putFloat(
                                "fwmax",
                                Float.parseFloat(String.valueOf(range_seek
                                        .getRightPinValue()))).apply();
            }

            boolean esc = btn_esc.isChecked();
            boolean snz = btn_snz.isChecked();

            mSharedPreferences.edit().putBoolean("fwescalation", esc)
                    .apply();

            mSharedPreferences.edit().putBoolean("fwsnooze", snz).apply();

            mSharedPreferences.edit().putBoolean("temp_scale", btn_temptype.isChecked()).apply();
            // finish() only requests the close, so the log lines after it still run. Their
            // failures are swallowed so a logging error cannot block the save.
            finish();

            try {
                appendLog(getCurrentTime() + " Threshold Min : " + String.valueOf(range_seek.getLeftPinValue() + " Threshold Max : " + String.valueOf(range_seek.getRightPinValue())));
                crashlyticsLog(" Threshold Min : " + String.valueOf(range_seek.getLeftPinValue() + " Threshold Max : " + String.valueOf(range_seek.getRightPinValue())), Log.DEBUG, Tag);
            } catch (Exception e) {

            }
        } else if (type.equals("1")) {
            Constant.spo_min_alertshow = 0;
            Constant.spo_min_count = 0;
            Constant.spo_max_alertshow = 0;
            Constant.spo_max_count = 0;

            // The single SpO2 seek pin is read as the right pin and stored as the minimum, while
            // the maximum is always written as 100.
            mSharedPreferences
                    .edit()
                    .putFloat("spomin",
                            Float.parseFloat(String.valueOf(range_seek
                                    .getRightPinValue()))).apply();

            mSharedPreferences
                    .edit()
                    .putFloat("spomax",
                            Float.parseFloat(String.valueOf(100))).apply();

            boolean esc = btn_esc.isChecked();
            boolean snz = btn_snz.isChecked();

            mSharedPreferences.edit().putBoolean("spoescalation", esc)
                    .apply();

            mSharedPreferences.edit().putBoolean("sposnooze", snz).apply();
            try {
                appendLog(getCurrentTime() + " SpO Min : " + String.valueOf(range_seek.getRightPinValue() + " SpO Max : " + String.valueOf(100)));
                crashlyticsLog(" SpO Min : " + String.valueOf(range_seek.getRightPinValue() + " SpO Max : " + String.valueOf(100)), Log.DEBUG, Tag);
            } catch (Exception e) {

            }

            // The SpO2 limits and toggles above are already stored. This check only decides
            // whether the ROX values are written and whether the screen closes. FiO2 must be
            // non-empty and at least 21; otherwise an alert is shown and the screen stays open.
            mSharedPreferences.edit().putBoolean("roxalert", tbROXAlert.isChecked()).apply();
            String fio2 = retFiO2.getText().toString();
            String severROX = retROXSeverThreshold.getText().toString();
            String veryseverROX = retROXVerySeverThreshold.getText().toString();

            if (fio2.length() != 0) {
                Double fio2Loss = Double.parseDouble(fio2);

                if (fio2Loss >= 21) {
                    if (fio2.length() == 0) {
                        retFiO2.setText("21");
                    }

                    // Empty thresholds are filled with their defaults, "5" and "3", before they
                    // are stored, so the stored strings are never empty once FiO2 is valid.
                    if (severROX.length() == 0) {
                        retROXSeverThreshold.setText("5");
                    }

                    if (veryseverROX.length() == 0) {
                        retROXVerySeverThreshold.setText("3");
                    }

                    mSharedPreferences.edit().putString("fio2", retFiO2.getText().toString()).apply();
                    mSharedPreferences.edit().putString("severrox", retROXSeverThreshold.getText().toString()).apply();
                    mSharedPreferences.edit().putString("veryseverrox", retROXVerySeverThreshold.getText().toString()).apply();
                    finish();

                } else {
                    showAlert("Please select valid FiO2 Value", activity, -1);

                }

            } else {
                showAlert("Please Enter FiO2 Value", activity, -1);
            }

        } else if (type.equals("2")) {
            // Heart rate: zeroes its counters, then stores both pins and the two toggles under the
            // "bpm" keys.
            Constant.bpm_min_count = 0;
            Constant.bpm_min_alertshow = 0;
            Constant.bpm_max_count = 0;
            Constant.bpm_max_alertshow = 0;

            mSharedPreferences
                    .edit()
                    .putFloat("bpmmin",
                            Float.parseFloat(String.valueOf(range_seek
                                    .getLeftPinValue()))).apply();

            mSharedPreferences
                    .edit()
                    .putFloat("bpmmax",
                            Float.parseFloat(String.valueOf(range_seek
                                    .getRightPinValue()))).apply();

            boolean esc = btn_esc.isChecked();
            boolean snz = btn_snz.isChecked();

            mSharedPreferences.edit().putBoolean("bpmescalation", esc)
                    .apply();

            mSharedPreferences.edit().putBoolean("bpmsnooze", snz).apply();
            finish();
            try {
                appendLog(getCurrentTime() + " BPM Min : " + String.valueOf(range_seek.getLeftPinValue() + " BPM Max : " + String.valueOf(range_seek.getRightPinValue())));
                crashlyticsLog(" BPM Min : " + String.valueOf(range_seek.getLeftPinValue() + " BPM Max : " + String.valueOf(range_seek.getRightPinValue())), Log.DEBUG, Tag);
            } catch (Exception e) {

            }

        } else if (type.equals("3")) {
            // Respiration: the same steps as heart rate, using the "rpm" keys and a 1–50 range.
            Constant.rpm_min_count = 0;
            Constant.rpm_min_alertshow = 0;
            Constant.rpm_max_count = 0;
            Constant.rpm_max_alertshow = 0;

            mSharedPreferences
                    .edit()
                    .putFloat("rpmmin",
                            Float.parseFloat(String.valueOf(range_seek
                                    .getLeftPinValue()))).apply();

            mSharedPreferences
                    .edit()
                    .putFloat("rpmmax",
                            Float.parseFloat(String.valueOf(range_seek
                                    .getRightPinValue()))).apply();

            boolean esc = btn_esc.isChecked();
            boolean snz = btn_snz.isChecked();

            mSharedPreferences.edit().putBoolean("rpmescalation", esc)
                    .apply();

            mSharedPreferences.edit().putBoolean("rpmsnooze", snz).apply();
            finish();
            try {
                appendLog(getCurrentTime() + " RPM Min : " + String.valueOf(range_seek.getLeftPinValue() + " RPM Max : " + String.valueOf(range_seek.getRightPinValue())));
                crashlyticsLog(" RPM Min : " + String.valueOf(range_seek.getLeftPinValue() + " RPM Max : " + String.valueOf(range_seek.getRightPinValue())), Log.DEBUG, Tag);
            } catch (Exception e) {

            }

        } else if (type.equals("4")) {
            // Writes the BGM unit into this screen's preference file. The toggle listener has
            // already written it through Injection's store.
            mSharedPreferences.edit().putBoolean("BGMUnit", tbBGMUnit.isChecked()).apply();
            finish();
        }
    }

    // ************* FUNCTION HANDLING VIEW CLICKS *******************************
    @Override
    public void onClick(View v) {
        // The duration buttons open the String picker, with 0 for escalation and 1 for snooze. The
        // offset button chooses its list from the stored scale: 0 selects the Fahrenheit offsets
        // and 1 the Celsius ones in the int overload.
        if (v == btn_esc_dur) {
            settingsEdited();
            showDurationWheelPicker(type, 0);
        } else if (v == btn_snz_dur) {
            settingsEdited();
            showDurationWheelPicker(type, 1);
        } else if (v == rBtnOffset) {
            settingsEdited();
            boolean tem_type = mSharedPreferences.getBoolean("temp_scale", false);
            if (tem_type) {
                showDurationWheelPicker(0, mSharedPreferences.getInt("offsetf", 30));
            } else {
                showDurationWheelPicker(1, mSharedPreferences.getInt("offsetc", 30));
            }
        }
    }

    // ************* FUNCTION TO SHOW EVENT DURATION IN A WHEEL PICKER *******************************
    // ************* type "0" means Temperature Settings *******************************
    // ************* type "1" means SpO Settings *******************************
    // ************* type "2" means BPM Settings *******************************
    // ************* type "3" means RPM Settings *******************************
    // ************* Time Esc => 0 | Time Snz => 1 *******************************
    public void showDurationWheelPicker(final String type, final int time) {

        // The wheel is built with an offset of 2 and the DURATION labels, then preselected with
        // the stored index for this type and this button. The selection is saved as soon as the
        // wheel settles; the OK button only closes the dialog.
        final View view = LayoutInflater.from(this).inflate(
                R.layout.wheel_view, null);
        final WheelView wv = (WheelView) view
                .findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(DURATION));

        if (type.equals("0")) {
            if (time == 0) {
                wv.setSeletion(fw_esc_slct);
            } else if (time == 1) {
                wv.setSeletion(fw_snz_slct);
            }

        } else if (type.equals("1")) {
            if (time == 0) {
                wv.setSeletion(spo_esc_slct);
            } else if (time == 1) {
                wv.setSeletion(spo_snz_slct);
            }

        } else if (type.equals("2")) {
            if (time == 0) {
                wv.setSeletion(bpm_esc_slct);
            } else if (time == 1) {
                wv.setSeletion(bpm_snz_slct);
            }

        } else if (type.equals("3")) {
            if (time == 0) {
                wv.setSeletion(rpm_esc_slct);
            } else if (time == 1) {
                wv.setSeletion(rpm_snz_slct);
            }

        }

        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The listener's index is shifted back by the wheel offset of 2 before it is used.
                // For example, 4 becomes 2, which shows "15 Seconds" and stores 15000 from
                // DURATION_MS together with the index 2.
                selectedIndex = selectedIndex - 2;
                Log.d("wheel",
                        "[Dialog]"
                                + ("selectedIndex: " + selectedIndex
                                + ",slct"
                                + selectedIndex + ", item: "
                                + item));

                if (type.equals("0")) {
                    if (time == 0) {
                        btn_esc_dur.setText(DURATION[selectedIndex]);
                        // Two keys are written for each choice: "*escalationsec" or "*snoozesec"
                        // hold the milliseconds, and "*escsec_slct" or "*snzsec_slct" hold the
                        // wheel index that onCreate reads back into the button label.
                        mSharedPreferences
                                .edit()
                                .putInt("fwescalationsec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("fwescsec_slct", selectedIndex).apply();
                    } else if (time == 1) {
                        btn_snz_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("fwsnoozesec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("fwsnzsec_slct", selectedIndex).apply();
                    }

                } else if (type.equals("1")) {
                    if (time == 0) {
                        btn_esc_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("spoescalationsec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("spoescsec_slct", selectedIndex).apply();
                    } else if (time == 1) {
                        btn_snz_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("sposnoozesec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("sposnzsec_slct", selectedIndex).apply();
                    }

                } else if (type.equals("2")) {
                    if (time == 0) {
                        btn_esc_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("bpmescalationsec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("bpmescsec_slct", selectedIndex).apply();
                    } else if (time == 1) {
                        btn_snz_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("bpmsnoozesec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("bpmsnzsec_slct", selectedIndex).apply();
                    }

                } else if (type.equals("3")) {
                    if (time == 0) {
                        btn_esc_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("rpmescalationsec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("rpmescsec_slct", selectedIndex).apply();
                    } else if (time == 1) {
                        btn_snz_dur.setText(DURATION[selectedIndex]);
                        mSharedPreferences
                                .edit()
                                .putInt("rpmsnoozesec",
                                        Integer.parseInt(DURATION_MS[selectedIndex]))
                                .apply();

                        mSharedPreferences.edit()
                                .putInt("rpmsnzsec_slct", selectedIndex).apply();
                    }

                }
            }
        });

        // The OK button has a null listener and only dismisses the dialog. The selection is
        // already stored by onSelected, and no cancel path restores the old value.
        new AlertDialog.Builder(this).setTitle("Select Duration")
                .setView(view).setPositiveButton("OK", null).show();
    }

    /**
     * Offset picker. A type of 0 shows the Fahrenheit list and stores "offsetf"; anything else
     * shows the Celsius list and stores "offsetc". Either way the wheel is preselected at the
     * stored index, which defaults to 30, the zero offset.
     */
    public void showDurationWheelPicker(final int type, int currentIndex) {

        final View view = LayoutInflater.from(this).inflate(
                R.layout.wheel_view, null);
        final WheelView wv = (WheelView) view
                .findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        if (type == 0) {
            wv.setItems(Arrays.asList(fahrenheitOffsets));
            wv.setSeletion(currentIndex);

        } else {
            wv.setItems(Arrays.asList(celciusOffsets));
            wv.setSeletion(currentIndex);

        }

        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (type == 0) {
                    // Reads the index from the wheel itself instead of subtracting the offset from
                    // the listener argument. The same index is then used to store the key and to
                    // set the button label.
                    selectedIndex = wv.getSeletedIndex();

                    mSharedPreferences
                            .edit()
                            .putInt("offsetf",
                                    selectedIndex)
                            .apply();
                    rBtnOffset.setText(fahrenheitOffsets[selectedIndex]);

                } else {
                    selectedIndex = wv.getSeletedIndex();

                    mSharedPreferences
                            .edit()
                            .putInt("offsetc",
                                    selectedIndex)
                            .apply();
                    rBtnOffset.setText(celciusOffsets[selectedIndex]);

                }
            }
        });

        new android.app.AlertDialog.Builder(this).setTitle("Select Offset")
                .setView(view).setPositiveButton("OK", null).show();
    }

    /**
     * ROX snooze picker, opened from the ROX snooze button. It preselects roxSnoozeSelected, and a
     * settled choice marks the screen edited and is stored at once.
     */
    public void showDurationWheelPicker() {

        final View view = LayoutInflater.from(this).inflate(
                R.layout.wheel_view, null);
        final WheelView wv = (WheelView) view
                .findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(ROXDURATION));
        wv.setSeletion(roxSnoozeSelected);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Uses the same offset-of-2 shift as the duration picker. For example, a listener
                // index of 7 becomes 5, which shows "1 hour" and stores 3600000 under
                // "roxsnoozeduration" and 5 under "roxsnoozeselectedpos".
                selectedIndex = selectedIndex - 2;
                settingsEdited();
                Log.d("wheel",
                        "[Dialog]"
                                + ("selectedIndex: " + selectedIndex
                                + ",slct"
                                + selectedIndex + ", item: "
                                + item));

                rbtnROXSnoozeDuration.setText(ROXDURATION[selectedIndex]);
                mSharedPreferences.edit().putInt("roxsnoozeduration", Integer.parseInt(ROXDURATION_MS[selectedIndex])).apply();
                mSharedPreferences.edit().putInt("roxsnoozeselectedpos", selectedIndex).apply();


            }
        });

        new android.app.AlertDialog.Builder(this).setTitle("Select Duration")
                .setView(view).setPositiveButton("OK", null).show();
    }

}
