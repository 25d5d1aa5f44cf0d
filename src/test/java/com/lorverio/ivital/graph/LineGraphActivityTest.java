/*
 * Starts the graph activities under Robolectric on data placed in the static lists
 * Constant.csvdatalist and Constant.graphlist, then reads back what the chart plotted. Intent
 * extras carry the type and the left-axis range, plus a file path for the CSV graph; the
 * temperature graph also reads the temp_scale preference. Each test clears its list first, and the
 * preference is set back at the end, because both outlive a test.
 */
package com.lorverio.ivital.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LineGraphActivityTest {

    /**
     * Builds one data row from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> row(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Returns the first data set of the chart in lg_chart; if nothing was plotted, getData is null
     * and this line throws.
     */
    private static ILineDataSet plotted(LineGraphActivity a) {
        return ((LineChart) a.findViewById(R.id.lg_chart)).getData().getDataSetByIndex(0);
    }

    @Test
    public void plotsTheParsedCsvRowsInTheirRange() {
        Constant.csvdatalist.clear();
        Constant.csvdatalist.add(row("data", "97", "graph", "05/Mar 10:00:00", "timestamp", "1"));
        Constant.csvdatalist.add(row("data", "x", "graph", "05/Mar 10:01:00", "timestamp", "2"));
        Constant.csvdatalist.add(row("data", "95", "graph", "05/Mar 10:02:00", "timestamp", "3"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineGraphActivity.class)
                .putExtra("timestamp", "").putExtra("type", "1").putExtra("min", 50f).putExtra("max", 100f)
                .putExtra("filepath", "/tmp/x.csv");
        LineGraphActivity a = Robolectric.buildActivity(LineGraphActivity.class, intent).setup().get();

        ILineDataSet set = plotted(a);
        assertEquals(2, set.getEntryCount()); // the non-numeric row is left out
        assertEquals(97f, set.getEntryForIndex(0).getY(), 0f);
        assertEquals(95f, set.getEntryForIndex(1).getY(), 0f);
        LineChart chart = (LineChart) a.findViewById(R.id.lg_chart);
        // The left-axis range comes from the min and max extras, 50 and 100.
        assertEquals(50f, chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(100f, chart.getAxisLeft().getAxisMaximum(), 0f);
        // X value 1 is the second plotted entry, and its label belongs to the third row, so labels
        // are kept only for rows that were plotted.
        assertEquals("05/Mar 10:02:00", chart.getXAxis().getValueFormatter().getFormattedValue(1f, chart.getXAxis()));
    }

    @Test
    public void plotsGraphlistTemperaturesOnTheChosenScale() {
        // With temp_scale true, the second half of each "F/C" yaxis value is plotted, giving 37.0
        // and 37.5; the first row shows that quotes around the parts are stripped.
        Injection.getSharedPreference().put("temp_scale", true);
        Constant.graphlist.clear();
        // Only the first row has a date, and that is the label the marker check looks for.
        Constant.graphlist.add(row("xaxis", "1700000000000", "yaxis", "\"98.6\"/\"37.0\"", "date", "14/11 22:13:20"));
        Constant.graphlist.add(row("xaxis", "1700000060000", "yaxis", "99.5/37.5"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineChartActivity1.class)
                .putExtra("timestamp", "1700000060000").putExtra("type", "0").putExtra("min", 28f).putExtra("max", 40f);
        LineChartActivity1 a = Robolectric.buildActivity(LineChartActivity1.class, intent).setup().get();

        ILineDataSet set = plotted(a);
        assertEquals(2, set.getEntryCount());
        assertEquals(37.0f, set.getEntryForIndex(0).getY(), 0f);
        assertEquals(37.5f, set.getEntryForIndex(1).getY(), 0f);

        // the marker shows the touched entry's label and value
        Entry touched = set.getEntryForIndex(0);
        MyMarkerView marker = new MyMarkerView(a, R.layout.line_graph_marker);
        // No highlight is passed, so the marker's text has to come from the entry alone.
        marker.refreshContent(touched, null);
        TextView shown = firstText(marker);
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("14/11 22:13:20"));
        assertTrue(shown.getText().toString().contains("37.0"));
        // Set back so the shared preference does not change the scale in other tests.
        Injection.getSharedPreference().put("temp_scale", false);
    }

    /**
     * Depth-first search that returns the first TextView in view order, or null when a group
     * contains none.
     */
    private static TextView firstText(android.view.View v) {
        if (v instanceof TextView) return (TextView) v;
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = firstText(g.getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }
}
