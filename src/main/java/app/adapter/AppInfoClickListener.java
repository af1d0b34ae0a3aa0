/*
 * Opens the app detail screen for one tapped entry in the move-apps grid. It passes the entry's
 * package name under the "package_name" extra and animates the holder's icon into the new screen
 * as a shared element. The adapter supplies the launching activity, the entry supplies the
 * package, and the holder supplies the icon view.
 */
package app.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.rensario.apptosd.activities.MoveApps.MoveAppInfoActivity;

import java.util.Objects;

import app.model.FileEntry;

public final class AppInfoClickListener implements View.OnClickListener {

    public final MoveAppsAdapter adapter;

    public final FileEntry appInfo;

    public final MoveAppsAdapter.AppViewHolder holder;

    public AppInfoClickListener(MoveAppsAdapter moveAppsAdapter, FileEntry fileEntry, MoveAppsAdapter.AppViewHolder appViewHolder) {
        this.adapter = moveAppsAdapter;
        this.appInfo = fileEntry;
        this.holder = appViewHolder;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.activity, MoveAppInfoActivity.class);
        intent.putExtra("package_name", appInfo.packageName);
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(adapter.activity,
                holder.iconView, Objects.requireNonNull(ViewCompat.getTransitionName(holder.iconView))).toBundle();
        adapter.activity.startActivity(intent, bundle);
    }
}
