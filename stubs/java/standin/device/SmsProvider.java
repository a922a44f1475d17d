/*
 * Stand-in of the device's SMS provider (content://sms), which the host lacks: SQLite in memory with the
 * columns of Telephony.Sms. content://sms/inbox and content://sms/sent hold the messages of type 1 and 2
 * (an insert there sets the type); an insert returns content://sms/<id>.
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsProvider extends ContentProvider {
    private static final Uri CONTENT_URI = Uri.parse("content://sms");
    private static final int ALL = 0, ID = 1, INBOX = 2, INBOX_ID = 3, SENT = 4, SENT_ID = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "#", ID);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "inbox/#", INBOX_ID);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("sms", "sent/#", SENT_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The condition of the URI's box and id, and the caller's selection. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) throw new IllegalArgumentException("not served: " + uri);
        String where = match == INBOX || match == INBOX_ID ? "type = 1" : match == SENT || match == SENT_ID ? "type = 2" : "1";
        if (match == ID || match == INBOX_ID || match == SENT_ID) where += " AND _id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor = db.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == INBOX) row.put("type", 1);
        else if (match == SENT) row.put("type", 2);
        else if (match != ALL) throw new IllegalArgumentException("not served: " + uri);
        if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
        // thread_id is stored only as the caller gives it, so it stays null when left out, whereas
        // the platform provider assigns the thread of the message's address.
        long id = db.insert("sms", null, row);
        if (id < 0) return null;
        Uri inserted = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("sms", values, where(uri, selection), args);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete("sms", where(uri, selection), args);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
