package moveapps;

import com.google.android.material.tabs.TabLayout;
import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

/**
 * Tab selection on the move-apps screen. The TabLayoutMediator already turns the pager, and every
 * tab keeps its own list, so nothing more happens here.
 */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final MoveAppsActivity activity;

    public TabSelectedListener(MoveAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
