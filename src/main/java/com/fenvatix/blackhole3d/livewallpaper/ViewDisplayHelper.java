/*
 * Returns the wallpaper GL view's Display, which is used when building an EGL config chooser.
 */
package com.fenvatix.blackhole3d.livewallpaper;

import android.view.Display;

public final class ViewDisplayHelper {
    public static Display getDisplay(LiveWallpaperService.OpenGLES2Engine.WallpaperGLSurfaceView glSurfaceView) {
        return glSurfaceView.getDisplay();
    }
}
