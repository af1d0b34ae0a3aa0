package moveapps;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.rensario.apptosd.activities.MoveApps.MoveAppInfoActivity;
import com.rensario.apptosd.services.FloatingWindowService;

/**
 * Kind 0: back. Kind 1: the app's system details screen. Kind 2 (move): the same screen, since only
 * the system can move an app, plus the floating guide window when drawing over other apps is
 * allowed.
 */
public final class AppInfoNavListener implements View.OnClickListener {
    public final MoveAppInfoActivity activity;
    public final int kind;

    public AppInfoNavListener(MoveAppInfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)));
                break;
            default:
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)));
                // Before API 23 the overlay permission is granted at install.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
                    activity.startService(new Intent(activity, FloatingWindowService.class));
                }
                break;
        }
    }
}
