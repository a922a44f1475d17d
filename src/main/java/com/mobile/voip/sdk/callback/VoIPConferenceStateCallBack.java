/*
 * Receives changes to a conference by its id: updated, muted or unmuted, a phone kicked, or
 * closed.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPConferenceStateCallBack {
    void onConferenceUpdated(String confId);

    void onConferenceMuted(String confId, boolean mute);

    void onConferenceKicked(String confId, String phone);

    void onConferenceClosed(String confId);
}
