/*
 * Times successive frames and can throttle the render loop. Each getTimeDifferenceOptimized call
 * returns the seconds since the previous call or init, updates averageFps, then sleeps:
 * MODE_LIMIT_FPS nudges sleepTime by 1 ms per frame toward maxFps, the other mode sleeps maxFps
 * milliseconds outright. A negative maxFps disables sleeping.
 */
package com.fenvatix.blackhole3d.utils;

public class FPSCounter {

    public static final boolean MODE_SLEEP_TIME = false;
    public static final boolean MODE_LIMIT_FPS = true;

    private int sleepTime = 3;
    private long lastTimeNanos = System.nanoTime();
    public float averageFps = 60;

    public void init() {
        lastTimeNanos = System.nanoTime();
    }

    public float getTimeDifferenceOptimized(short maxFps, boolean mode) {
        long currentTimeNanos = System.nanoTime();
        float timeDifference = 1.0e-9f * (currentTimeNanos - lastTimeNanos);
        lastTimeNanos = currentTimeNanos;

        // 1 ms is added to the frame time so the division never hits zero: 0.020 s gives 1000 / 21
        // ≈ 47.6.
        float fps = 1000 / (timeDifference * 1000 + 1);

        if (timeDifference > (1.0f / 75.0f)) { // only frames slower than 75 fps are averaged
            averageFps = averageFps * .95f + (1.0f / timeDifference) * .05f;
        }

        if (maxFps >= 0) {
            if (mode == MODE_LIMIT_FPS) {
                if (fps >= maxFps) {
                    sleepTime++;
                } else if (sleepTime > 1) {
                    sleepTime--;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(maxFps);
                } catch (InterruptedException e) {
                }
            }
        }
        return timeDifference;
    }
}
