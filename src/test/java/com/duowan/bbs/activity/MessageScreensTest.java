/*
 * Checks two screens that each open with 15 adapter rows while the loading view stays visible. The
 * blacklist screen is reached from the privacy settings row, and the at-messages screen is started
 * from it through AtMessageActivity.launch. Each screen is built from the intent its predecessor
 * recorded as started.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /** The screens have no server request yet: they hold their sample rows behind the loading view. */
    private static void assertLoadingWithSampleRows(Activity screen) {
        BaseListAdapter rows = (BaseListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
        // Both screens must hold exactly 15 data rows even though their loading view is still
        // showing.
        assertEquals(15, rows.getDataCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.load_view).getVisibility());
    }

    @Test
    public void atMessagesAndBlacklistOpenWithWhatTheirCodeShows() {
        SettingPrivacyActivity privacy = Robolectric.setupActivity(SettingPrivacyActivity.class);
        privacy.findViewById(R.id.rl_blacklist).performClick();
        Intent intent = shadowOf(privacy).getNextStartedActivity();
        BlackistActivity blacklist = Robolectric.buildActivity(BlackistActivity.class, intent).setup().get();
        assertLoadingWithSampleRows(blacklist);

        // launch is given the blacklist screen as its starting context, so the started intent is
        // read from that screen's shadow.
        AtMessageActivity.launch(blacklist);
        intent = shadowOf(blacklist).getNextStartedActivity();
        assertLoadingWithSampleRows(Robolectric.buildActivity(AtMessageActivity.class, intent).setup().get());
    }
}
