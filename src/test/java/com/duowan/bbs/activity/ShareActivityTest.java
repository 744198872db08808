/*
 * Opens thread 2 with the channel's package registered as installed, then picks share from the
 * toolbar's more menu. The channel item must start an intent aimed at that package, carrying the
 * thread's link under webpageUrl. The last item in the grid must put the same link on the
 * clipboard.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void sharesAThreadFromItsMenuAndCopiesItsLink() throws Exception {
        ForumScreens.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package with Robolectric's package manager so the share screen finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Intent open = new Intent(app, ThreadActivity.class).putExtra("com.duowan.bbs.TID", 2);
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, open).setup().visible().get();
        RecyclerView posts = (RecyclerView) thread.findViewById(R.id.thread_recycler_view);
        // Waits for the thread's posts to load so the more menu acts on a loaded thread.
        waitFor(() -> posts.getAdapter().getItemCount() > 2);
        thread.findViewById(R.id.thread_toolbar_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.thread_popup_menu_share).performClick();

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(thread).getNextStartedActivity())
                .setup().visible().get();
        String link = "http://bbs.gamesite.example/forum.php?mod=viewthread&tid=2";
        share.findViewById(R.id.wechat).performClick();
        // The channel intent is started asynchronously. peekNextStartedActivity checks for it
        // without consuming it, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        assertEquals(link, toWeChat.getStringExtra("webpageUrl"));

        ViewGroup items = (ViewGroup) share.findViewById(R.id.gridlayout);
        View copyLink = items.getChildAt(items.getChildCount() - 1); // the forum's own item after the channels
        copyLink.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
