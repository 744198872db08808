/*
 * Overlay that shows a loading, empty or error view according to integer states 1 to 4, or hides
 * itself on state 2. The loading state runs a frame animation on loadingIcon, and the other three
 * states stop it. The retry button switches back to loading before calling OnRetryListener.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.bbs.R2;

public class LoadDataStateView extends FrameLayout {
    private View loadingView;
    private ImageView loadingIcon;
    private View emptyView;
    private View errorView;
    private Button retryButton;
    /**
     * Last value given to setLoadState; 0 before the first call.
     */
    private int loadState;
    private AnimationDrawable loadingAnim;
    private OnRetryListener retryListener;

    public LoadDataStateView(Context context) {
        this(context, null);
    }

    public LoadDataStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R2.layout.load_view, this, true);
        // bindViews also runs from onFinishInflate, which looks the views up again and replaces
        // the retry click listener.
        bindViews();
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public int getLoadDataState() {
        return loadState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }


    /**
     * 绑定视图
     */
    private void bindViews() {
        loadingView = findViewById(R2.id.ll_loading_view);
        loadingIcon = (ImageView) findViewById(R2.id.iv_loading);
        emptyView = findViewById(R2.id.ll_empty_view);
        errorView = findViewById(R2.id.ll_error_view);
        retryButton = (Button) findViewById(R2.id.btn_retry);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows loading before the listener starts its reload.
                setLoadState(1);
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

    }

    /**
     * 开启载入动画
     */
    private void startLoadingAnim() {
        loadingIcon.setImageResource(R2.drawable.loading_view_anim);
        // Reads back the drawable the resource produced so stopLoadingAnim can stop it.
        loadingAnim = (AnimationDrawable) loadingIcon.getDrawable();
        loadingAnim.start();
    }

    /**
     * 停止载入动画
     */
    private void stopLoadingAnim() {
        // The icon's drawable must be an AnimationDrawable or null here.
        loadingAnim = (AnimationDrawable) loadingIcon.getDrawable();
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    /**
     * 1 is loading, 2 is success, 3 is empty and 4 is error. Any other value is stored but changes
     * nothing shown. State 2 hides the whole view and leaves the children's visibility as it was.
     */
    public void setLoadState(int state) {
        loadState = state;
        switch (state) {
            case 1: // 载入中
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                startLoadingAnim();// 开启载入动画
                break;

            case 2: // 载入成功
                setVisibility(View.GONE);
                stopLoadingAnim();// 停止载入动画
                break;

            case 3: // 数据为空
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                stopLoadingAnim();// 停止载入动画
                break;

            case 4: // 载入出错
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                stopLoadingAnim();// 停止载入动画
                break;
        }
    }
}
