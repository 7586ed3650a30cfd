// Stand-in for jPCT-AE's TextureManager (jPCT-AE is in no package registry): the shared map of
// textures by name.
package com.threed.jpct;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TextureManager {
    private static final TextureManager INSTANCE = new TextureManager();
    private final Map<String, Texture> textures = new LinkedHashMap<>();

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean containsTexture(String name) {
        return textures.containsKey(name);
    }

    public synchronized Texture getTexture(String name) {
        return textures.get(name);
    }

    public synchronized void addTexture(String name, Texture texture) {
        if (textures.containsKey(name)) {
            throw new RuntimeException("Texture name already in use: " + name);
        }
        textures.put(name, texture);
    }

    public synchronized void replaceTexture(String name, Texture texture) {
        textures.put(name, texture);
    }

    public synchronized Set<String> getNames() {
        return textures.keySet();
    }

    /**
     * Only drops the name here; jPCT-AE also unloads the texture from the GPU.
     */
    public synchronized void removeAndUnload(String name, FrameBuffer buffer) {
        textures.remove(name);
    }
}
