/*
 * File helpers: one streams a network response body to disk and reports success, the other reads a
 * file's byte count. Both close their streams in finally blocks and log failures through LogHelper
 * instead of throwing.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;

public class FileUtil {


    //将IO流写入文件
    public static boolean writeFile2Disk(ResponseBody response, File file) {
        // Stays false unless the whole copy loop finishes without an exception.
        boolean success = false;
        InputStream is = response.byteStream();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks and writes only the len bytes read, so a short final
            // chunk is not padded.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // A partly written file still exists after a failure, but the method then returns
            // false.
            success = true;
        } catch (Exception e) {
            LogHelper.e("lxb ->Exception :" + e);
        } finally {
            // The output is closed before the input; closeSilently is used on both, so a close
            // failure does not hide the copy result.
            IOUtils.closeSilently(os);
            IOUtils.closeSilently(is);
        }
        return success;
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Uses the stream's available count as the size; it is an int, widened to long.
                size = fis.available();
            } catch (Exception e) {
                LogHelper.e("lxb ->Exception :" + e);
            } finally {
                IOUtils.closeSilently(fis);
            }
        } else {
            LogHelper.e("lxb ->获取文件大小不存在");
        }
        // A missing file or a read error yields 0.
        return size;
    }


}
