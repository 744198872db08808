/*
 * Socket request callback: a typed result with its payload, or error text.
 */
package com.yy.android.udbopensdk.callback;

public interface ISocketCallBack {
    public void onResult(IUdbResult result, Object data);

    public void onFail(String errInfo);
}
