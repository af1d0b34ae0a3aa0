/*
 * Routes a click to one of nine actions, chosen by action, and casts target to the type that
 * action expects. The actions are: open the rule dialog, dismiss a dialog, apply select-all on the
 * clean screen, toggle a checkbox, open a folder picker for moving files, hide a bottom sheet,
 * start the storage speed test, confirm a picked folder, or open a help page from the floating
 * window. Each case reads and writes the target's public fields directly. An action paired with
 * the wrong target type throws ClassCastException on click.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.adapter.CleanFilesAdapter;
import app.callbacks.FileListSelectionListener;
import app.picker.FolderPickerFragment;
import app.to.sdcard.pro.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.rensario.apptosd.activities.AutoTransportActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageScanActivity;
import com.rensario.apptosd.activities.MoveFilesActivity;
import com.rensario.apptosd.activities.MoveProgressActivity;
import com.rensario.apptosd.activities.TestSdCardActivity;
import com.rensario.apptosd.services.FloatingWindowService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import storage.StorageUtil;

public final class DispatchClickListener implements View.OnClickListener {

    /**
     * 0 to 7 pick a case; any other value is treated as the floating-window help action.
     */
    public final int action;
    /**
     * Typed per action: 0 AutoTransportActivity, 1 AlertDialog, 2 CleanStorageActivity, 3
     * CleanStorageScanActivity, 4 MoveFilesActivity, 5 MoveProgressActivity, 6 TestSdCardActivity,
     * 7 FolderPickerFragment, otherwise FloatingWindowService.
     */
    public final Object target;

    public DispatchClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ((AutoTransportActivity) target).showRuleDialog(null);
                break;
            case 1:
                AlertDialog ruleDialog = (AlertDialog) target;
                ruleDialog.dismiss();
                break;
            case 2:
                CleanStorageActivity closeActivity = (CleanStorageActivity) target;
                // Checked: totalCount and totalSize are copied into the selection counters and the
                // adapter map is filled. Unchecked: both counters are zeroed and the map is
                // emptied. The counters are copied, not recomputed from the rows.
                if (closeActivity.selectAllCheckBox.isChecked()) {
                    closeActivity.selectedCount = closeActivity.totalCount;
                    closeActivity.selectedSize = closeActivity.totalSize;
                    CleanFilesAdapter adapter = closeActivity.adapter;
                    // Mark every row of the cursor as selected, keyed by its position
                    adapter.cursor.moveToFirst();
                    for (int i = 0; i < adapter.cursor.getCount(); i++) {
                        // Stores each row's column 2 string under its position; for a 3-row cursor
                        // the map gets keys 0, 1 and 2. An empty cursor adds nothing, and the map
                        // is not cleared first, so existing entries are only overwritten by
                        // position.
                        adapter.selected.put(i, adapter.cursor.getString(2));
                        adapter.cursor.moveToNext();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    closeActivity.selectedCount = 0;
                    closeActivity.selectedSize = 0L;
                    CleanFilesAdapter adapter = closeActivity.adapter;
                    adapter.selected.clear();
                    adapter.notifyDataSetChanged();
                }
                // Rebuilds the subtitle from the counters just set above.
                closeActivity.updateSubtitle();
                break;
            case 3:
                CleanStorageScanActivity cleanScanActivity = (CleanStorageScanActivity) target;
                // Inverts whatever state the external storage checkbox currently has.
                cleanScanActivity.externalStorageCheckBox.setChecked(
                        !cleanScanActivity.externalStorageCheckBox.isChecked());
                break;
            case 4:
                MoveFilesActivity moveFilesActivity = (MoveFilesActivity) target;
                // Gathers the selected ids of all seven category lists into one raw list, in the
                // order image, audio, video, document, apk, compressed, unknown.
                ArrayList selectedFiles = new ArrayList<>();
                selectedFiles.addAll(moveFilesActivity.imageList.getSelectedIds());
                selectedFiles.addAll(moveFilesActivity.audioList.getSelectedIds());
                selectedFiles.addAll(moveFilesActivity.videoList.getSelectedIds());
                selectedFiles.addAll(moveFilesActivity.documentList.getSelectedIds());
                selectedFiles.addAll(moveFilesActivity.apkList.getSelectedIds());
                selectedFiles.addAll(moveFilesActivity.compressedList.getSelectedIds());
                selectedFiles.addAll(moveFilesActivity.unknownList.getSelectedIds());
                // Maps each storage root to its display label. The SD card entry is added only
                // when StorageUtil reports a card; internal storage is always added.
                HashMap<File, String> storageRoots = new HashMap<>();
                if (StorageUtil.hasSdCard(moveFilesActivity)) {
                    storageRoots.put(new File(StorageUtil.getSdCardPath(moveFilesActivity)), "SD Card");
                }
                storageRoots.put(Environment.getExternalStorageDirectory(), "Internal Storage");
                (moveFilesActivity.folderPicker = new FolderPickerFragment(storageRoots))
                        .show(moveFilesActivity.getSupportFragmentManager(), "SelectFilesDialogFragment");
                // FileListSelectionListener kind 4 receives the activity and the collected
                // selection, and is called when the picker reports a folder.
                moveFilesActivity.folderPicker.folderSelectedListener =
                        new FileListSelectionListener(moveFilesActivity, selectedFiles, 4);
                break;
            case 5:
                ((MoveProgressActivity) target).sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case 6:
                TestSdCardActivity testSdCardActivity = (TestSdCardActivity) target;
                // Continues only if at least one storage is checked. externalStorageCheckBox can
                // be null, so it is null-checked before every use.
                if (testSdCardActivity.internalStorageCheckBox.isChecked() ||
                        (testSdCardActivity.externalStorageCheckBox != null && testSdCardActivity.externalStorageCheckBox.isChecked())) {
                    long internalBytes, externalBytes;
                    if (testSdCardActivity.internalStorageCheckBox.isChecked()) {
                        // parseSampleSize yields -1 for an invalid entry. The result is stored in
                        // internalUsedBytes before it is validated, so a rejected value still
                        // replaces the stored one.
                        internalBytes = testSdCardActivity.parseSampleSize(
                                testSdCardActivity.internalSampleSize, testSdCardActivity.internalSampleMb);
                        testSdCardActivity.internalUsedBytes = internalBytes;
                        // The space check runs before the -1 check. With internalSampleMb at 400,
                        // the space toast shows even if the size text is also invalid. Each break
                        // leaves the whole switch, so no test starts.
                        if (500L > testSdCardActivity.internalSampleMb) {
                            Toast.makeText(testSdCardActivity, "Insufficient Internal storage space. Please free up some space and try again.", Toast.LENGTH_SHORT).show();
                            break;
                        } else if (internalBytes == -1L) {
                            Toast.makeText(testSdCardActivity, "Invalid Internal storage test sample size", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else internalBytes = testSdCardActivity.internalUsedBytes;

                    if (testSdCardActivity.externalStorageCheckBox != null && testSdCardActivity.externalStorageCheckBox.isChecked()) {
                        externalBytes = testSdCardActivity.parseSampleSize(
                                testSdCardActivity.externalSampleSize, testSdCardActivity.externalSampleMb);
                        testSdCardActivity.externalUsedBytes = externalBytes;
                        // Uses the same order and the same 500 threshold, this time against
                        // externalSampleMb. If internal storage passed and this fails, only the
                        // internalUsedBytes update has happened and nothing else changes.
                        if (500L > testSdCardActivity.externalSampleMb) {
                            Toast.makeText(testSdCardActivity, "Insufficient SD Card storage space. Please free up some space and try again.", Toast.LENGTH_SHORT).show();

                            break;
                        } else if (externalBytes == -1L) {
                            Toast.makeText(testSdCardActivity, "Invalid SD Card test sample size", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else externalBytes = testSdCardActivity.externalUsedBytes;

                    // The UI is reset only after both checks pass. Progress text and timer go to
                    // zero, speed labels to "-", the chart is cleared, the controls are disabled
                    // and the progress maximum is set to the parsed byte count.
                    if (testSdCardActivity.internalStorageCheckBox.isChecked()) {
                        testSdCardActivity.testInternalProgress.setText(R.string._0_00);
                        testSdCardActivity.scanInternalInterval.setText(R.string._00_00_00);
                        testSdCardActivity.internalProgress.setProgress(0L);
                        testSdCardActivity.minWriteInternalSpeed.setText("-");
                        testSdCardActivity.avgWriteInternalSpeed.setText("-");
                        testSdCardActivity.maxWriteInternalSpeed.setText("-");
                        testSdCardActivity.minReadInternalSpeed.setText("-");
                        testSdCardActivity.avgReadInternalSpeed.setText("-");
                        testSdCardActivity.maxReadInternalSpeed.setText("-");
                        testSdCardActivity.scanFilesButton.setEnabled(false);
                        testSdCardActivity.internalStorageCheckBox.setEnabled(false);
                        testSdCardActivity.resetChart(testSdCardActivity.internalChart);
                        testSdCardActivity.internalSampleSize.setEnabled(false);
                        testSdCardActivity.internalProgress.setMaxProgress(internalBytes);
                    }
                    // Runs only when the SD card box is checked. It also disables the internal
                    // sample field.
                    if (testSdCardActivity.externalStorageCheckBox != null && testSdCardActivity.externalStorageCheckBox.isChecked()) {
                        testSdCardActivity.testExternalProgress.setText(R.string._0_00);
                        testSdCardActivity.scanExternalInterval.setText(R.string._00_00_00);
                        testSdCardActivity.externalProgress.setProgress(0L);
                        testSdCardActivity.minWriteExternalSpeed.setText("-");
                        testSdCardActivity.avgWriteExternalSpeed.setText("-");
                        testSdCardActivity.maxWriteExternalSpeed.setText("-");
                        testSdCardActivity.minReadExternalSpeed.setText("-");
                        testSdCardActivity.avgReadExternalSpeed.setText("-");
                        testSdCardActivity.maxReadExternalSpeed.setText("-");
                        testSdCardActivity.scanFilesButton.setEnabled(false);
                        testSdCardActivity.externalStorageCheckBox.setEnabled(false);
                        testSdCardActivity.resetChart(testSdCardActivity.externalChart);
                        testSdCardActivity.internalSampleSize.setEnabled(false);
                        testSdCardActivity.externalSampleSize.setEnabled(false);
                        testSdCardActivity.externalProgress.setMaxProgress(externalBytes);
                    }
                    // One thread serves whichever storages are checked. It is built from
                    // TestSdCardRunnable kind 0 and kept in the activity's testThread field.
                    testSdCardActivity.testThread = new Thread(new TestSdCardRunnable(testSdCardActivity, 0));
                    testSdCardActivity.testThread.start();
                } else {
                    Toast.makeText(testSdCardActivity, testSdCardActivity.getString(R.string.please_select_one_storage), Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                FolderPickerFragment pickerFragment = (FolderPickerFragment) target;
                // A null currentDir shows a toast and calls nothing. With a directory set, a
                // missing listener is skipped silently.
                if (pickerFragment.currentDir == null) {
                    Toast.makeText(pickerFragment.getContext(), pickerFragment.getString(R.string.select_a_folder), Toast.LENGTH_SHORT).show();
                } else {
                    if (pickerFragment.folderSelectedListener != null) {
                        pickerFragment.folderSelectedListener.onFolderSelected(pickerFragment.currentDir);
                    }
                }
                break;
            default:
                FloatingWindowService clickedFloatingWindowService = (FloatingWindowService) target;
                // Opens a web page through an app chooser. FLAG_ACTIVITY_NEW_TASK is needed on
                // both intents because they are started from a Service, which has no activity task
                // of its own.
                Intent recentlyDeletedIntent = new Intent(Intent.ACTION_VIEW);
                recentlyDeletedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                recentlyDeletedIntent.setData(Uri.parse("https://support.example/help.php"));
                Intent chooserIntent = Intent.createChooser(recentlyDeletedIntent, "Open With");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // stopSelf is requested before the chooser starts; the same service object is
                // still used as the Context for startActivity in this call.
                clickedFloatingWindowService.stopSelf();
                clickedFloatingWindowService.startActivity(chooserIntent);
        }
    }
}
