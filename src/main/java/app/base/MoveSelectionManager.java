package app.base;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model.FileEntry;
import base.UsageAccessChecker;
import moveapps.MoveSelectionChangeListener;

/**
 * Scans the installed apps in the background and sorts them into where they live: on the SD card
 * (moved), movable to it, or bound to the phone. The rule is the move state of
 * MoveAppInfoActivity: FLAG_EXTERNAL_STORAGE means on the SD card; install location auto or
 * prefer-external on a non-system app means movable; everything else, system apps included,
 * stays on the phone. movableApps holds the movable and the moved apps, movedApps the moved ones,
 * so movableApps.size() - movedApps.size() apps are still to move (the Movable tab).
 * Each registered Callback (key = tab mode 1 movable, 2 SD card, 3 phone) gets its list, sorted by
 * the stored sort order and filtered by the search text.
 */
public class MoveSelectionManager {

    public static final String PREFS = "move_apps";
    public static final String KEY_SORT_ORDER = "sort_order";

    public static MoveSelectionManager instance;

    /** Every installed app of the last scan. */
    public final List<FileEntry> selections = new ArrayList<>();
    public final List<FileEntry> movableApps = new ArrayList<>();
    public final List<FileEntry> movedApps = new ArrayList<>();
    public final List<FileEntry> phoneApps = new ArrayList<>();

    public final List<MoveCountChangeListener> listeners = new ArrayList<>();
    public final Map<Integer, Callback> callbacks = new LinkedHashMap<>();
    public final Map<String, MoveSelectionChangeListener> changeListeners = new HashMap<>();

    /** Lower-case search text; empty shows every app. */
    public String filter = "";
    public boolean loaded = false;
    public Context context;
    public Thread scanThread;

    public static synchronized MoveSelectionManager getInstance() {
        if (instance == null) instance = new MoveSelectionManager();
        return instance;
    }

    /** Starts the first scan of the installed apps. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        scanThread = new Thread(() -> scan(this.context));
        scanThread.start();
    }

    /** Scans again, as after a package was replaced or usage access was granted. */
    public void reload(Context context) {
        for (MoveSelectionChangeListener listener : new ArrayList<>(changeListeners.values())) {
            listener.onSelectionChanged();
        }
        initialize(context);
    }

    public void addListener(MoveCountChangeListener listener) {
        listeners.add(listener);
        if (loaded) listener.onMoveCountChanged();
    }

    public void registerCallback(Integer mode, Callback callback) {
        callbacks.put(mode, callback);
        if (loaded) callback.showEntries(entriesFor(mode, getSortOrder(context)), filter);
    }

    public void putChangeListener(String key, MoveSelectionChangeListener listener) {
        // A new move-apps screen starts with an empty search field, so no filter either.
        filter = "";
        changeListeners.put(key, listener);
    }

    public int getSortOrder(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_SORT_ORDER, 0);
    }

    /** Stores the sort order (an index into MoveAppsActivity.sortOptions) and re-sorts every tab. */
    public void setSortOrder(Context context, int order) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SORT_ORDER, order).apply();
        pushEntries();
    }

    /** Filters every tab by the (lower-case) search text. */
    public void setFilter(String filter) {
        this.filter = filter;
        pushEntries();
    }

    public void pushEntries() {
        if (!loaded) return;
        int order = getSortOrder(context);
        for (Map.Entry<Integer, Callback> entry : new ArrayList<>(callbacks.entrySet())) {
            entry.getValue().showEntries(entriesFor(entry.getKey(), order), filter);
        }
    }

    /** The apps of one tab (1 movable, 2 SD card, 3 phone) that match the filter, sorted. */
    public List<FileEntry> entriesFor(int mode, int order) {
        List<FileEntry> source;
        if (mode == 1) {
            source = new ArrayList<>(movableApps);
            source.removeAll(movedApps);
        } else if (mode == 2) {
            source = movedApps;
        } else {
            source = phoneApps;
        }
        List<FileEntry> result = new ArrayList<>();
        for (FileEntry entry : source) {
            if (entry.name.toLowerCase().contains(filter)) result.add(entry);
        }
        Collections.sort(result, comparator(order));
        return result;
    }

    /** The six orders, in the order of MoveAppsActivity.sortOptions. */
    public static Comparator<FileEntry> comparator(int order) {
        Comparator<FileEntry> byName = (a, b) -> a.name.compareToIgnoreCase(b.name);
        Comparator<FileEntry> bySize = (a, b) -> Long.compare(a.size, b.size);
        Comparator<FileEntry> byDate = (a, b) -> Long.compare(a.updateTime, b.updateTime);
        switch (order) {
            case 1:
                return byName.reversed();
            case 2:
                return bySize;
            case 3:
                return bySize.reversed();
            case 4:
                return byDate;
            case 5:
                return byDate.reversed();
            default:
                return byName;
        }
    }

    public void scan(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean usageAccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UsageAccessChecker.hasUsageAccess(context);
        List<FileEntry> all = new ArrayList<>();
        List<FileEntry> movable = new ArrayList<>();
        List<FileEntry> moved = new ArrayList<>();
        List<FileEntry> phone = new ArrayList<>();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            FileEntry entry = new FileEntry();
            entry.packageName = packageInfo.packageName;
            entry.name = applicationInfo.loadLabel(packageManager).toString();
            entry.icon = applicationInfo.loadIcon(packageManager);
            entry.updateTime = packageInfo.lastUpdateTime;
            entry.size = sizeOf(context, applicationInfo, usageAccess);
            all.add(entry);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                moved.add(entry);
                movable.add(entry);
            } else if ((packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
                    || packageInfo.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)
                    && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                movable.add(entry);
            } else {
                phone.add(entry);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            selections.clear();
            selections.addAll(all);
            movableApps.clear();
            movableApps.addAll(movable);
            movedApps.clear();
            movedApps.addAll(moved);
            phoneApps.clear();
            phoneApps.addAll(phone);
            loaded = true;
            for (MoveCountChangeListener listener : new ArrayList<>(listeners)) {
                listener.onMoveCountChanged();
            }
            pushEntries();
        });
    }

    /**
     * The APK size; with usage access (API 26+) the same total as the app info screen: app (which
     * holds the APK), data and cache bytes.
     */
    public static long sizeOf(Context context, ApplicationInfo applicationInfo, boolean usageAccess) {
        if (usageAccess) {
            try {
                StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid, applicationInfo.packageName, Process.myUserHandle());
                return storageStats.getCacheBytes() + storageStats.getDataBytes() + storageStats.getAppBytes();
            } catch (IOException | PackageManager.NameNotFoundException e) {
                // No stats for this package: its APK size is shown.
            }
        }
        return SizeFormatter.getFileSize(applicationInfo.publicSourceDir);
    }

    public interface MoveCountChangeListener {
        void onMoveCountChanged();
    }

    /** Receives the list of one tab, already sorted and filtered. */
    public abstract static class Callback {
        public final int requestCode;

        public Callback(int requestCode) {
            this.requestCode = requestCode;
        }

        public abstract void showEntries(List<FileEntry> entries, String filter);
    }
}
