/*
 * Covers the video tab on a screen 1600dp high, starting from Screens.start() in each test. The
 * first test climbs from a video's title to its list row, taps that row's play button and checks
 * that a PlayerView is put in the tab's overlay. The second test opens a video's detail page,
 * waits for the title, the related-videos heading and a related video, then opens that video's
 * detail page from the first one. The @After method clears VhuyaStats' static instance, so each
 * test builds its statistics anew.
 */
package com.duowan;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.duowan.dwcr.R;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.stats.VhuyaStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VideoTest {

    /** The player's statistics keep the first app id that they are given, as once a run of the program. */
    @After
    public void endTheRun() throws Exception {
        // The private static field is reached by reflection; setting it to null lets the next
        // test's first use create a new instance.
        Field stats = VhuyaStats.class.getDeclaredField("instance");
        stats.setAccessible(true);
        stats.set(null, null);
    }

    @Test
    public void aVideoPlaysInPlaceInItsChannelsList() throws Exception {
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_video);
        View videos = main.getSupportFragmentManager().findFragmentByTag("video_tag").getView();
        View item = Screens.awaitText(videos, "锦标赛精彩瞬间");
        // The text match is a view deep inside the row, so the walk climbs parents until it
        // reaches the VideoFlowItemView. The play button is then looked up inside that row only,
        // so it belongs to this video.
        while (!(item instanceof VideoFlowItemView)) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.btn_play_video).performClick();

        ViewGroup overlay = (ViewGroup) videos.findViewById(R.id.overlay_view);
        // Playback is not checked right after the click; the test polls until the overlay becomes
        // visible, then expects the player as its first child.
        Screens.await(() -> overlay.getVisibility() == View.VISIBLE);
        assertTrue(overlay.getChildAt(0) instanceof PlayerView);
    }

    @Test
    public void aVideosPageShowsItsDetailWithRelatedVideos() throws Exception {
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_video);
        Screens.click(main.getWindow().getDecorView(), "新卡牌演示");
        VideoDetailActivity detail = Screens.next(main, VideoDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        Screens.awaitText(page, "新卡牌演示");
        Screens.awaitText(page, detail.getString(R.string.related_video));
        Screens.awaitText(page, "锦标赛精彩瞬间");

        Screens.click(page, "锦标赛精彩瞬间");
        // Tapping a related video opens a new VideoDetailActivity started from the detail screen
        // itself, not from MainActivity.
        Screens.next(detail, VideoDetailActivity.class);
    }
}
