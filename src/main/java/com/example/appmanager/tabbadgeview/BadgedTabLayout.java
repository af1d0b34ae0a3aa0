package com.example.appmanager.tabbadgeview;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/** A TabLayout whose tabs carry a number badge (the count of apps in the tab). */
public class BadgedTabLayout extends TabLayout {

    public BadgedTabLayout(Context context) {
        super(context);
    }

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the number text as the tab's badge; null removes the badge. Positions without a tab are ignored. */
    public void setBadgeText(int position, String text) {
        Tab tab = getTabAt(position);
        if (tab == null)
            return;
        if (text == null)
            tab.removeBadge();
        else
            tab.getOrCreateBadge().setNumber(Integer.parseInt(text));
    }

    public void addTabListener(OnTabSelectedListener listener) {
        addOnTabSelectedListener(listener);
    }
}
