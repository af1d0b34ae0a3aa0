/*
 * Serves MoveFilesActivity in two roles. It builds each tab's custom view from the pager adapter's
 * titles and icons. It also handles file clicks from the lists by opening the file and then
 * resyncing the select-all box.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.SizeFormatter;
import app.to.sdcard.pro.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.rensario.apptosd.activities.MoveFilesActivity;

import java.io.File;

public final class MoveFilesTabListener implements TabLayoutMediator.TabConfigurationStrategy, SizeFormatter.FileItemListener {

    public final MoveFilesActivity activity;

    public MoveFilesTabListener(MoveFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // setCustomView inflates the layout, so getCustomView can be read back at once. position
        // indexes both tabTitles and tabIcons, which need an entry for every tab.
        tab.setCustomView(R.layout.layout_files_tab_view);
        View customView = tab.getCustomView();
        if (customView != null) {
            ImageView iconView = customView.findViewById(R.id.ivIcon);
            ((TextView) customView.findViewById(R.id.tvName)).setText(activity.pagerAdapter.tabTitles.get(position));
            iconView.setImageResource(activity.pagerAdapter.tabIcons.get(position));
        }
    }

    @Override
    public final void onFileClick(File file, int position) {
        activity.fileHelper.openFile(activity, file, position, true);
        // Posted to the activity handler, so it runs after this click has returned.
        // It brings the select-all box in line with the current list.
        activity.mainHandler.post(() -> activity.selectAllBox.setChecked(activity.currentList.isAllSelected()));
    }
}
