package comparators;

import java.io.File;
import java.util.Comparator;

/** Orders for file lists. */
public final class FileComparators {

    /** By name, ignoring case, as the folder picker lists its folders. */
    public static final Comparator<File> DEFAULT_ORDER = (a, b) -> a.getName().compareToIgnoreCase(b.getName());

    private FileComparators() {
    }
}
