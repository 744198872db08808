/*
 * Callback for accounts gathered from other apps; ClientCenter delivers the merged list through
 * onSuc.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.TransferAccount;

import java.util.List;

public interface ITransferAccountBack {

    public void onSuc(List<TransferAccount> accounts);

    public void onFail(int excetionCode);

}
