// Stand-in for the Weibo SDK's factory; the Weibo app itself is absent here. The API that it makes hands a
// share to the Weibo app by an Intent when that app is installed, and answers false, sending nothing, when
// it is not.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
                        .putExtra("appKey", appKey).putExtra("transaction", request.transaction)
                        .putExtra("text", request.multiMessage.textObject.text)
                        .putExtra("title", request.multiMessage.mediaObject.title)
                        .putExtra("actionUrl", request.multiMessage.mediaObject.actionUrl));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                // the absent app sends no answer to hand on
                return false;
            }
        };
    }
}
