/*
 * Feeds UrlRouter.route a set of link forms, each with the screen it must start and the one extra
 * that screen must carry. A final link must be refused with false, since route reports whether it
 * handled the link at all. The table shows that for findpost links the extra depends on parameter
 * order: with ptid before pid the PID is passed (501); with pid before ptid, the TID (24).
 */
package com.duowan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.duowan.bbs.activity.AttentionActivity;
import com.duowan.bbs.activity.ImageGalleryActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.vhuya.FullscreenPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The links in an article's content: each form that UrlRouter knows opens its screen, others stay with the web. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void eachKnownLinkOpensItsScreen() {
        // A bare FragmentActivity is enough to host the intents route starts.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The image list is handed to route with every link; the gallery row's link is the second
        // entry.
        ArrayList<String> images = new ArrayList<>(Arrays.asList("http://apps.example/static/a.jpg", "http://apps.example/static/b.png"));
        // Each row holds: the link, the activity it must start, the extra key, and that extra's
        // expected value.
        Object[][] links = {
                {"http://apps.example/static/b.png", ImageGalleryActivity.class, "com.duowan.bbs.URL", "http://apps.example/static/b.png"},
                {"http://v.huya.com/play/3001.html", FullscreenPlayerActivity.class, "vid", "3001"},
                {"http://bbs.example/forum-12-1.html", AttentionActivity.class, "com.duowan.bbs.FID", 12},
                {"http://bbs.example/forum.php?mod=forumdisplay&fid=13", AttentionActivity.class, "com.duowan.bbs.FID", 13},
                {"http://bbs.example/forum.php?mod=redirect&goto=findpost&ptid=21&pid=501", ThreadActivity.class, "com.duowan.bbs.PID", 501},
                {"http://bbs.example/thread-22-1-1.html", ThreadActivity.class, "com.duowan.bbs.TID", 22},
                {"http://bbs.example/forum.php?mod=viewthread&tid=23", ThreadActivity.class, "com.duowan.bbs.TID", 23},
                {"http://bbs.example/forum.php?mod=redirect&goto=findpost&pid=502&ptid=24", ThreadActivity.class, "com.duowan.bbs.TID", 24},
        };
        for (Object[] link : links) {
            assertTrue((String) link[0], UrlRouter.route(activity, images, (String) link[0]));
            // Taking the intent off the queue each time keeps every row checking its own start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), started.getComponent().getClassName());
            // Expected values are boxed as Integer or String, so a forum id passed as a string
            // would fail this equality.
            assertEquals((String) link[0], link[3], started.getExtras().get((String) link[2]));
        }

        assertFalse(UrlRouter.route(activity, images, "http://apps.example/cards.html"));
    }
}
