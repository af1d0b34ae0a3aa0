package listeners;

import com.google.android.material.tabs.TabLayout;
import com.rensario.apptosd.activities.MoveFilesActivity;

import app.picker.FilesFragment;

/**
 * Makes the selected tab's file list the current one and shows its select-all state.
 */
public final class FileTypeTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final MoveFilesActivity activity;

    public FileTypeTabSelectedListener(MoveFilesActivity activity) {
        this.activity = activity;
    }

    /** Positions follow the order of the pages added in MoveFilesActivity.onCreate. */
    public static void showList(MoveFilesActivity activity, int position) {
        FilesFragment[] lists = {activity.apkList, activity.audioList, activity.imageList, activity.videoList,
                activity.documentList, activity.compressedList, activity.unknownList};
        activity.currentList = lists[position];
        // The tabs are set up while the pages are added, before the lists have views.
        if (activity.currentList.filesAdapter != null) {
            activity.selectAllBox.setChecked(activity.currentList.isAllSelected());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showList(activity, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
