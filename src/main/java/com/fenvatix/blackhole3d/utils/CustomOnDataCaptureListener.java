/*
 * Turns FFT captures into a scale factor. One bin, chosen as a percentage position in the FFT
 * array, is read, normalised and mapped to scalar, which decays toward 1 by the damping rate when
 * the signal falls. While scalar is exactly 1, only every tenth capture is processed.
 */
package com.fenvatix.blackhole3d.utils;

import android.media.audiofx.Visualizer;

public class CustomOnDataCaptureListener implements Visualizer.OnDataCaptureListener {
    public float scalar = 1;
    private final int freqRange;
    public boolean noAudioMode;
    private byte noAudioSkipper;
    private final Settings settings;


    public CustomOnDataCaptureListener(int freqRange, Settings settings){
        this.freqRange = freqRange;
        this.noAudioMode = true;
        this.noAudioSkipper = 0;
        this.settings = settings;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {

    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // The counter cycles through 1 to 9 and back to 0, and in no-audio mode only the capture
        // that wraps it to 0 is handled.
        noAudioSkipper = (byte) (++noAudioSkipper % 10);
        if(!noAudioMode || noAudioSkipper % 10 == 0) {
            // freqRange is a percentage of the array: 50 with 1024 bytes gives index 511.
            // Multi-sampling weights the bin and its four neighbours on each side by
            // 1,2,3,6,9,6,3,2,1 (sum 33), clamping indices at both ends of the array.
            final int index = freqRange * (fft.length - 1) / 100;
            float magnitude;
            if (settings.visualizer_multi_sampling) {
                magnitude = (Math.abs(fft[Math.max(0, index - 4)]) +
                        Math.abs(fft[Math.max(0, index - 3)]) * 2 +
                        Math.abs(fft[Math.max(0, index - 2)]) * 3 +
                        Math.abs(fft[Math.max(0, index - 1)]) * 6 +
                        Math.abs(fft[index]) * 9 +
                        Math.abs(fft[Math.min(fft.length - 1, index + 1)]) * 6 +
                        Math.abs(fft[Math.min(fft.length - 1, index + 2)]) * 3 +
                        Math.abs(fft[Math.min(fft.length - 1, index + 3)]) * 2 +
                        Math.abs(fft[Math.min(fft.length - 1, index + 4)])
                ) / 33f;
            } else {
                magnitude = Math.abs(fft[index]);
            }
            final double a = settings.visualizer_amplifier;
            final double v = magnitude / 128f;
            // Example: amplifier 0 and magnitude 64 give v 0.5, and with strength 50 the new value
            // is 1.5. With damping 90 and a previous scalar of 2, the decay term is 1.9, which
            // wins.
            this.scalar = Math.max((float) Math.pow(v, 1 - a / 150) * settings.visualizer_effect_strength / 50f + 1, Math.min(settings.visualizer_damping_rate, 99.9f) / 100f * (this.scalar - 1) + 1);
            noAudioMode = this.scalar == 1;
        }
    }
}
