/*
 * Base for the app's fragment activities: each resume and pause passes this activity, with
 * HIIDO_UID or REPORT, to com.yy.a.a.a_2.a(), and each start runs initState, which on KitKat and
 * later makes the status bar translucent and moves content below it. Subclasses pick a colour
 * resource, or 0 for padding only, through getStatusBarBgRes and the padded view through
 * getPaddingView.
 */
package com.duowan.bbs.activity;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.duowan.bbs.R2;

import java.lang.reflect.Field;

public class BaseFragmentActivity extends FragmentActivity {

    public static final long HIIDO_UID = 0;
    public static final com.yy.a.a.a_2.b_2 REPORT = com.yy.a.a.a_2.b_2.REPORT_ON_FUTURE_RESUME;

    /**
     * Set by tintStatusBar only on KitKat and later, so the automatic tint runs on the first
     * onStart alone; below KitKat it stays false and tintStatusBar does nothing.
     */
    private boolean hasSetFlags;
    private View view;

    @Override
    protected void onStart() {
        super.onStart();
        initState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.yy.a.a.a_2.a().a(this, REPORT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.yy.a.a.a_2.a().a(HIIDO_UID, this);
    }


    public void initState() {
        if (!hasSetFlags)
            tintStatusBar(getStatusBarBgRes());
    }

    public int getStatusBarBgRes() {
        return R2.ColorRes.toolbar_bg;
    }

    /**
     * Defaults to the first child of the content frame, which is the root of the layout passed to
     * setContentView.
     */
    public ViewGroup getPaddingView() {
        return (ViewGroup) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    public void tintStatusBar(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasSetFlags = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup viewGroup = getPaddingView();
            int statusBarHeight = getStatusBarHeight();
            // Positive: pad the view and add a strip of status-bar height in that colour to the
            // content frame, or only recolour an existing strip. Zero: pad only. Negative: only
            // the window flag changes.
            if (resId > 0) {
                if (view != null) {
                    view.setBackgroundResource(resId);
                } else {
                    // Top padding grows by the bar height minus 10, e.g. 0 padding and a 72 px bar
                    // give 62.
                    viewGroup.setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop()
                            + statusBarHeight - 10, viewGroup.getPaddingRight(),
                            viewGroup.getPaddingBottom());
                    viewGroup.setFitsSystemWindows(true);
                    view = new View(this);
                    view.setBackgroundResource(resId);
                    ViewGroup decor = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    decor.addView(view, params);
                }
            } else if (resId == 0) {
                if (viewGroup != null) {
                    viewGroup.setPadding(viewGroup.getPaddingLeft(), statusBarHeight
                                    + viewGroup.getPaddingTop() - 10, viewGroup.getPaddingRight(),
                            viewGroup.getPaddingBottom());
                    viewGroup.setFitsSystemWindows(true);
                }
            }
        }
    }


    /**
     * Reads the id of the internal status_bar_height dimen by reflection; on any exception it
     * looks the dimen up by name in the android package instead, and returns 0 if neither finds
     * it.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(id);
            }
        }
        return statusBarHeight;
    }

}
