// Stand-in for the WeChat SDK's answer base class (the WeChat app is absent): the members the program uses.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
