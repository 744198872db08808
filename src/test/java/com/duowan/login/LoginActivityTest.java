/*
 * Exercises the login screens against StandInServer. Each test starts by clearing UdbLogin's
 * static initialed flag and calling LoginManager.init with a TicketRequester, which records the
 * uid and token handed to the app. The tests cover: a good password passing a ticket to that
 * requester; repeated wrong passwords showing the picture code, which a tap renews; an empty
 * account keeping the login button off; and the register, activate and account manager screens
 * inflating their layouts. await pumps the main looper between checks, because login answers
 * arrive asynchronously.
 */
package com.duowan.login;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.login.udb.UdbLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    /** The app's side of the login, as LoginManager.init is given it: keeps the ticket that it is handed. */
    private static class TicketRequester implements UdbLogin.LoginRequester {
        /**
         * Counts down on the first requestTicket call; the password test waits for it to reach
         * zero.
         */
        final CountDownLatch handed = new CountDownLatch(1);
        /**
         * volatile because these fields may be written by whichever thread delivers the ticket
         * while the test thread reads them.
         */
        volatile long yyuid;
        volatile String ticket;

        @Override
        public void requestTicket(String appId, long yyuid, String token, String cookie, String imei, UdbLogin.LoginListener listener) {
            this.yyuid = yyuid;
            this.ticket = token;
            handed.countDown();
        }

        @Override
        public void requestLoginTicket(String appId, String account, int oType, long yyuid, String token, String cookie, String imei, UdbLogin.LoginListener listener) {
        }
    }

    private final TicketRequester requester = new TicketRequester();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        StandInServer.start();
        // UdbLogin takes its requester once a process: each test is a fresh start of the app
        resetUdbLogin();
        LoginManager.init(app, requester);
    }

    @After
    public void resetUdbLogin() throws Exception {
        // Reflection sets the private static initialed flag back to false; this method also runs
        // after each test, so no later test inherits this one's requester.
        Field initialed = UdbLogin.class.getDeclaredField("initialed");
        initialed.setAccessible(true);
        initialed.setBoolean(null, false);
    }

    @Test
    public void passwordLoginHandsTheTicketToTheAppsRequester() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("dwplayer");
        ((EditText) activity.findViewById(R.id.et_password)).setText("dw123456");
        View login = activity.findViewById(R.id.btn_login);
        // checkedPerformClick fails the test if the button is not clickable or enabled, which also
        // confirms the form was accepted.
        shadowOf(login).checkedPerformClick();

        await(() -> requester.handed.getCount() == 0);
        // The uid of the account dwplayer, as the test expects it.
        assertEquals(50012001L, requester.yyuid);
        assertFalse(TextUtils.isEmpty(requester.ticket));
    }

    @Test
    public void afterThreeWrongPasswordsThePictureCodeShowsAndATapRenewsIt() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("dwguest");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        View login = activity.findViewById(R.id.btn_login);
        // Four wrong attempts are made. Waiting for the button to be enabled again before each
        // next click keeps an attempt from starting while a previous one is still out.
        for (int i = 0; i < 4; i++) {
            login.performClick();
            await(login::isEnabled);
        }
        View code = activity.findViewById(R.id.ll_code);
        assertEquals(View.VISIBLE, code.getVisibility());

        ImageView picture = (ImageView) activity.findViewById(R.id.iv_code);
        // The old drawable is kept so the renewal shows as a different object rather than as
        // changed pixels.
        Drawable first = picture.getDrawable();
        picture.performClick();
        await(() -> picture.getDrawable() != first);
        assertEquals(View.VISIBLE, code.getVisibility());
    }

    /**
     * Fails with timed out once 20 seconds pass without the condition holding, idling the main
     * looper every 20 ms in between.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void emptyAccountAsksForItAndKeepsLoginOff() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) activity.findViewById(R.id.et_account);
        ((EditText) activity.findViewById(R.id.et_password)).setText("dw123456");

        // The empty field shows the account_hint string, and login stays off even with a password
        // filled in.
        assertEquals(activity.getString(R.string.account_hint), account.getHint().toString());
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        account.setText("dwplayer");
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void eachLoginScreenOpensWithItsLayout() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        // The register link opens LoginWebActivity; its toolbar title tells which page it was
        // asked for.
        LoginWebActivity web = Robolectric.buildActivity(LoginWebActivity.class, register).setup().get();
        assertEquals(app.getString(R.string.register), ((TextView) web.findViewById(R.id.web_toolbar_title)).getText().toString());

        // An empty JSON object is enough for the activation screen to inflate tv_gender.
        Intent activate = ActivateUserActivity.createIntent(app, 50012001L, "{}");
        assertNotNull(Robolectric.buildActivity(ActivateUserActivity.class, activate).setup().get().findViewById(R.id.tv_gender));
        Intent manager = LoginManager.getAccountManagerIntent(app);
        assertNotNull(Robolectric.buildActivity(AccountManagerActivity.class, manager).setup().get().findViewById(R.id.ll_account));
    }
}
