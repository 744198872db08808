/*
 * Checks BbsApi's caching and failure rules by recording what it posts on EventBus. A registered
 * Events instance collects every posted result and notice count in order. waitFor pumps the main
 * looper until a given count of one type has arrived. The tests call BbsApi with and without cache
 * use and compare the recorded results, including the view counts that show whether an answer came
 * from the cache or fresh from the server. One test bypasses BbsApi and puts a JsonCacheRequest
 * for an unreachable address on a Volley queue to see the error path.
 */
package com.duowan.bbs.request;

import android.os.Looper;
import android.util.Pair;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.result.ForumIndexResult;
import com.duowan.bbs.result.IntPair;
import com.duowan.bbs.result.UserProfileResult;
import com.duowan.bbs.result.ViewThreadResult;
import com.duowan.login.LoginManager;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the forum's requests rest on: the cache and its lifetimes, error answers, network failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BbsApiTest {

    /** What BbsApi posts, in order. */
    public static class Events {
        /**
         * Holds every type in one list, so the arrival order across types is kept; of filters it
         * per type.
         */
        final List<Object> received = new ArrayList<>();

        /**
         * Main-thread delivery means nothing lands here until the test idles the main looper.
         */
        public void onEventMainThread(IntPair noticeCounts) {
            received.add(noticeCounts);
        }

        public void onEventMainThread(ForumIndexResult result) {
            received.add(result);
        }

        public void onEventMainThread(ViewThreadResult result) {
            received.add(result);
        }

        public void onEventMainThread(UserProfileResult result) {
            received.add(result);
        }

        /**
         * Builds a new filtered list on each call, in arrival order, so callers can index results
         * as first, second, third.
         */
        @SuppressWarnings("unchecked")
        <T> List<T> of(Class<T> type) {
            List<T> events = new ArrayList<>();
            for (Object event : received) {
                if (type.isInstance(event)) {
                    events.add((T) event);
                }
            }
            return events;
        }
    }

    /**
     * One instance per test, registered in start and unregistered in stop, so results from one
     * test never land in another's list.
     */
    private final Events events = new Events();

    @Before
    public void start() throws Exception {
        StandInServer.start();
        // Resetting the session makes each test begin signed out, which the login-required test
        // depends on.
        LoginManager.getInstance().resetSession();
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        // Without this, the default bus would keep posting to instances from earlier tests.
        EventBus.getDefault().unregister(events);
    }

    /**
     * Polls for up to 20 seconds, idling the main looper every 20 ms so queued deliveries run. It
     * then asserts the exact count, so a surplus fails just like a timeout.
     */
    private <T> List<T> waitFor(Class<T> type, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (events.of(type).size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, events.of(type).size());
        return events.of(type);
    }

    @Test
    public void forumIndexIsReadFromTheCacheWithinItsSoftTtl() throws Exception {
        // Called with false, the first answer comes from the network; that first answer is the one
        // the test expects to carry notice counts.
        BbsApi.getForumIndex(false);
        ForumIndexResult fromForum = waitFor(ForumIndexResult.class, 1).get(0);
        assertTrue(fromForum.isSuccess());
        assertEquals(1, events.of(IntPair.class).size()); // answers from the network publish the notice counts

        BbsApi.getForumIndex(true);
        ForumIndexResult fromCache = waitFor(ForumIndexResult.class, 2).get(1);
        assertEquals(fromForum.response.Variables.forums.size(), fromCache.response.Variables.forums.size());
        // The 300 ms pause and extra idle give any late network answer time to arrive. The counts
        // staying at 2 results and 1 notice pair show that no request went out.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.of(ForumIndexResult.class).size());
        assertEquals(1, events.of(IntPair.class).size()); // the forum was not asked again
    }

    @Test
    public void threadPastItsSoftTtlIsShownFromTheCacheThenFromTheForum() throws Exception {
        // The two calls differ only in their sixth argument, false then true.
        BbsApi.getThreadPosts(2, 0, 0, false, 1, false, false);
        int views = waitFor(ViewThreadResult.class, 1).get(0).response.Variables.thread.views;

        BbsApi.getThreadPosts(2, 0, 0, false, 1, true, false);
        // Three results in all: the first call's, then the cached copy with the same view count,
        // then the fresh answer whose count went up by one.
        List<ViewThreadResult> results = waitFor(ViewThreadResult.class, 3);
        assertEquals(views, results.get(1).response.Variables.thread.views);
        assertEquals(views + 1, results.get(2).response.Variables.thread.views);
    }

    @Test
    public void answerThatAsksForLoginFailsTheResult() throws Exception {
        // With the session reset in start, UID 0's profile request is answered with a login
        // demand, and that must turn into a failed result.
        BbsApi.getUserProfile(0, false);
        UserProfileResult result = waitFor(UserProfileResult.class, 1).get(0);
        assertFalse(result.isSuccess());
        assertTrue(result.response.needLogin());
    }

    @Test
    public void networkFailureReachesTheErrorListener() throws Exception {
        final List<Object> outcome = new ArrayList<>();
        // The request targets localhost port 9, where the test expects nothing to accept the
        // connection.
        Request<?> request = new JsonCacheRequest<Rsp<Rsp.Variables>>(Request.Method.GET, "http://localhost:9/api/mobile/?module=login",
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(), "unreachable", 0L, 60L, true,
                (Pair<Rsp<Rsp.Variables>, Boolean> answer) -> outcome.add(answer),
                (VolleyError error) -> outcome.add(error));
        // A fresh queue is used so the request goes out apart from BbsApi.
        Volley.newRequestQueue(AppContext.getInstance()).add(request);
        long deadline = System.currentTimeMillis() + 20000;
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, outcome.size());
        // The message is the outcome's string form, so a wrong answer or error type is printed on
        // failure.
        assertTrue(String.valueOf(outcome.get(0)), outcome.get(0) instanceof NoConnectionError);
    }
}
