/*
 * Shows a web page in a screen built entirely in code. A vertical LinearLayout holds a weighted
 * FrameLayout, in which the WebView fills the space and a centered spinner sits on top. Before
 * loading, the view is blanked, its cache, form data and history are cleared, and caching is
 * turned off, so each launch fetches fresh content. The page address comes from the launching
 * Intent's "url" extra. The inner client hides the spinner once a page finishes after at least one
 * resource has loaded.
 */
package com.yy.android.udbopensdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebViewActivity extends Activity {
    public final static String URL = "url";

    private ProgressWebViewClient mCusWebViewClient = new ProgressWebViewClient();
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        // Height 0 with weight 1 makes the frame take all vertical space left in the LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0f;
        frameLayout.setLayoutParams(params);

        webView = new WebView(WebViewActivity.this);
        FrameLayout.LayoutParams webViewlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewlp);

        progressBar = new ProgressBar(WebViewActivity.this);
        FrameLayout.LayoutParams progressBarlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarlp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarlp);

        // The spinner is added after the WebView so it is drawn on top of it.
        frameLayout.addView(webView);
        frameLayout.addView(progressBar);

        linearLayout.addView(frameLayout);
        setContentView(linearLayout);

        // The client is attached before any load, so callbacks for the requested page reach it and
        // can hide the spinner.
        webView.setWebViewClient(mCusWebViewClient);
        webView.getSettings().setJavaScriptEnabled(true);

        // An empty HTML document is loaded first so the view starts blank before the clearing
        // steps below.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearFormData();
        webView.clearHistory();

        Intent intent = getIntent();
        // If the launching Intent has no "url" extra, this is null.
        String url = intent.getStringExtra(URL);
        // 获取从client传过来的URL

        webView.loadUrl(url);// Load the given URL

    }

    /**
     * Inner class, so it can reach the outer activity's progressBar.
     */
    class ProgressWebViewClient extends WebViewClient {
        /**
         * Set by any resource load and reset when a page finishes. A page that finishes without
         * loading any resource leaves the spinner visible.
         */
        private boolean resourceLoaded = false;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            resourceLoaded = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (resourceLoaded) {
                resourceLoaded = false;
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default WebViewClient, which returns false, so the WebView itself
            // follows links.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
