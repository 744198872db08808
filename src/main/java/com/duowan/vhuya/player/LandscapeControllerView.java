/*
 * Fullscreen controller that adds a lock button, a barrage input row with a color picker, and
 * keyboard detection. Tapping the barrage button pauses playback, shows only the input controls
 * and sets locked. A global layout listener compares the window's visible height with the root
 * height and turns input mode on or off whenever the keyboard appears or disappears. While locked,
 * updateControlsState only hides the keyboard or toggles the lock button.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.duowan.vhuya.ResourceIds;

public class LandscapeControllerView extends BaseControllerView {

	private View lockButton;
	/**
	 * The last detected keyboard state, so the layout listener reacts only to changes.
	 */
	private boolean keyboardShown;
	private LinearLayout barrageColorLayout;
	
	public LandscapeControllerView(Context context) {
		super(context);
	}

	public LandscapeControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View inflateContentView(boolean attachToRoot) {
		View contentView = ((LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResourceIds.LayoutIds.vhuya_landscape_controller_view, this,
				attachToRoot);
		contentView.findViewById(ResourceIds.ViewIds.vhuya_btn_barrage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                setBarrageInputMode(true);
                showKeyboard();
            }
		});
		lockButton = contentView.findViewById(ResourceIds.ViewIds.vhuya_btn_lock);
		lockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                hideController();

                // locked is inherited; flipping it switches updateControlsState between its
                // lock-aware and normal branches.
                locked = !locked;
                v.setSelected(locked);
                
                updateControlsState(true);
			}
		});
		barrageColorLayout = (LinearLayout) contentView.findViewById(ResourceIds.ViewIds.vhuya_barrage_color);
		for(int i = 0; i < barrageColorLayout.getChildCount(); ++i) {
			final int colorIndex = i;
			barrageColorLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectBarrageColor(colorIndex);
				}
			});
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// r will be populated with the coordinates of the area that is still visible
				Rect r = new Rect();
				((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

				// Example: with a 1080 px root and a visible frame 600 px tall, the difference of
				// 480 is more than 270 (a quarter), so the keyboard counts as shown.
				int heightDiff = getRootView().getHeight() - (r.bottom - r.top);
				boolean shown = (heightDiff > getRootView().getHeight() / 4);
				if(shown != keyboardShown) {
					keyboardShown = shown;
					setBarrageInputMode(keyboardShown);
				}
			}
		});
		// Runs after the listeners are attached, so the first color starts selected.
		selectBarrageColor(0);
		return contentView;
	}

	@Override
	public void updateControlsState(boolean visible) {
       // While locked, an open keyboard is hidden first; the lock button only toggles when no
       // keyboard is shown.
       if(locked) {
           if(keyboardShown)
               hideKeyboard();
           else if(lockButton.getVisibility() == View.VISIBLE)
               lockButton.setVisibility(View.GONE);
           else
               lockButton.setVisibility(View.VISIBLE);
       } else {
           // When unlocked, the lock button is shown only while the other controls are hidden.
           if (visible)
               lockButton.setVisibility(View.GONE);
           else
               lockButton.setVisibility(View.VISIBLE);
       }
	}
	
	/**
	 * Exactly one child is marked selected; index must also be valid for the color array.
	 */
	private void selectBarrageColor(int index) {
		for(int i = 0; i < barrageColorLayout.getChildCount(); ++i) {
			boolean colorSelected = (index == i);
			barrageColorLayout.getChildAt(i).setSelected(colorSelected);
		}
		int[] barrageColors = getResources().getIntArray(ResourceIds.ExtraColorIds.vhuya_barrage_color);
		int selectedColor = barrageColors[index];
	}
	
	private void setBarrageInputMode(boolean enable) {
		if(enable) {
			pausePlayback();
			// hide all controls, show barrage input controls
			showController(0);
			findViewById(ResourceIds.ViewIds.vhuya_tv_title).setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
			findViewById(ResourceIds.ViewIds.vhuya_et_barrage).setVisibility(View.VISIBLE);
			findViewById(ResourceIds.ViewIds.vhuya_send_barrage).setVisibility(View.VISIBLE);
			barrageColorLayout.setVisibility(View.VISIBLE);
			// Setting locked makes later control updates hide the keyboard instead of showing the
			// normal controls.
			locked = true;
		} else {
			// Unlocks before resuming so the following updates use the normal branch.
			locked = false;
			startPlayback();
			hideController();
			findViewById(ResourceIds.ViewIds.vhuya_tv_title).setVisibility(View.VISIBLE);
			findViewById(ResourceIds.ViewIds.vhuya_et_barrage).setVisibility(View.GONE);
			findViewById(ResourceIds.ViewIds.vhuya_send_barrage).setVisibility(View.GONE);
			barrageColorLayout.setVisibility(View.GONE);
		}
	}
}
