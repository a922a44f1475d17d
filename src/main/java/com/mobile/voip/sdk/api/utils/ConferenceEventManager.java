package com.mobile.voip.sdk.api.utils;

/**
 * The conference-event state of the current login; the facade drops it on login and on destroy,
 * so the next login starts with a fresh one.
 */
public class ConferenceEventManager {
    private static ConferenceEventManager sInstance;

    public static synchronized ConferenceEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConferenceEventManager();
        }
        return sInstance;
    }

    public void destroy() {
        synchronized (ConferenceEventManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
