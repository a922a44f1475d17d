/*
 * Told when the camera fails to open, with no further detail.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCameraStatusCallBack {
    void onOpenCameraError();
}
