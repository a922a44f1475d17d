/*
 * A plain holder for one call-log entry, passed between the record store and the screens through
 * its getters and setters. Nothing is checked or derived here, so each value set is returned as it
 * was given.
 */
package com.evrerel.moudleapp.moudlevoip.bean;

import com.alibaba.fastjson.JSONArray;

/**
 * One row of tv_call_record. After queryDistinctCords, startAndLastArray lists every call folded
 * into this entry as {reocrdId, startTime, lastTime, direction}.
 */
public class CallRecordBean {
    /**
     * Row id. As a long field it reads 0 until setId is called.
     */
    private long id;
    private String callNumber;
    private long startTime;
    private long lastTime;
    /** 1 in, 2 out, 3 missed, 5 shown as in. */
    private int direction;
    /** 1 for 1v1, 2 for conference. */
    private int callType;
    private String name;
    /**
     * Null until set, so code that reads it must handle null for an entry that was not built by
     * the distinct query.
     */
    private JSONArray startAndLastArray;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored array itself, so changes made through it also show in this bean.
     */
    public JSONArray getStartAndLastArray() {
        return startAndLastArray;
    }

    public void setStartAndLastArray(JSONArray startAndLastArray) {
        this.startAndLastArray = startAndLastArray;
    }
}
