// Stand-in for the Weibo SDK's text content (the Weibo app is absent).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String actionUrl;
    public String text;
}
