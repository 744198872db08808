/*
 * Walks the forum's private messages. It signs out, starts the app, opens UserMessagesActivity,
 * signs in, and waits for the dialog list. Robolectric does not launch the activities that screens
 * start, so each next screen (chat, chat detail) is built from the intent that the shadow
 * recorded. The chat sends a message and must show it and empty the input. Reloading the message
 * fragment must then show the new text in the dialog list. Last, the chat detail's user row must
 * start the user centre for the partner with uid 3.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumScreens.texts;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void opensAChatFromTheDialogListAndSendsAMessage() throws Exception {
        ForumScreens.signOut();
        ForumScreens.start();
        // visible() attaches the window, so the list's rows are laid out and their views can be
        // found and clicked.
        UserMessagesActivity messages = Robolectric.buildActivity(UserMessagesActivity.class).setup().visible().get();
        ForumScreens.signIn();
        RecyclerView dialogs = (RecyclerView) messages.findViewById(R.id.recycler_view);
        waitFor(() -> texts(dialogs).contains("周末一起开黑？"));
        // Row 0 is the notices row, so position 1 is the first dialog.
        dialogs.findViewHolderForAdapterPosition(1).itemView.performClick(); // the dialog below the notices row

        // The chat is built from the intent the tap recorded, so it gets the extras the message
        // list set.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(messages).getNextStartedActivity())
                .setup().visible().get();
        RecyclerView talk = (RecyclerView) chat.findViewById(R.id.recycler_view);
        waitFor(() -> texts(talk).contains("周末一起开黑？"));
        ((EditText) chat.findViewById(R.id.et_chat)).setText("好啊，晚上八点");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> texts(talk).contains("好啊，晚上八点"));
        // The input is emptied after the send, so the empty string here means the send went
        // through.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());

        ((MessageFragment) messages.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).loadData(0, false);
        waitFor(() -> texts(dialogs).contains("好啊，晚上八点")); // the server kept it

        // the chat's detail screen opens the partner's user centre
        chat.findViewById(R.id.iv_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        detail.findViewById(R.id.rl_user).performClick();
        // getIntExtra falls back to 0 when the extra is missing, so a missing uid fails this check
        // as well.
        assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("com.duowan.bbs.UID", 0)); // 炉边老王
    }
}
