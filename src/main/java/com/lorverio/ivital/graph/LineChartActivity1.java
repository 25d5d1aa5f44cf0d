package com.lorverio.ivital.graph;

import com.lorverio.ivital.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Line chart of the records the data screens and adapters copy into Constant.graphlist before
 * opening it ("yaxis" value, "xaxis" epoch timestamp, optional "date" label), with the extras
 * timestamp (the tapped record, highlighted), type, min and max. Drawn as LineGraphActivity.
 */
public class LineChartActivity1 extends LineGraphActivity {

    @Override
    protected List<HashMap<String, String>> rows() {
        return Constant.graphlist;
    }

    @Override
    protected String valueKey() {
        return "yaxis";
    }

    @Override
    protected String rowTimestamp(HashMap<String, String> row) {
        return row.get("xaxis");
    }

    /**
     * The row's "date" label, or its timestamp as dd/MM HH:mm:ss (seconds or milliseconds).
     */
    @Override
    protected String label(HashMap<String, String> row) {
        String date = row.get("date");
        if (date != null && date.length() != 0) {
            return date;
        }
        try {
            long t = Long.parseLong(row.get("xaxis"));
            if (t < 100000000000L) {
                t = t * 1000L;
            }
            return new SimpleDateFormat("dd/MM HH:mm:ss").format(new Date(t));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
