/*
 * Kind 0 opens the storage speed test once checkStoragePermission() returns true; any other kind
 * opens the system settings screen for all-files access.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rensario.apptosd.activities.MainActivity;
import com.rensario.apptosd.activities.TestSdCardActivity;

public final class MainPermissionClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainPermissionClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                if (activity.checkStoragePermission()) {
                    activity.startActivity(new Intent(activity, TestSdCardActivity.class));
                }
                break;
            default:
                // The per-package settings screen is tried first. If starting it throws, for
                // example ActivityNotFoundException when no activity handles that action, the
                // general all-files access list opens instead.
                try {
                    activity.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                            Uri.parse("package:app.to.sdcard.pro")));
                } catch (Exception e) {
                    activity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                }
        }
    }
}
