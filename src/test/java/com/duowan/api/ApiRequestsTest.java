/*
 * Calls ApiRequests against StandInServer and checks the events that arrive on EventBus's default
 * bus. The test registers itself in setUp, and onEvent collects every event into one list. await
 * polls that list for an event of a given type. Tests run in steps: an answer's fields (next page,
 * session id, content key, new comment id) feed the next request. This covers news paging, article
 * detail, posting and reading comments and replies, likes, the update check and recommended decks.
 */
package com.duowan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.duowan.api.comm.Comment;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetCommentReplyEvent;
import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.api.event.GetNewsListEvent;
import com.duowan.api.event.GetRecommendedGroupEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The news and card jobs through ApiRequests and the events that the screens receive. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * This list is filled by onEvent and drained by await; an event stays in it until an await of
     * its type takes it.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With greenrobot EventBus, a method named onEvent that takes Object receives every event
     * posted on the default bus, not only the API's events.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * Each round idles the main looper so that queued deliveries run, then looks for an event of
     * the type asked for. Up to 500 rounds with 20 ms sleeps give about ten seconds of sleeping
     * before the test fails. The match is removed, so two loadComments calls in a row each get
     * their own GetCommentEvent.
     */
    private <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    // Removing the element during the for-each loop is harmless here, because the
                    // method returns at once and the iterator is never advanced again.
                    events.remove(event);
                    return type.cast(event);
                }
            }
            Thread.sleep(20);
        }
        fail("no " + type.getSimpleName());
        // This line is never reached, because fail throws; it is there only for the compiler.
        return null;
    }

    /**
     * The ids keep the list's order, so the asserts below check the order as well as the members.
     */
    private static List<String> ids(List<NewsModel> news) {
        List<String> ids = new ArrayList<>();
        for (NewsModel model : news) {
            ids.add(model.id);
        }
        return ids;
    }

    @Test
    public void newsListPageThenTheNextPage() throws Exception {
        ApiRequests.loadNewsList("cr", 1, false);
        GetNewsListEvent first = await(GetNewsListEvent.class);
        assertTrue(first.isSuccess());
        assertEquals(Arrays.asList("1001", "1002", "2001"), ids(first.rsp.data.news));
        assertEquals(1, first.rsp.data.carousel.size());
        assertEquals(1, first.rsp.data.hasMore);

        // The next page comes from the first answer; here it is 2, as the req.pageIndex assert
        // shows.
        ApiRequests.loadNewsList("cr", first.rsp.data.nextPage, false);
        GetNewsListEvent next = await(GetNewsListEvent.class);
        assertEquals(2, next.req.pageIndex);
        assertEquals(Arrays.asList("1003", "1004"), ids(next.rsp.data.news));
        // Page 1 answered hasMore 1 and page 2 answers 0, which marks the end of the list.
        assertEquals(0, next.rsp.data.hasMore);
    }

    @Test
    public void articleContent() throws Exception {
        ApiRequests.loadNewsDetail("cr", "1001");
        GetNewsDetailEvent event = await(GetNewsDetailEvent.class);
        assertTrue(event.isSuccess());
        assertEquals("1001", event.req.mArticleId);
        assertEquals("新版本上线：新卡牌与新竞技场", event.rsp.data.article.title);
        assertTrue(event.rsp.data.article.content.contains("[quote]新竞技场将在周末开放[/quote]"));
        assertEquals("http://apps.example/article/1001.html", event.rsp.data.article.url);
        assertEquals("新闻", event.rsp.data.link.get(0).tagName);
        assertFalse(event.rsp.data.recommend.isEmpty());
    }

    /**
     * The article id is always "1003" and only the url changes. The method asks for page 1 and
     * asserts success before returning.
     */
    private GetCommentEvent loadComments(String url) throws InterruptedException {
        ApiRequests.loadCommentList("1003", url, 1, null, false);
        GetCommentEvent event = await(GetCommentEvent.class);
        assertTrue(event.isSuccess());
        return event;
    }

    /**
     * This is a linear search by comment_id that returns null when the id is absent, so a missing
     * comment shows up as a NullPointerException in the caller.
     */
    private static Comment find(List<Comment> comments, String id) {
        for (Comment comment : comments) {
            if (comment.comment_id.equals(id)) {
                return comment;
            }
        }
        return null;
    }

    @Test
    public void commentAndReplyPostedThenReadBack() throws Exception {
        String url = "http://apps.example/article/1003.html";
        // The info block carries the PHPSESSIONID and content_key that both posting calls below
        // need.
        GetCommentEvent.CommentInfo info = loadComments(url).rsp.data.info;

        ApiRequests.sendReply(url, info.PHPSESSIONID, info.content_key, "写得好");
        ReplyEvent posted = await(ReplyEvent.class);
        assertTrue(posted.isSuccess());
        // The new comment is found again in a fresh load by the cid from the post's answer, so
        // this checks what the server stored, not what was sent.
        Comment comment = find(loadComments(url).rsp.data.comment, posted.rsp.data.cid);
        assertEquals("写得好", comment.contents);
        assertEquals(posted.rsp.data.username, comment.username);

        // The reply passes the new comment's id in both id arguments; the replies load below then
        // expects comment_parent_id to equal that id.
        ApiRequests.postReply(url, comment.comment_id, comment.comment_id, info.PHPSESSIONID, info.content_key, "同意");
        ReplyEvent reply = await(ReplyEvent.class);
        assertTrue(reply.isSuccess());
        ApiRequests.loadCommentReplies(url, comment.comment_id, comment.comment_id, false);
        GetCommentReplyEvent replies = await(GetCommentReplyEvent.class);
        assertEquals(comment.comment_id, replies.rsp.data.parent.comment_id);
        assertEquals("同意", find(replies.rsp.data.reply, reply.rsp.data.cid).contents);
        assertEquals(comment.comment_id, find(replies.rsp.data.reply, reply.rsp.data.cid).comment_parent_id);
    }

    @Test
    public void likeIsCounted() throws Exception {
        String url = "http://apps.example/article/1001.html";
        GetCommentEvent before = loadComments(url);
        Comment comment = find(before.rsp.data.comment, "1");

        ApiRequests.likeComment(url, before.rsp.data.info.PHPSESSIONID, "1", "1", "1");
        ZanEvent zan = await(ZanEvent.class);
        assertTrue(zan.isSuccess());
        assertEquals(1, zan.rsp.data);
        // This compares against a vote count read just before the like, so it holds for whatever
        // count the comment starts with: a count of 5 must become 6.
        assertEquals(comment.vote + 1, find(loadComments(url).rsp.data.comment, "1").vote);
    }

    @Test
    public void updateCheckOfferedToAnOlderVersionOnly() throws Exception {
        ApiRequests.checkUpdate(false);
        CheckUpdateEvent older = await(CheckUpdateEvent.class);
        assertTrue(older.hasUpdate());
        assertEquals("1.1", older.rsp.data.version_name);

        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to the offered version_code makes the app as new as
        // the offer, so the second check must report no update, with null data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = older.rsp.data.version_code;
        ApiRequests.checkUpdate(false);
        CheckUpdateEvent current = await(CheckUpdateEvent.class);
        assertFalse(current.hasUpdate());
        assertNull(current.rsp.data);
    }

    @Test
    public void recommendedDecksForTheChosenCards() throws Exception {
        // Eight card ids are sent; "7" is not among them.
        ApiRequests.loadRecommendedGroups(new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "8", "9")));
        GetRecommendedGroupEvent event = await(GetRecommendedGroupEvent.class);
        assertTrue(event.isSuccess());
        assertEquals("1", event.rsp.data.get(0).group_id);
        assertEquals("7", event.rsp.data.get(0).intersect_count);
        assertEquals(8, event.rsp.data.get(0).cards.size());
        assertEquals("野猪骑士", event.rsp.data.get(0).combination.get(0).combination_cards.get(0).card_name);
    }
}
