package com.example.appmanager.models;

import android.graphics.drawable.Drawable;

/** One installed app as the lists show it: label, package, icon, APK size and install time. */
public class AppInfo {
    public String name;
    public String packageName;
    public Drawable icon;
    public long size;
    public long installTime;
}
