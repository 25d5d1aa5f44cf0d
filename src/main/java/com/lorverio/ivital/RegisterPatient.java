package com.lorverio.ivital;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.picker.CurrentDatePickerFragment;
import com.lorverio.ivital.storage.SharedPreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

/**
 * New-patient form, opened for result 111 with the extra "phone" (the caretaker's number from the
 * phone lookup). Save stores the patient under the preference keys the app reads (patreg, patname,
 * patdob as epoch seconds, patid, gen "0" male / "1" female, patdate dd-MM-yyyy, patuhid, bedno,
 * caretaker, caretakerphone) and returns RESULT_OK. When the device holds an access code the
 * patient is first checked (patverifyapi) and registered (pat_regapi) on the server, as
 * AccesscodeRegister does; without one the patient is kept locally and AccesscodeRegister
 * registers it on the server once a code is entered.
 */
public class RegisterPatient extends PatientForm implements View.OnClickListener {

    private static final String TAG = "RegisterPatient";

    /**
     * Date-of-birth button, written by CurrentDatePickerFragment (type 3) as dd-MM-yyyy.
     */
    public static Button rbtnDOB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(getResources().getString(R.string.pf_title_register));

        rbtnDOB = btnDob;
        swRemote.setVisibility(View.GONE);
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            edtCaretakerPhone.setText(phone);
        }
        btnDob.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (rbtnDOB == btnDob) {
            rbtnDOB = null;
        }
        super.onDestroy();
    }

    /**
     * Type code of CurrentDatePickerFragment that writes this screen's date field.
     */
    protected int datePickerType() {
        return 3;
    }

    /**
     * Access code and device id the server registration uses; empty code means local only.
     */
    protected String accessCode() {
        return Injection.getSharedPreference().getString("acode");
    }

    protected String deviceId() {
        String did = Injection.getSharedPreference().getString("did");
        return did.length() != 0 ? did : getDeviceId_2();
    }

    @Override
    public void onClick(View v) {
        if (v == btnDob) {
            CurrentDatePickerFragment.newInstance(Constant.date_need, datePickerType())
                    .show(getSupportFragmentManager(), "dob");
        } else if (v == btnSave) {
            save();
        } else if (v == btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void save() {
        String name = edtName.getText().toString().trim();
        String patid = edtPatId.getText().toString().trim();
        String date = btnDob.getText().toString().trim();
        if (name.length() == 0) {
            showSnackBar(getResources().getString(R.string.pf_enter_name));
            return;
        }
        if (patid.length() == 0) {
            showSnackBar(getResources().getString(R.string.pf_enter_id));
            return;
        }
        String epoch = dateToEpochSeconds(date);
        if (epoch == null) {
            showSnackBar(getResources().getString(R.string.pf_enter_dob));
            return;
        }
        String gen = rbFemale.isChecked() ? "1" : "0";
        String acode = accessCode();
        if (acode.length() != 0) {
            new RegisterOnServer(patid, name, edtUhid.getText().toString().trim(), edtBedno.getText().toString().trim(),
                    date, gen, epoch, acode, deviceId(), edtCaretaker.getText().toString().trim()).execute();
        } else {
            storePatient(patid, name, epoch, gen, date);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * dd-MM-yyyy (as the date picker writes it) to epoch seconds, the form "patdob" holds; null
     * when the text is no such date.
     */
    protected static String dateToEpochSeconds(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setLenient(false);
            return String.valueOf(sdf.parse(date).getTime() / 1000);
        } catch (Exception e) {
            return null;
        }
    }

    protected void storePatient(String patid, String name, String epoch, String gen, String date) {
        SharedPreferenceManager sharedPreference = Injection.getSharedPreference();
        sharedPreference.put("patreg", true);
        sharedPreference.put("patname", name);
        sharedPreference.put("patdob", epoch);
        sharedPreference.put("patid", patid);
        sharedPreference.put("gen", gen);
        sharedPreference.put("patdate", date);
        sharedPreference.put("patuhid", edtUhid.getText().toString().trim());
        sharedPreference.put("bedno", edtBedno.getText().toString().trim());
        sharedPreference.put("caretaker", edtCaretaker.getText().toString().trim());
        sharedPreference.put("caretakerphone", edtCaretakerPhone.getText().toString().trim());
        HomeActivity.UpdatePatientData();
    }

    /**
     * The patient-register request of the server (pat_regapi) with the fixed default thresholds
     * the app registers every patient with. dob is the epoch-seconds birth date.
     */
    public static String patientRegisterUrl(String patid, String pat_name, String pat_uhid, String gender, String dob,
                                            String acode, String android_id, String caretakername) {
        return Constant.baseurl + Constant.pat_regapi + Uri.encode(patid) + "&did=" + android_id + "&dcode=" + Uri.encode(acode)
                + "&pname=" + Uri.encode(pat_name) + "&pdob=" + Uri.encode(dob) + "&psex=" + gender
                + "&puhid=" + Uri.encode(pat_uhid)
                + "&pdrid=1&palert=0&palertesc=0&fwatch=&offset=0.0&tlow=36&thigh=38&offset=0&prid=123&spo2_id=4453&rr_id=4545&ox_escalate=0&hr_escalate=0&rr_escalate=0&spo2_low=70&hr_low=50&hr_high=200&rr_low=10&rr_high=20&spo2_interval=15&hr_interval=15&rr_interval=60&rox_low=5&rox_high=10&rox_escalate=0&rox_escalate_interval=60&avatar=new.png&mode=0&caretaker="
                + Uri.encode(caretakername);
    }

    /**
     * GET the url and read {"patient":[{success, message}]}; returns null on success, else the
     * message to show.
     */
    private static String patientCall(String url) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        String jsonResponse;
        try {
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
            HttpResponse response = httpClient.execute(new HttpGet(url));
            jsonResponse = EntityUtils.toString(response.getEntity());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        appendLog(TAG + " - " + url + " - " + jsonResponse);
        JSONArray patient = new JSONObject(jsonResponse).getJSONArray("patient");
        JSONObject first = patient.getJSONObject(0);
        if (first.getString("success").equals("1")) {
            return null;
        }
        return first.optString("message", "Try Again!!");
    }

    /**
     * Checks the patient id on the server, then registers the patient; on success stores it and
     * returns RESULT_OK, otherwise shows the server's message and stays open.
     */
    private class RegisterOnServer extends AsyncTask<String, Void, String> {
        private final String patid, name, uhid, bedno, date, gen, epoch, acode, did, caretaker;

        RegisterOnServer(String patid, String name, String uhid, String bedno, String date, String gen,
                         String epoch, String acode, String did, String caretaker) {
            this.patid = patid;
            this.name = name;
            this.uhid = uhid;
            this.bedno = bedno;
            this.date = date;
            this.gen = gen;
            this.epoch = epoch;
            this.acode = acode;
            this.did = did;
            this.caretaker = caretaker;
        }

        @Override
        protected void onPreExecute() {
            showProgressbar(RegisterPatient.this, "Please Wait", 1);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String verify = patientCall(Constant.baseurl + Constant.patverifyapi + Uri.encode(patid)
                        + "&code=" + Uri.encode(acode));
                if (verify != null) {
                    return getResources().getString(R.string.pf_id_exists);
                }
                return patientCall(patientRegisterUrl(patid, name, uhid, gen, epoch, acode, did, caretaker));
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e));
                appendLog("PatientRegister api Exception : " + e.getMessage());
                return "Try Again!!";
            }
        }

        @Override
        protected void onPostExecute(String error) {
            hideProgressbar();
            if (error == null) {
                storePatient(patid, name, epoch, gen, date);
                setResult(RESULT_OK);
                finish();
            } else {
                showSnackBar(error);
            }
        }
    }
}
