/*
 * Renders a BBCode post that has a bold title, a quote, an image and a link in a BBCodeView 480 px
 * wide. The view is measured, laid out and drawn into a real bitmap. The test then checks the
 * plain text and the image url list. It taps every 8 px point of the view, scanning row by row
 * from the top. The clicked urls go into a LinkedHashSet, so many taps on the same picture or link
 * add its url once, in the order it was first hit.
 */
package com.duowan.bbcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the links are found by the text's real measures
public class BBCodeViewTest {

    private static final String POST = "[b]版本更新[/b]\n本次更新加入两张新卡牌。[quote]新竞技场将在周末开放[/quote]\n"
            + "[img=640,360]http://apps.example/static/arena.jpg[/img]\n"
            + "详情见[url=http://bbs.example/forum.php?mod=viewthread&tid=3001]论坛公告[/url]。";

    @Test
    public void rendersAPostWithAQuoteAnImageAndALink() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BBCodeView view = new BBCodeView(activity);
        Set<String> clicked = new LinkedHashSet<>();
        view.setUrlClickListener(clicked::add);
        view.setText(POST);
        // The width is fixed at 480 px and the height is UNSPECIFIED, so the view takes as much
        // height as its content needs; that height then sizes the layout and the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(480, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        // The tags are gone and each block is followed by a blank line. The image line adds no
        // characters of its own.
        assertEquals("版本更新\n\n本次更新加入两张新卡牌。\n\n新竞技场将在周末开放\n\n详情见论坛公告。", view.getText());
        assertEquals(Arrays.asList("http://apps.example/static/arena.jpg"), view.getImageUrls());

        // each place of the post is tapped: the picture and the link answer with their urls
        for (int y = 0; y < view.getHeight(); y += 8) {
            for (int x = 0; x < view.getWidth(); x += 8) {
                long now = SystemClock.uptimeMillis();
                // A DOWN and an UP at the same point and the same time make one tap.
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // The picture comes first because the scan goes row by row from the top and the image lies
        // above the link's line.
        assertEquals(new LinkedHashSet<>(Arrays.asList("http://apps.example/static/arena.jpg",
                "http://bbs.example/forum.php?mod=viewthread&tid=3001")), clicked);
    }
}
