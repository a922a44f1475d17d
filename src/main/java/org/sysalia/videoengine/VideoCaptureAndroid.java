package org.sysalia.videoengine;

import android.view.SurfaceHolder;

/** The camera capture's preview target: the engine previews into the holder set last. */
public class VideoCaptureAndroid {
    private static SurfaceHolder localPreview;

    public static synchronized void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }
}
