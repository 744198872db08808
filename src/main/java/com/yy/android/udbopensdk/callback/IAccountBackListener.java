/*
 * Callback that receives a list of AccountData on success or an int code on failure.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.AccountData;

import java.util.List;

public interface IAccountBackListener {
    public void onSuc(List<AccountData> accountList);

    public void onFail(int reson);

}
