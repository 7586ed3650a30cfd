// Stand-in for jPCT-AE's World (jPCT-AE is in no package registry); not a renderer: drawing records
// each object on the frame buffer with its texture and shader.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final Camera camera = new Camera();
    public final List<Object3D> objects = new ArrayList<>();

    public Camera getCamera() {
        return camera;
    }

    public void addObject(Object3D object) {
        objects.add(object);
    }

    public void renderScene(FrameBuffer buffer) {
    }

    public void draw(FrameBuffer buffer) {
        for (Object3D object : objects) {
            buffer.record(TextureManager.getInstance().getTexture(object.textureName), object.shader, object, 0, 0,
                    buffer.getWidth(), buffer.getHeight(), null);
        }
    }
}
