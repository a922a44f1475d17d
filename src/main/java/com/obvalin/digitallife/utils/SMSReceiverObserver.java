/*
 * Watches the SMS inbox and hands a verification code from each new message to the callback. On
 * every change notice, onChange reads the newest inbox row by date and skips it when its id equals
 * _lastId. Otherwise it runs getCode on the body, which tries the code after 验证码 first and any
 * standalone 4-to-8-digit run second. The notices arrive on the Handler given to the constructor.
 */
package com.obvalin.digitallife.utils;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.obvalin.digitallife.application.DLApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码自动填写：收件箱有新短信时取出其中的验证码交给回调
 */
public class SMSReceiverObserver extends ContentObserver {

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * 4 to 8 digits standing alone; the digits after "验证码" are preferred when the text has it.
     */
    private static final Pattern CODE_AFTER_WORD = Pattern.compile("验证码\\D{0,6}?(\\d{4,8})(?!\\d)");
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    private DlCallback<String> _callback;
    /**
     * Id of the last message handled; -1 before any, so the first row read is processed.
     */
    private long _lastId = -1;

    public SMSReceiverObserver(Handler handler, DlCallback<String> callback) {
        super(handler);
        _callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = DLApplication.getInstance().getContentResolver().query(SMS_INBOX,
                    new String[]{"_id", "body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // Each message is handled once, however many change notices it causes.
                if (id == _lastId) {
                    return;
                }
                _lastId = id;
                String code = getCode(cursor.getString(cursor.getColumnIndex("body")));
                if (code != null) {
                    _callback.process(code);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a query refused for lack of SMS permission, is logged and
            // ignored, and no code is passed on.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String getCode(String body) {
        if (body == null) {
            return null;
        }
        // For 验证码是：123456，请勿泄露 the first pattern yields 123456; for Your code 4821 only the
        // fallback matches, yielding 4821.
        Matcher m = CODE_AFTER_WORD.matcher(body);
        if (m.find()) {
            return m.group(1);
        }
        m = CODE.matcher(body);
        return m.find() ? m.group(1) : null;
    }
}
