// Stand-in for jPCT-AE's Loader (jPCT-AE is in no package registry): reads the streams it is given
// for real; a serialized model is kept as its bytes, not parsed into geometry.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Loader {
    private static byte[] read(InputStream stream) {
        try (InputStream in = stream) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException("Could not read stream", e);
        }
    }

    public static String loadTextFile(InputStream stream) {
        return new String(read(stream), StandardCharsets.UTF_8);
    }

    public static Object3D loadSerializedObject(InputStream stream) {
        byte[] data = read(stream);
        if (data.length == 0) {
            throw new RuntimeException("No serialized object in stream");
        }
        return new Object3D(data);
    }
}
