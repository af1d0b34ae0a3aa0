package tasks;

import android.view.View;

import com.rensario.apptosd.activities.MoveFilesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.picker.FilesFragment;

/**
 * Fills FilesTable for the move-files screen from internal storage and, when present, the SD
 * card, showing the progress on the screen; then hands the data to the seven file lists. Stops
 * early when its thread is interrupted.
 */
public class FileScanTask implements Runnable {

    public final MoveFilesActivity activity;
    public final File internalRoot, sdRoot;
    // The kind the caller passes (2); this task has one body.
    public final int kind;
    public int total, done;

    public FileScanTask(MoveFilesActivity activity, File internalRoot, File sdRoot, int kind) {
        this.activity = activity;
        this.internalRoot = internalRoot;
        this.sdRoot = sdRoot;
        this.kind = kind;
    }

    @Override
    public void run() {
        List<File> roots = new ArrayList<>();
        roots.add(internalRoot);
        if (sdRoot.isDirectory() && !sdRoot.equals(internalRoot)) roots.add(sdRoot);
        // A first pass counts the entries, so the bar has a maximum.
        for (File root : roots) total += count(root);
        activity.mainHandler.post(() -> activity.progressView.setMaxProgress(total));
        activity.dbHelper.clearFiles();
        for (File root : roots) {
            activity.dbHelper.addTree(root, path -> {
                int n = ++done;
                activity.mainHandler.post(() -> {
                    activity.progressView.setProgress(n);
                    activity.scanStatusView.setText(path);
                });
            });
        }
        if (Thread.currentThread().isInterrupted()) return;
        activity.mainHandler.post(() -> {
            activity.progressContainer.setVisibility(View.GONE);
            for (FilesFragment list : new FilesFragment[]{activity.apkList, activity.audioList, activity.imageList,
                    activity.videoList, activity.documentList, activity.compressedList, activity.unknownList}) {
                list.onDataLoaded();
            }
        });
    }

    /** Files and empty folders under dir, as addTree inserts them. */
    private static int count(File dir) {
        File[] children = dir.listFiles();
        if (children == null || children.length == 0) return 1;
        int n = 0;
        for (File child : children) {
            if (Thread.currentThread().isInterrupted()) break;
            n += child.isDirectory() ? count(child) : 1;
        }
        return n;
    }
}
