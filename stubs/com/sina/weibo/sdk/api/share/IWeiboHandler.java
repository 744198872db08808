// Stand-in for the Weibo SDK's answer handler type (the Weibo app is absent, so no answer comes).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
    }
}
