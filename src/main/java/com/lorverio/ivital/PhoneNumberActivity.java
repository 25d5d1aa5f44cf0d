/*
 * Checks a phone number entered on this screen against the server and sends the user on to the
 * next screen. A click on submit checks the digits locally, shows a wait dialog, and after a
 * two-second delay starts ValidatePhoneNumber with a URL built from the stored dmail value and the
 * number. The task sends an OAuth-signed GET off the main thread. Back on the main thread, it
 * parses the returned array into UsersModel entries in the shared Constant.mUsersList, keeping
 * those whose doctor_email matches dmail. The static activity field is how the task reaches the
 * live screen to start UsersList or RegisterPatient and finish this one.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.model.UsersModel;
import com.lorverio.ivital.textview.Recularbutton;
import com.lorverio.ivital.textview.Recularedittext;

import java.util.ArrayList;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private Recularedittext retPhoneNumber;
    private Recularbutton rbtnSubmit;
    /**
     * Static so the static ValidatePhoneNumber task can start activities and finish this screen;
     * it holds the most recently created instance until that instance is destroyed.
     */
    private static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonenumber_main);
        activity = this;

        findViewbyid();
        declaration();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points to this instance, so a newer instance that
        // registered itself first is not wiped.
        if (activity == this) {
            activity = null;
        }
    }

    private void declaration() {
        rbtnSubmit.setOnClickListener(this);
    }

    private void findViewbyid() {

        retPhoneNumber = (Recularedittext)findViewById(R.id.ret_phone);
        rbtnSubmit = (Recularbutton)findViewById(R.id.rbtn_submit);
    }


    @Override
    public void onClick(View v) {


        if (v == rbtnSubmit)
        {
            final String phone = retPhoneNumber.getText().toString();
            // An empty field sets phoneflag, which makes isValidPhoneNumber reject the input
            // outright.
            boolean phoneflag = false;

            if(phone.length() == 0) {
                phoneflag = true;
            }

            if(isValidPhoneNumber(phone,phoneflag))
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressbar(activity,activity.getResources().getString(R.string.wait),1);
                        // The Handler is created on the main thread, so the delayed runnable also
                        // runs there, two seconds after the dialog appears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String dmail = Injection.getSharedPreference().getString("dmail");
                                // The number and dmail are URL-encoded for the query part, while
                                // dmail in the path segment is inserted as it is.
                                String url = Constant.regbaseurl + "/accounts/" + dmail + Constant.phonenumbervalidate + Uri.encode(phone) + "&account_email=" + Uri.encode(dmail);

                                // Reset before each request so matches from an earlier lookup do
                                // not carry into this one; onPostExecute appends to this list.
                                Constant.mUsersList = new ArrayList<UsersModel>();

                                // From Honeycomb on, execute() runs tasks one at a time on a
                                // serial executor, so the thread pool is requested explicitly to
                                // run this task in parallel.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    new ValidatePhoneNumber(url,phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    new ValidatePhoneNumber(url,phone).execute();
                            }
                        }, 2000);
                    }
                });
            }
            else
            {
                retPhoneNumber.setError("Please enter valid phone number!!");
                 showSnackBar("Please enter valid phone number!!");
            }
        }
    }


    /**
     * Returns false whenever error is set; otherwise strips every non-digit and requires at least
     * ten digits. For example "(555) 123-4567" keeps 5551234567, ten digits, and passes, while
     * "123-45" keeps five and fails. There is no upper limit, so longer numbers with a country
     * code also pass.
     */
    public boolean isValidPhoneNumber(CharSequence phoneNumber,boolean error) {
        String numberOnly = phoneNumber.toString().replaceAll("[^\\d]", "");
        if (!error && numberOnly.length() < 10)
            return false;
        return !error;
    }



      /**
       * Static, so it holds no implicit reference to one activity instance; it reaches the screen
       * only through the static activity field, which may be null by the time it finishes.
       */
      public static class ValidatePhoneNumber extends AsyncTask<String, Void,String> {

        String url =null;
        String phone = "";

        public ValidatePhoneNumber(String url,String phone){
            this.url =url;
            this.phone = phone;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... arg0) {


            // Stays null unless the status is 200, and a null result makes onPostExecute hide
            // the dialog and report the failure.
            String line = null;
            HttpClient client = new DefaultHttpClient();
            try {

                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(Constant.consumerkey,
                        Constant.consumersecret);
                // This limits only connection setup, to 60 seconds.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Content-Type", "application/json");

                Log.d("phonenumber", "" +url);
                // Must come after the URL and header are set and before execute, since it adds the
                // OAuth signature, built from the consumer key and secret, to this request.
                consumer.sign(httpget);
                HttpResponse httpresponse = client.execute(httpget);

                Log.d("phonenumberstatus", "" +httpresponse.getStatusLine().getStatusCode());
                // Any other status, including other 2xx codes, leaves line null.
                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    line = EntityUtils.toString(httpresponse.getEntity());
                }
            }

            catch (Exception e) {
                // Runs on the background thread; on failure onPostExecute gets null and reports
                // the failure.
                hideProgressbar();
                Log.d("phoneexception", "" + e.getMessage());
            }
            finally {
                // Runs on success and failure alike, releasing this task's own client, which is
                // created fresh for each task.
                client.getConnectionManager().shutdown();
            }


            return line ;
        }

        /**
         * On result of the data returned
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Null once the screen has been destroyed; the result is then dropped with no
            // navigation and no dialog handling.
            if (activity == null)
                return;

            // The dialog is hidden here for every result; a null result is reported as a failure.
            if (result != null) {
                hideProgressbar();
                Log.d("phonenumber", "" +result);

                try {
                    // A body that is not a JSON array throws here and goes to the catch below.
                    JSONArray jarray = new JSONArray(result);

                    if(jarray.length() != 0) {

                        for (int i=0;i<jarray.length();i++) {
                            UsersModel model = new UsersModel();
                            JSONObject jobject = jarray.getJSONObject(i);

                            // Each field is copied only if its key is present; a JSON null becomes
                            // an empty string, and an absent key leaves the model's default.
                            if(jobject.has("name_given"))
                                model.setName(!jobject.isNull("name_given") ? jobject.getString("name_given") : "");
                            if(jobject.has("mr_number"))
                                model.setMrid(!jobject.isNull("mr_number") ? jobject.getString("mr_number") : "");
                            if(jobject.has("bday"))
                                model.setDob(!jobject.isNull("bday") ? jobject.getString("bday") : "");
                            if(jobject.has("gender"))
                                model.setGender(!jobject.isNull("gender") ? jobject.getString("gender") : "");
                            if(jobject.has("record_id"))
                                model.setRecordid(!jobject.isNull("record_id") ? jobject.getString("record_id") : "");
                            if(jobject.has("account_id"))
                                model.setAccountid(!jobject.isNull("account_id") ? jobject.getString("account_id") : "");

                            String phone = "";
                            String dmail = "";
                            if(jobject.has("father_tel_number")) {
                                phone = !jobject.isNull("father_tel_number") ? jobject.getString("father_tel_number") : "";
                                model.setPhonenumber(phone);
                            }

                            if(jobject.has("email")) {
                                dmail = !jobject.isNull("email") ? jobject.getString("email") : "";
                                model.setUseremail(dmail);
                            }

                            String docmail = "";
                            if(jobject.has("doctor_email")) {
                                docmail = !jobject.isNull("doctor_email") ? jobject.getString("doctor_email") : "";
                                model.setDoctoremail(docmail);
                            }

                                // Read again for each element; only entries whose trimmed
                                // doctor_email equals this stored value exactly, case included,
                                // are kept, and a null stored value matches nothing.
                                String mailid = Injection.getSharedPreference().getString("dmail");

                                if(docmail.trim().equals(mailid)) {
                                    Constant.mUsersList.add(model);
                                }

                            // Navigation waits for the last element so the list holds every match;
                            // an exception on an earlier element skips navigation entirely.
                            if(i == jarray.length()-1)
                            {
                                // At least one match leads to UsersList, none to RegisterPatient;
                                // both get the entered number under "phone", and this screen is
                                // finished.
                                if(Constant.mUsersList.size() != 0) {
                                    Intent intent = new Intent(activity, UsersList.class);
                                    intent.putExtra("phone",ValidatePhoneNumber.this.phone);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                                else
                                {
                                    Intent intent = new Intent(activity, RegisterPatient.class);
                                    intent.putExtra("phone",ValidatePhoneNumber.this.phone);
                                    // The activity is finished right after, so request code 111
                                    // has no caller left to receive it; RegisterPatient updates
                                    // the home screen itself.
                                    activity.startActivityForResult(intent, 111);
                                    activity.finish();
                                }
                            }

                        }
                    }
                    else
                    {
                        // An empty array means no records at all and is handled the same way as no
                        // matches.
                        Intent intent = new Intent(activity, RegisterPatient.class);
                        intent.putExtra("phone",phone);
                        activity.startActivityForResult(intent,111);
                        activity.finish();
                    }
                } catch (JSONException e) {
                    // A malformed body leaves the user on this screen with no message beyond the
                    // log.
                    e.printStackTrace();
                    hideProgressbar();
                }
            }
            else
            {
                hideProgressbar();
                // Reached for a non-200 status or for any exception in doInBackground.
                Toast.makeText(activity, "Unable to verify phone number. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
