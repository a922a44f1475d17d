package com.tencent.map.geolocation;

/**
 * Stand-in of the Tencent location SDK (com.tencent.map.geolocation), which no registry serves: how
 * often and in what detail a place is wanted. The stand-in always reports the whole place (names and
 * coordinates), whatever the level.
 */
public class TencentLocationRequest {

    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    /** Milliseconds between two reports while the listener stays registered. */
    public long getInterval() {
        return interval;
    }
}
