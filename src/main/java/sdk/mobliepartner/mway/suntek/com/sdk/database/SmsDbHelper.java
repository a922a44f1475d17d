/*
 * Stores and reads SMS rows in the "sms_db" table of the private "gtgj_sdk.db" database, reached
 * through the context held by the DbManager singleton. Each method opens the database, runs one
 * insert, update, query or delete, and closes it before returning, so no connection is kept
 * between calls. Messages are grouped by thread_id: one query and one delete act on a whole
 * thread. The query reads columns by position using the INDEX_OF constants.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SmsDbHelper {

    /**
     * Column positions used by queryByThreadId on "select *" results. They assume sms_db declares
     * id first and then the columns in this order, so changing the table's column order would
     * break reads.
     */
    public static final int INDEX_OF_ID = 0;
    public static final int INDEX_OF_THREAD_ID = 1;
    public static final int INDEX_OF_DATE = 2;
    public static final int INDEX_OF_BODY = 3;
    public static final int INDEX_OF_ADDRESS = 4;
    public static final int INDEX_OF_READ = 5;
    public static final int INDEX_OF_SEND_TYPE = 6;
    public static final int INDEX_OF_MESSAGE_TYPE = 7;
    public static final int INDEX_OF_SEND_STATUS = 8;

    /**
     * Puts every field except id, which the database assigns. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public static long insert(SmsDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("thread_id", data.getThread_id());
        contentValues.put("date", data.getDate());
        contentValues.put("body", data.getBody());
        contentValues.put("address", data.getAddress());
        contentValues.put("read", data.getRead());
        contentValues.put("send_type", data.getSend_type());
        contentValues.put("message_type", data.getMessage_type());
        contentValues.put("send_status", data.getSend_status());
        long id = db.insert("sms_db", null, contentValues);
        db.close();
        return id;
    }

    /**
     * Overwrites all stored fields of the row whose id equals data.getId(). Returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public static int update(SmsDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("thread_id", data.getThread_id());
        contentValues.put("date", data.getDate());
        contentValues.put("body", data.getBody());
        contentValues.put("address", data.getAddress());
        contentValues.put("read", data.getRead());
        contentValues.put("send_type", data.getSend_type());
        contentValues.put("message_type", data.getMessage_type());
        contentValues.put("send_status", data.getSend_status());
        int updateCount = db.update("sms_db", contentValues, "id=?", new String[]{data.getId() + ""});
        db.close();
        return updateCount;
    }

    /**
     * Returns the thread's messages in whatever order the database yields, since there is no ORDER
     * BY, or an empty list when there are none. Each SmsDB gets thread_id from the argument, so
     * the INDEX_OF_THREAD_ID column is not read.
     */
    public static List<SmsDB> queryByThreadId(int thread_id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        List<SmsDB> lists = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from sms_db WHERE thread_id=? ", new String[]{thread_id + ""});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(INDEX_OF_ID);
            long date = cursor.getLong(INDEX_OF_DATE);
            String body = cursor.getString(INDEX_OF_BODY);
            String address = cursor.getString(INDEX_OF_ADDRESS);
            int read = cursor.getInt(INDEX_OF_READ);
            int send_type = cursor.getInt(INDEX_OF_SEND_TYPE);
            int message_type = cursor.getInt(INDEX_OF_MESSAGE_TYPE);
            int send_stauts = cursor.getInt(INDEX_OF_SEND_STATUS);

            SmsDB threadDB = new SmsDB(id, thread_id, date, body, address, read, send_type, message_type, send_stauts);
            lists.add(threadDB);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return lists;
    }

    /**
     * 根据短信的Id删该条短信记录
     *
     * @param id 短信表的Id
     * @return 删除的条数
     */
    public static int delete(int id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        int deleteCounts = db.delete("sms_db",
                "id = ?",new String[]{id+""});
        db.close();
        return deleteCounts;
    }

    /**
     * 根据节点的thread_id删删除该节点下所有的短信
     * @param thread_id 节点的ThreadId
     * @return 删除的条数
     */
    public static int deleteByThreadId(int thread_id) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase("gtgj_sdk.db", Context.MODE_PRIVATE, null);
        // Removes every message carrying this thread_id and returns how many went, or 0 if the
        // thread had none.
        int deleteCounts = db.delete("sms_db",
                "thread_id = ?",new String[]{thread_id+""});
        db.close();
        return deleteCounts;
    }
}
