package com.duowan;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.GuideActivity;
import com.duowan.bbs.activity.MainActivity;
import com.duowan.bbs.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;

/**
 * The forum app's start (README): `mvn -B -ntp test -Dtest=ForumStart` runs the forum on its own in Robolectric
 * against the stand-in servers: AppContext, then SplashActivity, past the splash and the first-run guide to the
 * forum's MainActivity, where a guest starts on the square. What the screen shows is saved as
 * target/forum-start-screen.png, its texts as target/forum-start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        Screens.idle(Duration.ofMillis(1100));
        // the first-run guide, which the user pages through to its last page and taps
        GuideActivity guide = Screens.next(splash, GuideActivity.class);
        Screens.tapLastPage((ViewPager) guide.findViewById(R.id.viewpager));
        MainActivity main = Screens.next(guide, MainActivity.class);
        View screen = main.getWindow().getDecorView();
        Screens.await(() -> Screens.texts(screen).contains("炉石传说"));

        Screens.save(screen, "forum-start-screen");
    }
}
