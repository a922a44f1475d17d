/*
 * Holds one progress report: bytes so far, total length and whether the stream has ended.
 * getPercent turns these into a whole percentage.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.progress.body;

/**
 * How far a download has got.
 */
public class ProgressInfo {
    private final long currentBytes;
    private final long contentLength;
    private final boolean finish;

    public ProgressInfo(long currentBytes, long contentLength, boolean finish) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Multiplies before dividing to avoid truncating early, so 512 of 2048 gives 25. A total of 0
     * or -1 gives 0, and finish gives 100 whatever the counts.
     */
    public int getPercent() {
        if (finish) return 100;
        return contentLength > 0 ? (int) (currentBytes * 100 / contentLength) : 0;
    }
}
