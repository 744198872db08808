/*
 * Concrete player view backed by SurfaceVideoPlayer. setupPlayer creates the player, puts its view
 * beneath all other children, and maps the player's numeric state codes onto the base-class
 * callbacks. The PlayerControl methods forward to the player; release discards it, and restart
 * builds a new one through setupPlayer. savedPosition carries a position across stop or a path
 * change and is applied when playback starts, unless it is resuming from pause.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.duowan.vhuya.util.PlayerLog;

public class MediaPlayerView extends BasePlayerView {

	private SurfaceVideoPlayer player;
	
	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setupPlayer() {
		
		// restart also comes through here, so it resets any position saved by stop.
		savedPosition = 0;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		player = new SurfaceVideoPlayer(getContext());
		// Index 0 places the video surface below the volume overlay and the controllers.
		addView(player.getView(), 0, layoutParams);
		player.setStateListener(new VideoPlayer.StateListener() {
			@Override
			public void onStateChanged(VideoPlayer.PlaybackState playbackState) {
				switch (playbackState.state) {
				case 1:
					startPlayback();
					break;
				case 2:
					if (controllerView != null)
					{
						controllerView.setLoadingViewVisibility(false);
						controllerView.setControllerEnabled(true);
						controllerView.setDuration(player.getDuration());
					}
					break;
				case 4: {
					// playerState is read before onPlayStarted overwrites it. A resume from pause
					// keeps its place, while any other start seeks to savedPosition, for example
					// 42000 after setVideoPathKeepPosition.
					int savedPlayerState = playerState;
					onPlayStarted();
					if(savedPlayerState != STATE_PAUSED)
						seekTo(savedPosition);
					if(controllerView != null) {
						controllerView.setThumbnailViewVisibility(false);
						controllerView.updatePlayButton();
					}
					break;
				}
				case 5: {
					updateControllerProgress(playbackState.position,
							playbackState.bufferedPosition);
					break;
				}
				case 6: {
					onPlayPaused();
					break;
				}
				case 8:
				{
					onSeeking(player.getDuration());
					break;
				}
				case 7:
				{
					onPlayCompleted();
					break;
				}
				case 11:
					onPlayError();
					break;
				case 3: {
					notifySeek(playbackState.position);
					break;
				}
				case 9: {
					// This state reuses the position fields to carry the video width and height.
					videoWidth = playbackState.position;
					videoHeight = playbackState.bufferedPosition;
					adjustVideoSize(getWidth(), getHeight());
					break;
				}
				default:
				}
			}
		});
	}

	@Override
	public void onControllerAttached() {
		// Requires a live player, so it must not run after release.
		controllerView.setVideoView(player.getView());
		controllerView.setControllerEnabled(isPlayable());
	}
	
	private void adjustVideoSize(int targetWidth, int targetHeight) {
		int width, height;
		// Compares aspect ratios by cross-multiplying to avoid division. Example: a 1280x720 video
		// in a 1080x1920 area gives 2457600 > 777600, so it fits by width: 1080 x (720*1080/1280 =
		// 607, truncated).
		if (videoWidth * targetHeight < videoHeight * targetWidth) {
			// too tall, fit by height
			width = videoWidth * targetHeight / videoHeight;
			height = targetHeight;
		} else if (videoWidth * targetHeight > videoHeight * targetWidth) {
			// too wide, fit by width
			width = targetWidth;
			height = videoHeight * targetWidth / videoWidth;
		} else {
			width = targetWidth;
			height = targetHeight;
		}
		player.onLayoutChanged(width, height, videoWidth, videoHeight);
		PlayerLog.debug("adjust video size: " + width + "x" + height);
	}
	
	/*****************
	 * PlayerControl
	 *****************/
	@Override
	public void restart() {
		
		setupPlayer();
	}
	
	@Override
	public void release()
	{
		playerState = STATE_COMPLETED;
		// After this, player is null. Methods with null checks return early, but setVideoPath,
		// getDuration and getCurrentPosition need restart first.
		player.release();
		removeView(player.getView());
		player = null;
	}
	
	@Override
	public void setVideoPath(String newPath) {
		
		player.openVideo(newPath, true);
	}

	@Override
	public void resume() {
		
		if(player == null)
			return;
		
		player.start();
		
		if(playbackListener != null) {
			playbackListener.onPlayClicked();
		}
	}

	@Override
	public void pause() {
		
		if(player == null)
			return;
		player.pause();
		
		if(playbackListener != null) {
			playbackListener.onFullScreenClicked();
		}
	}
	
	@Override
	public void stop() {
		if(player != null) {
			// The position is read before stop so a later start can seek back to it.
			savedPosition = getCurrentPosition();
			player.stop();
			if(playbackListener != null) {
				playbackListener.onShareClicked();
			}
		}
	}

	@Override
	public void seekTo(int newPosition) {
		if(player == null)
			return;
		player.seekTo(newPosition);
		if(playbackListener != null) {
			playbackListener.onRateChanged(newPosition);
		}
	}

	@Override
	public void setVideoPathKeepPosition(String newPath) {
		// The position is reapplied when the new source reports that it started.
		savedPosition = getCurrentPosition();
		player.openVideo(newPath, true);
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
		// With customFullscreen, the listener gets the current mode, not the requested one, and
		// the layout is left to the host.
		if(customFullscreen) {
			if(playbackListener != null)
				playbackListener.onLockChanged(this.fullscreen);
		} else {
			setFullscreenMode(fullscreen);
			player.setFullscreenMode(fullscreen);
		}
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public boolean isPlayable() {
		return player != null && player.isInPlaybackState();
	}


	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}
}
