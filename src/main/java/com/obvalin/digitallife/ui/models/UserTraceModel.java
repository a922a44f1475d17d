package com.obvalin.digitallife.ui.models;

/**
 * One usage trace, posted by DlHttpProcessor.userTrace.
 */
public class UserTraceModel {
    public String mobile;
    public String deviceid;
    public String vendor;
    public String channelid;
    public String clientversion;
    public int type;
    public String url;
}
