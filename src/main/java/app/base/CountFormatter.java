/*
 * Formats a second count as clock text.
 */
package app.base;

import java.util.Locale;

/**
 * Elapsed seconds as "HH:MM:SS".
 */
public final class CountFormatter {

    public static String format(int seconds) {
        // 3725 gives 01:02:05, and hours never wrap.
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
