/*
 * Connects the wallpaper engine's input and GL callbacks to a single BlackHole3D instance created
 * in the constructor. Key, touch and offset events go to its touchHandler. Surface size changes
 * and frames go straight to it. Pause, destroy and restart requests go to its matching release
 * methods. The one exception is a long press of the D-pad centre key, which this class handles
 * itself by opening SettingsActivity.
 */
package com.fenvatix.blackhole3d.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvatix.blackhole3d.BlackHole3D;
import com.fenvatix.blackhole3d.SettingsActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LiveWallpaperRenderer implements GLSurfaceView.Renderer {

    private final Context context;
    private final boolean preview;
    private final boolean pro;
    private final int statusBarHeight;
    private BlackHole3D system;

    public LiveWallpaperRenderer(final Context context, final boolean pro, boolean preview, int statusBarHeight) {
        this.context = context;
        this.pro = pro;
        this.system = new BlackHole3D(context, pro, null, preview, statusBarHeight);
        this.statusBarHeight = statusBarHeight;
        this.preview = preview;
    }

    public boolean onKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // A long press of the D-pad centre key opens settings and consumes the event. A plain
        // startActivity is tried first. If the platform rejects it with AndroidRuntimeException,
        // as it does for a non-Activity context without a new-task flag, the call is retried with
        // NEW_TASK and MULTIPLE_TASK.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER && action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
            try {
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }catch(AndroidRuntimeException e) {
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
            }
            return true;
        }
        // Every other key goes to the touch handler, and its return value decides whether the
        // event counts as handled.
        return system.touchHandler.update(keyCode, event);
    }

    public void onTouchEvent(MotionEvent e) {
        system.touchHandler.update(e);
    }

    public void onOffsetChange(float xOffset, float xOffsetStep) {
        system.touchHandler.update(xOffset, xOffsetStep);
    }

    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        system.onSurfaceChanged(gl10, width, height);
    }

    /**
     * Nothing happens here; the system object only receives size changes and frames.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        system.onDrawFrame(gl10);
    }

    public void pauseRelease() {
        system.pauseRelease();
    }

    public void destroyRelease(boolean completely) {
        system.destroyRelease(completely);
    }

    public void restart() {
        system.restartRelease();
    }
}
