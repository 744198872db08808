/*
 * A FrameLayout base for video player views. It turns playback callbacks into controller updates
 * and listener events, handles media keys, taps, swipes and edge drags, and switches between an
 * inline layout and a landscape fullscreen layout. Subclasses override setupPlayer and the
 * PlayerControl methods, whose base versions do nothing or return false or 0. The onPlay*
 * callbacks set playerState, and subclasses read it. Entering fullscreen saves this view's size,
 * the parent's layout params and the window flags, hides the other leaf views of the activity, and
 * swaps in a new controller; leaving restores them.
 */
package com.duowan.vhuya.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.duowan.vhuya.ResourceIds;
import com.duowan.vhuya.b.ControllerListener;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerView extends FrameLayout implements PlayerControl {

	public String videoPath;
	/**
	 * savedPosition is the position in ms that a subclass reapplies once playback starts;
	 * videoWidth and videoHeight hold the source size used for aspect fitting.
	 */
	public int savedPosition, videoWidth, videoHeight;
	/**
	 * customFullscreen makes a subclass's setFullscreen only report the mode to the listener
	 * instead of changing the layout itself.
	 */
	public boolean fullscreen, customFullscreen;
	public ControllerListener playbackListener;
	public DefaultPlayer playerController;
	public ControllerView controllerView;

	/**
	 * Makes onControllerAttached run once through setControllerViewListener or onAttachedToWindow;
	 * setFullscreenMode calls the hook directly without checking it.
	 */
	private boolean controllerViewAttached;
	/**
	 * Captured when entering fullscreen and written back when leaving, so they are only meaningful
	 * after one fullscreen entry.
	 */
	private int savedWindowFlags, savedWidth, savedHeight, savedParentWidth, savedParentHeight;
	private ViewGroup.LayoutParams savedLayoutParams;
	public final int STATE_STARTED = 1, STATE_PAUSED = 2, STATE_SEEKING = 3,
	STATE_COMPLETED = 4, STATE_ERROR = 5;
	/**
	 * Starts as STATE_COMPLETED, the same state used for idle or released.
	 */
	public int playerState = STATE_COMPLETED;
	/**
	 * Leaf views hidden for fullscreen, split by their prior visibility so restoreHiddenViews can
	 * return each one to VISIBLE or INVISIBLE.
	 */
	private List<View> visibleViews = new ArrayList<View>(), hiddenViews = new ArrayList<View>();

	/**
	 * The -1 sentinels mean no drag is in progress, so the next adjust call snapshots the current
	 * system value.
	 */
	private int savedVolume = -1;
	private float savedBrightness = -1, touchDownX, touchDownY, touchDeltaX, touchDeltaY;
	/**
	 * lastTapTime is only updated on a single tap; the next down within 300 ms of it counts as the
	 * second tap.
	 */
	private long lastTapTime, lastTapEndTime;
	private int tapCount;
	private View volumeBrightnessView;
	private ImageView volumeBrightnessImage;
	private ProgressBar volumeBrightnessProgress;
	public boolean touchable = true;

	public void setupPlayer() { }

	public void updateControllerProgress(int position, int bufferedPosition) {
		if (controllerView != null)
			controllerView.setProgress(position, bufferedPosition);
	}

	public void startPlayback() {
		if(playerController == null)return;
		playerController.onPreparing();
	}

	public void notifySeek(int newPosition) {
		if (playbackListener != null)
			playbackListener.onSeekTo(newPosition);
	}

	public void onPlayStarted() {
		playerState = STATE_STARTED;
		if (playerController != null)
			playerController.onPlayStarted();
		if (playbackListener != null)
			playbackListener.onPlayClicked();
	}

	public void onPlayPaused() {
		playerState = STATE_PAUSED;
		if (controllerView != null)
			controllerView.updatePlayButton();
		if (playbackListener != null)
			playbackListener.onFullScreenClicked();
	}

	/**
	 * Forces the controls visible and sets the bar to position 0, passing the duration as the
	 * second argument.
	 */
	public void onSeeking(int duration) {
		if (controllerView != null) {
			controllerView.setControllerViewVisibility(true);
			controllerView.updatePlayButton();
			controllerView.setProgress(0, duration);
		}
		playerState = STATE_SEEKING;
		if (playbackListener != null)
			playbackListener.onBarrageClicked();
	}

	public void onPlayCompleted() {
		playerState = STATE_COMPLETED;
		if (playbackListener != null)
			playbackListener.onShareClicked();
	}

	/**
	 * A true result from retry means another attempt is under way, so only the loading spinner is
	 * shown; otherwise the error text goes to the controller, or to a Toast when there is no
	 * controller.
	 */
	public void onPlayError() {
		playerState = STATE_ERROR;
		if (playerController != null && playerController.retry()) {
			if (controllerView != null)
				controllerView.setLoadingViewVisibility(true);
		} else {
			if (controllerView != null)
				controllerView.showError(true, getContext().getString(
						ResourceIds.StringIds.vhuya_player_error_text_unknown));
			else
				Toast.makeText(
						getContext(),
						ResourceIds.StringIds.vhuya_player_error_text_unknown,
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Views that were GONE were never recorded, so they stay GONE; views recorded as not visible
	 * go back to INVISIBLE.
	 */
	public void restoreHiddenViews() {
		for (View v : hiddenViews)
			v.setVisibility(View.INVISIBLE);
		for (View v : visibleViews)
			v.setVisibility(View.VISIBLE);
	}

	public void setFullscreenMode(boolean isFullscreen) {
		// Repeated calls with the current mode return early, so the saved sizes are not
		// overwritten by fullscreen values.
		if (isFullscreen == fullscreen)
			return;
		fullscreen = isFullscreen;
		BaseControllerView newControllerView;
		if (fullscreen) {
			// goto fullscreen mode

			savedWidth = getWidth();
			savedHeight = getHeight();
			savedLayoutParams = ((ViewGroup) getParent()).getLayoutParams();
			savedParentWidth = savedLayoutParams.width;
			savedParentHeight = savedLayoutParams.height;
			savedWindowFlags = ((Activity) getContext()).getWindow()
					.getAttributes().flags;

			// hide status bar
			((Activity) getContext()).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) getContext())
					.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// set full orientation
			((Activity) getContext())
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// update size
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(layoutParams);

			layoutParams = ((ViewGroup) getParent()).getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			((ViewGroup) getParent()).setLayoutParams(layoutParams);

			// Runs after the resize so that only views outside the player are collected and
			// hidden.
			hideOtherViews(); // hide all other views

			newControllerView = new LandscapeControllerView(getContext());
		} else {
			// goto normal mode
			if (savedLayoutParams != null) {

				// show status bar
				android.view.WindowManager.LayoutParams attrs = ((Activity) getContext())
						.getWindow().getAttributes();
				// Writes back the whole saved flag word, which undoes FLAG_FULLSCREEN along with
				// any other change made while in fullscreen.
				attrs.flags = savedWindowFlags;
				((Activity) getContext()).getWindow().setAttributes(attrs);

				((Activity) getContext())
						.getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				// set portrait orientation
				((Activity) getContext())
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				// Restores the measured pixel size rather than the original params, so a 1080x608
				// px view comes back as exactly 1080x608 px even if it was declared wrap_content.
				layoutParams.width = savedWidth;
				layoutParams.height = savedHeight;
				setLayoutParams(layoutParams);

				savedLayoutParams.width = savedParentWidth;
				savedLayoutParams.height = savedParentHeight;
				((ViewGroup) getParent()).setLayoutParams(savedLayoutParams);

				restoreHiddenViews();

				newControllerView = new PortraitControllerView(getContext());
			} else {
				newControllerView = null;
			}
		}
		// Removes only the first child that is a landscape or portrait controller, then wires the
		// new controller to this view and the player.
		if (newControllerView != null) {
			// remove old controller view
			for (int i = 0; i < getChildCount(); i++)
				if (getChildAt(i) instanceof LandscapeControllerView
						|| getChildAt(i) instanceof PortraitControllerView) {
					removeViewAt(i);
					break;
				}

			// attach new controller view
			setControllerViewListener(newControllerView);
			newControllerView.setPlayerListener(this);
			newControllerView.setPlayerController(playerController);
			// playerController must be set before any mode switch, because it is dereferenced here
			// without a check.
			playerController.controller = newControllerView;
			// Called here on every swap, so the subclass hook must cope with being called more
			// than once.
			onControllerAttached();
			// Pushes the current play state and position into the fresh controller so it does not
			// start out blank.
			newControllerView.refreshPlayerState();
			newControllerView.setProgress(getCurrentPosition(),
					getDuration());
		}
		// The listener hears the new mode even when no controller swap happened.
		if (playbackListener != null)
			playbackListener.onLockChanged(fullscreen);
	}

	/**
	 * The overlay is centered over the video with a 0 to 100 scale shared by volume and
	 * brightness; hideHandler hides it again after gestures.
	 */
	private void initVolumeBrightnessView() {
		volumeBrightnessView = LayoutInflater.from(getContext()).inflate(
				ResourceIds.LayoutIds.vhuya_volume_brightness_view, this,
				false);
		volumeBrightnessImage = (ImageView) volumeBrightnessView
				.findViewById(ResourceIds.ViewIds.vhuya_iv_bg);
		volumeBrightnessProgress = (ProgressBar) volumeBrightnessView
				.findViewById(ResourceIds.ViewIds.vhuya_progress_bar);
		volumeBrightnessProgress.setMax(100);
		volumeBrightnessProgress.setProgress(0);

		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		addView(volumeBrightnessView, layoutParams);
	}

	/**
	 * Hide all parent views in case of the controller view is 'fullscreen'
	 */
	private void hideOtherViews() {
		visibleViews.clear();
		hiddenViews.clear();
		ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow()
				.getDecorView()
				.findViewById(android.R.id.content);
		// Starts from the first child of the activity's content frame, so the recursion covers the
		// whole inflated layout.
		hideViewsRecursively(root.getChildAt(0));
	}

	/**
	 * Player views, landscape controllers and GONE views are skipped without descending into them.
	 * Groups with children are walked, and only leaves and empty groups are hidden, so the
	 * ancestors of this view stay visible.
	 */
	private void hideViewsRecursively(View v) {
		if (v instanceof VhuyaPlayerView || v instanceof PlayerView
				|| v instanceof MediaPlayerView
				|| v instanceof LandscapeControllerView
				|| v.getVisibility() == View.GONE)
			return;

		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
			int n = ((ViewGroup) v).getChildCount();
			for (int i = 0; i < n; i++)
				hideViewsRecursively(((ViewGroup) v).getChildAt(i));
		} else {
			if (v.getVisibility() == View.VISIBLE)
				visibleViews.add(v);
			else
				hiddenViews.add(v);
			v.setVisibility(View.GONE);
		}
	}

	// hides the volume/brightness overlay
	private Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					volumeBrightnessView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The zone is chosen by where the drag started (e1): the right third changes volume, the left
	 * third changes brightness, and the middle does nothing. The amount is the total rise since
	 * the start over half the screen height; on a 1920 px screen, a 240 px rise gives 240/960 =
	 * 0.25.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			float lastX = e1.getX();
			float lastY = e1.getY();

			Display display = ((Activity) getContext()).getWindowManager()
					.getDefaultDisplay();
			int realwidth = display.getWidth();
			int realheight = display.getHeight();
			// Only clearly vertical drags count, where vertical movement is over three times
			// horizontal movement.
			if (Math.abs(distanceY) > 3 * Math.abs(distanceX)) {
				int y = (int) e2.getY();
				if (lastX > realwidth * 2.0 / 3) {
					adjustVolume((lastY - y) / (realheight / 2));
				} else if (lastX < realwidth / 3.0) {
					adjustBrightness((lastY - y) / (realheight / 2));
				}
			}
			// The default result is false, so onTouchEvent still runs its own tap and swipe logic.
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};
	private GestureDetector gestureDetector;

	public BasePlayerView(Context context) {
		this(context, null, 0);
	}

	public BasePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("HandlerLeak")
	public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Runs before audioManager and gestureDetector are assigned, so a subclass override must
		// not use them or its own field initializers.
		setupPlayer();
		initVolumeBrightnessView();

		setBackgroundResource(android.R.color.black);

		gestureDetector = new GestureDetector(getContext(), gestureListener);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void setPlaybackEventListener(ControllerListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	public void setPlayerController(DefaultPlayer playerController) {
		this.playerController = playerController;
	}

	/**
	 * Only the first non-null controller triggers onControllerAttached here; later calls just
	 * replace the reference.
	 */
	public void setControllerViewListener(ControllerView listener) {
		controllerView = listener;

		if (listener != null && !controllerViewAttached) {
			onControllerAttached();
			controllerViewAttached = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Covers a controller assigned straight to the public field without passing through
		// setControllerViewListener.
		if (controllerView != null && !controllerViewAttached) {
			onControllerAttached();
			controllerViewAttached = true;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void onControllerAttached() { }

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setCustomFullscreen(boolean custom) {
		customFullscreen = custom;
	}

	/*****************
	 * PlayerControl
	 *****************/
	@Override
	public void setVideoPath(String path) { }

	@Override
	public void resume() { }

	@Override
	public void pause() { }

	@Override
	public void stop() { }

	@Override
	public void restart() { }

	@Override
	public void release() { }

	@Override
	public void seekTo(int newPosition) { }

	@Override
	public void setVideoPathKeepPosition(String path) { }

	@Override
	public void setFullscreen(boolean fullscreen) { }

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public boolean isPlayable() {
		return false;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	public int getCurrentPosition() {
		return 0;
	}

	/**
	 * Only the first, non-repeated ACTION_DOWN of a key is handled, so holding a key does not
	 * toggle playback repeatedly; playerController must be non-null.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		if (uniqueDown) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
				if (playerController.isPlaying())
					playerController.pause();
				else
					playerController.start();
				if (controllerView != null)
					controllerView.updatePlayButton();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				playerController.start();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				playerController.pause();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
				// don't handle volume events here, pass it to system and let it take care of the volume
				return super.dispatchKeyEvent(event);
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// In fullscreen, Back leaves fullscreen through the controller when there is one
				// so its UI follows. Inline, Back pauses if playing; otherwise it goes to super so
				// the activity can handle it.
				if (fullscreen) {
					if (controllerView != null)
						controllerView.setFullscreen(!fullscreen);
					else
						setFullscreenMode(!fullscreen);
					return true;
				} else {
					if (playerController.isPlaying()) {
						playerController.pause();
						if (controllerView != null)
							controllerView.updatePlayButton();
						return true;
					} else
						return super.dispatchKeyEvent(event);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if (controllerView != null) // shows or hides the controls
			controllerView.toggleController();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable)
			return false;

		// The detector consumes the event only if a listener callback returns true, which the drag
		// callback does not.
		if (gestureDetector.onTouchEvent(event))
				return true;
			
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				// Example: a single tap ending at t=1000 sets lastTapTime; a down at 1200 makes
				// tapCount 2, and an up at 1250 is within 300 ms and toggles fullscreen. A third
				// quick tap reaches 3 and does nothing.
				if (System.currentTimeMillis() - lastTapTime > 300) {
					tapCount = 0;
				}
				++tapCount;
				return true;
	
			case MotionEvent.ACTION_UP:
				// Movement under 5 px on both axes counts as a tap, not a swipe.
				if (Math.abs(event.getX() - touchDownX) < 5 && Math.abs(event.getY() - touchDownY) < 5) {
					// on-click event
					if (tapCount == 1) {
						lastTapTime = System.currentTimeMillis();
						if (controllerView != null) // shows or hides the controls
							controllerView.toggleController();
					} else if (tapCount == 2) {
						lastTapEndTime = System.currentTimeMillis();
						if (lastTapEndTime - lastTapTime < 300)
							if (controllerView != null)
								controllerView.setFullscreen(!fullscreen);
							else
								setFullscreenMode(!fullscreen);
					}
	
				} else if (Math.abs(touchDeltaX) > 100
						&& Math.abs(touchDeltaX) > 3 * Math.abs(touchDeltaY)) {
					if (touchDeltaX > 100) {
						// adjust progress forward
						seekBy(10000);
					} else if (touchDeltaX < -100) {
						// adjust progress backward
						seekBy(-6000);
					}
				}
	
				// Runs on every up, which ends any volume or brightness drag and schedules the
				// overlay to hide.
				resetTouchState();
				return true;
			case MotionEvent.ACTION_MOVE:
				touchDeltaX = event.getX() - touchDownX;
				touchDeltaY = event.getY() - touchDownY;
				return true;
		}
		
		return true;
	}

	private void resetTouchState() {
		savedVolume = -1;
		savedBrightness = -1;
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, 500);
	}

	// adjust volume
	private AudioManager audioManager;
	private int maxVolume;

	/**
	 * The first call in a drag snapshots the volume; later calls add the total drag fraction to
	 * that snapshot, so the result is absolute, not cumulative. With max 15, saved 5 and deltaY
	 * 0.25: 8.75 is set as 8 and shown as 58%. Flag 0 keeps the system volume UI hidden.
	 */
	private void adjustVolume(float deltaY) {
		if (savedVolume == -1) {
			// 获取当前值
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (savedVolume < 0)
				savedVolume = 0;
			volumeBrightnessImage.setImageResource(ResourceIds.DrawableIds.vhuya_video_volumn_bg);
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}
		float newVolume = deltaY * maxVolume + savedVolume;
		if (newVolume > maxVolume)
			newVolume = maxVolume;
		else if (newVolume < 0)
			newVolume = 0;
		
		// 设置当前值
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)newVolume, 0);
		volumeBrightnessProgress.setProgress((int) (newVolume / maxVolume * 100));

	}

	/**
	 * A screenBrightness of 0 or less (including the negative follow-system value) starts from
	 * 0.5. The result is clamped to 0.01 to 1.0, so 0.5 plus 0.25 gives 0.75, shown as 75.
	 */
	private void adjustBrightness(float deltaY) {
		if (savedBrightness < 0) {
			// 获取当前值
			savedBrightness = ((Activity) getContext()).getWindow()
					.getAttributes().screenBrightness;
			if (savedBrightness <= 0)
				savedBrightness = 0.5f;
			if (savedBrightness < 0.01f)
				savedBrightness = 0.01f;
			volumeBrightnessImage
					.setImageResource(ResourceIds.DrawableIds.vhuya_video_brightness_bg);
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams attrs = ((Activity) getContext())
				.getWindow().getAttributes();
		float newBrightness = savedBrightness + deltaY;
		attrs.screenBrightness = newBrightness;
		if (attrs.screenBrightness > 1.0f)
			attrs.screenBrightness = 1.0f;
		else if (attrs.screenBrightness < 0.01f)
			attrs.screenBrightness = 0.01f;
		((Activity) getContext()).getWindow().setAttributes(attrs);
		volumeBrightnessProgress.setProgress((int) (attrs.screenBrightness * 100));
	}

	/**
	 * No clamping is done here; the range is left to the subclass's seekTo.
	 */
	private void seekBy(int msec) {
		seekTo(getCurrentPosition() + msec);
	}

}
