// Stand-in for the device's audio visualizer figures, which Robolectric's own shadow leaves out
// (getCaptureSizeRange gives null, getMaxCaptureRate 0): a common device's capture sizes and rate.
// Registered in robolectric.properties; everything else stays with Robolectric's ShadowVisualizer.
package device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
