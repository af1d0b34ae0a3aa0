/*
 * Shows one category of scanned files as a grid backed by a FilesTable cursor. The activity calls
 * setActive to query or requery the cursor. Binding then reads the row at each position, restores
 * its check box from selectedIds, and wires two actions: a tap goes to ItemClickListener, and a
 * long press hands the file path and position to MoveFilesTabListener. Until the first setActive
 * the grid is empty.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.SizeFormatter;
import app.listeners.MoveFilesTabListener;
import app.to.sdcard.pro.R;
import app.types.FileCategory;

import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity;
import com.rensario.apptosd.activities.MoveFilesActivity;

import java.io.File;
import java.util.HashMap;

import db.FileDbHelper;

/**
 * The file grid of one move-files tab: the FilesTable rows of one FileCategory (mode 1..7 =
 * ordinal + 1). A tap toggles a file; a long press opens it. The selection maps each selected
 * row's id to itself.
 */
public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    public final Context context;
    public final int columnWidth;
    public final FileCategory category;
    public final HashMap<Integer, Integer> selectedIds = new HashMap<>();
    public final SizeFormatter.FileItemListener fileListener;
    public Cursor cursor;

    public FileListAdapter(Activity activity, int columnWidth, int mode) {
        this.context = activity;
        this.columnWidth = columnWidth;
        // mode must lie in 1..FileCategory.values().length. For example, mode 5 selects the fifth
        // constant, and anything outside that range throws ArrayIndexOutOfBoundsException.
        this.category = FileCategory.values()[mode - 1];
        // The activity must be a MoveFilesActivity, or this cast throws.
        this.fileListener = new MoveFilesTabListener((MoveFilesActivity) activity);
    }

    /**
     * Reads this category's rows from FilesTable: with true once the scan has filled it, with
     * false each time the screen is shown again.
     */
    public void setActive(boolean active) {
        Cursor old = cursor;
        // The source type is named after the category, so IMAGE becomes SOURCE_IMAGE. valueOf
        // throws if SourceType has no constant of that name.
        cursor = FileDbHelper.getInstance(context).queryFiles(CleanStorageActivity.SourceType.valueOf("SOURCE_" + category.name()));
        // The old cursor is closed only after the new one has replaced it, so the adapter never
        // holds a closed cursor.
        if (old != null) old.close();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_layout_move_file, parent, false);
        // Every cell gets the same column width. The icon depends only on the category, which
        // every row shares, so it is set once per holder rather than on each bind.
        view.getLayoutParams().width = columnWidth;
        ((ImageView) view.findViewById(R.id.ivFileIcon)).setImageResource(SizeFormatter.iconForType(category));
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // Columns read here are 0 for the id, 1 for the name and 4 for the size in bytes. The long
        // press reads column 2, the path.
        cursor.moveToPosition(position);
        holder.nameView.setText(cursor.getString(1));
        holder.sizeView.setText(SizeFormatter.format(cursor.getLong(4)));
        // Holders are reused, so the box is restored from the selection.
        holder.checkBox.setChecked(selectedIds.containsKey(cursor.getInt(0)));
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder, 1));
        holder.itemView.setOnLongClickListener(v -> {
            // The position is taken at press time because the row may have moved since it was
            // bound. The cursor is moved again because later binds leave it elsewhere.
            int at = holder.getAdapterPosition();
            cursor.moveToPosition(at);
            fileListener.onFileClick(new File(cursor.getString(2)), at);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setActive has supplied a cursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public final CompoundButton checkBox;
        public final TextView nameView, sizeView;

        public FileViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.mcbFile);
            nameView = view.findViewById(R.id.tvFileName);
            sizeView = view.findViewById(R.id.tvFileSize);
        }
    }
}
