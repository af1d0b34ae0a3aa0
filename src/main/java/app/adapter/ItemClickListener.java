/*
 * One click handler shared by three adapters, where type decides what the adapter and item are.
 * For transport rules it rebuilds the rule at the holder's current position and asks the owning
 * activity to show it in a dialog. For the file list it flips the row checkbox, records or drops
 * the row id, and sends a local broadcast "fs" or "fd". For the folder picker it enters the tapped
 * folder and updates the picker's path, buttons and listing. Each branch casts the adapter and
 * item, so they have to match type or a ClassCastException follows.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensario.apptosd.activities.AutoTransportActivity;

import app.listener.ItemListener;
import app.picker.FolderPickerFragment;
import app.transport.TransportRule;

import java.io.File;

public final class ItemClickListener implements View.OnClickListener {

    // Selects the adapter this listener serves: 0 transport rules, 1 file list, otherwise folder picker
    public final int type;

    public final RecyclerView.Adapter adapter;

    public final Object item;

    public ItemClickListener(RecyclerView.Adapter adapter, Object item, int type) {
        this.type = type;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                TransportRulesAdapter rulesAdapter = (TransportRulesAdapter) this.adapter;
                TransportRulesAdapter.RuleViewHolder holder = (TransportRulesAdapter.RuleViewHolder) this.item;
                // The position is read at click time, so it follows moves since bind. It is
                // NO_POSITION (-1) while the row is being removed.
                int position = holder.getAdapterPosition();
                TransportRule rule = TransportRule.fromCursor(rulesAdapter.cursor, position);
                TransportRulesAdapter.RuleListener listener = rulesAdapter.listener;
                if (listener != null) {
                    ((AutoTransportActivity) ((ItemListener) listener).owner).showRuleDialog(rule);
                }
                return;
            }
            case 1: {
                FileListAdapter fileAdapter = (FileListAdapter) this.adapter;
                FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder) this.item;
                int position = holder.getAdapterPosition();
                // Moved first so both branches read column 0 of the clicked row.
                fileAdapter.cursor.moveToPosition(position);
                CompoundButton checkBox = holder.checkBox;
                checkBox.setChecked(!checkBox.isChecked());
                // The broadcast carries no extras; receivers learn only whether a row was ticked
                // or unticked.
                Intent intent = new Intent();
                if (holder.checkBox.isChecked()) {
                    intent.setAction("fs");
                    // Selection maps the cursor's column 0 value (the id) to itself. Unticking
                    // removes that key.
                    fileAdapter.selectedIds.put(fileAdapter.cursor.getInt(0), fileAdapter.cursor.getInt(0));
                } else {
                    intent.setAction("fd");
                    fileAdapter.selectedIds.remove(Integer.valueOf(fileAdapter.cursor.getInt(0)));
                }
                LocalBroadcastManager.getInstance(fileAdapter.context).sendBroadcast(intent);
                return;
            }
            default: {
                FolderPickerFragment.FolderAdapter folderAdapter = (FolderPickerFragment.FolderAdapter) this.adapter;
                File folder = (File) this.item;
                FolderPickerFragment.FolderSelectionMarker listener = folderAdapter.listener;
                if (listener != null) {
                    FolderPickerFragment picker = (FolderPickerFragment) ((ItemListener) listener).owner;
                    // Records the directory the folder was entered from.
                    picker.parentDirs.put(folder, picker.currentDir);
                    String displayName = picker.labels.get(folder);
                    // A label for the folder, if one exists, replaces its file name in the
                    // breadcrumb. For example, currentPath "Storage/" plus an unlabelled folder
                    // "Music" gives "Storage/Music/".
                    String path = picker.currentPath = picker.currentPath
                            + (displayName == null ? folder.getName() : displayName) + "/";
                    picker.pathText.setText(path);
                    // Both buttons become fully opaque once the picker has entered a folder.
                    picker.backButton.setAlpha(1.0F);
                    picker.createFolderButton.setAlpha(1.0F);
                    picker.currentDir = folder;
                    // listFiles returns null for a folder it cannot read, and updateFolders
                    // receives that value unchanged.
                    picker.updateFolders(folder.listFiles());
                }
                return;
            }
        }
    }
}
