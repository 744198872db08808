package com.d.player;

import android.os.Bundle;

/**
 * An event of {@link BasePlayer}: 1 started, 2 resumed, 3 progress (position, buffered position),
 * 4 paused, 5 seek done (position), 6 completed or stopped for another URL, 7 error (what, extra),
 * 9 video size (width, height).
 */
public class PlayerEvent {

    public int type;
    public long longValue;
    public long longValue2;
    public Bundle extras;

    public PlayerEvent(int type, long longValue, long longValue2) {
        this.type = type;
        this.longValue = longValue;
        this.longValue2 = longValue2;
    }
}
