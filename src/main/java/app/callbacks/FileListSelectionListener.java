package app.callbacks;

import android.widget.TextView;

import app.picker.FolderPickerFragment;

import com.rensario.apptosd.activities.MoveFilesActivity;

import java.io.File;
import java.util.List;

/**
 * Receives the folder chosen in a folder picker. Kind 3 writes its path into a text view and
 * closes the picker; kind 4 checks the space and moves the selected files of the move screen.
 */
public class FileListSelectionListener implements FolderPickerFragment.FolderSelectedListener {

    public final int kind;
    public final Object first, second;

    public FileListSelectionListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFolderSelected(File selectedFolder) {
        switch (kind) {
            case 3:
                ((TextView) first).setText(selectedFolder.getAbsolutePath());
                ((FolderPickerFragment) second).dismiss();
                break;
            default:
                // Dismisses the activity's picker itself when there is room for the move.
                MoveFilesActivity.checkSpaceAndMove((MoveFilesActivity) first, (List<Integer>) second, selectedFolder);
                break;
        }
    }
}
