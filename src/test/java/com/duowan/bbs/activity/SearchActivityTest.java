/*
 * Signs in, searches threads, switches to the user tab, searches users and follows the user found.
 * Results arrive asynchronously, so each step waits on the window's shown text before going on.
 * The follow passes when the toast equals the attention_success string.
 */
package com.duowan.bbs.activity;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.duowan.bbs.activity.ForumScreens.latestToast;
import static com.duowan.bbs.activity.ForumScreens.shown;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchesThreadsAndUsersAndFollowsAUser() throws Exception {
        ForumScreens.signIn();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        search.setText("卡组");
        // Fires the field's editor action with IME_ACTION_SEARCH, as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(activity).contains("天梯上传说的快攻卡组"));

        activity.findViewById(R.id.fl_search_user_tab).performClick();
        // Runs the tab click's queued main-looper work so the next search is made on the user tab.
        shadowOf(Looper.getMainLooper()).idle();
        search.setText("老王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(activity).contains("炉边老王"));
        View follow = activity.findViewById(R.id.tv_follow);
        follow.performClick();
        // Waits for any toast first, then compares, so a failure reports the toast actually shown
        // rather than a timeout.
        waitFor(() -> latestToast() != null);
        assertEquals(activity.getString(R.string.attention_success), latestToast());
    }
}
