package moveapps;

import android.view.View;

import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

import app.base.MoveSelectionManager;
import app.picker.AppsFragment;

/**
 * Told when a scan of the installed apps has finished. Kind 0 (MoveAppsActivity) shows the count of
 * each tab as a badge; kind 1 (AppsFragment) hides the tab's progress view.
 */
public final class MoveSelectionListener implements MoveSelectionManager.MoveCountChangeListener {
    public final Object owner;
    public final int kind;

    public MoveSelectionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onMoveCountChanged() {
        MoveSelectionManager manager = MoveSelectionManager.getInstance();
        switch (kind) {
            case 0:
                MoveAppsActivity activity = (MoveAppsActivity) owner;
                // Tab order: movable (still to move), SD card, phone.
                int[] counts = {manager.movableApps.size() - manager.movedApps.size(), manager.movedApps.size(), manager.phoneApps.size()};
                for (int i = 0; i < counts.length; i++) {
                    activity.tabLayout.getTabAt(i).getOrCreateBadge().setNumber(counts[i]);
                }
                break;
            default:
                AppsFragment fragment = (AppsFragment) owner;
                fragment.progressView.setVisibility(View.GONE);
                break;
        }
    }
}
