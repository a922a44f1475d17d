/*
 * Keeps an in-memory map of device contacts, keyed by contact id, built from the Android contacts
 * provider, and offers lookups, fuzzy search and edits of contacts, numbers, notes and groups
 * through the ContentResolver. loadAllContactFromDB empties and refills the map, then starts
 * background tasks that write names, notes, numbers and photo strings back into the cached Person
 * objects, so those fields fill in after the method returns. Lookups by number scan only the map,
 * while group and search queries go to the provider and add unknown contacts to the map through
 * getContactByIdOnDB. Write methods turn a contact id into a raw contact id and change Data rows
 * by mimetype. updateContact and insertNewContact write only to the provider, so the map shows
 * their changes only after a reload.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactBean;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactGroup;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ImageUtils;
import sdk.mobliepartner.mway.suntek.com.sdk.util.PhoneUtils;
import sdk.mobliepartner.mway.suntek.com.sdk.util.Utils;

/**
 * 通讯录管理 牵扯到几个名词的定义
 * Contact 表示方式是Cursor
 * Person 表示方式是单个联系人实体对象
 * 本类主要用于存储用户所有的联系人对象与原始数据对象的转换与获取
 * 会涉及到rawContactId的获取和转换
 */
public class PersonManager {
    /**
     * Broadcast action sent when loadAllContactFromDB finishes its synchronous pass. The name,
     * number and photo tasks it started may still be running when receivers get it.
     */
    public final static String ACTION_LOAD_SUCCESS = "sdk.mobliepartner.mway.suntek.com.sdk" + ".LOAD_SUCCESS";

    /**
     * Columns that getContactDataByCursor reads by name. Removing one here makes its
     * getColumnIndex lookup fail there. SORT_KEY_PRIMARY is included because it is the source of
     * each Person's alpha value.
     */
    private String[] CONTACT_PROJECTION = new String[]{
            Contacts.Entity._ID, Contacts.Entity.NAME_RAW_CONTACT_ID, Contacts
            .Entity.HAS_PHONE_NUMBER,
            Contacts.Entity.DISPLAY_NAME_PRIMARY, Contacts.Entity.PHOTO_URI, Contacts
            .SORT_KEY_PRIMARY
    };
    /**
     * Used both as the query sort order and as the column passed to Utils.getAlpha.
     */
    private final static String SORT_KEY = Contacts.SORT_KEY_PRIMARY;
    /**
     * Created on the first getInstance call. The constructor is public, so separately constructed
     * instances each keep their own map.
     */
    private static PersonManager instance;
    /**
     * Contact id string (Contacts._ID) to cached Person. initContactList replaces the whole map,
     * so a reference obtained earlier from getAllContactList no longer sees contacts loaded
     * afterwards.
     */
    private HashMap<String, Person> contactList;
    private Context context;

    //首次加载是否完成
    private boolean firstLoadSuccess;


    /**
     * False from the start of loadAllContactFromDB until its end. It is set to true even when the
     * query threw, because that exception is caught and logged.
     */
    public boolean isFirstLoadSuccess() {
        return firstLoadSuccess;
    }

    /**
     * Contact id to the Base64 photo string, filled by getAllPhotoAsync. initContactList does not
     * clear it.
     */
    private HashMap<String, String> photoMap = new HashMap<>();
    /**
     * Formatted number to contact id, filled by loadNumberAsycn. When two contacts share a number,
     * the one whose task runs last wins. Entries from earlier loads stay, because initContactList
     * does not reset this map.
     */
    private HashMap<String, String> mIdNumberMap = new HashMap<>();


    /**
     * Creates the instance lazily without any locking.
     */
    public static PersonManager getInstance() {
        if (instance == null)
            instance = new PersonManager();
        return instance;
    }

    /**
     * Reads the context once from SdkInitApi and keeps it for every provider query. It starts with
     * an empty map; nothing is loaded until loadAllContactFromDB runs.
     */
    public PersonManager() {
        context = SdkInitApi.getSdkInitApi().getContext();
        initContactList();
    }

    /**
     * Replaces the map with an empty one. photoMap and mIdNumberMap are left unchanged.
     */
    public void initContactList() {
        contactList = new HashMap<>();
    }


    /**
     * 获取通讯录某联系人的rawId
     *
     * @param contactId
     * @return
     */
    public String getRawContactId(String contactId) {
        // "-1" is the not-found value. updateContact compares against this exact string to decide
        // between updating and inserting, and deleteContact passes it through as a raw id that
        // matches no row.
        String rawContactId = "-1";
        if (!TextUtils.isEmpty(contactId)) {
            // The cached raw id is the NAME_RAW_CONTACT_ID read at load time, so a cache hit
            // avoids a provider query.
            Person contact = contactList.get(contactId);

            if (contact != null && contact.getId().equals(contactId)) {
                rawContactId = contact.getRawContactId();
            }
            // Falls back to RawContacts rows with this contact_id and takes the first one. No sort
            // order is given, so for a contact joined from several raw contacts, which raw id
            // comes back is up to the provider.
            if (rawContactId.equals("-1")) {
                Cursor contactCursor = context.getContentResolver().query(RawContacts
                        .CONTENT_URI, new
                        String[]{"_id"}, "contact_id=?", new String[]{contactId}, null);
                if (contactCursor != null) {
                    if (contactCursor.moveToFirst()) {
                        rawContactId = contactCursor.getString(0);
                    }
                    contactCursor.close();
                }

            }

        }
        return rawContactId;
    }

