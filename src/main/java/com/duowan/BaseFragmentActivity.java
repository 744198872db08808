/*
 * Adds page tracking to the bbs base activity: PageTracker is told about each resume and pause,
 * and isResumed mirrors that state.
 */
package com.duowan;

public class BaseFragmentActivity extends com.duowan.bbs.activity.BaseFragmentActivity {

  /**
   * True between onResume and onPause.
   */
  public boolean isResumed;

  @Override
  protected void onPause() {
    super.onPause();
    com.yy.stats.tracker.PageTracker.getInstance().onPause(this, REPORT);
    isResumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    com.yy.stats.tracker.PageTracker.getInstance().onResume(0L, this);
    isResumed = true;
  }

}
