// Stand-in for jPCT-AE's RGBColor (jPCT-AE is in no package registry): a plain colour value.
package com.threed.jpct;

public class RGBColor {
    public static final RGBColor WHITE = new RGBColor(255, 255, 255);
    public static final RGBColor BLACK = new RGBColor(0, 0, 0);

    public final int red, green, blue;

    public RGBColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
