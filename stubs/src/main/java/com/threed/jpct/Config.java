// Stand-in for jPCT-AE's Config (jPCT-AE is in no package registry); not a renderer: it only keeps
// the settings that the wallpaper writes.
package com.threed.jpct;

public class Config {
    public static float farPlane = 1000f;
    public static float nearPlane = 1f;
    public static boolean glIgnoreNearPlane = false;
    public static int maxTextureLayers = 4;
    public static boolean skipDefaultShaders = false;
    public static boolean unloadImmediately = false;
    public static boolean useFloatsForCollisions = false;
}
