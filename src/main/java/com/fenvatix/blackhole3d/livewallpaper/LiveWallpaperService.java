/*
 * Runs the black hole live wallpaper. Each engine owns a GL surface view that draws into the
 * engine's own surface holder, plus a LiveWallpaperRenderer built with the saved premium flag and
 * the status bar height. onCreate picks the EGL setup and installs the renderer. After that,
 * visibility changes pause and resume the view, touch and horizontal offset events are forwarded
 * only while the view is not paused, and onDestroy tears both down. A shared preference change
 * only flags a restart, which runs the next time the wallpaper becomes visible; the view's
 * isPaused and requestRestart flags carry this state between callbacks.
 */
package com.fenvatix.blackhole3d.livewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.fenvatix.blackhole3d.SettingsActivity;
import com.fenvatix.blackhole3d.utils.CustomEGLConfig;
import com.fenvatix.blackhole3d.utils.CustomGLSurfaceView;

public final class LiveWallpaperService extends WallpaperService {

    /**
     * Each call builds a new engine with its own view and renderer.
     */
    public Engine onCreateEngine() {
        return new OpenGLES2Engine();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    class OpenGLES2Engine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private WallpaperGLSurfaceView glSurfaceView;
        private boolean rendererHasBeenSet;
        private LiveWallpaperRenderer renderer;
        private SharedPreferences preferences;

        /**
         * Replaced in onCreate by the value from getStatusBarHeight().
         */
        int statusBarHeight = 3;
        /**
         * Looks up the platform's status_bar_height dimension in pixels. Returns 0 when the
         * resource is not found and 3 if the lookup throws.
         */
        public int getStatusBarHeight() {
            try{
                int identifier = LiveWallpaperService.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                return identifier > 0 ? LiveWallpaperService.this.getResources().getDimensionPixelSize(identifier) : 0;
            }catch(Exception e){
                e.printStackTrace();
                return 3;
            }
        }

        /**
         * The view is built only while glSurfaceView is null. The config chooser and client
         * version are applied before setRenderer, because GLSurfaceView accepts them only before a
         * renderer is set.
         */
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            statusBarHeight = getStatusBarHeight();
            this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferences.registerOnSharedPreferenceChangeListener(this);
            if (this.glSurfaceView == null) {
                this.glSurfaceView = new WallpaperGLSurfaceView(LiveWallpaperService.this);
                this.glSurfaceView.setZOrderOnTop(true);
                boolean supportsGLES2 = this.supportsGLES2();
                // Without GLES2 support, below API 17 a CustomEGLConfig sized from the view's
                // display is tried; a NoSuchMethodError from that lookup falls back to the default
                // chooser with a depth buffer. API 17 and up use the default chooser directly.
                if (!supportsGLES2) {
                    if (Build.VERSION.SDK_INT < 17) {
                        try {
                            final CustomEGLConfig c = new CustomEGLConfig(16, 0, false, ViewDisplayHelper.getDisplay(glSurfaceView));
                            glSurfaceView.setEGLConfigChooser(c);
                        } catch (NoSuchMethodError noSuchMethodError) {
                            noSuchMethodError.printStackTrace();
                            glSurfaceView.setEGLConfigChooser(true);
                        }
                    } else {
                        glSurfaceView.setEGLConfigChooser(true);
                    }
                } else {
                    this.glSurfaceView.setEGLContextClientVersion(2);
                }
                // The EGL context is kept across pauses only in the GLES2 case; otherwise
                // GLSurfaceView releases it on pause and recreates it on resume.
                if (supportsGLES2) {
                    this.setEGLContextClientVersion(2);
                    this.setPreserveEGLContextOnPause(true);
                } else {
                    this.setPreserveEGLContextOnPause(false);
                }

                // In preview, settings are opened on top; NEW_TASK is needed because a service
                // rather than an Activity starts it.
                if(isPreview()){
                    Intent intent = new Intent(LiveWallpaperService.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // premium is false when it has never been saved.
                boolean premium = preferences.getBoolean("premium", false);
                this.renderer = new LiveWallpaperRenderer(LiveWallpaperService.this, premium, isPreview(), statusBarHeight);
                this.setRenderer(this.renderer);
                this.setOffsetNotificationsEnabled(true);
                this.setTouchEventsEnabled(true);
            }
        }

        /**
         * Compares the device's reqGlEsVersion against a fixed threshold.
         */
        private boolean supportsGLES2() {
            final ActivityManager am = (ActivityManager)LiveWallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo info = am.getDeviceConfigurationInfo();
            return info.reqGlEsVersion >= 131072;
        }

        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Events that arrive before setRenderer, or after onDestroy has cleared the fields,
            // are ignored.
            if (!this.rendererHasBeenSet || this.renderer == null || this.glSurfaceView == null) {
                return;
            }
            if (visible) { // Resume
                System.out.println("Resume live wallpaper");
                // The restart runs before onResume, so the request reaches the renderer before
                // frames are drawn again.
                if (this.glSurfaceView.requestRestart) { // Restart when a preference has changed.
                    System.out.println("Restart live wallpaper");
                    this.glSurfaceView.requestRestart = false;
                    this.renderer.restart();
                }
                this.glSurfaceView.isPaused = false;
                this.glSurfaceView.onResume();
            } else { // Pause
                System.out.println("Pause live wallpaper");
                // isPaused is set first so touch and offset events stop reaching the renderer, and
                // pauseRelease runs before the GL thread is paused.
                this.glSurfaceView.isPaused = true;
                this.renderer.pauseRelease();
                this.glSurfaceView.onPause();
            }
        }

        /**
         * Applies an EGL config chooser again, then installs the renderer. For GLES2 it tries the
         * WindowManager's default display, then the view's display, then the default chooser,
         * moving to each next step only when the previous one raised NoSuchMethodError.
         * rendererHasBeenSet is set last, so visibility changes are ignored until this has
         * finished.
         */
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            boolean gl2 = supportsGLES2();
            if (!gl2) {
                if (Build.VERSION.SDK_INT < 17) {
                    try {
                        final CustomEGLConfig c = new CustomEGLConfig(16, 0, false, ViewDisplayHelper.getDisplay(glSurfaceView));
                        glSurfaceView.setEGLConfigChooser(c);
                    } catch (NoSuchMethodError noSuchMethodError) {
                        noSuchMethodError.printStackTrace();
                        glSurfaceView.setEGLConfigChooser(true);
                    }
                } else {
                    glSurfaceView.setEGLConfigChooser(true);
                }
            } else {
                try{
                    WindowManager windowManager = (WindowManager) LiveWallpaperService.this.getSystemService(WINDOW_SERVICE);
                    final CustomEGLConfig c = new CustomEGLConfig(16, 0, true, windowManager.getDefaultDisplay());
                    glSurfaceView.setEGLConfigChooser(c);
                }catch (NoSuchMethodError e){
                    e.printStackTrace();
                    try {
                        final CustomEGLConfig c = new CustomEGLConfig(16, 0, true, ViewDisplayHelper.getDisplay(glSurfaceView));
                        glSurfaceView.setEGLConfigChooser(c);
                    }catch (NoSuchMethodError e2){
                        e2.printStackTrace();
                        glSurfaceView.setEGLConfigChooser(true);
                    }
                }
                glSurfaceView.setEGLContextClientVersion(2);
            }
            this.glSurfaceView.setRenderer(renderer);
            // Frames are drawn continuously, not on request.
            this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            rendererHasBeenSet = true;
        }

