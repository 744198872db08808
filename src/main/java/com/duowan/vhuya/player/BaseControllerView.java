/*
 * Provides shared on-screen playback controls for subclasses that supply the layout. These include
 * the bars, play/back/fullscreen buttons, seek bar, rate picker, barrage toggle, and loading,
 * thumbnail and error overlays. setVideoView inflates the layout through inflateContentView and
 * binds the widgets. After that, player callbacks such as setDuration and setProgress update the
 * widgets, and widget listeners forward user actions to the PlayerControl listener or the
 * DefaultPlayer controller. Bar visibility is tracked by controlsVisible plus a handler that hides
 * the bars after a delay, and locked freezes both showing and hiding. The listener and controller
 * are read during binding and in callbacks, so they are set before setVideoView.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.ResourceIds;
import com.duowan.vhuya.c.Playlist;
import com.duowan.vhuya.util.DensityUtil;
import com.duowan.vhuya.util.TimeFormatter;

import java.util.List;

public abstract class BaseControllerView extends FrameLayout implements ControllerView {
    private View contentView;

    private TextView durationView;
    private ImageButton fullscreenButton;
    /** Remembers whether we are currently locked. */
    public boolean locked;

    /** Whether showing barrage. */
    public boolean showBarrage;

    /**
     * Mirrors whether the top and bottom bars are shown; starts false, matching the GONE state set
     * in bindViews.
     */
    private boolean controlsVisible;

    /**
     * True while the user drags the seek bar, so setProgress stops overwriting the thumb position
     * and time label.
     */
    private boolean seeking;
    /**
     * Set only by the XML constructor; an embedded controller keeps its inflated layout in place
     * instead of adding itself over the video view.
     */
    private boolean embedded;
    private PlayerControl playerListener;

    private TextView playTimeView;
    private View bottomBar;
    private ImageButton shareButton;
    private ImageButton playButton;
    private TextView titleView;
    private ImageButton backButton;
    private View sendBarrageView;
    private CheckBox barrageCheckBox;
    private EditText barrageEditText;
    private View topBar;
    private SeekBar seekBar;
    private View rateDropdownView;
    private TextView rateView;
    private TextView errorTipView;
    private View progressBar;
    private ImageView thumbnailView;
    private PopupWindow ratePopup;

    /**
     * Lets callers suppress the top bar; showBars checks it, but hideBars always hides both bars.
     */
    private boolean showTopBar = true;

    private static final int HIDE_CONTROLS = 1;
    private static final int SHOW_THUMBNAIL = 3;

    /**
     * Built with the no-argument constructor, so messages run on the thread that created the view;
     * this lets setThumbnailImageBitmap be called from elsewhere while the ImageView is touched
     * only here.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE_CONTROLS:
                hideController();
                break;
            case SHOW_THUMBNAIL:
                // A null bitmap clears the image but leaves the thumbnail's visibility as it was.
                if (msg.obj == null) {
                    thumbnailView.setImageBitmap(null);
                } else {
                    thumbnailView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    thumbnailView.setImageBitmap(bitmap);
                }
                break;
            }
        }
    };

    private DefaultPlayer playerController;

    public BaseControllerView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML marks the controller as embedded, which changes how setVideoView attaches
     * the content.
     */
    public BaseControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        embedded = true;
    }

    /**
     * FOCUS_AFTER_DESCENDANTS lets a child such as the play button take focus before this view
     * does.
     */
    private void requestControllerFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    public abstract View inflateContentView(boolean attachToRoot);

    public void setPlayerListener(PlayerControl playerListener) {
        this.playerListener = playerListener;
    }

    public void setPlayerController(DefaultPlayer playerController) {
        this.playerController = playerController;
    }

    public void setShowTopBarView(boolean isShow) {
        this.showTopBar = isShow;
    }

    /**
     * Called before the controller visibility is toggled; subclasses may override.
     */
    public void updateControlsState(boolean controlsVisible) {
    }

    /**
     * Subclasses decide from the flag how the layout is inflated; binding runs right after, so
     * every field lookup targets the new tree.
     */
    private View createContentView(boolean embeddedVersion) {
        contentView = inflateContentView(embeddedVersion);
        bindViews(contentView);
        return contentView;
    }

    private final OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no controller, or in landscape, back stops playback and finishes the hosting
            // activity; in portrait it toggles fullscreen instead.
            if (playerController == null || playerController.isLandscape()) {
                if (playerListener != null) {
                    playerListener.stop();
                }
                if(getContext()instanceof Activity){
                    ((Activity)getContext()).finish();
                }
                return;
            }
            setFullscreen(!fullscreenButton.isSelected());
        }
    };

    private final OnClickListener errorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the error tip resumes playback and syncs the play button to the new state.
            if (playerListener != null) {
                playerListener.resume();
                updatePlayButton();
            }
        }
    };

    private final OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Re-arms the 5 second auto-hide so the bars stay up after the tap.
            togglePlayback();
            showControllerWithTimeout();
        }
    };

    private final OnClickListener fullscreenClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            setFullscreen(!fullscreenButton.isSelected());
        }
    };

    private final OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {

        }
    };

    private final OnClickListener rateClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            toggleRatePopup();
        }
    };

    private final OnClickListener sendBarrageClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            hideKeyboard();
            String text = barrageEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
            }
        }
    };

    private final RadioGroup.OnCheckedChangeListener rateCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // Each radio button's id is the item id and its tag is the PlaylistItem, as set when
            // the rate options were built.
            rateView.setText(((RadioButton) group.findViewById(checkedId)).getText().toString());
            if (null != playerController) {
                // Showing the loading view also hides the controls while the new rate loads.
                setLoadingViewVisibility(true);
                playerController
                        .selectRate((Playlist.PlaylistItem) group.findViewById(checkedId).getTag());
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener barrageCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            showBarrage = isChecked;
            // Persists the choice under the "player" preferences so bindViews can restore it on
            // the next inflation.
            getContext().getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                    .putBoolean("show_barrage", showBarrage).apply();
        }
    };

    /**
     * topBar, bottomBar, errorTipView, rateView, fullscreenButton and barrageCheckBox are
     * dereferenced without a null check, so the layout must contain them; the other widgets are
     * optional.
     */
    private void bindViews(View rootView) {
        topBar = rootView.findViewById(ResourceIds.ViewIds.vhuya_top_bar);
        // Bars start hidden to agree with controlsVisible being false.
        topBar.setVisibility(View.GONE);

        bottomBar = rootView.findViewById(ResourceIds.ViewIds.vhuya_bottom_bar);
        bottomBar.setVisibility(View.GONE);

        errorTipView = (TextView) rootView.findViewById(ResourceIds.ViewIds.vhuya_tv_error_tip);

        thumbnailView = (ImageView) rootView.findViewById(ResourceIds.ViewIds.vhuya_iv_thumbnail);

        progressBar = rootView.findViewById(ResourceIds.ViewIds.vhuya_progress_bar);

        titleView = (TextView) rootView.findViewById(ResourceIds.ViewIds.vhuya_tv_title);

        rateView = (TextView) rootView.findViewById(ResourceIds.ViewIds.vhuya_tv_rate);
        rateView.setOnClickListener(rateClickListener);

        errorTipView.setOnClickListener(errorClickListener);

        playButton = (ImageButton) rootView.findViewById(ResourceIds.ViewIds.vhuya_btn_play);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }

        backButton = (ImageButton) rootView.findViewById(ResourceIds.ViewIds.vhuya_btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }

        shareButton = (ImageButton) rootView.findViewById(ResourceIds.ViewIds.vhuya_btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(shareClickListener);
        }

        fullscreenButton = (ImageButton) rootView
                .findViewById(ResourceIds.ViewIds.vhuya_btn_full_screen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(fullscreenClickListener);
        }

        seekBar = (SeekBar) rootView.findViewById(ResourceIds.ViewIds.vhuya_seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // Placeholder range; setDuration later replaces it with the duration, so progress is
            // counted in milliseconds.
            seekBar.setMax(100);
        }

        barrageCheckBox = (CheckBox) rootView.findViewById(ResourceIds.ViewIds.vhuya_cb_barrage);
        if (barrageCheckBox != null) {
            barrageCheckBox.setOnCheckedChangeListener(barrageCheckedListener);
        }

        barrageEditText = (EditText) rootView.findViewById(ResourceIds.ViewIds.vhuya_et_barrage);

        sendBarrageView = rootView.findViewById(ResourceIds.ViewIds.vhuya_send_barrage);
        if (sendBarrageView != null) {
            sendBarrageView.setOnClickListener(sendBarrageClickListener);
        }

        durationView = (TextView) rootView.findViewById(ResourceIds.ViewIds.vhuya_tv_duration);

        playTimeView = (TextView) rootView.findViewById(ResourceIds.ViewIds.vhuya_tv_play_time);

        // Without a controller, or in portrait, the context must be an Activity for the
        // orientation check below.
        if (playerController != null && playerController.isLandscape()) {
            fullscreenButton.setVisibility(View.GONE);
        } else {
            fullscreenButton.setVisibility(View.VISIBLE);
            if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                fullscreenButton.setSelected(true);
            } else {
                fullscreenButton.setSelected(false);
            }
        }

        SharedPreferences preferences = getContext().getSharedPreferences("player",
                Context.MODE_PRIVATE);
        // Runs after the listener is attached, so a stored true fires it and sets showBarrage; a
        // stored false leaves the default unchecked box unchanged.
        barrageCheckBox.setChecked(preferences.getBoolean("show_barrage", false));
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(final SeekBar bar) {
            // A timeout of 0 keeps the bars up for the whole drag; onStopTrackingTouch re-arms the
            // timer.
            showController(0);
            seeking = true;
        }

        @Override
        public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromuser) {
            // Ignores programmatic updates from setProgress, so only user drags seek.
            if (!fromuser) {
                return;
            }
            if (playTimeView != null) {
                // Progress is in milliseconds, e.g. 65000 shows "01:05".
                playTimeView.setText(TimeFormatter.formatDuration(progress));
            }
            playerListener.seekTo(progress);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar bar) {
            seeking = false;
            showControllerWithTimeout();
        }
    };

    private void attachToParent(View videoView) {
        // Skips embedded controllers, a view already added somewhere, and a missing video view, so
        // repeated setVideoView calls add this view at most once.
        if (embedded || getParent() != null || videoView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (layoutParams == null) {
            ((ViewGroup) videoView.getParent()).addView(this);
        } else {
            ((ViewGroup) videoView.getParent()).addView(this, layoutParams);
        }
    }

    private void showControllerWithTimeout() {
        showController(5000);
    }

    /**
     * Shows the controller on screen. It will go away automatically after 'timeout' milliseconds of
     * inactivity.
     * 
     * @param timeout The timeout in milliseconds. Use 0 to show the controller until
     *            hide is called.
     */
    public void showController(int timeout) {
        // While locked, neither showing nor rescheduling happens, and any pending hide message is
        // left in place.
        if (locked) {
            return;
        }

        if (!controlsVisible) {
            if (playButton != null) {
                playButton.requestFocus();
            }
            showBars();
            controlsVisible = true;
        }

        // Clears the earlier hide so each call restarts the countdown; for example, two taps 3
        // seconds apart hide the bars 5 seconds after the second tap.
        uiHandler.removeMessages(HIDE_CONTROLS);

        if (timeout != 0) {
            Message msg = uiHandler.obtainMessage(HIDE_CONTROLS);
            uiHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void hideController() {
        if (locked || !controlsVisible) {
            return;
        }
        // hideBars also dismisses the rate popup.
        hideBars();
        controlsVisible = false;
    }

    public void pausePlayback() {
        playerListener.pause();
    }

    public void startPlayback() {
        playerListener.resume();
    }

    public void refreshPlayerState() {
        updatePlayButton();
        // Needs the player listener set, as it is called without a null check.
        final long duration = playerListener.getDuration();
        setDuration(duration);
    }

    public void showRateOptions(List<Playlist.PlaylistItem> items,Playlist.PlaylistItem defaultPlaylistItem) {
        // An empty or null list hides the rate label and builds no dropdown.
        if (items == null || items.size() == 0) {
            rateView.setVisibility(View.GONE);
            return;
        }

        rateView.setVisibility(View.VISIBLE);

        // A fresh dropdown is inflated on each call; toggleRatePopup swaps it into an existing
        // popup when it differs.
        rateDropdownView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResourceIds.LayoutIds.vhuya_rate_dropdown_view, this, false);
        RadioGroup rateGroup = (RadioGroup) rateDropdownView
                .findViewById(ResourceIds.ViewIds.vhuya_rg_rate);

        for (int i = 0; i < items.size(); i++) {
            String rate = items.get(i).getTaskName();

            int padding = DensityUtil.dipToPx(getContext(), 4);
            RadioButton radioItem = new RadioButton(getContext());
            // Item ids must be numeric strings, since parseInt throws otherwise.
            radioItem.setId(Integer.parseInt(items.get(i).getId()));
            radioItem.setText(rate);
            radioItem.setTextColor(getResources().getColorStateList(
                    ResourceIds.ColorIds.vhuya_rate_item_selector));
            radioItem.setTextSize(13);
            radioItem.setTag(items.get(i));
            radioItem.setPadding(padding, padding, padding, padding);
            radioItem.setGravity(Gravity.CENTER_HORIZONTAL);
            radioItem.setButtonDrawable(new StateListDrawable());
            radioItem.setBackgroundResource(0);
            RadioGroup.LayoutParams rateParams = new RadioGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rateGroup.addView(radioItem, rateParams);
        }

        // The listener is attached only after the default is checked, so this initial selection
        // does not call selectRate.
        rateGroup.clearCheck();
        if (defaultPlaylistItem != null) {
            rateGroup.check(Integer.parseInt(defaultPlaylistItem.getId()));
            rateView.setText(defaultPlaylistItem.getTaskName());
        }
        rateGroup.setOnCheckedChangeListener(rateCheckedListener);
    }

    /**
     * Hides the bars so they do not cover the loading indicator.
     */
    private void showLoadingView() {
        progressBar.setVisibility(View.VISIBLE);
        hideController();
    }

    private void hideLoadingView() {
        progressBar.setVisibility(View.GONE);
    }

    private void showThumbnail() {
        hideError();
        thumbnailView.setVisibility(View.VISIBLE);
    }

    private void hideThumbnail() {
        thumbnailView.setVisibility(View.GONE);
    }

    /**
     * The error replaces loading, thumbnail and controls so only the tip remains.
     */
    private void showError(String errorTip) {
        errorTipView.setText(errorTip);
        errorTipView.setVisibility(View.VISIBLE);
        hideLoadingView();
        hideThumbnail();
        hideController();
    }

    private void hideError() {
        errorTipView.setVisibility(View.GONE);
    }

    private void showBars() {
        if (showTopBar) {
            topBar.setVisibility(View.VISIBLE);
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        dismissRatePopup();
    }

    private void togglePlayback() {
        if (playerListener.isPlaying()) {
            playerListener.pause();
        } else {
            playerListener.resume();
        }
        updatePlayButton();
    }

    private void toggleRatePopup() {
        // With an existing popup that is already showing, nothing is re-shown; the popup is
        // focusable and outside-touchable, so a touch elsewhere dismisses it.
        if (ratePopup != null) {
            if (!ratePopup.isShowing()) {
                if (ratePopup.getContentView() != rateDropdownView) {
                    // A new dropdown from a later rate update is measured before positioning,
                    // because it has not been laid out yet.
                    ratePopup.setContentView(rateDropdownView);
                    rateDropdownView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    positionRatePopup(false);
                } else {
                    positionRatePopup(true);
                }
            }
        } else {
            // First use creates a focusable popup; the empty drawable gives it a background, which
            // outside-touch dismissal relies on.
            ratePopup = new PopupWindow(rateDropdownView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            ratePopup.setTouchable(true);
            ratePopup.setOutsideTouchable(true);
            ratePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            ratePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            rateDropdownView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            positionRatePopup(false);
        }
        // Keeps the bars visible with no timeout while the popup is open.
        showController(0);
    }

    /**
     * The flag selects the dropdown height source: true uses the laid-out height from an earlier
     * showing, false uses the measured height.
     */
    private void positionRatePopup(boolean isPosition) {
        if (this instanceof LandscapeControllerView) {
            if (isPosition) {
                // Places the popup's left edge at the rate label and its bottom 40dp above this
                // view's bottom. For example, with a height of 1080px, a dropdown of 300px and a
                // density of 3, y is 1080 - 300 - 120 = 660.
                ratePopup.showAtLocation(rateView, Gravity.LEFT | Gravity.TOP, rateView.getLeft(),
                        this.getHeight() - rateDropdownView.getHeight() - DensityUtil.dipToPx(getContext(), 40)
                        );
            } else {
                int rateDropdownHeight = rateDropdownView.getMeasuredHeight();

                ratePopup.showAtLocation(rateView, Gravity.LEFT | Gravity.TOP, rateView.getLeft(),
                        this.getHeight() - rateDropdownHeight - DensityUtil.dipToPx(getContext(), 40)
                        );
            }
        } else if (this instanceof PortraitControllerView) {
            // Portrait shows the list directly below the rate label; other subclasses get no
            // popup.
            ratePopup.showAsDropDown(rateView);
        }
    }

    private void dismissRatePopup() {
        if (ratePopup != null && ratePopup.isShowing()) {
            ratePopup.dismiss();
        }
    }

    public void showKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            barrageEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
            inputManager.showSoftInput(barrageEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            barrageEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(barrageEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void setDuration(long duration) {
        // Makes the seek bar range equal the duration in milliseconds, so progress values map
        // directly to seek positions; a duration of 125000 gives max 125000 and the label "02:05".
        seekBar.setMax((int) duration);
        durationView.setText(TimeFormatter.formatDuration(duration));
    }

    @Override
    public void setProgress(int currentPosition, int buffer) {
        // Skipped during a drag so the thumb does not jump back under the user's finger.
        if (!seeking) {
            seekBar.setProgress(currentPosition);
            seekBar.setSecondaryProgress(buffer);
            playTimeView.setText(TimeFormatter.formatDuration(currentPosition));
        }
    }

    @Override
    public void setVideoView(View videoView) {
        requestControllerFocus();
        // Drops any previous content so each call rebinds all widget fields to a fresh layout.
        this.removeAllViews();
        createContentView(embedded);
        if (!embedded) {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(contentView, frameLayoutParams);
            attachToParent(videoView);
        }
    }

    @Override
    public void setThumbnailImageBitmap(Bitmap bitmap) {
        // Hands the bitmap to the view's handler thread rather than touching the ImageView from
        // the caller's thread.
        uiHandler.obtainMessage(SHOW_THUMBNAIL, bitmap).sendToTarget();
    }

    @Override
    public void updatePlayButton() {
        // Does nothing before the first setVideoView; selected state means playing.
        if (contentView != null && playButton != null) {
            if (playerListener.isPlaying()) {
                playButton.setSelected(true);
            } else {
                playButton.setSelected(false);
            }
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // Only the button's selected state follows the argument. The listener gets true unless the
        // activity's requested orientation is landscape.
        fullscreenButton.setSelected(fullscreen);
        if (playerListener != null) {
            playerListener.setFullscreen(((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void setVideoRate(List<Playlist.PlaylistItem> items) {
        if (items == null || items.size() == 0) {
            rateView.setVisibility(View.GONE);
            return;
        }

        rateView.setVisibility(View.VISIBLE);

        rateDropdownView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResourceIds.LayoutIds.vhuya_rate_dropdown_view, this, false);
        RadioGroup rateGroup = (RadioGroup) rateDropdownView
                .findViewById(ResourceIds.ViewIds.vhuya_rg_rate);

        for (int i = 0; i < items.size(); i++) {
            String rate = items.get(i).getTaskName();

            int padding = DensityUtil.dipToPx(getContext(), 4);
            RadioButton radioItem = new RadioButton(getContext());
            radioItem.setId(Integer.parseInt(items.get(i).getId()));
            radioItem.setText(rate);
            radioItem.setTextColor(getResources().getColorStateList(
                    ResourceIds.ColorIds.vhuya_rate_item_selector));
            radioItem.setTextSize(13);
            radioItem.setTag(items.get(i));
            radioItem.setPadding(padding, padding, padding, padding);
            radioItem.setGravity(Gravity.CENTER_HORIZONTAL);
            radioItem.setButtonDrawable(new StateListDrawable());
            radioItem.setBackgroundResource(0);
            RadioGroup.LayoutParams rateParams = new RadioGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rateGroup.addView(radioItem, rateParams);
        }

        rateGroup.clearCheck();
        rateGroup.setOnCheckedChangeListener(rateCheckedListener);
        // Here the listener is attached first, so checking the first item triggers selectRate and
        // the loading view.
        rateGroup.check(Integer.parseInt(items.get(0).getId()));
    }

    @Override
    public void toggleController() {
        // Passes the state from before the toggle; subclasses see true when the bars are about to
        // hide.
        updateControlsState(controlsVisible);
        if (controlsVisible) {
            hideController();
        } else {
            showControllerWithTimeout();
        }
    }

    @Override
    public void setControllerViewVisibility(boolean isVisible) {
        if (isVisible) {
            showControllerWithTimeout();
        } else {
            hideController();
        }
    }

    @Override
    public void setTopBarViewVisibility(boolean isVisible) {
        setShowTopBarView(isVisible);
    }

    @Override
    public void setLoadingViewVisibility(boolean isVisible) {
        if (isVisible) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void setThumbnailViewVisibility(boolean isVisible) {
        if (isVisible) {
            showThumbnail();
        } else {
            hideThumbnail();
        }
    }

    @Override
    public void showError(boolean isShow, String text) {
        if (isShow) {
            showError(text);
        } else {
            hideError();
        }
    }

    @Override
    public void setControllerEnabled(boolean enabled) {
        // Only play, share, fullscreen and seek are switched; back and the rate label stay active.
        if(playButton != null){
            playButton.setEnabled(enabled);
        }
        if(shareButton != null){
            shareButton.setEnabled(enabled);
        }
        if(fullscreenButton != null){
            fullscreenButton.setEnabled(enabled);
        }
        if(seekBar != null){
            seekBar.setEnabled(enabled);
        }
    }
}
