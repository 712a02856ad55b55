package com.telnelio.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnelio.utils.EventTracker;

/**
 * The older TelneLioProvider's access to its database "KF.db" (schema by SQLHelper, version =
 * the app's version code, like the provider's own SQLHelper). One instance per process; the
 * database is opened on first use, not when the provider is created.
 */
public class DataSource {

    private static final String DATABASE_NAME = "KF.db";

    private static DataSource sInstance;

    private final SQLHelper mSqlHelper;

    private DataSource(Context context) {
        mSqlHelper = new SQLHelper(context, DATABASE_NAME, null,
                EventTracker.getAppRelease(context));
    }

    public static synchronized DataSource get(Context context) {
        if (sInstance == null) {
            sInstance = new DataSource(context.getApplicationContext());
        }
        return sInstance;
    }

    private SQLiteDatabase getDatabase() {
        return mSqlHelper.getWritableDatabase();
    }

    /**
     * @return the number of rows deleted.
     */
    public int delete(String table, String where, String[] whereArgs) {
        return getDatabase().delete(table, where, whereArgs);
    }

    /**
     * @return the new row id, or -1 on error.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getDatabase().insert(table, nullColumnHack, values);
    }

    public Cursor query(Context context, String table, String[] projection, String where, String[] whereArgs,
            String groupBy, String having, String orderBy) {
        return getDatabase().query(table, projection, where, whereArgs, groupBy, having, orderBy);
    }

    /**
     * @return the number of rows changed.
     */
    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getDatabase().update(table, values, where, whereArgs);
    }
}
