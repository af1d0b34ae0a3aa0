package com.example.appmanager.setup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.example.appmanager.utils.MoveNoticeManager;

/**
 * Run when the app starts and when a package broadcast wakes it: stores the defaults of the
 * settings the screens read ("SortType" 0 = name A to Z, the move notice on) if they are not set yet.
 */
public class AppSetup {

    public AppSetup(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("SortType"))
            editor.putInt("SortType", 0);
        if (!prefs.contains(MoveNoticeManager.KEY))
            editor.putBoolean(MoveNoticeManager.KEY, true);
        editor.apply();
    }
}
