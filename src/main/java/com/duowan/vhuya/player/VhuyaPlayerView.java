package com.duowan.vhuya.player;

/**
 * Marks a view that holds the player: full screen mode leaves it shown.
 */
public interface VhuyaPlayerView {
}
