/*
 * Shows the pull as one of three titled states with a frame animation, for use as
 * PullRefreshLayout's header. Because it implements the position callback, findChildViews picks it
 * out as the header when it is a child of that layout; its onPositionChanged runs once it is also
 * set as the layout's change listener, and then passes the offset on to any registered listener
 * before updating text and animation.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.dwcr.R;

public class RefreshHeaderView extends LinearLayout implements PullRefreshLayout.OnPullPositionListener {
  private TextView titleText;
  private ImageView loadingImage;
  private AnimationDrawable loadingAnimation;
  private OnPositionChangeListener positionListener;

  public static interface OnPositionChangeListener{
    public void onOffsetChanged(int offset);
  }

  public void setOnPtrUIPositionChangeListener(OnPositionChangeListener listener){
    positionListener = listener;
  }

  public RefreshHeaderView(Context context) {
    this(context, null);
  }

  public RefreshHeaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOrientation(VERTICAL);
    // The same defaults setHeader applies.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Inflates into this view, so the ids looked up below resolve to its children.
    LayoutInflater.from(getContext()).inflate(R.layout.ptr_header_view, this, true);
    initViews();
  }

  private void initViews(){
    loadingImage = (ImageView)findViewById(R.id.iv_refreshing);
    // Sets the drawable that the start and stop methods cast to AnimationDrawable.
    loadingImage.setImageResource(R.drawable.loading_view_anim);
    titleText = (TextView)findViewById(R.id.tv_refresh_title);
  }

  private void startLoadingAnimation(){
    loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
    loadingAnimation.start();
  }

  private void stopLoadingAnimation(){
    loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
    if(loadingAnimation != null){
      loadingAnimation.stop();
    }
  }

  @Override
  public void onPositionChanged(boolean refreshing, boolean dragging, int currentOffset, int headerMaxOffset) {
    if(positionListener != null){
      positionListener.onOffsetChanged(currentOffset);
    }
    // Refreshing takes priority over position; past the threshold the release title shows,
    // otherwise the pull title shows and the animation stops. With header height 120, offset 130
    // shows the release title and 120 the pull title.
    if(refreshing){
      titleText.setText(R.string.loading_title);
      startLoadingAnimation();
    }else if(currentOffset > headerMaxOffset){
      titleText.setText(R.string.load_release_title);
      startLoadingAnimation();
    }else{
      titleText.setText(R.string.load_pull_title);
      stopLoadingAnimation();
    }
  }
}
