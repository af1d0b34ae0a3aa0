package com.example.appmanager.fragments;

import com.example.appmanager.models.AppInfo;
import com.example.appmanager.utils.AppScanner;

import java.util.ArrayList;
import java.util.List;

/** The Movable tab: apps that can be moved to the SD card. */
public class MovableAppsFragment extends AppListFragment {
    public static ArrayList<AppInfo> apps = new ArrayList<>();

    public MovableAppsFragment() {
        super("Moveable");
    }

    @Override
    ArrayList<AppInfo> list() {
        return apps;
    }

    @Override
    List<AppInfo> scanned() {
        return AppScanner.movableApps;
    }
}
