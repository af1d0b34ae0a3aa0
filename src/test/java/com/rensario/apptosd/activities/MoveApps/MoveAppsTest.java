/*
 * Robolectric tests for the app-moving screens: MoveAppsActivity with its three AppsFragment tabs,
 * MoveAppInfoActivity, and FloatingWindowService's overlay. setUp clears the MoveSelectionManager
 * singleton and installs six fake packages. Their install location, flags, APK size and update
 * time give each tab, sort order and move-button state a known result. openMoveApps runs the
 * manager's scan to completion before building a visible activity. The list helpers then switch
 * the ViewPager to a tab and read the bound rows, and the tests drive clicks and check started
 * intents, dialogs and row text.
 */
package com.rensario.apptosd.activities.MoveApps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.*;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rensario.apptosd.services.FloatingWindowService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.List;

import app.base.MoveSelectionManager;
import app.base.SizeFormatter;
import app.picker.AppsFragment;
import app.to.sdcard.pro.R;

@RunWith(RobolectricTestRunner.class)
public class MoveAppsTest {
  private final android.app.Application app = RuntimeEnvironment.getApplication();
  /**
   * USAGE is the app-op string for usage stats, set directly on the shadow AppOpsManager to refuse
   * or grant usage access.
   */
  private static final String MAPS = "com.example.maps", USAGE = "android:get_usage_stats";
  private static final int AUTO = PackageInfo.INSTALL_LOCATION_AUTO;

  /**
   * Builds package com.example.<name> with a label, install location, flags and update time,
   * backed by an APK file in the cache dir.
   */
  private void install(String name, String label, int location, int flags, long size, long updated) throws Exception {
    String pkg = "com.example." + name;
    File apk = new File(app.getCacheDir(), pkg + ".apk");
    try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
      // setLength makes the APK exactly size bytes without writing content; Game's 500 is the size
      // its row shows later.
      f.setLength(size);
    }
    PackageInfo info = new PackageInfo();
    ApplicationInfo ai = info.applicationInfo = new ApplicationInfo();
    info.packageName = ai.packageName = pkg;
    info.installLocation = location;
    // lastUpdateTime drives the last two sort orders.
    info.lastUpdateTime = updated;
    ai.nonLocalizedLabel = label;
    ai.flags = flags;
    ai.sourceDir = ai.publicSourceDir = apk.getPath();
    ai.storageUuid = StorageManager.UUID_DEFAULT;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  @Before
  public void setUp() throws Exception {
    // Clears the singleton so each test gets a fresh manager and scan rather than one left by an
    // earlier test.
    MoveSelectionManager.instance = null;
    // Robolectric leaves the storage of this app unset; a device always has one.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
    // Maps, alpha Notes and Camera are the three shown as movable. Their sizes (3000/2000/1000)
    // and update times (200/100/300) are chosen so every sort order gives a distinct result. Game
    // is already on the card; Bank is internal-only and System UI is a system app.
    install("maps", "Maps", AUTO, 0, 3000, 200);
    install("notes", "alpha Notes", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 0, 2000, 100);
    install("camera", "Camera", AUTO, 0, 1000, 300);
    install("game", "Game", AUTO, ApplicationInfo.FLAG_EXTERNAL_STORAGE, 500, 50);
    install("bank", "Bank", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 0, 500, 50);
    install("systemui", "System UI", AUTO, ApplicationInfo.FLAG_SYSTEM, 500, 50);
  }

  private void idle() {
    // A 100 ms step runs posted work plus any short delays due within it.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private void scanned() throws Exception {
    MoveSelectionManager.getInstance().scanThread.join();
    idle();
  }

  private ActivityController<MoveAppsActivity> openMoveApps() throws Exception {
    MoveSelectionManager.getInstance().initialize(app);
    scanned();
    // visible() attaches the window so the RecyclerViews lay out child rows that the helpers can
    // read.
    var c = Robolectric.buildActivity(MoveAppsActivity.class).setup().visible();
    idle();
    return c;
  }

  private RecyclerView list(MoveAppsActivity a, AppsFragment tab) {
    // Fragment modes start at 1, so mode 1 is page 0. Switching without smooth scroll and then
    // idling lets the tab lay out its rows.
    a.viewPager.setCurrentItem(tab.mode - 1, false);
    idle();
    return tab.requireView().findViewById(R.id.rvApps);
  }

