/*
 * Looks up patients linked to a phone number for the signed-in doctor and routes to the next
 * screen. onCreate reads the phone from the launching intent, shows a progress bar, clears the
 * shared Constant.mUsersList and starts ValidatePhoneNumber. That task signs and sends a GET built
 * from the stored doctor email and the phone. On the main thread, records whose doctor_email
 * matches go into Constant.mUsersList. UsersList opens if any matched and RegisterPatient
 * otherwise, and this screen finishes on every outcome.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.model.UsersModel;
import com.lorverio.ivital.textview.Mediumtextview;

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

public class UserlistFetching extends BaseActivity {
    /**
     * Set in onCreate so that the static task can start activities, show toasts and finish this
     * screen. onDestroy clears it only if it still points at this instance, so an older instance's
     * teardown doesn't clear a newer one.
     */
    private static Activity activity;
    private Mediumtextview mtvTitle;
    private RelativeLayout rlAddNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userslist_main);

        activity = this;
        mtvTitle = findViewById(R.id.mtv_title);
        rlAddNew = findViewById(R.id.rl_addnew);
        rlAddNew.setVisibility(View.GONE);
        mtvTitle.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        // cc is only logged. phone feeds the request and is passed on to the next screen.
        String cc = bundle.getString("PHONE_NUMBER");
        String phone = bundle.getString("PHONE");
        Log.d("phone", cc + " , " + phone);

        showProgressbar(activity, activity.getResources().getString(R.string.wait), 1);

        String email = Injection.getSharedPreference().getString("dmail");
        // The phone and email query values are percent-encoded with Uri.encode before they are
        // appended.
        String phurl = Constant.regbaseurl + "/accounts/" + email + Constant.phonenumbervalidate + Uri.encode(phone) +
                "&account_email=" + Uri.encode(email);
        // Reset before the task starts, because onPostExecute only appends to it. Results from an
        // earlier lookup would otherwise mix into this one.
        Constant.mUsersList = new ArrayList();
        new ValidatePhoneNumber(phurl, phone).execute();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Being static, the task holds no implicit reference to an activity. It reaches the screen
     * only through the static activity field.
     */
    public static class ValidatePhoneNumber extends AsyncTask<String, Void, String> {
        String url = null;
        String phone = "";

        public ValidatePhoneNumber(String url, String phone) {
            this.url = url;
            this.phone = phone;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null unless the server answers with status 200.
            String validatephone = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                CommonsHttpOAuthConsumer consumers = new CommonsHttpOAuthConsumer(Constant.consumerkey,
                        Constant.consumersecret);
                // Waits up to 60 seconds to establish the connection.
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60 * 1000);

                HttpGet hGetcosmeetings = new HttpGet(url);

                hGetcosmeetings.setHeader("Content-Type", "application/json");

                Log.d("phonenumber", url);
                // Signing comes after the URL is final, because the OAuth signature covers the
                // method and the URL with its query parameters.
                consumers.sign(hGetcosmeetings);

                HttpResponse httpResponse = httpclient.execute(hGetcosmeetings);
                int respcodee = httpResponse.getStatusLine().getStatusCode();
                Log.d("phonenumberstatus", String.valueOf(respcodee));
                if (respcodee == 200) {

                    validatephone = EntityUtils.toString(httpResponse.getEntity());
                }

            } catch (Exception ex) {
                BaseActivity.hideProgressbar();
                Log.d("phoneexception", String.valueOf(ex.getMessage()));
            } finally {
                // Runs on success and failure alike and releases the client's connections.
                httpclient.getConnectionManager().shutdown();
            }

            // Null on a non-200 status or any exception; onPostExecute then closes this screen.
            return validatephone;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                BaseActivity.hideProgressbar();
                Log.d("phonenumber", result);
                try {

                    // The body must be a top-level JSON array. Anything else throws JSONException,
                    // and the screen closes without a message.
                    JSONArray arr = new JSONArray(result);

                    if (arr.length() != 0) {
                        for (int i = 0; i < arr.length(); i++) {

                            UsersModel model = new UsersModel();
                            JSONObject content = arr.getJSONObject(i);

                            String docemail = "";
                            String email = "";
                            String number = "";
                            String nameGiven = "";

                            // Each field follows the same rule. An absent key leaves the model's
                            // field unset, a JSON null becomes an empty string, and any other
                            // value is read as a string.
                            if (content.has("name_given")) {
                                nameGiven = !content.isNull("name_given") ? content.getString("name_given") : "";
                                model.setName(nameGiven);
                            }

                            if (content.has("mr_number")) {
                                String mrid = !content.isNull("mr_number") ? content.getString("mr_number") : "";
                                model.setMrid(mrid);
                            }

                            if (content.has("bday")) {
                                String bday = !content.isNull("bday") ? content.getString("bday") : "";
                                model.setDob(bday);
                            }

                            String gender = "";
                            if (content.has("gender")) {
                                gender = !content.isNull("gender") ? content.getString("gender") : "";
                                model.setGender(gender);
                            }

                            String recordid = "";
                            if (content.has("record_id")) {
                                recordid = !content.isNull("record_id") ? content.getString("record_id") : "";
                                model.setRecordid(recordid);
                            }
                            String accountid = "";
                            if (content.has("account_id")) {
                                accountid = !content.isNull("account_id") ? content.getString("account_id") : "";
                                model.setAccountid(accountid);
                            }

                            if (content.has("father_tel_number")) {
                                number = !content.isNull("father_tel_number") ? content.getString("father_tel_number") : "";
                                model.setPhonenumber(number);
                            }

                            if (content.has("email")) {
                                email = !content.isNull("email") ? content.getString("email") : "";
                                model.setUseremail(email);
                            }
                            if (content.has("doctor_email")) {
                                docemail = !content.isNull("doctor_email") ? content.getString("doctor_email") : "";
                                model.setDoctoremail(docemail);
                            }

                            String doctoremail = Injection.getSharedPreference().getString("dmail");
                            // Only records assigned to the stored doctor are kept. The record's
                            // trimmed doctor_email must equal the stored value exactly, including
                            // case.
                            if (docemail.trim().equals(doctoremail)) {
                                Constant.mUsersList.add(model);
                            }
                            // Routing runs once, after the last element, so every record is
                            // filtered first. For example, three records with one match leave the
                            // list at size 1 when i is 2, and UsersList opens.
                            if (i == arr.length() - 1) {

                                if (Constant.mUsersList.size() != 0) {
                                    Intent fsd = new Intent(activity, UsersList.class);
                                    fsd.putExtra("phone", phone);
                                    activity.startActivity(fsd);
                                    activity.finish();
                                } else {
                                    // No record belongs to this doctor, so registration opens with
                                    // the phone extra under request code 111.
                                    Intent fsd = new Intent(activity, RegisterPatient.class);
                                    fsd.putExtra("phone", phone);
                                    activity.startActivityForResult(fsd, 111);
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        // An empty array routes to registration in the same way.
                        Intent fsd = new Intent(activity, RegisterPatient.class);
                        fsd.putExtra("phone", phone);
                        activity.startActivityForResult(fsd, 111);
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON closes the screen without telling the user.
                    BaseActivity.hideProgressbar();
                    activity.finish();
                }

            } else {
                // A null result means the request failed, so the user is asked to try again and
                // the screen closes.
                BaseActivity.hideProgressbar();
                Toast.makeText(activity, R.string.tryagain, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
}
