/*
 * Shows a form to add a doctor or guardian, or to edit one when the intent's type extra is 1,
 * taking the phone, name, mail and selected flag from the intent. Save checks the name, the mail,
 * the mail format and the phone in that order and stops at the first failure with a snackbar. It
 * then writes through the database adapter opened in onCreate. When the saved entry is the current
 * selection, or is alone after an insert, its name, phone and mail are also copied to shared
 * preferences. Every exit sets a result code and finishes.
 */
package com.lorverio.ivital;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.localrepository.DataBaseAdapter;
import com.lorverio.ivital.storage.SharedPreferenceManager;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.textview.Recularedittext;

public class Doctorregister extends BaseActivity {

    private Toolbar mToolbar;
    private Recularedittext edt_drname, edt_drmail, edt_drphone;
    private Recularbutton btn_save, btn_cancel;
    private DataBaseAdapter db;
    /**
     * Hold the record as it was when the screen opened. They stay empty in add mode, and
     * existingPhoneno is passed to the update together with the edited values.
     */
    private String existingPhoneno = "", drName = "", drEmail = "";
    /**
     * Set only in edit mode, where 1 marks the edited record as the current selection so that
     * saving it also refreshes the stored selection. It stays 0 when adding.
     */
    private int selected;
    private String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_main);

        findviewbyid();
        db = new DataBaseAdapter(getApplicationContext());
        // Keeps the adapter returned by open, so later queries go through the opened instance.
        db = db.open();
        mToolbar.setNavigationIcon(R.drawable.back_btn);

        // Callers must always send extras that carry a type. A value of 1 selects edit mode, and
        // any other value selects add, including the 0 that getInt returns for a missing key.
        final int type = getIntent().getExtras().getInt("type");

        crashlyticsInitialization();

        // Logs one analytics event each time the screen is created, with the screen name in every
        // parameter.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DoctorRegistrationScreen");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "DoctorRegistrationScreen");
        bundle.putString(FirebaseAnalytics.Param.VALUE, "DoctorRegistrationScreen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "DoctorRegistrationScreen");
        mFirebaseAnalytics.logEvent("DoctorRegistrationScreen", bundle);

        if (type == 1) {
            mToolbar.setTitle("Edit Doctor / Guardian");
            mToolbar.setTitleTextColor(getResources().getColor(R.color.white));

            existingPhoneno = getIntent().getExtras().getString("phoneno");
            drName = getIntent().getExtras().getString("drname");
            drEmail = getIntent().getExtras().getString("drmail");
            selected = getIntent().getExtras().getInt("selected");

            // Prefill the form, so a save with no changes writes the same values back.
            edt_drphone.setText(existingPhoneno);
            edt_drname.setText(drName);
            edt_drmail.setText(drEmail);

        } else {
            mToolbar.setTitle("Register Doctor / Guardian");
            mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 equals RESULT_CANCELED, which lets the caller tell leaving the screen apart
                // from a save, since a save returns RESULT_OK.
                setResult(0);
                finish();
            }
        });


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_drname.getText().toString();
                String mail = edt_drmail.getText().toString();
                String ph = edt_drphone.getText().toString();

                // Checks run in the order name, mail present, mail format, phone, and only the
                // first failure is shown. For example, an empty name with a bad mail reports only
                // the name.
                if (name.length()!=0) {

                    if (mail.length()!=0){

                        if (mail.matches(emailPattern)){

                            if (ph.length()!=0){
                                if (type == 1) {
                                    // The number the screen opened with goes in alongside the
                                    // edited values, so the phone itself can change in an edit. No
                                    // duplicate check runs on this path.
                                    db.updateDoctorDetails(existingPhoneno, name, mail, ph);

                                    // Keeps the stored selection in step when the selected contact
                                    // is edited, using the same three keys as the insert branch
                                    // below.
                                    if (selected == 1){
                                        // update local values
                                        SharedPreferenceManager sharedPreference = Injection.getSharedPreference();
                                        sharedPreference.put("slctdr", name);
                                        sharedPreference.put("slctdrno", ph);
                                        sharedPreference.put("slctdrmail", mail);
                                    }


                                    setResult(RESULT_OK);
                                    finish();

                                } else {
                                    // The duplicate check by phone number applies only to new
                                    // entries, and a match keeps the screen open.
                                    if (db.getdoctorexist(ph)>0){
                                        showSnackBar("Already Exist Doctor!!");
                                    }else{
                                        db.insertdoc(name, mail, ph);

                                        // When getcountofval reports exactly 1 after the insert,
                                        // the new entry is also stored as the selection. With a
                                        // higher count the existing selection is left alone.
                                        if (db.getcountofval() == 1) {
                                            SharedPreferenceManager sharedPreference = Injection.getSharedPreference();
                                            sharedPreference.put("slctdr", name);
                                            sharedPreference.put("slctdrno", ph);
                                            sharedPreference.put("slctdrmail", mail);
                                        }

                                        // finish the activity
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                }
                            }else{
                                showSnackBar("Please Enter Doctor Mobile No!!");
                            }
                        }else{
                            showSnackBar("Invalid email address");
                        }

                    }else{
                        showSnackBar("Please Enter Doctor Mail!!");
                    }

                }else {
                    showSnackBar("Please Enter Doctor Name!!");
                }
            }
        });

        // Cancel returns the same code 0 as the toolbar arrow.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the activity
                setResult(0);
                finish();
            }
        });
    }

    /**
     * Must run before onCreate touches any view, because every field it sets starts out null.
     */
    private void findviewbyid() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        edt_drname = (Recularedittext) findViewById(R.id.edt_dr_name);
        edt_drmail = (Recularedittext) findViewById(R.id.edt_dr_mail);
        edt_drphone = (Recularedittext) findViewById(R.id.edt_dr_phone);

        btn_save = (Recularbutton) findViewById(R.id.btn_save);
        btn_cancel = (Recularbutton) findViewById(R.id.btn_cancel);

    }
}
