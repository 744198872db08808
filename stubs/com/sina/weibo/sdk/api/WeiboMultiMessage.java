// Stand-in for the Weibo SDK's shared message (the Weibo app is absent).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
