/*
 * Turns Android touch, pinch, rotation and home-screen scroll input into view parameters that
 * other code reads from the public fields. update(MotionEvent) first passes each event to a
 * ScaleGestureDetector and a RotationGestureDetector, whose callbacks change scale, touchZ and
 * rotateZ. It then handles the action itself: one finger moves touchX/touchY and wraps
 * offsetX/offsetY, while two fingers move offsetX2/offsetY2, clamped to 0..1; both kinds of
 * movement are turned by rotateZ. firstX to secondY hold the previous pointer positions, so each
 * move adds only the change since the last event. tripleTouch freezes every gesture until a later
 * three-finger press toggles it back.
 */
package com.fenvatix.blackhole3d.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.threed.jpct.FrameBuffer;

public class TouchHandler implements RotationGestureDetector.OnRotationGestureListener {
    private final Settings settings;
    private final RotationGestureDetector rotationDetector;
    private final ScaleGestureDetector scaleDetector;

    public float firstX = 0, firstY = 0, secondX = 0, secondY = 0;
    /**
     * 0 once the last finger lifts, 1 after the first finger goes down, 2 after any move.
     */
    public byte firstTouch = 0;
    public float touchAmplifier = 1.0f;
    public boolean tripleTouch = false;

    public float touchX = 0;
    public float touchY = 0.0f;
    public float touchZ = 0.0f;
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    public float offsetX2 = 0.5f;
    public float offsetY2 = 0.5f;
    public float rotateZ = 0;
    public float scale = 3f;

