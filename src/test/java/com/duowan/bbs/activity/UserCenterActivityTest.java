/*
 * Drives the user centre after signing in. Each test starts from the centre opened with UID 0, and
 * follows its rows to the screens they start. One test checks the fans, followings, threads and
 * replies lists, following the user with UID 1 on the way. The other edits the signature and
 * avatar and waits for the centre to show the new signature. The centre field is shared by every
 * step, and follow depends on each click's intent being consumed right after that click.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.duowan.bbs.activity.ForumScreens.shown;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Built afresh before each test; later checks read it again after other screens have changed
     * its data.
     */
    private UserCenterActivity centre;

    @Before
    public void openOwnCentre() throws Exception {
        ForumScreens.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("com.duowan.bbs.UID", 0);
        centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // The name shown in the centre means its profile request has been answered before any row
        // is tapped.
        waitFor(() -> shown(centre).contains("召唤师小明"));
    }

    /** Opens the screen that a row of the centre starts. */
    private Activity follow(int row) {
        centre.findViewById(row).performClick();
        // getNextStartedActivity removes the oldest recorded intent, so a click that started
        // nothing would hand back a stale or null intent here.
        Intent next = shadowOf(centre).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsFansFollowingsThreadsAndReplies() throws Exception {
        Activity fans = follow(R.id.rl_my_fans);
        waitFor(() -> shown(fans).contains("炉边老王"));
        // The UID 1 centre is a second screen opened directly, since the follow button belongs to
        // another user's centre.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("com.duowan.bbs.UID", 1);
        UserCenterActivity editor = Robolectric.buildActivity(UserCenterActivity.class, other).setup().get();
        waitFor(() -> shown(editor).contains("多玩小编"));
        editor.findViewById(R.id.btn_follow).performClick();
        // The button text turning into un_follow shows the follow request came back; only then can
        // the followings list contain this user.
        waitFor(() -> editor.getString(R.string.un_follow).contentEquals(((TextView) editor.findViewById(R.id.btn_follow)).getText()));
        Activity followings = follow(R.id.rl_my_followers);
        waitFor(() -> shown(followings).contains("多玩小编"));

        // The threads screen holds a replies tab, so one activity serves both lists.
        Activity threads = follow(R.id.rl_my_posts);
        waitFor(() -> shown(threads).contains("新版本上单英雄推荐"));
        threads.findViewById(R.id.fl_replies_tab).performClick();
        waitFor(() -> shown(threads).contains("收到，支持小编"));
    }

    @Test
    public void editsSignatureAndAvatar() throws Exception {
        // The signature is typed before the avatar is picked, and the save step sends both.
        Activity edit = follow(R.id.btn_edit);
        ((EditText) edit.findViewById(R.id.et_signture)).setText("上单专精");
        edit.findViewById(R.id.fl_avatar).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(picture().getPath(), false));
        // The picker's answer is delivered straight to the edit screen as a selected_pic list
        // holding one ImageItem for the saved file.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_pic", picked));
        edit.findViewById(R.id.tv_save).performClick();
        // Saving finishes the edit screen, and the centre is checked only after that.
        waitFor(edit::isFinishing);
        waitFor(() -> "上单专精".contentEquals(((TextView) centre.findViewById(R.id.tv_signature)).getText()));
    }

    /**
     * Writes a 48 by 48 solid blue JPEG at quality 90 to avatar.jpg in the cache directory; it
     * overwrites the file on each call and returns it for the picker result.
     */
    private static File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
