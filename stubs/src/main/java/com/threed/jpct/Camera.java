// Stand-in for jPCT-AE's Camera (jPCT-AE is in no package registry): keeps its field of view and
// the rotations applied to it.
package com.threed.jpct;

public class Camera {
    public float fov = 1.25f;
    public float rotationX, rotationY, rotationZ;

    public void setFOV(float fov) {
        this.fov = fov;
    }

    public void rotateX(float angle) {
        rotationX += angle;
    }

    public void rotateY(float angle) {
        rotationY += angle;
    }

    public void rotateZ(float angle) {
        rotationZ += angle;
    }
}
