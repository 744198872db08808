/*
 * Gives static entry points that forward to the AccountFactory singleton, adding logging,
 * empty-key checks and, for the account list, a sort. init must be called with a Context first,
 * because it creates the database helpers that every other call uses. Reads return null or an
 * empty list instead of touching the database when the key is empty.
 */
package com.yy.android.udbopensdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.udbopensdk.connect.DataReport;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Info;
import com.yy.android.udbopensdk.log.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DbUtils {

    private static final String TAG = DbUtils.class.getSimpleName();

    /**
     * Must run before any other method here, or the factory's helpers are still null.
     */
    public static void init(Context context) {
        AccountFactory.INSTANCE.initDb(context);
    }

    public static Info getInfo(String yyUid) {
        return AccountFactory.INSTANCE.getInfo(yyUid);
    }

    /**
     * A null callback is ignored further down; otherwise this updates the uid's record or creates
     * it.
     */
    public static void updateInfoCB(String yyUid, String callback) {
        AccountFactory.INSTANCE.updateInfoCB(yyUid, callback);
    }

    /**
     * Updates an existing uid record only, storing the counter zero-padded to nine digits.
     */
    public static void updateInfoIndex(String yyUid, long index) {
        AccountFactory.INSTANCE.updateInfoIndex(yyUid, index);
    }

    /**
     * 添加AccountData信息
     **/
    public static void insert(AccountData accountData) {
        // A null AccountData is logged and skipped. Otherwise every field is passed on, and the
        // factory writes nothing when the access token is empty.
        LogUtil.i(TAG, " insert accountData == null:" + (accountData == null));
        if (accountData != null) {
            LogUtil.i(TAG, " insert accountData = {%s}", accountData.toString());
            AccountFactory.INSTANCE.insertAccount(accountData.getAccount(), accountData.getPwd(),
                    accountData.getLastLoginType(), accountData.getLastLoginTime(),
                    accountData.getLogMsg(), accountData.getLoginType(), accountData.getAccountInfo(),
                    accountData.getYyUid(), accountData.getYyId(), accountData.getUdbUid(),
                    accountData.getAccessToken(), accountData.getMobilePhone());
        }
    }

    public static void update() {

    }


    /**
     * Null or empty names are ignored; otherwise the row with that name is deleted.
     */
    public static void remove(String name) {
        LogUtil.i(TAG, " remove name = %s ", name);
        if (!TextUtils.isEmpty(name)) {
            AccountFactory.INSTANCE.deleteAccount(name);
        }
    }

    /**
     * Returns null for an empty name, or when no stored row matches it.
     */
    public static AccountData getAccountDataByName(String account) {
        LogUtil.i(TAG, " getAccountDataByName  ");
        AccountData data = null;
        if (!TextUtils.isEmpty(account)) {
            data = AccountFactory.INSTANCE.queryAccount(account);
        }
        return data;
    }

    /**
     * Returns null for an empty uid, or when no stored row matches it.
     */
    public static AccountData getAccountDataByYYUID(String yyuid) {
        LogUtil.i(TAG, " getAccountDataByYYUID  ");
        AccountData data = null;
        if (!TextUtils.isEmpty(yyuid)) {
            data = AccountFactory.INSTANCE.queryAccountByYYuid(yyuid);
        }
        return data;
    }

    /**
     * The list excludes, and deletes, accounts without an access token before it is sorted and
     * reported.
     */
    public static List<AccountData> getAccountDataList() {
        LogUtil.i(TAG, " getAccountDataList ");
        List<AccountData> datas = AccountFactory.INSTANCE.getAccountList();
        Collections.sort(datas, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLastLoginType((AccountData) o1, (AccountData) o2);
            }

            // Orders by lastLoginType ascending, so a type of 1 comes before 3, with null entries
            // placed last; equal types keep their relative order because the list sort is stable.
            private int compareLastLoginType(AccountData a1, AccountData a2) {
                int compareResult = 0;
                if (a1 == null) {
                    compareResult = 1;
                } else if (a2 == null) {
                    compareResult = -1;
                } else {
                    if (a1.getLastLoginType() < a2.getLastLoginType()) {
                        compareResult = -1;
                    } else if (a1.getLastLoginType() > a2.getLastLoginType()) {
                        compareResult = 1;
                    } else {
                        compareResult = 0;
                    }
                }
                return compareResult;
            }
        });
        // Reports the sorted list before handing it back.
        DataReport.loginReport_alluser(datas);
        return datas;
    }

    /**
     * Marks existAccount with statusExist and every other account with ststusNotExist.
     */
    public static void updateAllStatusExceptOne(int ststusNotExist, String existAccount, int statusExist) {
        AccountFactory.INSTANCE.updateAllStatusExcept(ststusNotExist, existAccount, statusExist);
    }

    /**
     * Deletes every stored account row.
     */
    public static void clearAccount() {
        AccountFactory.INSTANCE.clearAccount();

    }
}
