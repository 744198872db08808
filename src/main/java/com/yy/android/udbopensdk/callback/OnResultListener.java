/*
 * Listener that receives one IUdbResult on success or error text on failure.
 */
package com.yy.android.udbopensdk.callback;

public interface OnResultListener {

    public void onResult(IUdbResult iUdbResult);

    public void onFail(String errInfo);
}
