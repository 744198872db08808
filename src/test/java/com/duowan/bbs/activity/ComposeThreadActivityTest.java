/*
 * Drives thread composition end to end. It signs in, opens the forum screen for fid 3 and follows
 * its compose button into ComposeThreadActivity. Each next screen is built from the intent its
 * predecessor recorded as started, and results return through receiveResult, so the steps must run
 * in this order. Posting is expected to be refused until a thread type is chosen on the wheel.
 * After that, the new thread must open with the picked friend's mention in its post.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadAdapter;
import com.duowan.bbs.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.duowan.bbs.activity.ForumScreens.latestToast;
import static com.duowan.bbs.activity.ForumScreens.texts;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComposeThreadActivityTest {

    @Test
    public void startsAThreadWithATypeAndAnAtFriend() throws Exception {
        ForumScreens.signIn();
        Intent forumIntent = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("com.duowan.bbs.FID", 3);
        AttentionActivity forum = Robolectric.buildActivity(AttentionActivity.class, forumIntent).setup().get();
        // The forum list loads off the main thread, so waitFor idles the looper until a known
        // thread title shows before compose is clicked.
        waitFor(() -> texts(forum.findViewById(R.id.attention_recycler_view)).contains("天梯上传说的快攻卡组"));
        forum.findViewById(R.id.attention_compose).performClick();
        ComposeThreadActivity compose = Robolectric.buildActivity(ComposeThreadActivity.class, shadowOf(forum).getNextStartedActivity()).setup().get();

        ((EditText) compose.findViewById(R.id.et_thread_title)).setText("求一套快攻卡组");
        ((EditText) compose.findViewById(R.id.et_thread_content)).setText("大家帮忙看看 ");
        compose.findViewById(R.id.iv_at).performClick();
        Intent at = shadowOf(compose).getNextStartedActivity();
        SelectFriendActivity friends = Robolectric.buildActivity(SelectFriendActivity.class, at).setup().get();
        RecyclerView friendList = (RecyclerView) friends.findViewById(R.id.recycler_view);
        waitFor(() -> texts(friendList).contains("炉边老王"));
        ForumScreens.clickRow(friendList, "炉边老王");
        // Returns the picker's result intent to the compose screen as if the picker had finished
        // with RESULT_OK. The mention checked at the end comes from this step.
        shadowOf(compose).receiveResult(at, Activity.RESULT_OK, shadowOf(friends).getResultIntent());

        // this forum asks for a type
        compose.findViewById(R.id.tv_compose).performClick();
        // Without a type, posting only raises this toast and leaves the screen open, which is why
        // the wheel steps follow.
        assertEquals("请选择主题分类", latestToast());
        compose.findViewById(R.id.tv_select_type).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WheelView wheel = (WheelView) compose.findViewById(R.id.wheel_view);
        wheel.scrollTo(0, wheel.getChildAt(0).getHeight() / 5); // the wheel's first type, 卡组, below the prompt
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        compose.findViewById(R.id.tv_complete).performClick();
        assertEquals("卡组", ((TextView) compose.findViewById(R.id.tv_select_type)).getText().toString());
        compose.findViewById(R.id.tv_compose).performClick();
        // Posting finishes asynchronously; the screen finishing marks success, and its next
        // started activity is then the new thread.
        waitFor(compose::isFinishing);

        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, shadowOf(compose).getNextStartedActivity()).setup().get();
        RecyclerView posts = (RecyclerView) thread.findViewById(R.id.thread_recycler_view);
        waitFor(() -> texts(posts).contains("求一套快攻卡组"));
        // Index 1 is the post the test reads as the thread's opening post; the edit test in
        // ThreadActivityTest reads the same index.
        assertTrue(((ThreadAdapter) posts.getAdapter()).getPost(1).message.contains("@炉边老王"));
    }
}
