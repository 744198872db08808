/*
 * Opens the image gallery on the second of a post's two pictures, a thumbnail URL and its full
 * picture. It checks the page counter and that the original-size button is hidden. Raw touches
 * then drive the shown page's image. A press held for a second must open a popup offering to save,
 * and a quick press and release must close the gallery.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    /**
     * Stamps the touch at (50, 50) with the current uptime, so the gap between down and up equals
     * how far the looper clock was advanced between the two calls.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, 50, 0));
    }

    @Test
    public void showsTheImagesOfAPostAndOffersToSaveOnALongPress() throws Exception {
        ForumScreens.start();
        String picture = "http://bbs.gamesite.example/data/attachment/forum/1.jpg";
        // The thumbnail comes first and the full picture second, and the gallery is started on the
        // full picture, so the counter must read 2/2.
        ArrayList<String> post = new ArrayList<>(Arrays.asList(picture + ".thumb.jpg", picture));
        FragmentActivity thread = Robolectric.setupActivity(FragmentActivity.class);
        ImageGalleryActivity.start(thread, picture, post);
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().visible().get();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.image_gallery_page)).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_origin).getVisibility()); // not a thumbnail

        View image = null;
        // More than one page fragment can be attached, so the loop keeps the image of the fragment
        // at position 1, the page being shown.
        for (Fragment page : gallery.getSupportFragmentManager().getFragments()) {
            image = ((ImageGalleryPageFragment) page).position == 1 ? ((ImageGalleryPageFragment) page).imageView : image;
        }
        touch(image, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(image, MotionEvent.ACTION_UP);
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .contains("保存"));

        touch(image, MotionEvent.ACTION_DOWN);
        touch(image, MotionEvent.ACTION_UP);
        // This time down and up share one uptime, so they count as a tap. The idle after them lets
        // delayed tap handling run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(gallery.isFinishing()); // a tap closes the gallery
    }
}
