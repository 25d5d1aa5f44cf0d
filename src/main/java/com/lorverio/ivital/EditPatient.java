/*
 * Fills the shared patient form from stored preferences and, on save, validates the input and
 * writes it back before finishing with RESULT_OK. Cancel, the back key and the toolbar arrow all
 * finish with RESULT_CANCELED. The type extra, read once in onCreate, sets both the title and
 * whether the details block is shown and saved; with type 0 only the remote-monitoring flag is
 * written. The static mDob is pointed at this screen's date button while it lives.
 */
package com.lorverio.ivital;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.picker.CurrentDatePickerFragment;
import com.lorverio.ivital.storage.SharedPreferenceManager;

/**
 * Edits the registered patient, opened for result 304 with the int extra "type": 1 (patient
 * panel) shows the patient's details and the remote-monitoring switch, 0 (remote monitor button)
 * only the switch. Save writes the details back under the keys RegisterPatient stores and the
 * boolean "remote_monitor" that HomeActivity reads when this screen returns.
 */
public class EditPatient extends PatientForm implements View.OnClickListener {

    /**
     * Date-of-birth field, written by CurrentDatePickerFragment (type 1) through ProfileEdit.mDob.
     */
    public static Button mDob;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because btnDob is only bound in PatientForm.findviewbyid and
        // is null before it.
        mDob = btnDob;
        // A missing extra counts as 1, so the full form is shown.
        type = getIntent().getIntExtra("type", 1);

        setupToolbar(getResources().getString(type == 0 ? R.string.pf_title_remote : R.string.pf_title_edit));

        SharedPreferenceManager pref = Injection.getSharedPreference();
        edtName.setText(pref.getString("patname"));
        edtPatId.setText(pref.getString("patid"));
        edtUhid.setText(pref.getString("patuhid"));
        edtBedno.setText(pref.getString("bedno"));
        String patdob = pref.getString("patdob");
        // An empty value leaves the button's layout text; otherwise the value is the epoch-seconds
        // string that save stores.
        if (patdob.length() != 0) {
            mDob.setText(epochToDateString(Long.parseLong(patdob), "dd-MM-yyyy"));
        }
        // Any value other than "1", including an empty one, selects male.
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

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still points at this screen's button, so a newer
        // instance that has since replaced it keeps its link.
        if (mDob == btnDob) {
            mDob = null;
        }
        super.onDestroy();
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
        // With type 0 the details are hidden, so the stored details are left untouched.
        if (type != 0) {
            String name = edtName.getText().toString().trim();
            String patid = edtPatId.getText().toString().trim();
            String date = mDob.getText().toString().trim();
            // Null for empty or invalid text; the parse is not lenient, so "31-02-2000" is
            // rejected.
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
            // Reached only after all three checks pass, so a rejected save changes no stored
            // value.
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
        // Written for both types.
        pref.put("remote_monitor", swRemote.isChecked());
        setResult(RESULT_OK);
        finish();
    }
}
