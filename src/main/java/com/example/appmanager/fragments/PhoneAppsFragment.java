package com.example.appmanager.fragments;

import com.example.appmanager.models.AppInfo;
import com.example.appmanager.utils.AppScanner;

import java.util.ArrayList;
import java.util.List;

/** The Phone tab: apps that stay on the phone; they cannot be moved, so they are listed only. */
public class PhoneAppsFragment extends AppListFragment {
    public static ArrayList<AppInfo> apps = new ArrayList<>();

    public PhoneAppsFragment() {
        super(null);
    }

    @Override
    ArrayList<AppInfo> list() {
        return apps;
    }

    @Override
    List<AppInfo> scanned() {
        return AppScanner.phoneApps;
    }
}
