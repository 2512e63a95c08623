// Replacement for the relocated PullToRefreshSwipeMenuListView library: keeps the last refresh time in the shared preferences.
package com.quanenix.edu.swu.pulltorefreshswipemenulistview.library.util;

import android.content.Context;

public class RefreshTime {
    private static final String PREFS = "pull_to_refresh_swipe_menu";

    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("refresh_time", "");
    }

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("refresh_time", time).apply();
    }
}
