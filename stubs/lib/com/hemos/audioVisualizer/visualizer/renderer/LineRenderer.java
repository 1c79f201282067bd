/*
 * Stand-in for com.hemos.audioVisualizer.visualizer.renderer.LineRenderer of the audio visualizer
 * library. Written from the app's calls (Fragment_Music): a line through the loudness of every FFT
 * bin, drawn with the flash paint when the frame is loud.
 */
package com.hemos.audioVisualizer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LineRenderer extends Renderer {

    /** Mean loudness, 0 to 1, above which a frame is drawn with the flash paint. */
    private static final float FLASH_LEVEL = 0.5f;

    private final Paint mPaint;
    private final Paint mFlashPaint;
    private final boolean mTop;

    /**
     * @param paint      the paint of the line
     * @param flashPaint the paint of the line for loud frames
     * @param top        true measures the loudness down from the top edge, false up from the
     *                   bottom
     */
    public LineRenderer(Paint paint, Paint flashPaint, boolean top) {
        mPaint = paint;
        mFlashPaint = flashPaint;
        mTop = top;
    }

    @Override
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        if (bins < 2) {
            return;
        }
        float[] points = new float[(bins - 1) * 4];
        float sum = 0;
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < bins; i++) {
            float level = level(fft, i * 2);
            sum += level;
            float x = rect.left + rect.width() * i / (float) (bins - 1);
            float y = mTop ? rect.top + level * rect.height() : rect.bottom - level * rect.height();
            if (i > 0) {
                points[(i - 1) * 4] = lastX;
                points[(i - 1) * 4 + 1] = lastY;
                points[(i - 1) * 4 + 2] = x;
                points[(i - 1) * 4 + 3] = y;
            }
            lastX = x;
            lastY = y;
        }
        canvas.drawLines(points, sum / bins > FLASH_LEVEL ? mFlashPaint : mPaint);
    }
}
