/*
 * Dispatches clicks for several screens, with kind picking the branch and target cast to the
 * object that branch acts on. Branches toggle checkboxes, close or clear the app search, select
 * every file in the current list or clear the selection, hide a bottom sheet, dismiss a dialog, or
 * stop the floating-window service. The target's type must match kind or the cast fails on click.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import app.adapter.FileListAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageScanActivity;
import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;
import com.rensario.apptosd.activities.MoveFilesActivity;
import com.rensario.apptosd.activities.MoveProgressActivity;
import com.rensario.apptosd.activities.TestSdCardActivity;
import com.rensario.apptosd.services.FloatingWindowService;

public final class ToggleAndActionClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Cast per branch: a MaterialCheckBox for kind 0, an activity for kinds 1 to 5, an AlertDialog
     * for 6, and a FloatingWindowService for any other value.
     */
    public final Object target;

    public ToggleAndActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        boolean on;
        switch (kind) {
            case 0:
                MaterialCheckBox box = (MaterialCheckBox) target;
                on = box.isChecked();
                box.setChecked(!on);
                break;
            case 1:
                CompoundButton checkBox = ((CleanStorageScanActivity) target).internalStorageCheckBox;
                on = checkBox.isChecked();
                checkBox.setChecked(!on);
                break;
            case 2:
                MoveAppsActivity context = (MoveAppsActivity) target;
                // Only an already empty field closes the search bar, hides the keyboard and brings
                // the toolbar back; with text present a press just clears it.
                if (context.searchEditText.getText().toString().isEmpty()) {
                    context.searchLayout.setVisibility(View.GONE);
                    context.inputMethodManager.hideSoftInputFromWindow(context.searchEditText.getWindowToken(), 0);
                    context.toolbar.setVisibility(View.VISIBLE);
                }
                context.searchEditText.setText("");
                break;
            case 3:
                MoveFilesActivity filesActivity = (MoveFilesActivity) target;
                // The box's checked state decides the action: checked selects all rows, unchecked
                // clears the selection.
                if (filesActivity.selectAllBox.isChecked()) {
                    FileListAdapter adapter = filesActivity.currentList.filesAdapter;
                    int selectedCount = adapter.selectedIds.size();
                    // Selection is skipped when the selected count already equals the row count,
                    // so no broadcast is sent then.
                    if (selectedCount != adapter.cursor.getCount()) {
                        adapter.cursor.moveToFirst();
                        while (!adapter.cursor.isAfterLast()) {
                            // Each row's first column is stored as both key and value, so
                            // re-adding an already selected row does not grow the count.
                            adapter.selectedIds.put(adapter.cursor.getInt(0), adapter.cursor.getInt(0));
                            adapter.cursor.moveToNext();
                        }
                        final Intent intent = new Intent("fs");
                        // The extra is the number of rows added, e.g. 10 rows with 3 already
                        // selected sends 7.
                        intent.putExtra("fc", adapter.cursor.getCount() - selectedCount);
                        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(intent);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    filesActivity.currentList.clearSelection();
                }
                break;
            case 4:
                MoveProgressActivity activity = (MoveProgressActivity) target;
                // Hiding sets the bottom sheet's state directly instead of collapsing it.
                activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case 5:
                TestSdCardActivity testActivity = (TestSdCardActivity) target;
                // A disabled box keeps its state; the click flips it only while enabled.
                if (testActivity.externalStorageCheckBox.isEnabled()) {
                    on = testActivity.externalStorageCheckBox.isChecked();
                    testActivity.externalStorageCheckBox.setChecked(!on);
                }
                break;
            case 6:
                AlertDialog dialog = (AlertDialog) target;
                dialog.dismiss();
                break;
            default:
                // Any kind above 6 stops the floating-window service passed as target.
                FloatingWindowService service = (FloatingWindowService) target;
                service.stopSelf();
                break;
        }
    }
}
