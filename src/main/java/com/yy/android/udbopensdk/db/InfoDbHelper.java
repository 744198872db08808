/*
 * Opens a small SQLite database with one table of callback records, each row keyed by an
 * autoincrement id and tagged with a uid, a callback string and a text counter. Rows are read
 * newest first, new rows start with a counter of zero, and updates match on uid. A schema upgrade
 * drops the table and builds it again, so stored rows do not survive a version change.
 */
package com.yy.android.udbopensdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 记录一些关于yyuid 的 回调数据
 */
public class InfoDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "udbinfo";
    public static final String ID = "id";
    public static final String CALL_BACK = "callback_";
    public static final String INDEX_IN = "index_";
    public static final String YYUID = "yyuid";
    private static final String[] columns = {ID, CALL_BACK, INDEX_IN, YYUID};
    private static final String TAG = "InfoDbHelper";
    private static final String DATABASE_NAME = "OpenUdbinof";
    /**
     * Raising this value makes onUpgrade drop and recreate the table, losing its rows.
     */
    private static final int DATABASE_VERSION = 2;

    public InfoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * delete表
     */
    private void deleteTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE  ").append(TABLE_NAME).append(";");
        db.execSQL(sql.toString());
    }

    /**
     * 创建表,如果表不存在
     */
    private void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME).append(" (");
        // The autoincrement id gives the newest-first ordering in selectAll.
        sql.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(CALL_BACK).append(" TEXT,");
        // The counter is a TEXT column so the zero-padded form written by the factory is kept as
        // written.
        sql.append(INDEX_IN).append(" TEXT,");
        sql.append(YYUID).append(" TEXT");
        sql.append(");");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, " InfoDbHelper onUpgrade + oldVersion =" + oldVersion + " //  newVersion =" +
                newVersion);
        // The drop runs only when the table exists, since a bare DROP TABLE fails on a missing
        // table.
        if (tabbleIsExist(db, TABLE_NAME)) {
            deleteTable(db);
        }
        createTable(db);
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name or any
     * exception gives false, and the exception is only printed.
     */
    public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name " +
                    "=? ";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Cursor selectAll() {
        SQLiteDatabase db = getReadableDatabase();
        // Rows come newest first by id; the caller must close the returned cursor.
        return db.query(TABLE_NAME, columns, null, null, null, null, ID + " desc");
    }

    public long insert(String yyUid, String callback) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CALL_BACK, callback);
        // Every new row starts with a counter of 0; the TEXT column stores it as text.
        cv.put(INDEX_IN, 0);
        cv.put(YYUID, yyUid);
        long r = db.insert(TABLE_NAME, null, cv);
        // The write handle is closed straight after the insert.
        db.close();
        return r;
    }

    public int deleteALL() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The "1=?" filter with "1" matches every row; the return value is the number of rows
        // removed.
        int d = sqLiteDatabase.delete(TABLE_NAME, "1=?", new String[]{"1"});
        Log.i("ttttt", "" + d);
        return d;
    }

    /**
     * Runs the delete inside a transaction on the same helper's database.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        deleteALL();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Matches on uid, so every row with that uid gets the new callback and counter.
     */
    public void update(String id, String yyUid, String callBack, String index) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String strFilter = YYUID + "=?";
        String[] args = {yyUid};
        ContentValues values = new ContentValues();
        values.put(CALL_BACK, callBack);
        values.put(INDEX_IN, index);
        sqLiteDatabase.update(TABLE_NAME, values, strFilter, args);
    }
}
