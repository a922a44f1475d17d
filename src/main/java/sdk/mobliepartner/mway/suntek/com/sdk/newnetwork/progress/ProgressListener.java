/*
 * Callback for transfer progress updates and for errors reported with an id.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.progress;

import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.progress.body.ProgressInfo;

public interface ProgressListener {

    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
