/*
 * Lets the owner decide, through a CanScrollUpHandler, whether the pull-to-refresh gesture may
 * start.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class AttentionSwipeRefreshLayout extends SwipeRefreshLayout {
    public AttentionSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AttentionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CanScrollUpHandler canChildScrollUpHandler;

    public interface CanScrollUpHandler {
        boolean canScrollUp();
    }

    public void setCanChildScrollUpHandler(CanScrollUpHandler canChildScrollUpHandler) {
        this.canChildScrollUpHandler = canChildScrollUpHandler;
    }

    /**
     * SwipeRefreshLayout starts a refresh pull only when this returns false; a set handler
     * replaces the default check on the child, which is used when no handler is set.
     */
    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUpHandler != null) {
            return canChildScrollUpHandler.canScrollUp();
        }
        return super.canChildScrollUp();
    }
}
