/*
 * Robolectric tests for MoveFilesActivity, its FolderPickerFragment, MoveProgressActivity and
 * MoveFilesService, working on real files under the shadow external storage directory. open
 * creates two images and three apks, builds the screen and waits for its scan thread. The tab,
 * tapFile and tapFolder helpers click laid-out rows and idle the looper. A move runs from the move
 * button through the picker to a service intent that the tests deliver to MoveFilesService
 * themselves, after which the service's moveThread is joined. pathOf reads a stored row from
 * FileDbHelper's database to check that a move rewrites it.
 */
package com.rensario.apptosd.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensario.apptosd.services.MoveFilesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.listeners.MoveProgressListener;
import app.picker.FolderPickerFragment;
import app.to.sdcard.pro.R;
import db.FileDbHelper;

@RunWith(RobolectricTestRunner.class)
public class MoveFilesTest {

    final Application app = RuntimeEnvironment.getApplication();
    final File root = Environment.getExternalStorageDirectory();
    final File dest = new File(root, "Dest");

    /**
     * Writes a zero-filled file of size bytes under root, creating parent folders first.
     */
    File file(String path, int size) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[size]); }
        return f;
    }

    /**
     * Each step runs 500 ms of looper time, enough for the posted UI work these tests wait on.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }

    /** Two images, three apks; opens the screen and waits for its scan. */
    MoveFilesActivity open() throws Exception {
        // p1 is 3 blocks of 4096 bytes, the largest file, which the space check test relies on.
        file("Pictures/p1.jpg", 3 * 4096);
        file("Pictures/p2.png", 4096);
        for (int i = 1; i <= 3; i++) file("Download/a" + i + ".apk", 100);
        dest.mkdirs();
        MoveFilesActivity a = Robolectric.buildActivity(MoveFilesActivity.class).setup().get();
        // Waits up to 10 s for the scan; the idle after it lets the scan's results reach the tabs.
        a.scanThread.join(10000);
        idle();
        return a;
    }

    static void tab(MoveFilesActivity a, int position) { a.fileTypeTabs.getTabAt(position).select(); idle(); }

    /**
     * currentList is the fragment of the selected tab, so the row index refers to that tab.
     */
    static void tapFile(MoveFilesActivity a, int row) { a.currentList.filesList.getChildAt(row).performClick(); idle(); }

    static void tapFolder(FolderPickerFragment picker, String name) {
        RecyclerView list = picker.folderList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches a row by its shown name and clicks its fileLayout; the test fails if no
            // laid-out row has that name.
            if (name.equals(((TextView) row.findViewById(R.id.tvFileName)).getText().toString())) {
                row.findViewById(R.id.fileLayout).performClick();
                idle();
                return;
            }
        }
        fail("no folder " + name);
    }

    /**
     * Reads column 2 of the FilesTable row with this id, which the move test compares to the
     * file's new path.
     */
    String pathOf(int id) {
        try (Cursor c = FileDbHelper.getInstance(app).getReadableDatabase().rawQuery(
                "select * from FilesTable where id = ?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(2);
        }
    }

    @Test
    public void scanSelectPickAndMove() throws Exception {
        MoveFilesActivity a = open();
        assertEquals(View.GONE, a.progressContainer.getVisibility());
        // There are seven type tabs, and tab 2 is Image Files with both pictures.
        assertEquals(7, a.fileTypeTabs.getTabCount());
        tab(a, 2);
        assertEquals("Image Files", ((TextView) a.fileTypeTabs.getTabAt(2).getCustomView().findViewById(R.id.tvName)).getText());
        assertEquals(2, a.currentList.filesList.getChildCount());
        tapFile(a, 0);
        int id = a.imageList.getSelectedIds().get(0);
        assertEquals("Move Files (1)", a.moveButton.getText().toString());
        // a new view of the tab shows the same files and selection
        a.getSupportFragmentManager().beginTransaction().detach(a.imageList).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(a.imageList).commitNow();
        RecyclerView shown = a.imageList.requireView().findViewById(R.id.rvFiles);
        // Reattaching reuses the same adapter object, so the rows and the selection survive a new
        // view.
        assertSame(a.imageList.filesAdapter, shown.getAdapter());
        assertEquals(2, shown.getAdapter().getItemCount());
        assertEquals(id, (int) a.imageList.getSelectedIds().get(0));

        // Plenty of free blocks on root so the space check passes.
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        a.moveButton.performClick();
        idle();
        FolderPickerFragment picker = a.folderPicker;
        // The picker starts at the volume list; Internal Storage opens root, then Dest is entered
        // and selected.
        tapFolder(picker, "Internal Storage");
        tapFolder(picker, "Dest");
        picker.selectButton.performClick();
        idle();
        // Choosing a folder closes the picker, clears the selection and disables the button.
        assertFalse(picker.isAdded());
        assertEquals("Move Files", a.moveButton.getText().toString());
        assertFalse(a.moveButton.isEnabled());

        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(MoveProgressActivity.class.getName(), sheet.getComponent().getClassName());
        MoveProgressActivity p = Robolectric.buildActivity(MoveProgressActivity.class, sheet).setup().get();
        // Robolectric records the service intent without running it, so the test builds the
        // service with it and joins its thread.
        Intent move = shadowOf(app).getNextStartedService();
        assertEquals("amf", move.getAction());
        MoveFilesService service = Robolectric.buildService(MoveFilesService.class, move).create().startCommand(0, 1).get();
        service.moveThread.join(10000);
        idle();

        assertFalse(new File(root, "Pictures/p1.jpg").exists());
        assertTrue(new File(dest, "p1.jpg").exists());
        assertTrue(new File(root, "Pictures/p2.png").exists());
        // The database row for the moved file now holds its new path.
        assertEquals(new File(dest, "p1.jpg").getAbsolutePath(), pathOf(id));
        assertEquals(100, p.circularProgress.getProgress());
        assertTrue(p.isFinishing());
    }

    @Test
    public void selectionCountFollowsEveryTab() throws Exception {
        MoveFilesActivity a = open();
        tab(a, 2);
        tapFile(a, 0);
        tapFile(a, 1);
        // Selecting both files of a tab checks select-all for that tab.
        assertTrue(a.selectAllBox.isChecked());
        tab(a, 0);
        assertFalse(a.selectAllBox.isChecked());
        // Select-all on tab 0 adds its three apks: 2 + 3 = 5.
        a.selectAllBox.performClick();
        idle();
        assertEquals("Move Files (5)", a.moveButton.getText().toString());
        tab(a, 2);
        assertTrue(a.selectAllBox.isChecked());
        // Clearing the image tab takes away its two files only.
        a.selectAllBox.performClick();
        idle();
        // 5 - 2 = 3 apks stay selected.
        assertEquals("Move Files (3)", a.moveButton.getText().toString());
        tab(a, 0);
        // Tapping the three selected apks unselects them, so no count is shown and the button is
        // disabled.
        for (int i = 0; i < 3; i++) tapFile(a, i);
        assertEquals("Move Files", a.moveButton.getText().toString());
        assertFalse(a.moveButton.isEnabled());
        assertFalse(a.selectAllBox.isChecked());
    }

    @Test
    public void spaceCheckUsesLargestFilePlus20MiB() throws Exception {
        MoveFilesActivity a = open();
        tab(a, 2);
        tapFile(a, 0);
        tapFile(a, 1);
        a.moveButton.performClick();
        idle();
        // Largest file 3 blocks of 4096 bytes; 20 MiB is 5120 blocks.
        ShadowStatFs.registerStats(dest, 100000, 5122, 5122);
        // Calls the picker's listener directly. 5122 blocks give 20979712 bytes, below 20971520 +
        // 12288 = 20983808, so the move is refused with a toast, no service starts, and the 2
        // files stay selected.
        a.folderPicker.folderSelectedListener.onFolderSelected(dest);
        idle();
        assertEquals(app.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Move Files (2)", a.moveButton.getText().toString());

        // 5123 blocks give exactly 20983808 bytes, so equality is enough for the move to start.
        ShadowStatFs.registerStats(dest, 100000, 5123, 5123);
        a.folderPicker.folderSelectedListener.onFolderSelected(dest);
        idle();
        Intent move = shadowOf(app).getNextStartedService();
        // Extra "ef" carries the selected ids joined by commas, and "ed" the destination path.
        assertEquals(2, move.getStringExtra("ef").split(",").length);
        assertEquals(dest.getAbsolutePath(), move.getStringExtra("ed"));
    }

    @Test
    public void stopEndsTheMoveAndTheSheetHides() throws Exception {
        MoveFilesActivity a = open();
        tab(a, 0);
        a.selectAllBox.performClick();
        idle();
        String ids = String.join(",", a.apkList.getSelectedIds().stream().map(String::valueOf).toArray(String[]::new));
        MoveProgressActivity p = Robolectric.buildActivity(MoveProgressActivity.class).setup().get();
        MoveProgressListener sheet = new MoveProgressListener(p);
        CountDownLatch atFirstFile = new CountDownLatch(1), stopped = new CountDownLatch(1);
        // The listener blocks the service's thread in its first progress callback until the stop
        // is delivered, so the stop lands while a file is in progress.
        MoveFilesService.setListener(new MoveFilesService.ProgressListener() {
            public void onProgress(int percent, String currentFile) {
                atFirstFile.countDown();
                try { stopped.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                sheet.onProgress(percent, currentFile);
            }
            public void onMoveFinished() { sheet.onMoveFinished(); }
        });
        ServiceController<MoveFilesService> sc = Robolectric.buildService(MoveFilesService.class,
                new Intent("amf").putExtra("ef", ids).putExtra("ed", dest.getAbsolutePath())).create().startCommand(0, 1);
        assertTrue(atFirstFile.await(10, TimeUnit.SECONDS));
        // The stop button starts the service with action "asmf".
        p.stopButton.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("asmf", stop.getAction());
        // The stop intent goes to the same service instance as a second start, and only then is
        // the listener released.
        sc.withIntent(stop).startCommand(0, 2);
        stopped.countDown();
        sc.get().moveThread.join(10000);
        idle();
        // Only one file reached Dest before the stop took effect, and the sheet then closed.
        assertEquals(1, dest.list().length);
        assertTrue(p.isFinishing());

        // Hide, Back and a tap outside each hide the sheet, which closes the screen.
        for (int way = 0; way < 3; way++) {
            MoveProgressActivity q = Robolectric.buildActivity(MoveProgressActivity.class).setup().get();
            if (way == 0) q.hideButton.performClick();
            else if (way == 1) q.onBackPressed();
            else q.findViewById(R.id.backgroundCL).performClick();
            idle();
            assertTrue("way " + way, q.isFinishing());
        }
    }
}
