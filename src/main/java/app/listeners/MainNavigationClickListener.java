/*
 * Handles three MainActivity clicks, chosen by kind. Kind 0 always opens the app-moving screen.
 * Kind 1 opens the file-moving screen only when checkStoragePermission() returns true. Any other
 * kind requests write access to external storage.
 */
package app.listeners;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.rensario.apptosd.activities.MainActivity;
import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;
import com.rensario.apptosd.activities.MoveFilesActivity;

public final class MainNavigationClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainNavigationClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(activity, MoveAppsActivity.class));
                break;
            case 1:
                if (activity.checkStoragePermission()) {
                    activity.startActivity(new Intent(activity, MoveFilesActivity.class));
                }
                break;
            default:
                // Request code 11 is the code the activity's permission result callback receives
                // for this request.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
    }
}
