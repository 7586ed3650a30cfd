/*
 * Tests how CustomEGLConfig picks an EGL config, using a hand-written EGL10 double instead of the
 * device's EGL. Each Config holds six attribute sizes. Egl returns one list for the minimum-spec
 * query and another for a query whose first attribute is EGL_DEPTH_SIZE, and it answers attribute
 * reads from those sizes. The tests cover choosing the closest match, the depth-only fallback, the
 * exception when neither list yields a config, and the chooser that a GLES 2 engine builds from
 * the display.
 */
package com.fenvatix.blackhole3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.Display;
import android.view.WindowManager;

import com.fenvatix.blackhole3d.livewallpaper.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class CustomEGLConfigTest {

    /** A config of the EGL double, by red, green, blue, alpha, depth and stencil size. */
    private static class Config extends EGLConfig {
        /**
         * The order of the sizes matches Egl.ATTRIBUTES.
         */
        final int[] sizes;

        Config(int... sizes) {
            this.sizes = sizes;
        }
    }

    /**
     * An EGL double: the minimum-spec query finds specMatches, the depth-only one depthMatches.
     * A class of its own, since a proxy would load Android's EGL, which needs the device.
     */
    private static class Egl implements EGL10 {
        private static final int[] ATTRIBUTES = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE};
        private final Config[] specMatches, depthMatches;

        Egl(Config[] specMatches, Config[] depthMatches) {
            this.specMatches = specMatches;
            this.depthMatches = depthMatches;
        }

        public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
            // A spec whose first attribute is depth marks the fallback query, and every other spec
            // gets specMatches.
            Config[] found = spec[0] == EGL_DEPTH_SIZE ? depthMatches : specMatches;
            // A null array is the count-only call. Otherwise up to size entries are copied, while
            // count always reports the full list length.
            if (configs != null) {
                System.arraycopy(found, 0, configs, 0, Math.min(found.length, size));
            }
            count[0] = found.length;
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            // An attribute that is not in the table leaves value unchanged, and a config that is
            // not a Config fails the cast.
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                if (ATTRIBUTES[i] == attribute) {
                    value[0] = ((Config) config).sizes[i];
                }
            }
            return true;
        }

        /**
         * The rest of EGL10 gets fixed answers, and only the two methods above return data.
         */
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] v) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    private static Display display() {
        return ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Test
    public void picksTheSmallestConfigThatMeetsTheDisplay() {
        // Against depth 16 and stencil 0, large has surplus depth and stencil and noAlpha has no
        // alpha, so small is the expected pick even though it is listed second.
        Config large = new Config(8, 8, 8, 8, 24, 8);
        Config small = new Config(8, 8, 8, 8, 16, 0);
        Config noAlpha = new Config(5, 6, 5, 0, 16, 0);
        CustomEGLConfig chooser = new CustomEGLConfig(16, 0, true, display());
        assertSame(small, chooser.chooseConfig(new Egl(new Config[]{large, small, noAlpha}, new Config[0]), null));
    }

    @Test
    public void fallsBackToDepthOnlyAndFailsBelowTheMinimums() {
        Config noAlpha = new Config(5, 6, 5, 0, 16, 0);
        CustomEGLConfig chooser = new CustomEGLConfig(16, 0, true, display());
        // When the spec query finds nothing, the depth-only list supplies noAlpha. When noAlpha is
        // the only spec match and the depth list is empty, the chooser throws a RuntimeException
        // with the message checked below.
        assertSame(noAlpha, chooser.chooseConfig(new Egl(new Config[0], new Config[]{noAlpha}), null));
        try {
            chooser.chooseConfig(new Egl(new Config[]{noAlpha}, new Config[0]), null);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Could not find a matching configuration"));
        }
    }

    @Test
    public void gles2EngineBuildsItsChooserFromTheDisplay() {
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is how reqGlEsVersion encodes OpenGL ES 2.0, with the major version in the high
        // 16 bits. The engine's GLSurfaceView then holds a CustomEGLConfig with openGL2 set, alpha
        // 8 and depth 16.
        info.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
        Object view = ReflectionHelpers.getField(Host.createEngine(false), "glSurfaceView");
        CustomEGLConfig chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        assertTrue(chooser.openGL2);
        assertEquals(8, chooser.mAlphaSize);
        assertEquals(16, chooser.mDepthSize);
    }
}
