package com.tencent.map.geolocation;

/**
 * Stand-in of the Tencent location SDK (com.tencent.map.geolocation), which no registry serves:
 * where TencentLocationManager sends the places it finds.
 */
public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
