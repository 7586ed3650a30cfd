package com.fenvatix.blackhole3d.utils;

import android.view.MotionEvent;

/**
 * Follows the line through the first two pointers; while both are down, every move reports the
 * change of its angle, in radians, since the previous report.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private final OnRotationGestureListener listener;
    private float lastAngle;
    private float angle;
    private boolean rotating = false;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = lineAngle(event);
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    float current = lineAngle(event);
                    // The change is wrapped into (-π, π], so crossing the ±π border is no jump.
                    angle = (float) Math.atan2(Math.sin(current - lastAngle), Math.cos(current - lastAngle));
                    lastAngle = current;
                    listener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
