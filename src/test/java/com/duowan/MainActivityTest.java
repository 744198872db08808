/*
 * Robolectric tests of MainActivity's start and its tabs. Each test starts the servers through
 * StandInServer.start() and sets or reads the first-start flag in PrefsHelper. It then drives the
 * activity through Screens, which runs the main looper's clock and polls until replies from other
 * threads show. Together they cover the first run with splash and guide, a splash that ends while
 * the activity is not resumed, the video, recommender, bbs and mine tabs, the version check on
 * start and by hand, and a push intent that opens the messages screen.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheSplashThenTheGuideThenTheNews() throws Exception {
        StandInServer.start();
        // With the flag true the guide follows the splash, and the flag is read back at the end to
        // prove that finishing the guide cleared it.
        PrefsHelper.putBoolean("is_first_start_app", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = main.findViewById(R.id.splash_container);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Four seconds of looper time let the splash's delayed posts run, after which the guide's
        // pager must be visible.
        Screens.idle(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewpager).getVisibility());
        main.findViewById(R.id.btn_finish_guide).performClick();
        // await turns the looper every 20 ms of wall time until the splash is gone, failing after
        // 30 seconds with the texts shown.
        Screens.await(() -> splash.getVisibility() == View.GONE);

        assertFalse(PrefsHelper.getBoolean("is_first_start_app", true));
        assertTrue(main.findViewById(R.id.main_tab_news).isSelected());
        Screens.awaitText(main.getWindow().getDecorView(), "新版本上线：新卡牌与新竞技场");
    }

    @Test
    public void aSplashThatEndsWhileTheAppIsAwayIsGoneOnReturn() throws Exception {
        StandInServer.start();
        PrefsHelper.putBoolean("is_first_start_app", false);
        // Created, started and made visible but not resumed, so the splash time passes as if the
        // app were away.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().visible();
        View splash = controller.get().findViewById(R.id.splash_container);
        Screens.idle(Duration.ofSeconds(4));
        // The splash is still shown while the activity is not resumed; resume() alone then hides
        // it, with no further looper time.
        assertEquals(View.VISIBLE, splash.getVisibility());
        controller.resume();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        MainActivity main = Screens.start();
        View screen = main.getWindow().getDecorView();
        Screens.tab(main, R.id.main_tab_video);
        Screens.awaitText(screen, "天梯上分实战");
        Screens.tab(main, R.id.main_tab_recommender);
        Screens.awaitText(screen, main.getString(R.string.card_add));
        Screens.tab(main, R.id.main_tab_bbs);
        Screens.await(() -> Screens.texts(screen).contains("野猪骑士怎么打"));
        Screens.tab(main, R.id.main_tab_mine);
        Screens.awaitText(screen, main.getString(R.string.to_login));
        assertTrue(main.findViewById(R.id.main_tab_mine).isSelected());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAfterTheSplash() throws Exception {
        MainActivity main = Screens.start();
        // topWindow is the last window added, so this reads a dialog shown over the main screen
        // rather than the screen itself.
        Screens.await(() -> Screens.texts(Screens.topWindow()).contains("1.1"));
    }

    @Test
    public void aManualCheckOfTheLatestVersionSaysSo() throws Exception {
        // Raising the installed versionCode to 2 through the package manager shadow, before the
        // start, is what makes the manual check answer with the up-to-date toast.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionCode = 2;
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_mine);
        main.findViewById(R.id.ll_check_update).performClick();
        Screens.await(() -> "当前已是最新版本".equals(Screens.lastToast()));
    }

    @Test
    public void aPushOpensTheMessagesItNames() throws Exception {
        Screens.login(Screens.start()); // the messages are the signed-in user's
        // Extra type 2 makes the freshly built activity, once its splash is gone, start
        // MessageActivity on its second page (index 1).
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Screens.await(() -> main.findViewById(R.id.splash_container).getVisibility() == View.GONE);
        MessageActivity messages = Screens.next(main, MessageActivity.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) messages.findViewById(R.id.viewpager)).getCurrentItem());
        Screens.awaitText(messages.getWindow().getDecorView(), "欢迎使用多玩皇室战争盒子。");
    }
}
