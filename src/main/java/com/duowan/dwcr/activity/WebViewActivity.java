/*
 * Hosts a WebFragment in fragment_container, set up from the extras that createIntent packs: the
 * url, an optional title and four display flags. Back presses are offered to the fragment before
 * the default handling.
 */
package com.duowan.dwcr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.dwcr.R;

public class WebViewActivity extends BaseActivity {
    private WebFragment webFragment;

    public static void start(Context context, String url, String title, boolean showToolbar, boolean showMoreMenu,
                             boolean openInNewWindow, boolean noRefresh) {
        // Logs the url at debug level before starting the activity.
        Log.d("webviewActivity", "url:" + url);
        context.startActivity(createIntent(context, url, title, showToolbar, showMoreMenu, openInNewWindow, noRefresh));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from any Context, not only from an
     * Activity. The title extra is left out when it is null or empty, so readers of the bundle
     * find no title rather than a blank one.
     */
    public static Intent createIntent(Context context, String url, String title, boolean showToolbar,
                                      boolean showMoreMenu, boolean openInNewWindow, boolean noRefresh) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }

        bundle.putBoolean("show_toolbar", showToolbar);
        bundle.putBoolean("show_more_menu", showMoreMenu);
        bundle.putBoolean("open_in_new_window", openInNewWindow);
        bundle.putBoolean("no_refresh", noRefresh);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // When webFragment exists and g() returns true, Back first calls goBack if canGoBack
        // allows it. Otherwise it lets handleBackPressed consume the press, and only when that
        // returns false does it use the default handling, which closes the activity.
        if (webFragment != null && webFragment.g()) {
            if (webFragment.canGoBack()) {
                webFragment.goBack();
            } else {
                if (!webFragment.handleBackPressed()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dwcr_activity_webview);
        // On recreation, the fragment is taken from f().a(R.id.fragment_container) instead of
        // adding a new one. With no intent or no extras there is nothing to load, so the activity
        // finishes and returns early.
        if (savedInstanceState != null) {
            webFragment = (WebFragment) f().a(R.id.fragment_container);
        } else if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        } else {
            webFragment = WebFragment.newInstance(getIntent().getExtras());
            f().a()
                    .a(R.id.fragment_container, webFragment).a();
        }
    }
}
