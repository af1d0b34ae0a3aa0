package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * Opens the device vendor's "auto start" (run in background) settings screen, where the user lets
 * the app start by itself so that its alarms keep working. In-house version of an auto-start
 * helper library.
 */
public final class AppMoveSettings {

    /** The lazily created single instance. */
    public static final Holder instance = new Holder();

    /** Vendor (Build.MANUFACTURER, lower case), security app package, its auto-start screen. */
    static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"oppo", "com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"nokia", "com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"oneplus", "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"},
    };

    /** The vendors' security apps that own such a screen. */
    public final Collection<String> packagesToCheck = new HashSet<>();

    AppMoveSettings() {
        for (String[] screen : SCREENS) {
            packagesToCheck.add(screen[1]);
        }
    }

    /**
     * Finds this vendor's auto-start screen. Returns whether one resolves; when open, starts it
     * (as a new task when newTask).
     */
    public boolean requestAutoStartPermission(Context context, boolean open, boolean newTask) {
        String vendor = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String[] screen : SCREENS) {
            if (!vendor.equals(screen[0])) {
                continue;
            }
            Intent intent = new Intent().setComponent(new ComponentName(screen[1], screen[2]));
            try {
                if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                    continue;
                }
                if (open) {
                    if (newTask) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                // A screen that is not exported: try the next one.
            }
        }
        return false;
    }

    public static final class Holder {
        private AppMoveSettings value;

        public synchronized AppMoveSettings getValue() {
            if (value == null) {
                value = new AppMoveSettings();
            }
            return value;
        }
    }
}
