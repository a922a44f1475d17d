/*
 * Produces a device identifier and a maker-and-model label, reading system values through the
 * application context held by DLApplication. getDeviceId tries three sources in order: the Android
 * ID, then the IMEI when phone-state permission is granted, then a random UUID kept in shared
 * preferences. Each helper turns a missing value into an empty string, so the next source is
 * tried.
 */
package com.obvalin.digitallife.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvalin.digitallife.application.DLApplication;

import java.util.UUID;

public class DeviceInfoUtils {
    /**
     * 获取设备唯一识别码
     *
     * @return
     */
    public static String getDeviceId() {
        String deviceId;
        Log.v("androidId", getAndroidId());
        Log.v("imei", getIMEI());
        // An empty string means "not available". For example, with no Android ID and no
        // READ_PHONE_STATE grant, both steps yield "" and the stored UUID is returned.
        deviceId = getAndroidId();
        if (deviceId.equals("")) {
            deviceId = getIMEI();
            if (deviceId.equals(""))
                deviceId = getGUIDInGooglePlay();
        }
        return deviceId;
    }

    /**
     * 获取设备厂商和型号
     *
     * @return
     */
    public static String getVendor() {
        // Example: manufacturer "acme" and model "X1" give "acme X1". An empty manufacturer gives
        // just "X1" with no leading space, and both empty give "".
        StringBuilder sb = new StringBuilder();
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.length() > 0) {
            sb.append(Build.MANUFACTURER);
            sb.append(" ");
        }
        if (Build.MODEL != null && Build.MODEL.length() > 0)
            sb.append(Build.MODEL);
        return sb.toString();
    }

    /**
     * 获取IMEI，无权限时返回空串
     */
    private static String getIMEI() {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) DLApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs READ_PHONE_STATE, so it is called only after the
        // grant is confirmed.
        if (ContextCompat.checkSelfPermission(DLApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            deviceId = tm.getDeviceId();
        }
        if (deviceId == null) deviceId = "";
        return deviceId;
    }

    private static String getAndroidId() {
        String androidId = Settings.System.getString(DLApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        Settings.Secure.getString(DLApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = "";
        return androidId;
    }

    private static String getGUIDInGooglePlay() {
        // The UUID is created on first use and read back afterwards, so the same value comes back
        // until the app's data is cleared.
        SharedPreferences sp = DLApplication.getInstance().getSharedPreferences("random_uuid", Context.MODE_PRIVATE);
        String r = sp.getString("uuid", "");
        if (r.equals("")) {
            UUID uuid = UUID.randomUUID();
            r = uuid.toString();
            SharedPreferences.Editor ge = sp.edit();
            ge.putString("uuid", r);
            ge.apply(); //提交
        }

        return r;
    }

}
