package com.github.mikephil.charting.formatter;

/**
 * Compile-level stand-in for the MPAndroidChart chart renderer, which no registry here serves. The
 * app builds its charts with these members, but nothing calls those methods and no layout holds a
 * chart, so this only keeps the values it is given.
 */
public class IndexAxisValueFormatter {

    public String getFormattedValue(float value) {
        // Always empty here. MPAndroidChart returns the label at that index.
        return "";
    }
}
