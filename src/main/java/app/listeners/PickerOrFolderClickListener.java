/*
 * Handles two unrelated confirm buttons through three untyped slots. Action 0 copies a time
 * picker's hour and minute into AutoTransportActivity and shows them in a text view. Any other
 * action validates a typed folder name and creates that folder under the picker's current
 * directory. The types of host, source and sink depend on action and are cast on click.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.UiUtils;
import app.picker.FolderPickerFragment;
import app.to.sdcard.pro.R;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.rensario.apptosd.activities.AutoTransportActivity;

import java.io.File;

public final class PickerOrFolderClickListener implements View.OnClickListener {

    public final int action;
    /**
     * For action 0: activity, time picker, text view; for any other action: folder picker, name
     * field, the create-folder dialog.
     */
    public final Object host, source, sink;

    public PickerOrFolderClickListener(Object host, Object source, Object sink, int action) {
        this.action = action;
        this.host = host;
        this.source = source;
        this.sink = sink;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AutoTransportActivity activity = (AutoTransportActivity) host;
                MaterialTimePicker picker = (MaterialTimePicker) source;
                TextView sourceText = (TextView) sink;
                int hour = picker.getHour();
                int minute = picker.getMinute();
                // Stored on the activity, where SaveTransportRuleClickListener reads them as the
                // rule's hour and minute.
                activity.selectedHour = hour;
                activity.selectedMinute = minute;
                sourceText.setText(UiUtils.formatTime(hour, minute));
                break;
            default:
                FolderPickerFragment folderPicker = (FolderPickerFragment) host;
                EditText textField = (EditText) source;
                AlertDialog dialog = (AlertDialog) sink;
                Context context;
                String message;
                String folderName = textField.getText().toString();
                // Empty and invalid names fall through to the single toast at the end and leave
                // the dialog open. The regex rejects any of / \ : * ? " < > | anywhere in the
                // name, so "a:b" is invalid.
                if (folderName.isEmpty()) {
                    context = folderPicker.getContext();
                    message = "Folder name can't be empty";
                } else if (folderName.matches(".*[/\\\\:*?\"<>|].*")) {
                    context = folderPicker.getContext();
                    message = "Folder name is invalid";
                } else {
                    File newFolder = new File(folderPicker.currentDir, folderName);
                    // An existing name shows an error dialog and returns without dismissing, so
                    // the name can be changed.
                    if (newFolder.exists()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(folderPicker.requireContext());
                        dialogBuilder.setTitle(R.string.error);
                        dialogBuilder.setMessage(R.string.folder_already_exists);
                        dialogBuilder.setPositiveButton(R.string.ok, null);
                        dialogBuilder.show();
                        return;
                    } else {
                        // Only a true result from mkdir shows the success toast and reloads the
                        // list from currentDir.listFiles(); the dialog is dismissed either way.
                        if (newFolder.mkdir()) {
                            Toast.makeText(folderPicker.getContext(), folderPicker.getString(R.string.folder_created_successfully), Toast.LENGTH_SHORT).show();
                            folderPicker.updateFolders(folderPicker.currentDir.listFiles());
                        }
                        dialog.dismiss();
                        // Skips the shared toast below, which only the empty and invalid-name
                        // branches reach.
                        break;
                    }
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
