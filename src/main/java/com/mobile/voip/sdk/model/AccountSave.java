package com.mobile.voip.sdk.model;

/** The account, appkey and account token of the current login, kept for the HTTP calls. */
public class AccountSave {
    public static String account;
    public static String appkey;
    public static String accountToken;
}
