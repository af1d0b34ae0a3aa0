/*
 * Row click handler for the clean-files list. It flips the tapped row through the adapter's
 * toggleSelection, which also updates the selection map and the owning screen's totals.
 */
package app.adapter;

import android.view.View;

public final class CheckToggleListener implements View.OnClickListener {

    public final CleanFilesAdapter adapter;

    public final CleanFilesAdapter.FileViewHolder holder;

    public final int position;

    public CheckToggleListener(CleanFilesAdapter cleanFilesAdapter, CleanFilesAdapter.FileViewHolder fileViewHolder, int i) {
        this.adapter = cleanFilesAdapter;
        this.holder = fileViewHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        adapter.toggleSelection(holder, position);
    }
}
