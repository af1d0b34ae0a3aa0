// Stand-in for MPAndroidChart 3.1.0 (not served by any registry here): same public names, keeps the
// settings and data it is given, draws nothing. Only the members the app calls.
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
