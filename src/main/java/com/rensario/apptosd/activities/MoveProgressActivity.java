/*
 * Shows move progress in a bottom sheet that opens fully expanded over a tappable background. A
 * MoveProgressListener built from this activity is installed as MoveFilesService's listener, and
 * SheetStateCallback is told of every sheet state change. Back hides the sheet instead of running
 * the default back handling.
 */
package com.rensario.apptosd.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.to.sdcard.pro.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.rensario.apptosd.customs.RHSCircularProgressView;
import com.rensario.apptosd.services.MoveFilesService;

import app.listeners.ToggleAndActionClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.DispatchClickListener;
import app.listeners.MoveProgressListener;
import listeners.SheetStateCallback;

import base.BaseSheetActivity;

public class MoveProgressActivity extends BaseSheetActivity {

    public BottomSheetBehavior<View> sheetBehavior;
    public RHSCircularProgressView circularProgress;
    public TextView currentFileView;
    public MaterialButton stopButton, hideButton;

    public static final int defaultFlag = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_progress);
        LinearLayout mainLL = findViewById(R.id.mainLL);
        sheetBehavior = BottomSheetBehavior.from(mainLL);
        sheetBehavior.addBottomSheetCallback(new SheetStateCallback(this));
        // The sheet opens fully expanded at once rather than starting collapsed.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Taps on the background outside the sheet go to DispatchClickListener with code 5.
        findViewById(R.id.backgroundCL).setOnClickListener(new DispatchClickListener(this, 5));

        circularProgress = findViewById(R.id.rcpScanFiles);
        currentFileView = findViewById(R.id.tvCurrentFile);
        stopButton = findViewById(R.id.mbStop);
        hideButton = findViewById(R.id.mbHide);

        // The listener installed here stays until MoveFilesActivity.onDestroy sets it to null.
        MoveFilesService.setListener(new MoveProgressListener(this));
        stopButton.setOnClickListener(new MultiActionClickListener(this, 4));
        hideButton.setOnClickListener(new ToggleAndActionClickListener(this, 4));
    }

    @Override
    public final void onBackPressed() {
        // Hiding the sheet replaces the default back behaviour, so SheetStateCallback sees the
        // hidden state.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }




}
