package app.picker;

import app.adapter.MoveAppsAdapter;
import app.base.MoveSelectionManager;

import app.model.FileEntry;

import java.util.List;

public final class EntriesCallback extends MoveSelectionManager.Callback {
  public final AppsFragment fragment;

  public EntriesCallback(AppsFragment fragment, int requestCode) {
    super(requestCode);
    this.fragment = fragment;
  }

  /**
   * Replaces the adapter's whole item list and stores the path as its filter. The fragment's
   * adapter must already exist, since it is only created in onViewCreated.
   */
  @Override public void showEntries(List<FileEntry> entries, String path) {
    MoveAppsAdapter adapter = fragment.adapter;
    adapter.filter = path;
    adapter.items.clear();
    adapter.items.addAll(entries);
    adapter.notifyDataSetChanged();
  }
}
