package moveapps;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.rensario.apptosd.activities.MoveApps.MoveAppInfoActivity;

import app.base.SizeFormatter;

/** Before API 26: receives the sizes asked for by getPackageSizeInfo and shows them. */
public final class PackageSizeObserver extends IPackageStatsObserver.Stub {
    public final MoveAppInfoActivity activity;

    public PackageSizeObserver(MoveAppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // Called on a binder thread; the views are set on the UI thread.
        activity.runOnUiThread(() -> {
            activity.cacheSizeView.setText(SizeFormatter.format(stats.cacheSize));
            activity.dataSizeView.setText(SizeFormatter.format(stats.dataSize));
            activity.appSizeView.setText(SizeFormatter.format(stats.codeSize));
            // Same total as on API 26+: code (which holds the APK), data and cache bytes.
            activity.totalSizeView.setText(SizeFormatter.format(stats.cacheSize + stats.dataSize + stats.codeSize));
        });
    }
}
