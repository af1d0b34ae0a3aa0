// Stand-in for MPAndroidChart 3.1.0 (not served by any registry here): same public names, keeps the
// settings and data it is given, draws nothing. Only the members the app calls.
package com.github.mikephil.charting.components;

/** Settings shared by the X and Y axes. */
public abstract class AxisBase extends ComponentBase {

    protected int mLabelCount = 6;
    protected boolean mGranularityEnabled;
    protected int mAxisLineColor;
    protected float mAxisMinimum;

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }
}
