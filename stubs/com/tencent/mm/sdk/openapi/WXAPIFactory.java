// Stand-in for the WeChat SDK's factory; the WeChat app itself is absent here. The API that it makes hands a
// request to the WeChat app by an Intent when that app is installed, and answers as the SDK does when it is
// not: false, and nothing is sent. handleIntent reads the app's answer from the Intent that comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored in this stub, whereas the WeChat SDK, when it is true, checks the
     * WeChat app's signature before it talks to that app.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // In this stub this only tells whether WeChat is installed; the WeChat SDK also
                // checks that the installed WeChat's version supports the API.
                return isWXAppInstalled();
            }

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .putExtra("appId", registeredAppId).putExtra("transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    SendAuth.Req auth = (SendAuth.Req) req;
                    intent.putExtra("type", "auth").putExtra("scope", auth.scope).putExtra("state", auth.state);
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    intent.putExtra("type", "share").putExtra("scene", share.scene)
                            .putExtra("title", share.message.title).putExtra("description", share.message.description)
                            .putExtra("thumbData", share.message.thumbData);
                    if (share.message.mediaObject instanceof WXWebpageObject) {
                        intent.putExtra("webpageUrl", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                    }
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                if ("auth".equals(intent.getStringExtra("type"))) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("code");
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
                resp.errStr = intent.getStringExtra("errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
