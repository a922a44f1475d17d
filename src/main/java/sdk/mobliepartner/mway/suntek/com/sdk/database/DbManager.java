/*
 * A process-wide singleton that keeps the application Context and, on init, opens or creates the
 * SDK database and runs every CREATE TABLE statement. Each helper class reaches the database
 * through getInstance().getContext(), so init must run before any helper call; otherwise
 * getContext() returns null and the helper fails. The connection opened here is closed again at
 * the end of setup.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;

public class DbManager {

    private static DbManager mDbManager = null;
    private Context mContext = null;

    private DbManager(){}

    /**
     * The null check and creation both run under the class lock, so concurrent first callers all
     * receive the same instance.
     */
    public static DbManager getInstance() {
        synchronized (DbManager.class) {
            if (mDbManager == null) {
                mDbManager = new DbManager();
            }
        }
        return mDbManager;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A later call replaces the stored Context and runs table creation again.
     */
    public void init(Context context) {
        mContext = context;

        initDatabase();
    }

    /**
     * Each statement has its own try block. On every start after the first, "table already exists"
     * is logged, and the remaining tables are still created. Tables that already exist are never
     * altered, so columns added to DBConstant later do not reach an existing file.
     */
    private void initDatabase() {
        SQLiteDatabase db = mContext.openOrCreateDatabase(DBConstant.DB_NAME, Context.MODE_PRIVATE, null);

        try {
            db.execSQL(DBConstant.CREATE_TABLE_GROUP_TEMPLATE);
        } catch (SQLException e) {
            LogHelper.e("group_template : " + e.getMessage());
        }

        try {
            db.execSQL(DBConstant.CREATE_TABLE_GROUP_TEMPLATE_MEMBER);
        } catch (SQLException e) {
            LogHelper.e("group_template_member: " + e.getMessage());
        }

        try {
            db.execSQL(DBConstant.CREATE_TABLE_MESSAGE_TEMPLATE);
        } catch (SQLException e) {
            LogHelper.e("message_template: " + e.getMessage());
        }

        try {
            db.execSQL(DBConstant.CREATE_TABLE_THREAD);
        } catch (SQLException e) {
            LogHelper.e("thread_db: " + e.getMessage());
        }

        try {
            db.execSQL(DBConstant.CREATE_TABLE_SMS);
        } catch (SQLException e) {
            LogHelper.e("sms_db: " + e.getMessage());
        }

        if (db != null) {
            db.close();
        }
    }
}
