/*
 * Robolectric test driving CardActivity against StandInServer. The generate button is pressed
 * first with no cards chosen, and again after the first phase is chosen.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Choosing the cards for the deck recommender: fewer than 8 are refused, 8 or more are kept. */
@RunWith(RobolectricTestRunner.class)
public class CardDeckChoiceTest {

    @Test
    public void fewerThanEightCardsAreRefused() throws Exception {
        StandInServer.start();
        CardActivity activity = Robolectric.setupActivity(CardActivity.class);
        ViewGroup phases = (ViewGroup) activity.findViewById(R.id.phase_view);
        // Polls for the phase list: up to 250 rounds of running main-looper tasks and sleeping 20
        // ms, about 5 seconds, stopping once a phase view exists.
        for (int i = 0; i < 250 && phases.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        activity.findViewById(R.id.generate_card_group).performClick();
        // The refusal appears as a popup window, and the activity stays open.
        PopupWindow refusal = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(refusal.isShowing());
        assertEquals("你选择的卡牌太少，暂无合适的推荐卡组",
                ((TextView) refusal.getContentView().findViewById(R.id.tv_dialog_message)).getText().toString());
        assertFalse(activity.isFinishing());

        phases.getChildAt(0).performClick(); // the first phase holds 8 cards
        activity.findViewById(R.id.generate_card_group).performClick();
        // With enough cards chosen, the activity finishes and saves the chosen ids as a JSON array
        // under checked_cards.
        assertTrue(activity.isFinishing());
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\"]", PrefsHelper.getString("checked_cards"));
    }
}
