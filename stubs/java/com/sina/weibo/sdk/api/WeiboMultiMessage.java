package com.sina.weibo.sdk.api;

/**
 * Stand-in of the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves: a share made
 * of a text and a picture, either may be null.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
