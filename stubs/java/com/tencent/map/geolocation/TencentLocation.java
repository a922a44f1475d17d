package com.tencent.map.geolocation;

/**
 * Stand-in of the Tencent location SDK (com.tencent.map.geolocation), which no registry serves: a
 * place as TencentLocationManager reports it.
 */
public interface TencentLocation {

    int ERROR_OK = 0;

    String getProvince();

    String getCity();

    String getDistrict();

    double getLatitude();

    double getLongitude();
}
