/*
 * Robolectric tests for the storage speed-test screen. Each test fakes disk sizes through
 * ShadowStatFs and builds the activity. Some start the test thread and idle the main looper until
 * it ends, so the UI updates it posts get applied. Others call the progress listener directly. The
 * tests check sample-size limits, the min, average and max speed figures, chart entries, removal
 * of the test file, error toasts, and the dialog that Back shows during a run.
 */
package com.rensario.apptosd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.base.SizeFormatter;
import app.base.SpeedTest;
import app.listeners.TestSdCardInternalListener;
import app.listeners.TestSdCardRunnable;
import app.to.sdcard.pro.R;

import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestSdCardTest {

    /**
     * 256 blocks of 4096 bytes make 1,048,576 bytes, so block counts in whole megabytes come out
     * exact.
     */
    private static final int MB_BLOCKS = 256; // StatFs blocks of 4096 bytes per MB

    /** Opens the screen with 4 GB of storage of which freeMb are free. */
    private TestSdCardActivity open(int freeMb) {
        // Total blocks 4096 × 256 give 4 GB; freeMb × 256 blocks give freeMb MB free and
        // available, so open(2048) shows "2 GB / 4 GB".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096 * MB_BLOCKS,
                freeMb * MB_BLOCKS, freeMb * MB_BLOCKS);
        return Robolectric.buildActivity(TestSdCardActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the thread runs (the clock stands still), then waits for its end. */
    private static void finish(Thread thread) throws InterruptedException {
        // Gives up after 1000 joins of 10 ms, about ten seconds. Idling between joins lets
        // messages the worker posts run while it is still alive.
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            idle();
            thread.join(10);
        }
        assertFalse(thread.isAlive());
        // Drains messages posted just before the thread ended, so the asserts see the final UI
        // state.
        idle();
    }

    private static void awaitBlocked(Thread thread) throws InterruptedException {
        // Polls every 5 ms for up to about five seconds, until the worker parks in WAITING.
        for (int i = 0; i < 1000 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(5);
        }
        assertEquals(Thread.State.WAITING, thread.getState());
    }

    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    /**
     * Sets the sample size, then clicks Start, as a user would.
     */
    private static void start(TestSdCardActivity a, String sizeMb) {
        a.internalSampleSize.setText(sizeMb);
        a.scanFilesButton.performClick();
    }

    @Test
    public void speedTestWritesAndReadsTheSampleThenShowsTheEnd() throws Exception {
        TestSdCardActivity a = open(2048);
        assertEquals("2 GB / 4 GB", text(a.internalStorageSize));
        // 1224 lies halfway between the limits 500 and 1948.
        assertEquals("1224", text(a.internalSampleSize));
        // The upper limit is the free space less 100 MB: 2048 − 100 = 1948.
        assertEquals("Sample size in MB, from 500 to 1948", text(a.internalSampleDescription));
        assertEquals(View.GONE, a.findViewById(R.id.mcvExternalStorage).getVisibility());

        // As the Start button runs it, with a small sample in place of the 500 MB minimum.
        a.internalUsedBytes = 200_000;
        // The maximum matches internalUsedBytes, so the finished run reads "100.00%".
        a.internalProgress.setMaxProgress(200_000);
        // Disables the same controls the finished run is expected to enable again at 100 and 101.
        a.scanFilesButton.setEnabled(false);
        a.internalStorageCheckBox.setEnabled(false);
        a.testThread = new Thread(new TestSdCardRunnable(a, 0));
        a.testThread.start();
        finish(a.testThread);

        assertEquals("100.00%", text(a.testInternalProgress));
        assertEquals(SizeFormatter.format(200_000), text(a.internalProgressSize));
        assertEquals("0 MB/s", text(a.currentInternalSpeed));
        // No second passed, so no read sample: the read figures show the size with "+".
        assertEquals(SizeFormatter.format(200_000) + "+", text(a.maxReadInternalSpeed));
        assertTrue(a.scanFilesButton.isEnabled());
        assertTrue(a.internalStorageCheckBox.isEnabled());
        // The sample file must be deleted once the run ends.
        assertFalse(a.internalTestFile.exists());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sampleSizeMustLieBetween500AndFreeLess100() {
        TestSdCardActivity a = open(2048);
        // Covers an empty field, one below the minimum, and one above 1948. Each one is refused
        // before any thread starts.
        for (String size : new String[] {"", "499", "1949"}) {
            start(a, size);
            assertEquals("Invalid Internal storage test sample size", ShadowToast.getTextOfLatestToast());
            assertNull(a.testThread);
        }
        a.internalSampleSize.setText("500");
        // Sizes parse as binary megabytes: 500 × 1024 × 1024 = 524,288,000 bytes.
        assertEquals(500L * 1024 * 1024, a.parseSampleSize(a.internalSampleSize, a.internalSampleMb));
        a.internalSampleSize.setText("1948");
        assertEquals(1948L * 1024 * 1024, a.parseSampleSize(a.internalSampleSize, a.internalSampleMb));

        a.internalStorageCard.performClick(); // unticks
        assertFalse(a.internalStorageCheckBox.isChecked());
        start(a, "1000");
        assertEquals(a.getString(R.string.please_select_one_storage), ShadowToast.getTextOfLatestToast());

        // With 599 MB free the upper limit is 499, below the 500 minimum, so internal storage
        // cannot be tested.
        TestSdCardActivity small = open(599);
        assertFalse(small.internalStorageCheckBox.isChecked());
        assertFalse(small.internalStorageCheckBox.isEnabled());
        assertFalse(small.internalSampleSize.isEnabled());
        assertEquals(small.getString(R.string.insufficient_storage), text(small.internalSampleDescription));
    }

    @Test
    @Config(shadows = HomeTest.CardContext.class)
    public void internalOnlyTestRunsBesideACardTooFullToTest() throws Exception {
        HomeTest.CardContext.card = new File(Environment.getExternalStorageDirectory().getParentFile(), "1A2B-3C4D");
        // The card has 550 MB free, so its upper limit is 450, below 500. That leaves its checkbox
        // unticked and disabled.
        ShadowStatFs.registerStats(HomeTest.CardContext.card, 4096 * MB_BLOCKS, 550 * MB_BLOCKS, 550 * MB_BLOCKS);
        TestSdCardActivity a = open(2000);
        assertFalse(a.externalStorageCheckBox.isChecked());
        assertFalse(a.externalStorageCheckBox.isEnabled());

        start(a, "500");
        // The button stays disabled while the thread runs.
        assertFalse(a.scanFilesButton.isEnabled());
        finish(a.testThread);
        assertEquals("100.00%", text(a.testInternalProgress));
        assertTrue(a.scanFilesButton.isEnabled());
        assertFalse(a.internalTestFile.exists());
    }

    @Test
    public void fullDiskMidWriteClosesTheSampleFile() throws Exception {
        File full = new File("/dev/full"); // opens, then every write fails: no space left
        TestSdCardActivity a = open(2048);
        SpeedTest.runSpeedTest(full, 100_000, a.uiHandler, new TestSdCardInternalListener(a));
        int open = 0;
        // Counts this process's open descriptors whose canonical path is /dev/full. This relies on
        // Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) if (fd.getCanonicalPath().equals(full.getPath())) open++;
        // A count of zero shows the stream was closed after the failed write.
        assertEquals(0, open);
    }

    @Test
    public void minAverageAndMaxCoverEachPass() {
        TestSdCardActivity a = open(2048);
        TestSdCardInternalListener listener = new TestSdCardInternalListener(a);
        // 100,000,000 bytes are used so that the summed samples read as a percentage with round
        // figures.
        a.internalUsedBytes = 100_000_000;
        a.internalProgress.setMaxProgress(100_000_000);
        a.readBytes = 999999999L; // the seed TestSdCardRunnable sets before a pass

        listener.onWriteProgress(10_000_000);
        listener.onWriteProgress(20_000_001);
        listener.onWriteProgress(5_000_000);
        assertEquals(SizeFormatter.format(5_000_000), text(a.minWriteInternalSpeed));
        // (10,000,000 + 20,000,001 + 5,000,000) / 3 = 11,666,667 after rounding.
        assertEquals(SizeFormatter.format(11_666_667), text(a.avgWriteInternalSpeed));
        assertEquals(SizeFormatter.format(20_000_001), text(a.maxWriteInternalSpeed));
        // The samples sum to 35,000,001 bytes of 100,000,000, which reads 35.00%.
        assertEquals("35.00%", text(a.testInternalProgress));

        listener.onWriteDone();
        // Finishing the write pass resets the progress to zero for the read pass.
        assertEquals("0.00%", text(a.testInternalProgress));
        listener.onReadProgress(40_000_000);
        listener.onReadProgress(30_000_000);
        assertEquals(SizeFormatter.format(30_000_000), text(a.minReadInternalSpeed));
        // (40,000,000 + 30,000,000) / 2 = 35,000,000.
        assertEquals(SizeFormatter.format(35_000_000), text(a.avgReadInternalSpeed));
        assertEquals(SizeFormatter.format(40_000_000), text(a.maxReadInternalSpeed));
        // Read samples leave the write figures untouched.
        assertEquals(SizeFormatter.format(20_000_001), text(a.maxWriteInternalSpeed));
        // Five samples so far, three write and two read, and the interval reads five seconds.
        assertEquals("00:00:05", text(a.scanInternalInterval));

        listener.onReadDone(1000);
        assertEquals("100.00%", text(a.testInternalProgress));
        // The max read keeps the sampled figure here, unlike the "+" fallback when no sample was
        // taken.
        assertEquals(SizeFormatter.format(40_000_000), text(a.maxReadInternalSpeed));
        // Seed, three samples and the closing 0; seed, two samples and the closing 0.
        assertEquals(5, ((LineDataSet) a.internalChart.getLineData().getDataSetByLabel("Write Speed", false)).getEntryCount());
        assertEquals(4, ((LineDataSet) a.internalChart.getLineData().getDataSetByLabel("Read Speed", false)).getEntryCount());
    }

    @Test
    public void ioErrorIsToastedWhileRunningAndBackAsksToStop() throws Exception {
        TestSdCardActivity a = open(2048);
        assertTrue(a.internalTestFile.mkdirs()); // the test file cannot be opened for writing

        start(a, "500");
        Thread first = a.testThread;
        // Answers the dialog only once the worker is parked, so Back comes during a run.
        awaitBlocked(first);
        assertFalse(a.scanFilesButton.isEnabled());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        finish(first);
        // The error toast is checked only after the thread ends and the looper has been drained.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".speed_test"));
        assertTrue(a.scanFilesButton.isEnabled());

        // A second run must be possible after a failed one.
        start(a, "500");
        awaitBlocked(a.testThread);
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Lets the second worker end so that no thread outlives the test.
        finish(a.testThread);
    }
}
