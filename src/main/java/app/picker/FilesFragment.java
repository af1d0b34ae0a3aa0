/*
 * Shows file entries in a grid RecyclerView backed by a FileListAdapter built with the fragment's
 * mode, and exposes that adapter's selection to the host. onViewCreated sizes the columns from the
 * screen width and reuses one adapter across views. onDataLoaded and onResume hide the progress
 * view and switch the adapter's active state once loading is done. The selection helpers read the
 * adapter's selectedIds and cursor, so they need the adapter to exist first.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.to.sdcard.pro.R;

import app.adapter.FileListAdapter;

import app.base.UiUtils;

import decoration.GridSpacingDecoration;

public class FilesFragment extends Fragment {

  public FileListAdapter filesAdapter;
  public View progressView;
  public RecyclerView filesList;
  public boolean loaded = false;

  public int mode;

  public FilesFragment() {
    this.mode = 6;
  }

  public FilesFragment(int mode) {
    this.mode = mode;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_files, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // Each new view gets the grid (onDestroyView lets go of the old one). The adapter, with its
    // rows and selection, is made the first time and kept.
    if (filesList == null) {
      filesList = view.findViewById(R.id.rvFiles);
      progressView = view.findViewById(R.id.flProgress);

      final Activity activity = requireActivity();

      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      int screenWidth = dm.widthPixels;
      int gap = UiUtils.dpToPx(activity, 16);
      int columnWidth = UiUtils.dpToPx(activity, 124);

      // Counts how many column-plus-gap units fit in the width left after one gap. Example: width
      // 1080, gap 40 and column 320 give 1040 / 360 = 2.89; the fraction .89 is above .4, so the
      // span rounds up to 3.
      float columns = (screenWidth - gap) / (gap + columnWidth + 0.0F);
      int spanCount = (int) columns;
      if (columns - spanCount > .4) spanCount = (int) Math.ceil(columns);

      // Spreads the leftover width (possibly negative) evenly over the columns. Continuing the
      // example, 1080 - 960 - 160 = -40, and -40 / 3 truncates to -13, so each column shrinks to
      // 307 px to fit.
      columnWidth += (screenWidth - (spanCount * columnWidth) - (spanCount + 1) * gap) / spanCount;

      GridLayoutManager lm = new GridLayoutManager(activity, spanCount);
      filesList.setLayoutManager(lm);
      filesList.addItemDecoration(new GridSpacingDecoration(lm.getSpanCount(), gap));
      if (filesAdapter == null) filesAdapter = new FileListAdapter(activity, columnWidth, mode);
      filesList.setAdapter(filesAdapter);
    }
  }

  @Override public void onDestroyView() {
    // Clearing the grid reference makes the next onViewCreated rebuild the layout for the new
    // view, while the adapter field is kept.
    filesList = null;
    super.onDestroyView();
  }

  @Override public void onResume() {
    // After loading, a resumed fragment hides the progress view and marks the adapter inactive,
    // whereas onDataLoaded marks it active.
    if (loaded) {
      progressView.setVisibility(View.GONE);
      filesAdapter.setActive(false);
    }
    super.onResume();
  }

  public List<Integer> getSelectedIds() {
    // Builds a new list from the map's values, so callers can change it without altering the
    // adapter's selection.
    return new ArrayList<>(filesAdapter.selectedIds.values());
  }

  public boolean isAllSelected() {
    Cursor cursor = filesAdapter.cursor;
    // False for a null or empty cursor; otherwise true only when the selection count equals the
    // cursor's row count.
    return cursor != null && cursor.getCount() != 0
        && filesAdapter.selectedIds.size() == filesAdapter.cursor.getCount();
  }

  public void onDataLoaded() {
    loaded = true;
    // If data arrives before onViewCreated has built the adapter, only the flag is recorded. The progress view
    // is not hidden then.
    if (filesAdapter != null) {
      progressView.setVisibility(View.GONE);
      filesAdapter.setActive(true);
    }
  }

  public void clearSelection() {
    filesAdapter.selectedIds.clear();
    // Sends a local broadcast with the cursor's row count after the selection is emptied. Unlike
    // isAllSelected, this assumes the cursor is non-null.
    Intent intent = new Intent("fd");
    intent.putExtra("fc", filesAdapter.cursor.getCount());
    LocalBroadcastManager.getInstance(filesAdapter.context).sendBroadcast(intent);
    filesAdapter.notifyDataSetChanged();
  }
}
