/*
 * A ViewPager whose paging can be switched off with setScrollable, and which leaves a touch alone
 * when it lands inside a registered view while the pager is at its leftmost scroll position. Both
 * touch entry points apply the same checks, and an IllegalArgumentException from ViewPager's own
 * handling is caught and reported as an unhandled event.
 */
package com.duowan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScrollableViewPager extends ViewPager{

    private boolean scrollable = true;

    private List<View> ignoreViews;

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(scrollable) {
          // Ignored views count only at scroll x zero or below, before any paging to the right.
          if (ignoreViews != null && getScrollX() <= 0) {
            for (View v : ignoreViews) {
              if (v != null && isTouchInView(v, event)) {
                return false;
              }
            }
          }
          try {
            return super.onTouchEvent(event);
          } catch (IllegalArgumentException e) {
            return false;
          }
        }

        return false;
    }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent event) {
      if (scrollable) {
        if (ignoreViews != null && getScrollX() <= 0) {
          for (View v : ignoreViews) {
            if (v != null && isTouchInView(v, event)) {
              return false;
            }
          }
        }
        try {
          return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
          return false;
        }
      }

      return false;
  }

  /**
   * Returns the live list, null until setIgnoreView is first called.
   */
  public List<View> getIgnoreViews() {
    return ignoreViews;
  }

  /**
   * Adds to a list created on first use; the same view may be added twice and nothing removes
   * views.
   */
  public void setIgnoreView(View view) {
    if (ignoreViews == null) {
      ignoreViews = new ArrayList<>();
    }
    ignoreViews.add(view);
  }

  /**
   * Compares raw screen coordinates with the view's on-screen bounds; the inequalities are strict,
   * so a touch exactly on an edge counts as outside.
   */
  private boolean isTouchInView(View v, MotionEvent ev) {
    float x = ev.getRawX();
    float y = ev.getRawY();
    int[] vloc = new int[2];
    v.getLocationOnScreen(vloc);
    int vleft = vloc[0];
    int vright = vleft + v.getWidth();
    int vtop = vloc[1];
    int vbottom = vtop + v.getHeight();
    return vleft < x && x < vright && vtop < y && y < vbottom;
  }

}
