/*
 * The SD Card tab fills its static list from AppScanner.sdCardApps and passes "SDcard" as appFrom,
 * so its rows show check boxes and open the move screen.
 */
package com.example.appmanager.fragments;

import com.example.appmanager.models.AppInfo;
import com.example.appmanager.utils.AppScanner;

import java.util.ArrayList;
import java.util.List;

/** The SD Card tab: apps already on the SD card. */
public class SdCardAppsFragment extends AppListFragment {
    public static ArrayList<AppInfo> apps = new ArrayList<>();

    public SdCardAppsFragment() {
        super("SDcard");
    }

    @Override
    ArrayList<AppInfo> list() {
        return apps;
    }

    @Override
    List<AppInfo> scanned() {
        return AppScanner.sdCardApps;
    }
}
