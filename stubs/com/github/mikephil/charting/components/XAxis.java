package com.github.mikephil.charting.components;

/**
 * Compile-level stand-in for the MPAndroidChart chart renderer, which no registry here serves. The
 * app builds its charts with these members, but nothing calls those methods and no layout holds a
 * chart, so this only keeps the values it is given.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
