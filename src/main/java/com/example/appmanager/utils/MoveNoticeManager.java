package com.example.appmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Remembers whether the move screen still shows its notice. The flag is true until the notice is
 * acknowledged (setNoticeShown(false)); the settings screen can turn it back on.
 */
public class MoveNoticeManager {
    public static final String KEY = "ShowMoveNotice";
    private final SharedPreferences prefs;

    public MoveNoticeManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isNoticeNeeded() {
        return prefs.getBoolean(KEY, true);
    }

    public void setNoticeShown(boolean show) {
        prefs.edit().putBoolean(KEY, show).apply();
    }
}
