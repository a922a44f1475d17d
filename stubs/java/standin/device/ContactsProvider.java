/*
 * Stand-in of the device's contacts provider (authority com.android.contacts), which the host lacks: SQLite in
 * memory, one contact per raw contact, only the URIs, tables and columns that the app's code uses
 * (contacts, contacts/#/photo, raw_contacts, data, data/phones, groups, phone_lookup/<number>).
 * The display name is the structured name's data1 (else the first number); the sort key is its pinyin.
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
import android.provider.ContactsContract;

import com.nanchen.wavesidebar.Trans2PinYinUtil;

public class ContactsProvider extends ContentProvider {
    private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, RAW = 4, DATA = 5, PHONES = 6, GROUPS = 7,
            LOOKUP = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/#/photo", PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                StringBuilder data = new StringBuilder();
                for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " sort_key TEXT, has_phone_number INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT" + data + ")");
                d.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " deleted INTEGER DEFAULT 0)");
                // photo_uri is always null in this view, even for a contact with a photo data row,
                // unlike the platform provider, which gives the photo's URI.
                d.execSQL("CREATE VIEW contacts AS SELECT _id, _id AS name_raw_contact_id, has_phone_number,"
                        + " display_name, NULL AS photo_uri, sort_key FROM raw_contacts");
                d.execSQL("CREATE VIEW raw_contacts_view AS SELECT _id, _id AS contact_id, display_name, sort_key,"
                        + " deleted FROM raw_contacts");
                d.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, r.display_name"
                        + " AS display_name, r.sort_key AS sort_key FROM data d JOIN raw_contacts r"
                        + " ON r._id = d.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table;
        String where = selection;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT:
                table = "contacts";
                where = and("_id = " + ContentUris.parseId(uri), selection);
                break;
            case PHOTO:
                table = "data_view";
                where = and("raw_contact_id = " + Long.parseLong(uri.getPathSegments().get(1))
                        + " AND mimetype = 'vnd.android.cursor.item/photo'", selection);
                break;
            case RAW:
                table = "raw_contacts_view";
                break;
            case DATA:
                table = "data_view";
                break;
            case PHONES:
                table = "data_view";
                where = and("mimetype = " + PHONE, selection);
                break;
            case GROUPS:
                table = "groups";
                break;
            // Here a number matches only when it is equal after spaces, dashes and +86 are
            // dropped, whereas the platform's phone lookup compares numbers loosely.
            case LOOKUP:
                table = "(SELECT contact_id AS _id, display_name, data1 AS number FROM data_view WHERE mimetype = "
                        + PHONE + " AND " + normalized("data1") + " = '"
                        + normalize(uri.getLastPathSegment()).replace("'", "''") + "')";
                break;
            default:
                throw new IllegalArgumentException("not served: " + uri);
        }
        Cursor cursor = db.query(table, projection, where, args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW:
                id = db.insert("raw_contacts", "display_name", values);
                break;
            case DATA:
                id = db.insert("data", "data1", values);
                refresh();
                break;
            case GROUPS:
                id = db.insert("groups", "title", values);
                break;
            default:
                throw new IllegalArgumentException("not served: " + uri);
        }
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count;
        // This stub updates only data and groups and throws IllegalArgumentException for contacts
        // and raw contacts, which the platform provider lets callers update.
        switch (MATCHER.match(uri)) {
            case DATA:
                count = db.update("data", values, selection, args);
                refresh();
                break;
            case GROUPS:
                count = db.update("groups", values, selection, args);
                break;
            default:
                throw new IllegalArgumentException("not served: " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count;
        switch (MATCHER.match(uri)) {
            case RAW:
                // This stub removes the raw contacts and their data rows at once, while the
                // platform provider only marks a raw contact deleted when the caller is not a sync
                // adapter.
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                        + (selection == null ? "" : " WHERE " + selection) + ")", args);
                count = db.delete("raw_contacts", selection, args);
                break;
            case DATA:
                count = db.delete("data", "_id IN (SELECT _id FROM data_view"
                        + (selection == null ? "" : " WHERE " + selection) + ")", args);
                refresh();
                break;
            case GROUPS:
                count = db.delete("groups", selection, args);
                break;
            default:
                throw new IllegalArgumentException("not served: " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /**
     * This stub gives null for every URI, unlike the platform contacts provider, which answers
     * with the MIME type of contact, raw contact or data rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Recomputes each raw contact's display name, phone flag and sort key from its data rows. */
    private void refresh() {
        db.execSQL("UPDATE raw_contacts SET display_name = COALESCE((SELECT data1 FROM data WHERE raw_contact_id ="
                + " raw_contacts._id AND mimetype = 'vnd.android.cursor.item/name' AND data1 <> '' LIMIT 1),"
                + " (SELECT data1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = " + PHONE
                + " LIMIT 1)), has_phone_number = EXISTS (SELECT 1 FROM data WHERE raw_contact_id ="
                + " raw_contacts._id AND mimetype = " + PHONE + ")");
        try (Cursor c = db.rawQuery("SELECT _id, display_name FROM raw_contacts", null)) {
            while (c.moveToNext()) {
                String name = c.getString(1);
                db.execSQL("UPDATE raw_contacts SET sort_key = ? WHERE _id = ?", new Object[]{
                        name == null ? null : Trans2PinYinUtil.trans2PinYin(name).toUpperCase(), c.getLong(0)});
            }
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String and(String condition, String selection) {
        return selection == null || selection.isEmpty() ? condition : condition + " AND (" + selection + ")";
    }

    private static String normalized(String column) {
        return "replace(replace(replace(" + column + ", ' ', ''), '-', ''), '+86', '')";
    }

    private static String normalize(String number) {
        return number.replace(" ", "").replace("-", "").replace("+86", "");
    }
}
