/*
 * Shows the files found on storage in seven tabbed lists, lets the user select files and pick a
 * destination folder, and starts the move once space is confirmed. onCreate starts a FileScanTask
 * thread, builds the pager and tabs, and registers FileCountReceiver for the "fs" and "fd" local
 * broadcasts. That receiver keeps selectedCount, the move button label and the select-all box in
 * step with the selection. checkSpaceAndMove compares the destination's free space with the
 * largest selected file, then clears every selection and hands the ids to MoveFilesService.
 * onDestroy unregisters the receiver, clears the service listener and interrupts the scan thread
 * if it is still running.
 */
package com.rensario.apptosd.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import app.to.sdcard.pro.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.rensario.apptosd.customs.RHSLinearProgressView;
import com.rensario.apptosd.services.MoveFilesService;

import storage.StorageUtil;

import app.listeners.ToggleAndActionClickListener;
import app.listeners.MoveFilesTabListener;
import app.listeners.ProgressHolder;
import app.listeners.DispatchClickListener;
import listeners.FileTypeTabSelectedListener;
import listeners.FilesPageChangeCallback;

import java.io.File;
import java.util.List;
import java.util.Locale;

import adapter.FileTypePagerAdapter;

import app.picker.FilesFragment;
import app.picker.FolderPickerFragment;

import app.base.BaseActivity;
import app.base.RatingDialog;
import app.helpers.FileHelper;

import db.FileDbHelper;

import tasks.FileScanTask;

public class MoveFilesActivity extends BaseActivity {

