/*
 * Receives SpeedTest progress callbacks for the internal-storage run and mirrors them on
 * TestSdCardActivity. It updates current speed, progress bar and percentage, sample count, bytes
 * shown, a speed chart, and min, average and max for each pass. The write pass reports through
 * onWriteProgress, onWriteDone resets the running values, then the read pass reports through
 * onReadProgress until onReadDone fills the bar. Running values are activity fields the SD
 * listener also writes: readBytes holds the lowest speed seen, writeBytes the highest, elapsedTime
 * the sum of reported speeds, pendingTestCount the write samples and testIndex the read samples.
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

public final class TestSdCardInternalListener implements SpeedTest.ProgressCallback {

    public final TestSdCardActivity activity;

    public TestSdCardInternalListener(TestSdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWriteDone() {
        Log.e("@@@@@@@@@@@@", "onReadStart Internal");
        // The read pass fills the same bar again from 0, and the write line ends at 0.
        activity.runOnUiThread(() -> {
            activity.internalProgress.setProgress(0L);
            activity.testInternalProgress.setText(activity.internalProgress.getProgressPercentage());
            TestSdCardActivity.appendSpeedPoint(activity, activity.internalChart, "Write Speed", 0.0F);
        });
        // Reset the min/max speed and the byte total before the read pass
        activity.readBytes = 999999999L;
        activity.writeBytes = 0L;
        activity.elapsedTime = 0L;
    }

    @Override
    public void onWriteProgress(long speed) {
        Log.e("@@@@@@@@@@@@", "onWrite Internal");
        // Counting before the average is computed makes the divisor include this sample.
        activity.pendingTestCount++;
        activity.elapsedTime += speed;
        activity.currentInternalSpeed.setText(String.format("%s/s", SizeFormatter.format(speed)));
        activity.internalProgress.addProgress(speed);
        activity.testInternalProgress.setText(activity.internalProgress.getProgressPercentage());
        activity.scanInternalInterval.setText(CountFormatter.format(activity.pendingTestCount));
        activity.internalProgressSize.setText(String.format("%s/%s", SizeFormatter.format(activity.elapsedTime), SizeFormatter.format(activity.internalUsedBytes)));
        // The chart takes whole MiB/s: 3,500,000 becomes 3417 after the first division and 3 after
        // the second, so speeds under 1 MiB/s plot as 0.
        TestSdCardActivity.appendSpeedPoint(activity, activity.internalChart, "Write Speed", (int) (speed / 1024 / 1024));
        // readBytes acts as the running minimum and writeBytes as the running maximum; each label
        // changes only when its bound moves.
        if (speed < activity.readBytes) {
            activity.readBytes = speed;
            activity.minWriteInternalSpeed.setText(SizeFormatter.format(speed));
        }
        // The average is the sum over the count in integer division, e.g. samples 10, 20 and 30
        // give 60 / 3 = 20.
        activity.avgWriteInternalSpeed.setText(SizeFormatter.format(activity.elapsedTime / activity.pendingTestCount));
        if (speed > activity.writeBytes) {
            activity.writeBytes = speed;
            activity.maxWriteInternalSpeed.setText(SizeFormatter.format(speed));
        }
    }

    @Override
    public void onReadDone(long speed) {

        Log.e("@@@@@@@@@@@@", "onComplete Internal: " + speed);
        // A null token drops every pending callback and message on uiHandler.
        activity.uiHandler.removeCallbacksAndMessages(null);
        activity.internalProgressSize.setText(String.format("%s", SizeFormatter.format(activity.internalUsedBytes)));
        activity.currentInternalSpeed.setText(R.string._0_mb_s);
        RHSLinearProgressView progressView = activity.internalProgress;
        // The field is set directly and invalidate requests a redraw, so the bar shows full even
        // if the summed speeds fell short of maxProgress.
        progressView.progress = progressView.maxProgress;
        progressView.invalidate();
        activity.testInternalProgress.setText(activity.internalProgress.getProgressPercentage());

        // With testIndex still 0 no read sample arrived, so all three read labels show the used
        // size followed by "+". The chart gets that size in MiB, e.g. 5,242,880 bytes plots as 5.
        if (activity.testIndex == 0) {
            int point = (int) (activity.internalUsedBytes / 1024 / 1024);
            TestSdCardActivity.appendSpeedPoint(activity, activity.internalChart, "Read Speed", point);
            String result = String.format("%s+", SizeFormatter.format(activity.internalUsedBytes));
            activity.minReadInternalSpeed.setText(result);
            activity.avgReadInternalSpeed.setText(result);
            activity.maxReadInternalSpeed.setText(result);
        }
        // Ends the read line at 0, as onWriteDone does for the write line.
        TestSdCardActivity.appendSpeedPoint(activity, activity.internalChart, "Read Speed", 0.0F);
    }

    @Override
    public void onReadProgress(long speed) {
        Log.e("@@@@@@@@@@@@", "onRead Internal");
        // testIndex counts read samples and is the divisor of the read average below.
        activity.testIndex++;
        activity.elapsedTime += speed;
        activity.currentInternalSpeed.setText(String.format("%s/s", SizeFormatter.format(speed)));
        activity.internalProgress.addProgress(speed);
        activity.testInternalProgress.setText(activity.internalProgress.getProgressPercentage());
        // The interval label sums both passes, e.g. 8 write samples and 3 read samples show 11.
        activity.scanInternalInterval.setText(CountFormatter.format(activity.pendingTestCount + activity.testIndex));
        activity.internalProgressSize.setText(String.format("%s/%s", SizeFormatter.format(activity.elapsedTime), SizeFormatter.format(activity.internalUsedBytes)));
        TestSdCardActivity.appendSpeedPoint(activity, activity.internalChart, "Read Speed", (int) (speed / 1024 / 1024));
        // After onWriteDone's reset, any first read sample below 999999999 sets the minimum and
        // any positive one sets the maximum, so read figures do not carry over write values.
        if (speed < activity.readBytes) {
            activity.readBytes = speed;
            activity.minReadInternalSpeed.setText(SizeFormatter.format(speed));
        }
        activity.avgReadInternalSpeed.setText(SizeFormatter.format(activity.elapsedTime / activity.testIndex));
        if (speed > activity.writeBytes) {
            activity.writeBytes = speed;
            activity.maxReadInternalSpeed.setText(SizeFormatter.format(speed));
        }
    }

    @Override
    public void onError(IOException e) {
        Log.e("@@@@@@@@@@@@", "onFail Internal");
        activity.uiHandler.removeCallbacksAndMessages(null);
        // The toast appears only while isTestRunning is true; concatenating with "" turns a null
        // message into the text "null".
        if (activity.isTestRunning()) {
            Toast.makeText(activity, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
