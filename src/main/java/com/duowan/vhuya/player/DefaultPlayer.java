/*
 * Gives a simple front to PlayerPresenter. It builds or accepts a controller view and links that
 * view and the player view, so each can reach the presenter and the other. Playback, lifecycle and
 * reporting calls then map one-to-one onto presenter methods.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.content.res.Configuration;

import com.duowan.vhuya.b.PlayerEventListener;

public class DefaultPlayer extends PlayerPresenter {

    public DefaultPlayer(Context context, PlayerView playerView, int playMode) {
        // Any playMode other than Configuration.ORIENTATION_LANDSCAPE, whether portrait or any
        // other int, gets a PortraitControllerView.
        this(context, playerView, playMode == Configuration.ORIENTATION_LANDSCAPE ? new LandscapeControllerView(context)
                : new PortraitControllerView(context), playMode);
    }

    public DefaultPlayer(Context context, PlayerView playerView, BaseControllerView controllerView, int playMode) {
        super(context, playerView, controllerView, playMode);

        // The views are linked after super(), so this.player and this.controller already hold the
        // passed-in views; a null view is just left unlinked.
        if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(this.player);
        }

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(this.controller);
        }
    }

    public void init(String appId, PlayerEventListener listener) {
        reportAppId(appId, listener);
    }

    public void playVid(String vid) {
        playVideo(vid);
    }

    public void playUrl(String url) {
        changeUrl(url);
    }

    public void start() {
        startPlayer();
    }

    public void pause() {
        pausePlayer();
    }

    public void stop() {
        stopPlayer();
    }

    public void release() {
        releasePlayer();
    }

    public void reset() {
        resetPlayer();
    }

    /**
     * The lifecycle hooks reuse the resume and pause paths, so onResume on a stopped or
     * never-loaded player still calls player.resume.
     */
    public void onResume() {
        startPlayer();
    }

    public void onPause() {
        pausePlayer();
    }

    public void onStop() {
        stopPlayer();
    }

    /** Plays the next URL of the current rate after an error; false when there is none. */
    public boolean retry() {
        return nextUrl();
    }

    public void onPreparing() {
        reportLoading();
    }

    public void onPlayStarted() {
        reportPlaying();
    }
}
