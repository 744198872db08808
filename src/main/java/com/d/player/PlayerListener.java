/*
 * The single callback through which BasePlayer delivers every PlayerEvent it sends.
 */
package com.d.player;

public interface PlayerListener {

    void onPlayerEvent(PlayerEvent event);
}
