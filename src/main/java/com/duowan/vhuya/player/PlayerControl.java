package com.duowan.vhuya.player;

/**
 * What the presenter and the controller ask of a player view.
 */
public interface PlayerControl {

    void setVideoPath(String path);

    void setVideoPathKeepPosition(String path);

    void resume();

    void pause();

    void stop();

    void restart();

    void release();

    void seekTo(int newPosition);

    void setFullscreen(boolean fullscreen);

    boolean isPlaying();

    boolean isPlayable();

    int getDuration();
}