  private CharSequence text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText();
  }

  private String shown(MoveAppsActivity a, AppsFragment tab) {
    RecyclerView list = list(a, tab);
    StringBuilder b = new StringBuilder();
    // Joins the names of the laid-out rows with commas, so an empty tab gives an empty string.
    for (int i = 0; i < list.getChildCount(); i++) b.append(i > 0 ? "," : "").append(text(list.getChildAt(i), R.id.tvAppName));
    return b.toString();
  }

  private MoveAppInfoActivity info(String name) {
    Intent i = new Intent(app, MoveAppInfoActivity.class).putExtra("package_name", "com.example." + name);
    return Robolectric.buildActivity(MoveAppInfoActivity.class, i).setup().get();
  }

  private Intent next() {
    return shadowOf(app).getNextStartedActivity();
  }

  private String act() {
    Intent i = next();
    return i.getAction() + " " + i.getDataString();
  }

  @Test
  public void moveAppsAsksUsageAccessListsTabsAndReloads() throws Exception {
    var ops = shadowOf(app.getSystemService(AppOpsManager.class));
    int uid = app.getApplicationInfo().uid;
    // Usage access is refused before opening, so a dialog asking for it is up once the screen
    // starts.
    ops.setMode(USAGE, uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
    var c = openMoveApps();
    var a = c.get();
    // A replace broadcast for an installed package while the screen is open only marks it for
    // reload.
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + MAPS)));
    idle();
    assertTrue(a.needsReload);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // The dialog's positive button opens the usage access settings.
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
    assertEquals(3, a.tabLayout.getTabAt(0).getBadge().getNumber());
    // The default order is by name ignoring case: alpha < camera < maps. A case-sensitive order
    // would put alpha Notes last.
    assertEquals("alpha Notes,Camera,Maps", shown(a, a.movableAppsFragment));
    assertFalse(a.movableAppsFragment.requireView().findViewById(R.id.flProgress).isShown());
    View game = list(a, a.sdCardAppsFragment).getChildAt(0);
    // The card tab's only row is Game, with its APK size formatted.
    assertEquals("Game " + SizeFormatter.format(500), text(game, R.id.tvAppName) + " " + text(game, R.id.tvSize));
    game.performClick();
    Intent next = next();
    assertEquals(MoveAppInfoActivity.class.getName() + " com.example.game", next.getComponent().getClassName() + " " + next.getStringExtra("package_name"));
    // Access is granted and Zoom installed while the screen is open. Pause and resume trigger a
    // new scan, after which Zoom sorts last by name.
    ops.setMode(USAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    install("zoom", "Zoom", AUTO, 0, 100, 10);
    c.pause().resume();
    scanned();
    assertEquals("alpha Notes,Camera,Maps,Zoom", shown(a, a.movableAppsFragment));
  }

  @Test
  public void classificationMatchesAppInfoMoveState() throws Exception {
    var m = MoveSelectionManager.getInstance();
    m.initialize(app);
    scanned();
    assertEquals(4, m.movableApps.size());
    assertEquals(List.of("Game"), m.movedApps.stream().map(e -> e.name).toList());
    // entriesFor(3, 0) lists phone apps: this app itself, internal-only Bank and system app System
    // UI.
    assertEquals(List.of("App to SD Card", "Bank", "System UI"), m.entriesFor(3, 0).stream().map(e -> e.name).toList());
    // Pairs of package suffix and expected move-button text. The button is enabled exactly when
    // the text is not Cannot Move.
    String[] states = {"notes", "Move to SD Card", "game", "Move to Phone", "bank", "Cannot Move", "systemui", "Cannot Move"};
    for (int i = 0; i < states.length; i += 2) {
      MoveAppInfoActivity info = info(states[i]);
      assertEquals(states[i + 1], info.moveButton.getText().toString());
      assertEquals(!states[i + 1].equals("Cannot Move"), info.moveButton.isEnabled());
    }
  }

  @Test
  public void sortOrdersAreStoredAndApplied() throws Exception {
    var a = openMoveApps().get();
    // By index: name A-Z, name Z-A, size 1000/2000/3000 up, size down, update time 100/200/300 up,
    // update time down.
    String[] expected = {"alpha Notes,Camera,Maps", "Maps,Camera,alpha Notes", "Camera,alpha Notes,Maps",
        "Maps,alpha Notes,Camera", "alpha Notes,Maps,Camera", "Camera,Maps,alpha Notes"};
    for (int order = 0; order < 6; order++) {
      shadowOf(a).clickMenuItem(R.id.actionSort);
      AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
      // The dialog checks the order chosen last time: 0 before any choice, so orders 0 and 1 both
      // open on 0, and after that it is order minus 1.
      assertEquals(Math.max(0, order - 1), d.getListView().getCheckedItemPosition());
      d.getListView().performItemClick(null, order, order);
      idle();
      assertFalse(d.isShowing());
      assertEquals(expected[order], shown(a, a.movableAppsFragment));
    }
  }

  @Test
  public void searchFiltersIgnoringCaseAndTints() throws Exception {
    var a = openMoveApps().get();
    shadowOf(a).clickMenuItem(R.id.actionSearch);
    assertEquals(View.GONE, a.toolbar.getVisibility());
    // The query AM matches only Camera among the movable apps, ignoring case; Maps contains no
    // "am".
    a.searchEditText.setText("AM");
    idle();
    assertEquals("Camera", shown(a, a.movableAppsFragment));
    Spanned camera = (Spanned) text(list(a, a.movableAppsFragment).getChildAt(0), R.id.tvAppName);
    ForegroundColorSpan span = camera.getSpans(0, camera.length(), ForegroundColorSpan.class)[0];
    // The tint covers the matched part in the label's own case.
    assertEquals("am", camera.subSequence(camera.getSpanStart(span), camera.getSpanEnd(span)).toString());
    assertEquals("Game", shown(a, a.sdCardAppsFragment));
    assertEquals("", shown(a, a.phoneAppsFragment));
    View endIcon = a.searchLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);
    // The first end-icon click clears the query but keeps the search field open. The second click
    // closes it and brings the toolbar back.
    endIcon.performClick();
    idle();
    assertEquals(View.VISIBLE, a.searchLayout.getVisibility());
    assertEquals("alpha Notes,Camera,Maps", shown(a, a.movableAppsFragment));
    endIcon.performClick();
    assertEquals(View.GONE, a.searchLayout.getVisibility());
    assertEquals(View.VISIBLE, a.toolbar.getVisibility());
  }

  @Test
  public void appInfoShowsAppAndButtonsAct() throws Exception {
    var main = new ComponentName(MAPS, MAPS + ".Main");
    var pm = shadowOf(app.getPackageManager());
    // A MAIN/LAUNCHER filter on a Maps activity gives the launch button a component to start.
    pm.addActivityIfNotPresent(main);
    var launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, launcher);
    // This installer package is shown as Play Store.
    app.getPackageManager().setInstallerPackageName(MAPS, "com.android.vending");
    // Overlay permission is granted, so Move also starts the floating window service.
    ShadowSettings.setCanDrawOverlays(true);
    var st = new StorageStats();
    st.codeBytes = 4000;
    st.dataBytes = 2000;
    st.cacheBytes = 1000;
    // Stats are registered for the default volume and this process's user, matching the package's
    // storageUuid from install.
    shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, MAPS, Process.myUserHandle(), st);
    var a = info("maps");
    assertEquals("Maps " + MAPS, a.nameView.getText() + " " + a.packageNameView.getText());
    assertEquals("Installed by: Play Store", a.installedByView.getText().toString());
    // app bytes already hold the APK: code, data and cache
    assertEquals(SizeFormatter.format(7000), a.totalSizeView.getText().toString());
    a.launchAppButton.performClick();
    assertEquals(main, next().getComponent());
    a.uninstallButton.performClick();
    assertEquals(Intent.ACTION_DELETE + " package:" + MAPS, act());
    a.openStoreCard.performClick();
    assertEquals(Intent.ACTION_VIEW + " market://details?id=" + MAPS, act());
    a.shareCard.performClick();
    // Share starts a chooser whose inner intent carries the store link as text.
    Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + MAPS));
    a.moveButton.performClick();
    // Move opens the app's system details page and, with overlays allowed, also starts
    // FloatingWindowService.
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + MAPS, act());
    assertEquals(FloatingWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    a.backButton.performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void unknownPackageStillOpens() {
    // No package com.example.gone exists, yet the screen opens with Move disabled as Cannot Move
    // and launch disabled.
    var a = info("gone");
    assertEquals("Cannot Move", a.moveButton.getText().toString());
    assertFalse(a.launchAppButton.isEnabled());
  }

  @Test
  public void floatingWindowDragsClosesAndHelps() {
    var c = Robolectric.buildService(FloatingWindowService.class).create();
    // The shadow window manager holds the overlay views the service added, in order.
    ShadowWindowManagerImpl wm = Shadow.extract(c.get().getSystemService(WindowManager.class));
    View overlay = wm.getViews().get(0);
    View handle = overlay.findViewById(R.id.chat_head_profile_iv);
    // The finger goes down at (100,100) and moves 60 right and 30 up to (160,70). The overlay
    // params asserted next are x 60, y 130.
    handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    handle.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 160, 70, 0));
    var p = (WindowManager.LayoutParams) overlay.getLayoutParams();
    assertEquals("60,130", p.x + "," + p.y);
    // The record button starts a chooser around an ACTION_VIEW intent and stops the service.
    overlay.findViewById(R.id.RecordButton).performClick();
    Intent chooser = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_VIEW, chooser.getAction());
    assertTrue(shadowOf(c.get()).isStoppedBySelf());
    // A second service adds a second overlay at index 1; its close button stops that service.
    var c2 = Robolectric.buildService(FloatingWindowService.class).create();
    wm.getViews().get(1).findViewById(R.id.close_btn).performClick();
    assertTrue(shadowOf(c2.get()).isStoppedBySelf());
    c.destroy();
    c2.destroy();
    // Destroying both services removes both overlays.
    assertTrue(wm.getViews().isEmpty());
  }
}
