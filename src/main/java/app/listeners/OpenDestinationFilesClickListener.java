/*
 * Opens a folder picker over AutoTransportActivity and routes the chosen folder to
 * FileListSelectionListener kind 3, built with the given text view and the picker.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.callbacks.FileListSelectionListener;
import app.picker.FolderPickerFragment;

import com.rensario.apptosd.activities.AutoTransportActivity;

public final class OpenDestinationFilesClickListener implements View.OnClickListener {

    public final AutoTransportActivity activity;
    public final TextView textView;

    public OpenDestinationFilesClickListener(AutoTransportActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        FolderPickerFragment picker = new FolderPickerFragment(activity);
        // The listener is set before show(), so it is in place when the picker first reports a
        // folder.
        picker.folderSelectedListener = new FileListSelectionListener(textView, picker, 3);
        picker.show(activity.getSupportFragmentManager(), "SelectFilesDialogFragment");
    }

}
