package com.lorverio.ivital;

import android.os.Bundle;
import android.widget.Button;

/**
 * The registration form AccesscodeRegister opens once the access code and the device are accepted
 * (extras "acode" and "did"). It is RegisterPatient's form; the patient is always registered on
 * the server with the code and device id of the extras, and its date field is the one
 * CurrentDatePickerFragment writes for type 0.
 */
public class Registeration extends RegisterPatient {

    /**
     * Date-of-birth field, written by CurrentDatePickerFragment (type 0).
     */
    public static Button mDob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDob = btnDob;
    }

    @Override
    protected void onDestroy() {
        if (mDob == btnDob) {
            mDob = null;
        }
        super.onDestroy();
    }

    @Override
    protected int datePickerType() {
        return 0;
    }

    @Override
    protected String accessCode() {
        String acode = getIntent().getStringExtra("acode");
        return acode != null ? acode : super.accessCode();
    }

    @Override
    protected String deviceId() {
        String did = getIntent().getStringExtra("did");
        return did != null ? did : super.deviceId();
    }
}
