/*
 * Robolectric tests drive the app manager against a fake package manager seeded with four
 * packages. They cover the splash and help flow, the tabbed manager with its badges, selection,
 * sort dialog and refresh broadcast, and the menu's move, storage and settings screens. They also
 * cover the move screen's list for each move type and source, the install/uninstall receiver and
 * the messaging service. Screens exchange state with the tests through default shared preferences
 * and static fields such as selectedPositions, optionsMenu, movableApps and apps, so setUp resets
 * the selection before each test. Several checks read which screen was started, then build that
 * screen separately with Robolectric.
 */
package com.example.appmanager;

import static android.content.pm.ApplicationInfo.*;
import static android.content.pm.PackageInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.appmanager.fragments.MovableAppsFragment;
import com.example.appmanager.models.AppInfo;
import com.example.appmanager.receivers.AppInUnReceiver;
import com.example.appmanager.tabbadgeview.BadgedTabLayout;
import com.example.appmanager.utils.*;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Collectors;

import app.to.sdcard.pro.R;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * Application, default preferences and notification manager come from Robolectric's per-test
     * environment, so each test starts with fresh preferences and no posted notifications.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    NotificationManager nm = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // The seeded packages differ only in install location and flags; the assertions below
        // place Alpha and Bravo among movable apps, Charlie on the SD card, and Delta with the app
        // itself on the phone.
        install("com.b", "Bravo", INSTALL_LOCATION_AUTO, 0);
        install("com.a", "Alpha", INSTALL_LOCATION_PREFER_EXTERNAL, 0);
        install("com.c", "Charlie", INSTALL_LOCATION_AUTO, FLAG_EXTERNAL_STORAGE);
        install("com.d", "Delta", INSTALL_LOCATION_AUTO, FLAG_SYSTEM);
        // selectedPositions is static and outlives any activity, so a selection left by an earlier
        // test would otherwise change which apps the move screen lists.
        AppManagerActivity.selectedPositions.clear();
    }

    /**
     * Uses a non-localized label so the name reads the same without resources; the label is what
     * names() and the row text compare against.
     */
    void install(String pkg, String label, int location, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.installLocation = location;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Runs every task already due on the paused main looper without advancing its clock.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Next started screen; the splash starts it from a thread after 2.5 s real time. */
    String next() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s of real time; each turn sleeps, then runs due
        // looper tasks before reading again, so a start posted meanwhile is picked up.
        Intent next = shadowOf(app).getNextStartedActivity();
        for (int i = 0; i < 200 && next == null; i++, idle(), next = shadowOf(app).getNextStartedActivity())
            Thread.sleep(50);
        // Drops the 23-character prefix "com.example.appmanager.", so
        // "com.example.appmanager.HelpActivity" compares as "HelpActivity"; if nothing started,
        // this throws and fails the test.
        return next.getComponent().getClassName().substring(23);
    }

    /**
     * Joins the text of each given TextView with single spaces, so one assertion checks several
     * fields in order.
     */
    static String text(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(' ').append(((TextView) v.findViewById(id)).getText());
        return b.toString().trim();
    }

    /**
     * Reads which activity a notification would open from the intent Robolectric saved in its
     * content PendingIntent, trimmed by the same 23 characters as next().
     */
    static String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName().substring(23);
    }

    /**
     * Space-separated app names in list order, so an assertion checks both content and sorting.
     */
    static String names(List<AppInfo> apps) {
        return apps.stream().map(a -> a.name).collect(Collectors.joining(" "));
    }

    /**
     * Number shown on the badge of the tab at that index.
     */
    static int badge(BadgedTabLayout tabs, int tab) {
        return tabs.getTabAt(tab).getBadge().getNumber();
    }

    /**
     * Scans installed packages before building, so the static app lists are filled when the
     * activity creates its tabs; setup() runs create, start and resume.
     */
    AppManagerActivity manager() {
        new AppScanner().scan(app);
        return Robolectric.buildActivity(AppManagerActivity.class).setup().get();
    }

    /**
     * Fragment index matches tab index here; the explicit measure and layout make the RecyclerView
     * create its child rows, which the row lookups need.
     */
    RecyclerView tab(AppManagerActivity m, int tab) {
        RecyclerView rv = (RecyclerView) m.getSupportFragmentManager().getFragments().get(tab).getView();
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /**
     * Commits synchronously, so the move screen built next already reads the move type, source
     * list and icon position.
     */
    MoveAppActivity move(String type, String from, int icon) {
        prefs.edit().putString("MoveType", type).putString("AppFrom", from).putInt("AppIconPosition", icon).commit();
        return Robolectric.buildActivity(MoveAppActivity.class).setup().get();
    }

    @Test
    public void splashOpensHelpOnFirstLaunchOnly() throws Exception {
        // A leftover AppChanged value shows that the splash resets it to an empty string.
        prefs.edit().putString("AppChanged", "com.x").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("", prefs.getString("AppChanged", null));
        // Scan results per list are ordered by name regardless of install order; the app's own
        // package shows among phone apps as "App to SD Card".
        assertEquals("Alpha Bravo|Charlie|App to SD Card Delta", names(AppScanner.movableApps) + "|"
                + names(AppScanner.sdCardApps) + "|" + names(AppScanner.phoneApps));
        // First launch leads to help; a second splash, with preferences kept, goes straight to the
        // manager.
        assertEquals("HelpActivity", next());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("AppManagerActivity", next());

        // Clicks the third child of help's root layout, which starts the manager and finishes
        // help.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("AppManagerActivity", next());
        assertTrue(help.isFinishing());
    }

    @Test
    public void managerTabsBadgesPromptSortAndRefresh() throws Exception {
        // Usage-stats access is set to ignored through AppOps, so the manager shows its
        // usage-access prompt.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppManagerActivity m = manager();
        assertEquals(app.getString(R.string.app_usage_des),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        BadgedTabLayout tabs = m.findViewById(R.id.tabLayout);
        // Worked badges: 2 movable (Alpha, Bravo), 1 on SD card (Charlie), 2 on the phone (the app
        // itself and Delta).
        assertEquals("Movable 2 1 2", tabs.getTabAt(0).getText() + " " + badge(tabs, 0) + " " + badge(tabs, 1) + " "
                + badge(tabs, 2));
        RecyclerView rv = tab(m, 0);
        // Alpha comes first under the default sort type 0.
        assertEquals("Alpha", text(rv.getChildAt(0), R.id.txtAppName));

        // another tab clears the selection
        rv.getChildAt(1).findViewById(R.id.chkApp).performClick();
        // optionsMenu is static, so the test reaches the menu item directly; ticking row 1 records
        // position 1 and enables move-selected, and switching tabs clears both.
        MenuItem moveSelected = AppManagerActivity.optionsMenu.findItem(R.id.action_move_selected);
        assertEquals("[1] true", AppManagerActivity.selectedPositions + " " + moveSelected.isEnabled());
        tabs.getTabAt(1).select();
        assertEquals("[] false", AppManagerActivity.selectedPositions + " " + moveSelected.isEnabled());
        tabs.getTabAt(0).select();

        // Choosing the second sort option stores SortType 1 and reverses the list to Bravo Alpha.
        shadowOf(m).clickMenuItem(R.id.action_sorting);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        assertEquals(1, prefs.getInt("SortType", 0));
        assertEquals("Bravo Alpha", names(MovableAppsFragment.apps));

        // A new package plus the app's package broadcast refreshes the lists; the loop waits up to
        // about 5 s for the movable badge to reach 3, and Echo then leads the reversed order.
        install("com.e", "Echo", INSTALL_LOCATION_AUTO, 0);
        app.sendBroadcast(new Intent(app.getString(R.string.receiver_package)));
        for (int i = 0; i < 100 && badge(tabs, 0) != 3; i++, idle())
            Thread.sleep(50);
        assertEquals(3, badge(tabs, 0));
        assertEquals("Echo Bravo Alpha", names(MovableAppsFragment.apps));
    }

    @Test
    public void menuOpensMoveStorageAndSettings() throws Exception {
        AppManagerActivity m = manager();
        // Move-all on the movable tab writes MoveType Multi and AppFrom Moveable before starting
        // the move screen.
        shadowOf(m).clickMenuItem(R.id.action_move_all);
        assertEquals("Multi Moveable", prefs.getString("MoveType", "") + " " + prefs.getString("AppFrom", ""));
        assertEquals("MoveAppActivity", next());
        // phone apps cannot move: the list stays empty, not the movable tab's
        ((BadgedTabLayout) m.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Move-all again from the phone tab; next() here only drains the started intent.
        shadowOf(m).clickMenuItem(R.id.action_move_all);
        next();
        // The move screen built from the preferences just written lists nothing.
        assertEquals("", names(Robolectric.buildActivity(MoveAppActivity.class).setup().get().apps));

        shadowOf(m).clickMenuItem(R.id.action_storage);
        assertEquals("StorageActivity", next());
        // At Robolectric's default 4096-byte block, internal has 250 available of 1000 blocks:
        // 1,024,000 B shows as "1,000 kB" and 4,096,000 B as "3.91 MB". External has 512 of 2000:
        // 2,097,152 B is "2 MB" and 8,192,000 B is "7.81 MB". Free follows the available count,
        // not the free one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 512);
        // External figures appear only with the storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View v = Robolectric.buildActivity(StorageActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("Free: 1,000 kB Total: 3.91 MB Free: 2 MB Total: 7.81 MB", text(v, R.id.txtAvailableInternal,
                R.id.txtTotalInternal, R.id.txtAvailableExternal, R.id.txtTotalExternal));

        shadowOf(m).clickMenuItem(R.id.action_setting);
        assertEquals("SettingActivity", next());
        // Settings open with sort position 0 and the notice switch on; turning it off makes
        // MoveNoticeManager report no notice needed.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat notice = settings.findViewById(R.id.switchNotice);
        assertEquals("0 true", ((Spinner) settings.findViewById(R.id.spinnerSort)).getSelectedItemPosition() + " "
                + notice.isChecked());
        notice.performClick();
        assertFalse(new MoveNoticeManager(app).isNoticeNeeded());
    }

    @Test
    public void moveScreenListsByMoveTypeAndSource() {
        manager();
        // Position 1 is the selection the Selected move type reads later in this test.
        AppManagerActivity.selectedPositions.add(1);
        // Single from SDcard with icon position 0 lists Charlie under a move-to-internal title.
        MoveAppActivity move = move("Single", "SDcard", 0);
        assertEquals("Move Internal Charlie", move.getSupportActionBar().getTitle() + " " + names(move.apps));
        // the notice shows until it is acknowledged
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Acknowledging the notice means later move screens show no new dialog, so the latest
        // dialog stays the same object.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bravo", names(move("Single", "Moveable", 1).apps));
        assertSame(notice, ShadowDialog.getLatestDialog());

        // Selected uses the static selection [1] on the movable list, giving Bravo; an empty
        // source lists nothing; the lowercase "moveable" still matches, and Multi selects every
        // row.
        assertEquals("Bravo", names(move("Selected", "Moveable", 0).apps));
        assertEquals("", names(move("Multi", "", 0).apps));
        move = move("Multi", "moveable", 0);
        assertEquals("Move SDCard Alpha Bravo [0, 1]", move.getSupportActionBar().getTitle() + " "
                + names(move.apps) + " " + MoveAppActivity.selectedPositions);
        // With nothing selected, the move button is disabled.
        shadowOf(move).clickMenuItem(R.id.action_unselect_all);
        assertFalse(move.findViewById(R.id.btnMoveApp).isEnabled());
        shadowOf(move).clickMenuItem(R.id.action_select_all);
        // Moving starts one system screen per selected app, each with a package: URI;
        // getSchemeSpecificPart leaves the package name.
        move.findViewById(R.id.btnMoveApp).performClick();
        // the first selected app's system screen on top
        assertEquals("com.a", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
        assertEquals("com.b", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    /** Broadcasts sent, and the title of a notification posted. */
    String receive(String action, String pkg, boolean replacing) {
        // Clears notifications and recorded broadcasts first, so the result counts only this call;
        // it returns the broadcast count plus the first posted title, if any.
        nm.cancelAll();
        shadowOf(app).clearBroadcastIntents();
        // Calls onReceive directly with a package: URI and the replacing extra, so no receiver
        // registration is needed.
        new AppInUnReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return shadowOf(app).getBroadcastIntents().size()
                + (posted.isEmpty() ? "" : " " + posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void receiverNotifiesMovableAndRefreshesOnce() {
        String added = Intent.ACTION_PACKAGE_ADDED, removed = Intent.ACTION_PACKAGE_REMOVED;
        // An added, non-replacing, auto-location app sends one broadcast and posts a notice titled
        // with its label. The next checks show that a prefer-external app, a system app, a
        // replacing install and both removals still send one broadcast but post nothing.
        assertEquals("1 Bravo(App to SD Card)", receive(added, "com.b", false));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your Bravo App Is Movable.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("AppManagerActivity", opens(n));
        // only location "auto" is movable here, and never a system app
        assertEquals("1|1|1|1|1", receive(added, "com.a", false) + "|" + receive(added, "com.d", false) + "|"
                + receive(added, "com.b", true) + "|" + receive(removed, "com.x", false) + "|"
                + receive(removed, "com.b", true));
    }

    @Test
    public void messageSchedulesJobAndShowsNotification() {
        // The service is built without lifecycle calls, and onMessageReceived runs on that
        // instance.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).get();
        // A data-only message schedules the job, whose log line appears once the looper runs.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("k", "v").build());
        idle();
        assertEquals("Performing long running task in scheduled job", ShadowLog.getLogsForTag("MyJobService").get(0).msg);

        // This bundle builds a message that carries a notification body: the service posts it with
        // that text, opening the manager, and the job log count stays at one.
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", "Hello");
        service.onMessageReceived(new RemoteMessage(b));
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("MyJobService").size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("AppManagerActivity", opens(n));
    }
}
