/*
 * Path-text tap handler for duplicate rows. It queries FilesTable for every record with the row's
 * displayed name and lists their column 2 paths in a single-choice dialog, with the row's current
 * path pre-checked. The query cursor goes to FolderPickListener, which reads the chosen record
 * when an item is picked.
 */
package app.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.to.sdcard.pro.R;

import db.FileDbHelper;
import app.listeners.DialogDismissListener;

public final class ShowMoveTargetListener implements View.OnClickListener {

    public final CleanFilesAdapter adapter;

    public final CleanFilesAdapter.FileViewHolder holder;

    public final int position;

    public ShowMoveTargetListener(CleanFilesAdapter cleanFilesAdapter, CleanFilesAdapter.FileViewHolder fileViewHolder, int i) {
        this.adapter = cleanFilesAdapter;
        this.holder = fileViewHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {

        SQLiteOpenHelper databaseHelper = FileDbHelper.getInstance(adapter.context);
        String name = holder.nameView.getText().toString();
        // Matches on the name alone, so same-named files from any folder are listed together.
        Cursor allData = databaseHelper.getReadableDatabase().rawQuery(
                "select * from FilesTable where f_name = ?", new String[]{name});

        int dataCount = allData.getCount();
        CharSequence[] items = new CharSequence[dataCount];

        String source = adapter.getFilePath(holder);
        // Stays 0 when no path matches, which pre-checks the first copy. The comparison ignores
        // case, so "/a/X.jpg" matches "/A/x.jpg".
        int checkedItems = 0;
        for (int i = 0; i < dataCount; i++) {
            allData.moveToPosition(i);
            items[i] = allData.getString(2);

            if (source.equalsIgnoreCase(items[i].toString())) checkedItems = i;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(adapter.context);
        String title = adapter.context.getString(R.string.select_file_to_move);
        builder.setTitle(title);
        FolderPickListener listener = new FolderPickListener(adapter, allData, holder, position);
        // single-choice list of all copies of this file
        builder.setSingleChoiceItems(items, checkedItems, listener);
        builder.setOnDismissListener(DialogDismissListener.INSTANCE);
        builder.show();
    }
}
