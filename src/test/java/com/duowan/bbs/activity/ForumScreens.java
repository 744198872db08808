package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.Screens;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the forum screen tests share: the stand-in servers, signing in as a user would, and waiting for answers. */
final class ForumScreens {

    private ForumScreens() {
    }

    static void start() throws Exception {
        StandInServer.start();
    }

    /** Signs in on the login screen as the forum user 召唤师小明 (uid 2). */
    static void signIn() throws Exception {
        start();
        if (CurrentAccount.getCurrent().hasYyuid()) {
            return;
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.duowan.login.R.id.et_account)).setText("dwplayer");
        ((EditText) login.findViewById(com.duowan.login.R.id.et_password)).setText("dw123456");
        login.findViewById(com.duowan.login.R.id.btn_login).performClick();
        waitFor(() -> CurrentAccount.getCurrent().hasYyuid());
    }

    /** Signs out as the account manager does. */
    static void signOut() {
        LoginManager.getInstance().resetSession();
    }

    /** Runs the main looper, its clock going on, until the condition holds (answers of the stand-in come on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The texts that the view shows, one a line. */
    static String texts(View view) {
        return Screens.texts(view);
    }

    /** Clicks the view under root that shows the text. */
    static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Clicks the row of the list that shows the text. */
    static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
    }

    static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
