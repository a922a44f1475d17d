/*
 * Shares a fixed title, summary and link to QQ friends or QQ Zone through the Tencent SDK. Both
 * share methods first create the shared Tencent instance lazily. They then attach the bundled
 * share drawable as a JPEG, written once into the bitmap cache directory, and pass the static
 * listener, which reports success, failure or cancel as a toast. If the image cannot be written it
 * is left out, and the share still goes ahead.
 */
package com.obvalin.digitallife.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DlQQShareUtil {

    public static Tencent _tencentInstance;

    public static void initInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating an instance.
        if (_tencentInstance == null) {
            synchronized (DlQQShareUtil.class) {
                if (_tencentInstance == null) {
                    _tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID", DLApplication.getInstance());
                }
            }
        }
    }

    /**
     * 分享到QQ好友/<br>
     */
    public static void shareToQQFriend(Activity activity) {
        initInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", "乐享生活，尽在乐活");
        bundle.putString("summary", "北京移动倾力打造，以弘扬首都文化、乐享美好生活为宗旨的智能化服务平台。");
        bundle.putString("targetUrl", Consts.SHARED_URL);
        bundle.putString("appName", "乐活");
        bundle.putInt("cflag", 2);
        Bitmap b = BitmapFactory.decodeResource(DLApplication.getInstance().getResources(), R.drawable.sina_share);
        String filePath = Consts.getBitmapCachePath();
        // The file is written only when missing, so later shares reuse share.jpg from the cache
        // directory.
        File file = new File(filePath + "/" + "share.jpg");
        try {
            if(!file.exists()) {
                file = saveAsJpeg(b, filePath + "/" + "share.jpg");
            }
            bundle.putString("imageUrl", file.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }
        _tencentInstance.shareToQQ(activity, bundle, listener);
    }

    /**
     * 分享到QQ空间
     */
    public static void shareToQQZone(Activity activity) {
        initInstance();
        final Bundle params = new Bundle();
        params.putString("req_type",
                "北京移动乐活客户端，1GB流量欢乐送");
        params.putString("title", "乐享生活，尽在乐活");
        params.putString("summary", "北京移动倾力打造，以弘扬首都文化、乐享美好生活为宗旨的智能化服务平台。");
        params.putString("targetUrl", Consts.SHARED_URL);
        ArrayList<String> path = new ArrayList<String>();
        Bitmap b = BitmapFactory.decodeResource(DLApplication.getInstance().getResources(), R.drawable.sina_share);
        try {
            String filePath = Consts.getBitmapCachePath();
            File file = new File(filePath + "/" + "share.jpg");
            if(!file.exists()) {
                file = saveAsJpeg(b, filePath + "/" + "share.jpg");
            }
            // Unlike the friend share, QQ Zone takes the image as a list of paths under imageUrl.
            path.add(file.getAbsolutePath());
            params.putStringArrayList("imageUrl",path);

        } catch (IOException e) {
            e.printStackTrace();
        }
        _tencentInstance.shareToQzone(activity, params, listener);
    }

    /**
     * One static listener serves both share methods; each callback only shows a toast through the
     * application.
     */
    public static IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            DLApplication.getInstance().shortToast("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            DLApplication.getInstance().shortToast("分享失败");
        }

        @Override
        public void onCancel() {
            DLApplication.getInstance().shortToast("取消分享");
        }
    };

    /**
     * 保存JPEG图片
     * @param bitmap
     * @param pathName
     * @return
     * @throws IOException
     */
    private static  File saveAsJpeg(Bitmap bitmap, String pathName) throws IOException {
        File newFile = new File(pathName);
        FileOutputStream fos = new FileOutputStream(newFile);
        // Compresses at JPEG quality 80 into the new file, overwriting any file already at
        // pathName.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        fos.flush();
        fos.close();
        // The bitmap is recycled after writing, so callers must not draw or reuse it once this
        // returns.
        bitmap.recycle();
        return newFile;
    }

}
