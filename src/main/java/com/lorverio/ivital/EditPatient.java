package com.lorverio.ivital;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.picker.CurrentDatePickerFragment;
import com.lorverio.ivital.storage.SharedPreferenceManager;

/**
 * Edits the registered patient, opened for result 304 with the int extra "type": 1 (patient
 * panel) shows the patient's details and the remote-monitoring switch, 0 (remote monitor button)
 * only the switch. Save writes the details back under the keys RegisterPatient stores and the
 * boolean "remote_monitor" that HomeActivity reads when this screen returns.
 */
public class EditPatient extends BaseActivity implements View.OnClickListener {

    /**
     * Date-of-birth field, written by CurrentDatePickerFragment (type 1) through ProfileEdit.mDob.
     */
    public static Button mDob;

    private Toolbar mToolbar;
    private EditText edtName, edtPatId, edtUhid, edtBedno, edtCaretaker, edtCaretakerPhone;
    private RadioButton rbMale, rbFemale;
    private Button btnSave, btnCancel;
    private LinearLayout llDetails;
    private SwitchCompat swRemote;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_form);
        findviewbyid();
        type = getIntent().getIntExtra("type", 1);

        mToolbar.setTitle(getResources().getString(type == 0 ? R.string.pf_title_remote : R.string.pf_title_edit));
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        SharedPreferenceManager pref = Injection.getSharedPreference();
        edtName.setText(pref.getString("patname"));
        edtPatId.setText(pref.getString("patid"));
        edtUhid.setText(pref.getString("patuhid"));
        edtBedno.setText(pref.getString("bedno"));
        String patdob = pref.getString("patdob");
        if (patdob.length() != 0) {
            mDob.setText(epochToDateString(Long.parseLong(patdob), "dd-MM-yyyy"));
        }
        if (pref.getString("gen").equals("1")) {
            rbFemale.setChecked(true);
        } else {
            rbMale.setChecked(true);
        }
        edtCaretaker.setText(pref.getString("caretaker"));
        edtCaretakerPhone.setText(pref.getString("caretakerphone"));
        swRemote.setChecked(pref.getBoolean("remote_monitor"));
        llDetails.setVisibility(type == 0 ? View.GONE : View.VISIBLE);

        mDob.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void findviewbyid() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        llDetails = (LinearLayout) findViewById(R.id.ll_pf_details);
        edtName = (EditText) findViewById(R.id.edt_pf_name);
        edtPatId = (EditText) findViewById(R.id.edt_pf_id);
        edtUhid = (EditText) findViewById(R.id.edt_pf_uhid);
        edtBedno = (EditText) findViewById(R.id.edt_pf_bedno);
        mDob = (Button) findViewById(R.id.btn_pf_dob);
        rbMale = (RadioButton) findViewById(R.id.rb_pf_male);
        rbFemale = (RadioButton) findViewById(R.id.rb_pf_female);
        edtCaretaker = (EditText) findViewById(R.id.edt_pf_caretaker);
        edtCaretakerPhone = (EditText) findViewById(R.id.edt_pf_caretakerphone);
        swRemote = (SwitchCompat) findViewById(R.id.sw_pf_remote);
        btnSave = (Button) findViewById(R.id.btn_pf_save);
        btnCancel = (Button) findViewById(R.id.btn_pf_cancel);
    }

    @Override
    public void onClick(View v) {
        if (v == mDob) {
            CurrentDatePickerFragment.newInstance(Constant.date_need, 1)
                    .show(getSupportFragmentManager(), "dob");
        } else if (v == btnSave) {
            save();
        } else if (v == btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void save() {
        SharedPreferenceManager pref = Injection.getSharedPreference();
        if (type != 0) {
            String name = edtName.getText().toString().trim();
            String patid = edtPatId.getText().toString().trim();
            String date = mDob.getText().toString().trim();
            String epoch = RegisterPatient.dateToEpochSeconds(date);
            if (name.length() == 0) {
                showSnackBar(getResources().getString(R.string.pf_enter_name));
                return;
            }
            if (patid.length() == 0) {
                showSnackBar(getResources().getString(R.string.pf_enter_id));
                return;
            }
            if (epoch == null) {
                showSnackBar(getResources().getString(R.string.pf_enter_dob));
                return;
            }
            pref.put("patname", name);
            pref.put("patid", patid);
            pref.put("patdob", epoch);
            pref.put("patdate", date);
            pref.put("gen", rbFemale.isChecked() ? "1" : "0");
            pref.put("patuhid", edtUhid.getText().toString().trim());
            pref.put("bedno", edtBedno.getText().toString().trim());
            pref.put("caretaker", edtCaretaker.getText().toString().trim());
            pref.put("caretakerphone", edtCaretakerPhone.getText().toString().trim());
        }
        pref.put("remote_monitor", swRemote.isChecked());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
