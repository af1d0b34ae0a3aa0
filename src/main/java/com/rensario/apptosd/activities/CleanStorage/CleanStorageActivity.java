/*
 * Lists the cached files of one category, chosen by the "action" extra, and lets the user select
 * files and delete them. onCreate asks FileDbHelper for a cursor and a total size for that
 * category, hands the cursor to a CleanFilesAdapter, and attaches numbered listeners to the list,
 * the select-all box and the delete button. The public selectedCount and selectedSize fields start
 * at zero, and updateSubtitle turns them into the toolbar subtitle and the delete button's enabled
 * state. The activity owns the cursor and closes it in onDestroy.
 */
package com.rensario.apptosd.activities.CleanStorage;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import app.adapter.CleanFilesAdapter;
import app.to.sdcard.pro.R;
import app.base.BaseActivity;
import app.base.SizeFormatter;
import app.listener.ItemListener;
import db.FileDbHelper;
import app.listeners.DispatchClickListener;
import app.listeners.MultiActionClickListener;

import java.util.Locale;

public class CleanStorageActivity extends BaseActivity {

    /**
     * The caller passes one of these constants as the "action" extra, and the same value selects
     * the rows and sizes in FileDbHelper. Java enums are Serializable, so the value can be read
     * back with getSerializableExtra.
     */
    public enum SourceType {SOURCE_APK, SOURCE_AUDIO, SOURCE_COMPRESSED, SOURCE_DOCUMENT, SOURCE_IMAGE, SOURCE_VIDEO, SOURCE_UNKNOWN, SOURCE_DUPLICATE, SOURCE_EMPTY_FOLDERS, SOURCE_EMPTY_FILES};

    public final static int DEFAULT_VALUE = 0;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public MaterialCheckBox selectAllCheckBox;
    public MaterialButton deleteButton;

    public FileDbHelper fileCache;
    public SourceType action;
    public Cursor cursor;

    public CleanFilesAdapter adapter;

    /**
     * totalSize and totalCount are set once in onCreate. The selected values start at zero and are
     * only read here, by updateSubtitle.
     */
    public long totalSize = 0, selectedSize = 0;
    public int totalCount = 0, selectedCount = 0;

    //#############################################################################//
    //#                              ACTIVITY LIFECYCLE                           #//
    //#############################################################################//

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_storage);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "title" extra is a string resource id, not text, and falls back to the app name when
        // it is missing.
        toolbar.setTitle(getIntent().getIntExtra("title", R.string.app_name));
        toolbar.setSubtitle(getIntent().getStringExtra("subtitle"));

        action = (SourceType) getIntent().getSerializableExtra("action");

        fileCache = FileDbHelper.getInstance(this);
        cursor = fileCache.queryFiles(action);
        totalSize = fileCache.sizeOf(action);
        // The total count comes from the row count of the cursor the list shows, so the header and
        // the list agree.
        totalCount = cursor.getCount();

        // The button has to be found before updateSubtitle runs, because that method enables or
        // disables it. The call also overwrites the subtitle set from the extra above.
        deleteButton = findViewById(R.id.btnDeleteFiles);
        updateSubtitle();

        recyclerView = findViewById(R.id.rvFiles);
        selectAllCheckBox = findViewById(R.id.mcbSelectAll);

        // The adapter reads the same cursor that onDestroy closes, so the cursor stays open for
        // the life of the activity.
        adapter = new CleanFilesAdapter(this, action, cursor);
        recyclerView.setAdapter(adapter);
        adapter.listener = new ItemListener(this, 7);

        // Single click listener for the select all checkbox
        selectAllCheckBox.setOnClickListener(new DispatchClickListener(this, 2));

        // Single click listener for the delete button
        deleteButton.setOnClickListener(new MultiActionClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        // The cursor is closed before super.onDestroy tears the activity down.
        cursor.close();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //#############################################################################//
    //#                              DEEP-COMMON LOGIC                            #//
    //#############################################################################//

    public final void updateSubtitle() {
        // Delete is only enabled while at least one item is selected.
        deleteButton.setEnabled(selectedCount != 0);

        // Empty files, empty folders and duplicates show counts only, while every other category
        // also shows sizes. For example, with 12 files and 3 selected the subtitle is "3/12 files"
        // for these three categories, and otherwise "3/12 files, " followed by the formatted
        // selected size, a slash and the formatted total size.
        if (action == SourceType.SOURCE_EMPTY_FILES || action == SourceType.SOURCE_EMPTY_FOLDERS
                || action == SourceType.SOURCE_DUPLICATE) {
            if (selectedCount == 0) {
                toolbar.setSubtitle(String.format(Locale.getDefault(), "%d files", totalCount));
            } else {
                toolbar.setSubtitle(String.format(Locale.getDefault(), "%d/%d files", selectedCount, totalCount));
            }
        } else {
            if (selectedCount == 0) {
                toolbar.setSubtitle(String.format(Locale.getDefault(), "%d files, %s",
                        totalCount, SizeFormatter.format(totalSize)));
            } else {
                toolbar.setSubtitle(String.format(Locale.getDefault(), "%d/%d files, %s/%s",
                        selectedCount, totalCount, SizeFormatter.format(selectedSize), SizeFormatter.format(totalSize)));
            }
        }
    }
}
