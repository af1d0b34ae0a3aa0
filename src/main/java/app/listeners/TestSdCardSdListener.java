/*
 * Receives SpeedTest progress callbacks for the SD-card run and shows them in the external-storage
 * views of TestSdCardActivity. It mirrors the internal listener step for step: write samples
 * arrive through onWriteProgress, onWriteDone clears the running bounds, read samples follow
 * through onReadProgress, and onReadDone completes the bar. The activity fields readBytes (lowest
 * speed), writeBytes (highest speed), elapsedTime (summed speeds), pendingTestCount (write
 * samples) and testIndex (read samples) are the same ones the internal listener writes.
 */
package app.listeners;

import android.util.Log;
import android.widget.Toast;

import app.base.CountFormatter;
import app.base.SizeFormatter;
import app.base.SpeedTest;
import app.to.sdcard.pro.R;

import com.rensario.apptosd.activities.TestSdCardActivity;
import com.rensario.apptosd.customs.RHSLinearProgressView;

import java.io.IOException;

public final class TestSdCardSdListener implements SpeedTest.ProgressCallback {

    public final TestSdCardActivity activity;

    public TestSdCardSdListener(TestSdCardActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onWriteDone() {

        Log.e("@@@@@@@@@@@@", "onReadStart SD");
        // The read pass fills the same bar again from 0, and the write line ends at 0.
        activity.runOnUiThread(() -> {
            activity.externalProgress.setProgress(0L);
            activity.testExternalProgress.setText(activity.externalProgress.getProgressPercentage());
            TestSdCardActivity.appendSpeedPoint(activity, activity.externalChart, "Write Speed", 0.0F);
        });
        // Reset the min/max speed and the byte total before the read pass
        activity.readBytes = 999999999L;
        activity.writeBytes = 0L;
        activity.elapsedTime = 0L;
    }

    @Override
    public void onWriteProgress(long speed) {

        Log.e("@@@@@@@@@@@@", "onWrite SD");
        // Incrementing first makes the average below divide by the sample count including this
        // one.
        activity.pendingTestCount++;
        activity.elapsedTime += speed;
        activity.currentExternalSpeed.setText(String.format("%s/s", SizeFormatter.format(speed)));
        activity.externalProgress.addProgress(speed);
        activity.testExternalProgress.setText(activity.externalProgress.getProgressPercentage());
        activity.scanExternalInterval.setText(CountFormatter.format(activity.pendingTestCount));
        activity.externalProgressSize.setText(String.format("%s/%s", SizeFormatter.format(activity.elapsedTime), SizeFormatter.format(activity.externalUsedBytes)));
        // Integer division twice turns bytes per second into whole MiB/s for the chart, e.g.
        // 2,200,000 becomes 2148 and then 2.
        TestSdCardActivity.appendSpeedPoint(activity, activity.externalChart, "Write Speed", (int) (speed / 1024 / 1024));
        // Each label is rewritten only when a new low or high arrives; readBytes holds the low
        // bound and writeBytes the high one.
        if (speed < activity.readBytes) {
            activity.readBytes = speed;
            activity.minWriteExternalSpeed.setText(SizeFormatter.format(speed));
        }
        // With samples 40 and 50 the label shows 90 / 2 = 45; any remainder is dropped.
        activity.avgWriteExternalSpeed.setText(SizeFormatter.format(activity.elapsedTime / activity.pendingTestCount));
        if (speed > activity.writeBytes) {
            activity.writeBytes = speed;
            activity.maxWriteExternalSpeed.setText(SizeFormatter.format(speed));
        }

    }

    @Override
    public void onReadDone(long speed) {
        Log.e("@@@@@@@@@@@@", "onComplete SD: " + speed);
        activity.externalProgressSize.setText(String.format("%s", SizeFormatter.format(activity.externalUsedBytes)));
        activity.currentExternalSpeed.setText(R.string._0_mb_s);
        RHSLinearProgressView progressView = activity.externalProgress;
        // Writing the field and calling invalidate forces the bar to full and redraws it, whatever
        // the summed speeds reached.
        progressView.progress = progressView.maxProgress;
        progressView.invalidate();
        activity.testExternalProgress.setText(activity.externalProgress.getProgressPercentage());
        // Here pending uiHandler work is dropped only after the views are updated; a null token
        // removes everything queued.
        activity.uiHandler.removeCallbacksAndMessages(null);
        // No read sample was reported, so each read label shows externalUsedBytes formatted with a
        // trailing "+". The chart point is that size in MiB, e.g. 10,485,760 bytes gives 10.
        if (activity.testIndex == 0) {
            final int point = (int) (activity.externalUsedBytes / 1024 / 1024);
            TestSdCardActivity.appendSpeedPoint(activity, activity.externalChart, "Read Speed", point);
            String result = String.format("%s+", SizeFormatter.format(activity.externalUsedBytes));
            activity.minReadExternalSpeed.setText(result);
            activity.avgReadExternalSpeed.setText(result);
            activity.maxReadExternalSpeed.setText(result);
        }
        // A final 0 closes the read line on the chart.
        TestSdCardActivity.appendSpeedPoint(activity, activity.externalChart, "Read Speed", 0.0F);
    }

    @Override
    public void onReadProgress(long speed) {

        Log.e("@@@@@@@@@@@@", "onRead SD");
        // testIndex counts read samples; the read average divides by it after this increment.
        activity.testIndex++;
        activity.elapsedTime += speed;
        activity.currentExternalSpeed.setText(String.format("%s/s", SizeFormatter.format(speed)));
        activity.externalProgress.addProgress(speed);
        activity.testExternalProgress.setText(activity.externalProgress.getProgressPercentage());
        // Shows the total of both passes, e.g. 5 write samples plus 2 read samples display 7.
        activity.scanExternalInterval.setText(CountFormatter.format(activity.pendingTestCount + activity.testIndex));
        activity.externalProgressSize.setText(String.format("%s/%s", SizeFormatter.format(activity.elapsedTime), SizeFormatter.format(activity.externalUsedBytes)));
        TestSdCardActivity.appendSpeedPoint(activity, activity.externalChart, "Read Speed", (int) (speed / 1024 / 1024));
        // Because onWriteDone reset the bounds to 999999999 and 0, the read minimum and maximum
        // start fresh rather than from write speeds.
        if (speed < activity.readBytes) {
            activity.readBytes = speed;
            activity.minReadExternalSpeed.setText(SizeFormatter.format(speed));
        }
        activity.avgReadExternalSpeed.setText(SizeFormatter.format(activity.elapsedTime / activity.testIndex));
        if (speed > activity.writeBytes) {
            activity.writeBytes = speed;
            activity.maxReadExternalSpeed.setText(SizeFormatter.format(speed));
        }
    }

    @Override
    public void onError(IOException e) {
        Log.e("@@@@@@@@@@@@", "onFail SD");
        activity.uiHandler.removeCallbacksAndMessages(null);
        // No toast once isTestRunning is false; a null message still prints, as "null".
        if (activity.isTestRunning()) {
            Toast.makeText(activity, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
