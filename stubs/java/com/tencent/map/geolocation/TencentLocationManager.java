package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the Tencent location SDK (com.tencent.map.geolocation), which no registry serves, for
 * hosts without a location service. The place is a setting, read at each report from the Java system
 * properties digitallife.location.province, .city, .district, .latitude and .longitude; unset, it is
 * 北京市 北京市 东城区 at 39.9087, 116.3975. requestLocationUpdates reports it to the listener on the
 * calling thread's Looper (the main one when that thread has none) at once and then every request
 * interval, until removeUpdates.
 */
public class TencentLocationManager {

    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static TencentLocationManager instance;

    private final Map<TencentLocationListener, Runnable> running = new HashMap<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** The coordinates from the settings are taken to be in this system already. */
    public void setCoordinateType(int type) {
    }

    /** Returns 0: the request is taken. */
    public synchronized int requestLocationUpdates(final TencentLocationRequest request,
                                                   final TencentLocationListener listener) {
        removeUpdates(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                synchronized (TencentLocationManager.this) {
                    if (running.get(listener) != this) {
                        return;
                    }
                    handler.postDelayed(this, request.getInterval());
                }
                listener.onLocationChanged(currentPlace(), TencentLocation.ERROR_OK, "OK");
            }
        };
        running.put(listener, report);
        handler.post(report);
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        running.remove(listener);
    }

    private static TencentLocation currentPlace() {
        final String province = System.getProperty("digitallife.location.province", "北京市");
        final String city = System.getProperty("digitallife.location.city", "北京市");
        final String district = System.getProperty("digitallife.location.district", "东城区");
        final double latitude = Double.parseDouble(System.getProperty("digitallife.location.latitude", "39.9087"));
        final double longitude = Double.parseDouble(System.getProperty("digitallife.location.longitude", "116.3975"));
        return new TencentLocation() {
            @Override
            public String getProvince() {
                return province;
            }

            @Override
            public String getCity() {
                return city;
            }

            @Override
            public String getDistrict() {
                return district;
            }

            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }
        };
    }
}
