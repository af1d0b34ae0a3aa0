/*
 * Measures read and write speed of the device's internal storage and, when present, a second
 * external storage volume, drawing each run as write and read lines on a chart per volume.
 * onCreate binds the views, reads total and free space from StorageUtil, derives a default sample
 * size per volume and styles a chart only for volumes with enough room. Clicks are handed to
 * listener objects built with this activity. Progress code appends points through appendSpeedPoint
 * by series label and clears charts with resetChart. testThread holds the running test:
 * isTestRunning gates back navigation and onDestroy, which also deletes the temporary test files.
 */
package com.rensario.apptosd.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.to.sdcard.pro.R;

import app.base.BaseActivity;
import app.base.SizeFormatter;
import app.base.UiUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rensario.apptosd.customs.RHSLinearProgressView;

import dialogs.DialogActionListener;

import formatters.ChartFillFormatter;

import app.listeners.DialogDismissListener;
import app.listeners.DispatchClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.ToggleAndActionClickListener;

import storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class TestSdCardActivity extends BaseActivity {

    /**
     * Bound to the main looper so anything posted here runs on the UI thread; onDestroy clears all
     * of its pending callbacks.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public File internalTestFile;

    public long internalTotalBytes = 0;

    public long internalFreeBytes = 0;

    public long internalUsedBytes = 0;

    public long internalSampleMb = 0;

    public File externalTestFile;

    public long externalTotalBytes = 0;

    public long externalFreeBytes = 0;

    public long externalUsedBytes = 0;

    public long externalSampleMb = 0;

    public long elapsedTime;
    public long writeBytes;
    public long readBytes;
    public int testIndex;
    public int pendingTestCount;
    /**
     * The only way isTestRunning knows a test is in progress; onDestroy interrupts it if it is
     * still alive.
     */
    public Thread testThread;
    public int primaryColor;
    public int gridColor;
    public int accentColor;

    public LineChart internalChart;
    public RHSLinearProgressView internalProgress;
    public TextView internalProgressSize;
    public TextView currentInternalSpeed;
    public TextView minWriteInternalSpeed;
    public TextView avgWriteInternalSpeed;
    public TextView maxWriteInternalSpeed;
    public TextView minReadInternalSpeed;
    public TextView avgReadInternalSpeed;
    public TextView maxReadInternalSpeed;
    public View internalScanOptions;
    public View internalScanResult;
    public TextView testInternalProgress;
    public TextView scanInternalInterval;
    public TextView internalSampleDescription;
    public EditText internalSampleSize;
    public MaterialCardView internalStorageCard;
    public TextView internalStorageSize;
    public MaterialCheckBox internalStorageCheckBox;

    public LineChart externalChart;
    public RHSLinearProgressView externalProgress;
    public TextView externalProgressSize;
    public TextView currentExternalSpeed;
    public TextView minWriteExternalSpeed;
    public TextView avgWriteExternalSpeed;
    public TextView maxWriteExternalSpeed;
    public TextView minReadExternalSpeed;
    public TextView avgReadExternalSpeed;
    public TextView maxReadExternalSpeed;
    public View externalScanOptions;
    public View externalScanResult;
    public TextView testExternalProgress;
    public TextView scanExternalInterval;
    public EditText externalSampleSize;
    public TextView externalSampleDescription;
    public MaterialCardView externalStorageCard;
    public TextView externalStorageSize;
    public MaterialCheckBox externalStorageCheckBox;

    public MaterialButton scanFilesButton;

    /**
     * Index used by resetChart to read and keep the first (seed) entry of each data set.
     */
    public static final int ZERO_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sdcard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        primaryColor = UiUtils.resolveThemeAttr(this, R.attr.colorPrimary);
        accentColor = ContextCompat.getColor(this, R.color.orange);

        int baseColor = UiUtils.resolveThemeAttr(this, R.attr.backgroundColorL0);
        int primaryGridLayerColor = primaryColor;
        gridColor = Color.argb(
                (Color.alpha(baseColor) + Color.alpha(primaryGridLayerColor)) / 2,
                (Color.red(baseColor) + Color.red(primaryGridLayerColor)) / 2,
                (Color.green(baseColor) + Color.green(primaryGridLayerColor)) / 2,
                (Color.blue(baseColor) + Color.blue(primaryGridLayerColor)) / 2
        );
        // 0.10 × 255 = 25.5, truncated to alpha 25, so the grid background is a faint tint of the
        // primary color.
        int opacity = (int)(0.10f * 255.0f);
        gridColor = Color.argb(
                opacity, // 10% opacity
                Color.red(primaryColor),
                Color.green(primaryColor),
                Color.blue(primaryColor)
        );
        internalChart = findViewById(R.id.lcInternalTest);
        internalProgress = findViewById(R.id.lpvInternalStorage);
        internalProgressSize = findViewById(R.id.tvInternalProgressSize);
        currentInternalSpeed = findViewById(R.id.tvCurrentInternalSpeed);
        minWriteInternalSpeed = findViewById(R.id.tvMinWriteInternalSpeed);
        avgWriteInternalSpeed = findViewById(R.id.tvAvgWriteInternalSpeed);
        maxWriteInternalSpeed = findViewById(R.id.tvMaxWriteInternalSpeed);
        minReadInternalSpeed = findViewById(R.id.tvMinReadInternalSpeed);
        avgReadInternalSpeed = findViewById(R.id.tvAvgReadInternalSpeed);
        maxReadInternalSpeed = findViewById(R.id.tvMaxReadInternalSpeed);
        internalScanOptions = findViewById(R.id.llInternalScanOptions);
        internalScanResult = findViewById(R.id.llInternalScanResult);
        testInternalProgress = findViewById(R.id.tvTestInternalProgress);
        scanInternalInterval = findViewById(R.id.tvScanInternalInterval);
        internalSampleSize = findViewById(R.id.etInternalSampleSize);
        internalSampleDescription = findViewById(R.id.tvInternalSampleDescription);
        internalStorageCard = findViewById(R.id.mcvInternalStorage);
        internalStorageSize = findViewById(R.id.tvInternalStorageSize);
        internalStorageCheckBox = findViewById(R.id.mcbInternalStorage);
        scanFilesButton = findViewById(R.id.btnTestScanFiles);

        internalStorageCard.setOnClickListener(new MultiActionClickListener(this, 5));
        internalTotalBytes = StorageUtil.getInternalTotalSpace();
        internalFreeBytes = StorageUtil.getInternalFreeSpace();
        internalStorageSize.setText(String.format(Locale.getDefault(),
                "%s / %s", SizeFormatter.formatSize(internalTotalBytes - internalFreeBytes),
                SizeFormatter.formatSize(internalTotalBytes)));

        // Free space in MB, keeping 100 MB in reserve
        internalSampleMb = (int)(internalFreeBytes / (1024 * 1024)) - 100;
        // Example: 4096 MB free gives internalSampleMb = 3996, which passes; 550 MB free gives
        // 450, so the checkbox and size field are disabled and the chart is never styled.
        if (500 > internalSampleMb) {
            internalStorageCheckBox.setChecked(false);
            internalStorageCheckBox.setEnabled(false);
            internalSampleSize.setEnabled(false);
            internalSampleDescription.setText(R.string.insufficient_storage);
        } else {
            // Suggests the midpoint between the 500 MB minimum and the usable free space, e.g.
            // (3996 + 500) / 2 = 2248 MB.
            internalSampleSize.setText(
                    String.valueOf((internalSampleMb +
                            500) / 2));
            // The description shows the allowed range, from 500 MB up to free space minus the 100
            // MB reserve.
            internalSampleDescription.setText(String.format(Locale.getDefault(),
                    getString(R.string.sample_description), 500,
                    (int)(internalFreeBytes / (1024 * 1024)) -
                            100));
            styleChart(internalChart);
        }

        // Without a second volume the whole external card is hidden and every external view field
        // stays null, so code touching them must check hasExternalStorage first.
        if (!StorageUtil.hasExternalStorage(this)) {
            findViewById(R.id.mcvExternalStorage).setVisibility(View.GONE);
        } else {
            externalChart = findViewById(R.id.lcExternalTest);
            externalProgress = findViewById(R.id.lpvExternalStorage);
            externalProgressSize = findViewById(R.id.tvExternalProgressSize);
            currentExternalSpeed = findViewById(R.id.tvCurrentExternalSpeed);
            minWriteExternalSpeed = findViewById(R.id.tvMinWriteExternalSpeed);
            avgWriteExternalSpeed = findViewById(R.id.tvAvgWriteExternalSpeed);
            maxWriteExternalSpeed = findViewById(R.id.tvMaxWriteExternalSpeed);
            minReadExternalSpeed = findViewById(R.id.tvMinReadExternalSpeed);
            avgReadExternalSpeed = findViewById(R.id.tvAvgReadExternalSpeed);
            maxReadExternalSpeed = findViewById(R.id.tvMaxReadExternalSpeed);
            externalScanOptions = findViewById(R.id.llExternalScanOptions);
            externalScanResult = findViewById(R.id.llExternalScanResult);
            testExternalProgress = findViewById(R.id.tvTestExternalProgress);
            scanExternalInterval = findViewById(R.id.tvScanExternalInterval);
            externalSampleSize = findViewById(R.id.etExternalSampleSize);
            externalSampleDescription = findViewById(R.id.tvExternalSampleDescription);
            externalStorageCard = findViewById(R.id.mcvExternalStorage);
            externalStorageSize = findViewById(R.id.tvExternalStorageSize);
            externalStorageCheckBox = findViewById(R.id.mcbExternalStorage);
            externalStorageCard.setOnClickListener(new ToggleAndActionClickListener(this, 5));
            externalTotalBytes = StorageUtil.getExternalTotalSpace(this);
            externalFreeBytes = StorageUtil.getExternalFreeSpace(this);
            externalStorageSize.setText(String.format(Locale.getDefault(),
                    "%s / %s", SizeFormatter.formatSize(externalTotalBytes - externalFreeBytes),
                    SizeFormatter.formatSize(externalTotalBytes)));

            // Same 100 MB reserve and 500 MB minimum as the internal branch.
            externalSampleMb = (int)(externalFreeBytes / (1024 * 1024)) - 100;
            if (500 > externalSampleMb) {
                externalStorageCheckBox.setChecked(false);
                externalStorageCheckBox.setEnabled(false);
                externalSampleSize.setEnabled(false);
                externalSampleDescription.setText(R.string.insufficient_storage);
            } else {
                externalSampleSize.setText(
                        String.valueOf((externalSampleMb +
                                500) / 2));
                externalSampleDescription.setText(String.format(Locale.getDefault(),
                        getString(R.string.sample_description), 500,
                        (int)(externalFreeBytes / (1024 * 1024)) -
                                100));
                styleChart(externalChart);
            }
        }

        scanFilesButton.setOnClickListener(new DispatchClickListener(this, 6));
        // Both volumes write to a hidden file named ".speed_test" at their root; externalTestFile
        // stays null when there is no second volume, which is why onDestroy checks it for null.
        internalTestFile = new File(Environment.getExternalStorageDirectory(),
                ".speed_test");
        if (StorageUtil.hasExternalStorage(this)) {
            externalTestFile = new File(StorageUtil.getExternalStorageRoot(this),
                    ".speed_test");
        }
    }

    /**
     * Must run before resetChart or appendSpeedPoint on a chart, because those read getLineData
     * and look up the series created here.
     */
    public final void styleChart(LineChart chart) {
        final float EXTRA_TOP_OFFSET = UiUtils.dpToPx(this, 32);
        final float EXTRA_RIGHT_OFFSET = UiUtils.dpToPx(this, 4);
        final float EXTRA_BOTTOM_OFFSET = UiUtils.dpToPx(this, 20);
        final float EXTRA_LEFT_OFFSET = UiUtils.dpToPx(this, 44);
        // Setting fixed offsets stops the chart from sizing its own margins; the dp values are
        // converted to pixels so the insets scale with screen density.
        chart.setViewPortOffsets(EXTRA_LEFT_OFFSET, EXTRA_TOP_OFFSET, EXTRA_RIGHT_OFFSET,
                EXTRA_BOTTOM_OFFSET);
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        // Uses gridColor from onCreate, so onCreate must set it before this call.
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(gridColor);

        chart.setMaxHighlightDistance(300f);

        // Draw a primary-colored border around the chart
        chart.setDrawBorders(true);
        chart.setBorderColor(primaryColor);
        chart.setBorderWidth(1f);

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDrawInside(false);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);

        legend.setFormSize(UiUtils.dpToPx(this, 4));

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setLabelCount(10);
        xAxis.setGranularityEnabled(true);
        xAxis.setTextColor(primaryColor);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X values start at 1; the seed entry each series gets at x = 0 lies left of this minimum.
        xAxis.setAxisMinimum(1f);
        xAxis.setAxisLineColor(primaryColor);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setLabelCount(10);
        axisLeft.setGranularityEnabled(true);
        axisLeft.setTextColor(primaryColor);
        // Speeds are never below zero, so the Y axis is pinned at 0 rather than fitted to the
        // data.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisLineColor(primaryColor);

        YAxis axisRight = chart.getAxisRight();
        // Only the left axis shows labels; appendSpeedPoint also moves the view against
        // AxisDependency.LEFT.
        axisRight.setEnabled(false);

        // These labels are the keys appendSpeedPoint uses with an exact, case-sensitive match, so
        // renaming one here breaks point lookup.
        addSpeedDataSet(chart, "Write Speed", primaryColor);

        addSpeedDataSet(chart, "Read Speed", accentColor);

        chart.invalidate();
    }

    /**
     * The first call on a chart finds no LineData and creates one; the second call adds to that
     * same object, so both series end up in a single LineData.
     */
    public final void addSpeedDataSet(LineChart chart, String label, int color) {
        LineDataSet set = new LineDataSet(new ArrayList<>(), label);
        // The set is empty, so getEntryCount() is 0 and the seed entry is (0, 0); appendSpeedPoint
        // then uses the growing count as the next x, giving 1, 2, 3 and so on.
        set.addEntry(new Entry(set.getEntryCount(), 0f));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.15f);

        set.setDrawFilled(true);

        set.setDrawCircles(false);
        set.setLineWidth(1.8f);
        set.setDrawVerticalHighlightIndicator(false);
        set.setDrawHorizontalHighlightIndicator(false);

        set.setColor(color);
        set.setFillColor(color);
        // Alpha 100 of 255 makes the area under each line roughly 39% opaque, so the write and
        // read fills stay visible where they overlap.
        set.setFillAlpha(100);

        set.setValueTextSize(12f);
        set.setFillFormatter(new ChartFillFormatter(chart, 5));

        LineData data = chart.getLineData();
        if (data == null) {
            data = new LineData();
        }
        data.addDataSet(set);
        chart.setData(data);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up arrow through onBackPressed so it gets the same stop-test
        // confirmation as the system back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // While a test runs, leaving needs confirmation: Cancel only dismisses the dialog, and
        // Stop is handled by DialogActionListener with this activity.
        if (isTestRunning()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.stop_testing);
            DialogDismissListener dismissListener = DialogDismissListener.INSTANCE;
            builder.setNegativeButton(R.string.cancel, dismissListener);
            builder.setPositiveButton(R.string.stop, new DialogActionListener(this, 1));
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * All three conditions must hold: a thread that was interrupted but has not yet finished
     * counts as stopped, so back navigation is not blocked and onDestroy does not interrupt it
     * again.
     */
    public final boolean isTestRunning() {
        return this.testThread != null && this.testThread.isAlive() && !this.testThread.isInterrupted();
    }

    /**
     * Expects a chart already styled by styleChart; each set is cut back to its seed entry so the
     * next appended point lands at x = 1 again.
     */
    public final void resetChart(LineChart chart) {
        LineData data = chart.getLineData();
        for (int i = ZERO_VALUE; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            if (set != null) {
                // Keep only the first entry of each data set
                Entry first = set.getEntryForIndex(ZERO_VALUE);
                set.clear();
                set.addEntry(first);
            }
        }
        // Scrolls back to the start and reapplies the 10-unit window so a new run does not open at
        // the previous run's scroll position.
        chart.moveViewToX(0f);

        chart.setVisibleXRangeMaximum(10f);
        data.notifyDataChanged();
        chart.notifyDataSetChanged();
    }

    /**
     * Static and handed the activity explicitly; requireNonNull throws straight away if that
     * activity is null.
     */
    public static void appendSpeedPoint(TestSdCardActivity activity, LineChart chart, String dataSetName, float speed) {
        Objects.requireNonNull(activity);
        LineData data = chart.getLineData();

        // Looks up the set by its exact label, "Write Speed" or "Read Speed" as created in
        // styleChart.
        LineDataSet set = (LineDataSet) data.getDataSetByLabel(dataSetName, false);

        // The new x is the count before adding, e.g. a set holding the seed plus four points
        // (count 5) gets its next point at x = 5.
        set.addEntry(new Entry(set.getEntryCount(), speed));

        // Reapplied after every change so the visible window stays at most 10 x units wide as
        // points build up.
        chart.setVisibleXRangeMaximum(10f);

        data.notifyDataChanged();
        chart.notifyDataSetChanged();

        // Animate the view so that the last 10 entries and the new point stay visible
        float start = set.getEntryCount() - 10f;

        // Animates over 800 ms, moving the left edge to start and the vertical position toward the
        // new speed on the left axis.
        chart.moveViewToAnimated(start, speed, YAxis.AxisDependency.LEFT, 800L);
    }

    /**
     * Returns -1 for an empty field or a value outside 500 MB to storageFree, and Integer.parseInt
     * throws NumberFormatException on non-numeric text. Example: 2048 becomes 2048 × 1024 =
     * 2097152 as int, then × 1024L gives 2147483648 as long.
     */
    public final long parseSampleSize(EditText editText, long storageFree) { // In MB and returns in bytes
        String text = editText.getText().toString();
        if (text.isEmpty()) {
            return -1;
        }
        int sizeMb = Integer.parseInt(text);
        if (sizeMb > storageFree || sizeMb < 500) {
            return -1;
        }

        return sizeMb * 1024 * 1024L;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The test thread is only interrupted, not joined, so it may still be running when the
        // test files are deleted below.
        if (isTestRunning()) {
            testThread.interrupt();
        }
        // A null token removes every pending callback and message, so no queued UI update runs
        // against the destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        // Removes the temporary test file left on each volume.
        if (internalTestFile!=null && internalTestFile.exists()) {
            internalTestFile.delete();
        }
        if (externalTestFile!=null && externalTestFile.exists()) {
            externalTestFile.delete();
        }
    }
}
