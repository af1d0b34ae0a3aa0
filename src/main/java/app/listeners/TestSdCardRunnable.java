package app.listeners;

import app.base.SpeedTest;

import com.rensario.apptosd.activities.TestSdCardActivity;

import java.util.concurrent.CountDownLatch;

/**
 * Body of the speed test thread: the write then read pass of SpeedTest on each ticked storage in
 * turn (internal first, then the SD card), then the controls are enabled again. Both storages share
 * the activity's counters, so they run one after the other.
 */
public final class TestSdCardRunnable implements Runnable {

    public final TestSdCardActivity activity;

    /** The index the caller passes (0); this runnable has one behaviour. */
    public final int kind;

    public TestSdCardRunnable(TestSdCardActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (activity.internalStorageCheckBox.isChecked()) {
                resetCounters();
                SpeedTest.runSpeedTest(activity.internalTestFile, activity.internalUsedBytes, activity.uiHandler, new TestSdCardInternalListener(activity));
                awaitUiThread();
            }
            if (activity.externalStorageCheckBox != null && activity.externalStorageCheckBox.isChecked()) {
                resetCounters();
                SpeedTest.runSpeedTest(activity.externalTestFile, activity.externalUsedBytes, activity.uiHandler, new TestSdCardSdListener(activity));
                awaitUiThread();
            }
        } catch (InterruptedException e) {
            // Stopped: the activity is leaving. Keep the flag, so isTestRunning stays false.
            Thread.currentThread().interrupt();
            return;
        }
        activity.runOnUiThread(() -> {
            activity.scanFilesButton.setEnabled(true);
            if (activity.internalSampleMb >= 500) {
                activity.internalStorageCheckBox.setEnabled(true);
                activity.internalSampleSize.setEnabled(true);
            }
            if (activity.externalStorageCheckBox != null && activity.externalSampleMb >= 500) {
                activity.externalStorageCheckBox.setEnabled(true);
                activity.externalSampleSize.setEnabled(true);
            }
        });
    }

    /** Zero counts and sum, the minimum seeded high and the maximum at 0, as onWriteDone does. */
    private void resetCounters() {
        activity.testIndex = 0;
        activity.pendingTestCount = 0;
        activity.elapsedTime = 0L;
        activity.readBytes = 999999999L;
        activity.writeBytes = 0L;
    }

    /**
     * Waits until the main thread has run the pass's last callback (onReadDone or onError, posted
     * just before), so the thread is still alive while it runs and the next pass's reset comes after.
     */
    private void awaitUiThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(done::countDown);
        done.await();
    }
}
