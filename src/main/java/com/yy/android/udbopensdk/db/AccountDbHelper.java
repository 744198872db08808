/*
 * Stores account records in a SQLite database named OpenUdb with a single table named account.
 * SQLiteOpenHelper calls onCreate to build the table when the database file is new, and onUpgrade,
 * which drops and rebuilds it, so raising the version erases every stored row. Rows are written
 * with insert, update and updateLoginState, removed with delete and clear, and read as cursors
 * from selectAll, queryByName and queryByYYUID, all sorted by id descending so the newest insert
 * comes first. Returned cursors stay open for the caller to close; insert closes the database
 * after writing, while the other methods leave it open.
 */
package com.yy.android.udbopensdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AccountDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "AccountDbHelper";
	private static final String DATABASE_NAME = "OpenUdb";
	public static final String TABLE_NAME = "account";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, losing all stored accounts.
	 */
	private static final int DATABASE_VERSION = 1;

	// table column;
	public static final String ID = "id";
	public static final String ACCOUNT_NAME = "accountName";
	public static final String ACCOUNT_PWD = "accountPwd";
	public static final String LAST_LOGTIME = "Last_logintTime";
	public static final String LAST_LOGINTYPE = "Last_loginType";
	public static final String lOGMSG = "logmsg";
	public static final String LOGIN_TYPE = "LoginType";
	public static final String ACCOUNT_INFO = "AccountInfo";
	public static final String YY_UID = "YyUid";
	public static final String YY_ID = "YyId";
	public static final String UDB_UID = "UdbUid";
	public static final String MOBILE_PHONE = "MobilePhone";
	public static final String ACCESS_TOKEN = "AccessToken";
	/**
	 * Projection used only by selectAll; it omits id, so selectAll cursors have no id column,
	 * while the name and uid queries return every column.
	 */
	private static final String[] columns = { ACCOUNT_NAME, ACCOUNT_PWD,
			LAST_LOGTIME, LAST_LOGINTYPE, lOGMSG, LOGIN_TYPE, ACCOUNT_INFO,
			YY_UID, YY_ID, UDB_UID, MOBILE_PHONE, ACCESS_TOKEN };

	public AccountDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist.
		createTable(db);
	}

	/**
	 * DROP TABLE has no IF EXISTS here, so it fails on a missing table; onUpgrade checks
	 * tabbleIsExist first for that reason.
	 */
	private void deleteTable(SQLiteDatabase db) {
		StringBuilder tableList = new StringBuilder();
		tableList.append("DROP TABLE  ");
		tableList.append(AccountDbHelper.TABLE_NAME);

		tableList.append(";");
		db.execSQL(tableList.toString());
	}

	/**
	 * IF NOT EXISTS makes a repeat call harmless; every column but id is TEXT, so uids are stored
	 * and matched as text and lookups must pass the same text form.
	 */
	private void createTable(SQLiteDatabase db) {
		StringBuilder tableList = new StringBuilder();
		tableList.append("CREATE TABLE IF NOT EXISTS ");
		tableList.append(AccountDbHelper.TABLE_NAME);
		tableList.append(" (");
		// AUTOINCREMENT keeps ids increasing and never reused, which is what makes ordering by id
		// descending return the newest row first.
		tableList.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		tableList.append(ACCOUNT_NAME).append(" TEXT,");
		tableList.append(ACCOUNT_PWD).append(" TEXT,");
		tableList.append(LAST_LOGTIME).append(" TEXT,");
		tableList.append(LAST_LOGINTYPE).append(" TEXT,");
		tableList.append(lOGMSG).append(" TEXT,");
		tableList.append(LOGIN_TYPE).append(" TEXT,");
		tableList.append(ACCOUNT_INFO).append(" TEXT,");
		tableList.append(YY_UID).append(" TEXT,");
		tableList.append(YY_ID).append(" TEXT,");
		tableList.append(UDB_UID).append(" TEXT,");
		tableList.append(MOBILE_PHONE).append(" TEXT,");
		tableList.append(ACCESS_TOKEN).append(" TEXT");

		tableList.append(");");
		db.execSQL(tableList.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, " AccountDbHelper onUpgrade + oldVersion =" + oldVersion
				+ " //  newVersion =" + newVersion);
		// The existence check guards deleteTable, whose plain DROP would throw if the table were
		// absent.
		if (tabbleIsExist(db, TABLE_NAME)) {
			deleteTable(db);
		}
		createTable(db);
	}

	// 判断某张表是否存在
	// tabName 表名
	public boolean tabbleIsExist(SQLiteDatabase db, String tabName) {
		boolean result = false;
		// A null name returns false without querying.
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master rows of type table with the given name; with the account table
			// present the count is 1 and the result is true. The name is trimmed first, so "
			// account " also matches, and the identifier Sqlite_master resolves regardless of
			// case.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and error paths, so the cursor is always released.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// insert a data;
	public long insert(String accountName, String accountPwd,
			String last_loginType, String last_logintTime, String logmsg,
			String loginType, String accountInfo, String yyUid, String yyId,
			String udbUid, String accessToken, String mobilePhone) {
		// No uniqueness constraint exists, so inserting the same account name twice creates two
		// rows.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(AccountDbHelper.ACCOUNT_NAME, accountName);
		values.put(AccountDbHelper.ACCOUNT_PWD, accountPwd);
		values.put(AccountDbHelper.LAST_LOGINTYPE, last_loginType);
		values.put(AccountDbHelper.LAST_LOGTIME, last_logintTime);
		values.put(AccountDbHelper.lOGMSG, logmsg);
		values.put(AccountDbHelper.LOGIN_TYPE, loginType);
		values.put(AccountDbHelper.ACCOUNT_INFO, accountInfo);
		values.put(AccountDbHelper.YY_UID, yyUid);
		values.put(AccountDbHelper.YY_ID, yyId);
		values.put(AccountDbHelper.UDB_UID, udbUid);
		values.put(AccountDbHelper.MOBILE_PHONE, mobilePhone);
		values.put(AccountDbHelper.ACCESS_TOKEN, accessToken);

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long id = db.insert(AccountDbHelper.TABLE_NAME, null, values);
		// The helper reopens the database on the next getWritableDatabase or getReadableDatabase
		// call.
		db.close();
		return id;
	}

	/**
	 * Removes every row whose accountName equals the argument and returns how many went, 0 when
	 * none match.
	 */
	public int delete(String accountName) {

		SQLiteDatabase db = this.getWritableDatabase();
		int deleted = db.delete(AccountDbHelper.TABLE_NAME,
				AccountDbHelper.ACCOUNT_NAME + "=?",
				new String[] { accountName });
		Log.i("ttttt", "" + deleted);
		return deleted;
	}

	/**
	 * 清空整张表
	 */
	public void clear() {
		// All deletes run inside one transaction on the writable database; rows sharing a name are
		// all removed by the first delete call for that name, and later calls for it return 0.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = selectAll();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			delete(cursor.getString(cursor
					.getColumnIndex(AccountDbHelper.ACCOUNT_NAME)));
			cursor.moveToNext();
		}
		cursor.close();
		// Marking success before endTransaction commits the deletes; without it they would be
		// rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// get All infomation;
	public Cursor selectAll() {
		// The caller owns the returned cursor and must close it.
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(AccountDbHelper.TABLE_NAME, columns, null, null, null,
				null, ID + " desc");
	}

	// query by account name;
	public Cursor queryByName(String name) {
		SQLiteDatabase db = this.getReadableDatabase();
		// A null projection returns all columns, including id.
		return db.query(TABLE_NAME, null, ACCOUNT_NAME + "=?", new String[]{name},null,null,ID + " desc");
	}
	
	// query by yy uid;
	public Cursor queryByYYUID(String yyuid) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, YY_UID + "=?", new String[]{yyuid}, null,null, ID + " desc");
	}
	
	
	/**
	 * Matches rows by YyUid rather than account name and overwrites every column, including YyUid,
	 * with the given values; a null argument writes NULL, and if no row matches nothing is
	 * inserted.
	 */
	public void update(String accountName, String accountPwd,
			String last_loginType, String last_logintTime, String logmsg,
			String loginType, String accountInfo, String yyUid, String yyId,
			String udbUid, String accessToken, String mobilePhone) {
		SQLiteDatabase db = this.getWritableDatabase();

		String args[] = { yyUid };

		ContentValues value = new ContentValues();
		value.put(AccountDbHelper.ACCOUNT_NAME, accountName);
		value.put(AccountDbHelper.ACCOUNT_PWD, accountPwd);
		value.put(AccountDbHelper.LAST_LOGINTYPE, last_loginType);
		value.put(AccountDbHelper.LAST_LOGTIME, last_logintTime);
		value.put(AccountDbHelper.lOGMSG, logmsg);
		value.put(AccountDbHelper.LOGIN_TYPE, loginType);
		value.put(AccountDbHelper.ACCOUNT_INFO, accountInfo);
		value.put(AccountDbHelper.YY_UID, yyUid);
		value.put(AccountDbHelper.YY_ID, yyId);
		value.put(AccountDbHelper.UDB_UID, udbUid);
		value.put(AccountDbHelper.MOBILE_PHONE, mobilePhone);
		value.put(AccountDbHelper.ACCESS_TOKEN, accessToken);

		// The count of rows changed is discarded, so callers cannot tell whether any row matched.
		db.update(AccountDbHelper.TABLE_NAME, value, YY_UID + "=?", args);
	}

	
	/**
	 * Matches rows by accountName and sets only the last login type, rewriting accountName with
	 * the same value; all other columns are left untouched.
	 */
	public void updateLoginState(String accountName, String last_loginType) {
		SQLiteDatabase db = this.getWritableDatabase();
		String args[] = { accountName };
		ContentValues value = new ContentValues();
		value.put(AccountDbHelper.ACCOUNT_NAME, accountName);
		value.put(AccountDbHelper.LAST_LOGINTYPE, last_loginType);
		db.update(AccountDbHelper.TABLE_NAME, value, ACCOUNT_NAME + "=?", args);
	}
}
