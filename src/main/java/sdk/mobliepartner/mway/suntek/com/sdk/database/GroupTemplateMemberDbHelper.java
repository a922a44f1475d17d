/*
 * Provides static persistence for group members, grouped by the temp_id column. Each call opens
 * the database through DbManager's Context, runs one statement and closes it. Boolean flags from
 * GroupTemplateMemberDB are written as 1 or 0, and query rebuilds objects from fixed column
 * positions, where a stored 1 reads as true.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GroupTemplateMemberDbHelper {
    /**
     * These positions match the column order in CREATE_TABLE_GROUP_TEMPLATE_MEMBER. Position 11,
     * extend_body, is not read.
     */
    public static final int INDEX_OF_ID = 0;
    public static final int INDEX_OF_TEMP_ID = 1;
    public static final int INDEX_OF_NUMBER = 2;
    public static final int INDEX_OF_NAME = 3;
    public static final int INDEX_OF_ISFULLNAMESELECTED = 4;
    public static final int INDEX_OF_ISGIVENNAMESELECTED = 5;
    public static final int INDEX_OF_HASPRIVIEW = 6;
    public static final int INDEX_OF_FULLNAME = 7;
    public static final int INDEX_OF_GIVENNAME = 8;
    public static final int INDEX_OF_CALLNAME = 9;
    public static final int INDEX_OF_SHOW_TEXT = 10;

    /**
     * The caller's id is written explicitly, and the result is -1 if the insert fails, for example
     * on a duplicate id.
     */
    public static long insert(GroupTemplateMemberDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("id", data.getId());
        cv.put("temp_id", data.getTempId());
        cv.put("number", data.getNumber());
        cv.put("name", data.getName());
        cv.put("isFullNameSelected", data.getHasFullName() ? 1 : 0);
        cv.put("isGivenNameSelected", data.getHasGivenName() ? 1 : 0);
        cv.put("hasPriview", data.getHasPriview() ? 1 : 0);
        cv.put("fullName", data.getFullName());
        cv.put("givenName", data.getGivenName());
        cv.put("callName", data.getCallName());
        cv.put("show_text", data.getShowText());
        long result = db.insert(DBConstant.TABLENAME_GROUP_TEMPLATE_MEMBER, null, cv);
        db.close();
        return result;
    }

    /**
     * Only the flags and the text fields after them are rewritten; number, name and temp_id keep
     * their stored values. The changed-row count is widened to long.
     */
    public static long update(GroupTemplateMemberDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("isFullNameSelected", data.getHasFullName() ? 1 : 0);
        cv.put("isGivenNameSelected", data.getHasGivenName() ? 1 : 0);
        cv.put("hasPriview", data.getHasPriview() ? 1 : 0);
        cv.put("fullName", data.getFullName());
        cv.put("givenName", data.getGivenName());
        cv.put("callName", data.getCallName());
        cv.put("show_text", data.getShowText());

        int result =  db.update(DBConstant.TABLENAME_GROUP_TEMPLATE_MEMBER, cv, "id =?", new String[]{ data.getId() + "" });
        db.close();
        return result;
    }

    /**
     * Returns an empty list when no member has this temp_id. The temp_id argument is reused for
     * every object instead of being read from column 1.
     */
    public static List<GroupTemplateMemberDB> query(int temp_id) {
        List<GroupTemplateMemberDB> list = new ArrayList<GroupTemplateMemberDB>();
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from group_template_member_new WHERE temp_id=? ",  new String[] {temp_id + ""});
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int id = cursor.getInt(INDEX_OF_ID);
            String number = cursor.getString(INDEX_OF_NUMBER);
            String name = cursor.getString(INDEX_OF_NAME);
            boolean fullNameSelected = (cursor.getInt(INDEX_OF_ISFULLNAMESELECTED) == 1) ? true : false;
            boolean givenNameSelected = (cursor.getInt(INDEX_OF_ISGIVENNAMESELECTED) == 1) ? true : false;
            boolean hasPriview = cursor.getInt(INDEX_OF_HASPRIVIEW) == 1;
            String fullName = cursor.getString(INDEX_OF_FULLNAME);
            String givenName = cursor.getString(INDEX_OF_GIVENNAME);
            String callName = cursor.getString(INDEX_OF_CALLNAME);
            String showText = cursor.getString(INDEX_OF_SHOW_TEXT);
            GroupTemplateMemberDB dbMember = new GroupTemplateMemberDB(id, temp_id, number, name, fullNameSelected, givenNameSelected, hasPriview,
                    fullName, givenName, callName,showText);
            list.add(dbMember);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Removes all members of one template in a single statement and returns how many rows were
     * removed.
     */
    public static int deleteByTempId(int temp_id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        int result = db.delete(DBConstant.TABLENAME_GROUP_TEMPLATE_MEMBER, "temp_id = ?", new String[]{ temp_id + "" });
        db.close();
        return result;
    }

    /**
     * Since id is the primary key, at most one row is removed.
     */
    public static int deleteById(int id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        int result = db.delete(DBConstant.TABLENAME_GROUP_TEMPLATE_MEMBER, "id = ?", new String[]{ id + "" });
        db.close();
        return result;
    }
}
