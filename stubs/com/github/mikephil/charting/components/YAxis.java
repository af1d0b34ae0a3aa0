// Stand-in for MPAndroidChart 3.1.0 (not served by any registry here): same public names, keeps the
// settings and data it is given, draws nothing. Only the members the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** The side an axis and the data sets plotted against it belong to (the app uses LEFT). */
    public enum AxisDependency {
        LEFT
    }
}
