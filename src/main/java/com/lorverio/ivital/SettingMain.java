/*
 * Lists the settings entries and five monitor switches. entry() wires each TextView entry to the
 * single onClick dispatcher, and bind() wires each switch to onCheckedChanged. onResume reloads
 * the switches from the private preferences file every time the screen comes back to the front,
 * and detaches the listener while doing so; only after that can toggles write back. A toggle
 * stores its flag at once with apply(). Clicks compare the view by identity and start the matching
 * screen. The doctor form is filled from the selected doctor when one is stored.
 */
package com.lorverio.ivital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;

/**
 * Settings hub opened from the drawer and from the "enable monitor in Settings" prompts. Each
 * vital opens the Settings screen with the "type" string the home screen passes ("0" temperature,
 * "1" SpO2, "2" heart rate, "3" respiration; "4" the glucose unit as DeviceMaintenance passes it).
 * The switches hold the app-wide monitor flags the scan and alarm code reads (fw_monitor,
 * spo_monitor, rr_monitor, kg_monitor, disconnect_monitor; all on unless turned off). The other
 * entries open the patient profile, the doctor/guardian form, the access-code screen and the
 * privacy and terms pages.
 */
public class SettingMain extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Name of the preferences file the switches read and write; readers of the monitor flags have
     * to open a file with this same name to see the toggles.
     */
    private static final String NAME = "com.lorverio.ivital";

    private TextView tvTemp, tvSpo, tvHr, tvRr, tvBgm, tvPatient, tvDoctor, tvAccesscode, tvPrivacy, tvTerms;
    private SwitchCompat swFw, swSpo, swRr, swKg, swDisconnect;
    /**
     * Assigned in onResume before bind() attaches any listener, so onCheckedChanged never runs
     * with it unset.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);

        // The navigation arrow finishes this screen instead of navigating up, returning to
        // whatever opened it.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.sm_title));
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTemp = entry(R.id.tv_sm_temp);
        tvSpo = entry(R.id.tv_sm_spo);
        tvHr = entry(R.id.tv_sm_hr);
        tvRr = entry(R.id.tv_sm_rr);
        tvBgm = entry(R.id.tv_sm_bgm);
        tvPatient = entry(R.id.tv_sm_patient);
        tvDoctor = entry(R.id.tv_sm_doctor);
        tvAccesscode = entry(R.id.tv_sm_accesscode);
        tvPrivacy = entry(R.id.tv_sm_privacy);
        tvTerms = entry(R.id.tv_sm_terms);

        swFw = (SwitchCompat) findViewById(R.id.sw_sm_fw);
        swSpo = (SwitchCompat) findViewById(R.id.sw_sm_spo);
        swRr = (SwitchCompat) findViewById(R.id.sw_sm_rr);
        swKg = (SwitchCompat) findViewById(R.id.sw_sm_kg);
        swDisconnect = (SwitchCompat) findViewById(R.id.sw_sm_disconnect);
    }

    /**
     * Registers this activity as the view's click listener and returns the view, so onClick can
     * match the clicked view by reference.
     */
    private TextView entry(int id) {
        TextView tv = (TextView) findViewById(id);
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The readers default every flag to true, so an unset key shows as on.
        mSharedPreferences = Application.getInstance().getApplicationContext().getSharedPreferences(NAME, MODE_PRIVATE);
        SharedPreferences pref = mSharedPreferences;
        bind(swFw, pref.getBoolean("fw_monitor", true));
        bind(swSpo, pref.getBoolean("spo_monitor", true));
        bind(swRr, pref.getBoolean("rr_monitor", true));
        bind(swKg, pref.getBoolean("kg_monitor", true));
        bind(swDisconnect, pref.getBoolean("disconnect_monitor", true));
        // Rechecked on every resume, so the profile entry appears once a patient has registered
        // and the user comes back here.
        tvPatient.setVisibility(Constant.checkPatientRegistered() ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener is removed while the stored value is applied, so restoring a switch does not
     * call onCheckedChanged and write the same flag back. It is attached again afterwards to catch
     * the user's own toggles.
     */
    private void bind(SwitchCompat sw, boolean value) {
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(value);
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The key follows the switch by identity, and any switch other than the first four maps to
        // disconnect_monitor. Turning swRr off, for example, stores rr_monitor = false.
        String key = button == swFw ? "fw_monitor" : button == swSpo ? "spo_monitor" : button == swRr ? "rr_monitor"
                : button == swKg ? "kg_monitor" : "disconnect_monitor";
        mSharedPreferences.edit().putBoolean(key, isChecked).apply();
    }

    @Override
    public void onClick(View v) {
        if (v == tvTemp) {
            openSettings("0");
        } else if (v == tvSpo) {
            openSettings("1");
        } else if (v == tvHr) {
            openSettings("2");
        } else if (v == tvRr) {
            openSettings("3");
        } else if (v == tvBgm) {
            openSettings("4");
        } else if (v == tvPatient) {
            Intent intent = new Intent(this, EditPatient.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 304);
        } else if (v == tvDoctor) {
            // With a selected doctor the form edits it (type 1), otherwise it registers one.
            Intent intent = new Intent(this, Doctorregister.class);
            String drno = Injection.getSharedPreference().getString("slctdrno");
            // An empty stored number means no doctor is selected, so the form opens blank with
            // type 0 for a new registration.
            if (drno.length() != 0) {
                intent.putExtra("type", 1);
                intent.putExtra("phoneno", drno);
                intent.putExtra("drname", Injection.getSharedPreference().getString("slctdr"));
                intent.putExtra("drmail", Injection.getSharedPreference().getString("slctdrmail"));
                intent.putExtra("selected", 1);
            } else {
                intent.putExtra("type", 0);
            }
            startActivity(intent);
        } else if (v == tvAccesscode) {
            startActivity(new Intent(this, AccesscodeRegister.class));
        } else if (v == tvPrivacy) {
            startActivity(new Intent(this, PrivacyPolicyScreen.class));
        } else if (v == tvTerms) {
            startActivity(new Intent(this, TermsandConditions.class));
        }
    }

    /**
     * The type goes in as a String extra, unlike the int type extras of the profile and doctor
     * forms.
     */
    private void openSettings(String type) {
        Intent intent = new Intent(getApplicationContext(), Settings.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
