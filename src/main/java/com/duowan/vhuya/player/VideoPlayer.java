/*
 * Wraps a MediaPlayer in a small state machine. playerState records what the player is doing and
 * targetState what was last asked for, so a start() made while preparing is carried out when
 * onPrepared arrives. Each transition posts a numbered message to EventHandler, which writes it
 * into one shared PlaybackState and notifies the StateListener on the handler's thread. Media
 * callbacks also drive buffering stalls, error recovery and size changes, and updateLayout turns
 * panel and video sizes into a display size for the LayoutListener. openVideo rebuilds the
 * MediaPlayer against whatever holder is current, so video shows only once surfaceCreated has
 * supplied one.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;

import com.duowan.vhuya.util.PlayerLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoPlayer {
    /**
     * The cast means the context must be an Activity; any other Context throws ClassCastException.
     */
    private Activity activity;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder = null;
    /**
     * One PlaybackState is reused for every notification, so a listener that keeps it sees later
     * values.
     */
    private PlaybackState playbackState = new PlaybackState(); 
    EventHandler handler = new EventHandler(this);
    
    public String videoUrl;
    private int videoWidth, videoHeight;
    private int surfaceWidth = 0, surfaceHeight = 0;
    /**
     * Chooses the size rule in updateLayout: 6 skips layout entirely, and 7 picks mode 1 or 2 from
     * the panel's shape.
     */
    private int scalingMode = 0;
    // -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 stopped, 6 completed, 7 released
    private int playerState = 7;
    /**
     * start() sets this even when the player cannot start yet, which is how onPrepared knows to
     * start.
     */
    private int targetState = 0;
    private int bufferPercent;
    private boolean playWhenReady;
    private boolean bufferingPaused;
    private boolean surfaceDestroyed;
    private int audioSessionId;
    /**
     * Milliseconds to seek to once preparation ends; set only by seekTo while preparing.
     */
    private int pendingSeek;
    private StateListener stateListener;
    private LayoutListener layoutListener;
    private boolean fullscreen = false;

    public VideoPlayer(Context context) {
        this.activity = (Activity) context;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * When the surface is created again, this only attaches the new holder to the existing player.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        PlayerLog.debug("surfaceCreated");
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else {
            initPlayer();
        }
    }

    public void setSurfaceSize(int width, int height) {
        PlayerLog.debug("surfaceChanged : " + width + "_" + height);
        // Only the first reported size is kept for windowed layout; later sizes still go out as
        // message 10 but leave surfaceWidth and surfaceHeight unchanged.
        if (surfaceWidth == 0) {
            surfaceWidth = width;
        }
        if (surfaceHeight == 0) {
            surfaceHeight = height;
        }
        Message message = handler.obtainMessage(10);
        message.arg1 = width;
        message.arg2 = height;
        handler.sendMessage(message);
    }

    public void onSurfaceDestroyed() {
        PlayerLog.debug("surfaceDestroyed");
        surfaceDestroyed = true;
        surfaceHolder = null;
    }

    public void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // The first player's audio session id is kept and given to every later MediaPlayer this
        // object creates.
        if (audioSessionId != 0) {
            mediaPlayer.setAudioSessionId(audioSessionId);
        } else {
            audioSessionId = mediaPlayer.getAudioSessionId();
        }
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // A null holder here means audio plays with no picture until surfaceCreated attaches one.
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setScreenOnWhilePlaying(true);
        playerState = 0;
    }

    public void openVideo(String url, boolean autoplay) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        // Each URL gets a fresh MediaPlayer: the old one is released and a new one built before
        // setDataSource.
        release();
        initPlayer();
        try {
            bufferPercent = 0;
            videoUrl = url;
            playWhenReady = autoplay;

            mediaPlayer.setDataSource(activity, Uri.parse(url));
            mediaPlayer.prepareAsync();
            playerState = 1;
            handler.sendMessage(handler.obtainMessage(1));
            // In state 1, start() cannot play, so it only records targetState 3; onPrepared then
            // starts playback.
            if (autoplay) {
                start();
            }
        } catch (IOException e) {
            // Only an IOException is caught here; it ends in state -1 and message 11 with arg1 0.
            PlayerLog.debug("Unable to open video: " + videoUrl);
            playerState = -1;
            targetState = -1;
            handler.sendMessage(handler.obtainMessage(11));
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    private void updateLayout() {
        // Mode 6 leaves the layout untouched; in this class updateLayout runs only from
        // setFullscreenMode.
        if (scalingMode != 6) {
            int panelWidth, panelHeight;
            if (fullscreen) {
                View panel = activity.getWindow().findViewById(android.R.id.content);
                panelWidth = panel.getWidth();
                panelHeight = panel.getHeight();
                // A wide video in a portrait window is laid out as if rotated: for a 1280x720
                // video, a 1080x1920 content view becomes a 1920x1080 panel.
                if (videoWidth > videoHeight && panelWidth < panelHeight) {
                    panelWidth = panel.getHeight();
                    panelHeight = panel.getWidth();
                }
            } else {
                panelWidth = surfaceWidth;
                panelHeight = surfaceHeight;
            }
            // Any zero panel or video dimension, such as before the first size callback, stops
            // here without a layout.
            if (panelWidth * panelHeight == 0 || videoWidth * videoHeight == 0) {
                PlayerLog.debug("Invalid surface size");
                return;
            }
            double viewRatio = (double) panelWidth / panelHeight;
            double videoRatio = (double) videoWidth / videoHeight;
            double scaledWidth, scaledHeight;

            int scalingMode = this.scalingMode;
            // mode 7 picks the fitting side from the panel's orientation
            if (this.scalingMode == 7) {
                scalingMode = viewRatio < 1 ? 2 : 1;
            }
            switch (scalingMode) {
            case 1:
                scaledHeight = panelWidth / videoRatio;
                scaledWidth = panelWidth;
                break;
            case 2:
                scaledHeight = panelHeight;
                scaledWidth = videoRatio * panelHeight;
                break;
            case 0:
                // Mode 0 fits inside the panel: for a 1920x1080 panel and a 640x480 video, 1.78 >
                // 1.33, so the result is 1440x1080.
                if (viewRatio > videoRatio) {
                    scaledWidth = videoRatio * panelHeight;
                    scaledHeight = panelHeight;
                } else {
                    scaledWidth = panelWidth;
                    scaledHeight = panelWidth / videoRatio;
                }
                break;
            // Modes 5 and 4 ignore the video's own ratio and fit 4:3 or 16:9 into the panel.
            case 5:
                if (viewRatio < 4./3) {
                    scaledWidth = panelWidth;
                    scaledHeight = panelWidth / (4./3);
                } else {
                    scaledWidth = panelHeight * (4./3);
                    scaledHeight = panelHeight;
                }
                break;
            case 4:
                if (viewRatio < 16./9) {
                    scaledWidth = panelWidth;
                    scaledHeight = panelWidth / (16./9);
                } else {
                    scaledWidth = panelHeight * (16./9);
                    scaledHeight = panelHeight;
                }
                break;
            case 6:
                scaledWidth = videoWidth;
                scaledHeight = videoHeight;
                break;
            // Any other mode stretches to the panel.
            default:
                scaledWidth = panelWidth;
                scaledHeight = panelHeight;
            }
            // The int casts truncate the doubles toward zero, and layoutListener must be set by
            // this point.
            layoutListener.applyLayout((int) scaledWidth, (int) scaledHeight, videoWidth, videoHeight);
        }
    }

    public void setFullscreenMode(boolean enabled) {
        fullscreen = enabled;
        updateLayout();
    }

    /**
     * Empty hook; SurfaceVideoPlayer overrides it.
     */
    public void onLayoutChanged(int width, int height, int videoWidth, int videoHeight) {
    }

     MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
         @Override
        public void onPrepared(MediaPlayer mp) {
            PlayerLog.debug("onPrepared");
            playerState = 2;
            handler.sendMessage(handler.obtainMessage(2));

            // The state is already 2, so seekTo goes straight to the MediaPlayer instead of being
            // stored again.
            if (pendingSeek > 0) {
                seekTo(pendingSeek);
            }
            pendingSeek = 0;

            // Both flags are needed: openVideo(url, false) followed by start() before preparation
            // ends does not start playback here.
            if (targetState == 3 && playWhenReady) {
                start();
            }
        }
    };

     MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
         @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            PlayerLog.debug("onVideoSizeChanged : " + width + "_" + height);
            // Zero sizes and repeats of the current size are ignored, so message 9 fires only on a
            // real change.
            if (width * height == 0 || (width == videoWidth && height == videoHeight)) {
                return;
            }
            videoHeight = height;
            videoWidth = width;
            if (surfaceHolder != null) {
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
            // Width and height travel in arg1 and arg2, and the handler stores them in position
            // and bufferedPosition.
            Message msg = handler.obtainMessage(9);
            msg.arg1 = width;
            msg.arg2 = height;
            handler.sendMessage(msg);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            PlayerLog.debug("onCompletion");
            playerState = 6;
            targetState = 6;
            handler.sendMessage(handler.obtainMessage(8));
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            PlayerLog.debug("Error: " + framework_err + "," + impl_err);
            // When the media server dies, the player is rebuilt and the same URL opened again with
            // the same autoplay flag; openVideo itself releases once more.
            if (framework_err == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                release();
                initPlayer();
                openVideo(videoUrl, playWhenReady);
            } else {
                // Other errors reset to idle and report impl_err through message 11.
                reset();

                Message msg = handler.obtainMessage(11);
                msg.arg1 = impl_err;
                handler.sendMessage(msg);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            PlayerLog.debug("onBufferingUpdate:" + percent);
            bufferPercent = percent;
            int currentPosition = getCurrentPosition();
            int totalDuration = getDuration();
            if (totalDuration > currentPosition && isInPlaybackState()) {
                // Example with a 60000 ms video at 20000 ms: 40% gives 24000, within 10 s, so
                // playback pauses; 60% gives 36000 and a buffering pause ends. At 55000 ms with
                // 97% (58200) buffered, less than 10 s remains and the buffer is ahead, so
                // playback resumes.
                long bufferedPosition = percent * totalDuration / 100L;
                // pause while the buffer reaches at most 10 seconds ahead of the position
                if ((totalDuration > currentPosition + 10000 || bufferedPosition <= currentPosition)
                        && bufferedPosition <= currentPosition + 10000) {
                    if (playerState == 3 && !bufferingPaused) {
                        pause();
                        // pause() has just set targetState to 4; setting it back to 3 marks this
                        // pause as buffering only, so a later user pause (target 4) blocks the
                        // automatic resume below.
                        targetState = 3;
                    } 
                    bufferingPaused = true;
                } else {
                    if (playerState == 4 && bufferingPaused && targetState == 3) {
                        start();
                    } 
                    bufferingPaused = false;
                }
            }
            // Message 3 carries the percent in arg1 and stops once buffering reaches 100.
            if (percent < 100) {
                Message msg = handler.obtainMessage(3);
                msg.arg1 = percent;
                handler.sendMessage(msg);
            }
        }
    };

    public void start() {
        if (isInPlaybackState()) {
            PlayerLog.debug("start play video " + videoUrl);
            playerState = 3;
            mediaPlayer.start();
            // Removing queued ticks before posting one keeps a single 500 ms progress loop
            // running.
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
            // arg1 is always 3 here, so the handler sets position to 1.
            Message msg = handler.obtainMessage(4);
            msg.arg1 = playerState;
            handler.sendMessage(msg);
        }
        targetState = 3;
    }

    /**
     * Only a player that is actually playing is paused and reported; targetState becomes 4 either
     * way.
     */
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                playerState = 4;
                mediaPlayer.pause();
                handler.sendMessage(handler.obtainMessage(6));
            }
        }
        targetState = 4;
    }

    /**
     * Stopped (5) is outside the playback states, so start(), seekTo and the getters do nothing
     * until openVideo prepares again.
     */
    public void stop() {
        handler.removeMessages(5);
        if (isInPlaybackState()) {
            mediaPlayer.stop();
            playerState = 5;
            handler.sendMessage(handler.obtainMessage(7));
        }
    }

    /**
     * The MediaPlayer is kept but needs a new data source before it can play.
     */
    public void reset() {
        handler.removeMessages(5);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            playerState = 0;
            targetState = 0;
        }
    }

    public void release() {
        handler.removeMessages(5);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = 7;
            targetState = 7;

            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * While preparing, the seek is stored for onPrepared; in the idle, stopped, error or released
     * states it is dropped.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        } else if (playerState == 1) {
            pendingSeek = msec;
        }
    }

    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Of the listed states, true only for prepared (2), playing (3), paused (4) and completed (6).
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null
                && playerState != 7
                && playerState != -1
                && playerState != 5
                && playerState != 0
                && playerState != 1);
    }

    public View getView() {
        return null;
    }

    static interface LayoutListener {

        public void applyLayout(int width, int height, int videoWidth, int videoHeight);
    }

    public static interface StateListener {

        void onStateChanged(PlaybackState playbackState);
    }

    /**
     * state holds the last message code, not playerState; the handler reuses position and
     * bufferedPosition for different data depending on the message.
     */
    public class PlaybackState {
        public int state;
        public int position;
        public int bufferedPosition;
    }

    // messages: 1 preparing, 2 prepared, 3 buffering, 4 started, 5 progress tick, 6 paused,
    // 7 stopped, 8 completed, 9 video size, 10 surface size, 11 error
    private static class EventHandler extends Handler {

        /**
         * The weak reference lets a queued or delayed message outlive the VideoPlayer without
         * keeping it reachable; such messages are dropped.
         */
        private WeakReference<VideoPlayer> owner;

        /**
         * super() binds the handler to the looper of the thread that builds the VideoPlayer, and
         * listeners are called on that thread.
         */
        public EventHandler(VideoPlayer player) {
            super();
            owner = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            VideoPlayer player = owner.get();
            if (player == null) {
                return;
            }
            player.playbackState.state = msg.what;
            switch (msg.what) {
            case 1:
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            case 2:
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            case 3:
                player.playbackState.position = msg.arg1;
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            case 4:
                if (msg.arg1 == 2) {
                    player.playbackState.position = 0;
                } else {
                    player.playbackState.position = 1;
                }
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            // The tick posts itself again every 500 ms only while playing, so pausing or stopping
            // ends the loop.
            case 5:
                if (player.isPlaying()) {
                    player.playbackState.position = player.getCurrentPosition();
                    // Buffered position is that percent of the duration: 50% of 120000 ms gives
                    // 60000.
                    player.playbackState.bufferedPosition = (int) (player.bufferPercent * player.getDuration() / 100.0F);
                    if (player.stateListener != null) {
                        player.stateListener.onStateChanged(player.playbackState);
                    }
                    sendMessageDelayed(obtainMessage(5), 500);
                }
                break;
            case 6:
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            case 7:
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            case 8:
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            case 9:
            case 10:
                player.playbackState.position = msg.arg1;
                player.playbackState.bufferedPosition = msg.arg2;
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            // arg1 is the implementation error code, or 0 when openVideo could not open the URL.
            case 11:
                player.playbackState.position = msg.arg1;
                if (player.stateListener != null) {
                    player.stateListener.onStateChanged(player.playbackState);
                }
                break;
            default:
                break;
            }
        }
    }
}
