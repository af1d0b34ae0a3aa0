/*
 * Dispatches button clicks for several unrelated screens, with kind picking the branch and target
 * cast to the object that branch needs. Depending on kind, a click opens a help page, confirms
 * file deletion in storage cleanup, starts a storage scan on a background thread or clears search
 * text. Other kinds send a command to the file-moving service, toggle the test screen's internal
 * checkbox, step back in the folder picker or stop a service. The target's type must match kind,
 * or the cast throws ClassCastException on click.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import app.clean.CleanStorageClickListener;
import app.clean.StorageScanTask;
import app.dialog.DialogBuilder;
import app.picker.FolderPickerFragment;
import app.receiver.PackageReplacedReceiver;

import app.to.sdcard.pro.R;

import com.rensario.apptosd.activities.AutoTransportActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageScanActivity;
import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;
import com.rensario.apptosd.activities.MoveProgressActivity;
import com.rensario.apptosd.activities.TestSdCardActivity;
import com.rensario.apptosd.services.MoveFilesService;

import java.io.File;

import db.FileDbHelper;
import storage.StorageUtil;

public final class MultiActionClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Cast per branch: an activity for kinds 0 to 5, the FolderPickerFragment for 6, and a
     * PackageReplacedReceiver for any other value.
     */
    public final Object target;

    public MultiActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                AutoTransportActivity context = (AutoTransportActivity) target;
                // ACTION_VIEW with an https URI lets the system choose the app that shows the help
                // page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://vendor.example/en/article/automatic-file-move-settings"));
                context.startActivity(intent);
                break;
            case 1:
                CleanStorageActivity cleanActivity = (CleanStorageActivity) target;
                DialogBuilder builder = new DialogBuilder(cleanActivity);
                builder.setTitle(cleanActivity.getString(R.string.confirm_delete_files));
                // The message is the current selection count plus the items label, e.g. 12
                // selected gives "12 " followed by that label. Confirming runs
                // CleanStorageClickListener in mode 0.
                builder.setMessage(cleanActivity.selectedCount + " " + cleanActivity.getString(R.string.items));
                builder.setNegativeButton(cleanActivity.getString(R.string.cancel), DismissDialogListener.DISMISS_CLEAN_STORAGE);
                builder.setPositiveButton(cleanActivity.getString(R.string.delete), new CleanStorageClickListener(cleanActivity, 0));
                builder.show();
                break;
            case 2:
                CleanStorageScanActivity activity = (CleanStorageScanActivity) target;
                // The SD card counts only when its card is visible and its box is checked, so a
                // hidden card with a checked box is ignored.
                final boolean scanInternalStorage = activity.internalStorageCheckBox.isChecked(),
                        scanSDCard = activity.externalStorageCard.getVisibility() == View.VISIBLE && activity.externalStorageCheckBox.isChecked();
                // With neither storage chosen the scan does not start and a toast asks for a
                // choice.
                if (!scanInternalStorage && !scanSDCard) {
                    Toast.makeText(activity, activity.getString(R.string.please_select_storage), Toast.LENGTH_SHORT).show();
                } else {
                    // All inputs are disabled before the thread starts, so the storage selection
                    // cannot change while the scan runs.
                    activity.scanButton.setEnabled(false);
                    activity.internalStorageCard.setEnabled(false);
                    activity.externalStorageCard.setEnabled(false);
                    activity.internalStorageCheckBox.setEnabled(false);
                    activity.externalStorageCheckBox.setEnabled(false);
                    activity.progressView.setVisibility(View.VISIBLE);
                    activity.currentFileText.setVisibility(View.VISIBLE);
                    final File internalStoragePath = Environment.getExternalStorageDirectory(), sdCardPath = new File(StorageUtil.getStoragePath(activity));
                    // The file cache is loaded on the click thread before the scan thread is
                    // created. That thread is kept in activity.scanThread.
                    activity.fileCache = FileDbHelper.getFileCache(activity);
                    (activity.scanThread = new Thread(new StorageScanTask(activity, scanInternalStorage, internalStoragePath, scanSDCard, sdCardPath))).start();
                }
                break;
            case 3:
                MoveAppsActivity appsActivity = (MoveAppsActivity) target;
                // A press while text is present only clears it; a press on an already empty field
                // also hides the keyboard.
                if (appsActivity.searchEditText.getText().toString().isEmpty()) {
                    appsActivity.inputMethodManager.hideSoftInputFromWindow(appsActivity.searchEditText.getWindowToken(), 0);
                }
                appsActivity.searchEditText.setText("");
                break;
            case 4:
                MoveProgressActivity progressActivity = (MoveProgressActivity) target;
                intent = new Intent(progressActivity, MoveFilesService.class);
                // Only the action is set on the intent; no extras go with it.
                intent.setAction("asmf");
                progressActivity.startService(intent);
                break;
            case 5:
                TestSdCardActivity testActivity = (TestSdCardActivity) target;
                // A disabled box keeps its state, so the click only flips it while enabled.
                if (testActivity.internalStorageCheckBox.isEnabled()) {
                    final boolean on = testActivity.internalStorageCheckBox.isChecked();
                    testActivity.internalStorageCheckBox.setChecked(!on);
                }
                break;
            case 6:
                FolderPickerFragment fragment = (FolderPickerFragment) target;
                // A null current folder means the picker already shows the root list, so back does
                // nothing there.
                if (fragment.currentDir != null) {
                    // Step up to the parent folder and trim the last path segment
                    fragment.currentDir = fragment.parentDirs.remove(fragment.currentDir);
                    // Cuts after the second-to-last slash and keeps the trailing one: "/a/b/c/"
                    // (length 7) finds '/' at index 4 when searching back from index 5, giving
                    // "/a/b/".
                    fragment.currentPath = fragment.currentPath.substring(0, fragment.currentPath.lastIndexOf('/', fragment.currentPath.length() - 2) + 1);
                    fragment.pathText.setText(fragment.currentPath);
                    // A null parent means the root list. There it shows the label keys sorted and
                    // dims the create-folder and back buttons.
                    if (fragment.currentDir == null) {
                        fragment.createFolderButton.setAlpha(0.5f);
                        fragment.backButton.setAlpha(0.5f);
                        fragment.folders.clear();
                        fragment.folders.addAll(fragment.labels.keySet());
                        fragment.sortFolders(fragment.folders);
                        fragment.folderAdapter.notifyDataSetChanged();
                    } else
                        fragment.updateFolders(fragment.currentDir.listFiles());
                }
                break;
            // Any kind above 6 lands here and stops the service held by the receiver.
            default:
                ((PackageReplacedReceiver) target).service.stopSelf();
                break;
        }
    }
}
