/*
 * Keeps HTTP cookies for OkHttp through one shared instance, Instance. Each response stores its
 * cookies in two places: an in-memory map keyed by host, and a single "cookie" entry in shared
 * preferences, serialized with Gson as a CookieBean and replacing whatever list was there. A
 * request first checks the persisted list. While that list's first cookie has not expired, cookies
 * whose domain matches the request host are returned; once it has expired, both stores are
 * emptied. Otherwise the in-memory list for that host is used.
 */
package com.obvalin.digitallife.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvalin.digitallife.application.DLApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * okhttp的cookie策略
 */
public class DlCookieJar implements CookieJar {

    public static final DlCookieJar Instance;

    static {
        Instance = new DlCookieJar();
    }

    /**
     * Holds in-memory cookies per host; each save replaces that host's whole list.
     */
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    private SharedPreferences cookiePrefs;

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.put(url.host(), cookies);
        cookiePrefs = DLApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsWriter = cookiePrefs.edit();
        CookieBean bean = new CookieBean();
        bean.list = cookies;
        String str = new Gson().toJson(bean);
        prefsWriter.putString("cookie", str);
        // commit writes synchronously, so a request made right after this response already reads
        // the new list from preferences.
        prefsWriter.commit();
    }

    /**
     * 加载指定服务器的cookie
     *
     * @param url
     * @return
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {

        // Persisted cookies take priority over the per-host map and are returned for hosts they
        // match while they are valid.
        cookiePrefs = DLApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE);

        String str = cookiePrefs.getString("cookie", "");
        if (str != null && str.length() > 0) {
            CookieBean bean = new Gson().fromJson(str, CookieBean.class);

            if (bean.getList() != null && bean.getList().size() > 0) {

                // Expiry is read from the first stored cookie only and applied to the whole list.
                if (bean.getList().get(0).expiresAt() > System.currentTimeMillis()) {
                    List<Cookie> matched = new ArrayList<Cookie>();
                    // Only the host or domain is matched, not the path, so the session reaches
                    // every path of the server that set it.
                    for (Cookie cookie : bean.getList()) {
                        // Example: a cookie with domain "example.com" set without host-only
                        // matches "api.example.com" by suffix, while a host-only cookie matches
                        // only "example.com" exactly.
                        if (url.host().equals(cookie.domain())
                                || (!cookie.hostOnly() && url.host().endsWith("." + cookie.domain()))) {
                            matched.add(cookie);
                        }
                    }
                    if (!matched.isEmpty()) {
                        return matched;
                    }
                } else {
                    SharedPreferences.Editor editor = cookiePrefs.edit();
                    editor.putString("cookie", "");
                    editor.commit();
                    // Emptying the map as well makes the fallback below return an empty list
                    // instead of expired cookies still held in memory.
                    clear();
                }
            }
        }
        List<Cookie> cookies = cookieStore.get(url.host());
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }

    /**
     * 清除cookie
     */

    public void clear() {
        cookieStore.clear();
    }

    /**
     * 判断cookie是否存在
     *
     * @return
     */
    public boolean isHasCookieJar() {
        SharedPreferences prefs = DLApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE);
        String str = prefs.getString("cookie", "");
        // Gson returns null for the empty default string, which the bean null check covers.
        CookieBean bean = new Gson().fromJson(str, CookieBean.class);
        if (bean != null && bean.getList() != null && bean.getList().size() > 0) {

            if (bean.getList().get(0).expiresAt() > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 缓存cookie的bean
     */

    public class CookieBean {
        List<Cookie> list;

        public List<Cookie> getList() {
            return list;
        }
    }

}
