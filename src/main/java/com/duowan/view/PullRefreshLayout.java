/*
 * Implements pull-to-refresh by shifting a header child and one content child down together,
 * driven either by raw touch dragging or by nested scrolling from the content. Touch and nested
 * deltas are halved and passed to moveContent, which calls setContentOffsetTopAndBottom, the one
 * method that offsets both views, refreshes contentOffset and notifies the position listener.
 * Releasing past the header's measured height enters the refreshing state and fires the refresh
 * listener, and every settle is an offsetAnimation run on the header view. The flags beingDragged
 * and nestedScrolling are shared between the paths: while either is set, refresh state changes
 * only notify and do not animate.
 */
package com.duowan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

/**
 * Acts both as a nested scrolling parent for the content and as a nested scrolling child of its
 * own ancestors, so scroll it does not use is passed further up.
 */
public class PullRefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent {
  private static final String TAG = PullRefreshLayout.class.getSimpleName();

  public static interface OnPullPositionListener {

    /**
     * Receives the refresh state, whether a touch drag or nested scroll is in progress, the
     * current offset and the header height that serves as the refresh threshold.
     */
    void onPositionChanged(boolean refreshing, boolean dragging, int currentOffset, int headerMaxOffset);

  }


  public static interface OnRefreshListener {
    void onRefresh();
  }

  /**
   * Shared by every offset animation; a factor of 2 slows the end of the motion more than the
   * default.
   */
  private static final DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
  /**
   * Reads android:enabled so the layout can be disabled from XML; the default is true.
   */
  private static final int[] ATTRS = new int[]{android.R.attr.enabled};
  private View headerView;
  /**
   * Child index of the header, recomputed in onMeasure; -1 leaves the drawing order untouched.
   */
  private int headerIndex = -1;

