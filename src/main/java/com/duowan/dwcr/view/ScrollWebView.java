/*
 * WebView that sorts each scroll change into bottom, top or in between and reports it to an
 * optional ScrollListener. Bottom is tested first, so a page that fits without scrolling reports
 * bottom rather than top.
 */
package com.duowan.dwcr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    public ScrollListener scrollListener;
    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        float webContent=getContentHeight() * getScale();
        float webViewHeight=getHeight() + getScrollY();
        if(null != scrollListener){
            // Within one pixel counts as the bottom. Example: content height 1000 at scale 2 gives
            // 2000, and an 800-high view scrolled to 1200 also gives 2000, so onScrollToBottom
            // fires.
            if (Math.abs(webContent - webViewHeight)<1) {
                scrollListener.onScrollToBottom(l, t, oldl, oldt);
            }else if(getScrollY() == 0){
                scrollListener.onScrollToTop(l, t, oldl, oldt);
            } else {
                scrollListener.onScrolling(l, t, oldl, oldt);
            }
        }
    }
}
