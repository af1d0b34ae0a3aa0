/*
 * Builds the move screen's grid from the list of the tab named in AppFrom, choosing apps by
 * MoveType. Single takes the one app at AppIconPosition, Selected takes those whose tab positions
 * are in AppManagerActivity.selectedPositions, and any other value takes every app. Each app added
 * starts out selected in this screen's own selectedPositions, which the select-all and
 * unselect-all menu items rewrite. The static moveButton gives other code access to the move
 * button while the screen exists, and onDestroy clears it.
 */
package com.example.appmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import com.example.appmanager.adapters.AppMoveAdapter;
import com.example.appmanager.fragments.MovableAppsFragment;
import com.example.appmanager.fragments.SdCardAppsFragment;
import com.example.appmanager.models.AppInfo;
import com.example.appmanager.utils.MoveNoticeManager;

import java.util.ArrayList;

public class MoveAppActivity extends AppCompatActivity {
    public static ImageView moveButton;
    /**
     * Positions in this screen's apps list, not in the source tab. It is static, so onCreate clears
     * what an earlier move screen left before it appends.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Apps shown here, in source-tab order; AppMoveAdapter is given this same list.
     */
    ArrayList<AppInfo> apps = new ArrayList<>();
    RecyclerView recyclerView;
    SharedPreferences prefs;
    String moveType;
    /**
     * movedCount is the next free index into apps while onCreate fills it; iconPosition is the
     * source-tab position used for a Single move.
     */
    int movedCount = 0, iconPosition;
    AppMoveAdapter adapter;
    private MoveNoticeManager moveNoticeManager;
    private GridLayoutManager gridLayoutManager;


    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        moveButton = (ImageView) findViewById(R.id.btnMoveApp);
    }


    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.subject);
        builder.setMessage(R.string.note);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // isNoticeNeeded in onCreate decides whether this dialog appears at all; OK
                // reports the notice through setNoticeShown(false).
                moveNoticeManager.setNoticeShown(false);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_app_activity);
        bindViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String appFrom = prefs.getString("AppFrom", "");
        // Any other AppFrom, including the empty value left by a move from the Phone tab, titles
        // the screen as a move to the SD card.
        if (appFrom.equalsIgnoreCase("SDcard"))
            getSupportActionBar().setTitle("Move Internal");
        else
            getSupportActionBar().setTitle("Move SDCard");
        // For a Single move this must be a valid index into the source list, because get below
        // throws IndexOutOfBoundsException otherwise.
        iconPosition = prefs.getInt("AppIconPosition", 0);
        moveType = prefs.getString("MoveType", "");
        moveNoticeManager = new MoveNoticeManager(this);
        if (moveNoticeManager.isNoticeNeeded()) {
            showNoticeDialog();
        }
        selectedPositions.clear();
        AppInfo singleApp;
        // For Single, movedCount is still 0, so the one app is marked as position 0. If AppFrom
        // names neither tab, apps stays empty in every branch and the grid shows nothing.
        if (moveType.equals("Single")) {
            if (appFrom.equalsIgnoreCase("Moveable")) {
                MovableAppsFragment.apps.subList(iconPosition, iconPosition);
                singleApp = MovableAppsFragment.apps.get(iconPosition);
                selectedPositions.add(movedCount);
                apps.add(singleApp);
            } else if (appFrom.equalsIgnoreCase("SDcard")) {
                SdCardAppsFragment.apps.subList(iconPosition, iconPosition);
                singleApp = SdCardAppsFragment.apps.get(iconPosition);
                selectedPositions.add(movedCount);
                apps.add(singleApp);
            }
            adapter = new AppMoveAdapter(MoveAppActivity.this, apps);
        } else if (moveType.equals("Selected")) {
            if (appFrom.equalsIgnoreCase("Moveable")) {
                for (int i = 0; i < MovableAppsFragment.apps.size(); i++) {
                    AppInfo info = MovableAppsFragment.apps.get(i);
                    // Example: with source positions 1 and 4 picked out of six apps, apps gets
                    // those two in that order and this screen's selection gets 0 and 1.
                    if (AppManagerActivity.selectedPositions.contains(i)) {
                        selectedPositions.add(movedCount);
                        apps.add(info);
                        movedCount = movedCount + 1;
                    }
                }
            } else if (appFrom.equalsIgnoreCase("SDcard")) {
                for (int i = 0; i < SdCardAppsFragment.apps.size(); i++) {
                    AppInfo info = SdCardAppsFragment.apps.get(i);
                    if (AppManagerActivity.selectedPositions.contains(i)) {
                        selectedPositions.add(movedCount);
                        apps.add(info);
                        movedCount = movedCount + 1;
                    }
                }
            }
            adapter = new AppMoveAdapter(MoveAppActivity.this, apps);
        } else {
            // Copies the whole source list, so with n apps the positions 0 to n-1 all start
            // selected.
            if (appFrom.equalsIgnoreCase("Moveable")) {
                for (int i = 0; i < MovableAppsFragment.apps.size(); i++) {
                    AppInfo info = MovableAppsFragment.apps.get(i);
                    selectedPositions.add(movedCount);
                    apps.add(info);
                    movedCount = movedCount + 1;
                }
            } else if (appFrom.equalsIgnoreCase("SDcard")) {
                for (int i = 0; i < SdCardAppsFragment.apps.size(); i++) {
                    AppInfo info = SdCardAppsFragment.apps.get(i);
                    selectedPositions.add(movedCount);
                    apps.add(info);
                    movedCount = movedCount + 1;
                }
            }
            adapter = new AppMoveAdapter(MoveAppActivity.this, apps);
        }
        adapter.notifyDataSetChanged();
        // This linear manager is replaced by the 3-column grid set below, so the grid is what the
        // user sees.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onDestroy() {
        // Clears the static so it no longer points at a view of a destroyed screen.
        moveButton = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main screen's menu resource, with sorting and both move actions hidden and
        // the selection actions shown.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.action_setting).setVisible(true);
        menu.findItem(R.id.action_storage).setVisible(true);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_sorting).setVisible(false);
        menu.findItem(R.id.action_select_all).setVisible(true);
        menu.findItem(R.id.action_unselect_all).setVisible(true);
        menu.findItem(R.id.action_move_all).setVisible(false);
        menu.findItem(R.id.action_move_selected).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_setting:
                Intent settingIntent = new Intent(MoveAppActivity.this, SettingActivity.class);
                startActivity(settingIntent);
                return true;
            case R.id.action_storage:
                Intent storageIntent = new Intent(MoveAppActivity.this, StorageActivity.class);
                startActivity(storageIntent);
                return true;
            case R.id.action_select_all:
                // Rebuilds the selection as 0 to size-1 so it matches apps one to one, then
                // redraws every row.
                selectedPositions.clear();
                for (int i = 0; i < apps.size(); i++) {
                    AppInfo app = apps.get(i);
                    selectedPositions.add(i);
                    apps.set(i, app);
                }
                adapter.notifyDataSetChanged();
                return true;
            case R.id.action_unselect_all:
                // Empties the selection without changing the apps list, then redraws every row.
                selectedPositions.clear();
                for (int i = 0; i < apps.size(); i++) {
                    AppInfo app = apps.get(i);
                    apps.set(i, app);
                }
                adapter.notifyDataSetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
