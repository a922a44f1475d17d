/*
 * Keeps a per-user local store of messages in SQLite, in one table inside a database file under a
 * folder named by the logged-in user's id. A single static database handle is opened lazily by
 * openDb, which every read and write calls first. It stays cached until dispose closes it.
 * insertMessage writes incoming message beans marked unread, and getMessageList and getTipList
 * read rows back into new beans. setAllRead clears the unread flag on every row. Every method is
 * static and synchronized on the class, so calls run one at a time, and failures inside the data
 * methods are printed rather than thrown.
 */
package com.obvalin.digitallife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.MessageBean;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.TimeStampUtils;

import java.util.ArrayList;
import java.util.List;

public class DlMessageDb {
    /**
     * id is a plain INTEGER PRIMARY KEY filled from the message's own id, so storing the same
     * message twice collides on this key; datatime is an integer so rows sort numerically by time.
     */
    private static final String SQL_CREATE_MESSAGE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS messagedatas (" + "id INTEGER PRIMARY KEY, "
            + "fromid INTEGER, "
            + "toid INTEGER, "
            + "title VARCHAR(100), "
            + "msg VARCHAR(300), "
            + "datatime INTEGER, "
            + "type INTEGER, "
            + "linkurl VARCHAR(500), "
            + "linktitle VARCHAR(100), "
            + "unread INTEGER"
            + ");";

    private static final String DATA_ID = "id";
    private static final String DATA_FROM_ID = "fromid";
    private static final String DATA_TO_ID = "toid";
    private static final String DATA_TITLE = "title";
    private static final String DATA_MSG = "msg";
    private static final String DATA_DATATIME = "datatime";
    private static final String DATA_TYPE = "type";
    private static final String DATA_LINK_URL = "linkurl";
    private static final String DATA_LINK_TITLE = "linktitle";
    private static final String DATA_UNREAD = "unread";


    private static final String APP_TABLE_NAME = "messagedatas";
    /**
     * Sorts newest first and is used only by getTipList, which depends on that order to keep the
     * newest matching rows.
     */
    private final static String SQL_GET_MESSAGE_LIST =
            "SELECT * FROM " + APP_TABLE_NAME + " ORDER BY datatime DESC";



    /**
     * Stays non-null from the first openDb until dispose, and is shared by every method of the
     * class.
     */
    private static SQLiteDatabase db;

    /**
     * Projection for db.query; rows are read back with getColumnIndex by name, so the order of
     * entries here does not matter, but each name must match the schema.
     */
    private static String[] LIST_DATA_COLUMNS = new String[10];

    static {
        LIST_DATA_COLUMNS[0] = DATA_ID;
        LIST_DATA_COLUMNS[1] = DATA_FROM_ID;
        LIST_DATA_COLUMNS[2] = DATA_TO_ID;
        LIST_DATA_COLUMNS[3] = DATA_TITLE;
        LIST_DATA_COLUMNS[4] = DATA_MSG;
        LIST_DATA_COLUMNS[5] = DATA_DATATIME;
        LIST_DATA_COLUMNS[6] = DATA_TYPE;
        LIST_DATA_COLUMNS[7] = DATA_LINK_URL;
        LIST_DATA_COLUMNS[8] = DATA_LINK_TITLE;
        LIST_DATA_COLUMNS[9] = DATA_UNREAD;
    }

    /**
     * 打开数据库，初始化表
     */
    public synchronized static void openDb() {
        // Because the handle is cached, a change of LoginInfo userId does not switch files until
        // dispose is called and the next openDb runs.
        if (db == null) {
            Context context = DLApplication.getInstance();

            // The path puts the user id between the default path and the file name, so each user
            // gets a separate messagedatas.db.
            db = context.openOrCreateDatabase(Consts.getDefaultDbPath() + LoginInfo.getInstance().userId + "/messagedatas.db", Context.MODE_PRIVATE, null);
            db.execSQL(SQL_CREATE_MESSAGE_DATA_TABLE);
        }
    }

    /**
     * Setting db to null after closing lets the next openDb reopen, possibly for a different user.
     */
    public synchronized static void dispose() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Copies each bean into one row; a null or empty list opens the database but writes nothing.
     */
    public synchronized static void insertMessage(List<MessageBean.DataBean.MsgListBean> item) {
        try{
            openDb();
            if (item != null && item.size() > 0) {
                for (int i = 0; i < item.size(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put(DATA_ID, item.get(i).getId());
                    cv.put(DATA_FROM_ID, item.get(i).getFromid());
                    cv.put(DATA_TO_ID, item.get(i).getToid());
                    cv.put(DATA_TITLE, item.get(i).getTitle());
                    cv.put(DATA_MSG, item.get(i).getMsg());
                    cv.put(DATA_DATATIME, item.get(i).getDatetime());
                    cv.put(DATA_TYPE, item.get(i).getType());
                    cv.put(DATA_LINK_URL, item.get(i).getLinkurl());
                    cv.put(DATA_LINK_TITLE, item.get(i).getLinktitle());
                    // Every inserted message starts unread regardless of the bean's own state;
                    // only setAllRead turns it off.
                    cv.put(DATA_UNREAD,1);
                    // SQLiteDatabase.insert reports a constraint failure by returning -1 instead
                    // of throwing, so a message whose id is already stored is skipped and the loop
                    // continues.
                    db.insert(APP_TABLE_NAME, null, cv);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static ArrayList<MessageBean.DataBean.MsgListBean> getMessageList() {
        ArrayList<MessageBean.DataBean.MsgListBean> list = new ArrayList<MessageBean.DataBean.MsgListBean>();
        try {
            openDb();
            // With no direction given the order is ascending, so this list runs oldest first, the
            // reverse of getTipList.
            Cursor cr = db.query(APP_TABLE_NAME, LIST_DATA_COLUMNS, null, null, null, null, "datatime");
            if (cr.moveToFirst()) {
                do {
                    MessageBean.DataBean.MsgListBean model = new MessageBean.DataBean.MsgListBean();
                    model.setId(cr.getInt(cr.getColumnIndex(DATA_ID)));
                    model.setFromid(cr.getInt(cr.getColumnIndex(DATA_FROM_ID)));
                    model.setToid(cr.getInt(cr.getColumnIndex(DATA_TO_ID)));
                    model.setTitle(cr.getString(cr.getColumnIndex(DATA_TITLE)));
                    model.setMsg(cr.getString(cr.getColumnIndex(DATA_MSG)));
                    model.setDatetime(cr.getLong(cr.getColumnIndex(DATA_DATATIME)));
                    model.setType(cr.getInt(cr.getColumnIndex(DATA_TYPE)));
                    model.setLinkurl(cr.getString(cr.getColumnIndex(DATA_LINK_URL)));
                    model.setLinktitle(cr.getString(cr.getColumnIndex(DATA_LINK_TITLE)));
                    model.setUnRead(cr.getInt(cr.getColumnIndex(DATA_UNREAD)));
                    list.add(model);
                } while (cr.moveToNext());
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns at most two of the newest messages whose time is later than a cutoff from
     * TimeStampUtils; which cutoff applies depends on afterPM8.
     */
    public synchronized static ArrayList<MessageBean.DataBean.MsgListBean> getTipList() {
        ArrayList<MessageBean.DataBean.MsgListBean> list = new ArrayList<MessageBean.DataBean.MsgListBean>();
        try {
            openDb();
            Cursor cr = db.rawQuery(SQL_GET_MESSAGE_LIST, null);
            if (cr.moveToFirst()) {
                do {
                    // Read before the filter so rows that fail it are skipped without building a
                    // bean.
                    Long time = cr.getLong(cr.getColumnIndex(DATA_DATATIME));
                    // Evaluated again for each row, so the branch can change if the clock crosses
                    // the boundary during the loop.
                    boolean bl = TimeStampUtils.afterPM8();
                    if(bl){
                        // Rows arrive newest first, so with stored times 300, 200, 100 and a
                        // cutoff of 150 the list takes 300 and 200 and stops adding; the loop
                        // still walks every remaining row.
                        if(time > TimeStampUtils.getCurrentEightTime() && list.size() < 2){
                            MessageBean.DataBean.MsgListBean model = new MessageBean.DataBean.MsgListBean();
                            model.setId(cr.getInt(cr.getColumnIndex(DATA_ID)));
                            model.setFromid(cr.getInt(cr.getColumnIndex(DATA_FROM_ID)));
                            model.setToid(cr.getInt(cr.getColumnIndex(DATA_TO_ID)));
                            model.setTitle(cr.getString(cr.getColumnIndex(DATA_TITLE)));
                            model.setMsg(cr.getString(cr.getColumnIndex(DATA_MSG)));
                            model.setDatetime(cr.getLong(cr.getColumnIndex(DATA_DATATIME)));
                            model.setType(cr.getInt(cr.getColumnIndex(DATA_TYPE)));
                            model.setLinkurl(cr.getString(cr.getColumnIndex(DATA_LINK_URL)));
                            model.setLinktitle(cr.getString(cr.getColumnIndex(DATA_LINK_TITLE)));
                            model.setUnRead(cr.getInt(cr.getColumnIndex(DATA_UNREAD)));
                            list.add(model);
                        }
                    }else{
                        // Same two-row limit as above, but compared against the cutoff from
                        // getYesterdayEightTime.
                        if(time > TimeStampUtils.getYesterdayEightTime()&& list.size() < 2){
                            MessageBean.DataBean.MsgListBean model = new MessageBean.DataBean.MsgListBean();
                            model.setId(cr.getInt(cr.getColumnIndex(DATA_ID)));
                            model.setFromid(cr.getInt(cr.getColumnIndex(DATA_FROM_ID)));
                            model.setToid(cr.getInt(cr.getColumnIndex(DATA_TO_ID)));
                            model.setTitle(cr.getString(cr.getColumnIndex(DATA_TITLE)));
                            model.setMsg(cr.getString(cr.getColumnIndex(DATA_MSG)));
                            model.setDatetime(cr.getLong(cr.getColumnIndex(DATA_DATATIME)));
                            model.setType(cr.getInt(cr.getColumnIndex(DATA_TYPE)));
                            model.setLinkurl(cr.getString(cr.getColumnIndex(DATA_LINK_URL)));
                            model.setLinktitle(cr.getString(cr.getColumnIndex(DATA_LINK_TITLE)));
                            model.setUnRead(cr.getInt(cr.getColumnIndex(DATA_UNREAD)));
                            list.add(model);
                        }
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
     * Null where clause updates every row, marking all stored messages read at once.
     */
    public synchronized static void setAllRead() {
        try{
            openDb();
            ContentValues cv = new ContentValues();
            cv.put(DATA_UNREAD,0);
            db.update(APP_TABLE_NAME,cv,null,null);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
