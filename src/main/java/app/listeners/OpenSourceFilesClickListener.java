/*
 * Opens a folder picker over AutoTransportActivity and hands the chosen folder to PathTextUpdater,
 * built with the given text view and the picker.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.callbacks.PathTextUpdater;
import app.picker.FolderPickerFragment;

import com.rensario.apptosd.activities.AutoTransportActivity;

public final class OpenSourceFilesClickListener implements View.OnClickListener {

    public final AutoTransportActivity activity;
    public final TextView textView;

    public OpenSourceFilesClickListener(AutoTransportActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        FolderPickerFragment picker = new FolderPickerFragment(activity);
        // Wired before show(), so the callback exists when the picker first reports a folder.
        picker.folderSelectedListener = new PathTextUpdater(textView, picker);
        picker.show(activity.getSupportFragmentManager(), "SelectFilesDialogFragment");
    }
}
