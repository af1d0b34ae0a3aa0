package moveapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

/** A package was replaced (updated): the move-apps lists reload when the screen resumes. */
public final class PackageReplacedReceiver extends BroadcastReceiver {
    public final MoveAppsActivity activity;

    public PackageReplacedReceiver(MoveAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.needsReload = true;
    }
}
