package com.mobile.voip.sdk.voipengine;

/** Signalling "camerastatus": status other than 0 means the camera failed to open. */
public class VoIPMsgCameraStatus {
    public String type;
    public int session;
    public int id;
    public int status;
}
