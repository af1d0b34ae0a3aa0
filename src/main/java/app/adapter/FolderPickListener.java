/*
 * Handles a choice in the duplicate-copies dialog. It moves the query cursor to the chosen record
 * and shows that copy's folder and size in the row. If the row is already selected, it replaces
 * the stored path with the record's column 2 value. An unselected row only changes its display,
 * then the dialog closes.
 */
package app.adapter;

import android.content.DialogInterface;
import android.database.Cursor;

import app.base.SizeFormatter;

public final class FolderPickListener implements DialogInterface.OnClickListener {

    public final CleanFilesAdapter adapter;

    public final Cursor cursor;

    public final CleanFilesAdapter.FileViewHolder holder;

    public final int itemPos;

    public FolderPickListener(CleanFilesAdapter cleanFilesAdapter, Cursor cursor, CleanFilesAdapter.FileViewHolder fileViewHolder, int i) {
        this.adapter = cleanFilesAdapter;
        this.cursor = cursor;
        this.holder = fileViewHolder;
        this.itemPos = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        // The dialog's item index equals the cursor row, because ShowMoveTargetListener built the
        // items in cursor order.
        cursor.moveToPosition(position);

        holder.pathView.setText(cursor.getString(3));
        holder.sizeView.setText(SizeFormatter.format(cursor.getLong(4)));

        if (adapter.selected.get(itemPos) != null)
            adapter.selected.put(itemPos, cursor.getString(2));

        dialogInterface.dismiss();
    }
}