  private OnPullPositionListener changeListener;
  private OnRefreshListener refreshListener;
  /**
   * Runs on the header view, so clearing the header's animation cancels it; startOffset and
   * endOffset are set just before each start.
   */
  private final Animation offsetAnimation = new Animation() {
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
      // Does nothing until a content view has been found.
      if (targetView != null) {
        // The animation works in absolute offsets but applies a relative shift, so the current offset
        // is subtracted. With start 0, end 120, interpolated time 0.5 and a current offset of 40, the
        // shift is 60 - 40 = 20.
        int targetTop = startOffset + (int) ((endOffset - startOffset) * interpolatedTime) - contentOffset;
        setContentOffsetTopAndBottom(targetTop);
      }
    }
  };

  private boolean refreshing;
  /**
   * Mirrors targetView.getTop() less the top padding after every shift. The header's bottom always meets the content's top edge.
   */
  private int contentOffset;
  /**
   * Absolute offsets the animation runs between.
   */
  private int startOffset, endOffset;
  /**
   * Measured header height: both the pull distance needed to refresh and the offset held while
   * refreshing; 0 without a header.
   */
  private int headerHeight;
  /**
   * The first child that is not a position listener, found lazily.
   */
  private View targetView;
  /**
   * True between onNestedScrollAccepted and onStopNestedScroll; while set, touch handling backs
   * off.
   */
  private boolean nestedScrolling;

  /**
   * Reused buffers for nested scroll dispatch, so no array is allocated per event.
   */
  private final int[] parentConsumed = new int[2];
  private final int[] parentOffsetInWindow = new int[2];
  private NestedScrollingChildHelper nestedScrollingChildHelper;
  private NestedScrollingParentHelper nestedScrollingParentHelper;

  // The content moves at half the finger distance, so offsets are divided by 0.5 to get back to touch positions.
  private float dragStartY;
  /**
   * Set once a move passes the slop in onInterceptTouchEvent, cleared on up, cancel and a new
   * down.
   */
  private boolean beingDragged;
  /**
   * -1 means no pointer is being tracked.
   */
  private int activePointerId = -1;
  /**
   * -1 means not yet known; the next intercepted move then fills it in.
   */
  private float initialMotionY = -1;
  private int touchSlop;
  /**
   * System medium animation time, used for every offset animation.
   */
  private long animationDuration;

  public PullRefreshLayout(Context context) {
    this(context, null);
  }

  public PullRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
    setEnabled(ta.getBoolean(0, true));
    ta.recycle();
    // Makes the framework call getChildDrawingOrder, which puts the header on top.
    ViewCompat.setChildrenDrawingOrderEnabled(this, true);

    nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
    setNestedScrollingEnabled(true);
  }

  /**
   * Moves both views straight back to offset zero without animating.
   */
  private void resetOffset() {
    setContentOffsetTopAndBottom(-contentOffset);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops any pull offset, so contentOffset is zero and the next layout places the content
    // unshifted.
    resetOffset();
  }

  // Draws the header last so it stays above the content.
  @Override
  protected int getChildDrawingOrder(int childCount, int i) {
    // With three children and the header at index 0, draw slots 0, 1, 2 map to children 1, 2, 0:
    // the header takes the last slot and the children after it shift down one.
    if (headerIndex >= 0) {
      if (i == childCount - 1) {
        i = headerIndex;
      } else if (i >= headerIndex) {
        ++i;
      }
    }
    return i;
  }

  /**
   * Set the View which displays on RefreshingLayout's topper as the header.
   *
   * @param child The Header.
   */
  public void setHeader(final View child) {
    // Passing the current header does nothing; passing null only removes it.
    if (headerView != child) {
      if (headerView != null) {
        removeView(headerView);
        headerView = null;
      }
      if (child != null) {
        LayoutParams lp = child.getLayoutParams();
        // A header without params gets full width and wraps its height.
        if (lp == null) {
          child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerView = child;
        addView(headerView);
      }
    }
  }

  /**
   * Set the listener to dispatch events to.
   */
  public void setOnRefreshListener(final OnRefreshListener listener) {
    refreshListener = listener;
  }

  /**
   * Listen for content offset changes.
   */
  public void setOnChangeListener(final OnPullPositionListener listener) {
    changeListener = listener;
  }

  /**
   * Get the content is refreshing.
   */
  public boolean isRefreshing() {
    return refreshing;
  }

  /**
   * Set the new refreshing state, want to listen for a result set this false on the listener.
   */
  public void setRefreshing(final boolean refreshing) {
    // Turning refreshing on from here animates the content to the header height but never calls
    // the refresh listener; during a drag or nested scroll it only reports the new state and
    // leaves the offset to the release.
    if (refreshing && !this.refreshing) {
      this.refreshing = true;
      if (!beingDragged && !nestedScrolling) {
        animateContentOffset(contentOffset, headerHeight, null);
      } else {
        notifyPositionChanged();
      }
    } else {
      // Turning off, or asking for the state already set, goes through updateRefreshing without
      // notifying; turning off animates back to zero unless a gesture is active.
      updateRefreshing(refreshing, false);
    }
  }

  /**
   * Does nothing when the state does not change. notifyListener is true only from finishPull, so a
   * release past the threshold is the one path that fires onRefresh.
   */
  private void updateRefreshing(final boolean refreshing, final boolean notifyListener) {
    if (this.refreshing != refreshing) {
      this.refreshing = refreshing;
      findChildViews();
      if (this.refreshing) {
        if (!beingDragged  && !nestedScrolling) {
          animateContentOffset(contentOffset, headerHeight, null);
        } else {
          notifyPositionChanged();
        }
        if (notifyListener && refreshListener != null) {
          refreshListener.onRefresh();
        }
      } else {
        if (!beingDragged && !nestedScrolling) {
          animateContentOffset(contentOffset, 0, null);
        } else {
          notifyPositionChanged();
        }
      }
    }
  }

  /**
   * Searches only while no content is known; the first child that is not an OnPullPositionListener
   * becomes the content, and the last child that is one becomes the header, replacing a header set
   * by setHeader.
   */
  private void findChildViews() {
    if (targetView == null) {
      for (int i = 0, len = getChildCount(); i < len; i++) {
        View child = getChildAt(i);
        if (child instanceof PullRefreshLayout.OnPullPositionListener) {
          headerView = child;
        } else if (targetView == null) {
          targetView = child;
        }
      }
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (targetView == null) {
      findChildViews();
    }

    if (targetView == null) {
      return;
    }

    final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    // The content always fills the padded area exactly; its size does not change with the pull
    // offset.
    targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    headerIndex = -1;
    headerHeight = 0;
    if (headerView != null) {
      // Header width is forced to the padded width and its height may not exceed the padded
      // height.
      measureChild(headerView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
      // Reset to 0 on each pass before this, so the threshold follows the header's latest measured
      // height.
      headerHeight = headerView.getMeasuredHeight();
      // Finds the header's current child index for getChildDrawingOrder.
      for (int i = 0, len = getChildCount(); i < len; ++i) {
        if (getChildAt(i) == headerView) {
          headerIndex = i;
          break;
        }
      }
    }
  }

  @Override
  protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    if (getChildCount() == 0) {
      return;
    }

    if (targetView == null) {
      findChildViews();
    }

    if (targetView == null) {
      return;
    }

    // Lays out with the current contentOffset, so a relayout during a pull or while refreshing
    // keeps both views where the offsets put them, the header's bottom on the content's top.
    int paddingLeft = getPaddingLeft();
    // Used as the right coordinate of both children.
    int width = right - left - getPaddingRight();
    int paddingTop = contentOffset + getPaddingTop();
    int height = bottom - top - getPaddingTop() - getPaddingBottom();

    if (headerView != null) {
      headerView.layout(paddingLeft, paddingTop - headerView.getMeasuredHeight(), width, paddingTop);
    }

    targetView.layout(paddingLeft, paddingTop, width, paddingTop + height);
  }

  /**
   * True when the content can still scroll toward its top, in which case pulls go to the content;
   * false while there is no content.
   */
  public boolean canChildScrollUp() {
    if (targetView == null) {
      return false;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (targetView instanceof AbsListView) {
        final AbsListView absListView = (AbsListView) targetView;
        // Before API 14 a list counts as scrolled if its first visible item is past position 0 or
        // its first child sits above the top padding; an empty list counts as not scrolled.
        return absListView.getChildCount() > 0
            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
      } else {
        return ViewCompat.canScrollVertically(targetView, -1) || targetView.getScrollY() > 0;
      }
    } else {
      return ViewCompat.canScrollVertically(targetView, -1);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent event) {
    // Ensures targetView is set before canChildScrollUp reads it.
    findChildViews();

    final int action = MotionEventCompat.getActionMasked(event);
    // When the layout must not pull, the pointer is still recorded and initialMotionY cleared, so
    // if the content reaches its top mid-gesture the next move can start a pull from there.
    if (!isEnabled() || canChildScrollUp() || nestedScrolling) {
      if (action == MotionEvent.ACTION_DOWN) {
        initialMotionY = -1f;
        activePointerId = MotionEventCompat.getPointerId(event, 0);
      }
      return false;
    }

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        activePointerId = MotionEventCompat.getPointerId(event, 0);
        beingDragged = false;
        final float initialMotionY = getMotionY(event, activePointerId);
        if (initialMotionY == -1) {
          return false;
        }
        this.initialMotionY = initialMotionY;
        cancelOffsetAnimation();
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        if (activePointerId == -1) {
          Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
          return false;
        }

        final float y = getMotionY(event, activePointerId);
        if (y == -1) {
          return false;
        }

        if (initialMotionY == -1) {
          // With touchSlop 16 and a move at y 500 the start becomes 484, so yDiff is exactly 16
          // and a drag begins only once the finger travels further down.
          initialMotionY = y - touchSlop;
        }

        final float yDiff = y - initialMotionY;
        // A downward move past the slop starts a drag; an upward one does so only while the
        // content is already shifted, to push a visible header back up.
        if (((yDiff > touchSlop) || (yDiff < -touchSlop && contentOffset > 0))
            && !beingDragged) {
          if (yDiff > touchSlop) {
            // Chooses dragStartY so the offset formula in onTouchEvent continues from the current
            // position. Example: initialMotionY 100, touchSlop 16 and contentOffset 40 give 36; a
            // finger at 116 then yields (116 - 36) * 0.5 = 40, the current offset.
            dragStartY = initialMotionY + touchSlop - contentOffset / 0.5f;
          } else {
            dragStartY = initialMotionY - touchSlop - contentOffset / 0.5f;
          }
          beingDragged = true;
        }
        break;
      }

      case MotionEvent.ACTION_POINTER_UP:
        onSecondaryPointerUp(event);
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        beingDragged = false;
        activePointerId = -1;
        break;
    }

    // Returning true once dragging takes the gesture from the content; later events then go to
    // onTouchEvent.
    return beingDragged;
  }


  /**
   * Returns -1 when the pointer is not part of the event, which every caller checks for.
   */
  private float getMotionY(MotionEvent ev, int activePointerId) {
    final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
    if (index < 0) {
      return -1;
    }
    return MotionEventCompat.getY(ev, index);
  }

  /**
   * When the tracked pointer lifts, tracking moves to the other of the first two pointers and
   * dragStartY is rebased on it so the offset does not jump.
   */
  private void onSecondaryPointerUp(MotionEvent ev) {
    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
    final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

    if (pointerId == activePointerId) {
      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
      if (beingDragged) {
        dragStartY = MotionEventCompat.getY(ev, newPointerIndex)  - contentOffset / 0.5f;
      }
    }
  }


  @Override
  public void requestDisallowInterceptTouchEvent(final boolean b) {
    // Ignores the child's request before Lollipop when the content is an AbsListView, or whenever
    // the content has nested scrolling off, so this layout can still intercept a pull; otherwise
    // the request goes up as usual.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && targetView instanceof AbsListView) || (targetView != null && !ViewCompat.isNestedScrollingEnabled(targetView))) {
      return;
    }
    super.requestDisallowInterceptTouchEvent(b);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    final int action = MotionEventCompat.getActionMasked(event);

    // Mirrors the interception check, so once the content can scroll up or a nested scroll is
    // active the gesture is left alone.
    if (!isEnabled() || canChildScrollUp() || nestedScrolling) {
      return false;
    }

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = MotionEventCompat.getPointerId(event, 0);
        beingDragged = false;
        cancelOffsetAnimation();
        break;

      case MotionEvent.ACTION_MOVE: {
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (pointerIndex < 0) {
          Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
          return false;
        }

        // The finger distance is halved, which gives the pull its resistance; with dragStartY 36
        // and y 216 the offset is 90.
        float offset = (MotionEventCompat.getY(event, pointerIndex)  - dragStartY) * 0.5f;
        if (beingDragged) {
          if (offset > 0) {
            moveContent(offset);
          } else {
            // Pulling back past the start pins the content at zero and reports the event as not
            // handled.
            moveContent(0);
            return false;
          }
        }
        break;
      }

      // A new finger takes over tracking; dragStartY is rebased on its position so the pull
      // continues from the current offset.
      case MotionEvent.ACTION_POINTER_DOWN: {
        final int index = MotionEventCompat.getActionIndex(event);
        if (index < 0) {
          Log.e(TAG, "Got ACTION_POINTER_DOWN event but have an invalid action index.");
          return false;
        }
        activePointerId = MotionEventCompat.getPointerId(event, index);
        if (beingDragged) {
          dragStartY = MotionEventCompat.getY(event, index)  - contentOffset / 0.5f;
        }
        break;
      }

      case MotionEvent.ACTION_POINTER_UP:
        onSecondaryPointerUp(event);
        break;

      case MotionEvent.ACTION_UP: {
        final int activePointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (activePointerIndex < 0) {
          Log.e(TAG, "Got ACTION_UP event but don't have an active pointer id.");
          return false;
        }
        final float y = MotionEventCompat.getY(event, activePointerIndex);
        // Clamped at zero below, so pulling back above the start counts as no pull.
        final float overScrollTop = (y - dragStartY) * 0.5f;
        // Cleared before finishPull so that updateRefreshing animates to the header height instead
        // of only notifying.
        beingDragged = false;
        finishPull(Math.max(0, overScrollTop));
        activePointerId = -1;
        return false;
      }

      case MotionEvent.ACTION_CANCEL:
        beingDragged = false;
        activePointerId = -1;
        // A cancelled gesture never starts a refresh; the content settles at the header height if
        // already refreshing, otherwise at zero.
        animateContentOffset(contentOffset, refreshing ? headerHeight : 0, null);
        return false;
    }

    return true;
  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
    // Accepts any vertical nested scroll while enabled, whatever the content's position.
    return isEnabled() && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes) {
    nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
    // Also starts a nested scroll with this layout's own parent, so unused deltas can travel
    // further up.
    startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    nestedScrolling = true;
    // Stops a settle animation so nested deltas move from the current offset.
    cancelOffsetAnimation();
  }

  @Override
  public int getNestedScrollAxes() {
    return nestedScrollingParentHelper.getNestedScrollAxes();
  }

  @Override
  public void onStopNestedScroll(View target) {
    nestedScrollingParentHelper.onStopNestedScroll(target);
    nestedScrolling = false;
    // nestedScrolling is cleared first so a refresh started here animates; the release position is
    // the current offset.
    finishPull(contentOffset);
    stopNestedScroll();
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    // A positive dy with the header showing first retracts the header, consuming twice the offset
    // removed. Example: offset 30 and dy 100 consume 60 and move the content to 0; the other 40
    // are offered to the parent and what is left stays with the content.
    final float top = contentOffset;
    if (dy > 0 && top > 0) {
      consumed[1] = (int) Math.min(dy, top / 0.5f);
      moveContent(Math.max(0, top - (dy * 0.5f)));
    }

    final int[] parentConsumed = this.parentConsumed;
    if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
      consumed[0] += parentConsumed[0];
      consumed[1] += parentConsumed[1];
    }
  }

  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffsetInWindow);

    // The parent is served first; a negative sum of its window shift and the unconsumed dy is a
    // downward pull the content could not use, which moves the content down by half. Example:
    // dyUnconsumed -40 with no window shift moves it 20 further.
    final int offset = parentOffsetInWindow[1] + dyUnconsumed;
    if (offset < 0 && !canChildScrollUp()) {
      moveContent(contentOffset - offset * 0.5f);
    }
  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    // With the header showing, a fling with positive velocityY is claimed so the content does not
    // fling under it; otherwise the parent decides.
    return velocityY > 0 && contentOffset > 0 || dispatchNestedPreFling(velocityX, velocityY);
  }

  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    return dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    // These NestedScrollingChild methods delegate to the helper, which tracks the ancestor this
    // layout reports to.
    nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
  }

  @Override
  public boolean isNestedScrollingEnabled() {
    return nestedScrollingChildHelper.isNestedScrollingEnabled();
  }

  @Override
  public boolean startNestedScroll(int axes) {
    return nestedScrollingChildHelper.startNestedScroll(axes);
  }

  @Override
  public void stopNestedScroll() {
    nestedScrollingChildHelper.stopNestedScroll();
  }

  @Override
  public boolean hasNestedScrollingParent() {
    return nestedScrollingChildHelper.hasNestedScrollingParent();
  }

  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
  }

  private void moveContent(final float y) {
    // Turns an absolute target offset into a relative shift; the cast drops fractions, so a target
    // of 50.7 from 40 moves by 10.
    final int delta = (int) (y - contentOffset);
    setContentOffsetTopAndBottom(delta);
  }

  private void finishPull(final float offset) {
    // With header height 120: a release at 150 starts refreshing and notifies the listener, or if
    // already refreshing animates from 150 back to 120; a release at 80 animates to 0 unless
    // refreshing, in which case the content stays put.
    if (offset > headerHeight) {
      if (!refreshing) {
        updateRefreshing(true, true);
      } else {
        animateContentOffset((int) offset, headerHeight, null);
      }
    } else if (!refreshing) {
      animateContentOffset((int) offset, 0, null);
    }
  }

  private void animateContentOffset(final int from, final int to, final Animation.AnimationListener listener) {
    // Needs a header to run on; without one nothing happens and the offset stays. The listener is
    // set even when null, clearing any earlier one.
    if (headerView != null) {
      this.startOffset = from;
      this.endOffset = to;
      offsetAnimation.reset();
      offsetAnimation.setDuration(animationDuration);
      offsetAnimation.setInterpolator(interpolator);
      offsetAnimation.setAnimationListener(listener);
      // Stops any settle still running before the new one takes over.
      headerView.clearAnimation();
      headerView.startAnimation(offsetAnimation);
    }
  }

  private void cancelOffsetAnimation() {
    if (headerView != null) {
      headerView.clearAnimation();
    }
  }

  /**
   * Takes a relative shift. contentOffset is read back from the content's top rather than
   * accumulated, and stays unchanged while there is no content.
   */
  private void setContentOffsetTopAndBottom(final int offset) {
    if (headerView != null) {
      // Moves the header to the end of the child list so it draws over the content.
      headerView.bringToFront();
      headerView.offsetTopAndBottom(offset);
    }

    if (targetView != null) {
      targetView.offsetTopAndBottom(offset);
      contentOffset = targetView.getTop() - getPaddingTop();
    }

    notifyPositionChanged();
  }

  private void notifyPositionChanged() {
    if (changeListener != null) {
      // dragging is true for touch drags and nested scrolls alike.
      changeListener.onPositionChanged(refreshing, beingDragged || nestedScrolling, contentOffset, headerHeight);
    }
  }

}
