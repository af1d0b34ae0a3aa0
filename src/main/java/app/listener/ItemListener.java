package app.listener;

import app.adapter.CleanFilesAdapter;
import app.adapter.TransportRulesAdapter;
import app.picker.FolderPickerFragment;

/** Holds the screen (or dialog) that a list's rows report to; the kind only tells the owners apart. */
public class ItemListener implements TransportRulesAdapter.RuleListener, CleanFilesAdapter.FileListener, FolderPickerFragment.FolderSelectionMarker {
    public final Object owner;

    public ItemListener(Object owner, int kind) {
        this.owner = owner;
    }
}
