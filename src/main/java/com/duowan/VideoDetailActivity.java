/*
 * Shows one video in a player at the top of the screen, with a detail fragment below it. start
 * copies the video's fields into intent extras. On first creation, onCreate builds the fragment
 * from those extras; after a restore, it looks up the fragment the system re-added. onNewIntent
 * reuses the running activity for another video: it resets the player, starts playback again and
 * passes the new extras to the fragment, which reloads itself.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.duowan.api.comm.VideoModel;
import com.duowan.dwcr.R;
import com.duowan.vhuya.BasePlayerActivity;

public class VideoDetailActivity extends BasePlayerActivity {
    private VideoDetailFragment fragment;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_detail);
        LinearLayout fl = (LinearLayout) findViewById(R.id.fl_player_container);
        // Player height keeps a 720:404 ratio to the screen width
        int videoHeight = getResources().getDisplayMetrics().widthPixels * 404 / 720;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
        // Index 0 puts the player above the layout's other children, so the fragment container
        // stays below it.
        fl.addView(createPlayerView(), 0, layoutParams);
        player.controller.setTopBarViewVisibility(false);
    }

    public static void start(Context context, VideoModel videoModel) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", videoModel.vid);
        bundle.putString("article_url", videoModel.article_url);
        bundle.putString("video_url", videoModel.video_url);
        bundle.putString("video_channel", videoModel.video_channel);
        bundle.putString("video_tags", videoModel.video_tags);
        bundle.putString("video_title", videoModel.video_title);
        bundle.putString("video_digest", videoModel.video_intro);
        bundle.putString("video_play_count", videoModel.video_play_num);
        // putExtras merges the bundle into these extras, so getExtras later returns every key,
        // including vid and appId.
        intent.putExtra("vid", videoModel.vid);
        intent.putExtra("appId", "your-app-id");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager has already re-added the fragment, so it is only
        // looked up here; adding it again would stack a duplicate.
        if (savedInstanceState != null) {
            fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // Without extras no fragment is created and the field stays null; onNewIntent creates
            // one later in that case.
            if (getIntent() != null && getIntent().getExtras() != null) {
                fragment = VideoDetailFragment.newInstance(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        player.reset();
        startPlayback();

        // The fragment is created lazily if onCreate had no extras to build it from.
        if (fragment == null) {
            fragment = VideoDetailFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        if (getIntent().getExtras() != null) {
            // readArguments stores the new video's fields and triggers a refresh, so the list
            // reloads for the new video.
            fragment.readArguments(intent.getExtras());
        }
    }

    @Override
    public void onLockChanged(boolean fullscreen) {
        super.onLockChanged(fullscreen);
        // The top bar is shown only while locked to fullscreen, matching initView, which hides it
        // at start.
        player.controller.setTopBarViewVisibility(fullscreen);
    }
}
