package com.obvalin.digitallife.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app; it keeps the login session through DlCookieJar.
 */
public class DlOkHttpClient {

    private static OkHttpClient _client;

    /**
     * Shared client, created on first use, that sends and stores the session cookie.
     */
    public static synchronized OkHttpClient getOkHttpClientWithCookie() {
        if (_client == null) {
            _client = new OkHttpClient.Builder()
                    .cookieJar(DlCookieJar.Instance)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return _client;
    }
}
