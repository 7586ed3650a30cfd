// Stand-in for jPCT-AE's NPOTTexture (jPCT-AE is in no package registry): a texture of any size,
// used as a render target.
package com.threed.jpct;

public class NPOTTexture extends Texture {
    public NPOTTexture(int width, int height, RGBColor color) {
        super(width, height, color);
    }
}
