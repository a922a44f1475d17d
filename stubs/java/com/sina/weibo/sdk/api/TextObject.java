package com.sina.weibo.sdk.api;

/**
 * Stand-in of the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves: the text part
 * of a share.
 */
public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
