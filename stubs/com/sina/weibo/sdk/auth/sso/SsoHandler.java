// Stand-in for the Weibo SDK's sign-in through the Weibo app; the app is absent here. With the app installed
// it asks the app for a token and hands the app's answer to the listener; without it, it answers with an error.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private static final int REQUEST_CODE = 0x5742;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (!WeiboShareSDK.createWeiboAPI(activity, authInfo.appKey).isWeiboAppInstalled()) {
            listener.onWeiboException(new WeiboException("微博客户端未安装"));
            return;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW).setPackage(WeiboShareSDK.WEIBO_PACKAGE)
                .putExtra("appKey", authInfo.appKey).putExtra("redirectUri", authInfo.redirectUrl)
                .putExtra("scope", authInfo.scope), REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
