// Stand-in for jPCT-AE's GLSLShader (jPCT-AE is in no package registry); not a renderer: it keeps
// its sources and the uniforms set on it, compiling nothing.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class GLSLShader {
    public final String vertexSource;
    public final String fragmentSource;
    public final Map<String, float[]> uniforms = new HashMap<>();

    public GLSLShader(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public void setUniform(String name, float[] value) {
        uniforms.put(name, value.clone());
    }
}
