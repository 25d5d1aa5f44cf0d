// Stand-in for MPAndroidChart's ScatterDataSet: entries of one point series plus its shape and size.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {

    private float shapeSize = 15f;
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.SQUARE;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setScatterShapeSize(float size) {
        this.shapeSize = size;
    }

    @Override
    public float getScatterShapeSize() {
        return shapeSize;
    }

    /**
     * Stores the shape itself; MPAndroidChart's ScatterDataSet turns it into a shape renderer
     * instead.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    @Override
    public ScatterChart.ScatterShape getScatterShape() {
        return shape;
    }
}