    /**
     * 获取所属分组的所有联系人
     *
     * @param groupId
     * @return
     */
    public synchronized ArrayList<Person> getContactListByGroup(String groupId) {
        ArrayList<Person> personList;
        // Null, empty or "all" returns every cached contact in HashMap order rather than sort-key
        // order, with no provider query.
        if (groupId == null || groupId.equals("") || groupId.equals("all")) {
            personList = new ArrayList<>();
            for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
                personList.add(stringPersonEntry.getValue());
            }
        } else {
            personList = new ArrayList<>();
            //查询组所属的所有联系人id
            Cursor contactId_cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data
                    .CONTACT_ID, SORT_KEY}, ContactsContract.RawContacts
                    .Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership
                    .CONTENT_ITEM_TYPE + "' AND (" + CommonDataKinds.GroupMembership.GROUP_ROW_ID +
                    "=?)", new String[]{groupId}, SORT_KEY);
            // The cursor holds the group's membership Data rows sorted by sort key. Each contact
            // id goes through getContactByIdOnDB, which queries and caches contacts that are not
            // yet in the map. Unlike matchContact, nothing here removes duplicates.
            if (contactId_cursor != null && contactId_cursor.moveToFirst()) {
                while (!contactId_cursor.isAfterLast()) {
                    String contactId = contactId_cursor.getString(0);
                    //查找组所属的联系人
                    Person person = getContactByIdOnDB(contactId);
                    if (person != null) {
                        personList.add(person);
                    }
                    contactId_cursor.moveToNext();
                }
            }


            // Closed in both branches above, including the case where the cursor had no rows.
            if (contactId_cursor != null && !contactId_cursor.isClosed()) {
                contactId_cursor.close();
            }
        }

        return personList;
    }


    /**
     * 获取所有的联系人
     *
     * @return
     */
    public synchronized HashMap<String, Person> getAllContactList() {
        // Returns the live map itself. Async loaders keep updating its Person values, and a later
        // loadAllContactFromDB swaps in a new map that this reference won't see.
        return contactList;
    }


    /**
     * Snapshot list of the cached values in HashMap order. Unlike getAllContactList, it is not
     * synchronized. getAllPhotoAsync iterates over this copy.
     */
    public ArrayList<Person> getAllContactLists() {
        ArrayList<Person> personList = new ArrayList<>();
        for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
            personList.add(stringPersonEntry.getValue());
        }
        return personList;
    }


    /**
     * 模糊搜索匹配关键字
     *
     * @param nickName
     * @return
     */
    public synchronized ArrayList<Person> matchContact(String nickName) {
        // Turns the keyword into a loose LIKE pattern (see getRegString). A null keyword throws
        // NullPointerException inside getRegString.
        nickName = getRegString(nickName, "%");
        ArrayList<Person> matchContactList = new ArrayList<>();
        // Binds the same pattern to display name, sort key and number. Because the Phone table is
        // queried, contacts without any phone row can't match.
        String where = Phone.DISPLAY_NAME + " like ?" + " OR " + Contacts.SORT_KEY_PRIMARY +
                " like ?" + " OR " + Phone
                .NUMBER + " like ?";
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new
                String[]{Phone.CONTACT_ID}, where, new String[]{nickName, nickName, nickName},
                SORT_KEY);
        // One cursor row per matching phone row; a contact with two matching numbers is added once.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(0);
                // Resolves through the cache first, so contacts already in the map cost no extra
                // query. Unknown ones get a Contacts query and are added to the map.
                Person mContact = getContactByIdOnDB(id);
                if (mContact != null && !matchContactList.contains(mContact))
                    matchContactList.add(mContact);
                cursor.moveToNext();
            }

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return matchContactList;
    }

    /**
     * Starts with sign and appends sign after every kept character, dropping '*', '.', '+' and
     * '/'. Example with "%": "a.b" gives "%", then "%a%", '.' is skipped, then "%a%b%". A LIKE on
     * that pattern matches text containing a then b with anything around them. An empty string
     * yields just "%", which matches every row.
     */
    public String getRegString(String s, String sign) {
        StringBuffer sb = new StringBuffer();
        char[] chars = s.toCharArray();
        sb.append(sign);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '*' && c != '.' && c != '+' && c != '/') {
                sb.append(c);
                sb.append(sign);
            }
        }
        return sb.toString();
    }


    /**
     * 根据联系人的id直接查询数据库得到对应联系人实体对象
     *
     * @param id
     * @return
     */
    private synchronized Person getContactByIdOnDB(String id) {
        // Empty or null id returns null with no query.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // A cached contact is returned as is, so its fields reflect the last load rather than the
        // current provider state.
        Person mContact = contactList.get(id);
        if (mContact == null) {
            Cursor cursor = null;
            try {
                // Contacts query for this single _ID, using the same projection as the full load
                // so getContactDataByCursor can read it.
                cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                        CONTACT_PROJECTION, Contacts._ID + " = ?",
                        new String[]{id}, SORT_KEY);
                if (cursor != null && cursor.moveToFirst()) {
                    if (!cursor.isAfterLast()) {
                        mContact = getContactDataByCursor(cursor);
                        // The Person is cached before its name task starts, because that task
                        // looks the contact up in contactList by id. Only the name task is started
                        // here; numbers are read by loadNumberAsycn, which only
                        // loadAllContactFromDB starts.
                        contactList.put(mContact.getId(), mContact);
                        loadConactNameFromDBAsync(mContact);
                    }
                }

            } catch (Exception e) {
                // Any exception is logged and swallowed, and the method returns whatever mContact
                // held at that point, which may be null.
                LogHelper.e("lxb->loadAllContactFromDB Exception = " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
        return mContact;
    }


    /**
     * 从通讯录中读取用户所有联系人信息
     *
     * @return
     */
    public synchronized int loadAllContactFromDB() {
        // Reset first, so callers polling isFirstLoadSuccess see false and a fresh empty map for
        // the whole reload.
        firstLoadSuccess = false;
        initContactList();
        Cursor cursor = null;
        try {
            // One row per aggregated contact, sorted by sort key. Rows are turned into Person
            // objects in that order, though the HashMap does not keep it.
            cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                    CONTACT_PROJECTION, null, null, SORT_KEY);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Person person = getContactDataByCursor(cursor);
                    // The async loaders look the person up in contactList by id and update that
                    // instance, so it is put there before they start.
                    contactList.put(person.getId(), person);
                    // Each contact starts two background tasks, one for names and notes and one
                    // for numbers. For example, 500 contacts queue 1000 tasks on the scheduler
                    // from RxScheduler.fixedThreadPool_main.
                    loadConactNameFromDBAsync(person);
                    loadNumberAsycn(person);
                    cursor.moveToNext();
                }
            }

            // Started after the loop so that the snapshot it iterates contains every contact read
            // above.
            getAllPhotoAsync();

        } catch (Exception e) {
            // The map keeps whatever contacts were read before the failure, and the flag and
            // broadcast below still run.
            LogHelper.e("loadAllContactFromDB Exception = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        firstLoadSuccess = true;
        Intent intent = new Intent(ACTION_LOAD_SUCCESS);
        context.sendBroadcast(intent);

        // The count reflects the synchronous pass only. It can be partial if the query threw.
        return contactList.size();
    }


    /**
     * 异步读取通讯录中所有头像，并且转成Base64字符串
     */
    private void getAllPhotoAsync() {
        // concatMap handles contacts one at a time in list order. Each photo found is stored in
        // photoMap under the contact id. The emitted strings are only status text, and the
        // consumer below ignores them.
        Flowable.fromIterable(getAllContactLists()).concatMap(new Function<Person,
                Publisher<String>>() {
            @Override
            public Publisher<String> apply(@NonNull Person contact) throws Exception {
                // Ids come from Contacts._ID read as a long in getContactDataByCursor, so parsing
                // them back succeeds for contacts built there.
                long id = Long.parseLong(contact.getId());
                String base64Str = getPhotoByContactId(id);
                if (TextUtils.isEmpty(base64Str)) {
                    return Flowable.just(contact.getName() + "没有头像");
                } else {
                    String id_ = contact.getId();
                    photoMap.put(id_, base64Str);
                    return Flowable.just(contact.getName() + "有头像 >>>>>>>>>>>>>>>");
                }
            }
        }).compose(RxScheduler.<String>io_main_flowable()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String value) throws Exception {

            }
        });
    }


    /**
     * Returns "" when the contact has no photo stream or the stream can't be decoded into a
     * Bitmap. Otherwise it returns the string from ImageUtils.convertIconToString.
     */
    private String getPhotoByContactId(long contactId) {
        String photoBase64Str = "";
        ContentResolver resolver = context.getContentResolver();
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        // openContactPhotoInputStream returns null when the contact has no photo, which the next
        // check handles.
        InputStream inputStream = Contacts.openContactPhotoInputStream(resolver, contactUri);
        if (inputStream == null) {
            return photoBase64Str;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        if (bitmap == null) {
            return photoBase64Str;
        }
        photoBase64Str = ImageUtils.convertIconToString(bitmap);

        return photoBase64Str;
    }


    /**
     * Reads the phone rows of one raw contact on the RxScheduler.fixedThreadPool_main scheduler.
     * It fills the cached Person's number list and mIdNumberMap.
     */
    private void loadNumberAsycn(Person person) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/phone_v2";
                String[] projection = new String[]{Phone.NUMBER};
                String selection = Data.RAW_CONTACT_ID + " = ? AND mimetype = ? ";
                // Uses the raw id taken from NAME_RAW_CONTACT_ID, so numbers stored on other raw
                // contacts of the same aggregate are not read here.
                String[] selectionArgs = new String[]{person.getRawContactId(), CONTENT_ITEM_TYPE};
                String sortOrder = null;
                Cursor mCursor = context.getContentResolver().query(Phone
                        .CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                ArrayList<String> numberList = new ArrayList<>();
                if (mCursor != null && mCursor.moveToFirst()) {
                    do {
                        String number = mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER));
                        if (!TextUtils.isEmpty(number)) {
                            // Numbers are stored in formatNumber form, e.g. "+86 138-0000-0000"
                            // becomes "13800000000", so the map keys match what the number lookups
                            // format their input to.
                            number = formatNumber(number);
                            numberList.add(number);
                            mIdNumberMap.put(number, person.getId());
                        } else {
                            // Empty numbers keep a "" placeholder, so the list has one entry per
                            // phone row.
                            numberList.add("");
                        }
                    } while (mCursor.moveToNext());
                }
                // Writes to the instance now in the map under this id. If a reload replaced the
                // map and the id is gone, the list is dropped.
                Person mContact = contactList.get(person.getId());
                if (mContact != null) {
                    mContact.setNumberList(numberList);
                }
                if (mCursor != null) {
                    mCursor.close();
                }
                // A single onNext; the observer's _onNext does nothing with it.
                e.onNext("加载成功");
            }
        }).compose(RxScheduler.<String>fixedThreadPool_main()).subscribe(new MyObserver<String>() {

            @Override
            public void _onNext(String s) {

            }

            @Override
            public void _onError(String s) {
                LogHelper.e("lxb ->_onError " + s);
            }
        });
    }

    /**
     * 从数据库中读取联系人的姓、名、称呼及备注等信息
     * @param person
     */
    private void loadConactNameFromDBAsync(final Person person) {
        // Id taken up front so the later cache lookup uses the same key as the Person passed in.
        final String id = person.getId();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@android.support.annotation.NonNull ObservableEmitter<String> e) throws Exception {
                String name = person.getName();
                String fullNameStyle;
                String givenNameStyle;
                String callNameStyle;
                final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/name";
                // Name rows are looked up by the raw contact id chosen at load time.
                String rawId = String.valueOf(person.getRawContactId());
                // Reads family name, given name and DATA15. DATA15 is where updateContactName and
                // insertContactName store the call name.
                Cursor cursor = context.getContentResolver().query(Data
                        .CONTENT_URI, new String[]{CommonDataKinds.StructuredName
                        .FAMILY_NAME, CommonDataKinds.StructuredName.GIVEN_NAME,
                        Data.DATA15},
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID +
                                " = ? AND " + Data.MIMETYPE + "= ? ", new String[]{rawId,
                                CONTENT_ITEM_TYPE}, null);
                fullNameStyle = "";
                givenNameStyle = "";
                callNameStyle = "";

                if (cursor != null) {
                    // Only the first name row is read; any further rows are ignored.
                    if (cursor.moveToFirst()) {
                        fullNameStyle = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName
                                .FAMILY_NAME));
                        givenNameStyle = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                        callNameStyle = cursor.getString(cursor.getColumnIndex(Data.DATA15));


                    }
                }


                if (cursor != null)
                    cursor.close();
                /**如果没有姓氏名氏, 就按照displayName截取.**/
                if (TextUtils.isEmpty(fullNameStyle) && !TextUtils.isEmpty
                        (name) && name.length() > 0) {
                    // With no family name, the first character of the display name stands in. For
                    // example, "张三" gives "张".
                    fullNameStyle = name.substring(0, 1);
                }
                if (TextUtils.isEmpty(givenNameStyle) && !TextUtils.isEmpty
                        (name) && name.length() > 1) {
                    // With no given name, the rest of the display name stands in. For "张三" that is
                    // "三". A one-character name leaves the given name empty.
                    givenNameStyle = name.substring(1, name.length());
                }

                Person mContact = contactList.get(id);
                if (mContact != null) {
                    mContact.setFullName(fullNameStyle);
                    // A given name equal to the whole display name loses its first character. For
                    // example, display "Li" with given name "Li" is stored as "i".
                    if (givenNameStyle.equals(name)) {
                        givenNameStyle = givenNameStyle.substring(1);
                    }
                    mContact.setGivenName(givenNameStyle);
                    mContact.setCallName(callNameStyle);

                    // getContactNotes repeats the raw id lookup and runs another provider query on
                    // this background thread.
                    mContact.setRemark(getContactNotes(id));

                }
                e.onNext("加载完成");
            }
        }).compose(RxScheduler.<String>fixedThreadPool_main()).subscribe(new MyObserver<String>() {
            @Override
            public void _onNext(String t) {

            }

            @Override
            public void _onError(String errorMsg) {
                LogHelper.e("lxb ->_onError " + errorMsg);
            }
        });
    }

    /**
     * 从Cursor中读取并构建联系人对象
     *
     * @param cursor
     * @return
     */
    private Person getContactDataByCursor(Cursor cursor) {
        // Column positions are looked up by name, so the order of CONTACT_PROJECTION doesn't
        // matter.
        long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
        long rawContactId = cursor.getLong(cursor.getColumnIndex(Contacts.Entity.NAME_RAW_CONTACT_ID));
        // Only the exact value 1 counts as having a phone.
        boolean hasPhone = cursor.getLong(cursor.getColumnIndex(Contacts.Entity.HAS_PHONE_NUMBER)) == 1;

        String name = cursor.getString(cursor.getColumnIndex(Contacts.Entity.DISPLAY_NAME_PRIMARY));
        String photoUri = cursor.getString(cursor.getColumnIndex(Contacts.Entity.PHOTO_URI));
        String sortKeyString = cursor.getString(cursor.getColumnIndex(SORT_KEY));

        // The alpha value is whatever Utils.getAlpha returns for the raw sort key.
        String sortKey = Utils.getAlpha(sortKeyString);
        Person mContact = new Person();
        mContact.setId(String.valueOf(id));
        mContact.setRawContactId(String.valueOf(rawContactId));
        mContact.setHasPhoneNumber(hasPhone);
        mContact.setName(name);
        mContact.setPhotoUri(photoUri);
        mContact.setAlpha(sortKey);
        return mContact;

    }


    /**
     * Maps system group titles to app string resources. The "System Group" prefix is tested first.
     * For example, "System Group: Starred" matches none of Family, Coworkers or Friends, so it
     * keeps its original title, because the Starred branch below is never reached for it.
     */
    private String transtaleGroup(String groupName) {
        String name = groupName;
        if (groupName.startsWith("System Group")) {
            if (groupName.contains("Family")) {
                name = context.getString(R.string.family);
            } else if (groupName.contains("Coworkers")) {
                name = context.getString(R.string.worker);
            } else if (groupName.contains("Friends")) {
                name = context.getString(R.string.friend);
            } else if (groupName.contains("My Contacts")) {
                // "My Contacts" 保持原名
            }
        } else if (groupName.contains("Frequent")) {
            name = context.getString(R.string.frequent);
        } else if (groupName.contains("Favorite")) {
            name = context.getString(R.string.fav);
        } else if (groupName.contains("Starred")) {
            name = context.getString(R.string.starred);
        }
        return name;
    }


    /**
     * 根据组id获取到组名
     *
     * @param groupId
     * @return
     */
    public synchronized String getGroupNameByGroupId(String groupId) {
        // An empty id returns "". Otherwise it returns the translated title, or the id itself when
        // no group row has that id.
        if (groupId.equals("")) {
            return "";
        } else {
            String groupName = getGroupNameByIdFromDB(groupId);
            if (groupName == null)
                groupName = groupId;

            return groupName;
        }
    }

    /**
     * 根据手机号码获取联系人的名字
     *
     * @param number
     * @return
     */
    public synchronized String getPersonNameByNumber(String number) {
        // Linear scan of the cache using Person.isHasPhoneNumber on the formatted number. The
        // first hit in HashMap order wins, so a number shared by two contacts can resolve to
        // either. When there is no hit, the formatted number is returned.
        number = formatNumber(number);
        String name = number;
        for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
            Person mContact = stringPersonEntry.getValue();
            if (mContact.isHasPhoneNumber(number)) {
                name = mContact.getName();
                break;
            }
        }
        return name;
    }

    /**
     * 根据号码 从内存中获取联系人的id
     * @param number
     * @return
     */
    public String getIdByNumber(String number){
        // Looks up the number exactly as given, with no formatting. Keys are in formatNumber form,
        // so "+86 13800000000" misses where "13800000000" hits. Returns "" until the number tasks
        // have filled the map.
        String id = mIdNumberMap.get(number);
        return id == null ? "":id;
    }


    /**
     * 返回用户所有联系人数据
     *
     * @return
     */
    public synchronized int getContactSize() {
        // -1 only if the map is null. The constructor sets it, so an empty map gives 0.
        return contactList == null ? -1 : contactList.size();
    }


    /**
     * 根据手机号码获得联系人对象
     *
     * @param number
     * @return
     */
    public synchronized Person getContactByNumber(String number) {
        // Empty input returns null.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        number = formatNumber(number);
        Person mContact = null;
        for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
            Person person = stringPersonEntry.getValue();
            if (person.isHasPhoneNumber(number)) {
                mContact = person;
                break;
            }

        }

        // With no cached match, it builds a new Person that is not added to the map, named and
        // numbered by the formatted number.
        if (mContact == null) {
            mContact = new Person();
            mContact.setName(number);
            ArrayList<String> numberList = new ArrayList<>();
            numberList.add(number);
            mContact.setNumberList(numberList);
        }
        // Also sets the number on a cached Person, so the shared instance in the map is changed
        // too.
        mContact.setNumber(number);

        return mContact;
    }


    /**
     * 判断通过拨号输入的号码是否为已有联系人
     *
     * @param number
     * @return
     */
    public boolean isContactInDB(String number) {
        // Checks only the in-memory map. A contact added to the provider after the last load is
        // not seen until the next load.
        Person contactInDB = null;
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        number = formatNumber(number);
        boolean isContactInDB = false;
        for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
            contactInDB = stringPersonEntry.getValue();
            if (contactInDB.isHasPhoneNumber(number)) {
                isContactInDB = true;
                break;
            }
        }
        return isContactInDB;
    }


    /**
     * 通过id获得该联系人的手机号码列表
     *
     * @param contactId
     * @return
     */
    public synchronized ArrayList<String> getPhoneListByContactIdOnDB(String contactId) {
        // Returns null for an empty id, a new empty list for an id not in the map, and otherwise
        // the list from Person.getNumberList.
        if (TextUtils.isEmpty(contactId)) {
            return null;
        }
        ArrayList<String> numbers = new ArrayList<>();
        Person mContact = contactList.get(contactId);
        if (mContact != null && mContact.getId().equals(contactId)) {
            numbers = mContact.getNumberList();
        }
        return numbers;

    }

    /**
     * 删除联系人
     * RawId 和id是有一个对应关系，根据这个关系
     * 首先删除RawContacts表中对应的id
     * 同时删除内存中的Person对象
     *
     * @return
     */
    public int deleteContact(String contactId) {
        // Deletes a single RawContacts row, the one chosen by getRawContactId. An unresolved id
        // gives "-1", deletes nothing and returns -1.
        String rawContactIdStr = getRawContactId(contactId);
        int update = context.getContentResolver().delete(RawContacts
                .CONTENT_URI, RawContacts._ID + "=?", new
                String[]{rawContactIdStr});
        // Zero rows deleted becomes -1. The cache entry is removed only after a successful delete.
        if (update <= 0) {
            update = -1;
        } else {
            Person contact = contactList.get(contactId);
            if (contact != null)
                contactList.remove(contactId);
        }
        return update;
    }


    /**
     * 删除某联系人中的某一个号码
     *
     * @param id
     * @param number
     */
    public void deleteNumber(String id, String number) {
        // The provider delete matches the number text exactly as passed. The cached list removal
        // below also uses the unformatted argument.
        String where = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?";
        context.getContentResolver().delete(Data.CONTENT_URI, where, new
                String[]{id, Phone.CONTENT_ITEM_TYPE, number});
        ArrayList<String> numberList = getPhoneListByContactIdOnDB(id);
        numberList.remove(number);
    }


    /**
     * 向通讯录中插入一组数据
     *
     * @param groupName
     */
    private long insertGroupToDB(String groupName) {
        // Inserts an empty Groups row first to get its id, then sets the title by that id. Returns
        // 0 for an empty name or when either step throws.
        long result = 0;
        if (TextUtils.isEmpty(groupName)) {
            return result;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            Uri uri = resolver.insert(Groups.CONTENT_URI, values);
            result = ContentUris.parseId(uri);
            values.put(Groups.TITLE, groupName);
            resolver.update(Groups.CONTENT_URI, values, Groups._ID + "=?", new
                    String[]{result + ""});
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }


    /**
     * 判断当前组是否已存在
     *
     * @param groupName
     * @return
     */
    public long ifGroupExist(String groupName) {
        // Exact title match, returning the first id found. 0 means both "no such group" and "query
        // threw".
        long groupId = 0;

        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[]{Groups
                    ._ID}, Groups.TITLE + "=?", new String[]{groupName}, null);

            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            groupId = 0;
        }
        return groupId;
    }


    /**
     * Returns null when no row matches; otherwise the title after transtaleGroup.
     */
    private String getGroupNameByIdFromDB(String groupId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Groups.CONTENT_URI, new String[]{Groups.TITLE},
                Groups._ID + "=?", new String[]{groupId}, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
                name = transtaleGroup(name);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * 通过id删除某组
     *
     * @param groupId
     * @return
     */
    public boolean deleteGroupFromDB(String groupId) {
        // Deletes the group row, then every membership Data row that points at it. Returns false
        // only when an exception is thrown, so it also returns true when nothing matched.
        boolean deleteFlag = true;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(Groups.CONTENT_URI, Groups._ID + " = ? ", new String[]{groupId});
            contentResolver.delete(Data.CONTENT_URI, ContactsContract.CommonDataKinds
                    .GroupMembership.MIMETYPE + " = 'vnd.android.cursor.item/group_membership'" +
                    " AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID +
                    " = ? ", new String[]{groupId});

        } catch (Exception e) {
            e.printStackTrace();
            deleteFlag = false;
        }
        return deleteFlag;
    }


    /**
     * 根据组id编辑组名
     *
     * @param id
     * @param groupName
     */
    private void editGroup(String id, String groupName) {
        // Stores the new title as given; the number of rows updated is not returned.
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, groupName);
        contentResolver.update(Groups.CONTENT_URI, values, Groups._ID + "=?", new
                String[]{id});
    }

    /**
     * 在把联系人插入某个组，
     *
     * @param id
     * @param groupId
     * @return
     */
    public boolean addContactToGroup(long id, long groupId) {
        // An unknown contact gives raw id "-1", which becomes -1L. The group check and insert then
        // use that value.
        long rawContactId = Long.valueOf(getRawContactId(id + ""));
        boolean isContactInGroup = ifExistContactInGroup(rawContactId, groupId);
        // Returns false only when a membership row already exists. The insert result is not
        // checked, so true means only that an insert was attempted.
        if (isContactInGroup) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        contentValues.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
        contentValues.put(ContactsContract.Data.MIMETYPE, GroupMembership
                .CONTENT_ITEM_TYPE);
        context.getContentResolver().insert(ContactsContract
                .Data.CONTENT_URI, contentValues);
        return true;


    }

    /**
     * 将联系人从组里移除
     *
     * @param id id
     * @param groupId 组id
     */
    public int removeContactFromGroup(String id, String groupId) {
        String rawContactId = getRawContactId(id);
        // Returns the number of membership rows deleted, 0 when there was none.
        return context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, ContactsContract.RawContacts
                .Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership
                .CONTENT_ITEM_TYPE + "' AND " + ContactsContract.Data.RAW_CONTACT_ID + "=? AND " +
                CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?", new String[]{rawContactId, groupId});

    }


    /**
     * 判断要插入的联系人是否在该组
     *
     * @param contactId
     * @param groupId
     * @return
     */
    private boolean ifExistContactInGroup(long contactId, long groupId) {
        // Receives a raw contact id from addContactToGroup. Both longs are placed in the where
        // clause as quoted literals. The projected column is not read; only whether any row exists
        // matters.
        boolean isExitInGroup = false;
        String markWhere = ContactsContract.Data.MIMETYPE + " = "
                + "'vnd.android.cursor.item/group_membership'" + " AND "
                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                + " = '" + groupId + "'" + " AND " + ContactsContract.RawContacts
                .Data.RAW_CONTACT_ID + " = '" + contactId + "'";

        Cursor markCursor = context.getContentResolver().query(ContactsContract
                .Data.CONTENT_URI, new
                String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, markWhere, null, null);

        if (markCursor == null) {
            isExitInGroup = false;
        } else {
            if (markCursor.moveToFirst()) {
                isExitInGroup = true;
                markCursor.close();
            } else {
                markCursor.close();
            }
        }
        return isExitInGroup;
    }

    /**
     * 根据联系人id 获取联系人备注
     *
     * @param id
     * @return
     */
    public String getContactNotes(String id) {
        // Stops at the first non-empty note. If every note is empty, the last row's value is
        // returned. For example, notes "", "hi", "x" give "hi", while "" and "" give "".
        String notes = "";
        Cursor noteCursor = null;
        String rawContactId = getRawContactId(id);
        try {
            noteCursor = context.getContentResolver().query(Data.CONTENT_URI,
                    new String[]{Note.NOTE}, Data.RAW_CONTACT_ID + " = ? AND " + Data
                            .MIMETYPE + " = 'vnd.android.cursor.item/note'",
                    new String[]{rawContactId}, null);
            // 取第一条非空备注
            if (noteCursor != null) {
                if (noteCursor.moveToFirst()) {
                    do {
                        notes = noteCursor.getString(0);
                    } while (noteCursor.moveToNext() && TextUtils.isEmpty(notes));
                }

            }
        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
        }
        return notes;
    }


    /**
     * 更新联系人
     *
     * @param contactId 需要更新的联系人Id
     * @param fullName
     * @param givenName
     * @param callName
     * @param remark
     * @param phoneList
     * @param groups
     * @return
     */
    public boolean updateContact(String contactId, String fullName, String givenName, String
            callName, String remark, ArrayList<String> phoneList, ArrayList<String> groups) {
        // An unresolved contact id gives "-1" and creates a brand new contact instead of failing.
        String rawContactId = getRawContactId(contactId);
        LogHelper.d("contactId = " + contactId + ", rawContactId = " + rawContactId + ", " +
                "fullName = " + fullName + ", givenName = " + givenName + ", callName " +
                "= " + callName + ", phoneList = " + phoneList + ", groupList = " +
                groups  +", remark = " + remark);
        boolean result;
        if (rawContactId.equals("-1")) {
            result = insertNewContact(fullName, givenName, callName, remark, phoneList, groups);
        } else {
            // Name and note rows are updated in place, or inserted when they are missing.
            updateContactName(rawContactId, fullName, givenName, callName);
            updateContactRemark(rawContactId, remark);

            // Numbers are replaced wholesale: all phone rows are deleted before the new list is
            // inserted. Inserting first would leave the old rows alongside the new ones.
            clearContactAllNumber(rawContactId);
            insertContactNumbers(rawContactId, phoneList);

            // Group memberships are replaced the same way. A non-numeric group id throws
            // NumberFormatException after names, note and numbers are already written.
            clearContactAllGroups(rawContactId);
            int groupNum = groups.size();
            for (int i = 0; i < groupNum; i++) {
                long groupId = Long.parseLong(groups.get(i));
                insertContactToGroup(rawContactId, groupId);
            }
            // True no matter how many rows the provider changed. The in-memory map is not updated.
            result = true;

        }
        return result;
    }


    /**
     * 插入一个新联系人
     *
     * @return
     */
    public boolean insertNewContact(String fullName, String givenName, String
            callName, String remark, ArrayList<String> phoneList, ArrayList<String> groupList) {
        LogHelper.d("fullName = " + fullName + ", givenName = " + givenName + ", callName " +
                "= " + callName + ", phoneList = " + phoneList + ", groupList = " +
                groupList + ", remark = " + remark);
        // createContactToDB returns -1 on failure, which String.valueOf turns into the "-1"
        // checked next.
        String rawContactId = String.valueOf(createContactToDB());
        if (rawContactId.equals("-1")) {
            return false;
        }
        // Writes the name row and a note row for the new raw contact.
        insertContactName(rawContactId, fullName, givenName, callName, remark);

        insertContactNumbers(rawContactId, phoneList);

        // Each group id is parsed as a long. A non-numeric one throws after the contact, name and
        // numbers are already inserted.
        int groupNum = groupList.size();
        for (int i = 0; i < groupNum; i++) {
            long id = Long.parseLong(groupList.get(i));
            insertContactToGroup(rawContactId, id);
        }


        return true;
    }

    /**
     * 清空某一联系人的手机号码
     *
     * @param rawId
     */
    private void clearContactAllNumber(String rawId) {

        // Deletes every phone Data row of this raw contact.
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID +
                " = ? AND " + Data.MIMETYPE + " = '" + CommonDataKinds.Phone
                .CONTENT_ITEM_TYPE + "'", new String[]{rawId + ""});

    }


    /**
     * Deletes every group membership Data row of this raw contact.
     */
    private void clearContactAllGroups(String rawId) {

        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID +
                " = ? AND " + Data.MIMETYPE + " = '" +
                GroupMembership.CONTENT_ITEM_TYPE + "'", new
                String[]{rawId + ""});

    }


    /**
     * 更新通讯录中联系人的名字
     *
     * @param rawId
     * @param fullName
     * @param givenName
     * @param callName
     */
    private void updateContactName(String rawId, String fullName, String givenName,
                                   String callName) {
        // The display name is family name and given name joined with no separator. For example,
        // "张" and "三" give "张三".
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, CommonDataKinds.StructuredName
                .CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.StructuredName
                .DISPLAY_NAME, fullName + givenName);
        values.put(CommonDataKinds.StructuredName.FAMILY_NAME,
                fullName);

        values.put(CommonDataKinds.StructuredName.GIVEN_NAME,
                givenName);

        values.put(Data.DATA15, callName);

        ContentResolver cr = context.getContentResolver();

        // Updates when a name row exists (all name rows of this raw contact) and inserts one
        // otherwise.
        Cursor nameCursor = cr.query(Data.CONTENT_URI, new
                String[]{Data.RAW_CONTACT_ID}, Data.RAW_CONTACT_ID + " = ? " + "AND "
                + Data.MIMETYPE + " = '" + CommonDataKinds
                .StructuredName.CONTENT_ITEM_TYPE + "'", new String[]{rawId}, null);
        if (nameCursor != null && nameCursor.moveToFirst()) {
            cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID +
                    " = ? AND " + Data.MIMETYPE + " = '" +
                    CommonDataKinds
                            .StructuredName.CONTENT_ITEM_TYPE +
                    "'", new String[]{rawId});
        } else {
            cr.insert(Data.CONTENT_URI, values);
        }
        if (nameCursor != null && !nameCursor.isClosed()) {
            nameCursor.close();
        }

    }

    /**
     * 更新联系人的备注
     *
     * @param rawId
     * @param remark
     */
    private void updateContactRemark(String rawId, String remark) {
        // A note row whose text is empty counts as absent, so a new note row is inserted beside
        // it. A non-empty note updates every note row of this raw contact.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        String notes = getNotesByRawContactId(rawId);
        if (TextUtils.isEmpty(notes)) {
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note
                    .CONTENT_ITEM_TYPE);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, remark);
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        } else {
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, remark);
            cr.update(ContactsContract.Data.CONTENT_URI, values,
                    ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds
                            .Note
                            .CONTENT_ITEM_TYPE + "'", new String[]{rawId});
        }
    }

    /**
     * Same first-non-empty loop as getContactNotes, but it takes a raw id directly instead of
     * resolving one.
     */
    private String getNotesByRawContactId(String rawContactId) {
        String notes = "";
        Cursor noteCursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Note.NOTE}, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{rawContactId, Note.CONTENT_ITEM_TYPE}, null);
        if (noteCursor != null) {
            if (noteCursor.moveToFirst()) {
                do {
                    notes = noteCursor.getString(0);
                } while (noteCursor.moveToNext() && TextUtils.isEmpty(notes));
            }
            noteCursor.close();
        }
        return notes;
    }

    /**
     * 插入联系人的手机号 默认为手机类型
     *
     * @param rawId
     * @param contactNumberList
     */
    private void insertContactNumbers(String rawId, ArrayList<String> contactNumberList) {
        // Each number is run through formatNumber, and empty results are skipped. Every row is
        // typed as mobile. One ContentValues is cleared and reused per number.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        String number;
        for (String s : contactNumberList) {
            number = s;
            number = formatNumber(number);
            if (!TextUtils.isEmpty(number)) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawId);
                values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(CommonDataKinds.Phone.NUMBER,
                        number);
                values.put(CommonDataKinds.Phone.TYPE,
                        CommonDataKinds.Phone.TYPE_MOBILE);
                cr.insert(android.provider.ContactsContract.Data.CONTENT_URI,
                        values);
            }
        }
    }

    /**
     * 插入一个新的联系人到通讯录中，仅包含rawContactId
     */
    private long createContactToDB() {
        // Inserts an empty RawContacts row so the provider assigns a raw id. Returns -1 if the
        // insert or parsing throws.
        long rawContactId = -1L;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            Uri rawContactUri = resolver.insert(ContactsContract.RawContacts
                    .CONTENT_URI, values);
            rawContactId = ContentUris.parseId(rawContactUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawContactId;

    }

    /**
     * Always inserts both a name row and a note row, even when the remark is empty.
     */
    private void insertContactName(String rawId, String fullName, String givenName,
                                   String callName, String remark) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName
                .CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName
                .DISPLAY_NAME, fullName + givenName);
        values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, fullName);

        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);

        values.put(ContactsContract.Data.DATA15, callName);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note
                .CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.CommonDataKinds.Note.NOTE, remark);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * 将一个联系人添加到分组
     *
     * @param rawId
     * @param groupId
     */
    private void insertContactToGroup(String rawId, long groupId) {
        // No duplicate check, unlike addContactToGroup. updateContact clears memberships first so
        // this doesn't stack rows.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership
                .CONTENT_ITEM_TYPE);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

    }

    /**
     * 添加新建组
     *
     * @param groupName
     */
    public boolean addNewGroup(String groupName) {
        // True only when no group has this title and the insert returned a non-zero id.
        long id = ifGroupExist(groupName);
        return id == 0 && insertGroupToDB(groupName) != 0;
    }


    /**
     * 添加新建组
     *
     * @param groupName
     */
    public long addNewGroupReturnGroupId(String groupName) {
        // Returns the new group id, or 0 both when the title already exists and when the insert
        // fails.
        long result = ifGroupExist(groupName);
        if (result == 0) {
            result = insertGroupToDB(groupName);
        } else {
            result = 0;
        }
        return result;
    }


    /**
     * 编辑组名
     *
     * @param id
     * @param newName
     */
    public void editGroupName(String id, String newName) {
        editGroup(id, newName);
    }


    /**
     * 根据联系人id来获取手机号码
     *
     * @param
     * @return
     */
    public synchronized String getNormalPhoneByContactId(String contactId) {
        // Returns the first number of the resolved raw contact, or null when it has none.
        ArrayList data = new ArrayList();
        String rawId = getRawContactId(contactId);

        data.addAll(getPhoneNumberByRawContactId(rawId));
        return data.size() > 0 ? (String) data.get(0) : null;

    }


    /**
     * 根据rawId 获取号码包括非聊天用户
     *
     * @param rawId
     * @return
     */
    private ArrayList<String> getPhoneNumberByRawContactId(String rawId) {
        ArrayList<String> contactNumberList = new ArrayList<>();
        if (!TextUtils.isEmpty(rawId)) {
            // The raw id is placed directly in the where clause. "-1" from an unknown contact
            // matches no rows. Numbers go through PhoneUtils.del86 rather than formatNumber.
            Cursor phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, new
                    String[]{Phone.NUMBER}, Phone.RAW_CONTACT_ID + " = " + rawId, null, Data.SORT_KEY_PRIMARY);
            String number;
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                do {
                    number = phoneCursor.getString(0);
                    if (!TextUtils.isEmpty(number)) {
                        number = PhoneUtils.del86(number);
                        contactNumberList.add(number);

                    }
                } while (phoneCursor.moveToNext());
            }

            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
        return contactNumberList;

    }


    /**
     * 模糊搜索匹配关键字
     *
     * @param nickName
     * @return
     */
    public synchronized Cursor matchContactCursor(String nickName) {
        // Same pattern as matchContact. The caller owns the returned cursor and must close it.
        nickName = getRegString(nickName, "%");
        // One row per phone number, so a contact with several matching numbers yields several
        // rows.
        String where = Phone.DISPLAY_NAME + " like ?" + " OR " + Contacts.SORT_KEY_PRIMARY +
                " like ?" + " OR " + Phone
                .NUMBER + " like ?  ";
        String[] projection = new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone._ID, Phone.NUMBER};
        return context.getContentResolver().query(Phone.CONTENT_URI, projection, where, new String[]{nickName,
                nickName, nickName}, SORT_KEY);
    }


    /**
     * 获取号码对应的显示名字
     *
     * @param number
     * @return
     */
    public String getContactNameByNumber(String number) {
        // Empty or null input comes back unchanged; a non-empty number gives the contact's name or
        // the formatted number.
        String displayName = getContactName(number);
        if (TextUtils.isEmpty(displayName)) {
            displayName = number;
        }
        return displayName;
    }


    /**
     * 根据号码返回联系人的名字
     *
     * @param number
     * @return
     */
    private String getContactName(String number) {
        String displayName;
        if (TextUtils.isEmpty(number)) {
            displayName = "";
        } else {

            // Falls back to the number as passed only if the lookup returned empty.
            // getPersonNameByNumber already returns the formatted number when nothing matches.
            displayName = getPersonNameByNumber(number);
            if (TextUtils.isEmpty(displayName))
                displayName = number;
        }

        return displayName;
    }


    /**
     * 根据分组id获取分组中的联系人数量
     *
     * @param groupId 该id为gruopId
     * @return
     */
    public int getCountByGroupId(String groupId) {
        // Builds the full Person list for the group, so each call runs a membership query and may
        // query and cache unknown contacts. Empty or "all" gives the size of the cache.
        ArrayList<Person> contactList = getContactListByGroup(groupId);
        return contactList.size();
    }

    /**
     * 格式化手机号码，去除空格 +86 等多余信息
     *
     * @param number
     * @return
     */
    private String formatNumber(String number) {
        // Removes every "+86", space and hyphen wherever they appear, not only at the start. For
        // example, "+86 138-1234-5678" becomes "13812345678". Null or empty input gives "".
        String formatNumber;
        if (TextUtils.isEmpty(number)) {
            formatNumber = "";
        } else {
            formatNumber = number;
            if (formatNumber.contains("+86")) {
                formatNumber = formatNumber.replace("+86", "");
            }

            if (formatNumber.contains(" ")) {
                formatNumber = formatNumber.replaceAll(" ", "");
            }

            if (formatNumber.contains("-")) {
                formatNumber = formatNumber.replaceAll("-", "");
            }

        }
        return formatNumber;
    }


    /**
     * Logs every column of every row, then moves back to the first row so the caller can read from
     * the start. A non-null but empty cursor also logs "cursor == null".
     */
    private void printCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            String[] columnNames = cursor.getColumnNames();

            do {
                String cursorStr = "";
                for (int i = 0; i < columnNames.length; i++) {
                    String column = columnNames[i];
                    String data = cursor.getString(cursor.getColumnIndex(column));
                    cursorStr += "(columnName:" + column + ", data:" + data + ")";
                }
                LogHelper.d(cursorStr);
                LogHelper.d
                        ("-----------------------------------------------");
            } while (cursor.moveToNext());
            cursor.moveToFirst();
        } else {
            LogHelper.e("cursor == null");
        }
    }


    /**
     * 将一个联系人的多个手机号 封装为多个ContactBean
     * 没有号码的联系人不会加入
     *
     * @return
     */
    public ArrayList<ContactBean> getAllContactBeanList() {
        // One bean per stored number, so a contact with 3 numbers yields 3 beans. "" placeholders
        // from loadNumberAsycn still produce beans with an empty phone.
        ArrayList<ContactBean> result = new ArrayList<>();
        for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
            Person person = stringPersonEntry.getValue();
            ArrayList<String> phoneList = person.getNumberList();
            if (phoneList.size() > 0) {
                for (String phone : phoneList) {
                    ContactBean contactBean = new ContactBean();
                    contactBean.setId(person.getId());
                    contactBean.setName(person.getName());
                    contactBean.setTelephone(phone);
                    contactBean.setPhotoBase64str(person.getPhotoStr());
                    result.add(contactBean);
                }
            }
        }
        return result;
    }


    /**
     * 返回所有的联系人ContactBean
     *
     * @return
     */
    public ArrayList<ContactBean> getContactBeanList() {
        // One bean per cached contact, in HashMap order. translatePersonToContactBean returns null
        // only for a null Person.
        ArrayList<ContactBean> result = new ArrayList<>();
        for (Map.Entry<String, Person> stringPersonEntry : contactList.entrySet()) {
            Person person = stringPersonEntry.getValue();
            ContactBean contactBean = translatePersonToContactBean(person);
            if (contactBean != null)
                result.add(contactBean);
        }
        return result;
    }


    /**
     * 将Person 变成ContactBean, 每个号码一个
     *
     * @param personList
     * @return
     */
    public ArrayList<ContactBean> translatePersonListToConstactBeanList
    (ArrayList<Person> personList) {
        // Same one-bean-per-number expansion as getAllContactBeanList, applied to the given list
        // instead of the cache.
        ArrayList<ContactBean> result = new ArrayList<>();
        ArrayList<String> phoneList;
        for (Person person : personList) {
            phoneList = person.getNumberList();
            if (phoneList.size() > 0) {
                for (String phone : phoneList) {
                    ContactBean contactBean = new ContactBean();
                    contactBean.setId(person.getId());
                    contactBean.setName(person.getName());
                    contactBean.setTelephone(phone);
                    contactBean.setPhotoBase64str(person.getPhotoStr());
                    result.add(contactBean);
                }

            }
        }
        return result;
    }


    /**
     * 将联系人列表转化为ContactBean列表
     *
     * @param contactList
     * @return
     */
    public ArrayList<ContactBean> translatePersonListToGroupBeanList(List<Person>
                                                                             contactList) {
        // One bean per Person, using the first number, and skipping null entries.
        ArrayList<ContactBean> result = new ArrayList<>();
        ContactBean contactBean;
        for (Person person : contactList) {
            contactBean = translatePersonToContactBean(person);
            if (contactBean != null)
                result.add(contactBean);
        }
        return result;
    }

    /**
     * 将Person变成ContactBean, 取第一个号码
     *
     * @param person
     * @return
     */
    public ContactBean translatePersonToContactBean(Person person) {
        // A null Person gives null. The phone is the first stored number, or "" when the list is
        // empty.
        ContactBean contactBean = null;
        if (person != null) {
            contactBean = new ContactBean();
            contactBean.setId(person.getId());

            contactBean.setName(person.getName());
            String phone = "";
            ArrayList<String> phoneList = person.getNumberList();
            if (phoneList.size() > 0) {
                phone = phoneList.get(0);
            }
            contactBean.setTelephone(phone);
            contactBean.setPhotoBase64str(person.getPhotoStr());
        }

        return contactBean;
    }


    /**
     * Lists only groups not marked deleted, skipping empty or null titles. Each group's count
     * comes from getCountByGroupId, so G groups cost G extra membership queries. That call takes
     * the same lock again, which Java allows because monitors are reentrant.
     */
    private synchronized ArrayList<ContactGroup> loadAllGroup() {
        ArrayList<ContactGroup> groupList = new ArrayList<>();
        Cursor groupCursor = context.getContentResolver().query(Groups.CONTENT_URI, new
                String[]{Groups._ID, Groups.TITLE}, Groups.DELETED + "=?", new String[]{"0"}, null);

        if (groupCursor != null && groupCursor.moveToFirst()) {
            while (!groupCursor.isAfterLast()) {
                String id = groupCursor.getString(0);
                String nameFromDB = groupCursor.getString(1);
                if (nameFromDB != null && !nameFromDB.equals("")) {
                    String name = transtaleGroup(nameFromDB);
                    groupList.add(new ContactGroup(id, name, getCountByGroupId(id)));
                }
                groupCursor.moveToNext();
            }

        }
        if (groupCursor != null && !groupCursor.isClosed()) {
            groupCursor.close();
        }
        return groupList;

    }


    /**
     * 获取通讯录所有的分组列表
     *
     * @return
     */
    public ArrayList<ContactGroup> getGroupList() {
        // Reloads from the provider on every call; the result is not cached.
        return loadAllGroup();
    }
}
