/*
 * Downloads one URL per call with a single shared OkHttpClient, streams the body to disk and
 * reports percent progress, then success or failure, to a listener. download returns immediately.
 * After the URL is accepted, all the work and every listener call run on OkHttp's callback thread.
 */
package com.obvalin.digitallife.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：存为 saveDir/（url最后一个"/"之后的部分）；回调在下载线程上
 */
public class DlHttpDownload {

    /**
     * Created lazily by get(), which is synchronized so that concurrent first calls share one
     * instance and one client.
     */
    private static DlHttpDownload _instance;
    private final OkHttpClient _okHttpClient;

    public static synchronized DlHttpDownload get() {
        if (_instance == null) {
            _instance = new DlHttpDownload();
        }
        return _instance;
    }

    private DlHttpDownload() {
        _okHttpClient = new OkHttpClient();
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL or a scheme
            // other than http or https; failure is then reported on the caller's thread.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed();
            return;
        }
        _okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(saveDir);
                // The mkdirs result is ignored; if the directory cannot be made, opening the
                // output stream throws and the IOException branch reports failure.
                dir.mkdirs();
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                byte[] buf = new byte[8192];
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, which keeps progress at
                    // 0 below.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int lastProgress = -1;
                    for (int len; (len = is.read(buf)) != -1; ) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 2,500 of 10,000 bytes gives 25. With no known length, progress
                        // stays 0, so the listener is called only once and gets the bytes read so
                        // far in place of a total.
                        int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Reported once per whole percent, not once per buffer.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onDownloading(progress, total > 0 ? total : sum);
                        }
                    }
                    fos.flush();
                    fos.close();
                    // Cleared after closing so the finally block does not close the stream a
                    // second time.
                    fos = null;
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed so that a failed download leaves nothing at the
                    // target path.
                    file.delete();
                    listener.onDownloadFailed();
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度（百分比）
         * @param total    文件大小（字节）
         */
        void onDownloading(int progress, long total);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
