/*
 * Opens AttentionActivity for a forum whose id is passed as the "com.duowan.bbs.FID" extra, and
 * checks it against StandInServer's data using the ForumScreens helpers. One test reads forum 2's
 * title and threads, then picks a type in the filter popup and waits for the list to narrow to one
 * other thread. The other test runs under AppContext, signed in. It follows forum 4, signs in for
 * the day, and checks that the sign-in button turns disabled with the signed text. A second screen
 * for the same forum must show that state from the start.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.duowan.bbs.activity.ForumScreens.texts;
import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    /**
     * The activity is built and taken through setup, so it has started loading when returned; its
     * content still arrives later and must be waited for.
     */
    private AttentionActivity open(int fid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("com.duowan.bbs.FID", fid);
        return Robolectric.buildActivity(AttentionActivity.class, intent).setup().get();
    }

    @Test
    public void browsesAForumsThreadsAndFiltersThemByType() throws Exception {
        ForumScreens.start();
        AttentionActivity activity = open(2);
        RecyclerView threads = (RecyclerView) activity.findViewById(R.id.attention_recycler_view);
        waitFor(() -> texts(threads).contains("新版本上单英雄推荐"));
        assertEquals("英雄联盟", ((TextView) activity.findViewById(R.id.attention_toolbar_title)).getText().toString());

        activity.findViewById(R.id.attention_filter_more).performClick();
        // The filter choices open in a popup window, taken as the application's latest one.
        View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ForumScreens.click(filters, "讨论");
        // Filtering by "讨论" must leave exactly one item, and the thread shown before must be gone,
        // so a list that is only reloaded does not pass.
        waitFor(() -> threads.getAdapter().getItemCount() == 1 && !texts(threads).contains("新版本上单英雄推荐"));
    }

    /** Following and signing in sit in the forum header of the forum app (AppContext), which the news app hides. */
    @Test
    @Config(application = AppContext.class)
    public void followsAForumAndSignsInForTheDay() throws Exception {
        ForumScreens.signIn();
        AttentionActivity activity = open(4);
        View follow = activity.findViewById(R.id.attention_header_attention);
        // The follow button appears only once the header's data is in, so it is polled before the
        // click.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        View sign = activity.findViewById(R.id.attention_header_sign);
        // isShown also needs every parent to be visible, so this waits until the whole header is
        // shown, not just the button.
        waitFor(() -> sign.isShown());
        sign.performClick();
        TextView signText = (TextView) activity.findViewById(R.id.attention_header_sign_text);
        // The button is disabled once the sign-in is done, which is the signal that the signed
        // text is set.
        waitFor(() -> !sign.isEnabled());
        assertEquals(activity.getString(R.string.attention_header_signed), signText.getText().toString());

        // reopened the same day, the forum shows the day's sign-in
        AttentionActivity again = open(4);
        View signAgain = again.findViewById(R.id.attention_header_sign);
        waitFor(() -> signAgain.isShown());
        assertEquals(activity.getString(R.string.attention_header_signed),
                ((TextView) again.findViewById(R.id.attention_header_sign_text)).getText().toString());
        // A fresh screen shows the button already disabled, so the sign-in state comes from the
        // server's answer, not from the first screen.
        assertEquals(false, signAgain.isEnabled());
    }
}
