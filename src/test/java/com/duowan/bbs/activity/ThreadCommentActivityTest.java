/*
 * Walks the comment flow end to end: it signs in, opens thread 2, taps a post's comment button,
 * builds the comment screen from the intent that tap recorded, and waits for an existing comment
 * to appear. It then checks that sending an empty box opens no dialog, and that a typed comment
 * shows up in the same list.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.duowan.bbs.activity.ForumScreens.texts;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadCommentActivityTest {

    @Test
    public void commentsOnAPost() throws Exception {
        ForumScreens.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("com.duowan.bbs.TID", 2);
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        RecyclerView posts = (RecyclerView) thread.findViewById(R.id.thread_recycler_view);
        // More than one child must be laid out before the button lookup, because findViewById on
        // the list returns the first matching comment button anywhere in its rows.
        waitFor(() -> posts.getChildCount() > 1);
        posts.findViewById(R.id.post_button_comment).performClick();
        // Under Robolectric the click only records the intent; the comment screen is built by hand
        // from it below.
        Intent comments = shadowOf(thread).getNextStartedActivity();
        assertEquals(ThreadCommentActivity.class.getName(), comments.getComponent().getClassName());

        ThreadCommentActivity activity = Robolectric.buildActivity(ThreadCommentActivity.class, comments).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.thread_comment_recycler_view);
        waitFor(() -> texts(list).contains("说得好"));
        EditText box = (EditText) activity.findViewById(R.id.et_comment);
        // The send action fires with the box still empty.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND); // a blank comment is not sent
        // Committing pending fragment transactions first means the null check would also catch a
        // dialog that is queued but not yet added.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        box.setText("坦克确实稳");
        // The button path is used here, unlike the keyboard send action above, so both ways of
        // sending get exercised.
        activity.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> texts(list).contains("坦克确实稳"));
    }
}
