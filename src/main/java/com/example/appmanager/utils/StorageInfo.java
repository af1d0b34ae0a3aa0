package com.example.appmanager.utils;

import android.os.Environment;
import android.os.StatFs;

import com.example.appmanager.StorageActivity;

import java.io.File;

/**
 * Free and total space of internal storage (the data partition) and of external storage. The
 * external figures are read by refresh() and returned formatted; "0" when it is not mounted.
 */
public class StorageInfo {
    private static long availableExternal, totalExternal;

    public static long getTotalInternal() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableInternal() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static void refresh() {
        availableExternal = 0;
        totalExternal = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            availableExternal = stat.getAvailableBytes();
            totalExternal = stat.getTotalBytes();
        }
    }

    public static String getAvailableExternal() {
        return StorageActivity.formatSize(availableExternal);
    }

    public static String getTotalExternal() {
        return StorageActivity.formatSize(totalExternal);
    }
}
