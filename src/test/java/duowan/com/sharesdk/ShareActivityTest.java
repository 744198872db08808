/*
 * Checks what the share panel does when its WeChat button is clicked. A plain activity calls
 * ShareActivity.launch, Robolectric records the intent it starts, and the panel is built from that
 * intent. With the WeChat package installed in the shadow package manager, the panel starts an
 * activity aimed at that package carrying the title and the link. Without it, nothing is started
 * and a toast asks the user to install the client first.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.duowan.dwcr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareActivityTest {

    /**
     * launch only records an intent on the opener's shadow; building ShareActivity from that
     * intent is what gives the panel its extras.
     */
    private ShareActivity openSharePanel() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(page, "新版本今日上线", "更新内容一览", "http://apps.example/news/1001.html", null);
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareToWeChatHandsTitleAndLinkToWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed before the panel is opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ShareActivity share = openSharePanel();

        share.findViewById(R.id.wechat).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("新版本今日上线", sent.getStringExtra("title"));
        assertEquals("http://apps.example/news/1001.html", sent.getStringExtra("webpageUrl"));
    }

    @Test
    public void withoutWeChatTheShareAsksForItAndSendsNothing() {
        ShareActivity share = openSharePanel();

        share.findViewById(R.id.wechat).performClick();

        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals("请先安装客户端", ShadowToast.getTextOfLatestToast());
    }
}