    public Toolbar toolbar;
    public FolderPickerFragment folderPicker;
    public MaterialButton moveButton;
    public MaterialCheckBox selectAllBox;
    public ViewPager2 filesPager;
    public FileTypePagerAdapter pagerAdapter;
    /**
     * One list per file type, created in onCreate and added to the pager in a fixed order; each
     * gets its own numeric argument.
     */
    public FilesFragment apkList, audioList, imageList, videoList, documentList, compressedList, unknownList;
    public TabLayout fileTypeTabs;
    /**
     * Running total of selected files across all tabs, changed only by FileCountReceiver and never
     * left below zero.
     */
    public int selectedCount = 0;
    public FileCountReceiver countReceiver = new FileCountReceiver();
    public RHSLinearProgressView progressView;
    public FileDbHelper dbHelper;
    public View progressContainer;
    public TextView scanStatusView;
    public TextView scanProgressView;
    /**
     * Handler bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public FileHelper fileHelper = new FileHelper();
    public Thread scanThread;
    public static final int defaultFlag = 0;
    /**
     * The list whose all-selected state FileCountReceiver copies into selectAllBox after each
     * count change.
     */
    public FilesFragment currentList = apkList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_files);
        // Setting toolbars to support actionbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RatingDialog rd = new RatingDialog(this);
        rd.show(this);
        // Get progress views and file paths
        progressView = findViewById(R.id.rlpLoadingProgress);
        progressContainer = findViewById(R.id.internalProgressContainer);
        scanStatusView = findViewById(R.id.tvScanStatus);
        scanProgressView = findViewById(R.id.tvScanProgress);
        dbHelper = FileDbHelper.getInstance(this);
        progressView.setOnProgressChangedListener(new ProgressHolder(this));
        // Scans the external storage directory and the path from StorageUtil off the UI thread;
        // the thread is kept so onDestroy can interrupt it.
        scanThread = new Thread(new FileScanTask(this, Environment.getExternalStorageDirectory(), new File(StorageUtil.getStoragePath(this)), 2));
        scanThread.start();
        fileTypeTabs = findViewById(R.id.tlFileType);
        filesPager = findViewById(R.id.vp2Files);
        pagerAdapter = new FileTypePagerAdapter(this);
        filesPager.setAdapter(pagerAdapter);
        // The pager's first child is its internal RecyclerView; turning off its overscroll removes
        // the edge glow.
        filesPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        TabLayoutMediator tabGroup = new TabLayoutMediator(fileTypeTabs, filesPager, new MoveFilesTabListener(this));
        tabGroup.attach();
        fileTypeTabs.addOnTabSelectedListener(new FileTypeTabSelectedListener(this));
        filesPager.registerOnPageChangeCallback(new FilesPageChangeCallback(this));
        // A limit of 10 is more than the seven pages, so every page stays created and keeps its
        // selection when the user switches tabs.
        filesPager.setOffscreenPageLimit(10);
        apkList = new FilesFragment(1);
        audioList = new FilesFragment(2);
        imageList = new FilesFragment(5);
        videoList = new FilesFragment(7);
        documentList = new FilesFragment(4);
        compressedList = new FilesFragment(3);
        unknownList = new FilesFragment(6);
        // The order of these addPage calls sets the tab order: apk, audio, image, video, document,
        // compressed, unknown.
        pagerAdapter.addPage(R.drawable.move_apk, getString(R.string.apk_files), apkList);
        pagerAdapter.addPage(R.drawable.move_audio, getString(R.string.audio_files), audioList);
        pagerAdapter.addPage(R.drawable.move_image, getString(R.string.image_files), imageList);
        pagerAdapter.addPage(R.drawable.move_video, getString(R.string.video_files), videoList);
        pagerAdapter.addPage(R.drawable.move_document, getString(R.string.document_files), documentList);
        pagerAdapter.addPage(R.drawable.move_compressed, getString(R.string.compressed_files), compressedList);
        pagerAdapter.addPage(R.drawable.move_unknown, getString(R.string.unknown_files), unknownList);
        moveButton = findViewById(R.id.btnMoveFiles);
        selectAllBox = findViewById(R.id.mcbSelectAll);
        // Only "fs" and "fd" broadcasts reach countReceiver; the first raises the count and the
        // second lowers it.
        IntentFilter countPosFilter = new IntentFilter();
        countPosFilter.addAction("fs");
        countPosFilter.addAction("fd");
        // Register the count receiver with the local broadcast manager
        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, countPosFilter);
        selectAllBox.setOnClickListener(new ToggleAndActionClickListener(this, 3));
        moveButton.setOnClickListener(new DispatchClickListener(this, 4));
    }
    public static void checkSpaceAndMove(MoveFilesActivity activity, List<Integer> selectedFiles, File destination) {
        // Free space is available blocks times block size, for example 1000 blocks of 4096 bytes
        // gives 4,096,000 bytes.
        StatFs stat = new StatFs(destination.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long destinationAvailableSpace = availableBlocks * blockSize;
        StringBuilder ids = new StringBuilder();
        for(int id : selectedFiles) {
            ids.append(id).append(",");
        }
        // Drops the trailing comma, so ids 3 and 7 become "3,7" for the IN clause and for the
        // service extra.
        ids.setLength(ids.length() - 1);
        // MAX(f_size) returns the largest single selected file, not the total of all of them.
        Cursor cursor = activity.dbHelper.getReadableDatabase().rawQuery("select MAX(f_size) from FilesTable where id IN (" + ids.toString() + ")", null);
        cursor.moveToFirst();
        long space = cursor.getLong(0);
        cursor.close();
        long Bytes = 1024 * 1024;
        // The destination needs room for that largest file plus 20 MiB; with a 50 MiB largest
        // file, at least 70 MiB must be free.
        if(destinationAvailableSpace >= (space + (20 * Bytes))) {
            // Before the move starts, the picker is closed, select-all is unticked and every
            // list's selection is cleared.
            activity.folderPicker.dismiss();
            activity.selectAllBox.setChecked(false);
            activity.apkList.clearSelection();
            activity.imageList.clearSelection();
            activity.audioList.clearSelection();
            activity.videoList.clearSelection();
            activity.documentList.clearSelection();
            activity.compressedList.clearSelection();
            activity.unknownList.clearSelection();
            activity.startActivity(new Intent(activity, MoveProgressActivity.class));
            // The service gets action "amf", the comma-separated ids under "ef" and the
            // destination's absolute path under "ed".
            Intent move = new Intent(activity, MoveFilesService.class);
            move.setAction("amf");
            move.putExtra("ef", ids.toString());
            move.putExtra("ed", destination.getAbsolutePath());
            activity.startService(move);
        } else {
            Toast.makeText(activity, activity.getString(R.string.not_enough_space), Toast.LENGTH_LONG).show();
        }
    }
    private class FileCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no "fc" extra counts as one file.
            int fileCount = intent.getIntExtra("fc", 1);
            if(intent.getAction().equals("fs")) {
                selectedCount = selectedCount + fileCount;
            } else if(intent.getAction().equals("fd")) {
                selectedCount = selectedCount - fileCount;
            }
            if(selectedCount < 0)
                selectedCount = 0;
            // With three selected the button reads the move_files text followed by " (3)" and is
            // enabled; at zero it shows the plain text and is disabled.
            if(selectedCount > 0) {
                moveButton.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.move_files), selectedCount));
                moveButton.setEnabled(true);
            } else {
                moveButton.setText(R.string.move_files);
                moveButton.setEnabled(false);
            }
            selectAllBox.setChecked(currentList.isAllSelected());
        }
    }

    @Override
    public final void onDestroy() {
        // Unregister the count receiver from the local broadcast manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);
        // Clears the listener that MoveProgressActivity installs on MoveFilesService.
        MoveFilesService.setListener(null);
        // The interrupt is sent only while the scan is still running.
        if(scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
