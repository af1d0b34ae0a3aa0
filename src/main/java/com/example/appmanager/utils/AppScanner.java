package com.example.appmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.example.appmanager.models.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the installed apps into three lists: on the SD card (FLAG_EXTERNAL_STORAGE), movable to it
 * (install location auto or preferExternal, not a system app) and the rest, which stay on the phone.
 * Each list is ordered by the "SortType" preference, a position in R.array.app_sort_data.
 */
public class AppScanner {
    public static List<AppInfo> movableApps = new ArrayList<>();
    public static List<AppInfo> sdCardApps = new ArrayList<>();
    public static List<AppInfo> phoneApps = new ArrayList<>();

    public void scan(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> movable = new ArrayList<>(), sdCard = new ArrayList<>(), phone = new ArrayList<>();
        for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = packageInfo.applicationInfo;
            if (ai == null)
                continue;
            AppInfo app = new AppInfo();
            app.name = ai.loadLabel(pm).toString();
            app.packageName = packageInfo.packageName;
            app.icon = ai.loadIcon(pm);
            app.size = ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
            app.installTime = packageInfo.firstInstallTime;
            if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
                sdCard.add(app);
            else if (isMovable(packageInfo))
                movable.add(app);
            else
                phone.add(app);
        }
        sort(context, movable);
        sort(context, sdCard);
        sort(context, phone);
        // The lists are replaced whole, so a reader never sees one half filled.
        movableApps = movable;
        sdCardApps = sdCard;
        phoneApps = phone;
    }

    static boolean isMovable(PackageInfo packageInfo) {
        boolean location = packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
                || packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
        return location && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /** Orders the list in place by the stored "SortType": name A-Z, Z-A, size up, size down, newest install. */
    public static void sort(Context context, List<AppInfo> apps) {
        int type = PreferenceManager.getDefaultSharedPreferences(context).getInt("SortType", 0);
        Comparator<AppInfo> order;
        switch (type) {
            case 1:
                order = (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(b.name, a.name);
                break;
            case 2:
                order = (a, b) -> Long.compare(a.size, b.size);
                break;
            case 3:
                order = (a, b) -> Long.compare(b.size, a.size);
                break;
            case 4:
                order = (a, b) -> Long.compare(b.installTime, a.installTime);
                break;
            default:
                order = (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
        }
        Collections.sort(apps, order);
    }
}
