/*
 * Robolectric tests for the launch flow and the home screen. They cover the splash screen's
 * notification-permission request and its timed hand-off to MainActivity, the storage figures,
 * banners and cards on MainActivity, the double-back exit, and how often RatingDialog prompts.
 * Helpers set the all-files-access app-op, install fake packages into the shadow package manager
 * and pop the next started intent, which most assertions compare against. MoveSelectionManager is
 * a singleton shared with the activities, so tests join its scanThread and then idle the main
 * looper before reading results. The main-looper clock advances only through idleFor, not idle(),
 * so each delay asserted here is measured in looper time.
 */
package com.rensario.apptosd.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.base.MoveSelectionManager;
import app.base.RatingDialog;
import app.base.SizeFormatter;
import app.to.sdcard.pro.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** A device with a card has a second external files dir on it. */
    @Implements(className = "android.app.ContextImpl")
    public static class CardContext extends ShadowContextImpl {
        /**
         * Set by a test before the activity is built; it is static so the test can reach it
         * without holding the shadow instance that Robolectric creates.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Index 0 keeps the primary files dir from the base shadow, and index 1 is a path
            // under card, which gives the app a second volume to measure.
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/app.to.sdcard.pro/files")};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void primaryStorage() {
        // Environment.isExternalStorageManager() reads the first volume; Robolectric has none.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Sets the all-files-access app-op for this app's uid and package. MODE_ALLOWED hides both
     * permission banners, and MODE_IGNORED shows them.
     */
    private void storageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the oldest started intent not yet read, so repeated calls walk through
     * launches in the order they happened.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers a package on the default internal volume. Its installLocation and the
     * FLAG_EXTERNAL_STORAGE bit in flags decide whether Home counts it as movable.
     */
    private void install(String name, int location, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.installLocation = location;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Shared start for both splash tests. Setup must already have requested a permission with
     * request code 11. The scan is joined so the following idle posts its results, and started
     * activities are cleared so nextStarted only shows what follows the permission result.
     */
    private SplashActivity splash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(11, shadowOf(splash).getLastRequestedPermission().requestCode);
        MoveSelectionManager.getInstance().scanThread.join();
        shadowOf(getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return splash;
    }

    @Test
    public void splashAsksForNotificationsThenOpensHome() throws InterruptedException {
        SplashActivity splash = splash();
        splash.onRequestPermissionsResult(11, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Nothing has advanced the looper clock since setup, so the hand-off to Home falls after
        // 1400 ms and no later than 1600 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashDenialExplainsThenGoesHome() throws InterruptedException {
        SplashActivity splash = splash();
        splash.onRequestPermissionsResult(11, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, no activity has started even after 2 s. An AlertDialog explaining the
        // permission is up instead, and only its positive button continues to Home.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.notification_permission_explanation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(shadows = CardContext.class)
    public void homeShowsStorageFiguresAndMoveCount() throws InterruptedException {
        storageAccess(AppOpsManager.MODE_ALLOWED);
        CardContext.card = new File(Environment.getExternalStorageDirectory().getParentFile(), "1A2B-3C4D");
        // 4096-byte blocks: internal 75% used, card 25%.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        // Card: 400 blocks with 300 available, so 100 are used and 100/400 gives 25%. The size
        // text shows used over total, where used is total minus available (internal: 1000 - 250 =
        // 750 of 1000, 75%).
        ShadowStatFs.registerStats(CardContext.card, 400, 300, 300);
        install("com.movable.one", PackageInfo.INSTALL_LOCATION_AUTO, 0);
        install("com.movable.two", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 0);
        // This package is already on the card through FLAG_EXTERNAL_STORAGE, so it is left out of
        // the "Move 2 apps" count below, while AUTO and PREFER_EXTERNAL both count.
        install("com.on.card", PackageInfo.INSTALL_LOCATION_AUTO, ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        MoveSelectionManager.getInstance().initialize(app);
        // The scan runs on its own thread; joining it and then idling lets its results reach the
        // main thread before the activity reads them.
        MoveSelectionManager.getInstance().scanThread.join();
        shadowOf(getMainLooper()).idle();

        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // After pause and resume the listener count must match, so resuming does not register a
        // second listener.
        int listeners = MoveSelectionManager.getInstance().listeners.size();
        controller.pause().resume();
        assertEquals(listeners, MoveSelectionManager.getInstance().listeners.size());
        assertEquals(SizeFormatter.format(750 * 4096L) + "/" + SizeFormatter.format(1000 * 4096L),
                text(home, R.id.tvInternalStorageSize));
        assertEquals("75%", text(home, R.id.tvInternalStoragePercentage));
        assertEquals(SizeFormatter.format(100 * 4096L) + "/" + SizeFormatter.format(400 * 4096L),
                text(home, R.id.tvExternalStorageSize));
        assertEquals("25%", text(home, R.id.tvExternalStoragePercentage));
        assertEquals(View.GONE, home.findViewById(R.id.permissionLL1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.permissionLL2).getVisibility());
        assertEquals("Move 2 apps to SD card", text(home, R.id.infoMoveApps));
        // The Move Files card starts MoveFilesActivity.
        home.findViewById(R.id.mcvMoveFiles).performClick();
        assertEquals(MoveFilesActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The rate menu item opens the market details URI for this app's own package.
        shadowOf(home).clickMenuItem(R.id.actionRate);
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=app.to.sdcard.pro", nextStarted().getDataString());
    }

    @Test
    public void withoutAccessBannersAskForAllFilesAccess() {
        // With the app-op ignored, both banners show the same grant message.
        storageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String message = home.getString(R.string.grant_manage_storage_permission);
        assertEquals(View.VISIBLE, home.findViewById(R.id.permissionLL1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.permissionLL2).getVisibility());
        assertEquals(message, text(home, R.id.permissionTV1));
        assertEquals(message, text(home, R.id.permissionTV2));
        // Only the second banner's button is clicked here; it opens the all-files-access settings
        // for this package.
        home.findViewById(R.id.permissionMB2).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:app.to.sdcard.pro", settings.getDataString());
        // A card that needs access asks for it instead of opening.
        home.findViewById(R.id.mcvTestSdCard).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted().getAction());
        // Move Apps still opens its activity without all-files access.
        home.findViewById(R.id.mcvMoveApps).performClick();
        assertEquals(com.rensario.apptosd.activities.MoveApps.MoveAppsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the toast and does not finish.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // 2100 ms later the earlier press has expired, so this press counts as a new first press.
        // The next press, 1500 ms after it, finishes the activity, which puts the window above
        // 1500 ms and at most 2100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Compares the shown-dialog count before and after show(), returning the new AlertDialog or
     * null when RatingDialog decided not to prompt this time.
     */
    private AlertDialog prompt(Activity host, RatingDialog rating) {
        int before = ShadowDialog.getShownDialogs().size();
        rating.show(host);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > before ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void highRatingLaunchesTheReviewFlow() {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first show in a test displays nothing; the second one does.
        assertNull(prompt(host, new RatingDialog(host)));
        RatingDialog rating = new RatingDialog(host);
        AlertDialog dialog = prompt(host, rating);
        // No Play Store here: the library's request failed and delivered no review info.
        assertNull(rating.reviewManager.reviewInfo);
        // FakeReviewManager supplies a ReviewInfo without a store. The stub manager records
        // whether launchReviewFlow receives that same object.
        FakeReviewManager store = new FakeReviewManager(host);
        boolean[] launched = {false};
        rating.reviewManager.reviewInfo = store.requestReviewFlow().getResult();
        rating.reviewManager.manager = new ReviewManager() {
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                launched[0] = info == rating.reviewManager.reviewInfo;
                return Tasks.forResult(null);
            }

            public Task<ReviewInfo> requestReviewFlow() {
                return null;
            }
        };
        ((RatingBar) dialog.findViewById(R.id.rate_star)).setRating(4);
        // With 4 stars, the maybe button launches the review flow and dismisses the dialog; the
        // next test shows that 3 stars sends mail instead.
        dialog.findViewById(R.id.maybe).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(launched[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everySecondCallUntilALowRatingMails() {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(prompt(host, new RatingDialog(host)));
        AlertDialog dialog = prompt(host, new RatingDialog(host));
        // With no stars set, the button only toasts and the dialog stays open.
        dialog.findViewById(R.id.maybe).performClick();
        assertEquals("Fill All-Stars", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The third show is skipped again and the fourth prompts, so prompts come on every second
        // call.
        assertNull(prompt(host, new RatingDialog(host)));
        dialog = prompt(host, new RatingDialog(host));
        ((RatingBar) dialog.findViewById(R.id.rate_star)).setRating(3);
        // A 3-star rating dismisses the dialog and starts a chooser wrapping an ACTION_SENDTO
        // intent.
        dialog.findViewById(R.id.maybe).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Once a low rating has been sent, later calls show nothing.
        assertNull(prompt(host, new RatingDialog(host)));
        assertNull(prompt(host, new RatingDialog(host)));
    }
}