        public void onTouchEvent(MotionEvent e) {
            super.onTouchEvent(e);
            // Input is dropped while the view is paused or after teardown.
            if (this.renderer != null && this.glSurfaceView != null && !this.glSurfaceView.isPaused) {
                this.renderer.onTouchEvent(e);
            }
        }

        protected void setPreserveEGLContextOnPause(boolean preserveOnPause) {
            this.glSurfaceView.setPreserveEGLContextOnPause(preserveOnPause);
        }

        protected void setEGLContextClientVersion(int version) {
            this.glSurfaceView.setEGLContextClientVersion(version);
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (this.renderer != null && this.glSurfaceView != null && !this.glSurfaceView.isPaused) {
                // Only the horizontal offset and its step are passed on; the vertical values are
                // dropped.
                this.renderer.onOffsetChange(xOffset, xOffsetStep);
            }
        }

        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
        }

        /**
         * The order matters. The listener is removed first so no restart is flagged during
         * teardown. The GL thread is paused before the renderer releases everything, and the view
         * is detached last. The fields are then nulled so the guards in the other callbacks return
         * early.
         */
        public void onDestroy() {
            System.out.println("Destroy engine");
            super.onDestroy();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            this.glSurfaceView.isPaused = true;
            this.glSurfaceView.onPause();
            this.renderer.destroyRelease(true);
            this.renderer = null;
            this.glSurfaceView.onDestroy();
            this.glSurfaceView = null;
        }

        class WallpaperGLSurfaceView extends CustomGLSurfaceView {

            public WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            /**
             * Gives GLSurfaceView the engine's surface holder, so GL output goes to the wallpaper
             * surface instead of the view's own.
             */
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * Runs the view's detach handling directly when the engine is destroyed.
             */
            public void onDestroy(){
                super.onDetachedFromWindow();
            }

        }

        /**
         * A change to any key, premium included, only flags a restart; the renderer is restarted
         * on the next visibility change.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
            if(renderer != null && glSurfaceView != null){
                glSurfaceView.requestRestart = true;
            }
        }
    }
}
