/*
 * Sends SMS to groups of recipients and can write messages into the device's SMS inbox provider.
 * Each send call runs on a new background thread, may prefix each recipient's text with a
 * per-recipient name, splits the text into parts with SmsManager and sends each part. For each
 * recipient it registers a receiver on a unique sent action, which shows the result and
 * unregisters once all parts have reported. It also registers one receiver on the shared delivered
 * action, which unregisters on its first broadcast. The Context from SdkInitApi is used
 * throughout, and a process-wide counter keeps sent actions distinct.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SystemUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

public class MessageManager {

    /**
     * Singleton created lazily by getInstance on its first call.
     */
    private static MessageManager instance;
    private HashMap<String, String> sendingMsgMap = new HashMap<String, String>();
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Shared across all calls and threads so each registered sent action is unique, e.g.
     * SENT_SMS_ACTION_1 then SENT_SMS_ACTION_2.
     */
    private static final AtomicInteger sendSeq = new AtomicInteger();

    public static MessageManager getInstance() {

        if (instance == null) {

            instance = new MessageManager();
        }
        return instance;
    }


    /**
     * Inserts a row into the inbox provider with the given read flag and type, storing sequeceId
     * in the status column, and returns the new row's _id by querying the returned uri. Returns -1
     * when the cursor is null or empty or when any exception is thrown; that failure is only
     * logged.
     */
    public int insertsms(String contact, String coentent, int read, int type, int sequeceId) {
        Uri mSmsUri = Uri.parse("content://sms/inbox");
        ContentValues values = new ContentValues();
        values.put("address", contact);
        values.put("body", coentent);
        values.put("date", System.currentTimeMillis());
        values.put("read", read);
        values.put("type", type);
        values.put("status", sequeceId);
        Context context = SdkInitApi.getSdkInitApi().getContext();
        try {
            Uri uri = context.getContentResolver().insert(mSmsUri, values);
            Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int smsId = c.getInt(0);
                    // The cursor is closed on both the found and the empty path before returning.
                    c.close();
                    return smsId;
                }
                c.close();
            }
        } catch (Exception e) {
            LogHelper.e("短信保存失败" + e.getMessage());
        }
        return -1;
    }

    public SmsManager getSmsManager(Context context) {
        SmsManager sms;
        // From API 22 the manager is bound to the subscription id that SystemUtil.getSubId returns
        // for index 0, on single and dual SIM devices alike; older versions use the default
        // manager.
        if (Build.VERSION.SDK_INT >= 22) {
            int id1;
            if (SystemUtil.hasTwoSimCard(context)) {//双卡双待
                id1 = SystemUtil.getSubId(context, 0);
                sms = SmsManager.getSmsManagerForSubscriptionId(id1);
            } else {
                id1 = SystemUtil.getSubId(context, 0);
                sms = SmsManager.getSmsManagerForSubscriptionId(id1);
            }
        } else {//低于5.1使用
            sms = SmsManager.getDefault();
        }
        return sms;
    }

    /**
     * Sends message to each ;-separated number in contacts. When temp_id is not -1, numbers are
     * matched against that template's stored group members, and a member with a non-empty show
     * text gets it as a prefix, e.g. show text A and message Hi become A，Hi. A null contacts or
     * message makes the thread do nothing.
     */
    public void sendSMSV3ByGroup(final String contacts, final String message, final int temp_id) {

        // Shown on the caller's thread before the background thread starts.
        ToastUtil.showLongToast("发送短信给：" + contacts);

        new Thread() {
            @Override
            public void run() {
                if (null != contacts && null != message) {

                    String content = message;
                    String[] split = contacts.split(";");
                    // Keyed by number, so if two members share a number the later one in the query
                    // result wins.
                    Map<String, GroupTemplateMemberDB> map = new HashMap<>();

                    if(temp_id != -1) {
                        List<GroupTemplateMemberDB> list = GroupTemplateMemberDbHelper.query(temp_id);
                        LogHelper.d("dev ->temp_id = " + temp_id);
                        LogHelper.d("dev ->count " + list.size());
                        for ( GroupTemplateMemberDB db : list ) {
                            map.put(db.getNumber(), db);
                            LogHelper.d("dev ->" + db.toString());
                        }
                    }

                    for (String contact : split) {
                        // Reset on each pass so one recipient's prefix does not carry into the
                        // next.
                        content = message;

                        if(temp_id != -1) {
                            LogHelper.d("dev ->contact = " + contact);
                            // Lookup is by exact string, so a number written differently from the
                            // stored member number gets no prefix.
                            GroupTemplateMemberDB db = map.get(contact);
                            if (null != db && !TextUtils.isEmpty(db.getShowText()) ) {
                                content = db.getShowText() + "，" + message;
                                LogHelper.d("dev ->sendMessage = " + content);
                            }
                        }

                        // Each contact gets its own sent action, so a sent result reaches only that
                        // contact's receiver.
                        final String sentAction = SENT_SMS_ACTION + "_" + sendSeq.incrementAndGet();
                        final AtomicInteger pendingParts = new AtomicInteger();
                        Intent sentIntent = new Intent(sentAction);
                        // The sent PendingIntent differs per contact because its action differs,
                        // while the delivered one is built from the same action each time.
                        PendingIntent sentPI = PendingIntent.getBroadcast(SdkInitApi.getSdkInitApi().getContext(), 0,
                                sentIntent, 0);
                        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
                        PendingIntent deliverPI = PendingIntent.getBroadcast(SdkInitApi.getSdkInitApi().getContext(), 0,
                                deliverIntent, 0);

                        // A new receiver is registered for each contact on that contact's action,
                        // and removes itself once every part has reported. A repeated unregister
                        // raises IllegalArgumentException, which is caught.
                        BroadcastReceiver sendReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context _context, Intent _intent) {
                                LogHelper.trace("code=" + getResultCode());
                                switch (getResultCode()) {
                                    case Activity.RESULT_OK:
                                        ToastUtil.showShortToast("发送成功");
                                        break;
                                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    case SmsManager.RESULT_ERROR_NULL_PDU:
                                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                                        ToastUtil.showShortToast("发送失败");
                                        break;
                                }
                                // Every part fires the same sentPI, so this counts down once per
                                // part; e.g. a text split into 3 parts shows 3 toasts and
                                // unregisters on the third.
                                if (pendingParts.decrementAndGet() > 0) {
                                    return;
                                }
                                try {
                                    SdkInitApi.getSdkInitApi().getContext().unregisterReceiver(this);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Every contact registers one of these on the same delivered action, so a
                        // single delivery broadcast reaches all of them, and each unregisters on
                        // the first broadcast it gets.
                        BroadcastReceiver sendResultReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context _context, Intent _intent) {
                                LogHelper.d("dev ->sendResultReceiver");
                                try {
                                    SdkInitApi.getSdkInitApi().getContext().unregisterReceiver(this);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Receivers are registered before any part is sent, so no result broadcast
                        // comes before its receiver exists.
                        SdkInitApi.getSdkInitApi().getContext().registerReceiver(sendReceiver, new IntentFilter(sentAction));
                        SdkInitApi.getSdkInitApi().getContext().registerReceiver(sendResultReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
                        SmsManager sms = getSmsManager(SdkInitApi.getSdkInitApi().getContext());
                        // Text longer than one SMS comes back in several parts, and each part is
                        // sent as its own message rather than as a multipart SMS.
                        ArrayList<String> list = sms.divideMessage(content);
                        // Set before the first send, so even an early result counts down from the
                        // full total.
                        pendingParts.set(list.size());
                        for (String text : list) {
                            sms.sendTextMessage(contact, null, text, sentPI, deliverPI);
                        }
                    }
                }
            }
        }.start();
    }
    /**
     * Same flow, but driven by personList. Each person's picked number (getNumber) is the
     * recipient. contacts is only null-checked and shown in the toast.
     */
    public void sendSMSV3ByGroup(final String contacts, final String message,final Handler handler,final ArrayList<Person> personList) {
        ToastUtil.showLongToast("发送短信给：" + contacts);
        new Thread() {
            @Override
            public void run() {
                // An empty personList or a null contacts or message sends nothing.
                if (null != contacts && null != message && personList.size() != 0) {
                    String content;
                    long time = System.currentTimeMillis();
                    for (int i = 0; i < personList.size(); i++){
                        Person person = personList.get(i);
                        content= message;
                        // A person with no numbers ends the whole run, so persons after it get
                        // nothing either.
                        if (personList.get(i).getNumberList().size()==0){
                            ToastUtil.showShortToast("联系人不存在");
                            return;
                        }
                        String contact = person.getNumber();
                        String shouText = person.getPriviewName();
                        // The literal string "null" is treated the same as having no preview name.
                        if (!TextUtils.isEmpty(shouText)&&!"null".equals(shouText)){
                            content = person.getPriviewName()+"，"+message;
                        }
                        // The same per-recipient sent action and part counting as in the first
                        // overload.
                        final String sentAction = SENT_SMS_ACTION + "_" + sendSeq.incrementAndGet();
                        final AtomicInteger pendingParts = new AtomicInteger();
                        Intent sentIntent = new Intent(sentAction);
                        PendingIntent sentPI = PendingIntent.getBroadcast(SdkInitApi.getSdkInitApi().getContext(), 0,
                                sentIntent, 0);
                        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
                        PendingIntent deliverPI = PendingIntent.getBroadcast(SdkInitApi.getSdkInitApi().getContext(), 0,
                                deliverIntent, 0);

                        BroadcastReceiver sendReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context _context, Intent _intent) {
                                LogHelper.trace("code=" + getResultCode());
                                // Unlike the first overload, failures here are only logged, not
                                // shown as a toast.
                                switch (getResultCode()) {
                                    case Activity.RESULT_OK:
                                        ToastUtil.showShortToast("发送成功");
                                        LogHelper.d("dev ->RESULT_OK");
                                        break;
                                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    case SmsManager.RESULT_ERROR_NULL_PDU:
                                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                                        LogHelper.d("dev ->SEND_FAIL");
                                        break;
                                }
                                if (pendingParts.decrementAndGet() > 0) {
                                    return;
                                }
                                try {
                                    SdkInitApi.getSdkInitApi().getContext().unregisterReceiver(this);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        BroadcastReceiver sendResultReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context _context, Intent _intent) {
                                LogHelper.d("dev ->sendResultReceiver");
                                try {
                                    SdkInitApi.getSdkInitApi().getContext().unregisterReceiver(this);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        SdkInitApi.getSdkInitApi().getContext().registerReceiver(sendReceiver, new IntentFilter(sentAction));
                        SdkInitApi.getSdkInitApi().getContext().registerReceiver(sendResultReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
                        SmsManager sms = getSmsManager(SdkInitApi.getSdkInitApi().getContext());
                        ArrayList<String> list = sms.divideMessage(content);
                        pendingParts.set(list.size());
                        for (String text : list) {
                            sms.sendTextMessage(contact, null, text, sentPI, deliverPI);
                            LogHelper.d("dev ->send to：" + contact);
                        }
                    }
                }
            }
        }.start();
    }
}
