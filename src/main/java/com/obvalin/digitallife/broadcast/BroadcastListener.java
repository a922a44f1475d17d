package com.obvalin.digitallife.broadcast;

import android.content.Intent;

/**
 * Callback for DLLocalBroadcast; the intent arrives with the type extra removed.
 */
public interface BroadcastListener {
    /**
     * 接收Brocase.
     * @param data 数据.
     */
    public void onReceive(Intent data);
}
