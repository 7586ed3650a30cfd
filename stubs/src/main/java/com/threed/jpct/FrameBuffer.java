// Stand-in for jPCT-AE's FrameBuffer (jPCT-AE is in no package registry); not a renderer: it keeps
// its size, render target and blitting shader, and records every blit and drawn object.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class FrameBuffer {

    /** One blit or drawn object: what went where, through which shader. */
    public static class Draw {
        public final Texture texture, target;
        public final GLSLShader shader;
        public final Object3D object;
        public final int destX, destY, destWidth, destHeight;
        public final RGBColor color;

        Draw(Texture texture, Texture target, GLSLShader shader, Object3D object, int destX, int destY, int destWidth, int destHeight, RGBColor color) {
            this.texture = texture;
            this.target = target;
            this.shader = shader;
            this.object = object;
            this.destX = destX;
            this.destY = destY;
            this.destWidth = destWidth;
            this.destHeight = destHeight;
            this.color = color;
        }
    }

    private int width, height;
    public Texture renderTarget;
    public GLSLShader blittingShader;
    public final List<Draw> draws = new ArrayList<>();
    public int displays;
    public boolean disposed;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderTarget(Texture texture) {
        renderTarget = texture;
    }

    public void setBlittingShader(GLSLShader shader) {
        blittingShader = shader;
    }

    /**
     * Does nothing here, unlike jPCT-AE, which clears the buffer to the colour.
     */
    public void clear(RGBColor color) {
    }

    void record(Texture texture, GLSLShader shader, Object3D object, int destX, int destY, int destWidth, int destHeight, RGBColor color) {
        draws.add(new Draw(texture, renderTarget, shader, object, destX, destY, destWidth, destHeight, color));
    }

    /**
     * Records the blit, truncating the float sizes to int, instead of drawing it as jPCT-AE does;
     * the source offset and transparency are ignored.
     */
    public void blit(Texture src, float srcX, float srcY, float destX, float destY, float width, float height, boolean transparent) {
        record(src, blittingShader, null, (int) destX, (int) destY, (int) width, (int) height, null);
    }

    public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight, int destWidth, int destHeight, int transValue, boolean additive) {
        blit(src, srcX, srcY, destX, destY, sourceWidth, sourceHeight, destWidth, destHeight, transValue, additive, null);
    }

    /**
     * Source offset, source size, transparency and additive mode are ignored here.
     */
    public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight, int destWidth, int destHeight, int transValue, boolean additive, RGBColor addColor) {
        record(src, blittingShader, null, destX, destY, destWidth, destHeight, addColor);
    }

    public void display() {
        displays++;
    }

    public void freeMemory() {
    }

    public void flush() {
    }

    public void dispose() {
        disposed = true;
    }
}
