/*
 * Caches page data as raw JSON strings in a SQLite table, one row per page type. replaceData
 * stores the string for a type, and getData and getLifeData read it back and parse it with Gson
 * into PageHomeBean or LifeBean, returning their DataBean. Every method is synchronized on the
 * class, so the shared static handle is opened, used and closed under one lock. Errors are printed
 * and swallowed: a failed write is dropped and a failed read returns an empty DataBean.
 */
package com.obvalin.digitallife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.LifeBean;
import com.obvalin.digitallife.ui.models.PageHomeBean;
import com.obvalin.digitallife.utils.Consts;
import com.google.gson.Gson;

public class DlInfoDataDb {
    private static SQLiteDatabase db;

    private static final String APP_TABLE_NAME = "infodatass";

    /**
     * Row keys for the two cached pages, used as the type column value.
     */
    public static final int TYPE_HOMEPAGE = 1;
    public static final int TYPE_LIFEPAGE = 2;


    private static final String DATA_TYPE = "type";
    private static final String DATA_DATA = "data";

    /**
     * type is the primary key, so each type holds at most one cached string.
     */
    private static final String SQL_CREATE_INFO_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
            + APP_TABLE_NAME + " (" + DATA_TYPE
            + " INTEGER PRIMARY KEY, " + DATA_DATA
            + " NTEXT);";
    private static String[] LIST_DATA_COLUMNS = new String[2];

    static {
        LIST_DATA_COLUMNS[0] = DATA_TYPE;
        LIST_DATA_COLUMNS[1] = DATA_DATA;
    }

    public static synchronized void openDb() {
        if(db == null) {
            Context context = DLApplication.getInstance();
            // The file name is appended to the path from Consts, which must end with whatever
            // separator it needs.
            db = context.openOrCreateDatabase(Consts.getDefaultDbPath() + "infodatass.db", Context.MODE_PRIVATE, null);
            db.execSQL(SQL_CREATE_INFO_DATA_TABLE);
        }
    }

    public static synchronized void dispose() {
        if(db != null) {
            db.close();
            db = null;
        }
    }

    public static synchronized void replaceData(int type ,String data ) {

        try {
            openDb();
            ContentValues values = new ContentValues();
            values.put(DATA_TYPE, type);
            values.put(DATA_DATA, data);
            // replace swaps out the old row for this type, so only the latest string is kept.
            db.replace(APP_TABLE_NAME, null, values);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static synchronized PageHomeBean.DataBean getData(int type) {
        // Returned as is when no row exists or any step throws, so callers get an empty bean
        // rather than null.
        PageHomeBean.DataBean data = new PageHomeBean.DataBean();
        try{
            openDb();
            // The type is passed as a bound string argument, e.g. 1 becomes "1".
            Cursor cr = db.query(APP_TABLE_NAME, LIST_DATA_COLUMNS, DATA_TYPE + "=?" , new String[]{""+type}, null, null,null);
            if(cr.moveToFirst()) {
                // Since type is the key, this loop runs at most once; with more rows the last
                // would win.
                do{
                    String str = cr.getString(cr.getColumnIndex(DATA_DATA));
                    PageHomeBean bean = new Gson().fromJson(str,PageHomeBean.class);
                    data = bean.getData();
                }while(cr.moveToNext());
            }
            cr.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Same flow as getData, but the stored JSON is parsed as a LifeBean, so it must be read with
     * the type it was saved under.
     */
    public static synchronized LifeBean.DataBean getLifeData(int type) {
        LifeBean.DataBean data = new LifeBean.DataBean();
        try{
            openDb();
            Cursor cr = db.query(APP_TABLE_NAME, LIST_DATA_COLUMNS, DATA_TYPE + "=?" , new String[]{""+type}, null, null,null);
            if(cr.moveToFirst()) {
                do{
                    String str = cr.getString(cr.getColumnIndex(DATA_DATA));
                    LifeBean bean = new Gson().fromJson(str,LifeBean.class);
                    data = bean.getData();
                }while(cr.moveToNext());
            }
            cr.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }
}
