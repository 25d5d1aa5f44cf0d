/*
 * Shows the stored users as a list and lets the caller either pick one as the current patient or
 * go and register a new one. onCreate inflates the layout, binds the views, and then wires the
 * adapter and click handlers, in that order, because declaration uses the bound views. Rows come
 * from the shared Constant.mUsersList. Tapping a row writes that user into shared preferences,
 * asks HomeActivity to refresh and closes the screen. Either add control opens RegisterPatient
 * with the phone that was passed in, and a successful registration also closes this screen.
 */
package com.lorverio.ivital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.storage.SharedPreferenceManager;
import com.lorverio.ivital.textview.Reculartextview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UsersList extends BaseActivity implements View.OnClickListener {

    /**
     * Static so the static adapter can finish the screen from a row tap; it holds whichever
     * instance was created last.
     */
    private static Activity activity;
    private RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView.Adapter mAdapter;

    private RecyclerView rvUsersList;
    private ImageView ivAddNew;
    private RelativeLayout rlAddNew;

    private String phone = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.userslist_main);
        // Set before declaration, which builds the layout manager from it and uses it to start
        // registration.
        activity = this;
        findViewbyid();
        declaration();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this instance, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }

    private void declaration() {
        // The launching intent must carry extras with a "phone" entry; the value is only kept to
        // be forwarded to RegisterPatient.
        phone = getIntent().getExtras().getString("phone");

        linearLayoutManager = new LinearLayoutManager(activity);
        rvUsersList.setLayoutManager(linearLayoutManager);


        // The adapter holds no list of its own and reads Constant.mUsersList on every count and
        // bind, so rows show that list as it stands when they are laid out.
        mAdapter = new UsersListadapter();
        rvUsersList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        rvUsersList.refreshDrawableState();

        ivAddNew.setOnClickListener(this);
        rlAddNew.setOnClickListener(this);
    }

    private void findViewbyid() {
        rvUsersList = (RecyclerView) findViewById(R.id.rv_userslist);
        ivAddNew = (ImageView) findViewById(R.id.iv_addnew);
        rlAddNew = (RelativeLayout) findViewById(R.id.rl_addnew);
    }


    @Override
    public void onClick(View view) {
        // The icon and its surrounding layout act as the same add control, each launching
        // registration with request code 111, which onActivityResult checks.
        if (view == ivAddNew) {
            Intent intent = new Intent(activity, RegisterPatient.class);
            intent.putExtra("phone",phone);
            activity.startActivityForResult(intent, 111);
        } else if (view == rlAddNew) {
            Intent intent = new Intent(activity, RegisterPatient.class);
            intent.putExtra("phone",phone);
            activity.startActivityForResult(intent, 111);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 111 with RESULT_OK closes the list; a cancelled registration leaves the
        // user on it.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            activity.finish();
        }
    }


    /**
     * Static, so it reaches the screen through the static activity field rather than through an
     * outer instance.
     */
    private static class UsersListadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.useritem_main, parent, false);
            return new MyViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Always true, because getItemViewType returns 1 for every position.
            if (holder.getItemViewType() == 1) {
                Log.d("Homescreen_position", String.valueOf(position));
                MyViewHolder vaccountHolder = (MyViewHolder) holder;

                final String name = Constant.mUsersList.get(position).getName();
                final String mrid = Constant.mUsersList.get(position).getMrid();
                final String gender = Constant.mUsersList.get(position).getGender();
                String dob1 = Constant.mUsersList.get(position).getDob();

                Constant.mUsersList.get(position).getPhonenumber();

                final String recid = Constant.mUsersList.get(position).getRecordid();
                final String useremail = Constant.mUsersList.get(position).getUseremail();

                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputFormatDay = new SimpleDateFormat("dd");
                SimpleDateFormat outputFormatMonth = new SimpleDateFormat("MM");
                SimpleDateFormat outputFormatYear = new SimpleDateFormat("yyyy");
                Date date = null;

                // Maps the gender text case-insensitively: "Male" gives "0", "FEMALE" gives "1",
                // and any other value keeps the default "0". The row text still shows the raw
                // gender.
                String Finalgender = "0";
                if (gender.toLowerCase().equals("male")) {
                    Finalgender = "0";
                } else if (gender.toLowerCase().equals("female")) {
                    Finalgender = "1";
                }
                try {

                    // A dob that does not match yyyy-MM-dd is shown as stored, and the row cannot
                    // be picked.
                    date = inputFormat.parse(dob1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("vale_txt", String.valueOf(e));
                    vaccountHolder.rtvName.setText(name);
                    vaccountHolder.rtvMrid.setText(mrid + " / " + dob1 + " / " + gender);
                    vaccountHolder.rlUser.setOnClickListener(null);
                    return;
                }
                // Reformats the parsed date; for example, "1990-07-04" gives day "04", month "07",
                // year "1990" and dob "04-07-1990". The age comes from Constant.calculateAge on
                // the same date.
                String day = outputFormatDay.format(date);
                String month = outputFormatMonth.format(date);
                String year = outputFormatYear.format(date);
                String age = Constant.calculateAge(Constant.dateToCalendar(date));
                String dob = day + "-" + month + "-" + year;
                vaccountHolder.rtvName.setText(name);

                vaccountHolder.rtvMrid.setText(mrid + " / " + dob + " / " + age + " / " + gender);

                String finalGender = Finalgender;
                vaccountHolder.rlUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Parses the dd-MM-yyyy dob back into a Date. DateFormat.parse stops after
                        // the matched pattern, so "04-07-1990 00:00:00" yields midnight of 4 July
                        // 1990 in the device time zone and the time suffix is ignored.
                        String localdate = dob + " " + "00:00:00";

                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date mDate = null;
                        try {
                            mDate = sdf.parse(localdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long timeInMilliseconds = mDate.getTime();
                        // Integer division turns milliseconds into whole seconds, so patdob holds
                        // a Unix timestamp while patdate keeps the dd-MM-yyyy text.
                        String mTimestamp = (String.valueOf(timeInMilliseconds / 1000));


                        SharedPreferenceManager sharedPreference = Injection.getSharedPreference();
                        // Marks a patient as selected and overwrites the previous patient's keys;
                        // the UHID, bed number and caretaker are reset to empty strings rather
                        // than left over from the last patient.
                        sharedPreference.put("patreg", true);
                        sharedPreference.put("patname", name);
                        sharedPreference.put("patdob", String.valueOf(mTimestamp));
                        sharedPreference.put("patid", mrid);
                        sharedPreference.put("gen", finalGender);
                        sharedPreference.put("patdate", dob);
                        sharedPreference.put("patuhid", "");
                        sharedPreference.put("bedno", "");
                        sharedPreference.put("caretaker", "");
                        sharedPreference.put("accountemail", useremail);
                        sharedPreference.put("recordid", recid);

                        // The HomeActivity refresh calls run only after every key above has been
                        // written, and the list closes after them.
                        HomeActivity.UpdatePatientData();
                        HomeActivity.updateProfileImage();
                        activity.finish();
                    }
                });
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            // The count is the live size of Constant.mUsersList; if that list changes,
            // notifyDataSetChanged must be called for the rows to follow.
            Log.d("psize", String.valueOf(Constant.mUsersList.size()));
            return Constant.mUsersList.size();
        }

        @Override
        public int getItemViewType(int position) {

            return 1;
        }

        /**
         * Holds the row container that serves as the tap target, plus the two text views for the
         * name line and the mrid / dob / age / gender line.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout rlUser;
            public Reculartextview rtvName;
            public Reculartextview rtvMrid;

            public MyViewHolder(View view) {
                super(view);

                rlUser = view.findViewById(R.id.rl_user);
                rtvName = view.findViewById(R.id.rtv_name);
                rtvMrid = view.findViewById(R.id.rtv_mrid);
            }
        }
    }

}
