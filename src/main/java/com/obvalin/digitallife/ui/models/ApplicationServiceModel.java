package com.obvalin.digitallife.ui.models;

/**
 * One service (or home shortcut). groupId Integer.MAX_VALUE is the group shown only when logged in;
 * linkUrl is a web address or app:{nfc_card}, app:{dail}, app:{heduohao}, app:{sms}.
 */
public class ApplicationServiceModel {
    public int appId;
    public long version;
    public String iconUrl;
    public String name;
    public String linkUrl;
    public String downloadUrl;
    public int groupId;
    public String groupName;
    public int orderId;
}
