/*
 * Exercises ThreadActivity: reading a thread, replying with a picture, the empty and signed-out
 * reply paths, liking, favouriting, reporting and editing a post. open builds the screen for a
 * thread id and waits until posts are loaded and laid out. The activity and posts fields it sets
 * are what reply, headerMenu and adapter act on, so each test must call open before those. Tests
 * that need a user sign in before opening.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadAdapter;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.duowan.bbs.activity.ForumScreens.latestToast;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private ThreadActivity activity;
    private RecyclerView posts;

    @Before
    public void start() throws Exception {
        // Runs before every test so thread requests have a server to answer, whether or not the
        // test signs in.
        ForumScreens.start();
    }

    private void open(int tid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("com.duowan.bbs.TID", tid);
        activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        posts = (RecyclerView) activity.findViewById(R.id.thread_recycler_view);
        waitFor(() -> {
            // Until the first response the adapter can be missing, so a NullPointerException means
            // not loaded yet. More than two items and more than one child view mean posts are
            // loaded and laid out, which headerMenu and the post_likes lookups need.
            try {
                return posts.getAdapter().getItemCount() > 2 && posts.getChildCount() > 1;
            } catch (NullPointerException postsNotLoadedYet) {
                return false;
            }
        });
    }

    private ThreadAdapter adapter() {
        return (ThreadAdapter) posts.getAdapter();
    }

    private void reply(String text) {
        ((EditText) activity.findViewById(R.id.et_comment)).setText(text);
        // The reply goes through the comment button as a user's would, so the screen's checks for
        // empty text and for a signed-out user apply.
        activity.findViewById(R.id.btn_comment).performClick();
    }

    /** Opens the header's more menu and picks an entry of it. */
    private void headerMenu(int entry) {
        posts.findViewById(R.id.post_button_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void readsAThreadWithItsPosts() throws Exception {
        open(2);
        assertTrue(ForumScreens.texts(posts).contains("新版本上单英雄推荐"));
        assertTrue(adapter().getPost(2).message.contains("前期别浪"));
    }

    @Test
    public void repliesWithAPicture() throws Exception {
        ForumScreens.signIn();
        open(2);
        // The count before replying is the baseline; the reply has appeared once the adapter grows
        // past it.
        int before = adapter().getItemCount();
        activity.findViewById(R.id.iv_add_pic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(picture().getPath(), false));
        // Skips the picker screen and delivers its result directly under the same "selected_pic"
        // key, with one image written by picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_pic", picked));

        reply("附图一张");
        waitFor(() -> adapter().getItemCount() > before);
        assertEquals("回复成功", latestToast());
        ThreadAdapter adapter = adapter();
        // The new reply is read at the second-to-last position. It must contain the text and
        // exactly one attachment.
        assertTrue(adapter.getPost(adapter.getItemCount() - 2).message.contains("附图一张"));
        assertEquals(1, adapter.getPost(adapter.getItemCount() - 2).attachments.size());
    }

    @Test
    public void anEmptyReplyGetsTheScreensMessage() throws Exception {
        ForumScreens.signIn();
        open(1);
        // Whitespace-only text is treated as empty, so the screen's own message appears.
        reply("   ");
        waitFor(() -> latestToast() != null);
        assertEquals("抱歉，您尚未输入内容", latestToast());
    }

    @Test
    public void aLoggedOutReplyOpensTheLoginScreen() throws Exception {
        ForumScreens.signOut();
        open(3);
        reply("路过");
        // Signed out, the click starts LoginActivity immediately, so no wait is needed.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likesAThread() throws Exception {
        ForumScreens.signIn();
        open(3);
        // The first post_likes view under the list is the header's like button. It starts
        // unselected, and one like must make it read 1.
        assertFalse(posts.findViewById(R.id.post_likes).isSelected());
        posts.findViewById(R.id.post_likes).performClick();
        waitFor(() -> posts.findViewById(R.id.post_likes).isSelected());
        assertEquals("1", ((TextView) posts.findViewById(R.id.post_likes)).getText().toString());
    }

    @Test
    public void favouritesAThreadAndFindsItInTheFavourites() throws Exception {
        ForumScreens.signIn();
        open(3);
        View collect = activity.findViewById(R.id.thread_toolbar_collect);
        assertFalse(collect.isSelected());
        collect.performClick();
        waitFor(collect::isSelected);
        assertEquals("收藏成功", latestToast());

        // A separately built favourites screen must fetch from the server and list the thread just
        // favourited.
        UserCollectionsActivity favourites = Robolectric.buildActivity(UserCollectionsActivity.class).setup().get();
        waitFor(() -> ForumScreens.shown(favourites).contains("天梯上传说的快攻卡组"));
    }

    @Test
    public void reportsAPost() throws Exception {
        ForumScreens.signIn();
        open(3);
        headerMenu(R.id.report);
        // Runs the menu click's queued work so the dialog is attached under the report_dialog tag
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("report_dialog");
        report.getView().findViewById(R.id.btn_report).performClick();
        waitFor(() -> "举报成功".equals(latestToast()));
    }

    @Test
    public void editsOwnPost() throws Exception {
        ForumScreens.signIn();
        open(2);
        headerMenu(R.id.edit);
        // Edit starts ComposeThreadActivity, whose content fills in asynchronously with the post's
        // text, hence the wait before replacing it.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        ComposeThreadActivity compose = Robolectric.buildActivity(ComposeThreadActivity.class, edit).setup().get();
        EditText content = (EditText) compose.findViewById(R.id.et_thread_content);
        waitFor(() -> content.getText().toString().contains("坦克英雄"));
        content.setText("改过的内容：上单推荐坦克英雄。");
        compose.findViewById(R.id.tv_compose).performClick();
        waitFor(compose::isFinishing);

        // Hands back the compose screen's own result code and intent; the thread screen must then
        // show the edited text at index 1.
        shadowOf(activity).receiveResult(edit, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        waitFor(() -> adapter().getPost(1).message.startsWith("改过的内容"));
    }

    private static File picture() throws Exception {
        // Writes a 64 by 48 solid red JPEG at quality 90 to the cache directory. Each call
        // overwrites the same file, and its path becomes the picked image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reply.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
