/*
 * Sends each call that the React pages make through ReactCallNativeModule and checks the screen it
 * starts. One SearchActivity, created and started, is given to a ReactApplicationContext as the
 * resumed host, and every call uses it. After each call the test polls the main looper until an
 * intent is recorded. The last two calls change the search box instead, setting its hint and text.
 */
package com.duowan.react;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.duowan.GalleryActivity;
import com.duowan.NewsDetailActivity;
import com.duowan.SearchActivity;
import com.duowan.VideoDetailActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.dwcr.R;
import com.duowan.login.LoginWebActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReactCallNativeModuleTest {

    private static JavaOnlyMap url(int type, String id, String url) {
        // Builds the url map the pages pass, with its type, id and url entries.
        return JavaOnlyMap.of("type", type, "id", id, "url", url);
    }

    @Test
    public void eachCallFromThePagesOpensItsScreen() throws Exception {
        StandInServer.start();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).create().start().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        // The activity is only created and started, so onHostResume is what gives the React
        // context a current activity to start screens from.
        context.onHostResume(activity);
        // The package is expected to list ReactCallNativeModule first.
        ReactCallNativeModule module = (ReactCallNativeModule) new AppReactPackage().createNativeModules(context).get(0);

        // Each row holds: the call name, its payload, and the activity it must start.
        Object[][] calls = {
                {"REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED",
                        JavaOnlyMap.of("carousel", JavaOnlyMap.of("channelId", "cr", "url", url(1, "1001", ""))), NewsDetailActivity.class},
                {"REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED",
                        JavaOnlyMap.of("tag", JavaOnlyMap.of("title", "卡组推荐", "url", url(2, "", "http://apps.example/cards.html"))), LoginWebActivity.class},
                {"REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED",
                        JavaOnlyMap.of("rowData", JavaOnlyMap.of("url", url(3, "3001", ""))), ThreadActivity.class},
                {"REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED",
                        JavaOnlyMap.of("rowData", JavaOnlyMap.of("articleUrl", "http://apps.example/gallery/2001.html", "url", url(5, "2001", ""))), GalleryActivity.class},
                {"REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED",
                        JavaOnlyMap.of("rowData", JavaOnlyMap.of("opentype", "1", "article_id", "1001", "channelId", "cr_video")), NewsDetailActivity.class},
                {"REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED",
                        JavaOnlyMap.of("rowData", JavaOnlyMap.of("opentype", "0", "vid", "3001", "video_title", "天梯上分实战")), VideoDetailActivity.class},
                {"REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED",
                        JavaOnlyMap.of("rowData", JavaOnlyMap.of("vid", "3002", "video_title", "新卡牌演示")), VideoDetailActivity.class},
                // a link of type 6 asks the server what the item is (an article) before opening it
                {"REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED",
                        JavaOnlyMap.of("rowData", JavaOnlyMap.of("channelId", "cr", "url", url(6, "1002", ""))), NewsDetailActivity.class},
        };
        for (Object[] call : calls) {
            module.reactCallNative((String) call[0], (JavaOnlyMap) call[1]);
            Intent started = null;
            // Polls up to 250 times at 20 ms, about 5 seconds, and stops sleeping once an intent
            // turns up. Calls that first ask the server, such as type 6, need this wait.
            for (int i = 0; i < 250 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(started == null ? 20 : 0);
            }
            // If nothing started, started stays null and this line fails the test with a
            // NullPointerException.
            assertEquals((String) call[0], ((Class<?>) call[2]).getName(), started.getComponent().getClassName());
        }

        // The first hot keyword becomes the box's hint, and a selected keyword becomes its text.
        module.reactCallNative("REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD", JavaOnlyMap.of("firstHotKeyword", "野猪骑士"));
        module.reactCallNative("REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED", JavaOnlyMap.of("keyword", "女巫"));
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        assertEquals("野猪骑士", search.getHint().toString());
        assertEquals("女巫", search.getText().toString());
    }
}
