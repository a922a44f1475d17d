/*
 * Opens the call-record SQLite file at the version it is given and builds the table when the file
 * is first created. It keeps the file name so VoipDataBase can check which file a helper serves.
 */
package com.evrerel.moudleapp.moudlevoip.demo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VoipSQLiteHelper extends SQLiteOpenHelper {

    public String mDatabaseName = null;

    public VoipSQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mDatabaseName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id uses AUTOINCREMENT, so ids of deleted rows are not handed out again; times and codes
        // are stored as integers, names and numbers as text.
        String callSql = "CREATE TABLE IF NOT EXISTS " + VoipDataBase.CallRecord.TABLE_NAME + " (" +
                VoipDataBase.CallRecord._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                VoipDataBase.CallRecord.CALL_NUMBER + " text, " +
                VoipDataBase.CallRecord.START_TIME + " INTEGER, " +
                VoipDataBase.CallRecord.LAST_TIME + " INTEGER, " +
                VoipDataBase.CallRecord.DIRECTION + " INTEGER, " +
                VoipDataBase.CallRecord.CALL_TYPE + " INTEGER, " +
                VoipDataBase.CallRecord.CALL_NAME + " text, " +
                VoipDataBase.CallRecord.DATA1 + " text, " +
                VoipDataBase.CallRecord.DATA2 + " text)";
        db.execSQL(callSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getDatabaseName() {
        return mDatabaseName;
    }

}
