package com.example.appmanager.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import com.example.appmanager.MoveAppActivity;
import com.example.appmanager.models.AppInfo;

import java.util.ArrayList;

/**
 * The move screen's grid: each app is checked while its position is in
 * MoveAppActivity.selectedPositions, and a tap toggles it. MoveAppActivity.moveButton is enabled
 * while something is checked; it opens the system app screen (where Android moves an app) of every
 * checked app, stacked so that Back leads from one to the next.
 */
public class AppMoveAdapter extends RecyclerView.Adapter<AppMoveAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<AppInfo> apps;

    public AppMoveAdapter(Activity activity, ArrayList<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
        MoveAppActivity.moveButton.setOnClickListener(v -> moveSelected());
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateMoveButton();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateMoveButton();
            }
        });
    }

    private void updateMoveButton() {
        boolean any = !MoveAppActivity.selectedPositions.isEmpty();
        MoveAppActivity.moveButton.setEnabled(any);
        MoveAppActivity.moveButton.setAlpha(any ? 1f : 0.4f);
    }

    private void toggle(int position) {
        if (MoveAppActivity.selectedPositions.contains(position))
            MoveAppActivity.selectedPositions.remove(Integer.valueOf(position));
        else
            MoveAppActivity.selectedPositions.add(position);
        notifyItemChanged(position);
    }

    private void moveSelected() {
        ArrayList<Intent> screens = new ArrayList<>();
        for (int position : MoveAppActivity.selectedPositions) {
            Uri uri = Uri.fromParts("package", apps.get(position).packageName, null);
            // startActivities puts the last intent on top: the first checked app comes first.
            screens.add(0, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
        activity.startActivities(screens.toArray(new Intent[0]));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_move, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.name);
        holder.check.setChecked(MoveAppActivity.selectedPositions.contains(position));
        holder.itemView.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /** A row of an app list (also the app manager's tabs); detail is null in this grid. */
    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name, detail;
        public CheckBox check;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgAppIcon);
            name = view.findViewById(R.id.txtAppName);
            detail = view.findViewById(R.id.txtAppDetail);
            check = view.findViewById(R.id.chkApp);
        }
    }
}
