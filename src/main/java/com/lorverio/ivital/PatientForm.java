/*
 * Inflates the patient_form layout and binds its views into protected fields for subclasses, which
 * must call super.onCreate before touching any of them. The subclass then calls setupToolbar. The
 * back key and the toolbar arrow both finish with RESULT_CANCELED, so the caller sees a
 * cancellation unless the subclass sets RESULT_OK itself.
 */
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

/**
 * The patient form (layout patient_form) that RegisterPatient and EditPatient share: its views,
 * and the toolbar and back key that cancel the screen.
 */
public abstract class PatientForm extends BaseActivity {

    /**
     * Each of these fields is null until findviewbyid runs in onCreate.
     */
    protected Toolbar mToolbar;
    protected EditText edtName, edtPatId, edtUhid, edtBedno, edtCaretaker, edtCaretakerPhone;
    protected RadioButton rbMale, rbFemale;
    protected Button btnDob, btnSave, btnCancel;
    protected LinearLayout llDetails;
    protected SwitchCompat swRemote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_form);
        // Must follow setContentView, because findViewById finds nothing before the layout is
        // inflated.
        findviewbyid();
    }

    protected void findviewbyid() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        llDetails = (LinearLayout) findViewById(R.id.ll_pf_details);
        edtName = (EditText) findViewById(R.id.edt_pf_name);
        edtPatId = (EditText) findViewById(R.id.edt_pf_id);
        edtUhid = (EditText) findViewById(R.id.edt_pf_uhid);
        edtBedno = (EditText) findViewById(R.id.edt_pf_bedno);
        btnDob = (Button) findViewById(R.id.btn_pf_dob);
        rbMale = (RadioButton) findViewById(R.id.rb_pf_male);
        rbFemale = (RadioButton) findViewById(R.id.rb_pf_female);
        edtCaretaker = (EditText) findViewById(R.id.edt_pf_caretaker);
        edtCaretakerPhone = (EditText) findViewById(R.id.edt_pf_caretakerphone);
        swRemote = (SwitchCompat) findViewById(R.id.sw_pf_remote);
        btnSave = (Button) findViewById(R.id.btn_pf_save);
        btnCancel = (Button) findViewById(R.id.btn_pf_cancel);
    }

    /**
     * Toolbar as the other screens set it up: white title, back arrow that cancels.
     */
    protected void setupToolbar(String title) {
        mToolbar.setTitle(title);
        mToolbar.setTitleTextColor(Color.WHITE);
        // getSupportActionBar returns the toolbar only after this call, so the next two lines
        // depend on this order.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The arrow acts exactly like the back key below.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish, so the caller's onActivityResult receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
}
