/*
 * Hosts a WebView for the page given in the "url" and "title" extras. The toolbar's back button
 * steps back through web history and its close button ends the activity. Link loads stay in the
 * same WebView, except URLs that LoginManager.isLoginUrl accepts, which close the activity; the
 * close button appears once a load targets a URL other than the start one. FullscreenChromeClient
 * swaps the page for the WebView's full-screen custom view, which the back key and onStop dismiss
 * first. The WebView's pause and resume are forwarded by reflection.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

public class LoginWebActivity extends LoginBaseActivity {

    /**
     * customView is non-null exactly while a custom view is shown, and customViewCallback is set
     * with it.
     */
    private View toolbar, backButton, closeButton;
    private WebView webView;
    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenChromeClient chromeClient;
    /**
     * The start URL, compared against later loads to decide when to show the close button.
     */
    private String url;

    /**
     * Starts a LoginWebActivity for the given URL.
     *
     * @param context context
     * @param url     the page to load
     * @param title   the toolbar title
     */
    public static void start(Context context, String url, String title) {
        final Intent intent = new Intent(context, LoginWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_web);
        toolbar = findViewById(R.id.web_toolbar);
        backButton = findViewById(R.id.web_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeButton = findViewById(R.id.web_toolbar_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty title keeps the layout's default toolbar text.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.web_toolbar_title)).setText(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        customViewContainer = (FrameLayout) findViewById(R.id.web_custom);
        url = getIntent().getStringExtra("url");
        // A missing or empty URL ends the activity at once. chromeClient then stays null, so
        // hideCustomView does nothing.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // removeJavascriptInterface exists from API 11, hence the version check inside.
            removeUnsafeJavascriptInterfaces();
            webView.getSettings().setSupportZoom(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, third-party cookies are off by default and must be enabled per
                // WebView.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!TextUtils.isEmpty(url)) {
                        if (LoginManager.isLoginUrl(url)) {
                            finish();
                        } else {
                            // This compares against the start URL field, not the parameter of the
                            // same name.
                            if (!LoginWebActivity.this.url.equals(url)) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            webView.loadUrl(url);
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            chromeClient = new FullscreenChromeClient();
            webView.setWebChromeClient(chromeClient);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape switches the window to full screen; portrait restores the status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The public WebView.onResume is looked up by reflection; any failure, including the
        // method being absent, is swallowed.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // a back press first closes a custom view if one is showing
        if (keyCode == KeyEvent.KEYCODE_BACK && isCustomViewShowing()) {
            // Returning true consumes the key, so onBackPressed is not reached while the custom
            // view closes.
            hideCustomView();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding on stop keeps the full-screen view from staying attached while the activity is
        // stopped.
        if (isCustomViewShowing()) {
            hideCustomView();
        }
    }

    private void removeUnsafeJavascriptInterfaces() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private boolean isCustomViewShowing() {
        return customView != null;
    }

    private void hideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Shows the WebView's custom view in customViewContainer in place of the toolbar and page, and
     * restores them on hide.
     */
    class FullscreenChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The older overload forwards here and ignores the requested orientation.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A new custom view replaces an existing one, which is hidden and released first.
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
            // The early return makes repeated hides harmless. Notifying customViewCallback lets
            // the WebView leave its full-screen state.
            if (customView == null)
                return;
            toolbar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

    }
}
