/*
 * Caches a list of application service entries in a single SQLite table shared by all users. As in
 * the message store, one static handle is opened lazily by openDb and released by dispose, and
 * every method is synchronized on the class. insertOrUpdateAll upserts entries keyed by app_id and
 * marks them online with offline set to 1. updateAppOffLine sets offline to 2 on every row.
 * getAppList returns only rows with offline 1. So calling updateAppOffLine before
 * insertOrUpdateAll leaves only the freshly supplied apps listed.
 */
package com.obvalin.digitallife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.ApplicationServiceModel;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;

import java.util.ArrayList;
import java.util.List;

public class DlServiceDb {
    private static final String DATA_ID = "id";
    private static final String DATA_APP_ID = "app_id";
    private static final String DATA_VERSION = "version";
    private static final String DATA_ICON_URL = "icon_url";
    private static final String DATA_NAME = "name";
    private static final String DATA_LINK_URL = "link_url";
    private static final String DATA_DOWNLOAD_URL = "download_url";
    private static final String DATA_GROUP_ID = "group_id";
    private static final String DATA_GROUP_NAME = "group_name";
    private static final String DATA_ORDER_ID = "order_id";
    private static final String DATA_OFFLINE = "offline";
    private static final String DATA_CLICK_COUNT = "click_count";

    private static final String APP_TABLE_NAME = "servicedatas";
    /**
     * id autoincrements and is never written by this class; app_id is the key used for lookups and
     * updates, though the schema does not make it unique.
     */
    private final static String SQL_CREATE_SERVICE_DATA_TABLE =
            "CREATE TABLE IF NOT EXISTS " + APP_TABLE_NAME + " (" +
                    DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    DATA_APP_ID + " INTEGER, " +
                    DATA_VERSION + " INTEGER, " +
                    DATA_ICON_URL + " VARCHAR(300), " +
                    DATA_NAME + " VARCHAR(50), " +
                    DATA_LINK_URL + " VARCHAR(300), " +
                    DATA_DOWNLOAD_URL + " VARCHAR(300), " +
                    DATA_GROUP_ID + " INTEGER, " +
                    DATA_GROUP_NAME + " VARCHAR(50), " +
                    DATA_ORDER_ID + " INTEGER, " +
                    DATA_OFFLINE + " INTEGER, " +
                    DATA_CLICK_COUNT + " INTEGER" +
                    ");";

    /**
     * Sorts by group_id then order_id, both descending, so higher group ids come first and within
     * a group higher order ids come first.
     */
    private final static String SQL_LIST =
            "SELECT * FROM " + APP_TABLE_NAME + " WHERE " + DATA_OFFLINE + "=" + 1 + " ORDER BY " + DATA_GROUP_ID + "  DESC, " + DATA_ORDER_ID + " DESC";

    private static SQLiteDatabase db;

    private static String[] LIST_DATA_COLUMNS = new String[12];

    static {
        LIST_DATA_COLUMNS[0] = DATA_ID;
        LIST_DATA_COLUMNS[1] = DATA_APP_ID;
        LIST_DATA_COLUMNS[2] = DATA_VERSION;
        LIST_DATA_COLUMNS[3] = DATA_ICON_URL;
        LIST_DATA_COLUMNS[4] = DATA_NAME;
        LIST_DATA_COLUMNS[5] = DATA_LINK_URL;
        LIST_DATA_COLUMNS[6] = DATA_DOWNLOAD_URL;
        LIST_DATA_COLUMNS[7] = DATA_GROUP_ID;
        LIST_DATA_COLUMNS[8] = DATA_GROUP_NAME;
        LIST_DATA_COLUMNS[9] = DATA_ORDER_ID;
        LIST_DATA_COLUMNS[10] = DATA_OFFLINE;
        LIST_DATA_COLUMNS[11] = DATA_CLICK_COUNT;
    }

