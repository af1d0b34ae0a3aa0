/*
 * Robolectric tests cover the storage cleaner. Before each test a file tree is built under
 * external storage. They check FileDbHelper's indexing of that tree into categories, the scan
 * screen that starts the results screen, and the list screen that selects, opens and deletes
 * files. Expected counts and sizes follow from the byte sizes written in makeTree. List tests
 * index the tree themselves and open CleanStorageActivity for one SourceType. They read its state
 * from the toolbar subtitle, row view holders and the delete button.
 */
package com.rensario.apptosd.activities.CleanStorage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rensario.apptosd.activities.CleanStorage.CleanStorageActivity.SourceType;
import com.rensario.apptosd.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.adapter.CleanFilesAdapter;
import app.base.SizeFormatter;
import app.to.sdcard.pro.R;
import db.FileDbHelper;

@RunWith(RobolectricTestRunner.class)
public class CleanStorageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Writes size zero bytes after creating the parent folders, so only the byte count matters for
     * the size sums.
     */
    private void file(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    /** Every kind once, notes.txt in two folders, an empty file and an empty folder. */
    @Before
    public void makeTree() throws IOException {
        // Sizes are distinct, so each category total identifies its files: all ten add up to 2900
        // B, and documents are 500 + 50 + 50 = 600 B.
        file("Download/app.apk", 100);
        file("Music/song.mp3", 200);
        file("Pictures/photo.jpg", 300);
        file("Movies/clip.mp4", 400);
        file("Documents/report.pdf", 500);
        file("Documents/notes.txt", 50);
        file("Archives/backup.zip", 600);
        file("Misc/data.bin", 700);
        file("Misc/notes.txt", 50);
        file("Misc/empty.dat", 0);
        new File(root, "EmptyDir").mkdirs();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String subtitle(CleanStorageActivity a) {
        return String.valueOf(a.toolbar.getSubtitle());
    }

    /**
     * Looks up the holder bound at an adapter position; in the document list, position 2 is
     * report.pdf.
     */
    private static CleanFilesAdapter.FileViewHolder row(CleanStorageActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rvFiles);
        return (CleanFilesAdapter.FileViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Clears the index and rebuilds it from disk, so the list reflects the current tree; the
     * SourceType travels as the action extra.
     */
    private CleanStorageActivity openList(SourceType type) {
        FileDbHelper db = FileDbHelper.getInstance(app);
        db.clearFiles();
        db.addTree(root, null);
        Intent intent = new Intent(app, CleanStorageActivity.class).putExtra("action", type);
        return Robolectric.buildActivity(CleanStorageActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void scanResultsAndDeleteOneDuplicateCopy() throws Exception {
        // Registers the storage root, grants all-files access and sets StatFs to 1000 blocks with
        // 250 available; at 4096-byte blocks the card shows 750 × 4096 used over 1000 × 4096.
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowStatFs.registerStats(root, 1000, 250, 250);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.mcvCleanStorage).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        CleanStorageScanActivity scan = Robolectric.buildActivity(CleanStorageScanActivity.class, next).setup().get();
        assertEquals(SizeFormatter.format(750 * 4096L) + " / " + SizeFormatter.format(1000 * 4096L),
                text(scan, R.id.tvInternalStorageSize));
        // With no second volume, the external card is hidden.
        assertEquals(View.GONE, scan.externalStorageCard.getVisibility());

        // Each click on the internal card toggles its tick; scanning with nothing ticked gives the
        // select-storage toast.
        scan.internalStorageCard.performClick(); // unticks internal storage
        scan.scanButton.performClick();
        assertEquals(scan.getString(R.string.please_select_storage), ShadowToast.getTextOfLatestToast());
        scan.internalStorageCard.performClick();
        scan.scanButton.performClick();
        assertFalse(scan.scanButton.isEnabled());
        assertEquals(View.VISIBLE, scan.progressView.getVisibility());
        // The scan runs on scanThread; join waits up to 10 s, and idle then delivers what it
        // posted, which starts the results screen and finishes the scan.
        scan.scanThread.join(10_000);
        idle();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanStorageResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scan.isFinishing());

        ActivityController<CleanStorageResultActivity> results =
                Robolectric.buildActivity(CleanStorageResultActivity.class, next).setup();
        CleanStorageResultActivity r = results.get();
        assertEquals("Internal Storage", String.valueOf(((androidx.appcompat.widget.Toolbar)
                r.findViewById(R.id.toolbar)).getSubtitle()));
        // Documents are 3 files, 600 B; all files are 10, 2900 B; the duplicate line counts one
        // extra 50 B copy of notes.txt.
        assertEquals("3 files, " + SizeFormatter.format(600), text(r, R.id.tvDocumentInfo));
        assertEquals("10 files, " + SizeFormatter.format(2900), text(r, R.id.tvFilesTotalInfo));
        assertEquals("1 files, 50 B", text(r, R.id.tvDuplicateInfo));
        assertEquals("1 files, 1 folders, 50 B", text(r, R.id.tvOthersTotalInfo));

        r.findViewById(R.id.mcvDuplicateFiles).performClick();
        CleanStorageActivity list = Robolectric.buildActivity(CleanStorageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(list.getString(R.string.duplicate_files), String.valueOf(list.toolbar.getTitle()));
        assertEquals("1 files", subtitle(list));
        // The path offers both copies; choosing the second switches the row to it.
        row(list, 0).pathView.performClick();
        // The duplicate row offers both copies; picking item 1 switches the row to the Misc copy,
        // so the delete below removes that one.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getCount());
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(new File(root, "Misc").getPath(), row(list, 0).pathView.getText().toString());
        row(list, 0).layout.performClick();
        assertEquals("1/1 files", subtitle(list));
        list.deleteButton.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root, "Misc/notes.txt").exists());
        assertTrue(new File(root, "Documents/notes.txt").exists());
        assertEquals("0 files", subtitle(list));

        // Pause and resume make the results screen recount from the database: no duplicates left,
        // and documents down to 550 B.
        results.pause().resume();
        assertEquals("0 files, 0", text(r, R.id.tvDuplicateInfo));
        assertEquals("2 files, " + SizeFormatter.format(550), text(r, R.id.tvDocumentInfo));
    }

    @Test
    public void categoriesDuplicatesEmptyFilesAndFolders() {
        FileDbHelper db = FileDbHelper.getInstance(app);
        db.clearFiles();
        db.addTree(root, null);
        // Parallel arrays of expected count and size per type. Unknown holds data.bin at 700 B and
        // empty.dat at 0 B, so 2 files and 700 B. Duplicates count one 50 B copy. Empty files and
        // folders weigh 0. The type's name labels each failing assertion.
        SourceType[] types = {SourceType.SOURCE_APK, SourceType.SOURCE_AUDIO, SourceType.SOURCE_IMAGE,
                SourceType.SOURCE_VIDEO, SourceType.SOURCE_DOCUMENT, SourceType.SOURCE_COMPRESSED,
                SourceType.SOURCE_UNKNOWN, SourceType.SOURCE_DUPLICATE, SourceType.SOURCE_EMPTY_FILES,
                SourceType.SOURCE_EMPTY_FOLDERS};
        int[] counts = {1, 1, 1, 1, 3, 1, 2, 1, 1, 1};
        long[] sizes = {100, 200, 300, 400, 600, 600, 700, 50, 0, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i].name(), counts[i], db.countFiles(types[i]));
            assertEquals(types[i].name(), sizes[i], db.sizeOf(types[i]));
            try (Cursor rows = db.queryFiles(types[i])) {
                assertEquals(types[i].name(), counts[i], rows.getCount());
            }
        }
        // Column 2 of the empty-folders query holds the folder path.
        try (Cursor folder = db.queryFiles(SourceType.SOURCE_EMPTY_FOLDERS)) {
            folder.moveToFirst();
            assertEquals(new File(root, "EmptyDir").getPath(), folder.getString(2));
        }

        // An interrupted scan stops and stores nothing more.
        db.clearFiles();
        // With the interrupt flag set before indexing, addTree stores nothing.
        // Thread.interrupted() checks the flag is still set and clears it, so it does not leak
        // into later code on this thread.
        Thread.currentThread().interrupt();
        db.addTree(root, null);
        assertTrue(Thread.interrupted());
        assertEquals(0, db.countFiles(SourceType.SOURCE_UNKNOWN));
    }

    @Test
    public void selectionCountsSizesAndOpen() {
        // Without a selection the subtitle shows count and total; once anything is ticked it shows
        // selected/total for both.
        CleanStorageActivity list = openList(SourceType.SOURCE_DOCUMENT);
        String total = SizeFormatter.format(600);
        assertEquals("3 files, " + total, subtitle(list));
        assertFalse(list.deleteButton.isEnabled());
        row(list, 2).layout.performClick(); // report.pdf
        assertEquals("1/3 files, 500 B/" + total, subtitle(list));
        assertTrue(list.deleteButton.isEnabled());
        row(list, 0).layout.performClick();
        row(list, 1).layout.performClick();
        // Ticking every row by hand also ticks select-all.
        assertTrue(list.selectAllCheckBox.isChecked());
        assertEquals("3/3 files, " + total + "/" + total, subtitle(list));
        // Select-all clicked while all are ticked clears every row; idle lets the rebound rows
        // show it.
        list.selectAllCheckBox.performClick(); // clears
        idle();
        assertEquals("3 files, " + total, subtitle(list));
        assertFalse(list.deleteButton.isEnabled());
        assertFalse(row(list, 0).checkBox.isChecked());
        list.selectAllCheckBox.performClick();
        idle();
        assertEquals("3/3 files, " + total + "/" + total, subtitle(list));
        assertTrue(row(list, 1).checkBox.isChecked());

        // Tapping a file's icon opens it with ACTION_VIEW through a content URI from the app's
        // provider authority.
        row(list, 2).iconView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("app.to.sdcard.pro.provider", open.getData().getAuthority());
    }

    @Test
    public void deleteAsksThenRemovesFromDiskAndDatabase() {
        CleanStorageActivity list = openList(SourceType.SOURCE_EMPTY_FOLDERS);
        row(list, 0).iconView.performClick(); // an empty folder's icon toggles it
        assertEquals("1/1 files", subtitle(list));
        // The confirmation message counts the chosen items; the negative button leaves the folder
        // on disk.
        list.deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1 items", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(root, "EmptyDir").exists());
        list.deleteButton.performClick();
        // The positive button deletes from disk and from the database, empties the list and
        // disables delete again.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root, "EmptyDir").exists());
        assertEquals("0 files", subtitle(list));
        assertFalse(list.deleteButton.isEnabled());
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(0, list.fileCache.countFiles(SourceType.SOURCE_EMPTY_FOLDERS));
    }
}
