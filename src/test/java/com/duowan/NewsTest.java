/*
 * Robolectric tests of the news tab and the screens it opens: channel lists and their next pages,
 * a row's click after rebinding, the carousel, article pages with their tags, picture sets and
 * search. Each test starts past the splash through Screens.start() and waits for texts from the
 * servers that StandInServer runs. centreColour draws a view into a bitmap so a test can check the
 * colour a picture paints.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.api.comm.NewsModel;
import com.duowan.dwcr.R;
import com.duowan.login.LoginWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsTest {

    /**
     * Native graphics make the drawn bitmap hold the picture's real pixels, which centreColour
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachNewsChannelListsItsOwnNews() throws Exception {
        MainActivity main = Screens.start();
        View screen = main.getWindow().getDecorView();
        View item = Screens.awaitText(screen, "新版本上线：新卡牌与新竞技场");
        // Climbs from the title's text view to the row the RecyclerView holds, so the row's cover
        // can be looked up.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        // its cover paints the news stand-in's picture (orange) once Fresco's fade-in is over
        View cover = item.findViewById(R.id.news_info_cover);
        Screens.await(() -> centreColour(cover) == 0xFFFB8C00);
        // Clicking the second channel's title moves the pager to index 1, whose own list loads a
        // different title.
        Screens.click(screen, "攻略");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        Screens.awaitText(pager.getChildAt(1), "进阶：卡组搭配思路");
    }

    @Test
    public void pullingUpToAChannelsLastPageAddsItToTheList() throws Exception {
        MainActivity main = Screens.start();
        View screen = main.getWindow().getDecorView();
        Screens.awaitText(screen, "平衡性调整公告");
        // The pager's first child is the first channel's page, and its recycler view receives the
        // touches directly.
        RecyclerView list = (RecyclerView) ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0)
                .findViewById(R.id.recycler_view);
        long now = SystemClock.uptimeMillis();
        // Down at y 600, move to y 300, up at y 300 over 200 ms: a 300-pixel pull up the list that
        // asks for the channel's next page.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 300, 0));
        Screens.awaitText(screen, "周末比赛回顾");
        // The first page's title is still listed, so the next page was appended rather than
        // replacing the list.
        assertTrue(Screens.texts(screen).contains("平衡性调整公告"));
    }

    @Test
    public void aRowReboundToNewsWithoutAShowTypeOpensThatNews() throws Exception {
        MainActivity main = Screens.start();
        // The row is bound first to news with a showType and then to news without one; the click
        // must follow the second binding, so the started intent carries id 2.
        NewsItemView row = new NewsItemView(main);
        NewsModel article = new NewsModel();
        article.id = "1";
        article.showType = "图文";
        row.bind(main, article, false);
        NewsModel plain = new NewsModel();
        plain.id = "2";
        row.bind(main, plain, true);
        row.performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void theCarouselATagLinkAndAPictureSetOpenTheirScreens() throws Exception {
        MainActivity main = Screens.start();
        View screen = main.getWindow().getDecorView();
        Screens.click(screen, "卡组推荐");
        // The carousel entry starts LoginWebActivity, and the intent's URI form contains
        // cards.html.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.toUri(0).contains("cards.html"));

        Screens.click(screen, "玩家作品图集");
        GalleryActivity gallery = Screens.next(main, GalleryActivity.class);
        Screens.awaitText(gallery.getWindow().getDecorView(), "骑士");
    }

    @Test
    public void anArticleShowsItsContentAndItsTagsListTheirNews() throws Exception {
        MainActivity main = Screens.start();
        Screens.click(main.getWindow().getDecorView(), "新版本上线：新卡牌与新竞技场");
        NewsDetailActivity article = Screens.next(main, NewsDetailActivity.class);
        View page = article.getWindow().getDecorView();
        Screens.await(() -> Screens.texts(page).contains("本次更新加入两张新卡牌"));
        // A tag on the article page opens NewsTagActivity, titled with that tag and listing its
        // news.
        Screens.click(page, "新闻");

        NewsTagActivity tag = Screens.next(article, NewsTagActivity.class);
        Screens.awaitText(tag.getWindow().getDecorView(), "周末比赛回顾");
        assertEquals("新闻", ((android.widget.TextView) tag.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aPictureSetPagesThroughItsPicturesWithItsCommentCount() throws Exception {
        MainActivity main = Screens.start();
        Screens.click(main.getWindow().getDecorView(), "玩家作品图集");
        GalleryActivity gallery = Screens.next(main, GalleryActivity.class);
        View page = gallery.getWindow().getDecorView();
        // The gallery opens on picture 1 of 3 with a comment count of 0; item 2 is the third
        // picture, whose counter reads 3/3.
        Screens.awaitText(page, "1/3");
        Screens.awaitText(page, "0");
        ((ViewPager) gallery.findViewById(R.id.image_gallery_view_pager)).setCurrentItem(2);
        Screens.awaitText(page, "巨人");
        Screens.awaitText(page, "3/3");
    }

    @Test
    public void searchOpensTheSearchScreenOnTheTabsKind() throws Exception {
        MainActivity main = Screens.start();
        Screens.tab(main, R.id.main_tab_video);
        // The video tab's fragment is found by its tag video_tag; its search icon must start
        // SearchActivity with searchType 1, not getIntExtra's default of 0.
        View video = main.getSupportFragmentManager().findFragmentByTag("video_tag").getView();
        video.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("searchType", 0));
    }

    /** The colour that the view paints at its centre. */
    private static int centreColour(View view) {
        // A fresh ARGB bitmap of the view's size is drawn and read at the integer middle, e.g.
        // 300×200 gives (150, 100); the view must be laid out, as createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
