/*
 * Turns a list of string maps into a single line data set and shows it with a value marker and a
 * row-label x-axis. The subclass hooks rows, valueKey, label and rowTimestamp decide where data
 * comes from; onCreate is the only caller and does all the work once. Rows are read in list order,
 * and the labels list is shared state between the building loop and the x-axis formatter. A row
 * whose timestamp equals the "timestamp" extra is highlighted when the chart opens.
 */
package com.lorverio.ivital.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lorverio.ivital.Constant;
import com.lorverio.ivital.R;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.injection.Injection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Line chart of a parsed CSV file: plots Constant.csvdatalist ("data" per row, labelled by its
 * "graph" date), opened from FileCsvParsedList with the extras timestamp, type ("0" temperature,
 * "1" SpO2, "2" pulse rate, "3" respiration, "4" ROX), min and max (the y-axis range) and
 * filepath. Each entry's x is its row index, which the x-axis formatter maps back to the row's
 * label, as ScatterChartActivity does. LineChartActivity1 plots Constant.graphlist the same way.
 */
public class LineGraphActivity extends BaseActivity {

    protected LineChart chart;
    /**
     * Starts as the empty string rather than null, so that type.equals in parseValue and the
     * string switch in typeName never get a null.
     */
    protected String type = "";
    /**
     * Row labels in entry order; x = index.
     */
    protected final ArrayList<String> labels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_graph);

        String t = getIntent().getStringExtra("type");
        type = t == null ? "" : t;
        String timestamp = getIntent().getStringExtra("timestamp");

        TextView txtGraphType = (TextView) findViewById(R.id.tv_lg_title);
        TextView txtPatient = (TextView) findViewById(R.id.tv_lg_patient);
        txtGraphType.setText(typeName(type));
        // When no patient is registered, the patient line is left as the layout sets it.
        if (Constant.checkPatientRegistered()) {
            txtPatient.setText(Injection.getSharedPreference().getString("patid") + " / "
                    + Injection.getSharedPreference().getString("patname"));
        }
        Button btnClose = (Button) findViewById(R.id.btn_lg_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chart = (LineChart) findViewById(R.id.lg_chart);
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);

        MyMarkerView marker = new MyMarkerView(this, R.layout.line_graph_marker);
        marker.setChartView(chart);
        chart.setMarker(marker);

        YAxis leftAxis = chart.getAxisLeft();
        // The range is only fixed when both extras are present; with one or neither, the axis
        // scales to the data.
        if (getIntent().hasExtra("min") && getIntent().hasExtra("max")) {
            leftAxis.setAxisMinimum(getIntent().getFloatExtra("min", 0f));
            leftAxis.setAxisMaximum(getIntent().getFloatExtra("max", 0f));
        }
        // Only the left axis is drawn, so it alone carries the value scale.
        chart.getAxisRight().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        // The formatter reads labels when the axis is drawn, so it sees the labels filled further
        // down this method. The value is cast to int, so 2.7 shows the label of entry 2; a
        // negative or too-large value shows an empty label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int i = (int) value;
                return i >= 0 && i < labels.size() ? labels.get(i) : "";
            }
        });

        ArrayList<Entry> values = new ArrayList<>();
        Highlight selected = null;
        List<HashMap<String, String>> rows = rows();
        // Rows whose value does not parse are skipped and take no x slot, so x counts plotted
        // entries, not rows: for rows A, "n/a", C, A is at x=0 and C is at x=1.
        for (int i = 0; i < rows.size(); i++) {
            HashMap<String, String> row = rows.get(i);
            Float y = parseValue(row.get(valueKey()));
            if (y == null) {
                continue;
            }
            String label = label(row);
            // The x value is taken before the entry is added, so it equals the new entry's x. If
            // several rows match, the last one wins. Data set index 0 is the only set.
            if (timestamp != null && timestamp.length() != 0 && timestamp.equals(rowTimestamp(row))) {
                selected = new Highlight(labels.size(), y, 0);
            }
            // The label is kept as the entry's data, so MyMarkerView can show it before the value.
            values.add(new Entry(labels.size(), y, label));
            labels.add(label);
        }

        LineDataSet set1 = new LineDataSet(values, typeName(type));
        set1.setColor(Color.parseColor("#26b5cc"));
        set1.setLineWidth(1f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        chart.setData(new LineData(dataSets));
        // Passing false highlights without calling a selection listener.
        if (selected != null) {
            chart.highlightValue(selected, false);
        }
        chart.invalidate();
    }

    /**
     * The rows to plot, newest first as the file list sorted them.
     */
    protected List<HashMap<String, String>> rows() {
        return Constant.csvdatalist;
    }

    protected String valueKey() {
        return "data";
    }

    protected String label(HashMap<String, String> row) {
        return row.get("graph");
    }

    protected String rowTimestamp(HashMap<String, String> row) {
        return row.get("timestamp");
    }

    /**
     * A reading as the lists hold it: a number, possibly quoted, or for temperature "F/C[/offset]"
     * where the scale setting picks the part, as the CSV parser does. Null when not a number.
     */
    protected Float parseValue(String value) {
        if (value == null) {
            return null;
        }
        // Quotes are stripped before splitting. For "98.6/37.0", the first part (98.6) is used
        // unless the type is "0" and temp_scale is on, which picks 37.0. Other types always use
        // the first part.
        String[] parts = value.replace("\"", "").split("/");
        String part = parts[0];
        if (type.equals("0") && parts.length > 1 && Injection.getSharedPreference().getBoolean("temp_scale")) {
            part = parts[1];
        }
        try {
            return Float.parseFloat(part.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Any other type, including the empty default, gives "Graph", which is used both as the title
     * and as the data set label.
     */
    protected static String typeName(String type) {
        switch (type) {
            case "0":
                return "Temperature";
            case "1":
                return "SpO2 (%)";
            case "2":
                return "Pulse Rate (bpm)";
            case "3":
                return "Respiration Rate (rpm)";
            case "4":
                return "ROX";
            default:
                return "Graph";
        }
    }
}
