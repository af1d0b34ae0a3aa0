/*
 * Rebuilds FilesTable from the top-level entries of the chosen storages on a background thread,
 * posting progress and the current path to the activity's handler. Each top-level entry is one
 * progress step, so with 4 entries the bar reads 25, 50, 75 and then 100. Interrupting the thread
 * stops it after the current entry without opening the results.
 */
package app.clean;

import android.content.Intent;
import android.os.SystemClock;

import com.rensario.apptosd.activities.CleanStorage.CleanStorageResultActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageScanActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.to.sdcard.pro.R;
import db.FileDbHelper;

/**
 * The scan thread of CleanStorageScanActivity: walks the chosen storages into FilesTable, shows the
 * progress (share of top-level entries done) and the current file, then opens the results.
 */
public final class StorageScanTask implements Runnable {

    public final CleanStorageScanActivity activity;
    public final boolean scanInternal, scanSd;
    public final File internalRoot, sdRoot;

    /** Time of the last current-file update, so the UI thread is not flooded. */
    public long lastPost = 0;

    public StorageScanTask(CleanStorageScanActivity activity, boolean scanInternal, File internalRoot, boolean scanSd, File sdRoot) {
        this.activity = activity;
        this.scanInternal = scanInternal;
        this.internalRoot = internalRoot;
        this.scanSd = scanSd;
        this.sdRoot = sdRoot;
    }

    @Override
    public void run() {
        FileDbHelper fileCache = activity.fileCache;
        // Old rows are dropped first so that the results hold only this scan.
        fileCache.clearFiles();

        List<File> entries = new ArrayList<>();
        List<String> storages = new ArrayList<>();
        if (scanInternal) {
            addEntries(entries, internalRoot);
            storages.add(activity.getString(R.string.clean_internal_storage));
        }
        if (scanSd) {
            addEntries(entries, sdRoot);
            storages.add(activity.getString(R.string.sd_card));
        }

        for (int i = 0; i < entries.size(); i++) {
            fileCache.addTree(entries.get(i), path -> {
                long now = SystemClock.uptimeMillis();
                // At most one path update is posted per 100 ms. lastPost is read and written only
                // by this thread.
                if (now - lastPost >= 100) {
                    lastPost = now;
                    activity.handler.post(() -> activity.currentFileText.setText(path));
                }
            });
            // The interrupt is checked only between top-level entries, so an entry's whole tree is
            // added before the stop takes effect.
            if (Thread.currentThread().isInterrupted()) return;
            final int progress = (i + 1) * 100 / entries.size();
            activity.handler.post(() -> activity.progressView.setProgress(progress));
        }

        activity.handler.post(() -> {
            // This post may run after the user has left the screen, and then nothing is opened.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            activity.progressView.setProgress(100);
            Intent intent = new Intent(activity, CleanStorageResultActivity.class);
            // One label per chosen storage, separated by commas.
            intent.putExtra("storages", String.join(", ", storages));
            activity.startActivity(intent);
            activity.finish();
        });
    }

    private static void addEntries(List<File> entries, File root) {
        // listFiles gives null for an unreadable or missing root, which then adds nothing. With no
        // entries at all, the loop is skipped and the results open at once.
        File[] children = root.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) entries.add(child);
        }
    }
}
