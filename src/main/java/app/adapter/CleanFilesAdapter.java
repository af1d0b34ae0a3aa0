/*
 * Binds rows of a cursor of scanned files into a checkable list for one cleaner category. It picks
 * a category icon once at construction and a per-row thumbnail at bind time. Selection lives in
 * `selected`, keyed by adapter position. toggleSelection updates that map and, when a listener is
 * set, recomputes the owning activity's selected count and size. The row listeners
 * (CheckToggleListener, OpenFileClickListener, ShowMoveTargetListener) call back into this adapter
 * with the position captured at bind, so the cursor has to keep the row order it had when the rows
 * were bound.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import app.base.SizeFormatter;
import app.listener.ItemListener;
import app.types.FileCategory;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity.SourceType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

public final class CleanFilesAdapter extends RecyclerView.Adapter<CleanFilesAdapter.FileViewHolder> {

    public final CleanStorageActivity.SourceType source;
    public final Context context;
    public final PackageManager packageManager;
    /**
     * Maps an adapter position to the selected file's path. Whether a key is present is what marks
     * a row as checked when it is rebound.
     */
    public final HashMap<Integer, String> selected = new HashMap<>();
    /**
     * When set, it has to be an ItemListener whose owner is a CleanStorageActivity, because
     * toggleSelection casts it that way.
     */
    public FileListener listener;
    /**
     * Columns read: 1 is the name, 2 is the path passed to file loading, 3 is the folder text
     * shown, 4 is the size, and 5 is a FileCategory ordinal.
     */
    public Cursor cursor;

    /**
     * Shared by every Glide load in bindIcon.
     */
    public final RequestOptions requestOptions;

    /**
     * Category icon, set once in the constructor. It is used as the inflate-time image and as the
     * placeholder for APK icons.
     */
    public int iconRes;

    public CleanFilesAdapter(Context context, CleanStorageActivity.SourceType source, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.source = source;

        // Glide's frame() takes microseconds, so video thumbnails are taken from the frame 10
        // seconds in.
        requestOptions = new RequestOptions().frame(10_000_000L);

        packageManager = context.getPackageManager();

        // A source not listed here leaves iconRes at its default of 0.
        switch (source) {
            case SOURCE_APK: iconRes = R.drawable.file_apk; break;
            case SOURCE_VIDEO: iconRes = R.drawable.file_video; break;
            case SOURCE_IMAGE: iconRes = R.drawable.file_image; break;
            case SOURCE_AUDIO: iconRes = R.drawable.file_audio; break;
            case SOURCE_DOCUMENT: iconRes = R.drawable.file_document; break;
            case SOURCE_COMPRESSED: iconRes = R.drawable.file_compressed; break;
            case SOURCE_UNKNOWN: iconRes = R.drawable.file_unknown; break;
            case SOURCE_DUPLICATE: iconRes = R.drawable.ic_duplicate; break;
            case SOURCE_EMPTY_FILES: iconRes = R.drawable.ic_file_small; break;
            case SOURCE_EMPTY_FOLDERS: iconRes = R.drawable.ic_empty_folder; break;
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rv_layout_clean_files, parent, false);

        // Empty files and folders hide the size line. Duplicates tint the path text, which for
        // them opens the copy picker.
        if (source == SourceType.SOURCE_EMPTY_FOLDERS || source == SourceType.SOURCE_EMPTY_FILES) {
            view.findViewById(R.id.tvFileSize).setVisibility(View.GONE);
        } else if (source == SourceType.SOURCE_DUPLICATE) {
            ((TextView) view.findViewById(R.id.tvFilePath)).setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        }

        ((ImageView) view.findViewById(R.id.iconIV)).setImageResource(iconRes);
        // The category icon was already set on the inflated view, so the row shows something
        // before bindIcon runs.
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The shared cursor is repositioned before every column read, because toggleSelection and
        // other callers move it too.
        cursor.moveToPosition(position);

        holder.nameView.setText(cursor.getString(1));
        holder.pathView.setText(cursor.getString(3));
        holder.sizeView.setText(SizeFormatter.format(cursor.getLong(4)));
        // A recycled view keeps the previous row's checkbox state, so the tick is rebuilt from the
        // selected map.
        holder.checkBox.setChecked(selected.get(position) != null);

        // Duplicate lists mix categories, so the icon type is guessed from the column 2 path. The
        // order is: ".apk" first, then the MIME prefix, then the document and archive regexes from
        // resources, each matched against the whole path. A path with no dot or no known MIME type
        // stays SOURCE_UNKNOWN. For example, ".../a.png" guesses image/png and binds as
        // SOURCE_IMAGE.
        if (source == SourceType.SOURCE_DUPLICATE) {
            String path = cursor.getString(2);
            SourceType type = SourceType.SOURCE_UNKNOWN;
            try {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                if (mimeType != null && path.contains(".")) {
                    if (path.endsWith(".apk")) {
                        type = SourceType.SOURCE_APK;
                    } else if (mimeType.startsWith("image")) {
                        type = SourceType.SOURCE_IMAGE;
                    } else if (mimeType.startsWith("video")) {
                        type = SourceType.SOURCE_VIDEO;
                    } else if (mimeType.startsWith("audio")) {
                        type = SourceType.SOURCE_AUDIO;
                    } else if (path.matches(context.getString(R.string.documentExtensions))) {
                        type = SourceType.SOURCE_DOCUMENT;
                    } else if (path.matches(context.getString(R.string.zipExtensions))) {
                        type = SourceType.SOURCE_COMPRESSED;
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                // keep SOURCE_UNKNOWN for names that cannot be parsed
            }

            bindIcon(holder, cursor, type);

            // Only duplicate rows make the path text clickable, to choose which copy the row
            // refers to.
            holder.pathView.setOnClickListener(new ShowMoveTargetListener(this, holder, position));
        } else  {
            bindIcon(holder, cursor, source);
        }

        // Tapping the icon opens the file, and tapping the rest of the row toggles it. Both
        // listeners keep the position from this bind.
        holder.iconView.setOnClickListener(new OpenFileClickListener(this, holder, position));
        holder.layout.setOnClickListener(new CheckToggleListener(this, holder, position));
    }

    /**
     * APK icons come from the archive's package info, and videos and images get Glide thumbnails
     * with placeholders. Every other type gets a static icon chosen from the row's column 5
     * category.
     */
    public void bindIcon(FileViewHolder holder, Cursor cursor, SourceType type) {
        RequestOptions requestOptions = this.requestOptions;

        switch (type) {
            case SOURCE_APK:
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                        cursor.getString(2), PackageManager.GET_ACTIVITIES);
                // getPackageArchiveInfo yields null for an archive it cannot parse, and that case
                // falls back to the generic APK icon.
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                    // loadIcon reads the icon on the calling thread before Glide receives the
                    // ready Drawable.
                    Glide.with(context).asDrawable()
                            .load(applicationInfo.loadIcon(packageManager))
                            .apply(requestOptions)
                            .placeholder(iconRes)
                            .into(holder.iconView);
                } else {
                    holder.iconView.setImageResource(R.drawable.file_apk);
                }

                break;
            case SOURCE_VIDEO:
                Glide.with(context)
                        .asDrawable()
                        .load(new File(cursor.getString(2)))
                        .apply(requestOptions)
                        .placeholder(R.drawable.file_video)
                        .into(holder.iconView);
                break;
            case SOURCE_IMAGE:
                Glide.with(context)
                        .asDrawable()
                        .load(new File(cursor.getString(2)))
                        .apply(requestOptions)
                        .placeholder(R.drawable.file_image)
                        .into(holder.iconView);
                break;
            default:
                // Column 5 has to hold a valid FileCategory ordinal, or the array lookup throws
                // ArrayIndexOutOfBoundsException.
                holder.iconView.setImageResource(SizeFormatter.iconForType(FileCategory.values()[cursor.getInt(5)]));
        }
    }

    /**
     * Flips the checkbox, then records or drops the position. The stored path comes from the row's
     * text views, not from the cursor. With a listener set, the count is taken from the map size,
     * and the row's column 4 size is added or subtracted. For example, a selectedSize of 300 with
     * a 120-size row ticked becomes 420, and unticking that row returns it to 300. Select-all is
     * ticked only when the count equals totalCount.
     */
    public void toggleSelection(FileViewHolder holder, int position) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            cursor.moveToPosition(position);
            selected.put(position, getFilePath(holder));
        } else {
            selected.remove(Integer.valueOf(position));
        }

        FileListener listener = this.listener;
        if (listener != null) {
            boolean checked = holder.checkBox.isChecked();
            // The count is read from activity.adapter.selected and the size from activity.cursor,
            // so both have to describe the same rows as this adapter.
            CleanStorageActivity activity = (CleanStorageActivity) ((ItemListener) listener).owner;
            activity.selectedCount = activity.adapter.selected.size();
            activity.cursor.moveToPosition(position);
            long selectedSize = activity.selectedSize;
            if (checked) {
                activity.selectedSize = activity.cursor.getLong(4) + selectedSize;
            } else {
                activity.selectedSize = selectedSize - activity.cursor.getLong(4);
            }
            activity.selectAllCheckBox.setChecked(activity.selectedCount == activity.totalCount);
            activity.updateSubtitle();
        }
    }

    /**
     * Joins the displayed folder and name. FolderPickListener rewrites the folder text, so for
     * duplicates this gives the copy that was last picked.
     */
    public String getFilePath(FileViewHolder holder) {
        return holder.pathView.getText() +
                File.separator + holder.nameView.getText();
    }

    @Override
    public int getItemCount() {
        // There is no null guard here, so the cursor must be set before the list asks for its
        // size.
        return cursor.getCount();
    }


    /**
     * Empty marker; toggleSelection only checks it for null and casts it to ItemListener.
     */
    public interface FileListener {
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no findViewById calls.
     */
    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView pathView;
        public TextView sizeView;
        public ImageView iconView;
        public MaterialCheckBox checkBox;
        public LinearLayout layout;

        public FileViewHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.tvFileSize);
            nameView = itemView.findViewById(R.id.tvFileName);
            pathView = itemView.findViewById(R.id.tvFilePath);
            iconView = itemView.findViewById(R.id.iconIV);
            layout = itemView.findViewById(R.id.fileLayout);
            checkBox = itemView.findViewById(R.id.mcbFile);
        }
    }
}
