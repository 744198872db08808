package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.duowan.dwcr.R;
import com.duowan.vhuya.player.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VideoTest {

    @Test
    public void aVideoPlaysInPlaceInItsChannelsList() throws Exception {
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_video);
        View videos = main.getSupportFragmentManager().findFragmentByTag("video_tag").getView();
        View first = (View) Screens.awaitText(videos, "天梯上分实战").getParent();
        while (!(first instanceof VideoFlowItemView)) {
            first = (View) first.getParent();
        }
        first.findViewById(R.id.btn_play_video).performClick();

        ViewGroup overlay = (ViewGroup) videos.findViewById(R.id.overlay_view);
        Screens.await(() -> overlay.getVisibility() == View.VISIBLE);
        assertTrue(overlay.getChildAt(0) instanceof PlayerView);
    }

    @Test
    public void aVideosPageShowsItsDetailWithRelatedVideos() throws Exception {
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_video);
        Screens.click(main.getWindow().getDecorView(), "天梯上分实战");
        VideoDetailActivity detail = Screens.next(main, VideoDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        Screens.awaitText(page, "天梯上分实战");
        Screens.awaitText(page, detail.getString(R.string.related_video));
        Screens.awaitText(page, "锦标赛精彩瞬间");

        Screens.click(page, "锦标赛精彩瞬间");
        Screens.next(detail, VideoDetailActivity.class);
    }
}
