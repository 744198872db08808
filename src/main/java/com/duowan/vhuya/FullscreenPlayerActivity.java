/*
 * Player activity started with an appId and vid. It places the player view, centered and filling
 * the space, inside a container from its own layout instead of using the view as the whole content
 * view.
 */
package com.duowan.vhuya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class FullscreenPlayerActivity extends BasePlayerActivity {

    /**
     * Sets both extras that readIntent needs for the appId and vid route.
     */
    public static void start(Context context, String appId, String vid) {
        Intent intent = new Intent(context, FullscreenPlayerActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.vhuya_fullscreen_activity);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.vhuya_fl_player_container);
        FrameLayout.LayoutParams layoutParams =
                new android.widget.FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // createPlayerView must still be called here, because it assigns the player used by
        // onStart and the other callbacks.
        View v = createPlayerView();
        frameLayout.addView(v, layoutParams);
    }
}
