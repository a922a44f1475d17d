/*
 * Shares text, a link and an image to Weibo through the Weibo SDK. init installs the SDK with the
 * app key. Each new instance registers a share handler, builds the message and sends it. It sends
 * at once with the bundled share image, or, given an image address, after Glide has loaded that
 * image. The instance then becomes the static _instance and re-registers a local broadcast
 * listener. That listener passes the Weibo result intent to the instance's handler, whose
 * callbacks show a toast.
 */
package com.obvalin.digitallife.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.ByteArrayOutputStream;

public class DlWeiboShareUtil implements WbShareCallback {


    /**
     * Owned by one instance and used both to send the message and to read its result intent.
     */
    private WbShareHandler _wbShareHandler;
    /**
     * The most recently constructed instance. The broadcast listener delivers results to it alone,
     * so an earlier share still waiting gets no result.
     */
    private static DlWeiboShareUtil _instance;
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "";

    private static void registerBroadcast() {
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_WEIBO_RESULT_CALLBACK, wbResultListener);
    }

    private static void unRegisterBroadcast() {
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_WEIBO_RESULT_CALLBACK,wbResultListener);
    }

    public static void init(){
        WbSdk.install(DLApplication.getInstance(), new AuthInfo(DLApplication.getInstance(), APP_KEY, REDIRECT_URL, SCOPE));
    }

    public DlWeiboShareUtil(Activity activity,String title, String text, String linkUrl, String imgUrl) {
        _wbShareHandler = new WbShareHandler(activity);
        boolean b = _wbShareHandler.registerApp();
        System.err.println("乐活微博分享注册应用  " + b);
        sendMultiMessage(title, text, linkUrl, imgUrl);
        _instance = this;
        // Removes any registration left by an earlier share before adding it again.
        unRegisterBroadcast();
        registerBroadcast();
    }

    // 接收微客户端博请求的数据。
    private void doResultIntent(Intent i) {
        _wbShareHandler.doResultIntent(i, this);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMultiMessage(String title, String text, String linkUrl, String imgUrl) {
        // 初始化微博的分享消息
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(text, title, linkUrl);
        // getImageObj returns at once. For an image address, the bytes are filled in later by its
        // Glide callback, which also sends the message.
        weiboMessage.imageObject = getImageObj(imgUrl, weiboMessage);
        // With an image address, getImageObj sends the message once the image has loaded.
        if (imgUrl == null) {
            _wbShareHandler.shareMessage(weiboMessage, false);
        }
    }

    //创建文本消息对象
    private static TextObject getTextObj(String text, String title, String url) {
        TextObject textObject = new TextObject();
        // The link is appended directly after the text with no separator, so the text must carry
        // any spacing wanted before the link.
        textObject.text = text + url;
        textObject.title = title;
        textObject.actionUrl = url;
        return textObject;
    }

    //创建图片消息对象.
    private ImageObject getImageObj(String imgUrl, final WeiboMultiMessage weiboMessage) {
        final ImageObject imageObject = new ImageObject();
        if(imgUrl == null) {
            // The bundled share drawable is scaled to 150 by 150 pixels, the same size used for a
            // loaded image.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(DLApplication.getInstance().getResources(), R.drawable.sina_share), 150, 150, true);
            imageObject.setImageObject(thumbBmp);
        } else {
            Glide.with(DLApplication.getInstance())
                    .load(imgUrl)
                    .asBitmap() //必须
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 150, 150, true);
                            // createScaledBitmap can return the source itself when it is already
                            // 150 by 150. Recycling happens only for a new copy, so the bitmap
                            // Glide owns is left alone.
                            imageObject.imageData = bmpToByteArray(thumbBmp, thumbBmp != resource);
                            weiboMessage.imageObject = imageObject;
                            _wbShareHandler.shareMessage(weiboMessage, false);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load still shares, with text and link only.
                            weiboMessage.imageObject = null;
                            _wbShareHandler.shareMessage(weiboMessage, false);
                        }
                    });
        }
        return imageObject;
    }

    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken after recycling; compress has already written them into the stream.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onWbShareSuccess() {
        Toast.makeText(DLApplication.getInstance(), "微博分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(DLApplication.getInstance(), "微博分享取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(DLApplication.getInstance(), "微博分享失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 微博的回调通过广播传递intent到分享控件
     */
    private static BroadcastListener wbResultListener = new BroadcastListener() {
        @Override
        public void onReceive(Intent intent) {
            // Does nothing until an instance exists. After handing over one result the listener
            // unregisters, so later result broadcasts reach no one until the next share.
            if(_instance != null) {
                _instance.doResultIntent(intent);
                unRegisterBroadcast();
            }
        }
    };

}
