package com.obvalin.digitallife.ui.models;

/**
 * The balance reply: {retDesc}.
 */
public class ChargeBean {
    private String retDesc;

    public String getRetDesc() {
        return retDesc;
    }
}
