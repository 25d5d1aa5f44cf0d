// Stand-in for MPAndroidChart's IScatterDataSet: the point settings a ScatterChart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends IDataSet<Entry> {

    float getScatterShapeSize();

    ScatterChart.ScatterShape getScatterShape();
}
