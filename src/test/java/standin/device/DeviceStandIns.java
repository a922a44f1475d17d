/*
 * Test helpers that register Robolectric content providers for the contacts authority and for
 * "sms", and that write contacts and groups through the ContactsContract URIs, so app code reads
 * them with its usual resolver queries. register has to run before addContact or addGroup, because
 * both insert through the application's content resolver and need a provider behind those URIs.
 * addContact returns an id that addGroup accepts as a member.
 */
package standin.device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers the device's stand-in providers (contacts, SMS) with Robolectric, for the tests and the start
 * driver, and puts contacts and groups in through the contacts provider's own URIs.
 */
public final class DeviceStandIns {
    private DeviceStandIns() {
    }

    public static void register() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /** Adds a contact with these numbers; returns its id. */
    public static long addContact(String name, String... numbers) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact row is inserted first; its id links every data row written below.
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        // One StructuredName data row carries the display name.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        for (String number : numbers) {
            // The same ContentValues is reused, so clear() keeps columns from the previous row out
            // of this one.
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // The id from the first insert, the raw contact row, is what callers get.
        return raw;
    }

    /** Adds a group holding these contacts; returns its id. */
    public static long addGroup(String title, long... contactIds) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, title);
        // The group's row id is parsed from the returned URI and written into each membership row.
        Uri group = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
        for (long id : contactIds) {
            values.clear();
            // Each GroupMembership row ties one raw contact id to the group.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.GROUP_ROW_ID, ContentUris.parseId(group));
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return ContentUris.parseId(group);
    }
}
