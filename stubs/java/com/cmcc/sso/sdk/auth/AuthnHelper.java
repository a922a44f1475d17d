package com.cmcc.sso.sdk.auth;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the CMCC unified sign-in (SSO) SDK, which no registry serves: it issues the access
 * tokens that the app's server exchanges for a user. Every method answers on a worker thread.
 * <ul>
 * <li>A token is "TOKEN-&lt;11-digit number&gt;-&lt;16 hex digits&gt;"; phoneOfToken reads the number back.</li>
 * <li>getSmsCode issues a 6-digit code for a mobile number (1 and 10 digits) and delivers it into the
 * device's SMS inbox (content://sms/inbox, columns address/body/date/type, from 10086); only the
 * number's latest code is valid, once.</li>
 * <li>A token comes from that code, from the number's password, from the SIM's own number (one-key,
 * TelephonyManager.getLine1Number) or, for a number that got a token here before, from the number
 * alone (tokenByUserName).</li>
 * <li>resetPassword sets a number's password with its SMS code; no number has a password before.</li>
 * </ul>
 * Codes, passwords and signed-in numbers are kept in memory for the life of the process.
 */
public class AuthnHelper {

    /** Receives a result, on a worker thread. */
    public interface Callback<T> {
        void onResult(T result);
    }

    public static final String SMS_SENDER = "10086";

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern TOKEN = Pattern.compile("TOKEN-(1\\d{10})-[0-9a-f]{16}");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Set<String> signedIn = new HashSet<>();
    private static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "cmcc-sso");
            t.setDaemon(true);
            return t;
        }
    });
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** A handle on the SDK for this context; the codes, passwords and sign-ins are shared. */
    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper(context);
    }

    /** The number that a token of this SDK carries, or null for anything else. */
    public static String phoneOfToken(String token) {
        if (token == null) {
            return null;
        }
        Matcher m = TOKEN.matcher(token);
        return m.matches() ? m.group(1) : null;
    }

    /** true when a code was issued; type "3" is for signing in, "2" for a password reset. */
    public void getSmsCode(final String phone, final String type, Callback<Boolean> callback) {
        answer(callback, new Job<Boolean>() {
            @Override
            public Boolean run() {
                if (!isMobile(phone)) {
                    return false;
                }
                String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                synchronized (AuthnHelper.class) {
                    smsCodes.put(phone, code);
                }
                String purpose = "3".equals(type) ? "登录" : "2".equals(type) ? "重置密码" : "身份验证";
                deliverSms("【中国移动】验证码：" + code + "，用于" + purpose + "，请勿告诉他人。");
                return true;
            }
        });
    }

    /** A token, or null when the code is not the number's latest one. */
    public void tokenBySmsCode(final String phone, final String code, Callback<String> callback) {
        answer(callback, new Job<String>() {
            @Override
            public String run() {
                return takeSmsCode(phone, code) ? issueToken(phone) : null;
            }
        });
    }

    /** A token, or null when the number has no such password. */
    public void tokenByPassword(final String phone, final String password, Callback<String> callback) {
        answer(callback, new Job<String>() {
            @Override
            public String run() {
                String kept;
                synchronized (AuthnHelper.class) {
                    kept = passwords.get(phone);
                }
                return kept != null && kept.equals(password) ? issueToken(phone) : null;
            }
        });
    }

    /** One-key sign-in: a token for the SIM's own number, or null when the device gives none. */
    public void tokenAuto(Callback<String> callback) {
        answer(callback, new Job<String>() {
            @Override
            public String run() {
                String phone = null;
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    phone = tm == null ? null : tm.getLine1Number();
                } catch (SecurityException e) {
                    // Without READ_PHONE_STATE the number is not known.
                }
                if (phone != null && phone.startsWith("+86")) {
                    phone = phone.substring(3);
                }
                return isMobile(phone) ? issueToken(phone) : null;
            }
        });
    }

    /** A new token for a number that got a token here before, else null. */
    public void tokenByUserName(final String phone, Callback<String> callback) {
        answer(callback, new Job<String>() {
            @Override
            public String run() {
                synchronized (AuthnHelper.class) {
                    if (!signedIn.contains(phone)) {
                        return null;
                    }
                }
                return issueToken(phone);
            }
        });
    }

    /** null when the password is set, else the reason to show. */
    public void resetPassword(final String phone, final String password, final String code, Callback<String> callback) {
        answer(callback, new Job<String>() {
            @Override
            public String run() {
                if (!isMobile(phone)) {
                    return "手机号码格式不正确";
                }
                if (password == null || password.isEmpty()) {
                    return "密码不能为空";
                }
                if (!takeSmsCode(phone, code)) {
                    return "验证码错误";
                }
                synchronized (AuthnHelper.class) {
                    passwords.put(phone, password);
                }
                return null;
            }
        });
    }

    private interface Job<T> {
        T run();
    }

    private static <T> void answer(final Callback<T> callback, final Job<T> job) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                T result = job.run();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    private static boolean takeSmsCode(String phone, String code) {
        synchronized (AuthnHelper.class) {
            String issued = smsCodes.get(phone);
            if (issued == null || !issued.equals(code)) {
                return false;
            }
            smsCodes.remove(phone);
            return true;
        }
    }

    private static String issueToken(String phone) {
        synchronized (AuthnHelper.class) {
            signedIn.add(phone);
        }
        return "TOKEN-" + phone + "-" + String.format(Locale.US, "%016x", RANDOM.nextLong());
    }

    private void deliverSms(String body) {
        try {
            ContentValues values = new ContentValues();
            values.put("address", SMS_SENDER);
            values.put("body", body);
            values.put("date", System.currentTimeMillis());
            values.put("type", 1);
            context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        } catch (Exception e) {
            // No SMS store on this host: the code is issued all the same.
        }
    }
}
