package moveapps;

import android.view.View;

import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

import app.picker.AppsFragment;

/** Told when the lists are about to be scanned again: each tab shows its progress view until the new lists arrive. */
public final class MoveSelectionChangeListener {
    public final MoveAppsActivity activity;

    public MoveSelectionChangeListener(MoveAppsActivity activity) {
        this.activity = activity;
    }

    public void onSelectionChanged() {
        for (AppsFragment fragment : new AppsFragment[]{activity.movableAppsFragment, activity.sdCardAppsFragment, activity.phoneAppsFragment}) {
            // A page the pager has not created yet has no views.
            if (fragment.progressView != null) fragment.progressView.setVisibility(View.VISIBLE);
        }
    }
}
