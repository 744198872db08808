// Stand-in for the WeChat SDK's request base class (the WeChat app is absent): the members the program uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
