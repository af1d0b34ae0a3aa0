package base;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether the user has given this app usage access (needed for app sizes on API 26+). */
public final class UsageAccessChecker {

    /**
     * True when the AppOps mode of android:get_usage_stats is MODE_ALLOWED for this app. When the
     * own package lookup fails, it returns false.
     */
    public static boolean hasUsageAccess(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            int mode = AppOpsManager.MODE_ALLOWED;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            }
            if (mode == AppOpsManager.MODE_ALLOWED)
                return true;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }
}
