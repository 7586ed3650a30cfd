package com.fenvatix.blackhole3d.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;

/**
 * A texture whose pixels come from an Android Bitmap uploaded through GLES20; jPCT is handed the
 * resulting GL id.
 */
public class CustomTexture extends Texture {

    final Bitmap bmp;
    final int width, height;
    final boolean success;

    public CustomTexture(Bitmap bmp) {
        // The 2x2 black texture is only a placeholder. getWidth and getHeight report the bitmap
        // size, or 2x2 when the bitmap was null or recycled.
        super(2, 2, RGBColor.BLACK);
        this.bmp = bmp;
        if (bmp != null && !bmp.isRecycled()) {
            width = bmp.getWidth();
            height = bmp.getHeight();
            success = true;
        } else {
            width = 2;
            height = 2;
            success = false;
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Must run on the thread holding the GL context. Returns -1 without any GL call when
     * construction saw no usable bitmap. nearest selects nearest filtering, otherwise linear.
     */
    public int loadTexture(boolean nearest) {
        if (!success) return -1;

        int[] textures = new int[1];

        GLES20.glGenTextures(1, textures, 0);

        int id = textures[0];
        if (id != 0) {
            // Bind to the texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);

            if(!nearest){
                // Set up filter mode
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            }
            else{
                // Set up filter mode
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            }
            // Check the Bitmap for any errors
            if (bmp == null) throw new RuntimeException("Bitmap was null!");
            if (bmp.isRecycled()) throw new RuntimeException("Bitmap was recycled!");
            // getType throws for a bitmap config that GL cannot upload.
            try {
                GLUtils.getType(bmp);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("Bitmap has an invalid type!", e);
            }

            // Attempt to create the 2D texture
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        }

        if (textures[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }
        System.out.println(width + " x " + height + " texture loaded!");

        // From here on jPCT uses this GL texture name for the texture.
        setExternalId(textures[0], GLES20.GL_TEXTURE_2D);

        return textures[0];
    }
}
