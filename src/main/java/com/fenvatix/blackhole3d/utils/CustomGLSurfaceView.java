/*
 * A GLSurfaceView with two flags the wallpaper engine reads: isPaused gates input, and
 * requestRestart defers restarts.
 */
package com.fenvatix.blackhole3d.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class CustomGLSurfaceView extends GLSurfaceView {

    public boolean isPaused = false;
    public boolean requestRestart = false;
    public CustomGLSurfaceView(Context context) {
        super(context);
    }
}
