package com.github.mikephil.charting.data;

/**
 * Compile-level stand-in for the MPAndroidChart chart renderer, which no registry here serves. The
 * app builds its charts with these members, but nothing calls those methods and no layout holds a
 * chart, so this only keeps the values it is given.
 */
public class BarEntry {

    private final float x;
    private final float y;
    private final Object data;

    public BarEntry(float x, float y) {
        this(x, y, null);
    }

    public BarEntry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }
}
