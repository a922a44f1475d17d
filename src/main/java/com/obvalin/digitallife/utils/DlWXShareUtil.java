/*
 * Shares a web link to WeChat, to a chat or to the timeline, through the open SDK. getApi holds
 * the one IWXAPI, which is created and registered with APP_ID on first use. The two shareUrl
 * variants only choose the thumbnail bitmap, and send builds and sends the request.
 * WXEntryActivity handles the reply through the same getApi instance.
 */
package com.obvalin.digitallife.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享网页；scene 0 发给好友，1 发到朋友圈。结果由 wxapi.WXEntryActivity 以本地广播 5 发出
 */
public class DlWXShareUtil {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;

    private static IWXAPI _api;

    /**
     * synchronized so that concurrent first calls create and register the api only once.
     */
    public static synchronized IWXAPI getApi() {
        if (_api == null) {
            _api = WXAPIFactory.createWXAPI(DLApplication.getInstance(), APP_ID, true);
            _api.registerApp(APP_ID);
        }
        return _api;
    }

    /**
     * 以应用自带的分享图作缩略图
     */
    public static void shareUrl(String title, String desc, String link, int scene) {
        Bitmap bmp = BitmapFactory.decodeResource(DLApplication.getInstance().getResources(), R.drawable.sina_share);
        send(title, desc, link, bmp, scene);
    }

    /**
     * 以网络图片作缩略图；图片取不到时用应用自带的分享图
     */
    public static void shareUrl(final String title, final String desc, final String link, String imgUrl, final int scene) {
        // A null or empty image url falls back to the bundled share image.
        if (imgUrl == null || imgUrl.equals("")) {
            shareUrl(title, desc, link, scene);
            return;
        }
        // Glide loads on its own schedule, so the share is sent later from one of the two
        // callbacks below; success and failure each end in one send.
        Glide.with(DLApplication.getInstance())
                .load(imgUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        send(title, desc, link, resource, scene);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        shareUrl(title, desc, link, scene);
                    }
                });
    }

    private static void send(String title, String desc, String link, Bitmap bmp, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (bmp != null) {
            // Scaled to 150 by 150 whatever the source proportions, then encoded as JPEG at
            // quality 85 for the thumbnail bytes; with a null bitmap the message goes without a
            // thumbnail.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time tags each request with the moment it was built.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Scene 1 goes to the timeline; 0 and any other value go to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi().sendReq(req);
    }
}
