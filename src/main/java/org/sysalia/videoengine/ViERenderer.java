package org.sysalia.videoengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

/** Creates the views that the engine renders local and remote video into. */
public class ViERenderer {
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        if (useOpenGLES2) {
            GLSurfaceView view = new GLSurfaceView(context);
            view.setEGLContextClientVersion(2);
            return view;
        }
        return new SurfaceView(context);
    }
}
