package dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

/** OK of the usage access dialog: opens the usage access settings and reloads on return. */
public final class UsageAccessDialogListener implements DialogInterface.OnClickListener {
    public final MoveAppsActivity activity;
    public final int kind;

    public UsageAccessDialogListener(MoveAppsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // onResume reloads the lists (now with sizes) once the access is granted.
        activity.needsReload = true;
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
