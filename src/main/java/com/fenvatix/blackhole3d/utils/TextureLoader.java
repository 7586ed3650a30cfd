package com.fenvatix.blackhole3d.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

public class TextureLoader {
    /**
     * Decodes a drawable resource downsampled by a power-of-two-style sample size.
     */
    public static Bitmap loadBitmap(Context context, int resource, int sampleResolution) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resource, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Example: a 4096 px longer side with sampleResolution 1024 gives a sample size of 4.
        int scale = (int) Math.ceil(Math.max(imageHeight, imageWidth) / (double) sampleResolution);

        Bitmap bitmap = null;
        boolean loaded = false;
        // Retry with a coarser sample size until the bitmap fits in memory
        while (!loaded) {
            // New options each attempt, so the bounds-only flag from the first pass is not carried
            // into the real decode.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;

            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options2);
                loaded = true;
            }
            catch (OutOfMemoryError error) {
                System.out.println("Failed...");
                // Each out-of-memory failure doubles the sample size, cutting the pixel count to a
                // quarter before retrying.
                scale *= 2;
            }
        }
        return bitmap;
    }

    public static Texture loadTexture(Bitmap bitmap, boolean linearFiltering, FrameBuffer buffer, String textureName, long rendererID) {
        CustomTexture texture = new CustomTexture(bitmap);

        texture.loadTexture(!linearFiltering);
        buffer.blit(texture, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, false);
        buffer.display();

        // The name is textureName directly followed by rendererID, e.g. "stars" and 3 give "stars3".
        // An existing entry under that name is replaced rather than added a second time.
        if (TextureManager.getInstance().containsTexture(textureName + rendererID)) {
            TextureManager.getInstance().replaceTexture(textureName + rendererID, texture);
        }
        else {
            TextureManager.getInstance().addTexture(textureName + rendererID, texture);
        }
        return texture;
    }
}
