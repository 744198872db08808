package com.duowan.vhuya.player;

import android.content.Context;

public class DefaultPlayer extends PlayerPresenter {

    public DefaultPlayer(Context context, PlayerView playerView, int playMode) {
        this(context, playerView, playMode == 2 ? new LandscapeControllerView(context)
                : new PortraitControllerView(context), playMode);
    }

    public DefaultPlayer(Context context, PlayerView playerView, BaseControllerView controllerView, int playMode) {
        super(context, playerView, controllerView, playMode);

        if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(this.player);
        }

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(this.controller);
        }
    }
}
