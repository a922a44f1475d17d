/*
 * Keeps the logged-in user's record in the private SQLite file logininfo.db, in one table keyed by
 * user id. Each public method first calls initAndOpen, which opens the database and creates the
 * table on first use and reuses the static handle afterwards. getLoginInfo maps the first row into
 * a LoginInfo with a DlUserInfo, update writes the record back by replacing on user id, and logoff
 * deletes every row. dispose closes the handle and clears it, so the next call opens it again.
 */
package com.obvalin.digitallife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.DlUserInfo;
import com.obvalin.digitallife.ui.models.LoginInfo;

public class DLLoginInfoDB {

    private static final String LOGIN_INFO_TABLE_NAME = "loginInfo";

    // Columns
    private static final String INFO_USER_ID = "userid";
    private static final String INFO_USER_TOKEN = "token";
    private static final String INFO_DATE_NICKNAME = "nickname";
    private static final String INFO_USER_MOBILE = "mobile";
    private static final String INFO_DATE_GENDER = "gender";
    private static final String INFO_DATE_AVATAR = "avatar";
    private static final String INFO_DATE_ADDRESS = "address";
    private static final String INFO_DATE_BIRTHDAY = "birthday";
    private static final String INFO_DATE_ISBMCC = "isbmcc";

    private static SQLiteDatabase db;

    /**
     * userid is the primary key, so writing the same id overwrites that row, while a different id
     * adds a second row.
     */
    private static final String SQL_CREATE_LOGIN_INFO_TABLE = "CREATE TABLE IF NOT EXISTS "
            + LOGIN_INFO_TABLE_NAME
            + " ("
            + INFO_USER_ID + " INTEGER PRIMARY KEY, "
            + INFO_USER_TOKEN + " VARCHAR(512), "
            + INFO_USER_MOBILE + " VARCHAR(50), "
            + INFO_DATE_NICKNAME + " VARCHAR(50), "
            + INFO_DATE_GENDER + " INTEGER, "
            + INFO_DATE_AVATAR + " VARCHAR(50), "
            + INFO_DATE_ADDRESS + " VARCHAR(50), "
            + INFO_DATE_BIRTHDAY + " INTEGER, "
            + INFO_DATE_ISBMCC + " INTEGER);";

    /**
     * Reads look columns up by name, so this order need not match the table's.
     */
    private static String[] LOGIN_INFO_COLUMNS = new String[9];
    static {
        LOGIN_INFO_COLUMNS[0] = INFO_USER_ID;
        LOGIN_INFO_COLUMNS[1] = INFO_USER_TOKEN;
        LOGIN_INFO_COLUMNS[2] = INFO_USER_MOBILE;
        LOGIN_INFO_COLUMNS[3] = INFO_DATE_NICKNAME;
        LOGIN_INFO_COLUMNS[4] = INFO_DATE_GENDER;
        LOGIN_INFO_COLUMNS[5] = INFO_DATE_AVATAR;
        LOGIN_INFO_COLUMNS[6] = INFO_DATE_ADDRESS;
        LOGIN_INFO_COLUMNS[7] = INFO_DATE_BIRTHDAY;
        LOGIN_INFO_COLUMNS[8] = INFO_DATE_ISBMCC;
    }

    public static void initAndOpen() {
        if (db == null) {
            // Runs only while the handle is null; the table statement uses IF NOT EXISTS, so
            // reopening keeps existing rows.
            db = DLApplication.getInstance().openOrCreateDatabase("logininfo.db", Context.MODE_PRIVATE, null);
            db.execSQL(SQL_CREATE_LOGIN_INFO_TABLE);
        }
    }

    public static LoginInfo getLoginInfo() {
        initAndOpen();
        LoginInfo loginInfo = null;
        Cursor c = db.query(LOGIN_INFO_TABLE_NAME, LOGIN_INFO_COLUMNS, null, null, null, null, null);
        // With no row, null is returned; with several rows, only the first the cursor gives is
        // used.
        if (c.moveToFirst()) {
            loginInfo = new LoginInfo();
            loginInfo.userInfo =new DlUserInfo();
            loginInfo.userId = c.getLong(c.getColumnIndex(INFO_USER_ID));
            loginInfo.token = c.getString(c.getColumnIndex(INFO_USER_TOKEN));
            // The mobile column has text affinity, so the stored number comes back as text and
            // getLong turns it back into a number, e.g. 13800000000.
            loginInfo.userInfo.mobile = c.getLong(c.getColumnIndex(INFO_USER_MOBILE));
            loginInfo.userInfo.nickName = c.getString(c.getColumnIndex(INFO_DATE_NICKNAME));
            loginInfo.userInfo.gender = c.getInt(c.getColumnIndex(INFO_DATE_GENDER));
            loginInfo.userInfo.avatar = c.getString(c.getColumnIndex(INFO_DATE_AVATAR));
            loginInfo.userInfo.address = c.getString(c.getColumnIndex(INFO_DATE_ADDRESS));
            loginInfo.userInfo.birthday = c.getLong(c.getColumnIndex(INFO_DATE_BIRTHDAY));
            // Stored as 1 or 0 by update; any value other than 1 reads as false.
            loginInfo.userInfo.isBMCC = c.getInt(c.getColumnIndex(INFO_DATE_ISBMCC)) == 1;
        }
        c.close();
        return loginInfo;
    }

    public static void update(LoginInfo loginInfo) {
        initAndOpen();
        ContentValues values = new ContentValues();
        // loginInfo and its userInfo must both be non-null here, because every field is read
        // without a check.
        values.put(INFO_USER_ID,loginInfo.userId);
        values.put(INFO_USER_TOKEN,loginInfo.token);
        values.put(INFO_USER_MOBILE,loginInfo.userInfo.mobile);
        values.put(INFO_DATE_NICKNAME,loginInfo.userInfo.nickName);
        values.put(INFO_DATE_GENDER,loginInfo.userInfo.gender);
        values.put(INFO_DATE_AVATAR,loginInfo.userInfo.avatar);
        values.put(INFO_DATE_ADDRESS,loginInfo.userInfo.address);
        values.put(INFO_DATE_BIRTHDAY,loginInfo.userInfo.birthday);
        values.put(INFO_DATE_ISBMCC,loginInfo.userInfo.isBMCC? 1 : 0);
        // replace deletes any row with the same userid and inserts this one, so the call both
        // creates and updates.
        db.replace(LOGIN_INFO_TABLE_NAME, null, values);
    }

    public static void logoff() {
        initAndOpen();
        // A null where clause deletes all rows, leaving the table itself in place.
        db.delete(LOGIN_INFO_TABLE_NAME, null, null);
    }

    public static void dispose() {
        db.close();
        // Cleared so that the next initAndOpen reopens the file.
        db = null;
    }

}
