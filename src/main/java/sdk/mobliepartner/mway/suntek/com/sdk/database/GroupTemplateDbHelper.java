/*
 * Provides static create, read, update and delete calls for the group template table. Each call
 * opens the database file through DbManager's stored Context, runs one statement and closes the
 * file before returning, so no connection is held between calls. Rows are turned into
 * GroupTemplateDB objects by reading columns at fixed positions.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GroupTemplateDbHelper {
    /**
     * These positions follow the column order in CREATE_TABLE_GROUP_TEMPLATE, because "select *"
     * returns columns in declaration order. Reordering that statement would make these reads
     * return the wrong fields.
     */
    public static final int INDEX_OF_ID = 0;
    public static final int INDEX_OF_COUNT = 1;
    public static final int INDEX_OF_MEMBER = 2;
    public static final int INDEX_OF_NAME = 3;
    public static final int INDEX_OF_THREAD_ID = 4;

    /**
     * The caller's id is written explicitly. SQLiteDatabase.insert returns the new row id, or -1
     * when the insert fails, for example on a duplicate id.
     */
    public static long insert(GroupTemplateDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("id", data.getId());
        cv.put("count", data.getCount());
        cv.put("member", data.getMember());
        cv.put("name", data.getName());
        cv.put("thread_id", data.getThread_id());
        long result = db.insert(DBConstant.TABLENAME_GROUP_TEMPLATE, null, cv);

        db.close();

        return result;
    }

    /**
     * Every column except id is overwritten, and the return value is the number of rows changed.
     * It is 0 when no row has this id. The id is bound as text, so 7 becomes "7", which SQLite
     * compares against the INTEGER key.
     */
    public static int update(GroupTemplateDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("count", data.getCount());
        cv.put("member", data.getMember());
        cv.put("name", data.getName());
        cv.put("thread_id", data.getThread_id());
        int result = db.update(DBConstant.TABLENAME_GROUP_TEMPLATE, cv, "id=?", new String[]{data.getId() + ""});

        db.close();

        return result;
    }

    /**
     * Only thread_id changes. The int is stored in a TEXT column, so 42 is kept as "42".
     */
    public static int updateThreadId(int id, int threadId) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        ContentValues cv = new ContentValues();
        cv.put("thread_id", threadId);
        int result = db.update(DBConstant.TABLENAME_GROUP_TEMPLATE, cv, "id=?", new String[]{id + ""});
        db.close();
        return result;
    }

    /**
     * The loop starts at the first row and stops once the cursor passes the last row. On an empty
     * table, isAfterLast is already true after moveToFirst, and an empty list is returned.
     */
    public static List<GroupTemplateDB> queryAll() {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        List<GroupTemplateDB> group_list = new ArrayList<GroupTemplateDB>();
        Cursor cursor = db.rawQuery("select * from group_template_new",  null);
        cursor.moveToFirst();
        while(cursor.isAfterLast() == false){
            int id = cursor.getInt(INDEX_OF_ID);
            int count = cursor.getInt(INDEX_OF_COUNT);
            String member = cursor.getString(INDEX_OF_MEMBER);
            String name = cursor.getString(INDEX_OF_NAME);
            String thread_id = cursor.getString(INDEX_OF_THREAD_ID);
            GroupTemplateDB db_group = new GroupTemplateDB(id, count, member, name, thread_id);
            group_list.add(db_group);
            cursor.moveToNext();
        }
        cursor.close();

        db.close();

        return group_list;
    }

    /**
     * Returns null when no row matches. Otherwise it reads only the first row and reuses itemId
     * instead of reading column 0.
     */
    public static GroupTemplateDB queryById(int itemId) {

        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        GroupTemplateDB db_group = null;
        Cursor cursor = db.rawQuery("select * from group_template_new WHERE id=? ",    new String[]{itemId + ""});
        cursor.moveToFirst();
        if(cursor.isAfterLast() == false){
            int count = cursor.getInt(INDEX_OF_COUNT);
            String member = cursor.getString(INDEX_OF_MEMBER);
            String name = cursor.getString(INDEX_OF_NAME);
            String thread_id = cursor.getString(INDEX_OF_THREAD_ID);
             db_group = new GroupTemplateDB(itemId, count, member, name, thread_id);
        }
        cursor.close();

        db.close();

        return db_group;
    }


    /**
     * The int argument is bound as text, such as "42", to match the TEXT thread_id column. When
     * several templates share a thread_id, only the first row the cursor returns is used.
     */
    public static GroupTemplateDB queryByThreadId(int thread_id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        GroupTemplateDB db_group = null;
        Cursor cursor = db.rawQuery("select * from group_template_new WHERE thread_id=? ",    new String[]{thread_id + ""});
        cursor.moveToFirst();
        if(cursor.isAfterLast() == false){
            int id = cursor.getInt(INDEX_OF_ID);
            int count = cursor.getInt(INDEX_OF_COUNT);
            String member = cursor.getString(INDEX_OF_MEMBER);
            String name = cursor.getString(INDEX_OF_NAME);
            String threadId = cursor.getString(INDEX_OF_THREAD_ID);
            db_group = new GroupTemplateDB(id, count, member, name, threadId);
        }
        cursor.close();

        db.close();

        return db_group;
    }

    /**
     * A null where clause removes every template row. Member rows keyed by temp_id are left in
     * their own table.
     */
    public static int deleteAll() {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        int result =  db.delete(DBConstant.TABLENAME_GROUP_TEMPLATE, null, null);
        db.close();
        return result;
    }

    /**
     * Since id is the primary key, at most one row is removed, so the result is 0 or 1.
     */
    public static int delete(int id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        int result =  db.delete(DBConstant.TABLENAME_GROUP_TEMPLATE, "id = ?", new String[]{id + ""});
        db.close();
        return result;
    }
}
