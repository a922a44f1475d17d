/*
 * Stores message templates and lists them back. insert leaves out the id column, so SQLite's
 * AUTOINCREMENT assigns it and insert returns that row id, or -1 on failure. queryAll reads
 * columns 1 to 5 only, so the objects it returns do not carry the row id.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageTempLateDbHelper {
    /**
     * Numbering starts at 1 because column 0 is the generated id, which is never read.
     */
    public static final int INDEX_OF_TEMP_ID = 1;
    public static final int INDEX_OF_BODY = 2;
    public static final int INDEX_OF_IMG_URL = 3;
    public static final int INDEX_OF_SMALL_IMG_URL = 4;
    public static final int INDEX_OF_COLOR = 5;

    public static long insert(MessageTempLateDB data) {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("temp_id", data.getTemp_id());
        cv.put("body", data.getBody());
        cv.put("img_url", data.getImg_url());
        cv.put("small_img_url", data.getSmall_img_url());
        cv.put("color", data.getColor());
        long result =  db.insert(DBConstant.TABLENAME_MESSAGE_TEMPLATE, null, cv);
        db.close();
        return result;
    }

    /**
     * temp_id comes back as a String because its column is TEXT. An empty table yields an empty
     * list, since isAfterLast is already true after moveToFirst.
     */
    public static List<MessageTempLateDB> queryAll() {
        SQLiteDatabase db = DbManager.getInstance().getContext().openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);
        List<MessageTempLateDB> result = new ArrayList<MessageTempLateDB>();
        Cursor cursor = db.rawQuery("select * from message_template",  null);
        cursor.moveToFirst();
        while(cursor.isAfterLast() == false){
            String id = cursor.getString(INDEX_OF_TEMP_ID);
            String body = cursor.getString(INDEX_OF_BODY);
            String img_url = cursor.getString(INDEX_OF_IMG_URL);
            String small_url = cursor.getString(INDEX_OF_SMALL_IMG_URL);
            String color = cursor.getString(INDEX_OF_COLOR);
            MessageTempLateDB mTemp = new MessageTempLateDB(id, body, img_url, small_url, color);
            result.add(mTemp);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return result;
    }

}
