/*
 * Hosts three tabbed app lists (movable, on SD card and on phone), each an AppsFragment in a
 * ViewPager2, plus a search field that replaces the toolbar and a sort-order dialog. The shared
 * MoveSelectionManager singleton holds this activity's selection listeners and the sort order;
 * onCreate registers the listeners and onDestroy removes them. On Android O and later a dialog
 * asks for usage access when it is missing. A PACKAGE_REPLACED receiver lives for the activity's
 * lifetime, and onResume reloads through the manager when needsReload is true and usage access is
 * granted.
 */
package com.rensario.apptosd.activities.MoveApps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;

import app.to.sdcard.pro.R;

import app.listeners.ToggleAndActionClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.DialogDismissListener;

import tabs.TabTitleStrategy;

import moveapps.MoveSelectionListener;
import moveapps.SearchTextWatcher;
import moveapps.TabSelectedListener;
import moveapps.MoveSelectionChangeListener;
import moveapps.SortDialogListener;
import moveapps.PackageReplacedReceiver;

import adapter.FileTypePagerAdapter;

import app.picker.AppsFragment;

import dialogs.UsageAccessDialogListener;

import app.dialog.DialogBuilder;

import app.base.BaseActivity;
import app.base.MoveSelectionManager;
import base.UsageAccessChecker;

public class MoveAppsActivity extends BaseActivity {

    public InputMethodManager inputMethodManager;
    public EditText searchEditText;
    /**
     * Only read in onResume; this class never sets it to true, so it must be raised from outside.
     */
    public boolean needsReload = false;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public FileTypePagerAdapter pagerAdapter;
    public TextInputLayout searchLayout;
    public PackageReplacedReceiver needsReloadReceiver;

    public CharSequence[] sortOptions;

    public AppsFragment phoneAppsFragment;
    public AppsFragment sdCardAppsFragment;
    public AppsFragment movableAppsFragment;
    /**
     * Final and created once per instance, so the object passed to addListener is the same one
     * removed in onDestroy.
     */
    public final MoveSelectionListener moveSelectionListener = new MoveSelectionListener(this, 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_apps);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = findViewById(R.id.tlAppType);
        viewPager = findViewById(R.id.vp2Apps);
        pagerAdapter = new FileTypePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The pager's first child is its internal RecyclerView; disabling its overscroll removes
        // the edge glow when swiping past the first or last tab.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabTitleStrategy(this, 4));
        tabLayoutMediator.attach();
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));

        // Insertion order sets tab positions: 0 movable, 1 SD card, 2 phone; the numbers passed to
        // AppsFragment are separate values.
        movableAppsFragment = new AppsFragment(1);
        sdCardAppsFragment = new AppsFragment(2);
        phoneAppsFragment = new AppsFragment(3);
        pagerAdapter.addFragment(getString(R.string.movable), movableAppsFragment);
        pagerAdapter.addFragment(getString(R.string.sd_card), sdCardAppsFragment);
        pagerAdapter.addFragment(getString(R.string.phone), phoneAppsFragment);

        MoveSelectionManager.getInstance().addListener(moveSelectionListener);
        // The key is Class.toString(), for example "class
        // com.rensario.apptosd.activities.MoveApps.MoveAppsActivity".
        MoveSelectionManager.getInstance().putChangeListener(getClass().toString(), new MoveSelectionChangeListener(this));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEditText = findViewById(R.id.etSearch);
        searchLayout = findViewById(R.id.tilSearch);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchLayout.setEndIconOnClickListener(new MultiActionClickListener(this, 3));
        searchLayout.setEndIconOnClickListener(new ToggleAndActionClickListener(this, 2));
        // This order is the index space of the sort dialog: the value from getSortOrder is passed
        // as the checked position, so 0 marks name ascending and 5 update date descending.
        sortOptions = new CharSequence[]{getString(R.string.name_asc),
                getString(R.string.name_desc),
                getString(R.string.size_asc),
                getString(R.string.size_desc),
                getString(R.string.update_date_asc),
                getString(R.string.update_date_desc)
        };

        // check for usage access permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without usage access, a dialog explains why it is needed.
            if (!UsageAccessChecker.hasUsageAccess(MoveAppsActivity.this)) {
                // The positive button's listener gets this activity and index 2, and dismissal
                // goes to a shared static listener.
                DialogBuilder usageAccessDialogBuilder = new DialogBuilder(MoveAppsActivity.this);
                usageAccessDialogBuilder.setTitle(R.string.app_usage_permission_required);
                usageAccessDialogBuilder.setMessage(R.string.app_usage_description);
                usageAccessDialogBuilder.setPositiveButton(R.string.ok, new UsageAccessDialogListener(MoveAppsActivity.this, 2));
                usageAccessDialogBuilder.setOnDismissListener(DialogDismissListener.dismissMoveApps);
                usageAccessDialogBuilder.show();

            }
        }

        // PACKAGE_REPLACED broadcasts carry a package: URI, and a filter with no data scheme does
        // not match intents that have data, so addDataScheme is required for the receiver to fire.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        needsReloadReceiver = new PackageReplacedReceiver(this);
        registerReceiver(needsReloadReceiver, intentFilter);

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSort:
                DialogBuilder builder = new DialogBuilder(MoveAppsActivity.this);
                builder.setTitle(R.string.sort_apps_by);
                CharSequence[] options = sortOptions;
                int checkedItem = MoveSelectionManager.getInstance().getSortOrder(MoveAppsActivity.this);
                SortDialogListener dialogListener = new SortDialogListener(this, 0);
                builder.setSingleChoiceItems(options, checkedItem, dialogListener);
                builder.setOnDismissListener(DialogDismissListener.dismissAppInfo);
                builder.show();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionSearch:
                searchLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                searchEditText.requestFocus();
                break;
        }
        // Handled items also fall through to the superclass, and its result is returned rather
        // than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_move_apps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is unregistered here, before the superclass
        // teardown.
        unregisterReceiver(needsReloadReceiver);
        // clear() empties the whole change-listener collection, including entries put under other
        // keys, while only this activity's own selection listener is removed.
        MoveSelectionManager.getInstance().changeListeners.clear();
        MoveSelectionManager.getInstance().listeners.remove(moveSelectionListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions must hold; without usage access nothing is refreshed on return to this
        // screen.
        if (needsReload) {
            if (UsageAccessChecker.hasUsageAccess(MoveAppsActivity.this)) {
                MoveSelectionManager.getInstance().reload(this);
            }
        }
    }
}
