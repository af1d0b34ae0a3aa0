package storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Sizes of the internal shared storage (Environment.getExternalStorageDirectory()) and of the
 * removable SD card. The callers use several names for each figure.
 */
public final class StorageUtil {

    public static long getInternalTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getInternalTotalBytes() {
        return getInternalTotalSize();
    }

    public static long getInternalTotalSpace() {
        return getInternalTotalSize();
    }

    public static long getInternalFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getInternalFreeBytes() {
        return getInternalFreeSize();
    }

    public static long getInternalFreeSpace() {
        return getInternalFreeSize();
    }

    /**
     * Root of the SD card, or "" when there is none. The second app files dir lies on the card,
     * e.g. /storage/1A2B-3C4D/Android/data/pkg/files; its root is the part before /Android/data.
     */
    public static String getStoragePath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs.length < 2 || dirs[1] == null) {
            return "";
        }
        String path = dirs[1].getAbsolutePath();
        int end = path.indexOf("/Android/data");
        return end >= 0 ? path.substring(0, end) : path;
    }

    public static String getSdCardPath(Context context) {
        return getStoragePath(context);
    }

    public static String getExternalStorageRoot(Context context) {
        return getStoragePath(context);
    }

    public static boolean hasExternalStorage(Context context) {
        return !getStoragePath(context).isEmpty();
    }

    public static boolean isExternalAvailable(Context context) {
        return hasExternalStorage(context);
    }

    public static boolean isSdCardAvailable(Context context) {
        return hasExternalStorage(context);
    }

    public static boolean hasSdCard(Context context) {
        return hasExternalStorage(context);
    }

    /** Total bytes of the SD card, 0 when there is none. */
    public static long getExternalTotalSize(Context context) {
        String path = getStoragePath(context);
        if (path.isEmpty()) return 0;
        StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getExternalTotalBytes(Context context) {
        return getExternalTotalSize(context);
    }

    public static long getExternalTotalSpace(Context context) {
        return getExternalTotalSize(context);
    }

    /** Free bytes of the SD card, 0 when there is none. */
    public static long getExternalFreeSize(Context context) {
        String path = getStoragePath(context);
        if (path.isEmpty()) return 0;
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getExternalFreeBytes(Context context) {
        return getExternalFreeSize(context);
    }

    public static long getExternalFreeSpace(Context context) {
        return getExternalFreeSize(context);
    }
}
