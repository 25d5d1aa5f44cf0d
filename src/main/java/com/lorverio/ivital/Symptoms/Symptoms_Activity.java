/*
 * Runs a daily symptom questionnaire built from radio groups, a dialog for entering vital signs,
 * and background location tracking. At creation it reads the stored account and token values,
 * checks a default answer in every group, then calls SurveyUpdate for the local date. The status
 * that call returns either leaves the form editable for a new entry, or locks it and loads the
 * saved answers through GetPatientSurvey. Save turns the checked buttons into symptom codes and
 * sends them through PatientSurvey or PatientUpdateSurvey, chosen by the static
 * Constant.booUpdateValue. A saved survey is followed by GetWeightage, whose total appears in a
 * label and a colour popup. Latitude and longitude from a GoogleApiClient go along with every
 * survey.
 */
package com.lorverio.ivital.Symptoms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorverio.ivital.R;
import com.lorverio.ivital.async.employee.DocumentCreate;
import com.lorverio.ivital.async.employee.GetPatientSurvey;
import com.lorverio.ivital.async.employee.GetSymptoms;
import com.lorverio.ivital.async.employee.GetWeightage;
import com.lorverio.ivital.async.employee.PatientSurvey;
import com.lorverio.ivital.async.employee.PatientUpdateSurvey;
import com.lorverio.ivital.async.employee.SurveyUpdate;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.videoconsultation.Utilities.Constant;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Symptoms_Activity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Account id, token pair, paths, doctor id, record id and mr number are read once in onCreate,
     * so later changes to the stored values are not seen by this screen. The token pair goes to
     * every async task and signs the OAuth requests in the two inner tasks.
     */
    String account_id = null;
    String token = null;
    String token_secret = null;
    String path = null;
    String docpath = null;
    /**
     * Log tag shared by the Log calls in this class, except the "DOCUMENT" line in createDoc.
     */
    String TAG = "Result";
    String doctorEmail = null;
    /**
     * today and todaytime are built in onCreate from one GMT instant and are joined as today + "T"
     * + todaytime + "Z" for the date field of the vitals XML. mrId goes to GetWeightage.
     */
    String today = null, mrId = null;
    String todaytime = null;
    /**
     * One map per saved symptom row from GetPatientSurvey, with keys symptom_number, id,
     * symptom_scale, Weightage and date. updateAll and addAll read the ids from it. A successful
     * load replaces the whole list.
     */
    ArrayList<HashMap<String, String>> getArray = new ArrayList<HashMap<String, String>>();
    /**
     * Has no time zone set, so outputText is the device-local date, while today is the GMT date.
     * At 01:00 on day D in a UTC+5 zone it is still 20:00 on D-1 in GMT, so outputText holds D and
     * today holds D-1. outputText is the date passed to every survey and weightage call.
     */
    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
    Context context;
    String outputText = "";
    Activity activity;
    TextView tv_weightage;
    /**
     * One dialog instance, created in onCreate and passed to every task, so a chain such as save,
     * then reload, then weightage shares it. Each listener dismisses it where its chain stops.
     */
    ProgressDialog progressDialog;
    /**
     * Callbacks for the async tasks. They are assigned in onCreate before the first task starts,
     * because each task is constructed with one of them.
     */
    DocumentCreate.SetDocumentCreate<String> setDocumentCreateStatusListener;
    PatientSurvey.SetPatientSurvey<String> setPatientSurveyStatusListener;
    PatientUpdateSurvey.SetPatientUpdateSurvey<String> setPatientUpdateSurveyStatusListener;
    SurveyUpdate.SetSurveyUpdate<String> setSurveyUpdateStatusListener;
    GetPatientSurvey.SetGetPatientSurvey<String> setGetPatientSurveyStatusListener;
    GetSymptoms.SetGetSymptoms<String> setGetSymptomsStatusListener;
    GetWeightage.SetGetWeightage<String> setGetWeightageStatusListener;
    ImageView iv_help;
    /**
     * Recycled and set to null in onDestroy when they are non-null.
     */
    Bitmap bitmapBaby, bitmapDoctor;
    /**
     * Stay at 0.0 until the first location fix. They are sent unchanged with each create or update
     * survey request.
     */
    double latitude = 0.0, longitude = 0.0;
    String recordId= null;

    /**
     * Set to true when the launching intent carries type "push".
     */
    boolean booAllow = false;

    /**
     * Closes the screen whether or not it was opened from a push.
     */
    @Override
    public void onBackPressed() {
        if (booAllow) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * recycle releases the bitmap pixel memory. Nulling the fields afterwards makes a repeat call
     * skip the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bitmapBaby != null) {
            bitmapBaby.recycle();
            bitmapBaby = null;
        }
        if (bitmapDoctor != null) {
            bitmapDoctor.recycle();
            bitmapDoctor = null;
        }
    }

    /**
     * Binds the views and sets a default answer in every group. It then defines all task
     * callbacks, starts SurveyUpdate, and finally sets up location permissions and the
     * GoogleApiClient. The callbacks must exist before SurveyUpdate starts, because its result can
     * chain into GetPatientSurvey and GetWeightage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_employee);
        context = this;

        activity = this;
        // Computed once, so a screen left open past local midnight keeps sending the earlier date.
        outputText = outputFormat.format(new Date());
        // The null test guards contentEquals. A missing extra leaves booAllow false.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").contentEquals("push"))
            booAllow = true;

        // Stores a private preferences handle in a static field of the videoconsultation Constant
        // class, where other code can reach it.
        Constant.datee = getSharedPreferences("datefun", Context.MODE_PRIVATE);

        // Values come from the Injection preference wrapper. Keys such as "doctorId" and
        // "mr_number" are read into fields with different names.
        account_id = Injection.getSharedPreference().getString("accountId");
        token = Injection.getSharedPreference().getString("token");
        token_secret = Injection.getSharedPreference().getString("tokensecret");
        path = Injection.getSharedPreference().getString("path");
        docpath = Injection.getSharedPreference().getString("docpath");
        doctorEmail = Injection.getSharedPreference().getString("doctorId");
        recordId = Injection.getSharedPreference().getString("recordId");
        mrId = Injection.getSharedPreference().getString("mr_number");

        // The back image only finishes the activity, the same as the system back key.
        ImageView btn_back = (ImageView) this.findViewById(R.id.employ_btnback);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens HelpActivitySymptoms on top of this screen.
        iv_help = (ImageView) this.findViewById(R.id.employ_ivinfo);
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Symptoms_Activity.this, HelpActivitySymptoms.class);
                Symptoms_Activity.this.startActivity(intent);
            }
        });

        // An id that TimeZone cannot resolve also falls back to GMT, so this calendar is in GMT
        // either way.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM-dd");
        month_date.setTimeZone(calendar.getTimeZone());
        today = month_date.format(calendar.getTime());

        // Reuses the same Calendar time as the date, so the date and the time describe one
        // instant, for example 2-digit hour, minute and second such as 09:05:30.
        month_date = new SimpleDateFormat("HH:mm:ss");
        month_date.setTimeZone(calendar.getTimeZone());
        todaytime = month_date.format(calendar.getTime());

        // Buttons, label, sub toggle groups and their row layouts. These are fields declared near
        // setTextToast.
        btn_addData = (Button) this.findViewById(R.id.employ_btnadddata);
        btn_edit = (Button) this.findViewById(R.id.employ_btnedit);
        btn_save = (Button) this.findViewById(R.id.employ_btnsave);
        btn_graph = (Button) this.findViewById(R.id.employ_btngraph);
        tv_weightage = (TextView) this.findViewById(R.id.employ_tvweightage);
        tg_color = (SingleSelectToggleGroup) this.findViewById(R.id.em_subcolor);
        tg_quantity = (SingleSelectToggleGroup) this.findViewById(R.id.em_subquantities);
        tg_times = (SingleSelectToggleGroup) this.findViewById(R.id.em_subtimes);
        tg_vomit = (SingleSelectToggleGroup) this.findViewById(R.id.em_subvomit);
        tg_diarreah = (SingleSelectToggleGroup) this.findViewById(R.id.em_subdiarrhea);
        rl_color = (RelativeLayout) this.findViewById(R.id.rl_color);
        rl_quantity = (RelativeLayout) this.findViewById(R.id.rl_quantity);
        rl_times = (RelativeLayout) this.findViewById(R.id.rl_times);
        rl_vomit = (RelativeLayout) this.findViewById(R.id.rl_vomit);
        rl_diarreah = (RelativeLayout) this.findViewById(R.id.rl_diarrhea);

        // Edit and the weightage label stay hidden until the server answers. SurveyUpdate or
        // GetWeightage reveals them.
        btn_edit.setVisibility(View.GONE);
        tv_weightage.setVisibility(View.GONE);

        tb_vomitone = (RadioButton) this.findViewById(R.id.tb_vomitone);
        tb_vomittwo = (RadioButton) this.findViewById(R.id.tb_vomittwo);
        tb_vomitthree = (RadioButton) this.findViewById(R.id.tb_vomitthree);
        tb_vomitfour = (RadioButton) this.findViewById(R.id.tb_vomitfour);
        tb_vomitfive = (RadioButton) this.findViewById(R.id.tb_vomitfive);

        // The five sub toggle groups start hidden. The vomit, diarrhea and sputum listeners below
        // are the only code that shows them.
        tg_color.setVisibility(View.GONE);
        tg_quantity.setVisibility(View.GONE);
        tg_vomit.setVisibility(View.GONE);
        tg_diarreah.setVisibility(View.GONE);
        tg_times.setVisibility(View.GONE);

        // Seventeen question groups, one per symptom code family used in addAll, updateAll and the
        // loading loop.
        rg_smell = (RadioGroup) this.findViewById(R.id.bp_rgsmell);
        rg_chills = (RadioGroup) this.findViewById(R.id.bp_rgchills);
        rg_contact = (RadioGroup) this.findViewById(R.id.bp_rgcontact);
        rg_coughingup = (RadioGroup) this.findViewById(R.id.bp_rgcoughingup);
        rg_diarrhea = (RadioGroup) this.findViewById(R.id.bp_rgdiarrhea);
        rg_drycough = (RadioGroup) this.findViewById(R.id.bp_rgdrycough);
        rg_breath = (RadioGroup) this.findViewById(R.id.bp_rgbreath);
        rg_fatigue = (RadioGroup) this.findViewById(R.id.bp_rgfatigue);
        rg_headache = (RadioGroup) this.findViewById(R.id.bp_rgheadache);
        rg_nasal = (RadioGroup) this.findViewById(R.id.bp_rgnasal);
        rg_vomit = (RadioGroup) this.findViewById(R.id.bp_rgvomit);
        rg_sputum = (RadioGroup) this.findViewById(R.id.bp_rgsputum);
        rg_sore = (RadioGroup) this.findViewById(R.id.bp_rgsore);
        rg_muscle = (RadioGroup) this.findViewById(R.id.bp_rgmuscle);
        rg_pinkeye = (RadioGroup) this.findViewById(R.id.bp_rgeye);
        rg_taste = (RadioGroup) this.findViewById(R.id.bp_rgtaste);
        rg_fever = (RadioGroup) this.findViewById(R.id.bp_rgfever);

        // Each group gets its default before any OnCheckedChangeListener is attached further down,
        // so these calls do not run the vomit, diarrhea or sputum handlers. Smell and taste
        // default to rb_smell and rb_taste, which map to S00100 and S00200.
        rb_smell = (RadioButton) this.findViewById(R.id.bp_rbsmell);
        rb_smellnot = (RadioButton) this.findViewById(R.id.bp_rbsmellnot);
        rb_smell.setChecked(true);

        rb_taste = (RadioButton) this.findViewById(R.id.bp_rbtaste);
        rb_tastenot = (RadioButton) this.findViewById(R.id.bp_rbtastenot);
        rb_taste.setChecked(true);

        rb_breathmild = (RadioButton) this.findViewById(R.id.bp_rbbreathmild);
        rb_breathsevere = (RadioButton) this.findViewById(R.id.bp_rbbreathsevere);
        rb_breathmodere = (RadioButton) this.findViewById(R.id.bp_rbbreathmoderate);
        rb_breathno = (RadioButton) this.findViewById(R.id.bp_rbbreath);
        rb_breathno.setChecked(true);

        rb_drycoughcontinuous = (RadioButton) this.findViewById(R.id.bp_rbdrycoughcontinuous);
        rb_drycoughintermittent = (RadioButton) this.findViewById(R.id.bp_rbdrycoughintermittent);
        rb_drycoughnocough = (RadioButton) this.findViewById(R.id.bp_rbdrycoughno);
        rb_drycoughoccasional = (RadioButton) this.findViewById(R.id.bp_rbdrycoughoccasional);
        rb_drycoughsevere = (RadioButton) this.findViewById(R.id.bp_rbdrycoughsevere);
        rb_drycoughnocough.setChecked(true);

        rb_fever1 = (RadioButton) this.findViewById(R.id.bp_rbfever1);
        rb_fever2 = (RadioButton) this.findViewById(R.id.bp_rbfever2);
        rb_fever3 = (RadioButton) this.findViewById(R.id.bp_rbfever3);
        rb_fever4 = (RadioButton) this.findViewById(R.id.bp_rbfever4);
        rb_feverno = (RadioButton) this.findViewById(R.id.bp_rbfeverno);
        rb_feverno.setChecked(true);

        rb_fatigueno = (RadioButton) this.findViewById(R.id.bp_rbfatigue);
        rb_fatiguecoughsevere = (RadioButton) this.findViewById(R.id.bp_rbfatiguesevere);
        rb_fatiguemoderate = (RadioButton) this.findViewById(R.id.bp_rbfatiguemoderate);
        rb_fatiguemild = (RadioButton) this.findViewById(R.id.bp_rbfatiguemild);
        rb_fatigueno.setChecked(true);

        rb_sputumcolour = (RadioButton) this.findViewById(R.id.bp_rbsputumcolour);
        rb_sputumquantity = (RadioButton) this.findViewById(R.id.bp_rbsputumquantity);
        rb_sputumsecreted = (RadioButton) this.findViewById(R.id.bp_rbsputumnumber);
        rb_sputumno = (RadioButton) this.findViewById(R.id.bp_rbsputumno);
        rb_sputumno.setChecked(true);

        rb_soreno = (RadioButton) this.findViewById(R.id.bp_rbsoreno);
        rb_soredifficulty = (RadioButton) this.findViewById(R.id.bp_rbsoredifficult);
        rb_sorescratchy = (RadioButton) this.findViewById(R.id.bp_rbsorescratchy);
        rb_soreaccompained = (RadioButton) this.findViewById(R.id.bp_rbsoreaccompanied);
        rb_soreno.setChecked(true);

        rb_diarrheayes = (RadioButton) this.findViewById(R.id.bp_rbdiarrhea);
        rb_diarrheano = (RadioButton) this.findViewById(R.id.bp_rbdiarrheano);
        rb_diarrheano.setChecked(true);

        rb_coughingupno = (RadioButton) this.findViewById(R.id.bp_rbcoughingno);
        rb_coughingupyes = (RadioButton) this.findViewById(R.id.bp_rbcoughingyes);
        rb_coughingupno.setChecked(true);

        rb_vomitno = (RadioButton) this.findViewById(R.id.bp_rbvomitno);
        rb_vomitfrequency = (RadioButton) this.findViewById(R.id.bp_rbvomitperday);
        rb_vomitno.setChecked(true);

        rb_pinkeyeyes = (RadioButton) this.findViewById(R.id.bp_rbeyeyes);
        rb_pinkeyeno = (RadioButton) this.findViewById(R.id.bp_rbeyeno);
        rb_pinkeyeno.setChecked(true);

        rb_contact = (RadioButton) this.findViewById(R.id.bp_rbcontactdirect);
        rb_contactno = (RadioButton) this.findViewById(R.id.bp_rbcontactno);
        rb_contactno.setChecked(true);

        rb_headachemild = (RadioButton) this.findViewById(R.id.bp_rbheadachemild);
        rb_headachemoderate = (RadioButton) this.findViewById(R.id.bp_rbheadachemoderate);
        rb_headacheno = (RadioButton) this.findViewById(R.id.bp_rbheadacheno);
        rb_headachesevere = (RadioButton) this.findViewById(R.id.bp_rbheadachesevere);
        rb_headacheno.setChecked(true);

        rb_chillsno = (RadioButton) this.findViewById(R.id.bp_rbchillsno);
        rb_chillscontinuous = (RadioButton) this.findViewById(R.id.bp_rbchillscontinuous);
        rb_chillsfew = (RadioButton) this.findViewById(R.id.bp_rbchillsone);
        rb_chillsseveral = (RadioButton) this.findViewById(R.id.bp_rbchillsseveral);
        rb_chillsno.setChecked(true);

        rb_nasalmild = (RadioButton) this.findViewById(R.id.bp_rbnasalmild);
        rb_nasalmoderate = (RadioButton) this.findViewById(R.id.bp_rbnasalmoderate);
        rb_nasalno = (RadioButton) this.findViewById(R.id.bp_rbnasalno);
        rb_nasalsevere = (RadioButton) this.findViewById(R.id.bp_rbnasalsevere);
        rb_nasalno.setChecked(true);

        // rb_musclejointpain is bound to the bp_rbmuscleno view and is the muscle default. It maps
        // to code S00800.
        rb_muscleunbreathable = (RadioButton) this.findViewById(R.id.bp_rbmuscleunbearable);
        rb_musclejointpain = (RadioButton) this.findViewById(R.id.bp_rbmuscleno);
        rb_musclemanagable = (RadioButton) this.findViewById(R.id.bp_rbmusclemanageable);
        rb_muscletolerable = (RadioButton) this.findViewById(R.id.bp_rbmuscletolerable);
        rb_musclejointpain.setChecked(true);

        // Opens the vitals dialog. It is independent of the symptom form and its Save button.
        btn_addData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDataPopup();

            }
        });

        // Picking "no" clears any choice in tg_vomit before hiding it. Picking the per-day button
        // only reveals the group.
        rg_vomit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // After clearCheck on the group, checkedId is -1. It matches no case, so the null
                // lookup result is never dereferenced.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.bp_rbvomitno:
                        if (radioButton.isChecked()) {
                            tg_vomit.clearCheck();
                            tg_vomit.setVisibility(View.GONE);
                        }


                        break;

                    case R.id.bp_rbvomitperday:
                        if (radioButton.isChecked()) {

                            tg_vomit.setVisibility(View.VISIBLE);

                        }


                        break;
                }
            }
        });

        // Mirrors the vomit handler for tg_diarreah: "yes" shows it, "no" clears and hides it.
        // addAll and updateAll build codes from the radio buttons only.
        rg_diarrhea.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.bp_rbdiarrhea:
                        if (radioButton.isChecked()) {
                            tg_diarreah.setVisibility(View.VISIBLE);
                        }


                        break;

                    case R.id.bp_rbdiarrheano:
                        if (radioButton.isChecked()) {
                            tg_diarreah.clearCheck();
                            tg_diarreah.setVisibility(View.GONE);

                        }


                        break;
                }
            }
        });

        // Every branch clears all three sputum toggle groups before showing at most one. Switching
        // from colour to quantity therefore drops the colour pick and shows only tg_quantity.
        rg_sputum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.bp_rbsputumcolour:
                        if (radioButton.isChecked()) {
                            tg_color.clearCheck();
                            tg_quantity.clearCheck();
                            tg_times.clearCheck();

                            tg_color.setVisibility(View.VISIBLE);
                            tg_quantity.setVisibility(View.GONE);
                            tg_times.setVisibility(View.GONE);
                        }

                        break;

                    case R.id.bp_rbsputumno:
                        if (radioButton.isChecked()) {
                            tg_color.clearCheck();
                            tg_quantity.clearCheck();
                            tg_times.clearCheck();

                            tg_color.setVisibility(View.GONE);
                            tg_quantity.setVisibility(View.GONE);
                            tg_times.setVisibility(View.GONE);
                        }

                        break;

                    case R.id.bp_rbsputumnumber:
                        if (radioButton.isChecked()) {
                            tg_color.clearCheck();
                            tg_quantity.clearCheck();
                            tg_times.clearCheck();

                            tg_color.setVisibility(View.GONE);
                            tg_quantity.setVisibility(View.GONE);
                            tg_times.setVisibility(View.VISIBLE);
                        }


                        break;

                    case R.id.bp_rbsputumquantity:
                        if (radioButton.isChecked()) {
                            tg_color.clearCheck();
                            tg_quantity.clearCheck();
                            tg_times.clearCheck();

                            tg_color.setVisibility(View.GONE);
                            tg_quantity.setVisibility(View.VISIBLE);
                            tg_times.setVisibility(View.GONE);
                        }

                        break;
                }
            }
        });

        // Opens SymptomsGraph_Activity. This screen stays underneath.
        btn_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Symptoms_Activity.this, SymptomsGraph_Activity.class);
                startActivity(intent);

            }
        });

        // Unlocks a form that was locked after a load or a save, and swaps Edit for Save.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableAll(true);
                // Makes the next Save call updateAll, which sends the ids of the rows already
                // saved.
                Constant.booUpdateValue = true;
                btn_save.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.GONE);

            }
        });

        // Runs when PatientUpdateSurvey finishes. Only the message "data updated" continues to
        // GetWeightage; any other message dismisses the dialog silently.
        setPatientUpdateSurveyStatusListener = new PatientUpdateSurvey.SetPatientUpdateSurvey<String>() {
            @Override
            public void onSetPatientUpdateSurveyStatusListener(String result, int statuscode) {
                Log.d(TAG, "PatientUpdateSurvey Result = " + result);
                // Status codes other than 200 close the progress dialog and ask the user to try again.
                if (statuscode == 200) {
                    // A substring test, so "error" anywhere in the body, including inside a value,
                    // counts as a failure.
                    if (result.contains("error")) {
                        setTextToast(getResources().getString(R.string.tryagain));
                        Constant.progressDialogDismiss(progressDialog, context);
                    } else {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // org.json getString throws when "message" is missing, so a body
                            // without it ends in the catch below rather than in the else branches.
                            if (resultObj.getString("message") != null) {
                                if (resultObj.getString("message").contentEquals("data updated")) {

                                    // Hands the still-open progressDialog to GetWeightage, whose
                                    // listener dismisses it after showing the new total.
                                    new GetWeightage(context, token, token_secret, account_id, mrId, doctorEmail, outputText, 0, progressDialog, setGetWeightageStatusListener, null).execute();

                                } else
                                    Constant.progressDialogDismiss(progressDialog, context);
                            } else
                                Constant.progressDialogDismiss(progressDialog, context);
                        } catch (JSONException e) {
                            Constant.progressDialogDismiss(progressDialog, context);
                            Log.e(TAG, "" + e.getMessage());
                        }
                    }
                } else {
                    setTextToast(getResources().getString(R.string.tryagain));
                    Constant.progressDialogDismiss(progressDialog, context);
                }
            }
        };

        // Result of creating a new survey. This mirrors the update handler but waits for the
        // message "survey created", then loads the survey as on opening so Edit has its ids.
        setPatientSurveyStatusListener = new PatientSurvey.SetPatientSurvey<String>() {
            @Override
            public void onSetPatientSurveyStatusListener(String result, int statuscode) {
                Log.d(TAG, "PatientSurvey Result = " + result);
                if (statuscode == 200) {
                    // Same substring test as in the update handler. A body containing "error"
                    // shows the retry toast.
                    if (result.contains("error")) {
                        setTextToast(getResources().getString(R.string.tryagain));
                        Constant.progressDialogDismiss(progressDialog, context);
                    } else {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.getString("message") != null) {
                                if (resultObj.getString("message").contentEquals("survey created")) {

                                    // outputText is passed for all three date arguments, so the
                                    // reload covers only today. It replaces getArray with the rows
                                    // just created.
                                    new GetPatientSurvey(context, token, token_secret, account_id, outputText, outputText, outputText, progressDialog, setGetPatientSurveyStatusListener, null).execute();

                                } else
                                    Constant.progressDialogDismiss(progressDialog, context);
                            } else
                                Constant.progressDialogDismiss(progressDialog, context);
                        } catch (JSONException e) {
                            Constant.progressDialogDismiss(progressDialog, context);
                            Log.e(TAG, "" + e.getMessage());
                        }
                    }
                } else {
                    setTextToast(getResources().getString(R.string.tryagain));
                    Constant.progressDialogDismiss(progressDialog, context);
                }
            }
        };

        // Runs after SurveyUpdate reports status "1" or after a create. It rebuilds getArray from
        // the response, checks the matching radio buttons, then chains to GetWeightage.
        setGetPatientSurveyStatusListener = new GetPatientSurvey.SetGetPatientSurvey<String>() {
            @Override
            public void onSetGetPatientSurveyStatusListener(String result, int statuscode) {
                Log.d(TAG, "GetPatientSurvey Result = " + result);
                if (statuscode == 200) {
                    try {
                        // Reset before parsing. A row that fails partway keeps only the rows read
                        // so far. If the third row lacks "Weightage", rows one and two stay in
                        // getArray.
                        getArray = new ArrayList<HashMap<String, String>>();
                        JSONObject resultObj = new JSONObject(result);
                        // Takes only the first element of other_data. A missing or empty array
                        // throws and ends in the catch.
                        JSONObject date_data_obj = resultObj.getJSONArray("other_data").getJSONObject(0);
                        // The returned object is not used, but the call throws when "date" is
                        // missing or not an object, which sends such responses to the catch.
                        date_data_obj.getJSONObject("date");
                        JSONArray array_data = date_data_obj.getJSONArray("data");
                        // Parsing above has already required "other_data", so resultObj has at
                        // least one key whenever this line is reached.
                        if (resultObj.length() > 0) {


                            // A saved survey exists, so the form opens read-only with Edit
                            // offered.
                            btn_edit.setVisibility(View.VISIBLE);
                            btn_save.setVisibility(View.GONE);
                            enableAll(false);

                            // getString throws for a missing key, so every row must carry
                            // symptom_no, id, symptom_scale, Weightage and date. The values are
                            // stored as strings with "" prefixed.
                            for (int i = 0; i < array_data.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                JSONObject data_obj_inside = array_data.getJSONObject(i);
                                hashMap.put("symptom_number", "" + data_obj_inside.getString("symptom_no"));
                                hashMap.put("id", "" + data_obj_inside.getString("id"));
                                hashMap.put("symptom_scale", "" + data_obj_inside.getString("symptom_scale"));
                                hashMap.put("Weightage", "" + data_obj_inside.getString("Weightage"));
                                hashMap.put("date", "" + data_obj_inside.getString("date"));

                                getArray.add(hashMap);
                            }

                            // Maps each saved code back to its button with the same table that
                            // addAll and updateAll use. Checking a button unchecks its siblings,
                            // so a later row for the same group wins. Codes outside the table are
                            // skipped.
                            for (int j = 0; j < getArray.size(); j++) {
                                String symptomNumber1 = getArray.get(j).get("symptom_number");
                                // Only this loop trims. updateAll and addAll compare the stored
                                // symptom_number as received.
                                symptomNumber1 = symptomNumber1.trim();
                                if (symptomNumber1.contentEquals("S00101")) {
                                    rb_smellnot.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00100")) {
                                    rb_smell.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00200")) {
                                    rb_taste.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00201")) {
                                    rb_tastenot.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00301")) {

                                    rb_fever1.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00304")) {
                                    rb_fever2.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00303")) {
                                    rb_fever3.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00302")) {
                                    rb_fever4.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00300")) {
                                    rb_feverno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00401")) {
                                    rb_drycoughsevere.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00402")) {
                                    rb_drycoughcontinuous.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00403")) {
                                    rb_drycoughintermittent.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00404")) {
                                    rb_drycoughoccasional.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00400")) {
                                    rb_drycoughnocough.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00501")) {
                                    rb_fatiguecoughsevere.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00502")) {
                                    rb_fatiguemoderate.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00503")) {
                                    rb_fatiguemild.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00500")) {
                                    rb_fatigueno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00601")) {
                                    rb_sputumcolour.setChecked(true);

                                } else if (symptomNumber1.contentEquals("S00602")) {
                                    rb_sputumquantity.setChecked(true);

                                } else if (symptomNumber1.contentEquals("S00603")) {
                                    rb_sputumsecreted.setChecked(true);

                                } else if (symptomNumber1.contentEquals("S00600")) {
                                    rb_sputumno.setChecked(true);

                                } else if (symptomNumber1.contentEquals("S00701")) {

                                    rb_breathsevere.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00702")) {
                                    rb_breathmodere.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00703")) {
                                    rb_breathmild.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00700")) {
                                    rb_breathno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00801")) {
                                    rb_muscleunbreathable.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00802")) {
                                    rb_musclemanagable.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00803")) {
                                    rb_muscletolerable.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00800")) {
                                    rb_musclejointpain.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00901")) {
                                    rb_soredifficulty.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00902")) {
                                    rb_soreaccompained.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S00903")) {
                                    rb_sorescratchy.setChecked(true);

                                } else if (symptomNumber1.contentEquals("S00900")) {
                                    rb_soreno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01001")) {
                                    rb_headachesevere.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01002")) {
                                    rb_headachemoderate.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01003")) {
                                    rb_headachemild.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01000")) {
                                    rb_headacheno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01101")) {
                                    rb_chillscontinuous.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01102")) {
                                    rb_chillsseveral.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01103")) {
                                    rb_chillsfew.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01100")) {
                                    rb_chillsno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01201")) {
                                    // Checking this button fires the rg_vomit listener, which
                                    // shows tg_vomit. The sputum buttons likewise fire their
                                    // group's listener during the load.
                                    rb_vomitfrequency.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01200")) {
                                    rb_vomitno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01301")) {
                                    rb_nasalsevere.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01302")) {
                                    rb_nasalmoderate.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01303")) {
                                    rb_nasalmild.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01300")) {
                                    rb_nasalno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01401")) {
                                    rb_diarrheayes.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01400")) {
                                    rb_diarrheano.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01501")) {
                                    rb_coughingupyes.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01500")) {
                                    rb_coughingupno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01601")) {
                                    rb_pinkeyeyes.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01600")) {
                                    rb_pinkeyeno.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01701")) {
                                    rb_contact.setChecked(true);
                                } else if (symptomNumber1.contentEquals("S01700")) {
                                    rb_contactno.setChecked(true);
                                }
                            }
                            // Chained inside the branch with the same progressDialog. The
                            // weightage listener is what dismisses it on this path.
                            new GetWeightage(context, token, token_secret, account_id, mrId, doctorEmail, outputText, 0, progressDialog, setGetWeightageStatusListener, null).execute();

                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "" + e.getMessage());
                        Constant.progressDialogDismiss(progressDialog, context);
                    }
                } else
                    Constant.progressDialogDismiss(progressDialog, context);
            }
        };

        // Runs for the first call made from onCreate and decides the screen mode. The "0" branch
        // opens the form for a new entry with booUpdateValue false, so Save calls addAll. The "1"
        // branch locks the form and loads today's answers.
        setSurveyUpdateStatusListener = new SurveyUpdate.SetSurveyUpdate<String>() {
            @Override
            public void onSetSurveyUpdateStatusListener(String result, int statuscode) {
                if (statuscode == 200) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A response without "status", or with another value, only dismisses the
                        // dialog. booUpdateValue then keeps whatever value it already had, because
                        // it is a static field that outlives this activity.
                        if (object.has("status")) {
                            if (object.getString("status").contentEquals("0")) {
                                btn_edit.setVisibility(View.GONE);
                                btn_save.setVisibility(View.VISIBLE);
                                enableAll(true);
                                Constant.booUpdateValue = false;
                                // The "0" branch closes the dialog here. The "1" branch hands
                                // it to GetPatientSurvey.
                                Constant.progressDialogDismiss(progressDialog, context);
                            } else if (object.getString("status").contentEquals("1")) {
                                btn_edit.setVisibility(View.VISIBLE);
                                btn_save.setVisibility(View.GONE);
                                enableAll(false);
                                Constant.booUpdateValue = true;
                                new GetPatientSurvey(context, token, token_secret, account_id, outputText, outputText, outputText, progressDialog, setGetPatientSurveyStatusListener, null).execute();
                            } else {
                                Constant.progressDialogDismiss(progressDialog, context);
                            }
                        } else {
                            Constant.progressDialogDismiss(progressDialog, context);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "" + e.getMessage());
                        Constant.progressDialogDismiss(progressDialog, context);

                    }
                } else {
                    Constant.progressDialogDismiss(progressDialog, context);
                }
                // Logged after handling, so it is written for failures and non-200 codes as well.
                Log.d(TAG, "SurveyUpdate Result = " + result);

            }
        };


        // Result of posting the vitals document. A non-200 status or a null result closes the
        // progress dialog and asks the user to try again.
        setDocumentCreateStatusListener = new DocumentCreate.SetDocumentCreate<String>() {
            @Override
            public void onSetDocumentCreateStatusListener(String result, int statuscode) {
                Log.d(TAG, "DocumentCreate = " + result);
                if (result != null && statuscode == 200) {

                    // The success text is a literal, while the failure path uses the tryagain
                    // resource.
                    setTextToast("Data added successfully");
                    Constant.progressDialogDismiss(progressDialog, context);

                } else {
                    setTextToast(getResources().getString(R.string.tryagain));
                    Constant.progressDialogDismiss(progressDialog, context);
                }
            }
        };



        // Only dismisses the dialog and logs. The result is not parsed.
        setGetSymptomsStatusListener = new GetSymptoms.SetGetSymptoms<String>() {
            @Override
            public void onSetGetSymptomsStatusListener(String result, int statuscode) {
                Constant.progressDialogDismiss(progressDialog, context);

                Log.d(TAG, "GetSymptoms Result = " + result);
            }
        };

        // Expects a JSON array. A non-array body throws inside the try and only dismisses the
        // dialog.
        setGetWeightageStatusListener = new GetWeightage.SetGetWeightage<String>() {
            @Override
            public void onSetGetWeightageStatusListener(String result, int statuscode) {
                Log.d(TAG, "GetWeightage Result = " + result);
                if (statuscode == 200) {

                    try {
                        // Every element with "total_weightage" updates the label and opens a
                        // popup. With two such elements, the label shows the second value and two
                        // popups open.
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object.has("total_weightage")) {

                                    // With a total of "42.5", the label reads the todayrange
                                    // string, a space, then "42.5%".
                                    tv_weightage.setText(activity.getResources().getString(R.string.todayrange) + " " + object.getString("total_weightage") + "%");
                                    tv_weightage.setVisibility(View.VISIBLE);
                                Constant.progressDialogDismiss(progressDialog, context);
                                    showPopup(object.getString("total_weightage"));
                                }
                            }
                        // Dismisses again after the loop, which also covers arrays in which no
                        // element has total_weightage.
                        Constant.progressDialogDismiss(progressDialog, context);
                        }
                    catch (Exception e) {
                        Constant.progressDialogDismiss(progressDialog, context);
                        Log.e(TAG, "" + e.getMessage());
                    }
                } else
                    Constant.progressDialogDismiss(progressDialog, context);
            }
        };

        // The dialog is created through Constant.initializeProgressbar before the first task, so
        // every later task receives this same instance.
        progressDialog = Constant.initializeProgressbar(progressDialog, context, getResources().getString(R.string.pleasewait));

        // First network call. Its listener sets booUpdateValue and the form mode that the Save
        // button relies on.
        new SurveyUpdate(context, token, token_secret, account_id, outputText, progressDialog, setSurveyUpdateStatusListener, null).execute();

        // Reads the static flag at click time. A tap before SurveyUpdate answers uses whatever
        // value an earlier screen left behind.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constant.booUpdateValue) {
                    addAll();
                } else {
                    updateAll();

                }

            }
        });
        // Missing location permissions are requested in a single prompt, so one request never
        // cancels another. Either grant reconnects the client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1000 asks for both location permissions. onRequestPermissionsResult
                // tells the two prompts apart by this code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, ALL_PERMISSIONS_RESULTS);
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Reached only when coarse is granted but fine is not, and uses request code 1011.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ALL_PERMISSIONS_RESULT);
            }
        }

        // Registers this activity for connection callbacks and failures. onConnected then reads
        // the last location and starts updates.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(Symptoms_Activity.this);

        builder = builder.addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);

        // Built here but only connected in onStart and onResume, so location updates follow the
        // screen's resume and pause cycle.
        googleApiClient = builder.build();

        // The callback ignores the result. Reconnection after GPS is switched on happens in
        // onActivityResult, keyed by GPS_REQUEST.
        GpsUtils gpsUtils = new GpsUtils(Symptoms_Activity.this);
        gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
            }
        });
    }

    /**
     * 5000 ms, so updates are asked for about every 5 seconds and are not accepted faster than
     * that.
     */
    private static final long UPDATE_INTERVAL = 5000, FASTEST_INTERVAL = 5000;
    /**
     * Request codes for the two permission prompts in onCreate.
     */
    private static final int ALL_PERMISSIONS_RESULTS = 1000, ALL_PERMISSIONS_RESULT = 1011;
    /**
     * Built in onCreate. It is connected in onStart and onResume and disconnected in onPause.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Holds the last known location read in onConnected. onLocationChanged writes its own
     * parameter straight into latitude and longitude instead.
     */
    private Location location;
    private LocationRequest locationRequest;
    /**
     * onRequestPermissionsResult reconnects only while this list is empty. The class itself never
     * adds to it.
     */
    private ArrayList<String> permissionsRejected = new ArrayList<String>();

    /**
     * Pairs with onPause, which disconnects. The isConnected check avoids a connect call on a
     * client that is already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Shows a form for temperature, SpO2, respiratory rate and heart rate. It validates the values
     * and posts them as an XML vitals document through DocumentCreate.
     */
    private void showAddDataPopup() {


        // Casts context to Activity, which holds because onCreate sets it to this. A finishing
        // activity gets no dialog.
        if (context != null && !((Activity) context).isFinishing()) {
            try {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.altdialog_adddata);

                // The four inputs are final so the Yes handler can read them after this method
                // returns.
                final EditText et_fever = (EditText) dialog.findViewById(R.id.add_etfever);
                final EditText et_spo2 = (EditText) dialog.findViewById(R.id.add_etspo2);
                final EditText et_rr = (EditText) dialog.findViewById(R.id.add_etrr);
                final EditText et_pp = (EditText) dialog.findViewById(R.id.add_etppm);

                // Prefills from com.lorverio.ivital.Constant, a different class from the imported
                // videoconsultation Constant used elsewhere in this file.
                et_fever.setText(com.lorverio.ivital.Constant.temperatureF);
                et_spo2.setText(com.lorverio.ivital.Constant.spo2);
                et_rr.setText(com.lorverio.ivital.Constant.rpm);
                et_pp.setText(com.lorverio.ivital.Constant.bpm);
                Button btn_close = (Button) dialog.findViewById(R.id.add_btnclose);
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button btn_no = (Button) dialog.findViewById(R.id.add_btnno);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                Button btn_yes = (Button) dialog.findViewById(R.id.add_btnyes);


                // Validates in a fixed order and stops at the first problem, so only one field
                // shows an error at a time.
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            String fever = et_fever.getText().toString().trim();
                            String spo2 = et_spo2.getText().toString().trim();
                            String rr = et_rr.getText().toString().trim();
                            String pp = et_pp.getText().toString().trim();

                            // Empty checks use the trimmed text, so a field holding only spaces
                            // counts as empty.
                            if (fever.length() == 0) {
                                et_fever.setError("Enter your Temp value");
                            } else if (spo2.length() == 0) {
                                et_spo2.setError("Enter your SpO2 value");
                            } else if (rr.length() == 0) {
                                et_rr.setError("Enter your Respiratory Rate value");
                            } else if (pp.length() == 0) {
                                et_pp.setError("Enter your Heart Rate value");
                            } else {
                                // Text that is not a number throws NumberFormatException. The
                                // catch below only logs it, so the dialog stays open with no error
                                // shown.
                                Float fev = Float.parseFloat(fever);
                                Float spo = Float.parseFloat(spo2);
                                Float rep = Float.parseFloat(rr);
                                Float hert = Float.parseFloat(pp);

                                // All bounds are exclusive. Temperature must lie strictly between
                                // 80 and 110, SpO2 between 70 and 110, respiratory rate between 0
                                // and 60, and heart rate between 30 and 200. For example, 80 is
                                // rejected and 80.1 passes.
                                if (80 >= fev) {
                                    et_fever.setError("Please check Temp value");
                                } else if (110 <= fev) {
                                    et_fever.setError("Please check Temp value");
                                } else if (70 >= spo){
                                    et_spo2.setError("Please check SpO2 value");
                                } else if (110 <= spo){
                                    et_spo2.setError("Please check SpO2 value");
                                } else if (0 >= rep){
                                    et_rr.setError("Please check Respiratory Rate value");
                                } else if (60 <= rep){
                                    et_rr.setError("Please check Respiratory Rate value");
                                } else if (30 >= hert){
                                    et_pp.setError("Please check Heart Rate value");
                                }  else if (200 <= hert){
                                    et_pp.setError("Please check Heart Rate value");
                                } else {
                                    // Measured fields get the raw field text; the other fields
                                    // stay empty. The date uses today and todaytime, fixed in
                                    // onCreate. A screen opened at 10:00:00 GMT and submitted at
                                    // 10:30 still sends T10:00:00Z.
                                    String xmlText = "<Models xmlns=\"http://indivo.org/vocab/xml/documents#\"><Model name=\"HelChildVitalSigns\"><Field name=\"respiratory_rate\">" + et_rr.getText() + "</Field><Field name=\"oxygen_saturation\">" + et_spo2.getText() + "</Field><Field name=\"head_circumference\"></Field><Field name=\"arm_circumference\"></Field><Field name=\"bp_systolic\"></Field><Field name=\"date\">" + today + "T" + todaytime + "Z</Field><Field name=\"weight\"></Field><Field name=\"bmi\"></Field><Field name=\"temperature\">" + et_fever.getText().toString() + "</Field><Field name=\"height\"></Field><Field name=\"heart_rate\">" + et_pp.getText().toString() + "</Field><Field name=\"chest_circumference\"></Field><Field name=\"bp_diastolic\"></Field></Model></Models>";
                                    // Posts to the record in recordId. The DocumentCreate listener
                                    // shows the result toast and dismisses progressDialog.
                                    new DocumentCreate(context, token, token_secret, recordId, xmlText, progressDialog, setDocumentCreateStatusListener).execute();
                                    // The dialog closes as soon as the task starts and does not
                                    // wait for the server.
                                    dialog.dismiss();
                                }
                            }
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "" + e.getMessage());
                        }
                    }
                });

                // Shown only after all listeners are attached. The Close and No buttons just
                // dismiss it.
                dialog.show();

            } catch (NumberFormatException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }


    /**
     * Shows the day's weightage with one of three coloured markers chosen from the numeric value.
     */
    private void showPopup(String value) {

        if (context != null && !((Activity) context).isFinishing()) {
            try {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.altdialog_colorscheme);
                TextView tv_content = (TextView) dialog.findViewById(R.id.dialogcolor_tvcontent);
                ImageView ivyellow = (ImageView) dialog.findViewById(R.id.dialogcolor_ivyellow);
                ImageView ivorange = (ImageView) dialog.findViewById(R.id.dialogcolor_ivorange);
                ImageView ivred = (ImageView) dialog.findViewById(R.id.dialogcolor_ivred);
                // A value that cannot be parsed throws NumberFormatException, which the outer
                // catch logs, so no popup appears.
                Float val = Float.parseFloat(value);
                // Ranges are tested in order and the bounds are inclusive, so 23.8 shows yellow
                // and 72 shows orange. A value of 50 shows orange. Values below 6 or above 100
                // change no visibility, so the markers keep their layout defaults.
                if (6 <= val && val <= 23.8) {
                    ivyellow.setVisibility(View.VISIBLE);
                    ivorange.setVisibility(View.GONE);
                    ivred.setVisibility(View.GONE);
                } else if (23.8 <= val && val <= 72) {
                    ivyellow.setVisibility(View.GONE);
                    ivorange.setVisibility(View.VISIBLE);
                    ivred.setVisibility(View.GONE);
                } else if (72 <= val && val <= 100) {
                    ivyellow.setVisibility(View.GONE);
                    ivorange.setVisibility(View.GONE);
                    ivred.setVisibility(View.VISIBLE);
                }
                // The message text is a literal here, while the label in the weightage listener
                // uses the todayrange resource.
                tv_content.setText("Your Symptoms weightage today range is " + value + "%");
                Button btn_close = (Button) dialog.findViewById(R.id.dialogcolor_cancel);
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The second button is relabelled with the key string. Like the first, it only
                // dismisses the dialog.
                Button btn_no = (Button) dialog.findViewById(R.id.dialogcolor_ok);
                btn_no.setText(getResources().getString(R.string.key));
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });


                dialog.show();

            } catch (NumberFormatException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }


    /**
     * Shows a short toast built from the popup_toast layout and centred vertically. It is used for
     * the retry, success and empty-selection messages.
     */
    private void setTextToast(String text) {
        LayoutInflater inflater = getLayoutInflater();
        // The parent passed here is looked up in the activity's current layout.
        View layout = inflater.inflate(R.layout.popup_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView textView = (TextView) layout.findViewById(R.id.toast_content);

        textView.setText(text);

        // Built with context, which onCreate sets to this activity.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }

    /**
     * View fields bound in onCreate. Each rg_ group is one question, and each rb_ button maps to
     * one symptom code in addAll, updateAll and the loading loop.
     */
    Button btn_addData, btn_edit, btn_save, btn_graph;
    RadioGroup rg_smell, rg_drycough, rg_breath, rg_fatigue,
            rg_headache, rg_nasal, rg_vomit, rg_sputum, rg_sore, rg_muscle, rg_pinkeye,
            rg_taste, rg_fever, rg_contact, rg_coughingup, rg_diarrhea, rg_chills;
    RadioButton rb_smell, rb_drycoughcontinuous, rb_drycoughintermittent, rb_drycoughnocough,
            rb_drycoughoccasional, rb_drycoughsevere, rb_breathmild, rb_breathsevere, rb_breathmodere, rb_breathno,
            rb_fatigueno, rb_fatiguecoughsevere, rb_fatiguemoderate, rb_fatiguemild, rb_nasalno, rb_nasalmild,
            rb_nasalmoderate, rb_nasalsevere, rb_vomitno, rb_vomitfrequency, rb_sputumcolour, rb_sputumquantity, rb_sputumno,
            rb_sputumsecreted, rb_soredifficulty, rb_soreno, rb_sorescratchy, rb_soreaccompained,
            rb_musclejointpain, rb_musclemanagable, rb_muscletolerable, rb_muscleunbreathable, rb_pinkeyeno, rb_pinkeyeyes,
            rb_taste, rb_fever1, rb_fever2, rb_fever3, rb_feverno, rb_fever4, rb_smellnot, rb_tastenot,
            rb_chillscontinuous, rb_chillsseveral, rb_chillsfew, rb_chillsno, rb_contact, rb_contactno,
            rb_coughingupyes, rb_coughingupno, rb_diarrheano, rb_diarrheayes, rb_headacheno, rb_headachemild, rb_headachemoderate,
            rb_headachesevere;
    RadioButton tb_vomitone, tb_vomittwo, tb_vomitthree, tb_vomitfour, tb_vomitfive;
    /**
     * Sub-choice groups shown by the vomit, diarrhea and sputum listeners.
     */
    SingleSelectToggleGroup tg_color, tg_quantity, tg_times, tg_vomit, tg_diarreah;
    /**
     * Row layouts bound in onCreate.
     */
    RelativeLayout rl_color, rl_quantity, rl_times, rl_vomit, rl_diarreah;


    /**
     * Switches the whole form between editable and read-only. For radio groups it toggles enabled
     * on the direct children; for toggle groups it toggles both enabled and clickable.
     */
    private void enableAll(boolean booEnable) {
        // Only direct children are changed. View.setEnabled does not pass down to views nested
        // deeper in a child.
        for (int i = 0; i < rg_fever.getChildCount(); i++) {
            if (booEnable)
                rg_fever.getChildAt(i).setEnabled(true);
            else
                rg_fever.getChildAt(i).setEnabled(false);
        }

        for (int i = 0; i < rg_taste.getChildCount(); i++) {
            if (booEnable)
                rg_taste.getChildAt(i).setEnabled(true);
            else
                rg_taste.getChildAt(i).setEnabled(false);
        }

        for (int i = 0; i < rg_pinkeye.getChildCount(); i++) {
            if (booEnable)
                rg_pinkeye.getChildAt(i).setEnabled(true);
            else
                rg_pinkeye.getChildAt(i).setEnabled(false);
        }

        for (int i = 0; i < rg_muscle.getChildCount(); i++) {
            if (booEnable)
                rg_muscle.getChildAt(i).setEnabled(true);
            else
                rg_muscle.getChildAt(i).setEnabled(false);
        }

        for (int i = 0; i < rg_sore.getChildCount(); i++) {
            if (booEnable)
                rg_sore.getChildAt(i).setEnabled(true);
            else
                rg_sore.getChildAt(i).setEnabled(false);
        }

        for (int i = 0; i < rg_sputum.getChildCount(); i++) {
            if (booEnable)
                rg_sputum.getChildAt(i).setEnabled(true);
            else
                rg_sputum.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_smell.getChildCount(); i++) {
            if (booEnable)
                rg_smell.getChildAt(i).setEnabled(true);
            else
                rg_smell.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_contact.getChildCount(); i++) {
            if (booEnable)
                rg_contact.getChildAt(i).setEnabled(true);
            else
                rg_contact.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_coughingup.getChildCount(); i++) {
            if (booEnable)
                rg_coughingup.getChildAt(i).setEnabled(true);
            else
                rg_coughingup.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_chills.getChildCount(); i++) {
            if (booEnable)
                rg_chills.getChildAt(i).setEnabled(true);
            else
                rg_chills.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_diarrhea.getChildCount(); i++) {
            if (booEnable)
                rg_diarrhea.getChildAt(i).setEnabled(true);
            else
                rg_diarrhea.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_drycough.getChildCount(); i++) {
            if (booEnable)
                rg_drycough.getChildAt(i).setEnabled(true);
            else
                rg_drycough.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_breath.getChildCount(); i++) {
            if (booEnable)
                rg_breath.getChildAt(i).setEnabled(true);
            else
                rg_breath.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_fatigue.getChildCount(); i++) {
            if (booEnable)
                rg_fatigue.getChildAt(i).setEnabled(true);
            else
                rg_fatigue.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_headache.getChildCount(); i++) {
            if (booEnable)
                rg_headache.getChildAt(i).setEnabled(true);
            else
                rg_headache.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_nasal.getChildCount(); i++) {
            if (booEnable)
                rg_nasal.getChildAt(i).setEnabled(true);
            else
                rg_nasal.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rg_vomit.getChildCount(); i++) {
            if (booEnable)
                rg_vomit.getChildAt(i).setEnabled(true);
            else
                rg_vomit.getChildAt(i).setEnabled(false);
        }
        // The toggle groups also get setClickable, so their children stop responding to taps even
        // where enabled alone would not block them.
        for (int i = 0; i < tg_vomit.getChildCount(); i++) {
            if (booEnable) {
                tg_vomit.getChildAt(i).setEnabled(true);
                tg_vomit.getChildAt(i).setClickable(true);
            } else {
                tg_vomit.getChildAt(i).setEnabled(false);
                tg_vomit.getChildAt(i).setClickable(false);
            }
        }
        for (int i = 0; i < tg_diarreah.getChildCount(); i++) {
            if (booEnable) {
                tg_diarreah.getChildAt(i).setEnabled(true);
                tg_diarreah.getChildAt(i).setClickable(true);
            } else {
                tg_diarreah.getChildAt(i).setEnabled(false);
                tg_diarreah.getChildAt(i).setClickable(false);
            }
        }
        for (int i = 0; i < tg_color.getChildCount(); i++) {
            if (booEnable) {
                tg_color.getChildAt(i).setEnabled(true);
                tg_color.getChildAt(i).setClickable(true);
            } else {
                tg_color.getChildAt(i).setEnabled(false);
                tg_color.getChildAt(i).setClickable(false);
            }
        }
        for (int i = 0; i < tg_quantity.getChildCount(); i++) {
            if (booEnable) {
                tg_quantity.getChildAt(i).setEnabled(true);
                tg_quantity.getChildAt(i).setClickable(true);
            } else {
                tg_quantity.getChildAt(i).setEnabled(false);
                tg_quantity.getChildAt(i).setClickable(false);
            }
        }
        for (int i = 0; i < tg_times.getChildCount(); i++) {
            if (booEnable) {
                tg_times.getChildAt(i).setEnabled(true);
                tg_times.getChildAt(i).setClickable(true);
            } else {
                tg_times.getChildAt(i).setEnabled(false);
                tg_times.getChildAt(i).setClickable(false);
            }
        }
        // Runs only when disabling and forces each label to black. Enabling does not restore a
        // colour, so the labels stay black after enableAll(true).
        if (!booEnable) {
            rb_smell.setTextColor(getResources().getColor(R.color.black));
            rb_smellnot.setTextColor(getResources().getColor(R.color.black));

            rb_taste.setTextColor(getResources().getColor(R.color.black));
            rb_tastenot.setTextColor(getResources().getColor(R.color.black));

            rb_fever1.setTextColor(getResources().getColor(R.color.black));
            rb_fever2.setTextColor(getResources().getColor(R.color.black));
            rb_fever3.setTextColor(getResources().getColor(R.color.black));
            rb_fever4.setTextColor(getResources().getColor(R.color.black));
            rb_feverno.setTextColor(getResources().getColor(R.color.black));


            rb_drycoughsevere.setTextColor(getResources().getColor(R.color.black));
            rb_drycoughcontinuous.setTextColor(getResources().getColor(R.color.black));
            rb_drycoughintermittent.setTextColor(getResources().getColor(R.color.black));
            rb_drycoughoccasional.setTextColor(getResources().getColor(R.color.black));
            rb_drycoughnocough.setTextColor(getResources().getColor(R.color.black));

            rb_fatiguecoughsevere.setTextColor(getResources().getColor(R.color.black));
            rb_fatiguemoderate.setTextColor(getResources().getColor(R.color.black));
            rb_fatiguemild.setTextColor(getResources().getColor(R.color.black));
            rb_fatigueno.setTextColor(getResources().getColor(R.color.black));

            rb_sputumcolour.setTextColor(getResources().getColor(R.color.black));
            rb_sputumquantity.setTextColor(getResources().getColor(R.color.black));
            rb_sputumsecreted.setTextColor(getResources().getColor(R.color.black));
            rb_sputumno.setTextColor(getResources().getColor(R.color.black));

            rb_breathsevere.setTextColor(getResources().getColor(R.color.black));
            rb_breathmodere.setTextColor(getResources().getColor(R.color.black));
            rb_breathmild.setTextColor(getResources().getColor(R.color.black));
            rb_breathno.setTextColor(getResources().getColor(R.color.black));
            rb_muscleunbreathable.setTextColor(getResources().getColor(R.color.black));
            rb_musclemanagable.setTextColor(getResources().getColor(R.color.black));
            rb_muscletolerable.setTextColor(getResources().getColor(R.color.black));
            rb_musclejointpain.setTextColor(getResources().getColor(R.color.black));


            rb_soredifficulty.setTextColor(getResources().getColor(R.color.black));
            rb_sorescratchy.setTextColor(getResources().getColor(R.color.black));
            rb_soreno.setTextColor(getResources().getColor(R.color.black));
            rb_soreaccompained.setTextColor(getResources().getColor(R.color.black));


            rb_headachesevere.setTextColor(getResources().getColor(R.color.black));
            rb_headachemoderate.setTextColor(getResources().getColor(R.color.black));
            rb_headacheno.setTextColor(getResources().getColor(R.color.black));
            rb_headachemild.setTextColor(getResources().getColor(R.color.black));

            rb_vomitno.setTextColor(getResources().getColor(R.color.black));
            rb_vomitfrequency.setTextColor(getResources().getColor(R.color.black));

            rb_pinkeyeyes.setTextColor(getResources().getColor(R.color.black));
            rb_pinkeyeno.setTextColor(getResources().getColor(R.color.black));

            rb_coughingupyes.setTextColor(getResources().getColor(R.color.black));
            rb_coughingupno.setTextColor(getResources().getColor(R.color.black));

            rb_contact.setTextColor(getResources().getColor(R.color.black));
            rb_contactno.setTextColor(getResources().getColor(R.color.black));

            rb_diarrheayes.setTextColor(getResources().getColor(R.color.black));
            rb_diarrheano.setTextColor(getResources().getColor(R.color.black));

            rb_nasalsevere.setTextColor(getResources().getColor(R.color.black));
            rb_nasalmoderate.setTextColor(getResources().getColor(R.color.black));
            rb_nasalmild.setTextColor(getResources().getColor(R.color.black));
            rb_nasalno.setTextColor(getResources().getColor(R.color.black));

            rb_chillscontinuous.setTextColor(getResources().getColor(R.color.black));
            rb_chillsseveral.setTextColor(getResources().getColor(R.color.black));
            rb_chillsfew.setTextColor(getResources().getColor(R.color.black));
            rb_chillsno.setTextColor(getResources().getColor(R.color.black));

        }

    }

    /**
     * Sends the current answers as an update. Each code is paired with the id of the row already
     * saved for the same question, taken from getArray.
     */
    private void updateAll() {
        // Each question maps to one code: the first four digits pick the question and the last two
        // the answer. For example, rb_fever2 gives S00304.
        String smellCode = "";
        if (rb_smellnot.isChecked())
            smellCode = "S00101";
        else if (rb_smell.isChecked())
            smellCode = "S00100";

        String tasteCode = "";
        if (rb_taste.isChecked())
            tasteCode = "S00200";
        else if (rb_tastenot.isChecked())
            tasteCode = "S00201";

        String feverCode = "";
        if (rb_fever1.isChecked())
            feverCode = "S00301";
        else if (rb_fever2.isChecked())
            feverCode = "S00304";
        else if (rb_fever3.isChecked())
            feverCode = "S00303";
        else if (rb_fever4.isChecked())
            feverCode = "S00302";
        else if (rb_feverno.isChecked())
            feverCode = "S00300";

        String drycoughCode = "";
        if (rb_drycoughsevere.isChecked())
            drycoughCode = "S00401";
        else if (rb_drycoughcontinuous.isChecked())
            drycoughCode = "S00402";
        else if (rb_drycoughintermittent.isChecked())
            drycoughCode = "S00403";
        else if (rb_drycoughoccasional.isChecked())
            drycoughCode = "S00404";
        else if (rb_drycoughnocough.isChecked())
            drycoughCode = "S00400";

        String fatigueCode = "";
        if (rb_fatiguecoughsevere.isChecked())
            fatigueCode = "S00501";
        else if (rb_fatiguemoderate.isChecked())
            fatigueCode = "S00502";
        else if (rb_fatiguemild.isChecked())
            fatigueCode = "S00503";
        else if (rb_fatigueno.isChecked())
            fatigueCode = "S00500";

        String sputumCode = "";
        if (rb_sputumcolour.isChecked())
            sputumCode = "S00601";
        else if (rb_sputumquantity.isChecked())
            sputumCode = "S00602";
        else if (rb_sputumsecreted.isChecked())
            sputumCode = "S00603";
        else if (rb_sputumno.isChecked())
            sputumCode = "S00600";

        String breathCode = "";
        if (rb_breathsevere.isChecked())
            breathCode = "S00701";
        else if (rb_breathmodere.isChecked())
            breathCode = "S00702";
        else if (rb_breathmild.isChecked())
            breathCode = "S00703";
        else if (rb_breathno.isChecked())
            breathCode = "S00700";

        String muscleCode = "";
        if (rb_muscleunbreathable.isChecked())
            muscleCode = "S00801";
        else if (rb_musclemanagable.isChecked())
            muscleCode = "S00802";
        else if (rb_muscletolerable.isChecked())
            muscleCode = "S00803";
        else if (rb_musclejointpain.isChecked())
            muscleCode = "S00800";

        String soreCode = "";
        if (rb_soredifficulty.isChecked())
            soreCode = "S00901";
        else if (rb_soreaccompained.isChecked())
            soreCode = "S00902";
        else if (rb_sorescratchy.isChecked())
            soreCode = "S00903";
        else if (rb_soreno.isChecked())
            soreCode = "S00900";

        String headacheCode = "";
        if (rb_headachesevere.isChecked())
            headacheCode = "S01001";
        else if (rb_headachemoderate.isChecked())
            headacheCode = "S01002";
        else if (rb_headachemild.isChecked())
            headacheCode = "S01003";
        else if (rb_headacheno.isChecked())
            headacheCode = "S01000";

        String chillsCode = "";
        if (rb_chillscontinuous.isChecked())
            chillsCode = "S01101";
        else if (rb_chillsseveral.isChecked())
            chillsCode = "S01102";
        else if (rb_chillsfew.isChecked())
            chillsCode = "S01103";
        else if (rb_chillsno.isChecked())
            chillsCode = "S01100";

        String vomitCode = "";
        if (rb_vomitfrequency.isChecked())
            vomitCode = "S01201";
        else if (rb_vomitno.isChecked())
            vomitCode = "S01200";

        String nasalCode = "";
        if (rb_nasalsevere.isChecked())
            nasalCode = "S01301";
        else if (rb_nasalmoderate.isChecked())
            nasalCode = "S01302";
        else if (rb_nasalmild.isChecked())
            nasalCode = "S01303";
        else if (rb_nasalno.isChecked())
            nasalCode = "S01300";

        String diarrheaCode = "";
        if (rb_diarrheayes.isChecked())
            diarrheaCode = "S01401";
        else if (rb_diarrheano.isChecked())
            diarrheaCode = "S01400";

        String coughingupCode = "";
        if (rb_coughingupyes.isChecked())
            coughingupCode = "S01501";
        else if (rb_coughingupno.isChecked())
            coughingupCode = "S01500";

        String pinkeyeCode = "";
        if (rb_pinkeyeyes.isChecked())
            pinkeyeCode = "S01601";
        else if (rb_pinkeyeno.isChecked())
            pinkeyeCode = "S01600";

        String contactCode = "";
        if (rb_contact.isChecked())
            contactCode = "S01701";
        else if (rb_contactno.isChecked())
            contactCode = "S01700";

        // An id stays "" when getArray has no row for that question. That empty id is still sent
        // at the code's position.
        String smellId = "";
        String tasteId = "";
        String feverId = "";
        String drycoughId = "";
        String fatigueId = "";
        String sputumId = "";
        String muscleId = "";
        String chillsId = "";
        String soreId = "";
        String headacheId = "";
        String nasalId = "";
        String diarrheaId = "";
        String coughingupId = "";
        String pinkeyeId = "";
        String vomitId = "";
        String breathId = "";
        String contactId = "";

        // Matches any code in a question's family, so the id follows the question and not the old
        // answer. If fever was saved as S00300 with id "17" and rb_fever2 is now checked, the pair
        // sent is S00304 with "17".
        for (int i = 0; i < getArray.size(); i++) {
            String symptomNumber = getArray.get(i).get("symptom_number");
            String id = getArray.get(i).get("id");
            Log.d(TAG, symptomNumber + " = number, id = " + id + ", " + smellCode);

            // When several rows share a family, the last one in getArray supplies the id.
            if (symptomNumber.contentEquals("S00100") || symptomNumber.contentEquals("S00101"))
                smellId = id;
            if (symptomNumber.contentEquals("S00200") || symptomNumber.contentEquals("S00201"))
                tasteId = id;
            if (symptomNumber.contentEquals("S00300") || symptomNumber.contentEquals("S00301") || symptomNumber.contentEquals("S00302") || symptomNumber.contentEquals("S00303") || symptomNumber.contentEquals("S00304"))
                feverId = id;
            if (symptomNumber.contentEquals("S00400") || symptomNumber.contentEquals("S00401") || symptomNumber.contentEquals("S00402") || symptomNumber.contentEquals("S00403") || symptomNumber.contentEquals("S00404"))
                drycoughId = id;
            if (symptomNumber.contentEquals("S00500") || symptomNumber.contentEquals("S00501") || symptomNumber.contentEquals("S00502") || symptomNumber.contentEquals("S00503"))
                fatigueId = id;
            if (symptomNumber.contentEquals("S00600") || symptomNumber.contentEquals("S00601") || symptomNumber.contentEquals("S00602") || symptomNumber.contentEquals("S00603"))
                sputumId = id;

            if (symptomNumber.contentEquals("S00700") || symptomNumber.contentEquals("S00701") || symptomNumber.contentEquals("S00702") || symptomNumber.contentEquals("S00703"))
                breathId = id;

            if (symptomNumber.contentEquals("S00800") || symptomNumber.contentEquals("S00801") || symptomNumber.contentEquals("S00802") || symptomNumber.contentEquals("S00803"))
                muscleId = id;

            if (symptomNumber.contentEquals("S00900") || symptomNumber.contentEquals("S00901") || symptomNumber.contentEquals("S00902") || symptomNumber.contentEquals("S00903"))
                soreId = id;

            if (symptomNumber.contentEquals("S01000") || symptomNumber.contentEquals("S01001") || symptomNumber.contentEquals("S01002") || symptomNumber.contentEquals("S01003"))
                headacheId = id;

            if (symptomNumber.contentEquals("S01100") || symptomNumber.contentEquals("S01101") || symptomNumber.contentEquals("S01102") || symptomNumber.contentEquals("S01103"))
                chillsId = id;

            if (symptomNumber.contentEquals("S01200") || symptomNumber.contentEquals("S01201"))
                vomitId = id;

            if (symptomNumber.contentEquals("S01300") || symptomNumber.contentEquals("S01301") || symptomNumber.contentEquals("S01302") || symptomNumber.contentEquals("S01303"))
                nasalId = id;

            if (symptomNumber.contentEquals("S01400") || symptomNumber.contentEquals("S01401"))
                diarrheaId = id;

            if (symptomNumber.contentEquals("S01500") || symptomNumber.contentEquals("S01501"))
                coughingupId = id;

            if (symptomNumber.contentEquals("S01600") || symptomNumber.contentEquals("S01601"))
                pinkeyeId = id;

            if (symptomNumber.contentEquals("S01700") || symptomNumber.contentEquals("S01701"))
                contactId = id;


        }
        // Each group has a default checked in onCreate, so at least one code is normally present
        // and this toast shows only when every group is unchecked.
        if (smellCode.length() == 0 && tasteCode.length() == 0 && feverCode.length() == 0 && drycoughCode.length() == 0 && fatigueCode.length() == 0 && sputumCode.length() == 0 && muscleCode.length() == 0 && chillsCode.length() == 0 && nasalCode.length() == 0 && diarrheaCode.length() == 0 && contactCode.length() == 0 && coughingupCode.length() == 0 && breathCode.length() == 0 && soreCode.length() == 0 && headacheCode.length() == 0 && vomitCode.length() == 0 && pinkeyeCode.length() == 0)
            setTextToast("Please Select anyone");
        else {

            // The form is locked before the request starts. On failure the listener shows the
            // toast, and Edit stays visible for another attempt.
            btn_edit.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.GONE);
            enableAll(false);


            // Parallel lists: index i of symptomsList pairs with index i of symptomsListId. The
            // order is smell, taste, fever, dry cough, fatigue, sputum, breath, muscle, sore,
            // headache, chills, vomit, nasal, diarrhea, coughing up, pink eye, contact.
            ArrayList<String> symptomsList = new ArrayList<>();
            ArrayList<String> symptomsListId = new ArrayList<>();
            if (smellCode.length() > 0) {

                symptomsList.add(smellCode);
                symptomsListId.add(smellId);
            }

            if (tasteCode.length() > 0) {

                symptomsList.add(tasteCode);
                symptomsListId.add(tasteId);
            }

            if (feverCode.length() > 0) {

                symptomsList.add(feverCode);
                symptomsListId.add(feverId);
            }

            if (drycoughCode.length() > 0) {

                symptomsList.add(drycoughCode);
                symptomsListId.add(drycoughId);
            }

            if (fatigueCode.length() > 0) {

                symptomsList.add(fatigueCode);
                symptomsListId.add(fatigueId);
            }

            if (sputumCode.length() > 0) {

                symptomsList.add(sputumCode);
                symptomsListId.add(sputumId);
            }

            if (breathCode.length() > 0) {

                symptomsList.add(breathCode);
                symptomsListId.add(breathId);
            }
            if (muscleCode.length() > 0) {

                symptomsList.add(muscleCode);
                symptomsListId.add(muscleId);
            }
            if (soreCode.length() > 0) {

                symptomsList.add(soreCode);
                symptomsListId.add(soreId);
            }
            if (headacheCode.length() > 0) {

                symptomsList.add(headacheCode);
                symptomsListId.add(headacheId);
            }
            if (chillsCode.length() > 0) {

                symptomsList.add(chillsCode);
                symptomsListId.add(chillsId);
            }
            if (vomitCode.length() > 0) {

                symptomsList.add(vomitCode);
                symptomsListId.add(vomitId);
            }
            if (nasalCode.length() > 0) {

                symptomsList.add(nasalCode);
                symptomsListId.add(nasalId);
            }
            if (diarrheaCode.length() > 0) {

                symptomsList.add(diarrheaCode);
                symptomsListId.add(diarrheaId);
            }
            if (coughingupCode.length() > 0) {

                symptomsList.add(coughingupCode);
                symptomsListId.add(coughingupId);
            }
            if (pinkeyeCode.length() > 0) {

                symptomsList.add(pinkeyeCode);
                symptomsListId.add(pinkeyeId);
            }
            if (contactCode.length() > 0) {

                symptomsList.add(contactCode);
                symptomsListId.add(contactId);
            }

            // Copies the lists into JSON arrays at matching indexes, so the server receives codes
            // and ids in the same order.
            JSONArray array = new JSONArray();
            JSONArray subArray = new JSONArray();
            try {
                for (int i = 0; i < symptomsList.size(); i++) {
                    array.put(i, "" + symptomsList.get(i));
                }

                for (int j = 0; j < symptomsListId.size(); j++) {
                    subArray.put(j, "" + symptomsListId.get(j));
                }

                // Latitude and longitude are read at click time, so they are 0.0 if no fix has
                // arrived yet.
                new PatientUpdateSurvey(context, token, token_secret, account_id, doctorEmail, outputText, latitude, longitude, progressDialog, array, subArray, setPatientUpdateSurveyStatusListener).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates today's survey from the checked buttons, using the same code table as updateAll.
     */
    private void addAll() {
        String smellCode = "";
        if (rb_smellnot.isChecked())
            smellCode = "S00101";
        else if (rb_smell.isChecked())
            smellCode = "S00100";

        String tasteCode = "";
        if (rb_taste.isChecked())
            tasteCode = "S00200";
        else if (rb_tastenot.isChecked())
            tasteCode = "S00201";

        String feverCode = "";
        if (rb_fever1.isChecked())
            feverCode = "S00301";
        else if (rb_fever2.isChecked())
            feverCode = "S00304";
        else if (rb_fever3.isChecked())
            feverCode = "S00303";
        else if (rb_fever4.isChecked())
            feverCode = "S00302";
        else if (rb_feverno.isChecked())
            feverCode = "S00300";

        String drycoughCode = "";
        if (rb_drycoughsevere.isChecked())
            drycoughCode = "S00401";
        else if (rb_drycoughcontinuous.isChecked())
            drycoughCode = "S00402";
        else if (rb_drycoughintermittent.isChecked())
            drycoughCode = "S00403";
        else if (rb_drycoughoccasional.isChecked())
            drycoughCode = "S00404";
        else if (rb_drycoughnocough.isChecked())
            drycoughCode = "S00400";

        String fatigueCode = "";
        if (rb_fatiguecoughsevere.isChecked())
            fatigueCode = "S00501";
        else if (rb_fatiguemoderate.isChecked())
            fatigueCode = "S00502";
        else if (rb_fatiguemild.isChecked())
            fatigueCode = "S00503";
        else if (rb_fatigueno.isChecked())
            fatigueCode = "S00500";

        String sputumCode = "";
        if (rb_sputumcolour.isChecked())
            sputumCode = "S00601";
        else if (rb_sputumquantity.isChecked())
            sputumCode = "S00602";
        else if (rb_sputumsecreted.isChecked())
            sputumCode = "S00603";
        else if (rb_sputumno.isChecked())
            sputumCode = "S00600";

        String breathCode = "";
        if (rb_breathsevere.isChecked())
            breathCode = "S00701";
        else if (rb_breathmodere.isChecked())
            breathCode = "S00702";
        else if (rb_breathmild.isChecked())
            breathCode = "S00703";
        else if (rb_breathno.isChecked())
            breathCode = "S00700";

        String muscleCode = "";
        if (rb_muscleunbreathable.isChecked())
            muscleCode = "S00801";
        else if (rb_musclemanagable.isChecked())
            muscleCode = "S00802";
        else if (rb_muscletolerable.isChecked())
            muscleCode = "S00803";
        else if (rb_musclejointpain.isChecked())
            muscleCode = "S00800";

        String soreCode = "";
        if (rb_soredifficulty.isChecked())
            soreCode = "S00901";
        else if (rb_soreaccompained.isChecked())
            soreCode = "S00902";
        else if (rb_sorescratchy.isChecked())
            soreCode = "S00903";
        else if (rb_soreno.isChecked())
            soreCode = "S00900";

        String headacheCode = "";
        if (rb_headachesevere.isChecked())
            headacheCode = "S01001";
        else if (rb_headachemoderate.isChecked())
            headacheCode = "S01002";
        else if (rb_headachemild.isChecked())
            headacheCode = "S01003";
        else if (rb_headacheno.isChecked())
            headacheCode = "S01000";

        String chillsCode = "";
        if (rb_chillscontinuous.isChecked())
            chillsCode = "S01101";
        else if (rb_chillsseveral.isChecked())
            chillsCode = "S01102";
        else if (rb_chillsfew.isChecked())
            chillsCode = "S01103";
        else if (rb_chillsno.isChecked())
            chillsCode = "S01100";

        String vomitCode = "";
        if (rb_vomitfrequency.isChecked())
            vomitCode = "S01201";
        else if (rb_vomitno.isChecked())
            vomitCode = "S01200";

        String nasalCode = "";
        if (rb_nasalsevere.isChecked())
            nasalCode = "S01301";
        else if (rb_nasalmoderate.isChecked())
            nasalCode = "S01302";
        else if (rb_nasalmild.isChecked())
            nasalCode = "S01303";
        else if (rb_nasalno.isChecked())
            nasalCode = "S01300";

        String diarrheaCode = "";
        if (rb_diarrheayes.isChecked())
            diarrheaCode = "S01401";
        else if (rb_diarrheano.isChecked())
            diarrheaCode = "S01400";

        String coughingupCode = "";
        if (rb_coughingupyes.isChecked())
            coughingupCode = "S01501";
        else if (rb_coughingupno.isChecked())
            coughingupCode = "S01500";

        String pinkeyeCode = "";
        if (rb_pinkeyeyes.isChecked())
            pinkeyeCode = "S01601";
        else if (rb_pinkeyeno.isChecked())
            pinkeyeCode = "S01600";

        String contactCode = "";
        if (rb_contact.isChecked())
            contactCode = "S01701";
        else if (rb_contactno.isChecked())
            contactCode = "S01700";

        String smellId = "";
        String tasteId = "";
        String feverId = "";
        String drycoughId = "";
        String fatigueId = "";
        String sputumId = "";
        String muscleId = "";
        String chillsId = "";
        String soreId = "";
        String headacheId = "";
        String nasalId = "";
        String diarrheaId = "";
        String coughingupId = "";
        String pinkeyeId = "";
        String vomitId = "";
        String breathId = "";

        // Compares each saved row with the exact current code, unlike the family match in
        // updateAll.
        for (int i = 0; i < getArray.size(); i++) {
            String symptomNumber = getArray.get(i).get("symptom_number");
            String id = getArray.get(i).get("id");
            Log.d(TAG, symptomNumber + " = number, id = " + id + ", " + smellCode);
            if (symptomNumber.contentEquals(smellCode))
                smellId = id;

            if (symptomNumber.contentEquals(tasteCode))
                tasteId = id;

            if (symptomNumber.contentEquals(feverCode))
                feverId = id;
            if (symptomNumber.contentEquals(drycoughCode))
                drycoughId = id;
            if (symptomNumber.contentEquals(fatigueCode))
                fatigueId = id;
            if (symptomNumber.contentEquals(sputumCode))
                sputumId = id;
            if (symptomNumber.contentEquals(breathCode))
                breathId = id;
            if (symptomNumber.contentEquals(muscleCode))
                muscleId = id;
            if (symptomNumber.contentEquals(soreCode))
                soreId = id;
            if (symptomNumber.contentEquals(headacheCode))
                headacheId = id;
            if (symptomNumber.contentEquals(chillsCode))
                chillsId = id;
            if (symptomNumber.contentEquals(vomitCode))
                vomitId = id;
            if (symptomNumber.contentEquals(nasalCode))
                nasalId = id;
            if (symptomNumber.contentEquals(diarrheaCode))
                diarrheaId = id;

            if (symptomNumber.contentEquals(coughingupCode))
                coughingupId = id;
            if (symptomNumber.contentEquals(pinkeyeCode))
                pinkeyeId = id;

        }
        // Same all-empty check as in updateAll.
        if (smellCode.length() == 0 && tasteCode.length() == 0 && feverCode.length() == 0 && drycoughCode.length() == 0 && fatigueCode.length() == 0 && sputumCode.length() == 0 && muscleCode.length() == 0 && chillsCode.length() == 0 && nasalCode.length() == 0 && diarrheaCode.length() == 0 && contactCode.length() == 0 && coughingupCode.length() == 0 && breathCode.length() == 0 && soreCode.length() == 0 && headacheCode.length() == 0 && vomitCode.length() == 0 && pinkeyeCode.length() == 0)
            setTextToast("Please Select anyone");
        else {

            // Locked before sending. The create listener's reload through GetPatientSurvey keeps
            // it locked once the ids arrive.
            btn_edit.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.GONE);
            enableAll(false);


            ArrayList<String> symptomsList = new ArrayList<>();
            ArrayList<String> symptomsListId = new ArrayList<>();
            if (smellCode.length() > 0) {

                symptomsList.add(smellCode);
                symptomsListId.add(smellId);
            }

            if (tasteCode.length() > 0) {

                symptomsList.add(tasteCode);
                symptomsListId.add(tasteId);
            }

            if (feverCode.length() > 0) {

                symptomsList.add(feverCode);
                symptomsListId.add(feverId);
            }

            if (drycoughCode.length() > 0) {

                symptomsList.add(drycoughCode);
                symptomsListId.add(drycoughId);
            }

            if (fatigueCode.length() > 0) {

                symptomsList.add(fatigueCode);
                symptomsListId.add(fatigueId);
            }

            if (sputumCode.length() > 0) {

                symptomsList.add(sputumCode);
                symptomsListId.add(sputumId);
            }

            if (breathCode.length() > 0) {

                symptomsList.add(breathCode);
                symptomsListId.add(breathId);
            }
            if (muscleCode.length() > 0) {

                symptomsList.add(muscleCode);
                symptomsListId.add(muscleId);
            }
            if (soreCode.length() > 0) {

                symptomsList.add(soreCode);
                symptomsListId.add(soreId);
            }
            if (headacheCode.length() > 0) {

                symptomsList.add(headacheCode);
                symptomsListId.add(headacheId);
            }
            if (chillsCode.length() > 0) {

                symptomsList.add(chillsCode);
                symptomsListId.add(chillsId);
            }
            if (vomitCode.length() > 0) {

                symptomsList.add(vomitCode);
                symptomsListId.add(vomitId);
            }
            if (nasalCode.length() > 0) {

                symptomsList.add(nasalCode);
                symptomsListId.add(nasalId);
            }
            if (diarrheaCode.length() > 0) {

                symptomsList.add(diarrheaCode);
                symptomsListId.add(diarrheaId);
            }
            if (coughingupCode.length() > 0) {

                symptomsList.add(coughingupCode);
                symptomsListId.add(coughingupId);
            }
            if (pinkeyeCode.length() > 0) {

                symptomsList.add(pinkeyeCode);
                symptomsListId.add(pinkeyeId);
            }
            // Contact adds only its code; this method has no contact id.
            if (contactCode.length() > 0) {

                symptomsList.add(contactCode);
            }

            // Only the code array is passed to PatientSurvey. The ids a later update needs come
            // from the GetPatientSurvey call chained in the create listener.
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < symptomsList.size(); i++) {
                    array.put(i, "" + symptomsList.get(i));
                }
                new PatientSurvey(context, token, token_secret, account_id, doctorEmail, outputText, latitude, longitude, progressDialog, array, setPatientSurveyStatusListener).execute();
            } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
    }


    /**
     * Connects on every start. onResume repeats the attempt only when the client is not connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Updates are removed before disconnecting, because removeLocationUpdates needs a connected
     * client. The isConnected check skips both calls otherwise.
     */
    @Override
    protected void onPause() {
        super.onPause();

// stop location updates

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    /**
     * Seeds latitude and longitude from the last known fix, then starts periodic updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without either location permission it returns early, so no updates are requested until a
        // later connect after a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Can be null when no fix is cached. In that case the previous coordinates are kept.
        location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Started on every successful connection. Because onPause removes updates, a resume
        // followed by a reconnect registers them again.
        startLocationUpdates();
    }

    /**
     * Asks the fused provider for high-accuracy fixes every 5 seconds, delivered to
     * onLocationChanged.
     */
    private void startLocationUpdates() {
        try {

            locationRequest = new LocationRequest();
            // High accuracy lets the provider use GPS when it is available.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }
            // A SecurityException from missing permissions is caught and ignored, which leaves the
            // coordinates as they are.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (SecurityException e) {

        }

    }


    /**
     * Suspension is ignored. The coordinates keep their last values.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Connection failure is ignored. Surveys are then sent with the last coordinates, or 0.0.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Overwrites the coordinates that the next addAll or updateAll will send.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * onActivityResult reconnects only when this request code comes back with RESULT_OK.
     */
    public static final int GPS_REQUEST = 30;

    /**
     * Both request codes lead to the same reconnect. grantResults is not examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case ALL_PERMISSIONS_RESULTS:
                // Reconnecting triggers onConnected, which re-checks the permissions itself before
                // reading any location.
                if (permissionsRejected.isEmpty()) {
                    //permission granted
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }
                break;

            case ALL_PERMISSIONS_RESULT:
                if (permissionsRejected.isEmpty()) {
                    //permission granted
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }
                break;
        }
    }

    /**
     * Switches on the result first, so a cancel is ignored for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with GPS_REQUEST reconnects the client.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // All required changes were successfully made
                if (requestCode == GPS_REQUEST) {
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                // The user was asked to change settings, but chose not to

                break;
            default:
                break;
        }
    }

    /**
     * Background task that sends an OAuth-signed POST without a body to the record's documents
     * path and reads the reply as XML. The data field is only logged.
     */
    public class createDoc extends AsyncTask<String, String, String> {
        String data = null;

        public createDoc(String data) {
            this.data = data;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.d(TAG, "" + data);
                // The consumer is built with literal key strings. The user token pair is added for
                // signing.
                OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                consumer.setTokenWithSecret(token, token_secret);

                HttpClient client = new DefaultHttpClient();

                // The base address comes from the videoconsultation Constant, and the record is
                // taken from the activity's recordId field.
                HttpPost httppost = new HttpPost(Constant.digitalAddress + "records/" + recordId + "/documents/");

                // sign the request
                consumer.sign(httppost);

                // Runs on the AsyncTask worker thread, so the blocking HTTP call stays off the UI
                // thread.
                HttpResponse response = client.execute(httppost);

                // The body is returned whatever the HTTP status. Only the string checks in
                // onPostExecute look at its content.
                return EntityUtils.toString(response.getEntity());

            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());

            } catch (OAuthMessageSignerException e) {
                Log.e(TAG, "" + e.getMessage());

            } catch (OAuthExpectationFailedException e) {
                Log.e(TAG, "" + e.getMessage());

            } catch (OAuthCommunicationException e) {
                Log.e(TAG, "" + e.getMessage());

            }
            // Any caught exception falls through to here and returns null, and onPostExecute skips
            // null.
            return null;
        }

        /**
         * Runs on the UI thread. A reply containing "h4" or "error" closes the whole activity.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    Log.d(TAG, "Create Doc = " + result.toString());


                    if (result.contains("h4") || result.contains("error"))
                        finish();
                    else {

                        // XML.toJSONObject turns attributes into keys. A reply like <Document
                        // id="x7"> becomes {"Document":{"id":"x7"}}.
                        JSONObject xmlJSONObj = XML.toJSONObject(result);

                        Log.e("DOCUMENT", xmlJSONObj.toString());

                        // Throws JSONException when the Document element or its id is missing. The
                        // catch below only logs it.
                        String docId = xmlJSONObj.getJSONObject("Document").getString("id");


                        Log.d(TAG, docId.toString());

                    }
                } catch (JSONException e) {
                    Log.e(TAG, "" + e.getMessage());
                }

            }
            }
        }

    /**
     * Background task that posts data as a UTF-8 text/xml body to the record's documents/new path,
     * signed with the user token pair.
     */
    public class getPostGCValue extends AsyncTask<String, String, String> {
        String data = null;

        public getPostGCValue(String data) {
            this.data = data;
            Log.d(TAG, "" + data);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.d(TAG, "" + data);
                OAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
                consumer.setTokenWithSecret(token, token_secret);

                HttpClient client = new DefaultHttpClient();


                // Same base address and record as createDoc, with the documents/new path.
                HttpPost httppost = new HttpPost(Constant.digitalAddress + "records/" + recordId + "/documents/new");


                // Encodes the body as UTF-8 and sets the text/xml content type before signing, so
                // the signed request carries the final entity.
                StringEntity se = new StringEntity(data, "UTF-8");
                se.setContentType("text/xml");
                httppost.setEntity(se);
                // sign the request
                consumer.sign(httppost);

                // Blocking call on the worker thread. The reply body is returned as text.
                HttpResponse response = client.execute(httppost);

                return EntityUtils.toString(response.getEntity());

            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());

            } catch (OAuthMessageSignerException e) {
                Log.e(TAG, "" + e.getMessage());

            } catch (OAuthExpectationFailedException e) {
                Log.e(TAG, "" + e.getMessage());

            } catch (OAuthCommunicationException e) {
                Log.e(TAG, "" + e.getMessage());

            }
            return null;
        }

        /**
         * Only logs the reply. Neither branch of the "h4" or "error" test changes the screen.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {

                Log.d(TAG, "Values Updated = " + result.toString());

                if (result.contains("h4") || result.contains("error")) {

                } else {

                }
            }
        }
    }


}
