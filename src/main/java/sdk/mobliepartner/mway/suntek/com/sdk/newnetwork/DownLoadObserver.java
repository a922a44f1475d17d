/*
 * Writes a downloaded response body to a file while reporting progress. onNext wraps the body in
 * ProgressBody, whose source counts bytes as FileUtil.writeFile2Disk reads them and passes each
 * count to onProgress. When writing ends, onDownLoadSuccess or onDownFailed is called. A stream
 * error also reaches onDownFailed.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.progress.ProgressListener;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.progress.body.ProgressInfo;
import sdk.mobliepartner.mway.suntek.com.sdk.util.FileUtil;

/**
 * Writes a downloaded body to fileUrl with FileUtil.writeFile2Disk, reporting progress while it is read.
 */
public abstract class DownLoadObserver<T> implements Observer<T> {
    private final String url;
    private final String fileUrl;

    public DownLoadObserver(String url, String fileUrl) {
        this.url = url;
        this.fileUrl = fileUrl;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Bridges the counting source to this observer. Progress goes to the subclass, while a
        // read error is only logged here because the source below rethrows it.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                DownLoadObserver.this.onProgress(progressInfo);
            }

            @Override
            public void onError(long id, Exception e) {
                LogHelper.e("download " + url + " : " + e);
            }
        };
        // T must be an okhttp ResponseBody, otherwise this cast throws ClassCastException. The
        // writing happens on whichever thread delivers onNext.
        if (FileUtil.writeFile2Disk(new ProgressBody((ResponseBody) t, listener), new File(fileUrl))) {
            onDownLoadSuccess();
        } else {
            // A false result from writeFile2Disk is the only sign of a failed write, so the
            // message names the target file rather than a cause.
            onDownFailed("write " + fileUrl);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Some throwables have no message, so toString is used to keep the class name in the
        // report.
        onDownFailed(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onProgress(ProgressInfo progressInfo);

    protected abstract void onDownLoadSuccess();

    protected abstract void onDownFailed(String error);

    /** A body that counts the bytes read from it. */
    private static class ProgressBody extends ResponseBody {
        /**
         * Kept so that content type and length can be delegated to it.
         */
        private final ResponseBody body;
        private final BufferedSource source;

        ProgressBody(final ResponseBody body, final ProgressListener listener) {
            this.body = body;
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                // Running total for this one body; it starts at 0 for every ProgressBody.
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n;
                    try {
                        n = super.read(sink, byteCount);
                    } catch (IOException e) {
                        // Reports the bytes read before the failure, then rethrows so the caller
                        // still sees the IOException.
                        listener.onError(read, e);
                        throw e;
                    }
                    // -1 marks the end of the stream and adds nothing. For example, reads of 8192,
                    // 8192 and then -1 leave read at 16384, and the last report has finish set to
                    // true.
                    read += n == -1 ? 0 : n;
                    // contentLength can be -1 when the length is unknown; ProgressInfo then
                    // reports 0 percent until finish.
                    listener.onProgress(new ProgressInfo(read, body.contentLength(), n == -1));
                    return n;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Returns the same counting source on every call, so no reader can bypass the counter.
            return source;
        }
    }
}
