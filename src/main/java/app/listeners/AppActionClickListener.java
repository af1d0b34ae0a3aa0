/*
 * Handles two MainActivity buttons, chosen by kind. Kind 0 opens the clean-storage scan screen.
 * Any other kind first tries the autostart permission screen and then opens the automatic
 * transport screen. Both paths start their screen only when activity.checkStoragePermission()
 * returns true.
 */
package app.listeners;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.Toast;

import app.autostart.AppMoveSettings;

import com.rensario.apptosd.activities.AutoTransportActivity;
import com.rensario.apptosd.activities.CleanStorage.CleanStorageScanActivity;
import com.rensario.apptosd.activities.MainActivity;

import java.util.Iterator;
import java.util.List;

public final class AppActionClickListener implements View.OnClickListener {

    /**
     * 0 selects the clean-storage path; every other value takes the auto-transport path.
     */
    public final int kind;
    public final MainActivity activity;

    public AppActionClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                if (activity.checkStoragePermission()) {
                    activity.startActivity(new Intent(activity, CleanStorageScanActivity.class));
                }
                break;
            default:
                AppMoveSettings settings = AppMoveSettings.instance.getValue();
                // Walks the installed packages and stops at the first one that is listed in
                // packagesToCheck and for which requestAutoStartPermission(activity, false, false)
                // returns true.
                List<ApplicationInfo> installedApplications = activity.getPackageManager().getInstalledApplications(0);
                Iterator<ApplicationInfo> iterator = installedApplications.iterator();
                // The background permission screen is only known for some installed packages
                boolean permissionAvailable = false;
                while (iterator.hasNext()) {
                    ApplicationInfo info = iterator.next();
                    if (settings.packagesToCheck.contains(info.packageName)
                            && settings.requestAutoStartPermission(activity, false, false)) {
                        permissionAvailable = true;
                        break;
                    }
                }
                // When no package matched, a toast asks the user and the request is repeated with
                // both flags true. The auto-transport screen still opens afterwards if storage
                // permission passes.
                if (!permissionAvailable) {
                    Toast.makeText(activity, "Please grant run in background permission", Toast.LENGTH_SHORT).show();
                    AppMoveSettings.instance.getValue().requestAutoStartPermission(activity, true, true);
                }
                if (activity.checkStoragePermission()) {
                    activity.startActivity(new Intent(activity, AutoTransportActivity.class));
                }
        }
    }
}
