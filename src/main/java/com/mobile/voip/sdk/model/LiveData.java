/*
 * Builds a live stream's record one setter at a time. Each setter stores its argument as it is,
 * with no check or conversion. Any field that is never set keeps Java's default: null for strings,
 * 0 for numbers and false for online.
 */
package com.mobile.voip.sdk.model;

/** A live stream as the live server lists it. */
public class LiveData {
    private String app;
    private String stream;
    private String pushDomain;
    private String pullDomain;
    private String remark;
    private String imageurl;
    private String token;
    private String user;
    private String name;
    private String header;
    private String shareUrl;
    private String h5ShareUrl;
    /**
     * A long, unlike the int counters below, so it holds values past the int range.
     */
    private long createtime;
    private boolean online;
    private int maxonline;
    /**
     * An int, so the largest count it can hold is 2147483647. The same limit applies to outbytes.
     */
    private int inbytes;
    private int outbytes;
    private int kick;
    private int playlines;

    public void setApp(String app) {
        this.app = app;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setPushDomain(String pushDomain) {
        this.pushDomain = pushDomain;
    }

    public void setPullDomain(String pullDomain) {
        this.pullDomain = pullDomain;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setH5ShareUrl(String h5ShareUrl) {
        this.h5ShareUrl = h5ShareUrl;
    }

    /**
     * Stores the value unchanged. Any unit the caller uses is kept as it is.
     */
    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    /**
     * online stays false until this setter is called with true.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setMaxonline(int maxonline) {
        this.maxonline = maxonline;
    }

    public void setInbytes(int inbytes) {
        this.inbytes = inbytes;
    }

    public void setOutbytes(int outbytes) {
        this.outbytes = outbytes;
    }

    public void setKick(int kick) {
        this.kick = kick;
    }

    public void setPlaylines(int playlines) {
        this.playlines = playlines;
    }
}
