/*
 * Keeps saved login accounts and per-uid callback records in two local SQLite stores, reached
 * through one enum singleton. Account fields pass through EncryptUtils with a fixed seed before
 * being written and after being read. Lookups by name or uid search with the encrypted form of the
 * key. Callback records stay as plain text keyed by uid, with a counter stored as a nine-digit
 * zero-padded string. initDb must run before any other method, because both helpers stay null
 * until then.
 */
package com.yy.android.udbopensdk.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.yy.android.udbopensdk.connect.DataReport;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Info;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.EncryptUtils;
import com.yy.android.udbopensdk.utils.StringsUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public enum AccountFactory {

    /**
     * Sole instance, so both helpers are shared across the process once initDb has run.
     */
    INSTANCE;

    private static final String TAG = AccountFactory.class.getSimpleName();

    /**
     * Seed handed to every EncryptUtils call in this class, for writes and reads alike.
     */
    private static final String SEED = "udb_db";

    private AccountDbHelper accountDbHelper;

    private InfoDbHelper infoDbHelper;

    /**
     * Only builds the helpers; SQLiteOpenHelper opens the database lazily, on the first
     * get...Database call.
     */
    public void initDb(Context context) {
        accountDbHelper = new AccountDbHelper(context);
        infoDbHelper = new InfoDbHelper(context);
    }

    /**
     * Walks every callback row rather than querying by uid, and returns null when no row carries
     * this uid.
     */
    public Info getInfo(String yyUid) {
        Cursor cursor = infoDbHelper.selectAll();
        Info info = null;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(infoDbHelper.ID));
            String callBack = cursor.getString(cursor.getColumnIndex(infoDbHelper.CALL_BACK));
            String index = cursor.getString(cursor.getColumnIndex(infoDbHelper.INDEX_IN));
            String yYUid = cursor.getString(cursor.getColumnIndex(infoDbHelper.YYUID));
            if (yYUid != null && yYUid.equals(yyUid)) {
                // A null stored counter is read as 0; any other text must be plain digits, or
                // parseLong throws.
                info = new Info(id, callBack, Long.parseLong(index == null ? "0" : index),
                        yYUid);
                // selectAll orders by id descending, so stopping at the first match picks the
                // newest row for this uid.
                break;
            }
        }
        cursor.close();
        return info;
    }

    /**
     * 更新callback
     **/
    public void updateInfoCB(String yyUid, String callback) {
        // A null callback is ignored outright, so neither an insert nor an update happens.
        if (callback != null) {
            Info info = getInfo(yyUid);
            if (info != null) {
                // Keeps the stored counter and replaces only the callback; the helper matches on
                // uid, so every row with that uid is rewritten.
                infoDbHelper.update(info.getId(), yyUid, callback, info.getIndex() + "");
            } else {
                // First callback for this uid creates a row whose counter starts at 0.
                infoDbHelper.insert(yyUid, callback);
            }
        }
    }

    /**
     * 更新index，左侧补零到9位
     */
    public void updateInfoIndex(String yyUid, long index) {
        // Nothing is written when no record exists for the uid; the counter is never created here.
        Info info = getInfo(yyUid);
        if (info != null) {
            // Wraps the counter: 999999999 is stored as 1, so it never grows past nine digits.
            if (index == 999999999) index = 1;
            String indexS = index + "";
            // Left-pads to nine characters, e.g. 42 has length 2 and becomes "000000" + "0" + "42"
            // = "000000042"; nine or more digits are left as they are.
            switch (indexS.length()) {
                case 1:
                    indexS = "0000000" + "0" + index;
                    break;
                case 2:
                    indexS = "000000" + "0" + index;
                    break;
                case 3:
                    indexS = "00000" + "0" + index;
                    break;
                case 4:
                    indexS = "0000" + "0" + index;
                    break;
                case 5:
                    indexS = "000" + "0" + index;
                    break;
                case 6:
                    indexS = "00" + "0" + index;
                    break;
                case 7:
                    indexS = "00" + index;
                    break;
                case 8:
                    indexS = "0" + index;
                    break;
                default:
                    break;
            }
            // Rewrites the counter and carries the existing callback over unchanged.
            infoDbHelper.update(info.getId(), yyUid, info.getCallback(), indexS);
        }
    }

    /**
     * 查询所有AccountData信息
     **/
    public List<AccountData> getAccountList() {
        // Returns only accounts that still have an access token, and purges the rest from the
        // table as a side effect.
        Cursor cursor = accountDbHelper.selectAll();
        AccountData accountData;
        List<AccountData> accountDataList = new ArrayList<>();
        List<String> deleteAccounts = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            accountData = getAccountData(cursor);

            // A row whose decrypted token is empty is queued for deletion instead of being
            // returned.
            if (StringsUtils.isEmpty(accountData.getAccessToken())) {
                deleteAccounts.add(accountData.getAccount());
                continue;
            }
            accountDataList.add(accountData);
        }
        cursor.close();
        // Deletes run after the cursor is closed, so the table is not changed while it is being
        // read; the plain name is encrypted again to match the stored key.
        for (String account : deleteAccounts) {
            accountDbHelper.delete(encrypt(account));
            LogUtil.d(TAG, "delete account:%s", account);
        }
        return accountDataList;
    }

    /**
     * Maps the cursor's current row to an AccountData; the caller positions the cursor and closes
     * it.
     */
    private AccountData getAccountData(Cursor cursor) {
        String account = cursor.getString(cursor.getColumnIndex("accountName"));
        String pwd = cursor.getString(cursor.getColumnIndex("accountPwd"));
        String lastLoginTime = cursor.getString(cursor.getColumnIndex("Last_logintTime"));
        String lastLoginType =
                cursor.getString(cursor.getColumnIndex("Last_loginType"));
        String logMsg = cursor.getString(cursor.getColumnIndex("logmsg"));
        String loginType = cursor.getString(cursor.getColumnIndex("LoginType"));
        String accountInfo = cursor.getString(cursor.getColumnIndex("AccountInfo"));
        String yYUid = cursor.getString(cursor.getColumnIndex("YyUid"));
        String yyId = cursor.getString(cursor.getColumnIndex("YyId"));
        String udbUid = cursor.getString(cursor.getColumnIndex("UdbUid"));
        String mobilePhone = cursor.getString(cursor.getColumnIndex("MobilePhone"));
        String accessToken = cursor.getString(cursor.getColumnIndex("AccessToken"));
        AccountData accountData = new AccountData();
        accountData.pwd = decrypt(pwd);
        accountData.accountName = decrypt(account);
        accountData.last_loginTime = decrypt(lastLoginTime);
        // Numeric fields that do not decrypt to plain digits come back as 0 instead of throwing.
        accountData.last_loginType = decryptToInt(lastLoginType);
        accountData.logmsg = decrypt(logMsg);
        accountData.loginType = decryptToInt(loginType);
        accountData.accountInfo = decrypt(accountInfo);
        accountData.yyUid = decryptToLong(yYUid);
        accountData.yyid = decryptToLong(yyId);
        accountData.udbUid = decryptToLong(udbUid);
        accountData.mobilePhone = decrypt(mobilePhone);
        accountData.accessToken = decrypt(accessToken);
        return accountData;
    }

    /**
     * 添加/更新 AccountData信息
     **/
    public void insertAccount(String account, String pwd, int lastLoginType, String lastLoginTime,
                              String logMsg, int loginType, String accountInfo, long yYUid, long yyId, long udbUid,
                              String accessToken, String mobilePhone) {
        //更新查找
        Cursor cursor = accountDbHelper.queryByYYUID(encrypt(yYUid));
        System.out.println("insertAccount yyUid>>>" + yYUid);
        String ms0 = "";
        // With a null or empty access token nothing is written, and only the report below is sent.
        if (!(accessToken == null || accessToken.length() <= 0)) {
            // A cursor with no row means this uid is new, so a row is inserted; a null cursor
            // falls through to the update branch.
            if (cursor != null && !cursor.moveToFirst()) {
                ms0 = "创建新的 ms0";
                accountDbHelper.insert(encrypt(account), encrypt(pwd),
                        encrypt(lastLoginType), encrypt(lastLoginTime), encrypt(logMsg),
                        encrypt(loginType), encrypt(accountInfo),
                        encrypt(yYUid), encrypt(yyId),
                        encrypt(udbUid), encrypt(accessToken), encrypt(mobilePhone));
            } else {//更新
                ms0 = "更新ms0";
                // Every field, token included, is overwritten with the new values.
                accountDbHelper.update(encrypt(account), encrypt(pwd), encrypt(lastLoginType),
                        encrypt(lastLoginTime), encrypt(logMsg), encrypt(loginType),
                        encrypt(accountInfo),
                        encrypt(yYUid), encrypt(yyId),
                        encrypt(udbUid), encrypt(accessToken), encrypt(mobilePhone));
            }
        } else ms0 = "不更新ms0";
        // Closed before the report, whichever branch ran.
        if (cursor != null) cursor.close();
        try {
            // The token is turned into bytes as ISO-8859-1, a charset every Java platform must
            // support, so the catch is not expected to run.
            DataReport.loginReport("insertAccount", account, "" + yYUid, accessToken != null ? (accessToken.getBytes("iso8859-1")) : null, ms0, "", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除 AccountData信息
     **/
    public void deleteAccount(String account) {
        accountDbHelper.delete(encrypt(account));
    }

    /**
     * 删除 AccountData信息
     **/
    public void clearAccount() {
        accountDbHelper.clear();
    }

    /**
     * 查询 根据account 查询 AccountData信息
     **/
    public AccountData queryAccount(String account) {
        // Returns null when no row matches the encrypted name; only the first matching row is
        // mapped.
        AccountData accountData = null;
        Cursor cursor = accountDbHelper.queryByName(encrypt(account));
        if (cursor != null && cursor.moveToFirst()) {
            accountData = getAccountData(cursor);
        }
        if (cursor != null) cursor.close();
        return accountData;
    }

    /**
     * 查询 根据yyuid 查询 AccountData信息
     **/
    public AccountData queryAccountByYYuid(String yYUid) {
        AccountData accountData = null;
        // Same as queryAccount, but keyed by the encrypted uid string.
        Cursor cursor = accountDbHelper.queryByYYUID(encrypt(yYUid));
        if (cursor != null && cursor.moveToFirst()) {
            accountData = getAccountData(cursor);
        }
        if (cursor != null) cursor.close();
        return accountData;
    }

    /**
     * Gives existAccount the statusExist value and every other listed account statusNotExist. It
     * goes through getAccountList, so accounts without a token are deleted first and get no
     * status.
     */
    public void updateAllStatusExcept(int statusNotExist, String existAccount, int statusExist) {
        List<AccountData> accountDatas = getAccountList();
        if (accountDatas != null) {
            for (AccountData accountData : accountDatas) {
                if (accountData.getAccount().equals(existAccount)) {
                    updateLoginStatus(existAccount, statusExist);
                    continue;
                }
                updateLoginStatus(accountData.getAccount(), statusNotExist);
            }
        }
    }

    private void updateLoginStatus(String account, int loginStatus) {
        Cursor cursor = accountDbHelper.queryByName(encrypt(account));
        // Only an account whose row is found by encrypted name gets its login state written.
        if (cursor != null && cursor.moveToFirst()) {
            accountDbHelper.updateLoginState(encrypt(account), encrypt(loginStatus));
        }
        if (cursor != null) cursor.close();
    }

    private String encrypt(String value) {
        return EncryptUtils.encrypt(SEED, value);
    }

    private String encrypt(int value) {
        return EncryptUtils.encrypt(SEED, String.valueOf(value));
    }

    private String encrypt(long value) {
        return EncryptUtils.encrypt(SEED, String.valueOf(value));
    }

    private String decrypt(String value) {
        return EncryptUtils.decrypt(SEED, value);
    }

    private long decryptToLong(String value) {
        return transToLong(decrypt(value));
    }

    private int decryptToInt(String value) {
        String v = decrypt(value);
        // Only plain digit strings are parsed, so negatives, empty or undecryptable values give 0;
        // a digit string beyond int range still makes parseInt throw.
        return !TextUtils.isEmpty(v) && v.matches("[0-9]+") ? Integer.parseInt(v) : 0;
    }

    private long transToLong(String value) {
        // Same digits-only rule as decryptToInt, but parsed as a long.
        return !TextUtils.isEmpty(value) && value.matches("[0-9]+") ? Long.parseLong(value) : 0;
    }
}
