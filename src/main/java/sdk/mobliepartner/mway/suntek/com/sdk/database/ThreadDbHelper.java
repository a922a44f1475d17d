/*
 * Keeps one summary row per conversation in "thread_db" of the same "gtgj_sdk.db" database: last
 * body, address, date, message count, read flag and types. Like the SMS helper, each call opens
 * the database through DbManager's context, runs one statement and closes it. A caller can look up
 * a conversation by phone number with getThreadIdByAddress (-1 when none), create one with insert,
 * or refresh its latest body and address with update. update also stamps the current time.
 * queryAll lists threads by that date, newest first.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ThreadDbHelper {

    /**
     * Positions of columns in "select *" results from thread_db. They hold only while the table
     * declares its columns in this order.
     */
    public static final int INDEX_OF_ID = 0;
    public static final int INDEX_OF_DATE = 1;
    public static final int INDEX_OF_MESSAGE_COUNT = 2;
    public static final int INDEX_OF_BODY = 3;
    public static final int INDEX_OF_ADDRESS = 4;
    public static final int INDEX_OF_READ = 5;
    public static final int INDEX_OF_SEND_TYPE = 6;
    public static final int INDEX_OF_MESSAGE_TYPE = 7;

    /**
     * 添加一个节点到thread表
     */
    public static long insert(ThreadDB data) {
        // id is left for the database to assign. The new row id is returned, or -1 if the insert
        // fails.
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", data.getDate());
        contentValues.put("message_count", data.getMessage_count());
        contentValues.put("body", data.getBody());
        contentValues.put("address", data.getAddress());
        contentValues.put("read", data.getRead());
        contentValues.put("send_type", data.getSend_type());
        contentValues.put("message_type", data.getMessage_type());
        long id = db.insert("thread_db", null, contentValues);
        db.close();
        return id;
    }

    /**
     * 更新节点的时间、内容和地址
     * @param id 节点的ID
     * @param body 短信的内容
     * @param address 短信的地址（电话号码）
     * @return 更新的条数
     */
    public static int update(int id, String body, String address) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        // The date is the time of this call, not the message's own date, so queryAll's descending
        // date order puts the thread just updated first. message_count, read and the type columns
        // are left unchanged.
        contentValues.put("date", System.currentTimeMillis());
        contentValues.put("body", body);
        contentValues.put("address", address);
        int updateCounts = db.update("thread_db", contentValues, "id=?", new String[]{id + ""});
        db.close();
        return updateCounts;
    }

    /**
     * 通过ID查询一个节点
     */
    public static ThreadDB queryById(int id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        // Stays null when no row has this id, so callers must handle a null result.
        ThreadDB threadDB = null;
        List<ThreadDB> lists = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from thread_db WHERE id=? ", new String[]{id + ""});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            long date = cursor.getLong(INDEX_OF_DATE);
            int message_count = cursor.getInt(INDEX_OF_MESSAGE_COUNT);
            String body = cursor.getString(INDEX_OF_BODY);
            String address = cursor.getString(INDEX_OF_ADDRESS);
            int read = cursor.getInt(INDEX_OF_READ);
            int send_type = cursor.getInt(INDEX_OF_SEND_TYPE);
            int message_type = cursor.getInt(INDEX_OF_MESSAGE_TYPE);
            // Values are already copied into locals, so the cursor and database can be closed
            // before building the object. The else branch closes them too, so both paths release
            // them.
            cursor.close();
            db.close();
            threadDB = new ThreadDB(id, date, message_count, body, address, read, send_type, message_type);
        }else{
            cursor.close();
            db.close();
        }
        return threadDB;
    }

    /**
     * 查询所有的节点
     */
    public static List<ThreadDB> queryAll() {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        List<ThreadDB> lists = new ArrayList<>();
        // Newest date first. Because update writes the current time, recently touched threads lead
        // the list.
        Cursor cursor = db.rawQuery("select * from thread_db ORDER BY date desc ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(INDEX_OF_ID);
            long date = cursor.getLong(INDEX_OF_DATE);
            int message_count = cursor.getInt(INDEX_OF_MESSAGE_COUNT);
            String body = cursor.getString(INDEX_OF_BODY);
            String address = cursor.getString(INDEX_OF_ADDRESS);
            int read = cursor.getInt(INDEX_OF_READ);
            int send_type = cursor.getInt(INDEX_OF_SEND_TYPE);
            int message_type = cursor.getInt(INDEX_OF_MESSAGE_TYPE);

            ThreadDB threadDB = new ThreadDB(id, date, message_count, body, address, read, send_type, message_type);
            lists.add(threadDB);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return lists;
    }

    /**
     * 删除一个节点
     * @param id 要删除节点的ID
     * @return 删除的条数
     */
    public static int delete(int id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        int deleteId = db.delete("thread_db",
                "id = ?",new String[]{id+""});
        db.close();
        return deleteId;
    }

    /**
     * 通过地址（电话号码）查询节点的ID，没有时返回-1
     */
    public static int getThreadIdByAddress(String address){
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        // When several rows share an address, only the id of the first row returned is used.
        Cursor cursor = db.rawQuery("select * from thread_db WHERE address=? ", new String[]{address});
        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            int id = cursor.getInt(INDEX_OF_ID);
            cursor.close();
            db.close();
            return id;
        }else{
            cursor.close();
            db.close();
            // -1 is the sentinel meaning no thread exists yet for this address.
            return -1;
        }
    }
}
