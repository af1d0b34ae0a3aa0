/*
 * Labels tabs for a TabLayoutMediator by reading the tabTitles list of the activity's pager
 * adapter.
 */
package tabs;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.rensario.apptosd.activities.MoveApps.MoveAppsActivity;

/** Names each move-apps tab after the title its page was added with. */
public final class TabTitleStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public final MoveAppsActivity activity;
    public final int kind;

    public TabTitleStrategy(MoveAppsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // position indexes tabTitles directly, so the list needs one title per page, in page
        // order.
        tab.setText(activity.pagerAdapter.tabTitles.get(position));
    }
}
