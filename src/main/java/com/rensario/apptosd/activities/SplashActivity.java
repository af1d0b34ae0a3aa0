/*
 * Shows the splash layout, then opens MainActivity after 1.5 seconds. On Android 13 and later it
 * first checks for the notification permission and requests it if missing. When the permission is
 * granted, the same delayed open follows. When it is denied, an explanation dialog appears, and
 * ExplanationDismissListener handles its dismissal. Each onCreate also clears
 * MoveSelectionManager's selections before initializing it.
 */
package com.rensario.apptosd.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.to.sdcard.pro.R;

import app.base.BaseActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.listeners.DialogDismissListener;
import listeners.ExplanationDismissListener;
import app.base.MoveSelectionManager;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity {

    public static final int defaultFlag = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // POST_NOTIFICATIONS became a runtime permission in API 33 (TIRAMISU), so older versions
        // count as granted.
        boolean isGranted = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) || (checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
        if(isGranted) {
            int delayInMillis = 1500;
            // The no-argument Handler posts on the calling thread's looper, which here is the main
            // thread.
            new Handler().postDelayed(this::openHome, delayInMillis);
        } else {
            // Request code 11 is matched again in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 11);
        }
        // Selections are cleared before initialize so nothing left from an earlier session carries
        // over.
        MoveSelectionManager.getInstance().selections.clear();
        MoveSelectionManager.getInstance().initialize(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 11) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the explanation.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int delayInMillis = 1500;
                new Handler().postDelayed(this::openHome, delayInMillis);
            } else {
                MaterialAlertDialogBuilder mb = new MaterialAlertDialogBuilder(this);
                mb.setMessage(R.string.notification_permission_explanation);
                // The OK button uses the shared acknowledgeSplash listener, and any dismissal also
                // reaches ExplanationDismissListener.
                mb.setPositiveButton(getString(R.string.ok), DialogDismissListener.acknowledgeSplash);
                ExplanationDismissListener dialogDismissListener = new ExplanationDismissListener(this);
                mb.setOnDismissListener(dialogDismissListener);
                mb.show();
            }
        }
    }

    /** Opens the home screen and closes the splash. */
    public final void openHome() {
        // Calling finish takes the splash off the back stack, so back from MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
