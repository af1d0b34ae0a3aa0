/*
 * Base of the app manager tabs: each subclass names a static list and the scan result that fills
 * it. onCreateView copies the scan result into that list and attaches an adapter that reads the
 * list on every bind. Reordering the list therefore changes what rows show once they are bound
 * again. Tabs with a non-null appFrom show a check box on each row and open the move screen on
 * tap. Their selections go into AppManagerActivity.selectedPositions and decide which move menu
 * items are enabled.
 */
package com.example.appmanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import com.example.appmanager.AppManagerActivity;
import com.example.appmanager.MoveAppActivity;
import com.example.appmanager.StorageActivity;
import com.example.appmanager.adapters.AppMoveAdapter.Holder;
import com.example.appmanager.models.AppInfo;
import com.example.appmanager.utils.AppScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the app manager: lists its apps. When appFrom is set (the movable and SD card tabs),
 * tapping an app opens the move screen for that app alone, and its check box adds or removes the
 * position in AppManagerActivity.selectedPositions.
 */
public abstract class AppListFragment extends Fragment {
    /**
     * Set in onCreateView; null before the view exists.
     */
    public RecyclerView.Adapter adapter;
    private final String appFrom;

    AppListFragment(String appFrom) {
        this.appFrom = appFrom;
    }

    /** The tab's static list. */
    abstract ArrayList<AppInfo> list();

    /** The scan result this tab shows. */
    abstract List<AppInfo> scanned();

    /** Orders the list again by the stored "SortType". */
    public void refreshList() {
        // Reorders, in place, the same list object the adapter reads.
        AppScanner.sort(requireContext(), list());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first, so recreating the view does not duplicate the static list's entries.
        list().clear();
        list().addAll(scanned());
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_app_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    void openMoveScreen(int position) {
        // These keys pass on the chosen position and source tab, and commit() stores them
        // synchronously, before startActivity runs.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putInt("AppIconPosition", position)
                .putString("MoveType", "Single")
                .putString("AppFrom", appFrom)
                .commit();
        startActivity(new Intent(getContext(), MoveAppActivity.class));
    }

    void toggleSelection(int position, boolean checked) {
        ArrayList<Integer> selected = AppManagerActivity.selectedPositions;
        // A checked box adds the position only once. Unchecking removes the Integer value rather
        // than an index, because remove(int) would drop whatever sits at that index.
        if (checked && !selected.contains(position))
            selected.add(position);
        else if (!checked)
            selected.remove(Integer.valueOf(position));
        Menu menu = AppManagerActivity.optionsMenu;
        if (menu != null) {
            // Move all is enabled only while nothing is selected, and Move selected only while
            // something is; for example, checking the first box disables the former and enables
            // the latter.
            menu.findItem(R.id.action_move_all).setEnabled(selected.isEmpty());
            menu.findItem(R.id.action_move_selected).setEnabled(!selected.isEmpty());
        }
    }

    class AppListAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            AppInfo app = list().get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.name.setText(app.name);
            holder.detail.setText(app.packageName + "  " + StorageActivity.formatSize(app.size));
            // The listener is cleared before setChecked, so rebinding a recycled row does not call
            // toggleSelection with that row's old position.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setVisibility(appFrom == null ? View.GONE : View.VISIBLE);
            holder.check.setChecked(AppManagerActivity.selectedPositions.contains(position));
            holder.check.setOnCheckedChangeListener((button, checked) -> toggleSelection(holder.getAdapterPosition(), checked));
            holder.itemView.setOnClickListener(appFrom == null ? null : v -> openMoveScreen(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return list().size();
        }
    }
}
