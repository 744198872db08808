package com.duowan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start (README): `mvn -B -ntp test -Dtest=Start` runs the program in Robolectric against the stand-in
 * servers: MyApplication, then the manifest's launcher activity, past the splash and the first-run guide
 * to the news tab. What the screen shows is saved as target/start-screen.png, its texts as
 * target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        View screen = main.getWindow().getDecorView();
        // the splash, then the first-run guide, which the user skips
        Screens.awaitText(screen, app.getString(com.duowan.dwcr.R.string.guide_skip)).performClick();
        Screens.idle(Duration.ofSeconds(2));
        Screens.await(() -> main.findViewById(com.duowan.dwcr.R.id.splash_container).getVisibility() == View.GONE
                && Screens.texts(screen).contains("新版本上线"));

        Screens.save(screen, "start-screen");
    }
}
