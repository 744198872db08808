/*
 * Runs the whole recommender flow from the main screen: choose every card, generate, and expect
 * the recommended deck and its card count back on the main screen.
 */
package com.duowan;

import com.duowan.dwcr.R;
import com.duowan.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A screen height of 1600dp is configured for this run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CardTest {

    @Test
    public void theCardsChosenGetTheirRecommendedDecks() throws Exception {
        PrefsHelper.remove("checked_cards"); // no cards chosen yet
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_recommender);
        Screens.click(main.getWindow().getDecorView(), main.getString(R.string.card_add));
        CardActivity cards = Screens.next(main, CardActivity.class);
        // The phase label shows the card list has loaded before select-all is pressed.
        Screens.awaitText(cards.getWindow().getDecorView(), "3阶");
        cards.findViewById(R.id.check_all_cards_btn).performClick();
        cards.findViewById(R.id.generate_card_group).performClick();
        Screens.await(cards::isFinishing);

        Screens.awaitText(main.getWindow().getDecorView(), "野猪速攻");
        Screens.awaitText(main.getWindow().getDecorView(), "12张");
    }
}
