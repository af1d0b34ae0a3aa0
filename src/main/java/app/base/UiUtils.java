/*
 * Small UI helpers: converting dp to pixels with the display metrics, reading a resolved theme
 * attribute's raw data, and formatting a 24-hour time as a zero-padded 12-hour string with AM or
 * PM.
 */
package app.base;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

public final class UiUtils {
    public static int dpToPx(Context context, int dp) {
        // The cast truncates the scaled float toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int resolveThemeAttr(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so references are followed to the final value placed in data.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    public static String formatTime(int hourOfDay, int minute) {
        // Hour 0 maps to 12 AM and 12 to 12 PM; for example 13 and 5 give "01:05 PM".
        int hour = hourOfDay % 12;
        if (hour == 0) {
            hour = 12;
        }
        String ampm = (hourOfDay >= 12) ? "PM" : "AM";
        return String.format(Locale.getDefault(), "%02d:%02d %s", hour, minute, ampm);
    }
}
