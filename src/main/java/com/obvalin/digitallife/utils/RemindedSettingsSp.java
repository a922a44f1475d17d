/*
 * Each group name is a preferences file of boolean switches: setState writes one switch
 * synchronously with commit, and getState reads the whole file.
 */
package com.obvalin.digitallife.utils;

import android.content.Context;

import com.obvalin.digitallife.application.DLApplication;

import java.util.Map;

/**
 * 提醒开关的本地缓存；每组开关一个文件，键为子类型（天气："1"下雨，"2"降温，"3"大风）
 */
public class RemindedSettingsSp {

    /**
     * 天气提醒
     */
    public static final String WEATHER = "reminded_weather";

    public static void setState(String key, boolean state, String group) {
        DLApplication.getInstance().getSharedPreferences(group, Context.MODE_PRIVATE)
                .edit().putBoolean(key, state).commit();
    }

    /**
     * Every stored switch of the group, keyed by subtype, with Boolean values.
     */
    public static Map<String, ?> getState(String group) {
        // Only switches set before are present; a subtype never set is absent from the map, not
        // false.
        return DLApplication.getInstance().getSharedPreferences(group, Context.MODE_PRIVATE).getAll();
    }
}
