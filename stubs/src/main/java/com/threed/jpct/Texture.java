// Stand-in for jPCT-AE's Texture (jPCT-AE is in no package registry); not a renderer: it keeps its
// size, colour, filtering and the GL texture name handed to it.
package com.threed.jpct;

public class Texture {
    private final int width, height;
    public final RGBColor color;
    public boolean filtering = true;
    public int externalId = -1;
    public int externalTarget;

    public Texture(int width, int height, RGBColor color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    public void setExternalId(int id, int target) {
        this.externalId = id;
        this.externalTarget = target;
    }
}
