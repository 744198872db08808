// Stand-in for the outside YY SDK core (com.yy.sdk.core.SdkManager), which no registry serves:
// only the members that the app calls; it starts nothing.
package com.yy.sdk.core;

import android.content.Context;

public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String channel) {
    }
}
