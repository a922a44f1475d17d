/*
 * Exposes the call-record table through a content provider with two URI forms, the whole table and
 * one row by id; query, insert and delete run on the shared database handed out by VoipDataBase.
 * onCreate has to run before anything reads AUTHORITY_URI: it sets the package-based authority and
 * registers both paths in the static matcher. CallRecord.CONTENT_URI is derived from AUTHORITY_URI
 * when CallRecord is first initialized. Inserts and deletes that change rows notify content
 * observers so cursors and lists can reload.
 */
package com.evrerel.moudleapp.moudlevoip.demo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * data provider
 */

public class RecordProvider extends ContentProvider {
    /**
     * Holds only the suffix until onCreate replaces it with the package name followed by this
     * suffix.
     */
    public static String AUTHORITY = ".demo.db.RecordProvider";
    public static Uri AUTHORITY_URI = null;

    /**
     * Shared by all instances; URIs matching neither registered path give NO_MATCH (-1) and fall
     * through every switch below.
     */
    private static UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public final static int URI_CALL_RECORD = 1;
    public final static int URI_CALL_RECORD_ITEM = 2;

    @Override
    public boolean onCreate() {
        // Built from the suffix each time, so a provider created again in the same process (as
        // each test's application creates one) gets the same authority.
        AUTHORITY = getContext().getPackageName() + ".demo.db.RecordProvider";
        AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

        sMatcher.addURI(AUTHORITY, VoipDataBase.CallRecord.TABLE_NAME, URI_CALL_RECORD);
        sMatcher.addURI(AUTHORITY, VoipDataBase.CallRecord.TABLE_NAME + "/#",
                URI_CALL_RECORD_ITEM);

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        VoipDataBase databaseHelper = VoipDataBase.getInstance();
        SQLiteDatabase database = databaseHelper.getDatabase(getContext());
        // An unmatched URI returns a null cursor.
        Cursor cursor = null;
        String tableName = "";
        switch (sMatcher.match(uri)) {
            case URI_CALL_RECORD:
                tableName = VoipDataBase.CallRecord.TABLE_NAME;
                cursor = database.query(tableName, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case URI_CALL_RECORD_ITEM:
                tableName = VoipDataBase.CallRecord.TABLE_NAME;
                // The id from the URI is combined with any caller selection, which is wrapped in
                // parentheses so an OR inside it cannot widen the match: row 7 with direction=3
                // gives _id=7 and (direction=3).
                String selectionItem = BaseColumns._ID + "=" + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    selectionItem += " and (" + selection + ")";
                }
                cursor = database.query(tableName, projection, selectionItem, selectionArgs, null, null, sortOrder);
                break;
        }

        return cursor;
    }

    /**
     * MIME types follow the Android dir/item convention; unknown URIs give null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sMatcher.match(uri)) {
            case URI_CALL_RECORD:
                type = "vnd.android.cursor.dir/call_record";
                break;
            case URI_CALL_RECORD_ITEM:
                type = "vnd.android.cursor.item/call_record";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnUri = null;
        VoipDataBase databaseHelper = VoipDataBase.getInstance();
        SQLiteDatabase database = databaseHelper.getDatabase(getContext());
        String tableName = "";
        switch (sMatcher.match(uri)) {
            case URI_CALL_RECORD:
                tableName = VoipDataBase.CallRecord.TABLE_NAME;
                // Only the table URI inserts; with CONFLICT_REPLACE, values carrying an existing
                // _id replace that row instead of failing.
                long recordRowId = database.insertWithOnConflict(tableName, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);

                // insertWithOnConflict returns -1 on failure, so only a stored row yields a row
                // URI and a change notification, and that notification goes to the table URI.
                if (recordRowId > 0) {
                    returnUri = ContentUris.withAppendedId(
                            VoipDataBase.CallRecord.CONTENT_URI, recordRowId);
                    getContext().getContentResolver().notifyChange(VoipDataBase.CallRecord.CONTENT_URI, null);
                }
                break;
        }

        // Null means nothing was stored or the URI was not the table form; bulkInsert counts on
        // this.
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        VoipDataBase databaseHelper = VoipDataBase.getInstance();
        SQLiteDatabase database = databaseHelper.getDatabase(getContext());
        int rowCount = 0;
        String tableName = null;
        String whereClause = null;
        switch (sMatcher.match(uri)) {
            case URI_CALL_RECORD: {
                tableName = VoipDataBase.CallRecord.TABLE_NAME;
                // A null selection makes SQLiteDatabase.delete remove every row in the table.
                rowCount = database.delete(tableName, selection, selectionArgs);
                break;
            }
            case URI_CALL_RECORD_ITEM: {
                tableName = VoipDataBase.CallRecord.TABLE_NAME;
                StringBuilder sb = new StringBuilder();
                sb.append(BaseColumns._ID).append("=")
                        .append(ContentUris.parseId(uri));
                if (!TextUtils.isEmpty(selection)) {
                    sb.append(" AND (").append(selection).append(")");
                }
                whereClause = sb.toString();
                rowCount = database.delete(tableName, whereClause, selectionArgs);
                break;
            }
        }
        // Unmatched URIs delete nothing and return 0 without notifying; otherwise observers of the
        // URI as passed are told, so a row delete notifies the row URI.
        if (0 != rowCount) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        VoipDataBase databaseHelper = VoipDataBase.getInstance();
        databaseHelper.getDatabase(getContext());
        int rowCount = 0;
        sMatcher.match(uri);
        if (0 != rowCount) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // getDatabase returns the same cached SQLiteDatabase that insert uses, so each insert
        // below runs inside this one transaction.
        SQLiteDatabase database = VoipDataBase.getInstance().getDatabase(getContext());
        int cnt = 0;

        database.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                if (insert(uri, values[i]) != null) {
                    cnt++;
                }
            }
            // Marked successful only after the loop; if an insert throws, endTransaction rolls
            // back every row of the batch. An insert that returns null is just left out of the
            // count and does not stop the batch, and each stored row still sends its own
            // notification.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return cnt;
    }
}
