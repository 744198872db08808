package com.duowan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Drives the program's screens in Robolectric: the main looper's clock, waits on the stand-in servers, what shows. */
public final class Screens {

    private Screens() {
    }

    /** Starts the program as a user who has seen the first-run guide, past the splash. */
    static MainActivity start() throws Exception {
        StandInServer.start();
        PrefsHelper.putBoolean("is_first_start_app", false);
        if (CurrentAccount.getCurrent() != null && CurrentAccount.getCurrent().hasYyuid()) {
            LoginManager.getInstance().resetSession();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.findViewById(R.id.splash_container).getVisibility() == View.GONE);
        return main;
    }

    /** Switches the main screen to the tab. */
    static void tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        idle(Duration.ofMillis(100));
    }

    /** Logs in from the Mine tab through the login screen, as the stand-in login server's user dwplayer. */
    static void login(MainActivity main) throws Exception {
        login(main, "dwplayer", "dw123456");
    }

    static void login(MainActivity main, String account, String password) throws Exception {
        tab(main, R.id.main_tab_mine);
        main.findViewById(R.id.ll_user_info).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        ((TextView) login.findViewById(com.duowan.login.R.id.et_account)).setText(account);
        ((TextView) login.findViewById(com.duowan.login.R.id.et_password)).setText(password);
        login.findViewById(com.duowan.login.R.id.btn_login).performClick();
        await(() -> CurrentAccount.getCurrent().hasYyuid());
    }

    /** Lets the main looper's clock run for the given time (animations, delayed posts). */
    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the main looper until the condition holds, while the servers answer on other threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        await(condition, null);
    }

    private static void await(Callable<Boolean> condition, View shown) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; shown: " + texts(shown != null ? shown : topWindow()).replace('\n', '|'));
            }
            Thread.sleep(20);
            idle(Duration.ofMillis(50));
        }
    }

    /** The text of the toast shown last, or null. */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The root view of the window shown last (a popup over the screen, or the screen). */
    static View topWindow() {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Pages a first-run guide to its last page and taps it: only that page goes on. */
    public static void tapLastPage(ViewPager pages) {
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        idle(Duration.ZERO);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                pages.getChildAt(i).performClick();
            }
        }
    }

    /** Saves what the screen shows as target/NAME.png (native graphics) and its texts as target/NAME.txt. */
    static void save(View screen, String name) throws java.io.IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric draws only when asked: a first draw starts Fresco's fade-in (300 ms) of the pictures shown
        screen.draw(new Canvas(bitmap));
        idle(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        File target = new File("target");
        target.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(target, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(target, name + ".txt").toPath(), texts(screen).getBytes(StandardCharsets.UTF_8));
    }

    /** The texts of the shown text views under the view, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits until a shown view under the root has the text, and returns it. */
    static TextView awaitText(View root, String text) throws Exception {
        TextView[] found = new TextView[1];
        await(() -> (found[0] = find(root, text)) != null, root);
        return found[0];
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text under the root and clicks the view that handles clicks on it. */
    static void click(View root, String text) throws Exception {
        View view = awaitText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(Duration.ofMillis(100));
    }

    /** Clicks the view of the activity and builds and shows the activity that this starts. */
    static <T extends Activity> T nextAfter(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return next(from, type);
    }

    /** Builds and shows the activity that the given one started last, which must be of the type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
