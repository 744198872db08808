/*
 * Drives the login SDK end to end under Robolectric against a local login server that setUp starts
 * before every test, along with the SDK's init and its config. Each SDK call gets an Outcome as
 * its listener, and Outcome.await keeps running the main looper until an answer or a failure
 * arrives. Some refusals come back straight away, inside the call, so those tests read the failure
 * without awaiting. The tests check password, shortcut and SMS logins and their error codes on the
 * login path, what each successful login writes to DbUtils, and DbUtils on its own.
 */
package com.yy.android.udbopensdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq2;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.UdbLoginServer;

/** The login SDK against the stand-in login server, called as com.duowan.login.udb.UdbLogin calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenUdbSdkTest {
    /**
     * Used both as the configured app id and as the only entry of every login's app list; the
     * first test expects it back in the first jump token.
     */
    private static final String APP_ID = "YOUR_UDB_APP_ID";

    @Before
    public void setUp() throws Exception {
        // The server must be listening before any test sends a request, and init comes before the
        // config is set.
        StandInServer.start();
        OpenUdbSdk.INSTANCE.init(RuntimeEnvironment.getApplication());
        UdbConfig.INSTANCE.setAppId(APP_ID);
        // A 15 s receive timeout, half of the 30 s that Outcome.await waits.
        UdbConfig.INSTANCE.setRcvTimeOut(15000);
    }

    /** collects what the SDK hands back; the socket's answers come on the main looper */
    static class Outcome implements OnResultListener, ISocketCallBack {
        /**
         * done is the only flag await polls; failure is set without result, so ack() can tell a
         * refusal from an answer.
         */
        volatile IUdbResult result;
        volatile String failure;
        volatile boolean done;

        @Override
        public void onResult(IUdbResult result) {
            this.result = result;
            done = true;
        }

        /**
         * Drops data so that socket-level callbacks, as in aRequestAlreadyUnderWayIsRefused, fill
         * the same fields as the SDK's listener.
         */
        @Override
        public void onResult(IUdbResult result, Object data) {
            onResult(result);
        }

        @Override
        public void onFail(String message) {
            failure = message;
            done = true;
        }

        /**
         * Idling the main looper on the test thread runs the posted callbacks, and the 10 ms sleep
         * leaves time for network work; if neither callback has come after 30 s, the test fails
         * with "no answer".
         */
        Outcome await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }

        /**
         * Fails on any refusal and casts without a check, so an SMS answer, which is a
         * SendSmsCodeAck2, must be read from result directly.
         */
        LoginAck2 ack() {
            assertNull(failure);
            return (LoginAck2) result;
        }
    }

    /**
     * One session id, the current time in milliseconds as a decimal string.
     */
    private static String[] sessionIds() {
        return new String[] {String.valueOf(System.currentTimeMillis())};
    }

    /**
     * Password login with null for the argument after the session ids; it returns the server's
     * answer, or fails the test on a refusal.
     */
    private static LoginAck2 login(String account, String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        OpenUdbSdk.INSTANCE.LoginWithPassword(account, password, new String[] {APP_ID}, sessionIds(), null, outcome);
        return outcome.await().ack();
    }

    @Test
    public void passwordLoginSucceedsAndKeepsTheAccount() throws Exception {
        LoginAck2 ack = login("dwplayer", "dw123456");

        // 50012001 is the yyuid that the server gives dwplayer, and the cookie carries it as a
        // JSON string field.
        assertEquals(LoginAck2.SUCCESS, ack.resCode);
        assertEquals(50012001L, ack.yyuid);
        assertTrue(ack.loginData.cookie.contains("\"yyuid\":\"50012001\""));
        assertEquals(APP_ID, ack.loginData.jumpTokens.get(0).appId);
        // A successful login stores the account, with the same access token as the answer.
        AccountData stored = DbUtils.getAccountDataByName("dwplayer");
        assertEquals(50012001L, stored.getYyUid());
        assertEquals(ack.loginData.accessToken, stored.getAccessToken());
        assertEquals("dwplayer", OpenUdbSdk.INSTANCE.getSelfLoginList().get(0).getAccount());
        assertTrue(OpenUdbSdk.INSTANCE.isLogin());

        // the ticket that UdbLogin hands to the app's server: signed with the session the server gave, counted
        byte[] first = OpenUdbSdk.INSTANCE.ExchangeTicketByte(ack.yyuid, APP_ID).getOtps();
        // Two tickets in a row must differ, so each exchange yields a new one.
        byte[] second = OpenUdbSdk.INSTANCE.ExchangeTicketByte(ack.yyuid, APP_ID).getOtps();
        assertTrue(first.length > 20);
        assertFalse(java.util.Arrays.equals(first, second));
    }

    @Test
    public void shortcutLoginUsesTheStoredAccessToken() throws Exception {
        // A shortcut login needs the access token stored by a password login first.
        long yyuid = login("dwplayer", "dw123456").yyuid;

        Outcome outcome = new Outcome();
        OpenUdbSdk.INSTANCE.ShortcutLogin(yyuid, new String[] {APP_ID}, sessionIds(), outcome);
        LoginAck2 ack = outcome.await().ack();

        assertEquals(LoginAck2.SUCCESS, ack.resCode);
        assertEquals(yyuid, ack.yyuid);
        Outcome unknown = new Outcome();
        // No account is stored for 12345, so the call fails straight away with code -110, read
        // here without await.
        OpenUdbSdk.INSTANCE.ShortcutLogin(12345L, new String[] {APP_ID}, sessionIds(), unknown);
        assertTrue(unknown.failure.startsWith("-110##"));
    }

    @Test
    public void wrongPasswordsGetTheErrorThenAPictureCode() throws Exception {
        // Each of three wrong passwords gets PWD_ERR with the text checked below.
        for (int i = 1; i <= 3; i++) {
            LoginAck2 ack = login("dwguest", "wrong" + i);
            assertEquals(LoginAck2.PWD_ERR, ack.resCode);
            assertEquals("账号或者密码错误", ack.getResCodeInfo());
        }
        // Failed logins store nothing.
        assertNull(DbUtils.getAccountDataByName("dwguest"));

        // After three failures even the right password gets a picture code to solve; picData
        // starts with the PNG signature byte.
        LoginAck2 ack = login("dwguest", "guest666");
        assertEquals(LoginAck2.NEED_PICCODE_VERIFY, ack.resCode);
        assertEquals((byte) 0x89, ack.picData[0]); // a PNG
        Outcome outcome = new Outcome();
        // Retrying with that picId and the wrong answer "x" gives PICCODE_ERR.
        OpenUdbSdk.INSTANCE.LoginWithPassword("dwguest", "guest666", ack.picId, "x", new String[] {APP_ID},
                sessionIds(), null, outcome);
        assertEquals(LoginAck2.PICCODE_ERR, outcome.await().ack().resCode);
        assertEquals(LoginAck2.USER_NOT_EXIST, login("nobody", "x").resCode);
    }

    @Test
    public void smsCodeIsTheSecondFactor() throws Exception {
        LoginAck2 first = login("dwsafe", "safe8888");
        // dwsafe needs a second step, with 8 as the first requested token type.
        assertEquals(LoginAck2.NEED_NEXT_VERIFY, first.resCode);
        assertEquals(8, first.dynamicTokenReqs.get(0).tokenType);
        // Nothing is stored until the second step succeeds.
        assertNull(DbUtils.getAccountDataByName("dwsafe"));

        Outcome sms = new Outcome();
        OpenUdbSdk.INSTANCE.GetSMSCodeByPwd("dwsafe", "safe8888", null, sms);
        assertEquals(SendSmsCodeAck2.SUCCESS, ((SendSmsCodeAck2) sms.await().result).resCode);
        Outcome again = new Outcome();
        // Asking again at once is refused inside the call with -113.
        OpenUdbSdk.INSTANCE.GetSMSCodeByPwd("dwsafe", "safe8888", null, again);
        assertTrue(again.failure.startsWith("-113##"));

        Outcome wrong = new Outcome();
        OpenUdbSdk.INSTANCE.LoginWithSMSCode("000000x", new String[] {APP_ID}, sessionIds(), null, wrong);
        assertEquals(LoginAck2.SMS_CODE_ERR, wrong.await().ack().resCode);
        Outcome right = new Outcome();
        // SMS_OUTBOX, keyed by account, holds the code the server sent.
        OpenUdbSdk.INSTANCE.LoginWithSMSCode(UdbLoginServer.SMS_OUTBOX.get("dwsafe"), new String[] {APP_ID},
                sessionIds(), null, right);
        LoginAck2 ack = right.await().ack();
        assertEquals(LoginAck2.SUCCESS, ack.resCode);
        assertEquals(50012002L, DbUtils.getAccountDataByName("dwsafe").getYyUid());
    }

    @Test
    public void aRequestAlreadyUnderWayIsRefused() throws Exception {
        // Goes to SocketConnect directly and sends the same request twice; the second is refused
        // inside the call with -120 while the first is still under way, and the first then
        // completes normally.
        UdbLoginReq2 req = new UdbLoginReq2();
        req.setUser("dwplayer");
        req.setUserToken("dw123456");
        Outcome first = new Outcome();
        Outcome repeated = new Outcome();
        SocketConnect.INSTANCE.connect(req, first, 1);
        SocketConnect.INSTANCE.connect(req, repeated, 2);

        assertTrue(repeated.failure.startsWith("-120##"));
        assertEquals(LoginAck2.SUCCESS, ((LoginAck2) first.await().result).resCode);
    }

    @Test
    public void accountDatabaseStoresReadsAndDeletes() {
        AccountData account = new AccountData();
        account.accountName = "张三";
        account.pwd = "pw";
        account.yyUid = 42;
        account.accessToken = "token\u00ff";
        DbUtils.insert(account);
        account.pwd = "pw2";
        // Same yyuid as the row just written, so the row is updated; the read below sees pw2.
        DbUtils.insert(account); // same yyuid: updated, not added
        AccountData noToken = new AccountData();
        noToken.accountName = "no token";
        noToken.yyUid = 43;
        // Not stored without an access token, so the list below has one entry.
        DbUtils.insert(noToken); // nothing to keep without an access token

        assertEquals(1, DbUtils.getAccountDataList().size());
        AccountData read = DbUtils.getAccountDataByName("张三");
        assertEquals("pw2", read.getPwd());
        assertEquals("token\u00ff", read.getAccessToken());
        // Lookup by yyuid takes the number as a string.
        assertEquals(42, DbUtils.getAccountDataByYYUID("42").getYyUid());

        DbUtils.remove("张三");
        assertNull(DbUtils.getAccountDataByName("张三"));
        assertTrue(DbUtils.getAccountDataList().isEmpty());
    }
}
