/*
 * Drives one android.media.MediaPlayer at a time for a URL and turns its callbacks into numbered
 * PlayerEvents sent to the listener. playUrl releases any previous player, wires the listeners and
 * prepares asynchronously, and onPrepared starts playback. play, pause, stop, seekTo and the
 * getters act only while prepared is true. A main-looper handler reposts progressTick every 500 ms
 * while playing, and pause, stop, completion and release each remove it. The surface callbacks
 * hand the render surface to the player, and video size, surface size and full-screen mode feed
 * updateLayout, which reports the computed display size to the LayoutCallback.
 */
package com.d.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import java.io.IOException;

/**
 * Plays a URL with the device's media player and reports what happens as {@link PlayerEvent}s.
 */
public abstract class BasePlayer {

    /**
     * Gets the display size computed by updateLayout together with the video's own size, and is
     * called only when both sizes are non-zero.
     */
    public interface LayoutCallback {
        void onLayoutChanged(int viewWidth, int viewHeight, int fixedWidth, int fixedHeight);
    }

    /**
     * True in full screen: updateLayout then measures against the screen's pixels instead of the
     * surface.
     */
    protected boolean horizontalMode;
    protected int sizeMode;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private PlayerListener listener;
    private LayoutCallback layoutCallback;
    /**
     * When enabled is false, playUrl stops right after release and leaves no player. prepared is
     * true from onPrepared until stop or release, and stopped marks a player halted by stop() that
     * play() can prepare again.
     */
    private boolean enabled = true, prepared, stopped;
    /**
     * The surface size is kept from the first call that gives both sides non-zero, the video size
     * is the last one the player reported, and bufferPercent is the last buffering percentage.
     */
    private int bufferPercent, surfaceWidth, surfaceHeight, videoWidth, videoHeight;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                // The buffered position is the percentage applied to the length, e.g. 40 percent
                // of 120000 ms gives 48000 ms.
                send(3, getTime(), bufferPercent * getLength() / 100);
                // The task reposts itself only while playing, so the loop ends on its own once
                // playback stops.
                handler.postDelayed(this, 500);
            }
        }
    };

    public BasePlayer(Context context, Bundle savedState) {
        this.context = context;
    }

    public abstract View getVideoView();

    /** sizeMode 0 fills the view; else the video keeps its ratio, at the top left in full screen. */
    public void configure(int mode, long userId, String appId, int sizeMode, Bundle options) {
        this.sizeMode = sizeMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEventListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setLayoutCallback(LayoutCallback layoutCallback) {
        this.layoutCallback = layoutCallback;
    }

    public boolean isIcsOrLaterDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void playUrl(String url) {
        // This is read before release clears prepared, and tells whether a prepared video is being
        // replaced.
        boolean stopping = prepared;
        release();
        if (!enabled) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                stopped = false;
                mp.start();
                send(1, 0, 0);
                // Starts the progress loop on the main looper's thread.
                handler.post(progressTick);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                send(5, getTime(), 0);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                send(9, width, height);
                // A new video size can change the computed layout.
                updateLayout();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTick);
                send(6, getTime(), 0);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The failed player is released at once, so later calls see no player until the
                // next playUrl.
                release();
                send(7, what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // A surface created before this player existed is attached now; otherwise onSurfaceCreated
        // attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // A bad URI or data source ends as error event 7 with zero codes, and mediaPlayer is
            // null afterwards.
            release();
            send(7, 0, 0);
        }
        // stopping was read before release; mediaPlayer is null here only when the data source
        // failed, and then only the error event goes out.
        if (stopping && mediaPlayer != null) {
            // the video played before has stopped for this one
            send(6, 0, 0);
        }
    }

    /** Goes on after a pause, or opens the stopped video again. */
    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        // After stop() the player has to be prepared again before it can start; onPrepared then
        // starts it and sends event 1, not 2.
        if (stopped) {
            stopped = false;
            mediaPlayer.prepareAsync();
        } else if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            send(2, getTime(), 0);
            handler.post(progressTick);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTick);
            send(4, getTime(), 0);
        }
    }

    public void stop() {
        // MediaPlayer.stop is called only on a prepared player; an unprepared or missing one is
        // left as it is.
        if (mediaPlayer != null && prepared) {
            handler.removeCallbacks(progressTick);
            mediaPlayer.stop();
            prepared = false;
            stopped = true;
        }
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Resetting the flags makes every getter return 0 or false until the next onPrepared.
        prepared = false;
        stopped = false;
        bufferPercent = 0;
    }

    public void seekTo(int msec) {
        // Seeks made before preparation are dropped, not queued.
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isSeekable() {
        return prepared && mediaPlayer.getDuration() > 0;
    }

    /** Length of the video in milliseconds. */
    public long getLength() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Play position in milliseconds. */
    public long getTime() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Download speed in KB/s: the device's media player doesn't tell it. */
    public int getSpeed() {
        return 0;
    }

    public void applyFullScreenLayout(boolean fullscreen) {
        horizontalMode = fullscreen;
        updateLayout();
    }

    public void onSurfaceCreated(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void onSurfaceChanged(Surface surface, int format, int width, int height) {
        // The size is stored until both sides are non-zero; after that, later size changes are not
        // taken.
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateLayout();
        }
    }

    public void onSurfaceDestroyed(Surface surface) {
        this.surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    private void updateLayout() {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int viewWidth = horizontalMode ? screen.widthPixels : surfaceWidth;
        int viewHeight = horizontalMode ? screen.heightPixels : surfaceHeight;
        // Nothing is reported until a callback is set and both the view and the video have a
        // non-zero area.
        if (layoutCallback == null || viewWidth * viewHeight == 0 || videoWidth * videoHeight == 0) {
            return;
        }
        int width = viewWidth, height = viewHeight;
        if (sizeMode != 0) {
            // Comparing cross products compares the aspect ratios without division: a wider video
            // keeps the full width and a taller one keeps the full height. E.g. view 1080x1920 and
            // video 1280x720: 1280*1920 > 720*1080, so height = 720*1080/1280 = 607.
            if (videoWidth * viewHeight > videoHeight * viewWidth) {
                height = videoHeight * viewWidth / videoWidth;
            } else {
                width = videoWidth * viewHeight / videoHeight;
            }
        }
        layoutCallback.onLayoutChanged(width, height, videoWidth, videoHeight);
    }

    /**
     * Events are dropped while no listener is set.
     */
    private void send(int type, long value, long value2) {
        if (listener != null) {
            listener.onPlayerEvent(new PlayerEvent(type, value, value2));
        }
    }
}
