/*
 * One click listener serves two buttons of the app info screen, chosen by kind. It starts either
 * the activity's prepared launchIntent or a store page built from packageName.
 */
package moveapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rensario.apptosd.activities.MoveApps.MoveAppInfoActivity;

/** Kind 0: starts the app. Kind 1: opens the app's page in the store app, or on the web without one. */
public final class AppInfoLaunchListener implements View.OnClickListener {
    public final MoveAppInfoActivity activity;
    public final int kind;

    public AppInfoLaunchListener(MoveAppInfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.startActivity(activity.launchIntent);
                break;
            default:
                try {
                    // The market: scheme needs an installed app that handles it. With none,
                    // startActivity throws ActivityNotFoundException and the https page below is
                    // opened instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)));
                }
                break;
        }
    }
}
