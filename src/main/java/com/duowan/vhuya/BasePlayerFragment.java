/*
 * Fragment version of the player activity. onCreateView builds the player view and its player,
 * onActivityCreated sets appId, vid and url from saved state or from the fragment arguments, and
 * onStart picks a playback route from those fields. Lifecycle calls are passed on to the player,
 * which is released together with the view. If no usable source exists, the host activity is
 * finished.
 */
package com.duowan.vhuya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.b.ControllerListener;
import com.duowan.vhuya.b.PlayerEventListener;
import com.duowan.vhuya.player.DefaultPlayer;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.util.PlayerLog;

public class BasePlayerFragment extends Fragment implements ControllerListener {
    public String appId;
    public String vid;
    public String url;
    public DefaultPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPlayerView();
    }

    /**
     * Called from onCreateView, while getActivity() is available. Each call replaces player with a
     * new instance bound to the new view.
     */
    public View createPlayerView() {
        int orientation = getActivity().getResources().getConfiguration().orientation;
        PlayerView playerView = new PlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        player = new DefaultPlayer(getActivity(), playerView, orientation);
        return playerView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("appId");
            vid = savedInstanceState.getString("vid");
            url = savedInstanceState.getString("url");
        } else {
            // Arguments count only if they have a url key, or both appId and vid keys. Anything
            // else, including having no arguments, closes the host activity.
            if (getArguments() != null && (getArguments().containsKey("url")
                    || (getArguments().containsKey("appId") && getArguments().containsKey(
                    "vid")))) {
                appId = getArguments().getString("appId");
                vid = getArguments().getString("vid");
                url = getArguments().getString("url");
            } else {
                getActivity().finish();
            }
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Makes the same choice as the activity: a non-empty url wins over appId and vid, and the
        // vid plays only after init reports onPrepared. Unlike the activity, an empty source here
        // also finishes the host.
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
            getActivity().finish();
        }
    }

    @Override public void onPause() {
        super.onPause();
        player.onPause();
    }

    /**
     * Stores the same three keys that onActivityCreated reads back.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putString("appId", appId);
        outState.putString("vid", vid);
        outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }

    @Override public void onStop() {
        super.onStop();
        player.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.onResume();
    }

    /**
     * Releases the player with the view instead of in onDestroy. This matches onCreateView, which
     * creates a new player for every new view.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        player.release();
    }

    /**
     * These controller callbacks do nothing here, and a subclass can override the ones it needs.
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
