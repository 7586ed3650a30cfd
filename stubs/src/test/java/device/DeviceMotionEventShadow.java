// Stand-in for the device's answer to a pointer index that is out of range: Android throws
// IllegalArgumentException there, where Robolectric's shadow throws IllegalStateException.
// Registered in robolectric.properties; everything else stays with Robolectric's ShadowMotionEvent.
package device;

import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;

@Implements(MotionEvent.class)
public class DeviceMotionEventShadow extends ShadowMotionEvent {

    @Implementation
    protected static int nativeGetPointerId(long nativePtr, int pointerIndex) {
        try {
            return ShadowMotionEvent.nativeGetPointerId(nativePtr, pointerIndex);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Implementation
    protected static float nativeGetAxisValue(long nativePtr, int axis, int pointerIndex, int historyPos) {
        try {
            return ShadowMotionEvent.nativeGetAxisValue(nativePtr, axis, pointerIndex, historyPos);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
