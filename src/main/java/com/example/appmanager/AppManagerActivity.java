/*
 * Hosts the main three-tab screen that lists installed apps as movable, SD-card and phone groups,
 * with each group's count shown as a tab badge. onCreate binds the views, fills the pager and adds
 * a tab listener. Selecting a tab clears the shared selection and reloads that page's fragment.
 * While the screen is resumed, a broadcast receiver starts AppLoadTask, which rescans in the
 * background and then refills every fragment's list and badge before redrawing the visible page.
 * The static menu, tab layout and selection list are shared with other screens, and optionsMenu is
 * only set once onCreateOptionsMenu has run.
 */
package com.example.appmanager;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.to.sdcard.pro.R;

import com.example.appmanager.fragments.MovableAppsFragment;
import com.example.appmanager.fragments.PhoneAppsFragment;
import com.example.appmanager.fragments.SdCardAppsFragment;
import com.example.appmanager.receivers.AppInUnReceiver;
import com.example.appmanager.tabbadgeview.BadgedTabLayout;
import com.example.appmanager.utils.AppScanner;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends AppCompatActivity {
    Intent launcherIntent;
    AlertDialog dialog;
    /**
     * Assigned in onCreateOptionsMenu; the tab listener dereferences it, so it must be set before
     * any tab event arrives.
     */
    public static Menu optionsMenu;
    public static BadgedTabLayout tabLayout;
    /**
     * Positions in the current tab's list that the user picked; MoveAppActivity reads them for a
     * Selected move, and every tab selection or reselection empties them.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    SharedPreferences prefs;
    private ViewPager viewPager;
    private AppInUnReceiver receiver = null;
    /**
     * Pairs registration in onResume with unregistration in onPause, so the receiver is registered
     * at most once and unregistered only when registered.
     */
    Boolean receiverRegistered = false;
    TabPagerAdapter pagerAdapter;

    /**
     * Page order is a contract: indices 0, 1 and 2 must stay Movable, SD Card and Phone, because
     * reloadPage, notifyPageAdapter, AppLoadTask and the move actions cast and branch by these
     * indices. Badges are taken from the AppScanner static lists as they stand when this runs.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new MovableAppsFragment(), "Movable");
        pagerAdapter.addFragment(new SdCardAppsFragment(), "SD Card");
        pagerAdapter.addFragment(new PhoneAppsFragment(), "Phone");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setBadgeText(0, String.valueOf(AppScanner.movableApps.size()));
        tabLayout.setBadgeText(1, String.valueOf(AppScanner.sdCardApps.size()));
        tabLayout.setBadgeText(2, String.valueOf(AppScanner.phoneApps.size()));
    }

    /**
     * Ok opens the system usage-access settings screen; Cancel and outside taps only close the
     * dialog.
     */
    private void showUsagePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("App Usage Permission!");
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.app_usage_des));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                AppManagerActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Preselects the stored SortType index, or 0 when none is saved, in a single-choice list built
     * from the app_sort_data array. Picking an item saves its index synchronously with commit,
     * closes the dialog and reloads the current page through reloadPage.
     */
    private void showSortDialog() {
        int type;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        type = prefs.getInt("SortType", 0);
        final String[] sortType = getResources().getStringArray(R.array.app_sort_data);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort by");
        builder.setSingleChoiceItems(sortType, type, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putInt("SortType", which);
                editor.commit();
                // The dialog field is assigned below before show, so it already holds this dialog
                // when a click arrives.
                AppManagerActivity.this.dialog.dismiss();
                int selectedItem = viewPager.getCurrentItem();
                reloadPage(selectedItem);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        dialog = builder.create();
        dialog.show();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With only three pages, a limit of 3 keeps every page's fragment retained once created,
        // so switching tabs does not destroy a fragment that the isAdded checks depend on.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (BadgedTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Runs before setupViewPager, which sets all three badges afterwards.
        tabLayout.setBadgeText(tabLayout.getSelectedTabPosition(), null);
    }

    /**
     * Reads the usage-stats app-op for this package's uid. On API 19 and below the check is
     * skipped and mode stays 0, which equals AppOpsManager.MODE_ALLOWED, so the result is true; if
     * the package info can't be found the result is false.
     */
    private boolean hasUsageStatsPermission() {
        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            int mode = 0;
            if (Build.VERSION.SDK_INT > 19) {
                AppOpsManager appOpsManager = (AppOpsManager) this.getSystemService("appops");
                mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            }
            if (mode == AppOpsManager.MODE_ALLOWED)
                return true;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * Only tells the page's adapter to redraw from its current list, without refreshList;
     * AppLoadTask calls it after replacing the lists. An empty list is left alone, and an index
     * past the last page throws IndexOutOfBoundsException from the adapter's list, which is caught
     * and logged.
     */
    public void notifyPageAdapter(int selectedPage) {
        try {
            androidx.fragment.app.Fragment pageFragment = ((TabPagerAdapter) viewPager.getAdapter()).getItem(selectedPage);
            if (pageFragment != null && pageFragment.isAdded()) {
                switch (selectedPage) {
                    case 0:
                        MovableAppsFragment movableFragment = (MovableAppsFragment) pageFragment;
                        if (movableFragment.apps.size() > 0)
                            movableFragment.adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        SdCardAppsFragment sdCardFragment = (SdCardAppsFragment) pageFragment;
                        if (sdCardFragment.apps.size() > 0)
                            sdCardFragment.adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        PhoneAppsFragment phoneAppsFragment = (PhoneAppsFragment) pageFragment;
                        if (phoneAppsFragment.apps.size() > 0)
                            phoneAppsFragment.adapter.notifyDataSetChanged();
                        break;
                }
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike notifyPageAdapter, this also calls the fragment's refreshList before redrawing. It
     * expects an index in 0..2, since other values throw from the adapter's list, and a page whose
     * list is empty or whose fragment is not added is skipped.
     */
    public void reloadPage(int selectedPage) {
        androidx.fragment.app.Fragment pageFragment = pagerAdapter.getItem(selectedPage);
        if (pageFragment != null && pageFragment.isAdded()) {
            switch (selectedPage) {
                case 0:
                    MovableAppsFragment movableFragment = (MovableAppsFragment) pageFragment;
                    if (movableFragment.apps.size() > 0) {
                        movableFragment.refreshList();
                        movableFragment.adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    SdCardAppsFragment sdCardFragment = (SdCardAppsFragment) pageFragment;
                    if (sdCardFragment.apps.size() > 0) {
                        sdCardFragment.refreshList();
                        sdCardFragment.adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    PhoneAppsFragment phoneAppsFragment = (PhoneAppsFragment) pageFragment;
                    if (phoneAppsFragment.apps.size() > 0) {
                        phoneAppsFragment.refreshList();
                        phoneAppsFragment.adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_view_activity);
        // initViews must come first, because setupViewPager and the tab listener below both use
        // the viewPager and tabLayout it assigns.
        this.initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Only prompts; the rest of setup continues whether or not access is granted later.
        if (!this.hasUsageStatsPermission())
            this.showUsagePermissionDialog();
        // onResume and onOptionsItemSelected read prefs, so it must be set here before either can
        // run.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.launcherIntent = new Intent("android.intent.action.MAIN", null);
        this.launcherIntent.addCategory("android.intent.category.LAUNCHER");
        PackageManager manager = getApplicationContext().getPackageManager();
        manager.queryIntentActivities(launcherIntent, 0);
        setupViewPager(viewPager);
        // Selection and reselection do the same thing: clear the shared selection, enable Move
        // all, disable Move selected until items are picked, and reload the page at the tab's
        // position.
        tabLayout.addTabListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedPositions.clear();
                optionsMenu.findItem(R.id.action_move_all).setEnabled(true);
                optionsMenu.findItem(R.id.action_move_selected).setEnabled(false);
                int selectedPage = tab.getPosition();
                reloadPage(selectedPage);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selectedPositions.clear();
                optionsMenu.findItem(R.id.action_move_all).setEnabled(true);
                optionsMenu.findItem(R.id.action_move_selected).setEnabled(false);
                int selectedPage = tab.getPosition();
                reloadPage(selectedPage);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Move selected starts disabled, while select-all and unselect-all are hidden here and
        // shown only in MoveAppActivity's menu.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_sorting).setVisible(true);
        menu.findItem(R.id.action_setting).setVisible(true);
        menu.findItem(R.id.action_storage).setVisible(true);
        menu.findItem(R.id.action_select_all).setVisible(false);
        menu.findItem(R.id.action_move_selected).setEnabled(false);
        menu.findItem(R.id.action_unselect_all).setVisible(false);
        // Kept in the static field so the tab listener can later toggle the two move actions.
        optionsMenu = menu;
        return true;
    }


    /**
     * The move actions write "MoveType" and "AppFrom" before starting MoveAppActivity, which reads
     * both in onCreate. "AppFrom" is written only for pages 0 and 1. From the Phone tab, the value
     * left by an earlier move is removed, so the move screen's list stays empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedPage = viewPager.getCurrentItem();
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_setting:
                intent = new Intent(AppManagerActivity.this, SettingActivity.class);
                break;
            case R.id.action_move_selected:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("MoveType", "Selected");
                editor.remove("AppFrom");
                if (selectedPage == 0) {
                    editor.putString("AppFrom", "Moveable");
                }
                if (selectedPage == 1) {
                    editor.putString("AppFrom", "SDcard");
                }
                // commit writes synchronously, so both keys are stored before MoveAppActivity
                // reads them in its onCreate.
                editor.commit();
                intent = new Intent(AppManagerActivity.this, MoveAppActivity.class);
                break;
            case R.id.action_move_all:
                SharedPreferences.Editor editor2 = prefs.edit();
                // MoveAppActivity has no branch for Multi by name; any MoveType other than Single
                // or Selected makes it take every app of the source tab.
                editor2.putString("MoveType", "Multi");
                editor2.remove("AppFrom");
                if (selectedPage == 0) {
                    editor2.putString("AppFrom", "Moveable");
                }
                if (selectedPage == 1) {
                    editor2.putString("AppFrom", "SDcard");
                }
                editor2.commit();
                intent = new Intent(AppManagerActivity.this, MoveAppActivity.class);
                break;
            case R.id.action_storage:
                intent = new Intent(AppManagerActivity.this, StorageActivity.class);
                break;
            case R.id.action_sorting:
                this.showSortDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Only settings, storage and the two move actions reach here; each other case returns
        // inside the switch.
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the receiver registered only while this screen is in the foreground, matching the
        // registration in onResume.
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The default of "" covers a fresh install. After a Multi move the tab selection is
        // cleared on return, while a Selected move leaves it in place.
        String moveType = prefs.getString("MoveType", "");
        if (moveType.equalsIgnoreCase("Multi"))
            selectedPositions.clear();
        if (!receiverRegistered) {
            // The action string comes from a resource, so the filter matches only broadcasts
            // carrying that exact action.
            IntentFilter filter = new IntentFilter(this.getResources().getString(R.string.receiver_package));
            // Each registration creates a new anonymous receiver, and any matching broadcast
            // triggers a full rescan.
            receiver = new AppInUnReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // execute uses AsyncTask's default serial executor, so broadcasts that arrive
                    // close together queue their scans one after another.
                    new AppLoadTask().execute();
                }
            };
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment keeps in step. getItem
     * returns the stored instance instead of creating one, which is what lets the activity cast it
     * and reach into its fields.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Scans in the background, then on the main thread copies the scan results into the three
     * fragments' lists and badges, and redraws only the current page.
     */
    public class AppLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Any scan failure is swallowed; onPostExecute still runs and copies whatever the
                // lists hold at that point.
                new AppScanner().scan(AppManagerActivity.this);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String value) {
            // The instance only reaches the lists, which setupViewPager reads as static fields, so
            // it sees the same data the scan just filled.
            AppScanner scanner = new AppScanner();
            int selectedPage = 0;
            MovableAppsFragment movableFragment = (MovableAppsFragment) pagerAdapter.getItem(selectedPage);
            // Clearing and then adding keeps the same list object, so the fragment's adapter and
            // MoveAppActivity, which reads the same static list, see the new contents.
            movableFragment.apps.clear();
            movableFragment.apps.addAll(scanner.movableApps);
            tabLayout.setBadgeText(0, String.valueOf(scanner.movableApps.size()));

            selectedPage = 1;
            SdCardAppsFragment sdCardFragment = (SdCardAppsFragment) pagerAdapter.getItem(selectedPage);
            sdCardFragment.apps.clear();
            sdCardFragment.apps.addAll(scanner.sdCardApps);
            tabLayout.setBadgeText(1, String.valueOf(scanner.sdCardApps.size()));

            selectedPage = 2;
            PhoneAppsFragment phoneAppsFragment = (PhoneAppsFragment) pagerAdapter.getItem(selectedPage);
            phoneAppsFragment.apps.clear();
            phoneAppsFragment.apps.addAll(scanner.phoneApps);
            tabLayout.setBadgeText(2, String.valueOf(scanner.phoneApps.size()));

            // The other pages get their new lists shown when a tab change calls reloadPage.
            int currentPage = viewPager.getCurrentItem();
            notifyPageAdapter(currentPage);
            super.onPostExecute(value);
        }
    }
}
