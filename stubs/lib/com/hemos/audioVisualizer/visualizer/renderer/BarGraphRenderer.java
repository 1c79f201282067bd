/*
 * Stand-in for com.hemos.audioVisualizer.visualizer.renderer.BarGraphRenderer of the audio
 * visualizer library. Written from the app's calls (Fragment_Music): one bar per FFT bin taken,
 * as tall as the bin is loud.
 */
package com.hemos.audioVisualizer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer extends Renderer {

    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    /**
     * @param divisions bars are drawn for every divisions-th byte of the frame (2 draws every bin)
     * @param paint     the paint of the bars
     * @param top       true hangs the bars from the top edge, false stands them on the bottom
     */
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        mDivisions = Math.max(2, divisions);
        mPaint = paint;
        mTop = top;
    }

    @Override
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bars = fft.length / mDivisions;
        for (int i = 0; i < bars; i++) {
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            float height = level(fft, i * mDivisions) * rect.height();
            if (mTop) {
                canvas.drawLine(x, rect.top, x, rect.top + height, mPaint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, mPaint);
            }
        }
    }
}
