package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * Compile-level stand-in for the MPAndroidChart chart renderer, which no registry here serves. The
 * app builds its charts with these members, but nothing calls those methods and no layout holds a
 * chart, so this only keeps the values it is given.
 */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private BarData data;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    /**
     * Only stores the data. MPAndroidChart's setter also recalculates the chart's value ranges.
     */
    public void setData(BarData data) {
        this.data = data;
    }

    public void setFitBars(boolean fitBars) {
        this.fitBars = fitBars;
    }
}
