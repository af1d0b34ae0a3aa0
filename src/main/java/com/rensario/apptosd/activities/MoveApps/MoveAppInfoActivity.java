/*
 * Shows details for one installed package, named by the "package_name" intent extra: its icon,
 * label, installer, sizes and whether it can move between phone and SD card. onCreate does
 * everything in order. It binds views, looks the package up through PackageManager, wires buttons
 * to listener objects that are handed this activity, reads storage sizes, then sets the move
 * button from moveState. If the lookup fails, the package fields stay null and each step that
 * needs applicationInfo is skipped.
 */
package com.rensario.apptosd.activities.MoveApps;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import app.to.sdcard.pro.R;

import android.content.pm.IPackageStatsObserver;

import moveapps.AppInfoActionListener;
import moveapps.AppInfoLaunchListener;
import moveapps.AppInfoNavListener;
import moveapps.PackageSizeObserver;

import app.base.BaseActivity;
import app.base.RatingDialog;
import app.base.SizeFormatter;
import base.UsageAccessChecker;

public class MoveAppInfoActivity extends BaseActivity {

    public PackageManager packageManager;
    public PackageInfo packageInfo;
    public ApplicationInfo applicationInfo;
    public Intent launchIntent;
    public String packageName;
    public int moveState;

    public ImageView iconView;
    public TextView nameView;
    public TextView packageNameView;
    public MaterialButton backButton;
    public MaterialButton launchAppButton;
    public MaterialButton uninstallButton;
    public MaterialButton settingsButton;
    public MaterialButton moveButton;
    public MaterialCardView openStoreCard;
    public MaterialCardView shareCard;
    public TextView apkSizeView;
    public TextView appSizeView;
    public TextView dataSizeView;
    public TextView cacheSizeView;
    public TextView totalSizeView;
    public TextView installedByView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_app_info);

        iconView = findViewById(R.id.ivAppIcon);
        apkSizeView = findViewById(R.id.tvApkSize);
        appSizeView = findViewById(R.id.tvAppSize);
        dataSizeView = findViewById(R.id.tvDataSize);
        cacheSizeView = findViewById(R.id.tvCacheSize);
        totalSizeView = findViewById(R.id.tvTotalSize);
        nameView = findViewById(R.id.tvAppName);
        packageNameView = findViewById(R.id.tvPackageName);
        installedByView = findViewById(R.id.tvInstalledBy);
        backButton = findViewById(R.id.mbBack);
        launchAppButton = findViewById(R.id.mbLaunchApp);
        settingsButton = findViewById(R.id.mbSettings);
        uninstallButton = findViewById(R.id.mbUninstall);
        moveButton = findViewById(R.id.btnMove);
        openStoreCard = findViewById(R.id.mcvOpenStore);
        shareCard = findViewById(R.id.mcvShareToFriends);
        packageName = getIntent().getStringExtra("package_name");

        packageManager = getPackageManager();
        try {
            // Both lookups share one try, so a missing package throws here first and
            // applicationInfo stays null; a later non-null applicationInfo therefore also means
            // packageInfo was found.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                iconView.setImageDrawable(applicationInfo.loadIcon(packageManager));
                nameView.setText(applicationInfo.loadLabel(packageManager));
            }
            packageNameView.setText(packageName);

            // initialising the launch intent
            launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // A null launch intent means the package has no launchable activity, so the launch
            // button is disabled.
            launchAppButton.setEnabled(launchIntent != null);

            // setting the installer name
            ArrayList<String> playStoreInstallers = new ArrayList<>(Arrays.asList("com.android.vending",
                    "com.google.android.feedback"));
            // A null installer, or any installer outside the two listed, gives the other-sources
            // string; for example com.android.vending appends " Play Store" after the label text
            // already in the layout.
            String installerPackageName = packageManager.getInstallerPackageName(packageName);
            installedByView.append(" " + (installerPackageName != null && playStoreInstallers.contains(installerPackageName)
                    ? "Play Store" : getString(R.string.other_sources)));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Listeners are attached even when the lookup failed; each gets this activity plus an
        // index, and one listener class is reused with different indexes for different controls.
        backButton.setOnClickListener(new AppInfoNavListener(this, 0));
        launchAppButton.setOnClickListener(new AppInfoLaunchListener(this, 0));
        uninstallButton.setOnClickListener(new AppInfoActionListener(this, 0));
        settingsButton.setOnClickListener(new AppInfoNavListener(this, 1));
        openStoreCard.setOnClickListener(new AppInfoLaunchListener(this, 1));
        shareCard.setOnClickListener(new AppInfoActionListener(this, 1));

        if (applicationInfo != null) {
            // The APK size is the size of the file at publicSourceDir and is shown on every
            // Android version.
            apkSizeView.setText(SizeFormatter.format(SizeFormatter.getFileSize(applicationInfo.publicSourceDir)));
            // method for using package size observer for < Android O
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    // Before Android O the size query is a non-public PackageManager method
                    // reached by reflection, with a PackageSizeObserver as the receiver, so this
                    // branch sets no size view itself; if the method is absent or throws, those
                    // views keep their layout text.
                    Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    getPackageSizeInfo.invoke(packageManager, packageName, new PackageSizeObserver(this));
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                }
            }
            // method for using package size observer for >= Android O (StorageStatsManager)
            else {
                // On O and later the query needs usage access; without it the app, data, cache and
                // total views keep their layout text.
                if (UsageAccessChecker.hasUsageAccess(MoveAppInfoActivity.this)) {
                    try {
                        UserHandle userHandle = Process.myUserHandle();
                        StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                        // storageUuid picks the volume the app is installed on; if this throws,
                        // none of the four views below are set.
                        StorageStats storageStats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid, applicationInfo.packageName, userHandle);
                        cacheSizeView.setText(SizeFormatter.format(storageStats.getCacheBytes()));
                        dataSizeView.setText(SizeFormatter.format(storageStats.getDataBytes()));
                        appSizeView.setText(SizeFormatter.format(storageStats.getAppBytes()));
                        // The total adds app, data and cache bytes; app bytes already include the
                        // APK. For example, 12 MB + 5 MB + 1 MB shows 18 MB.
                        totalSizeView.setText(SizeFormatter.format(storageStats.getCacheBytes() + storageStats.getDataBytes() + storageStats.getAppBytes()));
                    } catch (IOException | PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (applicationInfo != null) {
            // An app already on external storage is state 2, whatever its manifest install
            // preference.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                moveState = 2;
            } else if (((packageInfo.installLocation == 0 || packageInfo.installLocation == 2)// can inside as well outside
                    && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                // Install locations 0 and 2 are PackageInfo's INSTALL_LOCATION_AUTO and
                // INSTALL_LOCATION_PREFER_EXTERNAL; system apps, and apps with any other location,
                // fall to state 3.
                moveState = 1;
            } else {
                moveState = 3;
            }

            // The cases here are moveState - 1, not raw moveState values. Any
            // other result leaves the button's layout text and enabled state as they are.
            switch (moveState - 1) {
                // Example: an app on SD card has moveState 2, so case 1 runs and the button offers
                // a move to phone; state 3 lands in case 2 and disables it.
                case 0:
                    moveButton.setText(R.string.move_to_sd_card);
                    break;
                case 1:
                    moveButton.setText(R.string.move_to_phone);
                    break;
                case 2:
                    moveButton.setText(R.string.cannot_move);
                    moveButton.setEnabled(false);
                    break;
            }
            // The listener is set in all three states, but a disabled button does not deliver
            // clicks.
            moveButton.setOnClickListener(new AppInfoNavListener(MoveAppInfoActivity.this, 2));

        }
        // The rating dialog is built and shown on each creation of this activity, whatever the
        // lookup result.
        RatingDialog ratingDialog = new RatingDialog(this);
        ratingDialog.show(this);

    }
}
