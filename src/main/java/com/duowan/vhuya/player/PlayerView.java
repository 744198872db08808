/*
 * Wraps a PlayerSurfaceView in a FrameLayout and drives it from the playerState kept by
 * BasePlayerView. setupPlayer builds the surface, puts its container at child index 0, and
 * registers a listener. That listener maps numeric event types onto the base callbacks
 * (onPlayStarted, onPlayPaused, onPlayCompleted, onPlayError, notifySeek) and onto controller
 * updates. Commands such as pause, stop and seekTo act only in the allowed states and only while
 * mediaPlayer is non-null. Because release nulls mediaPlayer, setupPlayer must run again, as
 * restart does, before playback can resume. savedPosition carries a playback position across a
 * reload of the URL.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.d.player.PlayerSurfaceView;
import com.d.player.PlayerEvent;
import com.d.player.PlayerListener;

/**
 * 播放器view
 */
public class PlayerView extends BasePlayerView {

	private FrameLayout playerContainer;
	private PlayerSurfaceView mediaPlayer;
	
	/**
	 * Running total of the lengths of byte arrays delivered by type 10 events; neither setupPlayer
	 * nor release resets it.
	 */
	private int bufferedBytes = 0;
	
	public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public void setupPlayer() {
		// Cleared so that the type 1 handler below does not seek a freshly built surface to a
		// position saved for an earlier one.
		savedPosition = 0;
		
		playerContainer = new FrameLayout(getContext());
		mediaPlayer = new PlayerSurfaceView(getContext(), null);
		mediaPlayer.applyFullScreenLayout(false);
		playerContainer.addView(mediaPlayer.getVideoView());
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Index 0 puts the video behind every other child of this view.
        addView(playerContainer, 0, params);
        mediaPlayer.setEventListener(new PlayerListener() {
			
			@Override
			public void onPlayerEvent(PlayerEvent event) {
				if (event.type == 1) {
                	// Read before onPlayStarted runs, so the restore check below tests the state
                	// the player was in before this event.
                	int wasState = playerState;
                	onPlayStarted();
                	
                	// 重新打开后恢复到之前保存的播放位置
                	if (savedPosition > 0 && savedPosition < mediaPlayer.getLength() &&
                			(wasState == STATE_COMPLETED || wasState == STATE_ERROR || wasState == STATE_SEEKING)) {
                		// This runs after onPlayStarted because seekTo acts only in STATE_STARTED.
                		// For example, after a reload from STATE_ERROR, a savedPosition of 30000
                		// with a length of 120000 seeks to 30000 and is then cleared. A value of
                		// 0, or one at or past the length, is left unused.
                		seekTo(savedPosition);
                		savedPosition = 0;
                	}
                	
                	if (controllerView != null) {
						controllerView.setLoadingViewVisibility(false);
						controllerView.setThumbnailViewVisibility(false);
						controllerView.showError(false, null);
						controllerView.setControllerEnabled(true);
						controllerView.updatePlayButton();
						controllerView.setDuration(mediaPlayer.getLength());
					}
                } else if (event.type == 3) {
                	// Both long values are narrowed to int before reaching the controller.
                	updateControllerProgress((int) event.longValue, (int) event.longValue2);
                } else if (event.type == 4) {
                	onPlayPaused();
                } else if (event.type == 6) {
                	onPlayCompleted();
                } else if (event.type == 2) {
                	onPlayStarted();
				} else if (event.type == 7 || event.type == 8) {
					onPlayError();
				} else if (event.type == 5) {
					notifySeek((int) event.longValue);
                } else if (event.type == 9) {
                	// The size is only stored in the inherited fields; no layout pass is triggered
                	// here.
                	videoWidth = (int) event.longValue;
                	videoHeight = (int) event.longValue2;
                } else if (event.type == 10) {
                	long pos = event.extras.getLong("pos");
                	byte[] data = event.extras.getByteArray("data");
                	// Only the array length is counted; the data itself is not kept.
                	bufferedBytes += data.length;
                }
			}
		});
    }
	
	@Override
	public void onControllerAttached() {
		// The controller receives the container rather than the surface's own video view.
		controllerView.setVideoView(playerContainer);
		controllerView.setControllerEnabled(isPlayable());
	}

	@Override
	public void restart() {
		// Because release nulls mediaPlayer, a new surface is built, but the video path is not
		// played again here.
		release();
		setupPlayer();
	}

	@Override
	public void release() {
		// Set first, so that isPlayable reports false from this point on.
		playerState = STATE_COMPLETED;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// The video view and its container are detached before the reference is dropped, so a
			// later setupPlayer does not leave the old container in the layout.
			playerContainer.removeView(mediaPlayer.getVideoView());
			removeView(playerContainer);
			mediaPlayer = null;
		}
	}

	@Override
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
		
		if (mediaPlayer != null) {
			mediaPlayer.playUrl(videoPath);
			// Only a completed or failed player gets startPlayback; in other states only playUrl
			// is called.
			if (playerState == STATE_COMPLETED || playerState == STATE_ERROR) {
	    		startPlayback();
	    	}
		}
	}

	@Override
	public void resume() {
		if (mediaPlayer != null) {
			if (playerState == STATE_PAUSED || playerState == STATE_SEEKING) {
	        	mediaPlayer.play();
	        } else if (playerState == STATE_ERROR) {
	        	// Recovers from an error by reloading the stored path; a null or empty path leaves
	        	// the player unchanged.
	        	if (!TextUtils.isEmpty(videoPath))
	        		setVideoPath(videoPath);
	        }
		}
	}

	@Override
	public void pause() {
		if (playerState == STATE_STARTED) {
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				mediaPlayer.pause();
		}
	}

	@Override
	public void stop() {
		if (playerState == STATE_STARTED || playerState == STATE_PAUSED || playerState == STATE_SEEKING) {
			if (mediaPlayer != null)
				mediaPlayer.stop();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (playerState == STATE_STARTED) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isSeekable()) {
					mediaPlayer.seekTo(msec);
					if (playbackListener != null)
	        			playbackListener.onSeekTo(msec);
				}
			}
        }
	}

	@Override
	public void setVideoPathKeepPosition(String videoPath) {
		this.videoPath = videoPath;
		// Read before playUrl replaces the stream; the type 1 handler restores it only if the
		// earlier state was completed, error or seeking and the value lies within the new length.
		savedPosition = getCurrentPosition();
		
		if (mediaPlayer != null) {
			mediaPlayer.playUrl(videoPath);
			if (playerState == STATE_COMPLETED || playerState == STATE_ERROR) {
				startPlayback();
			}
		}
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
		if (customFullscreen) {
        	if (playbackListener != null)
        		playbackListener.onLockChanged(fullscreen);
        } else {
        	setFullscreenMode(fullscreen);
        }
        
        // Expects setupPlayer to have run with no release since, because mediaPlayer is used
        // directly here.
        mediaPlayer.applyFullScreenLayout(fullscreen);
	}

	@Override
	public boolean isPlaying() {
		return (playerState == STATE_STARTED && mediaPlayer != null && mediaPlayer.isPlaying());
	}

	@Override
	public boolean isPlayable() {
		// STATE_PAUSED and STATE_SEEKING count as playable; only a released, completed or failed
		// player does not.
		return (mediaPlayer != null && playerState != STATE_COMPLETED && playerState != STATE_ERROR);
	}

	@Override
	public int getDuration() {
		// The long length is narrowed to int, and 0 is returned once the player has been released.
		return mediaPlayer != null ? (int) mediaPlayer.getLength() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null ? (int) mediaPlayer.getTime() : 0;
	}
	
}
