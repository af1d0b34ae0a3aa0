package app.clean;

import android.content.DialogInterface;

import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity;

import java.io.File;

/**
 * Positive button of the clean-storage dialogs. Kind 0 ("Delete"): removes the selected files and
 * folders from the disk and from FilesTable, then reloads the list and its figures.
 */
public final class CleanStorageClickListener implements DialogInterface.OnClickListener {

    public final CleanStorageActivity activity;
    public final int kind;

    public CleanStorageClickListener(CleanStorageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CleanStorageActivity activity = this.activity;
        // The selection values are full paths.
        for (String path : activity.adapter.selected.values()) {
            File file = new File(path);
            if (file.delete() || !file.exists()) {
                activity.fileCache.deleteByPath(path);
            }
        }
        activity.adapter.selected.clear();

        activity.cursor.close();
        activity.cursor = activity.fileCache.queryFiles(activity.action);
        activity.adapter.cursor = activity.cursor;
        activity.totalCount = activity.cursor.getCount();
        activity.totalSize = activity.fileCache.sizeOf(activity.action);
        activity.selectedCount = 0;
        activity.selectedSize = 0;
        activity.selectAllCheckBox.setChecked(false);
        activity.adapter.notifyDataSetChanged();
        activity.updateSubtitle();
        dialog.dismiss();
    }
}
