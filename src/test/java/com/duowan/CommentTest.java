/*
 * Robolectric tests for article comments, each starting from the main screen through the Screens
 * helpers. They cover listing comments with replies, the login redirect for a logged-out user,
 * posting, liking and the full reply list. openArticle opens one known article and waits for a
 * known comment. holding finds the enclosing view of a given class around a text. Posted texts
 * carry System.nanoTime so that each run looks for its own comment.
 */
package com.duowan;


import android.view.View;
import android.widget.TextView;

import com.duowan.dwcr.R;
import com.duowan.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A 3000dp-tall screen is configured for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class CommentTest {

    /**
     * Waits for a known comment, so the comment list has loaded before the caller continues.
     */
    private static NewsDetailActivity openArticle(MainActivity main) throws Exception {
        Screens.click(main.getWindow().getDecorView(), "新版本上线：新卡牌与新竞技场");
        NewsDetailActivity article = Screens.next(main, NewsDetailActivity.class);
        Screens.awaitText(article.getWindow().getDecorView(), "终于更新了！");
        return article;
    }

    /** The view of the given type that holds the text. */
    private static <T extends View> T holding(View root, String text, Class<T> type) throws Exception {
        // Starts at the view holding the text and walks up through its parents until one is of the
        // requested type.
        View view = Screens.awaitText(root, text);
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return type.cast(view);
    }

    /**
     * Types into the comment box and presses send. Callers open the box first, by tapping the
     * comment field or a comment.
     */
    private static void write(NewsDetailActivity article, String text) {
        ((TextView) article.findViewById(R.id.comment_box_edit)).setText(text);
        article.findViewById(R.id.comment_box_send).performClick();
    }

    @Test
    public void anArticleShowsItsCommentsWithTheirReplies() throws Exception {
        NewsDetailActivity article = openArticle(Screens.start());
        // A reply text on the article page shows that replies are listed with their comment.
        Screens.awaitText(article.getWindow().getDecorView(), "同感");
    }

    @Test
    public void writingACommentLoggedOutOpensTheLoginScreen() throws Exception {
        MainActivity main = Screens.start();
        NewsDetailActivity article = openArticle(main);
        article.findViewById(R.id.news_comment_edit).performClick();
        // Passes only if the article launches LoginActivity.
        Screens.next(article, LoginActivity.class);
    }

    @Test
    public void aCommentPostedLoggedInIsListedAndComesBackOnTheNextRead() throws Exception {
        MainActivity main = Screens.start();
        Screens.login(main);
        Screens.tab(main, R.id.main_tab_news);
        NewsDetailActivity article = openArticle(main);
        article.findViewById(R.id.news_comment_edit).performClick();
        String text = "评论" + System.nanoTime();
        write(article, text);
        Screens.awaitText(article.getWindow().getDecorView(), text);

        // The text must appear again on a freshly opened article screen, not just the one it was
        // posted from.
        Screens.awaitText(openArticle(main).getWindow().getDecorView(), text);
    }

    @Test
    public void aLikeAddsToTheCommentsVotes() throws Exception {
        NewsDetailActivity article = openArticle(Screens.start());
        View page = article.getWindow().getDecorView();
        TextView votes = (TextView) holding(page, "终于更新了！", CommentItemView.class).findViewById(R.id.news_comment_zan_num);
        // The count is read before the click, so the check can expect exactly one more.
        int before = Integer.parseInt(votes.getText().toString());
        votes.performClick();
        // The row is looked up again inside the wait, so a rebuilt row is still found.
        Screens.await(() -> ((TextView) holding(page, "终于更新了！", CommentItemView.class)
                .findViewById(R.id.news_comment_zan_num)).getText().toString().equals(String.valueOf(before + 1)));
    }

    @Test
    public void allTheRepliesOfACommentOpenOnTheirOwnScreen() throws Exception {
        MainActivity main = Screens.start();
        Screens.login(main);
        Screens.tab(main, R.id.main_tab_news);
        NewsDetailActivity article = openArticle(main);
        String text = "回复" + System.nanoTime();
        View page = article.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            // Tapping the comment before writing makes the text a reply to it.
            holding(page, "终于更新了！", CommentItemView.class).performClick();
            write(article, text + i);
            Screens.await(() -> Screens.texts(page).contains(text));
            // One second of idling separates the posts.
            Screens.idle(java.time.Duration.ofSeconds(1));
        }
        // After three replies, the all-replies link must become visible on the comment row.
        Screens.await(() -> holding(page, "终于更新了！", NewsDetailCommentItemView.class)
                .findViewById(R.id.news_all_reply).getVisibility() == View.VISIBLE);
        holding(page, "终于更新了！", NewsDetailCommentItemView.class).findViewById(R.id.news_all_reply).performClick();
        CommentActivity replies = Screens.next(article, CommentActivity.class);
        for (int i = 0; i < 3; i++) {
            Screens.awaitText(replies.getWindow().getDecorView(), text + i);
        }
        // The reply screen lists the new replies together with the existing one.
        Screens.awaitText(replies.getWindow().getDecorView(), "同感");
    }
}
