/*
 * Checks runtime permissions and runs a callback when they are already granted, requesting any
 * that are missing. The PERMISSION_ integer constants are indexes into permission_code_list. So
 * checkPermission by code and getPermissionString map, for example, PERMISSION_LOCATION (3) to
 * ACCESS_FINE_LOCATION. When a request is issued the callback is not run; the grant result reaches
 * the activity's permission-result handler under the given requestCode.
 */
package com.obvalin.digitallife.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

/**
 * Description: 权限管理类/<br>
 */
public class DlPermissionManager {


    /**
     * Each value must equal the position of its permission in permission_code_list; reordering one
     * without the other shifts every mapping.
     */
    public final static int PERMISSION_CAMERA = 0;
    public final static int PERMISSION_RECORD_AUDIO = 1;
    public final static int PERMISSION_READ_CONTACTS = 2;
    public final static int PERMISSION_LOCATION = 3;
    public final static int PERMISSION_WRITE_EXTERNAL = 4;
    public final static int PERMISSION_READ_PHONE_STATE = 5;
    public final static int PERMISSION_READ_SMS = 6;
    public final static int PERMISSION_ACCESS_NETWORK_STATE = 7;
    public final static int PERMISSION_WRITE_CALL_LOG = 8;
    public final static int PERMISSION_READ_CALL_LOG = 9;

    private int permissionCode;

    private static final String[] permission_code_list = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * 单项申请
     * @param activity
     * @param permissionCode
     * @param requestCode
     * @param callback
     */
    public static void checkPermission(final Activity activity, int permissionCode, int requestCode, final PermissionCallback callback) {
        // A code outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        String permission = permission_code_list[permissionCode];

        if (PermissionChecker.checkSelfPermission(activity, permission) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            callback.callback();
        }
    }

    /**
     * 多项申请
     * @param activity
     * @param permissionCodeArray
     * @param requestCode
     * @param callback
     */
    public static void checkPermission(final Activity activity, String[] permissionCodeArray, int requestCode, final PermissionCallback callback) {
        for (String str : permissionCodeArray) {
            // The first missing permission triggers a request for the whole array, granted ones
            // included, and ends the loop. The callback runs only if none is missing.
            if (PermissionChecker.checkSelfPermission(activity, str) != PermissionChecker.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissionCodeArray, requestCode);
                return;
            }
        }
        callback.callback();
    }

    /**
     * 获取String型的
     * @param permissionCode
     * @return
     */
    public static String getPermissionString(int permissionCode){
        return permission_code_list[permissionCode];
    }

    /**
     * Runs synchronously, and only when every checked permission is already granted.
     */
    public interface PermissionCallback {
        void callback();
    }

}
