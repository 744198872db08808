/*
 * Shows a web page in a WebView, limited to hosts that end with one of the allowed suffixes; any
 * other URL is handed to an outside app through an ACTION_VIEW intent. A disallowed starting URL
 * closes the screen, while a disallowed link clicked inside the page leaves the current page in
 * place. A link that LoginManager recognizes as a login URL also closes the screen. Back first
 * walks the WebView history. Full-screen content from the page replaces the toolbar and WebView
 * with a separate container and is taken down by Back or when the activity stops.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.login.LoginManager;

public class WebActivity extends BaseFragmentActivity {

    /**
     * Both extras are read in onCreate; an empty url closes the screen at once.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Matched with endsWith against the URL host; because of the leading dot, a host must be a
     * subdomain of one of these names, not the bare name itself.
     */
    private static final String[] ALLOWED_HOSTS = new String[]{
            ".games.example",
            ".portal.example",
            ".portal-cn.example",
            ".voice.example",
            ".live.example",
    };
    private WebView webView;
    private View toolbar, toolbarBack, toolbarClose;
    /**
     * URL the screen opened with; later links are compared against it to decide whether to show
     * the close button.
     */
    private String url;
    /**
     * Kept so hideCustomView can take down full-screen content from outside the chrome client.
     */
    private WebActivity.CustomViewChromeClient chromeClient;

    /**
     * Non-null only while full-screen content is on screen; hasCustomView tests it.
     */
    private android.view.View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        toolbar = findViewById(R.id.web_toolbar);
        toolbarBack = findViewById(R.id.web_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarClose = findViewById(R.id.web_toolbar_close);
        toolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.web_toolbar_title)).setText(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        customViewContainer = (FrameLayout) findViewById(R.id.web_custom);

        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // A URL with no host, or one whose host is not allowed, is handed off or dropped, so the
        // activity closes without loading anything.
        if (openExternal(url)) {
            finish();
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The named interfaces are removed right after JavaScript is enabled and before any page
        // loads; removeJavascriptInterface only exists from API 11, hence the version check.
        removeJsInterfaces();
        webView.getSettings().setSupportZoom(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A WebView rejects third-party cookies by default from Lollipop on, so they are
            // switched on here; older versions make no call.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (LoginManager.isLoginUrl(url)) {
                        finish();
                    } else {
                        if (!openExternal(url)) {
                            if (!WebActivity.this.url.equals(url)) {
                                toolbarClose.setVisibility(View.VISIBLE);
                            }
                            webView.loadUrl(url);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(chromeClient = new CustomViewChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The fullscreen flag is cleared in portrait and set in every other orientation.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume is called through reflection, and any exception is swallowed so
        // resuming the activity goes on regardless.
        try {
            @SuppressWarnings("rawtypes")
            Class viewClass = Class.forName("android.webkit.WebView");
            java.lang.reflect.Method onResume = viewClass.getMethod("onResume", (Class[]) null);
            onResume.invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasCustomView()) {
            hideCustomView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: WebView.onPause is called through reflection and any exception is
        // swallowed.
        try {
            @SuppressWarnings("rawtypes")
            Class viewClass = Class.forName("android.webkit.WebView");
            java.lang.reflect.Method onPause = viewClass.getMethod("onPause", (Class[]) null);
            onPause.invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Full-screen content is taken down once the activity is no longer visible.
        if (hasCustomView()) {
            hideCustomView();
        }
    }

    private void removeJsInterfaces() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private boolean hasCustomView() {
        return customView != null;
    }

    private void hideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Shows full-screen content (such as video) in a separate container.
     */
    class CustomViewChromeClient extends WebChromeClient {

        /**
         * The requested orientation is ignored, so both overloads end in the same two-argument
         * handler.
         */
        @Override
        public void onShowCustomView(View view,
                                     int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A view already in full screen is taken down first so its callback is told before the
            // new view replaces it.
            if (customView != null) {
                onHideCustomView();
            }

            customView = view;
            toolbar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no view is in full screen, so repeated calls have no effect.
            if (customView == null)
                return;

            toolbar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            customViewContainer.removeView(customView);
            // customView is cleared last, so hasCustomView stays true until the callback has been
            // told the view is gone.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }
    }

    /**
     * Returns false only when the host ends with an allowed suffix. A URL with no host returns
     * true without opening anything, and any other host is offered to an app that handles
     * ACTION_VIEW, with true returned even if no app can take it. Example: the host
     * a.portal.example stays inside the WebView, while other.example is sent out.
     */
    private boolean openExternal(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return true;
        }
        for (String host : ALLOWED_HOSTS) {
            if (uri.getHost().endsWith(host)) {
                return false;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        return true;
    }
}
