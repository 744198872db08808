/*
 * Robolectric tests of the Mine tab and the screens it opens: unread messages, another account,
 * nickname and avatar edits, logout, silent login renewal, cache clearing, settings switches,
 * feedback and about. Most tests go through mine(), which starts past the splash, may log in as
 * the default user and then switches to the tab. account() then opens the user info screen from
 * there. MediaScanner answers the media provider calls of the avatar test, and restart() clears
 * login statics by reflection before running the application's onCreate again.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginManager;
import com.duowan.login.LoginWebActivity;
import com.duowan.login.udb.UdbLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MineTest {

    /** The device's media scanner, which Robolectric lacks: it knows a file by its file URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The other provider operations answer nothing: null for query, type and insert, and 0
         * rows for delete and update.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The caller gets the activity already on the Mine tab, logged in as dwplayer only when
     * loggedIn is true.
     */
    private static MainActivity mine(boolean loggedIn) throws Exception {
        MainActivity main = Screens.start();
        if (loggedIn) {
            Screens.login(main);
        }
        Screens.tab(main, R.id.main_tab_mine);
        return main;
    }

    /**
     * The caller must be logged in: logged out, the same row opens LoginActivity instead (as
     * Screens.login relies on), and next() would fail on the type.
     */
    private static UserInfoActivity account(MainActivity main) {
        main.findViewById(R.id.ll_user_info).performClick();
        return Screens.next(main, UserInfoActivity.class);
    }

    @Test
    public void loggedInMineShowsTheUsersUnreadMessages() throws Exception {
        MainActivity main = mine(true);
        TextView unread = (TextView) main.findViewById(R.id.tv_unread_message);
        Screens.await(() -> unread.getVisibility() == View.VISIBLE);
        // The default user has 2 unread messages, shown through the unread_message_format string.
        assertEquals(main.getString(R.string.unread_message_format, 2), unread.getText().toString());
        assertFalse(main.getString(R.string.to_login).contentEquals(((TextView) main.findViewById(R.id.tv_nickname)).getText()));

        // the messages list replies, then system messages; once read, they stay read at the next login
        main.findViewById(R.id.ll_message).performClick();
        MessageActivity messages = Screens.next(main, MessageActivity.class);
        Screens.awaitText(messages.getWindow().getDecorView(), "同感");
        ((android.support.v4.view.ViewPager) messages.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.awaitText(messages.getWindow().getDecorView(), "欢迎使用多玩皇室战争盒子。");
        Screens.await(() -> unread.getVisibility() == View.GONE);
        // Logging out and back in checks that the read state outlives the session: after the
        // nickname shows again, the badge stays hidden.
        account(main).findViewById(R.id.ll_logout).performClick();
        Screens.awaitText(main.getWindow().getDecorView(), main.getString(R.string.to_login));
        Screens.login(main);
        Screens.awaitText(main.getWindow().getDecorView(), "玩家");
        assertEquals(View.GONE, unread.getVisibility());
    }

    @Test
    public void anotherAccountSeesItsOwnNameAndUnreadMessages() throws Exception {
        MainActivity main = Screens.start();
        // The second account has one unread message and its own nickname, and its list must not
        // show the default user's reply.
        Screens.login(main, "dwguest", "guest666");
        TextView unread = (TextView) main.findViewById(R.id.tv_unread_message);
        Screens.await(() -> main.getString(R.string.unread_message_format, 1).contentEquals(unread.getText()));
        Screens.awaitText(main.getWindow().getDecorView(), "路过的游客");
        main.findViewById(R.id.ll_message).performClick();
        MessageActivity messages = Screens.next(main, MessageActivity.class);
        Screens.awaitText(messages.getWindow().getDecorView(), "欢迎");
        assertFalse(Screens.texts(messages.getWindow().getDecorView()).contains("同感"));
    }

    @Test
    public void aNewNicknameIsShownAndKept() throws Exception {
        MainActivity main = mine(true);
        EditUserInfoActivity edit = Screens.nextAfter(account(main), R.id.ll_nickname, EditUserInfoActivity.class);
        // The suffix is nanoTime modulo 10000, e.g. 12345678 gives 5678, so the new name is
        // unlikely to equal the one kept from an earlier run.
        String nickname = "玩家" + (System.nanoTime() % 10000);
        ((TextView) edit.findViewById(R.id.et_nickname)).setText(nickname);
        edit.findViewById(R.id.tv_confirm).performClick();
        // The edit screen finishes once the change is accepted; only then are the Mine tab text
        // and the user_name preference checked.
        Screens.await(edit::isFinishing);
        Screens.awaitText(main.getWindow().getDecorView(), nickname);
        assertEquals(nickname, PrefsHelper.getString("user_name"));
    }

    @Test
    public void aNewAvatarFromTheCameraIsUploaded() throws Exception {
        // Registers MediaScanner under the authority media so the avatar flow's calls to that
        // provider get an answer.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        UserInfoActivity account = account(mine(true));
        account.findViewById(R.id.ll_avatar).performClick();
        // The avatar row opens a popup window; topWindow finds it and the camera choice is clicked
        // by its text.
        Screens.click(Screens.topWindow(), "拍照");
        // No camera runs: the intent started for result is taken from the shadow, and its
        // EXTRA_OUTPUT URI says where the photo must be written.
        Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(photo.getPath()).getParentFile().mkdirs();
        // A 64×64 single-colour PNG written to that path is the photo the camera would have left
        // there.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF1565C0);
        try (OutputStream out = new FileOutputStream(new File(photo.getPath()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with no data makes the activity read the photo from its own output
        // path and upload it.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);

        // The upload counts as done once the big avatar URL for the current user id answers HTTP
        // 200; each poll opens a new connection.
        String avatar = com.duowan.bbs.util2.BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "big");
        Screens.await(() -> ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode() == 200);
    }

    @Test
    public void logOutEndsTheSessionAndOffersTheLogin() throws Exception {
        MainActivity main = mine(true);
        UserInfoActivity account = account(main);
        account.findViewById(R.id.ll_logout).performClick();
        // The session ends on the click itself, before any looper time passes.
        assertFalse(CurrentAccount.getCurrent().hasYyuid());
        // The logout starts the login screen, and the Mine tab returns to the log-in prompt with
        // the badge hidden.
        Screens.next(account, LoginActivity.class);
        Screens.awaitText(main.getWindow().getDecorView(), main.getString(R.string.to_login));
        Screens.await(() -> main.findViewById(R.id.tv_unread_message).getVisibility() == View.GONE);
    }

    /** Starts the program's login parts anew, as the next start of the program does. */
    private static void restart(boolean loginSdkToo) throws Exception {
        // Setting LoginManager's static instance, and optionally UdbLogin's initialed flag, back
        // to their unset values lets the next onCreate set the login up again, as a fresh process
        // would.
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (loginSdkToo) {
            Field initialed = UdbLogin.class.getDeclaredField("initialed");
            initialed.setAccessible(true);
            initialed.setBoolean(null, false);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aDayAfterTheLastLoginTheNextStartRenewsItSilently() throws Exception {
        // restart(true) first, so this test logs in after a full login set-up rather than one left
        // by earlier tests.
        restart(true);
        Screens.login(Screens.start());
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // 25 hours back in milliseconds: 25 × 3600 × 1000 = 90,000,000, one hour past a full day.
        long dayAndAHourAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // commit() writes at once, so the restart below reads the backdated time.
        login.edit().putLong("shortcut_login_time", dayAndAHourAgo).commit();
        // Only the login manager is rebuilt now; the start-up sees a last login over a day old and
        // renews it, writing a later shortcut_login_time.
        restart(false);
        Screens.await(() -> login.getLong("shortcut_login_time", 0) > dayAndAHourAgo);
        assertTrue(CurrentAccount.getCurrent().hasYyuid());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        MainActivity main = mine(false);
        // A 4096-byte file in the thumbnail cache directory must be gone after the clear-cache row
        // is clicked.
        File cached = new File(com.duowan.helper.CacheManager.getInstance().getThumbDir(), "cached.png");
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        main.findViewById(R.id.ll_clear_cache).performClick();
        Screens.await(() -> !cached.exists());
    }

    @Test
    public void theNotificationAndNightModeSwitchesAreKept() throws Exception {
        MainActivity main = mine(false);
        main.findViewById(R.id.cb_notification).performClick();
        main.findViewById(R.id.cb_night_mode).performClick();
        // The defaults passed to getBoolean are the opposite of the expected values, so a
        // preference that was never written fails the assertion.
        assertFalse(PrefsHelper.getBoolean("notification_setting", true));
        assertTrue(PrefsHelper.getBoolean("night_mode", false));
        // A second click turns notifications back on, proving the switch writes both ways.
        main.findViewById(R.id.cb_notification).performClick();
        assertTrue(PrefsHelper.getBoolean("notification_setting", false));
    }

    @Test
    public void feedbackOpensTheFeedbackForum() throws Exception {
        MainActivity main = mine(false);
        main.findViewById(R.id.ll_feedback).performClick();
        // Feedback opens AttentionActivity, which loads its board's text from the servers.
        AttentionActivity forum = Screens.next(main, AttentionActivity.class);
        Screens.await(() -> Screens.texts(forum.getWindow().getDecorView()).contains("意见反馈请在本版发帖"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() throws Exception {
        MainActivity main = mine(false);
        main.findViewById(R.id.ll_about).performClick();
        AboutUsActivity about = Screens.next(main, AboutUsActivity.class);
        // The about screen puts the installed version name 1.0 into version_format.
        Screens.awaitText(about.getWindow().getDecorView(), about.getString(R.string.version_format, "1.0"));
        // The website row opens LoginWebActivity with the official_website string as its url
        // extra.
        LoginWebActivity web = Screens.nextAfter(about, R.id.tv_website, LoginWebActivity.class);
        assertEquals(about.getString(R.string.official_website), web.getIntent().getStringExtra("url"));
    }
}
