/*
 * Gives subclasses a tinted status bar on KitKat and later. onStart calls applyTitleBar, which
 * makes the status bar translucent and then either adds a coloured placeholder view the height of
 * the status bar or only pads the content down. The statusBarTinted flag limits this to one pass
 * per activity instance. Subclasses choose the colour by overriding getTitleBarBgRes, where 0
 * means padding only.
 */
package com.duowan.login;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class LoginBaseActivity extends FragmentActivity {

    /**
     * Set only on API 19 and up, so on older versions applyTitleBar runs again on every onStart
     * with no effect.
     */
    private boolean statusBarTinted;
    private View statusBarPlaceholder;

    @Override
    protected void onStart() {
        super.onStart();
        applyTitleBar();
    }

    /**
     * Guarded by statusBarTinted, so repeated onStart calls do not pad the layout twice.
     */
    public void applyTitleBar() {
        if (!statusBarTinted) {
            int titleBarBgRes = getTitleBarBgRes();
            applyStatusBarBg(titleBarBgRes);
        }
    }

    public int getTitleBarBgRes() {
        return R.color.login_title_bar_bg;
    }

    /**
     * The first child of the content frame is the root set by setContentView; this is null before
     * any layout is set.
     */
    public ViewGroup getContentGroup() {
        return (ViewGroup) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Callers should pass the result of getTitleBarBgRes; a negative bgRes only sets the
     * translucent flag.
     */
    public void applyStatusBarBg(int bgRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarTinted = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentGroup = getContentGroup();
            int statusBarHeight = getStatusBarHeight();
            // On the first pass the layout's top padding grows by the status bar height minus 10.
            // For example, with a 72 px bar and no padding, the padding becomes 62 and a 72 px
            // placeholder is added. Later calls only recolour the placeholder.
            if (bgRes > 0) {
                if (statusBarPlaceholder != null) {
                    statusBarPlaceholder.setBackgroundResource(bgRes);
                } else {
                    contentGroup.setPadding(contentGroup.getPaddingLeft(), contentGroup.getPaddingTop() + statusBarHeight - 10, contentGroup.getPaddingRight(), contentGroup.getPaddingBottom());
                    statusBarPlaceholder = new View(this);
                    statusBarPlaceholder.setBackgroundResource(bgRes);
                    ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    // The content frame is a FrameLayout, so the placeholder sits at the top over
                    // the padded layout.
                    content.addView(statusBarPlaceholder, lp);
                }
            } else if (bgRes == 0 && contentGroup != null) {
                contentGroup.setPadding(contentGroup.getPaddingLeft(), statusBarHeight + contentGroup.getPaddingTop() - 10, contentGroup.getPaddingRight(), contentGroup.getPaddingBottom());
            }
        }

    }

    /**
     * Reads the internal dimen id by reflection first, then falls back to a getIdentifier lookup.
     * It returns 0 when both fail, which leaves the padding at minus 10.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourseId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourseId);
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
