// Stand-in for jPCT-AE's Object3D (jPCT-AE is in no package registry); not a renderer: it keeps the
// model data it was read from, its scale, culling, texture name and shader.
package com.threed.jpct;

public class Object3D {
    public final byte[] data;
    public float scale = 1f;
    public boolean invertedCulling;
    public String textureName;
    public GLSLShader shader;
    public boolean built;

    public Object3D(byte[] data) {
        this.data = data;
    }

    public void scale(float factor) {
        scale *= factor;
    }

    public void invertCulling(boolean inverted) {
        invertedCulling = inverted;
    }

    public void setTexture(String name) {
        textureName = name;
    }

    public void setShader(GLSLShader shader) {
        this.shader = shader;
    }

    public void build() {
        built = true;
    }
}
