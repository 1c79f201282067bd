/*
 * Stand-in for com.hemos.audioVisualizer.visualizer.renderer.Renderer of the audio visualizer
 * library. Written from the app's calls (Fragment_Music adds renderers to a VisualizerView): draws
 * one FFT frame, in Visualizer.getFft's layout, into a rectangle.
 */
package com.hemos.audioVisualizer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class Renderer {

    public abstract void render(Canvas canvas, byte[] fft, Rect rect);

    /**
     * The loudness of the bin whose real part is at index (its imaginary part follows), from 0 to
     * 1: its magnitude in decibels over the 42 dB of a full-scale byte.
     */
    static float level(byte[] fft, int index) {
        double magnitude = Math.hypot(fft[index], fft[index + 1]);
        if (magnitude < 1) {
            return 0;
        }
        return (float) Math.min(1, 20 * Math.log10(magnitude) / 42);
    }
}
