/*
 * Keeps the last operation record as one Gson JSON string in its own preferences file; saveVersion
 * stores the whole record, and getOperation parses it back.
 */
package com.obvalin.digitallife.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.OperationBean;

/**
 * 运营图信息（版本号、图片及链接）
 */
public class OperationVersionSp {

    private static final String NAME = "operation_version";
    private static final String KEY = "operation";

    /**
     * The last saved operation record, or null when none was saved.
     */
    public static OperationBean.DataBean getOperation() {
        String json = sp().getString(KEY, "");
        // The empty default means nothing was saved, so callers must handle a null result.
        if (json.equals("")) {
            return null;
        }
        return new Gson().fromJson(json, OperationBean.DataBean.class);
    }

    public static void saveVersion(OperationBean.DataBean data) {
        // commit writes to disk synchronously, replacing any earlier record.
        sp().edit().putString(KEY, new Gson().toJson(data)).commit();
    }

    private static SharedPreferences sp() {
        return DLApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