    public TouchHandler(Context context, Settings settings) {
        this.settings = settings;
        this.rotationDetector = new RotationGestureDetector(this);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!tripleTouch) {
                    // A factor of 0.9 at sensitivity 1 gives a divisor of 1 + 0.1 / 0.03 ≈ 4.33,
                    // so scale 3 becomes about 0.69; factors above 1 shrink the divisor and raise
                    // scale; the result is clamped to 0.3..21.
                    scale = Math.min(21f, Math.max(0.3f, scale / (1f + (1f - detector.getScaleFactor()) / settings.controls_touch_pinch_sensitivity / 0.03f)));
                }
                return true;
            }
        });
    }

    // Scales touch movement relative to the screen diagonal
    public void updateTouchAmplifier(FrameBuffer buffer) {
        // The fourth root of the constant over the squared diagonal: 1 when they are equal, about
        // 0.71 when the squared diagonal is four times larger. Until this runs, touchAmplifier
        // stays 1.
        touchAmplifier = (float) Math.sqrt(Math.sqrt(8627200f / (buffer.getHeight() * buffer.getHeight() + buffer.getWidth() * buffer.getWidth())));
    }

    public void update(MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        this.rotationDetector.onTouchEvent(event);

        // The masked action drops the pointer index, so ACTION_POINTER_DOWN matches whichever
        // finger is added.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    firstX = event.getX();
                    firstY = event.getY();
                    firstTouch = 1;
                } catch (IllegalArgumentException ignored) {
                }
                break;
            case MotionEvent.ACTION_UP:
                // Positions reset only when no other finger remains, so the next ACTION_DOWN
                // starts a fresh drag with no jump.
                if (event.getPointerCount() <= 1) {
                    firstX = firstY = secondX = secondY = 0;
                    firstTouch = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float aX;
                float aY;
                try {
                    aX = event.getX(0);
                    aY = event.getY(0);
                } catch (IllegalArgumentException ignored) {
                    // A pointer index that is absent falls back to the stored position, so that
                    // pointer adds zero shift.
                    aX = firstX;
                    aY = firstY;
                }
                float bX;
                float bY;
                try {
                    bX = event.getX(1);
                    bY = event.getY(1);
                } catch (IllegalArgumentException ignored) {
                    bX = secondX;
                    bY = secondY;
                }

                if (event.getPointerCount() <= 1 && !tripleTouch) {
                    // Flips the horizontal drag direction depending on the vertical offset
                    int rotateQuarter = this.offsetY > -0.75f && this.offsetY <= -0.25f || this.offsetY < 0.75f && this.offsetY >= 0.25f ? 1 : -1;

                    int inverted = settings.controls_touch_drag_inverted ? -1 : 1;

                    // A 100 px horizontal move at sensitivity 10 and amplifier 1 adds 100 *
                    // 0.000003 * 10 = 0.003 to touchX.
                    if (aX != firstX) {
                        touchX += (aX - firstX) * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier;
                        // Java's % keeps the dividend's sign, so offsets stay in (-1, 1) and can
                        // be negative, which is why rotateQuarter tests both signed ranges.
                        this.offsetX = (this.offsetX + (inverted * (float) Math.cos(this.rotateZ) * rotateQuarter * (aX - firstX) * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier)) % 1f;
                        this.offsetY = (this.offsetY + ((float) Math.sin(this.rotateZ) * inverted * (aX - firstX) * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier)) % 1f;
                    }
                    if (aY != firstY) {
                        touchY += (aY - firstY) * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier;
                        // cos and sin of rotateZ turn the screen drag into the rotated view's
                        // axes, so a vertical drag at rotateZ 0 moves only offsetY.
                        this.offsetY = (this.offsetY + (inverted * (float) Math.cos(this.rotateZ) * (aY - firstY) * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier)) % 1f;
                        this.offsetX = (this.offsetX - ((float) Math.sin(this.rotateZ) * inverted * rotateQuarter * (aY - firstY) *
                                0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier)) % 1f;
                    }
                }
                if (!tripleTouch && (event.getPointerCount() > 1)) {
                    if (aX != firstX || bX != secondX) {
                        // Both fingers' shifts are summed, so moving two fingers 50 px each counts
                        // as 100 px.
                        float doubleTouchXShift = aX - firstX + bX - secondX;
                        this.offsetX2 = Math.min(1f, Math.max(0f, this.offsetX2 + (float) Math.cos(this.rotateZ) * doubleTouchXShift * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier));
                        this.offsetY2 = Math.min(1f, Math.max(0f, this.offsetY2 + (float) Math.sin(this.rotateZ) * doubleTouchXShift * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier));
                    }

                    if (aY != firstY || bY != secondY) {
                        float doubleTouchYShift = aY - firstY + bY - secondY;
                        this.offsetY2 = Math.min(1f, Math.max(0f, this.offsetY2 + (float) Math.cos(this.rotateZ) * doubleTouchYShift * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier));
                        this.offsetX2 = Math.min(1f, Math.max(0f, this.offsetX2 - (float) Math.sin(this.rotateZ) * doubleTouchYShift * 0.000003f * settings.controls_touch_drag_sensitivity * touchAmplifier));
                    }

                }

                // Storing the current positions makes the next move measure only new movement.
                firstX = aX;
                firstY = aY;

                secondX = bX;
                secondY = bY;
                firstTouch = 2;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 0) {
                    try {
                        firstX = event.getX(0);
                        firstY = event.getY(0);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                if (event.getPointerCount() > 1) {
                    try {
                        secondX = event.getX(1);
                        secondY = event.getY(1);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                // Each pointer-down that leaves three or more fingers flips the freeze, so a
                // fourth finger unfreezes again.
                if (event.getPointerCount() > 2 && settings.controls_triple_touch_to_freeze) {
                    tripleTouch = !tripleTouch;
                }
                break;
        }

        // Pauses the calling thread for 15 ms after every event, which limits how fast events are
        // handled.
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        if (!tripleTouch) {
            float angle = rotationDetector.getAngle();
            // touchZ grows without bound, unlike rotateZ below.
            touchZ += 0.0333f * angle * settings.controls_touch_rotate_sensitivity;

            if (settings.controls_free_rotation) {
                // Free rotation wraps rotateZ modulo 2π; otherwise it is clamped to ±π/4.
                rotateZ = (float) ((rotateZ + 0.0333f * angle * settings.controls_touch_rotate_sensitivity) % (2 * Math.PI));
            } else {
                rotateZ = (float) Math.min(Math.PI / 4, Math.max(-Math.PI / 4, rotateZ + 0.0333f * angle * settings.controls_touch_rotate_sensitivity));
            }
        }
    }

    // The home screen's previous xOffset; negative until the first call.
    private float lastOffset = -1f;

    /**
     * Home-screen scrolling: the change of xOffset since the previous call pans the view as a
     * drag does.
     */
    public void update(float xOffset, float xOffsetStep) {
        // The first call only records xOffset, so the initial home-screen position causes no pan.
        if (lastOffset >= 0f) {
            this.offsetX = (this.offsetX + xOffset - lastOffset) % 1f;
        }
        lastOffset = xOffset;
    }
    /**
     * Key events change no state and are always reported as handled.
     */
    public boolean update(int keyCode, KeyEvent event) { return true; }
}
