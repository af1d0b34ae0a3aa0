package app.callbacks;

import android.widget.TextView;

import app.picker.FolderPickerFragment;

/** Writes the chosen folder's path into a text view and closes the picker (kind 3). */
public class PathTextUpdater extends FileListSelectionListener {

    public PathTextUpdater(TextView textView, FolderPickerFragment picker) {
        super(textView, picker, 3);
    }
}
