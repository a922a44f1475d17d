/*
 * Starts the three steps of taking an avatar picture: camera capture, gallery pick and square
 * crop. Each goes through startActivityForResult with its own request code, so the caller's
 * onActivityResult can tell the results apart. Camera and crop output go to files under
 * Consts.getUserDataPath(), and toShareUri turns those files into uris that another app may write
 * to. The crop accepts either a file uri or a content uri, such as the one a gallery pick returns.
 */
package com.obvalin.digitallife.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：拍照（请求码200）、从图库选取（300）、裁剪（100），文件都放在 Consts.getUserDataPath()
 */
public class DlCallCameraUtil {

    public static final int REQUEST_CROP = 100;
    public static final int REQUEST_CAMERA = 200;
    public static final int REQUEST_GALLERY = 300;

    /**
     * 拍照，照片存为 getUserDataPath()/saveName
     */
    public static void getAvatarFromCamera(Activity activity, String saveName) {
        File file = new File(Consts.getUserDataPath(), saveName);
        // The camera app writes the photo through this uri, so on Android 7 and later it must be a
        // provider uri; the flags below grant that app read and write access to it.
        Uri uri = toShareUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从图库选一张图片；结果的 data 为所选图片的 uri
     */
    public static void getAvatarFromGallery(Context context) {
        // The context must be an Activity, because it is cast to one to receive the pick result.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 裁剪为正方形，结果存为 getUserDataPath()/saveName
     */
    public static void startPhotoZoom(Activity activity, Uri uri, String saveName) {
        File out = new File(Consts.getUserDataPath(), saveName);
        // A file uri is rewrapped as a shareable uri; a content uri, such as one from the gallery,
        // is passed on unchanged.
        Uri src = "file".equals(uri.getScheme()) ? toShareUri(activity, new File(uri.getPath())) : uri;
        Uri dst = toShareUri(activity, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data off, the cropped image is written to dst instead of coming back as a
        // bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The grant flags cover the data uri and any ClipData uris, so listing dst here lets the
        // cropping app write the output file.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, dst));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Below Android 7 every file gets a file uri; from 7 on, DlFileProvider's content uri is tried
     * first.
     */
    private static Uri toShareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return DlFileProvider.getUriForFile(context, file);
            } catch (IllegalArgumentException e) {
                // A file outside the provider's folders keeps its file uri.
            }
        }
        return Uri.fromFile(file);
    }
}
