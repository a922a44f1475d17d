/*
 * Converts a Bitmap to PNG bytes and returns them as Base64 text, or an empty string for null.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static String convertIconToString(Bitmap bitmap) {

        if (bitmap == null) {
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 以PNG格式写入字节流
        byte[] bytes = baos.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
