/*
 * Shows a date picker that opens on today and only allows dates from 120 years ago up to now. The
 * chosen date is written as dd-MM-yyyy into Constant.date_need, and also into one static view on
 * another screen, picked by a type code. Build it through newInstance: that method stores the
 * ObservableString in the arguments, which onCreate reads back, and sets the static type that
 * onDateSet checks later. Because type is static, the code from the most recent newInstance call
 * applies to every open instance.
 */
package com.lorverio.ivital.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.lorverio.ivital.Constant;
import com.lorverio.ivital.HomeActivity;
import com.lorverio.ivital.ProfileEdit;
import com.lorverio.ivital.RegisterPatient;
import com.lorverio.ivital.Registeration;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CurrentDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String KEY = "key";
    private ObservableString observableString;
    /**
     * Shared by all instances. The values 0, 1, 3 and 4 each pick a target field in onDateSet; -1
     * or any other value updates only Constant.date_need.
     */
    static int type=-1;

    public static CurrentDatePickerFragment newInstance(ObservableString observable,int intType) {
        CurrentDatePickerFragment dialog = new CurrentDatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY,observable);
        dialog.setArguments(args);
        type=intType;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the object stored by newInstance. A fragment created without those arguments
        // throws a NullPointerException here, because getArguments() returns null.
        observableString = (ObservableString) getArguments().getSerializable(KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, dayOfMonth);

        // The upper bound is the current moment, so future dates can't be chosen.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 0);
        dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.YEAR, -120);
        dialog.getDatePicker().setMinDate(calendar1.getTimeInMillis());

        return dialog;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as DatePicker passes it, and the time of day stays the current one.
        // For example, picking 5 March 1990 (month 2) gives "05-03-1990".
        calendar.set(year, month, dayOfMonth);
        String date =getDate(calendar.getTimeInMillis(),"dd-MM-yyyy");
        Constant.date_need.set(date);
        if (type==0){
            Registeration.mDob.setText(date);
        }else if (type==1){
            ProfileEdit.mDob.setText(date);

        }else if (type==3){
            // Only this target also marks the profile as edited.
            Constant.profile_edited=true;
            RegisterPatient.rbtnDOB.setText(date);

        }else if (type==4){
            HomeActivity.btnDate.setText(date);
        }
    }
    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern, in the default
     * locale and time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
