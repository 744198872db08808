/*
 * Overlay that shows one of three inflated panels (loading with a frame animation, empty, or
 * error) or hides itself, chosen by the integer passed to setState. Two buttons either open the
 * system wireless settings or switch to loading and call the OnRetryListener.
 */
package com.duowan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.dwcr.R;

/**
 * 状态 自适应View
 */
public class LoadDataStateView extends FrameLayout implements View.OnClickListener {


	/**
	 * Last value passed to setState, 0 before the first call.
	 */
	private int state;
	private View loadingView, emptyView, errorView;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	private OnRetryListener retryListener;

	public interface OnRetryListener {
		void onRetry();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		retryListener = listener;
	}

	public boolean isLoading() {
		return state == 1;
	}

	public boolean isContentShown() {
		return state == 2;
	}

	public LoadDataStateView(Context context) {
		this(context, null);
	}

	public LoadDataStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the layout as children of this view, then looks up its parts.
		LayoutInflater.from(getContext()).inflate(R.layout.load_data_state_view, this, true);
		bindViews();
	}

	/**
	 * Runs the lookups again once the view has been inflated from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private void bindViews() {
		loadingView = findViewById(R.id.ll_loading_view);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);

		emptyView = findViewById(R.id.ll_empty_view);
		errorView = findViewById(R.id.ll_error_view);

		findViewById(R.id.btn_check).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
	}

	private void startLoadingAnimation() {
		loadingImage.setImageResource(R.drawable.loading_view_anim);
		// Setting the resource again gives a fresh drawable, so each start begins from the first
		// frame.
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();
	}

	private void stopLoadingAnimation() {
		// Reads the drawable from the image, so stopping also works when start never ran; the null
		// check covers an image with no drawable.
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_check:
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				getContext().startActivity(intent);
				break;
			case R.id.btn_refresh:
				// Loading is shown before the listener runs, so the listener can move to another
				// state from inside its callback.
				setState(1);
				if (retryListener != null) {
					retryListener.onRetry();
				}
				break;
            default:
                break;
		}
	}

	/**
	 * States: 1 loading, 2 hidden, 3 empty, 4 error.
	 */
	public void setState(int newState) {
		state = newState;
		switch (newState) {
			case 1:
				setVisibility(VISIBLE);
				loadingView.setVisibility(VISIBLE);
				emptyView.setVisibility(GONE);
				errorView.setVisibility(GONE);

				startLoadingAnimation();
				break;
			case 2:
				setVisibility(GONE);
				stopLoadingAnimation();
				break;
			case 3:
				setVisibility(VISIBLE);
				loadingView.setVisibility(GONE);
				emptyView.setVisibility(VISIBLE);
				errorView.setVisibility(GONE);

				stopLoadingAnimation();
				break;
			case 4:
				setVisibility(VISIBLE);
				loadingView.setVisibility(GONE);
				emptyView.setVisibility(GONE);
				errorView.setVisibility(VISIBLE);

				stopLoadingAnimation();
				break;
			default:
				break;
        }
	}

}
