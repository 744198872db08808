/*
 * Defines what a player presenter can tell its controls to do: show progress and duration, list
 * the playback rates, switch fullscreen, show or hide the controls, top bar, thumbnail and loading
 * indicator, show an error, toggle the controls and refresh the play button. PlayerPresenter
 * passes it the rate list and the decoded cover bitmap.
 */
package com.duowan.vhuya.player;

import android.graphics.Bitmap;
import android.view.View;

import com.duowan.vhuya.c.Playlist;

import java.util.List;

public interface ControllerView {

    void setProgress(int position, int secondaryProgress);
    
    void setVideoRate(List<Playlist.PlaylistItem> playlist);

    void setVideoView(View videoView);
    
    void setFullscreen(boolean fullscreen);

    void setControllerViewVisibility(boolean visible);

    void setTopBarViewVisibility(boolean visible);

    void setThumbnailImageBitmap(Bitmap bitmap);

    void setThumbnailViewVisibility(boolean visible);

    void setLoadingViewVisibility(boolean visible);

    void setControllerEnabled(boolean enabled);

    void setDuration(long duration);

    void showError(boolean show, String message);

    public void toggleController();

    public void updatePlayButton();

}
