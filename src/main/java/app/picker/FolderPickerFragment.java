/*
 * Dialog fragment for browsing directories and picking one. The constructors seed the shared
 * folders list with root directories and give them display names in labels. onViewCreated sizes
 * the dialog window, finds the views, and attaches a FolderAdapter and click listeners built from
 * this fragment plus numeric codes. The adapter reads folders and labels directly, so
 * updateFolders refills the list in place and then notifies the adapter. The back, select and
 * create actions run in listener classes that read fields such as currentDir and backButton.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.to.sdcard.pro.R;

import app.listeners.DispatchClickListener;
import app.listeners.MultiActionClickListener;
import app.adapter.ItemClickListener;

import comparators.FileComparators;

import app.listener.ItemListener;

import storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This the java class for showing a FolderPickerDialog for selecting a specific folder.
 */

public class FolderPickerFragment extends DialogFragment {

    public static final int DEFAULT_ACTION = 0;

    public AppCompatImageButton backButton, createFolderButton;
    public TextView pathText;
    public RecyclerView folderList;
    public MaterialButton selectButton, cancelButton;
    public FolderAdapter folderAdapter;
    /**
     * Maps root directories to the names shown in place of their file names. The adapter checks it
     * for every row, and the constructors use its key set as the first folder list.
     */
    public final HashMap<File, String> labels = new HashMap<>();
    public final HashMap<File, File> parentDirs = new HashMap<>();
    public File currentDir;
    public FolderSelectedListener folderSelectedListener;
    public final ArrayList<File> folders = new ArrayList<>();
    public String currentPath = "/";

    /**
     * Creates a picker rooted at the internal storage and, if available, the SD card.
     */
    public FolderPickerFragment(Context context) {
        if (StorageUtil.isSdCardAvailable(context)) {
            File[] list = ContextCompat.getExternalFilesDirs(context, null);
            String primary = Environment.getExternalStorageDirectory().getAbsolutePath(), primaryPrefix = "",
                    secondaryPrefix = "";
            // Strips the external storage root from the primary app-specific directory to get the
            // per-app suffix. For example, /storage/emulated/0/Android/data/x/files under root
            // /storage/emulated/0 gives /Android/data/x/files.
            for (File file : list) {
                String absolutePath = file.getAbsolutePath();
                if (absolutePath.startsWith(primary)) {
                    primaryPrefix = file.getAbsolutePath().replaceAll(primary, "");
                    break;
                }
            }
            // Strips that suffix from the first app directory outside primary storage, leaving the
            // card's root. For example, /storage/ABCD-1234/Android/data/x/files becomes
            // /storage/ABCD-1234.
            for (File file : list) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.startsWith(primary)) {
                    secondaryPrefix = file.getAbsolutePath().replaceAll(primaryPrefix, "");
                    break;
                }
            }
            labels.put(new File(secondaryPrefix), "SD Card");
        }
        labels.put(Environment.getExternalStorageDirectory(), "Internal Storage");
        // HashMap key order is not preserved, so the sort alone decides the order of the starting
        // list.
        folders.addAll(labels.keySet());
        sortFolders(this.folders);
    }

    public FolderPickerFragment(Map<File, String> labels) {
        // Copies the caller's entries, so later changes to the caller's map are not seen here.
        this.labels.putAll(labels);
        folders.addAll(this.labels.keySet());
        sortFolders(this.folders);
    }

    /**
     * Without a context the SD card can't be detected, so only internal storage is offered.
     */
    public FolderPickerFragment() {
        labels.put(Environment.getExternalStorageDirectory(), "Internal Storage");
        folders.addAll(labels.keySet());
        sortFolders(this.folders);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_files_fragment, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        Dialog dialog = requireDialog();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Set the desired width and height for the dialog
        int dialogWidth = (int) (screenWidth * 0.9);
        int dialogHeight = (int) (screenHeight * 0.9);
        int maxWidth = 1800; // Set the maximum width

        // The window takes 90% of each screen dimension, with width capped at 1800 px. For
        // example, a 2560x1600 screen gives 2304 capped to 1800, by 1440.
        dialogWidth = Math.min(dialogWidth, maxWidth);

        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        createFolderButton = view.findViewById(R.id.iBtnCreateFolder);
        backButton = view.findViewById(R.id.iBtnBack);
        pathText = view.findViewById(R.id.tvPath);
        selectButton = view.findViewById(R.id.btnSelect);
        cancelButton = view.findViewById(R.id.btnCancel);
        folderList = view.findViewById(R.id.rvFiles);

        // The constructors have already filled folders and labels, so the root entries appear as
        // soon as the adapter is attached.
        folderList.setAdapter(folderAdapter = new FolderAdapter());

        folderAdapter.listener = new ItemListener(this, 8);

        cancelButton.setOnClickListener(new DialogButtonListener(this, 0));
        selectButton.setOnClickListener(new DispatchClickListener(this, 7));
        // FolderPickerDialog also clicks this button on a system back press, so this listener
        // serves both paths.
        backButton.setOnClickListener(new MultiActionClickListener(this, 6));
        createFolderButton.setOnClickListener(new DialogButtonListener(this, 1));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes a null context when no activity hosts the fragment. The custom dialog routes back presses to the back
        // button.
        return new FolderPickerDialog(this, getActivity(), getTheme());
    }

    /**
     * Sorts in place by FileComparators.DEFAULT_ORDER. The constructors and updateFolders both
     * call it before anything is shown.
     */
    public void sortFolders(List<File> list) {
        Collections.sort(list, FileComparators.DEFAULT_ORDER);
    }

    /**
     * Keeps only the entries that are directories. A null array, which File.listFiles returns for
     * a non-directory or on an I/O error, leaves the list empty.
     */
    public void updateFolders(File[] files) {
        folders.clear();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) folders.add(f);
            }
        }
        sortFolders(this.folders);
        // folderAdapter must exist, so this needs onViewCreated to have run.
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Handler set on the folder list adapter.
     */
    public interface FolderSelectionMarker {
    }

    public interface FolderSelectedListener {
        void onFolderSelected(File selectedFolder);
    }

    /**
     * A non-static inner class, so it reads the fragment's folders and labels directly. Its item
     * count always follows the list's current size.
     */
    public final class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public FolderSelectionMarker listener;

        @Override public int getItemCount() {
            return folders.size();
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_layout_select_folder, parent, false);
            return new FolderViewHolder(view);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder holder1 = (FolderViewHolder) holder;
            final File item = folders.get(position);
            // A label takes priority over the file name, so a root such as /storage/emulated/0
            // shows its label instead of 0.
            String label = labels.get(item);
            holder1.nameText.setText(label != null ? label : item.getName());
            // A fresh click listener is created on each bind with the bound File, so a recycled
            // row reports the folder it currently shows.
            holder1.layout.setOnClickListener(new ItemClickListener(this, item, 2));
        }

        // View holder object
        public final class FolderViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public View layout;

            /**
             * Looks up the name text and the clickable row once per holder, so binding doesn't
             * repeat findViewById.
             */
            public FolderViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvFileName);
                layout = itemView.findViewById(R.id.fileLayout);
            }
        }
    }
}
