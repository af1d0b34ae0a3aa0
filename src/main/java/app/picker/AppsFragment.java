package app.picker;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import app.adapter.MoveAppsAdapter;
import app.base.MoveSelectionManager;
import app.base.UiUtils;

import moveapps.MoveSelectionListener;

import decoration.GridSpacingDecoration;

public class AppsFragment extends Fragment {
    public MoveAppsAdapter adapter;
    public View progressView;
    public final MoveSelectionListener moveSelectionListener = new MoveSelectionListener(this, 1);

    public int mode;

    public AppsFragment() {
        this.mode = 1;
    }

    public AppsFragment(int mode) {
        this.mode = mode;
    }

    /**
     * Inflates the layout with the apps grid.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    /**
     * Sets up the apps grid and registers for the entries to show.
     *
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        final Activity activity = requireActivity();
        progressView = view.findViewById(R.id.flProgress);

        final RecyclerView appsList = view.findViewById(R.id.rvApps);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int gap = UiUtils.dpToPx(activity, 16);
        int columnWidth = UiUtils.dpToPx(activity, 124);

        // Example: 1080 px screen, 48 px gap, 372 px column gives (1080 - 48) / 420 = 2.457
        // columns.
        float columns = (screenWidth - gap) / (gap + columnWidth + 0.0F);
        int spanCount = (int) columns;
        // Rounds up only when the spare fraction exceeds .4. In the example, .457 gives 3 columns
        // instead of 2.
        if (columns - spanCount > .4) spanCount = (int) Math.ceil(columns);

        // Spreads the leftover width across the columns after reserving spanCount + 1 gaps.
        // Example: (1080 - 1116 - 192) / 3 = -76, so columns shrink to 296 px. Integer division
        // drops any remainder.
        columnWidth += (screenWidth - (spanCount * columnWidth) - (spanCount + 1) * gap) / spanCount;

        GridLayoutManager lm = new GridLayoutManager(activity, spanCount);
        appsList.setLayoutManager(lm);
        appsList.addItemDecoration(new GridSpacingDecoration(lm.getSpanCount(), gap));
        appsList.setAdapter(adapter = new MoveAppsAdapter(activity, columnWidth));

        MoveSelectionManager.getInstance().addListener(moveSelectionListener);
        // The callback is keyed by the mode. onDestroyView removes it with the same key, so mode must not
        // change while the view exists.
        MoveSelectionManager.getInstance().registerCallback(mode, new EntriesCallback(this, mode));
    }

    @Override
    public void onDestroyView() {
        // Same key as the registration in onViewCreated; a different mode here would leave that callback
        // registered.
        MoveSelectionManager.getInstance().callbacks.remove(mode);
        MoveSelectionManager.getInstance().listeners.remove(moveSelectionListener);
        super.onDestroyView();
    }
}
