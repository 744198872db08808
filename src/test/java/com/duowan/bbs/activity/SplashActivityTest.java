/*
 * Starts the app signed out. After its delay the splash must start the guide and finish, since
 * this is a first start. Tapping through to the guide's last page must clear the first-start flag
 * and start MainActivity. There a guest must land on the square tab and see the game list load.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumScreens.texts;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.duowan.Screens;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void forumShellStartsThroughSplashAndGuideToTheSquare() throws Exception {
        ForumScreens.signOut();
        ForumScreens.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        // Advances the looper clock 1.1 seconds so the splash's delayed start has run before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName()); // the first start
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().visible().get();
        Screens.tapLastPage((ViewPager) guide.findViewById(R.id.viewpager));
        assertFalse(AppPrefs.getBoolean("is_first_start_app", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity())
                .setup().visible().get();
        assertTrue(main.findViewById(R.id.main_tab_square).isSelected()); // a guest starts on the square
        waitFor(() -> texts(main.findViewById(R.id.square_recycler_view)).contains("炉石传说"));
        String square = texts(main.findViewById(R.id.square_recycler_view));
        // Passes the whole square text as the failure message, so a missing entry shows what was
        // actually listed.
        assertTrue(square, square.contains("热门游戏") && square.contains("英雄联盟"));
    }
}