    /**
     * 打开数据库，初始化表
     */
    public synchronized static void openDb() {
        if (db == null) {
            Context context = DLApplication.getInstance();
            // Unlike the message store, the file name has no user id, so all users share these
            // rows.
            db = context.openOrCreateDatabase(Consts.getDefaultDbPath() + "servicedatas.db", Context.MODE_PRIVATE, null);
            db.execSQL(SQL_CREATE_SERVICE_DATA_TABLE);
        }
    }

    public synchronized static void dispose() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * A null list throws inside the try and is only printed; an empty list just opens the
     * database.
     */
    public synchronized static void insertOrUpdateAll(List<ApplicationServiceModel> itemUser) {
        try {
            openDb();
            for (ApplicationServiceModel ab : itemUser) {
                String where = DATA_APP_ID + "=?";
                // Used only for its row count to choose between update and insert.
                Cursor cr = db.query(APP_TABLE_NAME, LIST_DATA_COLUMNS, where, new String[]{String.valueOf(ab.appId)}, null, null, null);
                ContentValues cv = new ContentValues();

                cv.put(DATA_APP_ID, ab.appId);
                cv.put(DATA_VERSION, ab.version);
                cv.put(DATA_ICON_URL, ab.iconUrl);
                cv.put(DATA_NAME, ab.name);

                cv.put(DATA_LINK_URL, ab.linkUrl);
                cv.put(DATA_DOWNLOAD_URL, ab.downloadUrl);
                cv.put(DATA_GROUP_ID, ab.groupId);
                cv.put(DATA_GROUP_NAME, ab.groupName);
                cv.put(DATA_ORDER_ID, ab.orderId);

                // Each written entry is set back to offline 1, undoing an earlier updateAppOffLine
                // for that app.
                cv.put(DATA_OFFLINE, 1);
                // click_count is reset to 0 on update as well as insert, so a stored count does
                // not survive a refresh.
                cv.put(DATA_CLICK_COUNT, 0);

                if (cr.getCount() > 0) {
                    // Updates every row with this app_id, so duplicates left by earlier inserts
                    // are all overwritten together.
                    db.update(APP_TABLE_NAME, cv, "app_id=?", new String[]{"" + ab.appId});
                } else {
                    db.insert(APP_TABLE_NAME, null, cv);
                }
                cr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each model from the columns it reads; offline and click_count are not copied into the
     * model.
     */
    public synchronized static List<ApplicationServiceModel> getAppList() {
        ArrayList<ApplicationServiceModel> list = new ArrayList<ApplicationServiceModel>();
        try {
            openDb();
            Cursor cr = db.rawQuery(SQL_LIST, null);
            if (cr.moveToFirst()) {
                do {

                    ApplicationServiceModel model = new ApplicationServiceModel();
                    model.appId = cr.getInt(cr.getColumnIndex(DATA_APP_ID));
                    model.version = cr.getLong(cr.getColumnIndex(DATA_VERSION));
                    model.iconUrl = cr.getString(cr.getColumnIndex(DATA_ICON_URL));
                    model.name = cr.getString(cr.getColumnIndex(DATA_NAME));

                    model.linkUrl = cr.getString(cr.getColumnIndex(DATA_LINK_URL));
                    model.downloadUrl = cr.getString(cr.getColumnIndex(DATA_DOWNLOAD_URL));
                    model.groupId = cr.getInt(cr.getColumnIndex(DATA_GROUP_ID));
                    model.groupName = cr.getString(cr.getColumnIndex(DATA_GROUP_NAME));
                    model.orderId = cr.getInt(cr.getColumnIndex(DATA_ORDER_ID));


                    // Drops a row only when LoginInfo.getInstance() is null and its groupId equals
                    // Integer.MAX_VALUE; in every other case the row is kept.
                    if(LoginInfo.getInstance() != null || model.groupId != Integer.MAX_VALUE) {
                        list.add(model);
                    }
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Sets offline to 2 on all rows, which hides every entry from getAppList until
     * insertOrUpdateAll writes it again.
     */
    public synchronized static void updateAppOffLine() {
        try {
            openDb();
            ContentValues cv = new ContentValues();
            cv.put(DATA_OFFLINE, 2);
            db.update(APP_TABLE_NAME, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
