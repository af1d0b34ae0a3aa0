/*
 * Shows used and total space for internal storage, and for external storage when it is present,
 * and lets the user pick which storages to scan. onCreate reads sizes from StorageUtil, formats
 * them as "used / total", and hides the external card when no external storage is available. The
 * cards and the scan button get numbered listener objects that receive this activity. scanThread
 * and the main-looper handler are public for that other code to use. onDestroy interrupts the scan
 * thread if it is still running.
 */
package com.rensario.apptosd.activities.CleanStorage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.rensario.apptosd.customs.RHSCircularProgressView;

import storage.StorageUtil;

import app.to.sdcard.pro.R;
import app.base.BaseActivity;
import app.base.SizeFormatter;
import app.listeners.ToggleAndActionClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.DispatchClickListener;
import db.FileDbHelper;

import java.util.Locale;

public class CleanStorageScanActivity extends BaseActivity {

    public final static int DEFAULT_VALUE = 0;

    public FileDbHelper fileCache;

    public TextView internalStorageSizeText;
    public TextView externalStorageSizeText;
    public TextView currentFileText;

    public MaterialButton scanButton;
    public MaterialCardView internalStorageCard;
    public MaterialCardView externalStorageCard;
    public MaterialCheckBox internalStorageCheckBox;
    public MaterialCheckBox externalStorageCheckBox;

    /**
     * Null until a scan starts, which is why onDestroy checks it before use.
     */
    public Thread scanThread;
    public RHSCircularProgressView progressView;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, even when it is
     * posted from the scan thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Values are in bytes. The external fields stay 0 when no external storage is available.
     */
    public long internalTotalBytes = 0, externalTotalBytes = 0;
    public long internalFreeBytes = 0, externalFreeBytes = 0;

    //#############################################################################//
    //#                              ACTIVITY LIFECYCLE                           #//
    //#############################################################################//

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_storage_scan);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        internalStorageCard = findViewById(R.id.mcvInternalStorage);
        externalStorageCard = findViewById(R.id.mcvExternalStorage);
        internalStorageSizeText = findViewById(R.id.tvInternalStorageSize);
        externalStorageSizeText = findViewById(R.id.tvExternalStorageSize);
        internalStorageCheckBox = findViewById(R.id.mcbInternalStorage);
        externalStorageCheckBox = findViewById(R.id.mcbExternalStorage);

        internalStorageCard.setOnClickListener(new ToggleAndActionClickListener(this, 1));
        externalStorageCard.setOnClickListener(new DispatchClickListener(this, 3));

        // Get internal storage size using StorageUtil
        internalTotalBytes = StorageUtil.getInternalTotalBytes();
        internalFreeBytes = StorageUtil.getInternalFreeBytes();

        // Used space is computed as total minus free. For example, with 64,000,000,000 total bytes
        // and 20,000,000,000 free, the card shows the formatted 44,000,000,000 before the slash
        // and the formatted 64,000,000,000 after it.
        internalStorageSizeText.setText(String.format(Locale.getDefault(), "%s / %s",
                SizeFormatter.format(internalTotalBytes - internalFreeBytes),
                SizeFormatter.format(internalTotalBytes)));

        // When external storage is missing, its card is hidden instead of showing zero sizes.
        if (StorageUtil.isExternalAvailable(this)) {
            externalTotalBytes = StorageUtil.getExternalTotalBytes(this);
            externalFreeBytes = StorageUtil.getExternalFreeBytes(this);
            externalStorageSizeText.setText(String.format(Locale.getDefault(), "%s / %s",
                    SizeFormatter.format(externalTotalBytes - externalFreeBytes),
                    SizeFormatter.format(externalTotalBytes)));
        } else {
            externalStorageCard.setVisibility(View.GONE);
        }

        progressView = findViewById(R.id.rcpScanFiles);
        currentFileText = findViewById(R.id.tvCurrentFile);
        scanButton = findViewById(R.id.btnScanFiles);
        // The scan button is wired up last, after the progress view and current-file text it sits
        // beside have been found.
        scanButton.setOnClickListener(new MultiActionClickListener(this, 2));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // interrupt only sets the thread's interrupt flag or wakes it from a blocking wait. The
        // scan thread stops only if its own code reacts to that.
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
        }
        super.onDestroy();
    }
}
