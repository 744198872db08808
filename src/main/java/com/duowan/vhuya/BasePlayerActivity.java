/*
 * Shows a video player in an activity. onCreate builds the player view and player through initView
 * and createPlayerView, then sets appId, vid and url from saved state or from the launch intent.
 * onStart uses those fields to choose how to play. The pause, resume, stop and destroy callbacks
 * are passed on to the player. The player and the fields must therefore be set before onStart
 * runs.
 */
package com.duowan.vhuya;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.vhuya.b.ControllerListener;
import com.duowan.vhuya.b.PlayerEventListener;
import com.duowan.vhuya.player.DefaultPlayer;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.util.PlayerLog;

public class BasePlayerActivity extends android.support.v4.app.FragmentActivity implements ControllerListener {
    public String appId;
    public String vid;
    public String url;
    public DefaultPlayer player;

    /**
     * Must run before onStart, because it assigns the player that every later lifecycle callback
     * uses. The player is given the screen orientation at the moment it is created.
     */
    public View createPlayerView() {
        int orientation = getResources().getConfiguration().orientation;
        PlayerView playerView = new PlayerView(this);
        playerView.setPlaybackEventListener(this);
        player = new DefaultPlayer(this, playerView, orientation);
        return playerView;
    }

    public void initView(Bundle savedInstanceState) {
        View playerView = createPlayerView();
        setContentView(playerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView(savedInstanceState);

        // A non-null bundle means the activity is being recreated, so the saved values take
        // priority over the original intent.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            vid = savedInstanceState.getString("vid");
            url = savedInstanceState.getString("url");
        } else {
            readIntent(getIntent());
        }
    }

    @Override protected void onStart() {
        super.onStart();
        startPlayback();
    }

    /**
     * Accepts the intent only if it has a url, or both appId and vid. Extras that are absent come
     * back as null. If the intent fails this test, the fields are left unchanged, and
     * startPlayback then logs that there is nothing to play.
     */
    public void readIntent(Intent intent) {
        if ((intent.hasExtra("appId") && intent.hasExtra("vid")) ||
                intent.hasExtra("url")) {
            appId = intent.getStringExtra("appId");
            vid = intent.getStringExtra("vid");
            url = intent.getStringExtra("url");
        }
    }

    /**
     * A non-empty url wins, so an intent with url, appId and vid plays the url. On the appId and
     * vid route, init runs first and the vid plays only after onPrepared. Errors on that route are
     * only logged.
     */
    public void startPlayback() {
        if (!TextUtils.isEmpty(url)) {
            player.playUrl(url);
        } else if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(vid)) {
            player.init(appId, new PlayerEventListener() {
                @Override
                public void onPrepared() {
                    player.playVid(vid);
                }

                @Override
                public void onError(String error) {
                    PlayerLog.debug(error);
                }
            });
        } else {
            PlayerLog.debug("url can not be empty");
        }
    }

    @Override protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString("appId", appId);
        outState.putString("vid", vid);
        outState.putString("url", url);

        super.onSaveInstanceState(outState);
    }

    @Override protected void onStop() {
        super.onStop();
        player.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * These controller callbacks do nothing here, and a subclass can override any of them.
     */
    @Override public void onLockChanged(boolean isLocked) {

    }

    @Override public void onPlayClicked() {

    }

    @Override public void onFullScreenClicked() {

    }

    @Override public void onBarrageClicked() {

    }

    @Override public void onShareClicked() {

    }


    @Override public void onRateChanged(int rate) {

    }

    @Override public void onSeekTo(int msec) {

    }
}
