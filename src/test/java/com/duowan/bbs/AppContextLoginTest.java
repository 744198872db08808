/*
 * Runs the forum app's AppContext as the application and logs in through LoginActivity against
 * StandInServer. startApp clears UdbLogin's once-a-process flag and initialises LoginManager again
 * with AppContext's private loginCallback. It then resets the session and registers BasicInfo to
 * catch the CommonResult that BbsApi posts after a login. waitFor drives the main looper while it
 * polls. The tests cover a password login that sets account, cookie and forum member; an account
 * that first needs activation; and a basic-info answer without a member, which clears the local
 * account.
 */
package com.duowan.bbs;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.CommonResult;
import com.duowan.login.ActivateUserActivity;
import com.duowan.login.Account;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginManager;
import com.duowan.login.R;
import com.duowan.login.udb.UdbLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login job as the app joins it: login screen, login SDK, AppContext.verifyLogin, the forum. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AppContextLoginTest {

    /** Keeps the basic info that BbsApi posts after a login. */
    public static class BasicInfo {
        /**
         * This field is written by the event handler and read by waitFor's polling; tests set it
         * to null to wait for a fresh answer.
         */
        volatile CommonResult last;

        /**
         * With greenrobot EventBus, the onEventMainThread name means delivery on the main thread,
         * which runs when waitFor idles the main looper.
         */
        public void onEventMainThread(CommonResult result) {
            last = result;
        }
    }

    /**
     * There is one instance per test: it is registered in startApp and unregistered in stop.
     */
    private final BasicInfo basicInfo = new BasicInfo();

    @Before
    public void startApp() throws Exception {
        StandInServer.start();
        // UdbLogin takes its requester once a process: hand it the app's own, as at a fresh start
        Field initialed = UdbLogin.class.getDeclaredField("initialed");
        initialed.setAccessible(true);
        initialed.setBoolean(null, false);
        // loginCallback is a private field of AppContext, read by reflection and passed to
        // LoginManager.init as the UdbLogin.LoginRequester.
        Field requester = AppContext.class.getDeclaredField("loginCallback");
        requester.setAccessible(true);
        LoginManager.init(AppContext.getInstance(), (UdbLogin.LoginRequester) requester.get(AppContext.getInstance()));
        LoginManager.getInstance().resetSession();
        EventBus.getDefault().register(basicInfo);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(basicInfo);
    }

    /**
     * Returns the first value that is neither null nor Boolean.FALSE, so it serves both for yes/no
     * conditions (login::isFinishing gives TRUE) and for lookups (() -> basicInfo.last gives the
     * result). After 30 seconds it throws an AssertionError.
     */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs the main-thread tasks queued so far, so callbacks and EventBus
            // deliveries can land between checks.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static LoginActivity logIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Unlike performClick, Robolectric's checkedPerformClick fails if the button is not
        // visible and enabled.
        shadowOf((View) login.findViewById(R.id.btn_login)).checkedPerformClick();
        return login;
    }

    @Test
    public void passwordLoginMakesTheForumAccountCurrent() throws Exception {
        LoginActivity login = logIn("dwplayer", "dw123456");
        waitFor(login::isFinishing);

        Account account = CurrentAccount.getCurrent();
        assertEquals(2, account.getUserId());
        assertEquals("召唤师小明", account.getUserName());
        assertEquals(50012001L, account.getYyuid());
        // The cookie must be two name=value pairs of word characters, each ended by a semicolon;
        // the message shows the actual cookie when this fails.
        assertTrue(account.getUserCookie(), account.getUserCookie().matches("bbs_4477_auth=\\w+;bbs_4477_saltkey=\\w+;"));
        // the forum knows the member by that cookie: the basic info loaded after the login keeps the session
        CommonResult basic = waitFor(() -> basicInfo.last);
        assertEquals(2, basic.response.Variables.member_uid);
        assertTrue(CurrentAccount.getCurrent().hasYyuid());
    }

    @Test
    public void forumUserToActivateIsActivatedThenLoggedIn() throws Exception {
        LoginActivity login = logIn("dwnewbie", "newbie777");
        // Instead of finishing, the login starts an activity for result; waitFor returns that
        // request once it is recorded.
        ShadowActivity.IntentForResult activate = waitFor(() -> shadowOf(login).getNextStartedActivityForResult());
        assertEquals(ActivateUserActivity.class.getName(), activate.intent.getComponent().getClassName());
        assertFalse(CurrentAccount.getCurrent().hasYyuid());

        // The activation screen is built from the very intent that the login started, so it
        // receives whatever extras the login put in.
        ActivateUserActivity activity = Robolectric.buildActivity(ActivateUserActivity.class, activate.intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("新来的玩家");
        activity.findViewById(R.id.tv_gender).performClick();
        // The gender choices open in a popup, which is taken as the app's latest PopupWindow.
        PopupWindow genders = shadowOf(activity.getApplication()).getLatestPopupWindow();
        genders.getContentView().findViewById(R.id.tv_male).performClick();
        shadowOf((View) activity.findViewById(R.id.btn_submit)).checkedPerformClick();
        waitFor(activity::isFinishing);

        ShadowActivity result = shadowOf(activity);
        // The activation's result code and intent are handed back to the login screen for the same
        // request, which completes the exchange.
        shadowOf(login).receiveResult(activate.intent, result.getResultCode(), result.getResultIntent());
        Account account = CurrentAccount.getCurrent();
        assertEquals("新来的玩家", account.getUserName());
        assertEquals(50012004L, account.getYyuid());
        assertTrue(account.getUserCookie().startsWith("bbs_4477_auth="));
        // The forum's basic info must report the same member uid as the new account's user id.
        assertEquals(account.getUserId(), waitFor(() -> basicInfo.last).response.Variables.member_uid);
    }

    @Test
    public void answerWithoutTheMemberEndsTheLocalSession() throws Exception {
        waitFor(logIn("dwplayer", "dw123456")::isFinishing);
        waitFor(() -> basicInfo.last);
        // The answer from this login is cleared, so the next waitFor sees only the answer to the
        // request below.
        basicInfo.last = null;

        // the forum session is gone (its cookie no longer sent): the next answer has no member
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // The request now goes out without the forum cookies.
        BbsApi.loadBasicInfo();
        assertNotNull(waitFor(() -> basicInfo.last));
        assertEquals(0, basicInfo.last.response.Variables.member_uid);
        assertFalse(CurrentAccount.getCurrent().hasYyuid());
    }
}
