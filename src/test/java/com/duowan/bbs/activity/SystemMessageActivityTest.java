/*
 * Signs in and opens the message list, whose first row must be the system messages. On the notices
 * screen it finds the row whose content holds a friend request. It invokes the clickable span at
 * the accept phrase and waits for the toast confirming the friend was added.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumScreens.latestToast;
import static com.duowan.bbs.activity.ForumScreens.texts;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @Test
    public void readsTheNoticesAndAcceptsAFriendRequest() throws Exception {
        ForumScreens.signIn();
        UserMessagesActivity messages = Robolectric.buildActivity(UserMessagesActivity.class).setup().visible().get();
        RecyclerView dialogs = (RecyclerView) messages.findViewById(R.id.recycler_view);
        waitFor(() -> texts(dialogs).contains("系统消息"));
        // Position 0 is clicked as the system-message row; only the wait above backs this.
        dialogs.findViewHolderForAdapterPosition(0).itemView.performClick();

        SystemMessageActivity notices = Robolectric.buildActivity(SystemMessageActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).contains("请求加您为好友"));
        TextView request = null;
        // Scans attached rows until one's content holds the request text. The wait above ensures
        // such a row is attached, so the loop stops within the children.
        for (int i = 0; request == null; i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
            request = content.getText().toString().contains("请求加您为好友") ? content : null;
        }
        Spanned text = (Spanned) request.getText();
        int accept = text.toString().indexOf("批准申请");
        // Finds the span under the accept phrase's first character and calls onClick directly, as
        // a tap on that link would.
        text.getSpans(accept, accept + 1, ClickableSpan.class)[0].onClick(request);
        waitFor(() -> "已添加为好友".equals(latestToast()));
    }
}
