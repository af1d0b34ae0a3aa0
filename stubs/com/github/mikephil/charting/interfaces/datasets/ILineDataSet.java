// Stand-in for MPAndroidChart 3.1.0 (not served by any registry here): same public names, keeps the
// settings and data it is given, draws nothing. Only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set a line chart can hold. */
public interface ILineDataSet {

    String getLabel();
}
