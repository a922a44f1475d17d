/*
 * Keeps one process-wide holder of the call-record database. getInstance creates it lazily,
 * getDatabase opens the file through VoipSQLiteHelper on first use and then hands back the same
 * SQLiteDatabase, and closeDb drops it so the next getDatabase reopens. CallRecord names the
 * table, its columns and call-type codes used by the helper and the provider.
 */
package com.evrerel.moudleapp.moudlevoip.demo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mobile.voip.sdk.api.utils.MyLogger;

/**
 * VoipDataBase管理容器
 */
public class VoipDataBase {

    public static final int DATABASE_VERSION = 4;
    private static VoipDataBase INSTANCE = null;
    /**
     * Always yields voip_record_main.db.
     */
    private static String getAccountDatabaseName() {
        String addressName = "voip";
        return addressName + "_record_main.db";
    }

    private SQLiteDatabase database;
    private VoipSQLiteHelper mOpenHelper;

    public static VoipDataBase getInstance() {
        if (INSTANCE == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            synchronized (VoipDataBase.class) {
                if (INSTANCE == null)
                    INSTANCE = new VoipDataBase();
            }
        }
        return INSTANCE;
    }

    public SQLiteDatabase getDatabase(Context mContext) {
        // The context is used only while the database is not open; later calls ignore it and
        // return the cached handle.
        if (database == null) {
            String name = getAccountDatabaseName();
            MyLogger.getLogger("database").i("database name : " + name);
            if (mOpenHelper == null) {
                synchronized (this) {
                    mOpenHelper = new VoipSQLiteHelper(mContext, name, DATABASE_VERSION);
                }
            } else if (!name.equals(mOpenHelper.getDatabaseName())) {
                synchronized (this) {
                    mOpenHelper = new VoipSQLiteHelper(mContext, name, DATABASE_VERSION);
                }
            }
            // getWritableDatabase creates the file and runs VoipSQLiteHelper.onCreate the first
            // time it opens.
            database = mOpenHelper.getWritableDatabase();
        }
        return database;
    }

    public void closeDb() {
        if (database != null) {
            // Nulling the field makes the next getDatabase reopen instead of returning a closed
            // handle.
            database.close();
            database = null;
        }
    }
    public static class CallRecord {
        public static String TABLE_NAME = "tv_call_record";

        public static final String _ID = "_id"; //id
        public static final String CALL_NUMBER = "call_number";// 通话人手机号
        public static final String START_TIME = "start_time";// 通话开始时间
        public static final String LAST_TIME = "last_time";// 通话持续时长
        public static final String DIRECTION = "direction";//通话种类 1.被叫呼入 2.主叫呼出 3.被叫挂断
        public static final String CALL_TYPE = "call_type";// 通话种类 1.1v1通话 2.多方通话
        public static final String CALL_NAME = "call_name";// 通话人名称
        public static final String DATA1 = "data1";// 备用
        public static final String DATA2 = "data2";// 备用

        public static final int CALL_TYPE_1V1 = 1;
        public static final int CALL_TYPE_CONF = 2;
        /**
         * Fixed once when CallRecord is first initialized, so it carries the real authority only
         * if RecordProvider.onCreate has run before then.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                RecordProvider.AUTHORITY_URI, TABLE_NAME);
    }

}
