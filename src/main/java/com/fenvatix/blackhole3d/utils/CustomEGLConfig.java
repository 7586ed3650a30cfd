/*
 * Chooses an EGL configuration for the GL surface. The minimum channel sizes come from the
 * display's pixel format, worked out in the constructor, plus a requested depth and stencil size.
 * chooseConfig first counts the window-renderable configs for OpenGL ES 1 or 2, then fetches them,
 * then keeps a smallest one that still meets every minimum. The attribute query helper reuses one
 * int buffer across all calls.
 */
package com.fenvatix.blackhole3d.utils;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class CustomEGLConfig implements GLSurfaceView.EGLConfigChooser {

    private final static int EGL_OPENGL_ES1_BIT = 1;
    private final static int EGL_OPENGL_ES2_BIT = 4;
    /**
     * EGL attribute lists are key/value pairs closed by EGL_NONE. Each list asks for window
     * surfaces, a renderable type, and a transparent type of EGL_NONE.
     */
    private final static int[] mMinimumSpec1 = new int[] {
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES1_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
            EGL10.EGL_NONE
    };

    private final static int[] mMinimumSpec2 = new int[] {
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_NONE
    };

    protected int mGreenSize;
    protected int mBlueSize;
    protected int mAlphaSize;
    protected int mStencilSize;
    private int[] mValue;
    protected boolean openGL2;
    protected int mDepthSize;
    protected int mRedSize;

    /**
     * A null display makes getPixelFormat throw NullPointerException, and format code 1 is then
     * used so the format branch still runs. For example, a 16-bit format without alpha gives red
     * 5, green 6, blue 5 and alpha 0, while a 32-bit format with alpha gives 8 for all four. A
     * format code of zero or below sets every channel to 8.
     */
    public CustomEGLConfig(final int depth, final int stencil, final boolean opengl2, final Display display) {
        this.mValue = new int[1];
        int pixelFormat;
        final int alphaSize;
        int redSize;
        int greenSize;
        int blueSize;
        try{
            pixelFormat = display.getPixelFormat();
        }catch (NullPointerException noUiError){
            noUiError.printStackTrace();
            pixelFormat = 1;
        }
        if (pixelFormat > 0) {
            final PixelFormat format = new PixelFormat();
            PixelFormat.getPixelFormatInfo(pixelFormat, format);
            if (PixelFormat.formatHasAlpha(pixelFormat)) {
                alphaSize = ((format.bitsPerPixel >= 24) ? 8 : 6);
            }
            else {
                alphaSize = 0;
            }
            if (format.bitsPerPixel >= 24) {
                blueSize = 8;
                greenSize = 8;
                redSize = 8;
            }
            else if (format.bitsPerPixel >= 16) {
                blueSize = 5;
                greenSize = 6;
                redSize = 5;
            } else {
                blueSize = 4;
                greenSize = 4;
                redSize = 4;
            }
        }else{
            alphaSize = 8;
            redSize = 8;
            blueSize = 8;
            greenSize = 8;
        }
        this.mRedSize = redSize;
        this.mGreenSize = greenSize;
        this.mBlueSize = blueSize;
        this.mAlphaSize = alphaSize;
        this.mDepthSize = depth;
        this.mStencilSize = stencil;
        this.openGL2 = opengl2;
    }

    @Override
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
        // The first query passes a null array, so it only returns the number of matching configs.
        final int[] num_config = new int[1];
        if(this.openGL2){
            egl.eglChooseConfig(display, mMinimumSpec2, null, 0, num_config);
        }else{
            egl.eglChooseConfig(display, mMinimumSpec1, null, 0, num_config);
        }
        final int numConfigs = num_config[0];
        // With no match, the fallback asks only for a 16-bit depth buffer and returns the first
        // config EGL reports.
        if (numConfigs <= 0){
            final int[] attribs = {
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE
            };
            final EGLConfig[] config = new EGLConfig[1];
            egl.eglChooseConfig(display, attribs, config, 1, new int[1]);
            return config[0];
        }
        final EGLConfig[] configs = new EGLConfig[numConfigs];
        if(this.openGL2){
            egl.eglChooseConfig(display, mMinimumSpec2, configs, numConfigs, num_config);
        }else{
            egl.eglChooseConfig(display, mMinimumSpec1, configs, numConfigs, num_config);
        }
        // A result is required; when no config meets the minimums, the exception reports how many
        // were checked.
        final EGLConfig config = this.chooseConfig(egl, display, configs);
        if (config == null){
            throw new RuntimeException("Could not find a matching configuration out of " + numConfigs + " available.");
        }
        return config;
    }

    /**
     * A candidate is kept only if every size is at least the requested minimum and no larger than
     * the current pick, so the result depends on the order of the array. Example with minimums
     * 5/6/5/0 and depth 16: an 8/8/8/8 config with depth 24 is taken first, and a later 5/6/5/0
     * with depth 16 replaces it. A following 8/8/8/0 with depth 16 does not replace it, because
     * red 8 exceeds 5. Returns null for an empty array or when nothing matches.
     */
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig[] configs) {
        EGLConfig eglConfigOut = null;
        int minRedSize   = Integer.MAX_VALUE;
        int minGreenSize = Integer.MAX_VALUE;
        int minBlueSize  = Integer.MAX_VALUE;
        int minAlphaSize = Integer.MAX_VALUE;
        int minDepthSize = Integer.MAX_VALUE;
        int minStencilSize = Integer.MAX_VALUE;
        for(EGLConfig eglConfig : configs){
            final int redSize = findConfigAttrib(egl, display, eglConfig, EGL10.EGL_RED_SIZE, 0);
            final int greenSize = findConfigAttrib(egl, display, eglConfig, EGL10.EGL_GREEN_SIZE, 0);
            final int blueSize = findConfigAttrib(egl, display, eglConfig, EGL10.EGL_BLUE_SIZE, 0);
            final int alphaSize = findConfigAttrib(egl, display, eglConfig, EGL10.EGL_ALPHA_SIZE, 0);
            final int depthSize = findConfigAttrib(egl, display, eglConfig, EGL10.EGL_DEPTH_SIZE, 0);
            final int stencilSize = findConfigAttrib(egl, display, eglConfig, EGL10.EGL_STENCIL_SIZE, 0);
            if(redSize <= minRedSize && greenSize <= minGreenSize && blueSize <= minBlueSize && alphaSize <= minAlphaSize && depthSize <= minDepthSize &&
                    stencilSize <= minStencilSize && redSize >= this.mRedSize && greenSize >= this.mGreenSize && blueSize >= this.mBlueSize && alphaSize >= this.mAlphaSize &&
                    depthSize >= this.mDepthSize && stencilSize >= this.mStencilSize){
                minRedSize = redSize;
                minGreenSize = greenSize;
                minBlueSize = blueSize;
                minAlphaSize = alphaSize;
                minDepthSize = depthSize;
                minStencilSize = stencilSize;
                eglConfigOut = eglConfig;
            }
        }
        return eglConfigOut;
    }

    /**
     * A failed query returns the given default, which every caller passes as 0, so that attribute
     * counts as zero against the minimums.
     */
    private int findConfigAttrib(final EGL10 egl, final EGLDisplay eglDisplay, final EGLConfig eglConfig, final int attribute, final int value) {
        return egl.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, this.mValue) ? this.mValue[0] : value;
    }
}
