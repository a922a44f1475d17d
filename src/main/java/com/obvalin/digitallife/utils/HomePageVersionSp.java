/*
 * Keeps the home data version as one long under one key in its own preferences file; getVersion
 * gives 0 until saveVersion has stored a value.
 */
package com.obvalin.digitallife.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvalin.digitallife.application.DLApplication;

/**
 * 首页数据版本号
 */
public class HomePageVersionSp {

    private static final String NAME = "homepage_version";
    private static final String KEY = "version";

    /**
     * The version of the cached home data, 0 before any was stored.
     */
    public static long getVersion() {
        return sp().getLong(KEY, 0);
    }

    public static void saveVersion(long version) {
        // commit writes to disk synchronously on the calling thread.
        sp().edit().putLong(KEY, version).commit();
    }

    private static SharedPreferences sp() {
        return DLApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
