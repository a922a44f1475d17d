package org.sysalia.videoengine;

import android.media.MediaCodec;
import android.os.Bundle;

/** The engine's hardware H.264 encoder; SendKeyFrame asks the running codec for a sync frame. */
public class VideoEncoderHW264 {
    private MediaCodec mediaCodec;

    public void SendKeyFrame() {
        if (mediaCodec != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mediaCodec.setParameters(params);
        }
    }
}
