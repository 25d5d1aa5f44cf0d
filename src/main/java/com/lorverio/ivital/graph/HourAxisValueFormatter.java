/*
 * Turns MPAndroidChart x-axis values, stored as offsets from a reference timestamp, back into date
 * labels.
 */
package com.lorverio.ivital.graph;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HourAxisValueFormatter implements IAxisValueFormatter {


    private DateFormat mDataFormat;
    private Date mDate;
    private long referenceTimestamp;

    public HourAxisValueFormatter(long referenceTimestamp) {
        this.referenceTimestamp = referenceTimestamp;
        this.mDataFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH);
        this.mDate = new Date();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // A float holds integers exactly only up to 16,777,216, so small offsets convert exactly
        // while larger ones round. For example, reference 1,600,000,000 plus value 3600 gives
        // 1,600,003,600.
        long convertedTimestamp = (long) value;

        // Retrieve original timestamp
        long originalTimestamp = referenceTimestamp + convertedTimestamp;

        return getHour(originalTimestamp);
    }

    private String getHour(long timestamp){
        // Returned unchanged if the formatting throws. The timestamp is read as seconds and shown
        // as dd/MM HH:mm:ss in the device time zone.
        String graphdate = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
            Date netDate = (new Date(timestamp * 1000L));
            graphdate = sdf.format(netDate);
        } catch (Exception ex) {

        }
        return graphdate;
    }
}
