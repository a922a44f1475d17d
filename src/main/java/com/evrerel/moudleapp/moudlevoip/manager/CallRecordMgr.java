/*
 * Reads and writes call records through the content provider at
 * VoipDataBase.CallRecord.CONTENT_URI. queryDistinctCords loads the last 30 days and merges
 * back-to-back calls with the same number and direction into one bean. Each row's id and times go
 * into that bean's JSON array, which deleteCallRecord later uses to remove every merged row.
 * Display names come from the phone book, the stored call_name, or the number itself. Each insert
 * or delete posts a RecordChangeEvent on the default EventBus.
 */
package com.evrerel.moudleapp.moudlevoip.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.bean.PersonalInfo;
import com.evrerel.moudleapp.moudlevoip.demo.db.VoipDataBase;
import com.mobile.voip.sdk.api.utils.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import selrilin.conference.base.data.RecordChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class CallRecordMgr {

    private static CallRecordMgr instance;
    /**
     * The context from the first getInstance call; it supplies the content resolver for every
     * query, insert and delete.
     */
    private Context context;

    private CallRecordMgr(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static synchronized CallRecordMgr getInstance(Context context) {
        if (instance == null) {
            instance = new CallRecordMgr(context);
        }
        return instance;
    }

    public List<CallRecordBean> queryDistinctCords() {
        List<CallRecordBean> records = new ArrayList<CallRecordBean>();
        Cursor cursor = null;
        CallRecordBean lastRecord = null;

        Calendar c = Calendar.getInstance();
        // Keeps only calls that started within the 30 days before now, with start_time compared in
        // milliseconds.
        c.add(Calendar.DAY_OF_MONTH, -30);
        long time = c.getTimeInMillis();

        try {
            cursor = context.getContentResolver().query(VoipDataBase.CallRecord.CONTENT_URI, null,
                    "start_time > ?",
                    new String[]{String.valueOf(time)},
                    "start_time DESC");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    CallRecordBean record = generateCallRecordFromCursor(cursor);
                    JSONObject jo = new JSONObject();
                    // The key is spelled reocrdId here and in deleteCallRecord; the two must
                    // match.
                    jo.put("reocrdId", record.getId());
                    jo.put("startTime", record.getStartTime());
                    jo.put("lastTime", record.getLastTime());
                    jo.put("direction", record.getDirection());

                    // Rows arrive newest first, so only neighbouring rows merge. For example, rows
                    // A out, A out, B in, A out give three beans: A with two entries, B with one
                    // and A with one.
                    if (lastRecord != null && lastRecord.getCallNumber()
                            .equals(record.getCallNumber())
                            && lastRecord.getDirection() == record.getDirection()) {
                        // The merged entry goes onto the bean already in the list, which is the
                        // same object as lastRecord.
                        record = records.get(records.size() - 1);
                        lastRecord.getStartAndLastArray().add(jo);
                    } else {
                        record.setStartAndLastArray(new JSONArray());
                        record.getStartAndLastArray().add(jo);
                        records.add(record);
                    }
                    lastRecord = record;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Call type 1 prefers the phone-book name, then the stored call_name, then the number. Type 2
     * uses the stored name or builds one with assembleName. Any other type takes call_name as
     * stored. Any exception, such as a missing column, returns null.
     */
    private CallRecordBean generateCallRecordFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        CallRecordBean call = null;
        try {
            call = new CallRecordBean();
            call.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            call.setCallNumber(cursor.getString(cursor.getColumnIndexOrThrow("call_number")));
            call.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
            call.setLastTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_time")));
            call.setDirection(cursor.getInt(cursor.getColumnIndexOrThrow("direction")));
            call.setCallType(cursor.getInt(cursor.getColumnIndexOrThrow("call_type")));
            call.setDirection(cursor.getInt(cursor.getColumnIndexOrThrow("direction")));
            String mName = cursor.getString(cursor.getColumnIndexOrThrow("call_name"));
            if (call.getCallType() == 1) {
                String name = getContactNameFromPhoneBook(context,call.getCallNumber());
                if(!TextUtils.isEmpty(name)){
                    call.setName(name);
                } else if (!TextUtils.isEmpty(mName)) {
                call.setName(mName);
            } else {
                call.setName(call.getCallNumber());
            }
            } else if (call.getCallType() == 2) {
                //如果数据库保存了名字，直接使用，否则，重新组装名字
                if (!TextUtils.isEmpty(mName)) {
                    call.setName(mName);
                } else {
                    assembleName(call);
                }
            } else {
                call.setName(cursor.getString(cursor.getColumnIndexOrThrow("call_name")));
            }
        } catch (Exception e) {
            call = null;
        }
        return call;
    }

    /**
     * Uses the first phone-book match only. Returns null when there is no match, no cursor or the
     * phone book cannot be read.
     */
    public String getContactNameFromPhoneBook(Context context, String phoneNumber) {
        // The number is URI-encoded and appended to the PhoneLookup filter URI, so the contacts
        // provider matches it as a phone number.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        String contactName = null;
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
        } catch (RuntimeException e) {
            // No phone book to read (e.g. READ_CONTACTS refused): no name, so the record keeps
            // its stored name or number instead of being dropped.
            return null;
        }
        if (cursor != null) {
            if (cursor.moveToNext()) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract
                        .PhoneLookup.DISPLAY_NAME));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract
                        .PhoneLookup._ID));
                System.out.println("ID : " + id + " Name : " + contactName);

                cursor.close();
                return contactName;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * 查询数据库会议通话中没有保存昵称为空的情况进行手工配置名字
     *
     * @param record 当前获取到的记录
     */
    public void assembleName(CallRecordBean record) {
        // Numbers are separated by a full-width comma. For three numbers where the second is the
        // user's own, the result is name-or-number, 我, name-or-number, joined by the same
        // full-width comma. Empty pieces are skipped.
        String numbers[] = record.getCallNumber().split("，");
        StringBuffer name = new StringBuffer();
        int len = numbers.length;
        String num;
        for (int i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(num = numbers[i])) {
                String localName = getContactNameFromPhoneBook(context,num);
                // The user's own number shows as 我 even when the phone book has a name for it.
                if (num.equals(PersonalInfo.getInstance().getPhoneNo())) {
                    localName = "我";
                }
                if (TextUtils.isEmpty(localName)) {
                    localName = num;
                }
                if (TextUtils.isEmpty(localName) && num.length() > 4) {
                    localName = num.substring(num.length() - 4, num.length());
                }

                name.append(localName);
                MyLogger.getLogger("").d("generateCallRecordFromCursor--> phone=" + num + ", name=" + localName);
                if (i != len - 1) {
                    name.append("，");
                }
            }
        }
        record.setName(name.toString());
    }

    /**
     * Returns how many rows were inserted, and 0 for a null or empty array, in which case no event
     * is posted.
     */
    public int addMissRecords(ContentValues[] cvs) {
        int size = 0;
        if (null != cvs && cvs.length != 0) {
            size = context.getContentResolver().bulkInsert(VoipDataBase.CallRecord.CONTENT_URI, cvs);
            EventBus.getDefault().post(new RecordChangeEvent());
        }
        return size;
    }

    public Uri addCallRecord(CallRecordBean newRecord) {
        if (newRecord == null) {
            return null;
        }
        String tmpName = newRecord.getName();
        MyLogger.getLogger("").d("addCallRecord --> " + newRecord.getCallNumber() + " || " + newRecord.getName());

        ContentValues cv = new ContentValues();
        cv.put("call_number", newRecord.getCallNumber());
        cv.put("start_time", newRecord.getStartTime());
        cv.put("last_time", newRecord.getLastTime());
        cv.put("direction", newRecord.getDirection());
        cv.put("call_type", newRecord.getCallType());
        // The name given at insert time is stored, so later reads of a type 2 call use it without
        // a phone-book lookup.
        cv.put("call_name", tmpName);

        Uri result = context.getContentResolver().insert(VoipDataBase.CallRecord.CONTENT_URI, cv);
        EventBus.getDefault().post(new RecordChangeEvent());

        return result;
    }

    public void deleteCallRecord(CallRecordBean bean) {
        if (null == bean) {
            return;
        }
        Uri url = VoipDataBase.CallRecord.CONTENT_URI;
        int size;
        // The bean must carry the start-and-last array set by queryDistinctCords: one row is
        // deleted per entry, so a merged bean removes every call it grouped, and a single event
        // follows all the deletes.
        JSONArray ja = bean.getStartAndLastArray();
        size = ja.size();
        for (int i = 0; i < size; i++) {
            context.getContentResolver().delete(url, "_id = ? ",
                    new String[]{"" + ja.getJSONObject(i).getLongValue("reocrdId")});
        }
        EventBus.getDefault().post(new RecordChangeEvent());
    }
}
