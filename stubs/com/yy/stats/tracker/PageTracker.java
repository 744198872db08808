// Stand-in for the outside page-statistics SDK class com.yy.stats.tracker.PageTracker (no registry
// serves it): only the members that the app calls. It hands the page reports on to the statistics
// stand-in com.yy.a.a.a_2, which sends nothing.
package com.yy.stats.tracker;

import android.app.Activity;

import com.yy.a.a.a_2;

public class PageTracker {
    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void onPause(Activity activity, a_2.b_2 option) {
        a_2.a().a(activity, option);
    }

    public void onResume(long uid, Activity activity) {
        a_2.a().a(uid, activity);
    }
}
