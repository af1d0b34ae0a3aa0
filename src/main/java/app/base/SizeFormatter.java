package app.base;

import java.io.File;
import java.text.DecimalFormat;

import app.to.sdcard.pro.R;
import app.types.FileCategory;

/**
 * Byte counts as text, file sizes and the icon of each file category.
 */
public final class SizeFormatter {

    /** Marker for objects handed to the file lists. */
    public interface Callback {
    }

    public interface FileItemListener {
        void onFileClick(File file, int position);
    }

    /**
     * Scales a byte count by powers of 1024 and appends the unit, e.g. 1536 gives "1.5 kB".
     * Zero or negative input gives "0".
     */
    public static String format(long bytes) {
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        if (bytes <= 0) return "0";
        int digitGroup = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(bytes / Math.pow(1024, digitGroup)) + " " + units[digitGroup];
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }

    /** Length of the file at path, 0 when there is none (or no path). */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static int iconForType(FileCategory type) {
        switch (type) {
            case APK:
                return R.drawable.file_apk;
            case AUDIO:
                return R.drawable.file_audio;
            case COMPRESSED:
                return R.drawable.file_compressed;
            case DOCUMENT:
                return R.drawable.file_document;
            case IMAGE:
                return R.drawable.file_image;
            case VIDEO:
                return R.drawable.file_video;
            default:
                return R.drawable.file_unknown;
        }
    }
}
