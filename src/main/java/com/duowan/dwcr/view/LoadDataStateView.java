/*
 * Overlay that shows one of three child panels, loading, empty or error, chosen by
 * setLoadDataState, or hides itself once data has loaded. The layout is inflated and its panels
 * looked up in the constructor, and looked up again in onFinishInflate. The loading panel runs a
 * frame animation that starts on entering the loading state and stops on the others. The error
 * panel gets a RetryClickListener built with this view, while the listener field is only stored
 * here and nothing in this class reads it.
 */
package com.duowan.dwcr.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.dwcr.R;

public class LoadDataStateView extends FrameLayout {

    private View emptyView;
    private View errorView;
    private View loadingView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Last value passed to setLoadDataState, including values the switch ignores; 0 until the
     * first call.
     */
    private int loadDataState;
    LoadStateListener listener;

    public LoadDataStateView(Context context) {
        this(context, null);
    }

    public LoadDataStateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Child views are bound here as well as in onFinishInflate, so setLoadDataState works
        // whether or not this view comes from layout inflation.
        LayoutInflater.from(getContext()).inflate(R.layout.dwcr_load_view, this, true);
        bindViews();
    }

    /**
     * Running this again re-reads the same ids and gives the error panel a new retry listener that
     * replaces the earlier one.
     */
    private void bindViews(){
        loadingView = findViewById(R.id.ll_loading_view);
        loadingImage = (ImageView)findViewById(R.id.iv_loading);
        emptyView= findViewById(R.id.ll_empty_view);
        errorView = findViewById(R.id.ll_error_view);
        errorView.setOnClickListener(new RetryClickListener(this));
    }

    private void startLoadingAnimation(){
        // The drawable is read back after setting the resource, and the cast expects that resource
        // to be an AnimationDrawable.
        loadingImage.setImageResource(R.drawable.dnf_loading_view_anim);
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
        loadingAnimation.start();
    }

    private void stopLoadingAnimation(){
        // Reads whatever drawable the image holds, which may be null before any loading state,
        // hence the check.
        loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
        if(null != loadingAnimation){
            loadingAnimation.stop();
        }
    }

    public void setLoadStateListener(LoadStateListener listener){
        this.listener = listener;
    }

    public int getLoadDataState(){
        return loadDataState;
    }
    public void setLoadDataState(int state){
        loadDataState = state;
        // Values outside 1 to 4 are stored but change nothing on screen.
        switch (state){
            case 2: // loaded
                // Only the whole view is hidden; the panels keep their last visibility until the
                // next state sets them.
                setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case 3: // empty
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case 1: // loading
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                startLoadingAnimation();
                break;
            case 4: // error
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children added from XML exist only after inflation ends, so the panels are looked up
        // again here.
        super.onFinishInflate();
        bindViews();
    }
}
