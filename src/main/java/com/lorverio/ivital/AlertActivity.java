/*
 * Asks the user to confirm deleting the patient. The toolbar arrow and Cancel both finish with
 * RESULT_CANCELED. Delete wipes the app's data directory and the named preference file, sends the
 * task to the background, resets every stored patient field and then calls
 * HomeActivity.UpdatePatientData.
 */
package com.lorverio.ivital;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;
import com.lorverio.ivital.textview.Mediumtextview;

public class AlertActivity extends BaseActivity {


    private Toolbar mToolbar;
    private Button btnDelete,btnCancel;
    /**
     * Name of the preference file that Delete empties.
     */
    private static final String NAME = "com.lorverio.ivital";

    private Mediumtextview txtAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertmain);

        findViewById();
        mToolbar.setTitle("iVital+");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.back_btn);
        txtAlert.setText("Are you sure want delete this patient?");


        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This deletes the files on disk; the clear().apply() below also empties the
                // in-memory copy of that preference file, which deleting the file alone would
                // leave in place.
                Application.getInstance().clearApplicationData();

                Context applicationContext = Application.getInstance().getApplicationContext();
                applicationContext.getSharedPreferences(NAME,MODE_PRIVATE).edit().clear().apply();
                finish();
                // Moves the whole task to the background rather than closing the app.
                moveTaskToBack(true);
                // The patient keys are written after the wipe, so later reads find patreg false
                // and empty strings rather than missing keys.
                SharedPreferenceManager info_shared_preference = Injection.getSharedPreference();
                info_shared_preference.put("patreg", false);
                info_shared_preference.put("patname", "");
                info_shared_preference.put("patdob", "");
                info_shared_preference.put("patid", "");
                info_shared_preference.put("gen", "");
                info_shared_preference.put("patdate", "");
                info_shared_preference.put("patuhid", "");
                info_shared_preference.put("bedno", "");
                info_shared_preference.put("caretaker", "");
                info_shared_preference.put("accountemail", "");

                // Stores the text "null", not a Java null.
                Injection.getSharedPreference().put("profileimage", "null");
               HomeActivity.UpdatePatientData();

            }
        });

    }

    /**
     * A private no-argument helper separate from Activity's findViewById(int); onCreate calls it
     * before using any of these fields.
     */
    private void findViewById() {

        mToolbar = (Toolbar)findViewById(R.id.toolbar);

        btnDelete=findViewById(R.id.btndelete);
        btnCancel=findViewById(R.id.btncancel);
        txtAlert=findViewById(R.id.txtalert);

    }
}
