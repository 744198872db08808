/*
 * Turns a video id into a playable stream and passes transport commands to a PlayerControl.
 * loadVideo fetches a playlist through VideoApi; with a controller, the rate list and cover go to
 * it, and without one the first URL of the first rate plays directly. selectRate and nextUrl then
 * move between rates and between fallback URLs within a rate while keeping the playback position.
 * videoId and currentUrl let a repeated request resume instead of fetching again, and stats events
 * are tagged with the loaded id.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.duowan.vhuya.b.PlayerEventListener;
import com.duowan.vhuya.c.Playlist;
import com.duowan.vhuya.c.Playlist.PlaylistItem;
import com.duowan.vhuya.util.HttpUtils;
import com.duowan.vhuya.stats.VhuyaStats;
import com.duowan.vhuya.video.VideoApi;
import com.duowan.vhuya.video.VideoApi.DetailCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PlayerPresenter {
    public Context context;
    public PlayerControl player;
    public ControllerView controller;
    private int mode;
    private String videoId;
    /**
     * rateIndex indexes rates in loadVideo's controller-less path, but indexes currentRate's URL
     * list in selectRate and nextUrl.
     */
    public List<PlaylistItem> rates;
    public int rateIndex = 0;
    /**
     * Set only by selectRate, so playback started by loadVideo without a controller leaves it
     * null, and nextUrl then returns false.
     */
    public PlaylistItem currentRate;
    private String currentUrl;
    
    public PlayerPresenter(Context context, PlayerControl playerView, ControllerView controllerView, int playMode) {
        super();
        this.context = context;
        this.player = playerView;
        this.controller = controllerView;
        this.mode = playMode;
    }

    /**
     * An empty appId reports an error and skips stats setup; otherwise stats start before the
     * listener hears onPrepared.
     */
    public void reportAppId(String appId, PlayerEventListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError("appId can not be empty");
        } else {
            VhuyaStats.init(context, appId);
            listener.onPrepared();
        }
    }

    public boolean isLandscape() {
        return mode == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isFullscreen() {
        return player.isPlayable();
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public void startPlayer() {
        if (player != null) {
            player.resume();
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    public void resetPlayer() {
        if (player != null) {
            player.restart();
        }
    }

    public void playVideo(String vid) {
        loadVideo(vid, true);
    }

    public void loadVideo(String vid, final boolean autoPlay) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // A repeat of the loaded id, once a URL has been chosen, goes through refresh with no new
        // detail request.
        if (!TextUtils.isEmpty(videoId) && vid.equals(videoId) && !TextUtils.isEmpty(currentUrl)) {
            refresh();
        } else {
            videoId = vid;
            requestVideoInfo(vid, new DetailCallback() {
                @Override
                public void onDetail(Playlist playlist) {
                    if (playlist != null) {
                        rates = playlist.getItems();
                        if (rates != null && rates.size() > 0) {
                            rateIndex = 0;
                            if (controller != null) {
                                // autoPlay only decides whether the cover image is fetched.
                                if (autoPlay) {
                                    loadThumbnail(playlist.getCover());
                                }
                                controller.setVideoRate(rates);
                            } else {
                                // Without a controller no rate is selected; the first URL of the
                                // first rate is played as it is.
                                currentUrl = rates.get(rateIndex).getStream().getUrls().get(0);
                                applyVideoPath();
                            }
                        }
                    }
                }
            });
        }
    }

    public void changeUrl(String url) {
        // refresh runs whether or not the URL changed; a different URL only replaces currentUrl
        // first.
        if (TextUtils.isEmpty(currentUrl) || !url.equals(currentUrl)) {
            currentUrl = url;
        }
        refresh();
    }

    /**
     * A player that already reports itself playable is only resumed, so currentUrl is loaded only
     * when it is not playable.
     */
    private void refresh() {
        if (player.isPlayable()) {
            startPlayer();
        } else {
            applyVideoPath();
        }
    }

    private void applyVideoPath() {
        if (player != null) {
            player.setVideoPath(currentUrl);
        }
    }

    public void selectRate(PlaylistItem item) {
        // Choosing the rate already in use, compared by task id, does nothing; a new rate starts
        // again at its first URL and switches without losing the position.
        if (player != null && (currentRate == null || !item.getTaskId().equals(currentRate.getTaskId()))) {
            rateIndex = 0;
            currentRate = item;
            currentUrl = currentRate.getStream().getUrls().get(rateIndex);
            player.setVideoPathKeepPosition(currentUrl);
        }
    }


    /**
     * Example with three URLs and rateIndex 0: the first two calls play URLs 1 and 2 and return
     * true; the third raises rateIndex to 3, finds 3 > 3 false and returns false, and rateIndex
     * keeps growing on later calls.
     */
    public boolean nextUrl() {
        boolean r = false;
        if (rates != null && rates.size() != 0 && currentRate != null) {
            rateIndex++;
            if (currentRate.getStream().getUrls().size() > rateIndex && player != null) {
                currentUrl = currentRate.getStream().getUrls().get(rateIndex);
                player.setVideoPathKeepPosition(currentUrl);
                r = true;
            }
        }
        return r;
    }

    public void requestVideoInfo(String id, DetailCallback callback) {
        VideoApi.getInstance().fetchDetail(id, callback);
    }

    public void loadThumbnail(final String url) {
        // The download runs in the Runnable handed to HttpUtils.execute; any failure, including a
        // bad URL, is only printed, and the connection is closed in every case. BitmapFactory
        // returns null for data it cannot decode, and that null reaches the controller unchanged.
        HttpUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL u = new URL(url);
                    connection = HttpUtils.openConnection(u, "GET");
                    Bitmap bm = BitmapFactory.decodeStream(connection.getInputStream());
                    if (controller != null) {
                        controller.setThumbnailImageBitmap(bm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
    
    /**
     * Events go out only after loadVideo has stored an id, so playing a raw URL through changeUrl
     * alone reports nothing.
     */
    public void reportLoading(){
        if(!TextUtils.isEmpty(videoId)){
            VhuyaStats.onVideoLoading(videoId);
        }
    }
    
    public void reportPlaying(){
        if(!TextUtils.isEmpty(videoId)){
            VhuyaStats.onVideoPlaying(videoId);
        }
    }


}
