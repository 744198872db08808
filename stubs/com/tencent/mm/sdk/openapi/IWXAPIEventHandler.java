// Stand-in for the WeChat SDK's answer handler (the WeChat app is absent).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
