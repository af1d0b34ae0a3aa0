/*
 * Forwards each page the ViewPager2 settles on to FileTypeTabSelectedListener.showList, together
 * with the owning MoveFilesActivity.
 */
package listeners;

import androidx.viewpager2.widget.ViewPager2;

import com.rensario.apptosd.activities.MoveFilesActivity;

/**
 * Same duty as FileTypeTabSelectedListener, for pages reached by swiping.
 */
public final class FilesPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final MoveFilesActivity activity;

    public FilesPageChangeCallback(MoveFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is passed unchanged, so page order must match the index showList
        // expects.
        FileTypeTabSelectedListener.showList(activity, position);
    }
}
