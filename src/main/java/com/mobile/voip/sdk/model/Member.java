package com.mobile.voip.sdk.model;

/** A conference member and whether it has joined. */
public class Member {
    private String userName;
    private boolean joined;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }
}
