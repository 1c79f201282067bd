/*
 * Stand-in for com.hemos.audioVisualizer.visualizer.VisualizerView of the audio visualizer
 * library. Written from the app's calls (Fragment_Music): draws the latest FFT frame through its
 * renderers and hands each frame to a listener; frames come from a Visualizer on a MediaPlayer's
 * session or from updateVisualizerFFT.
 */
package com.hemos.audioVisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.hemos.audioVisualizer.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {

    /**
     * Hears every captured frame, on the UI thread.
     */
    public interface AudioDataListener {
        void onWaveFormDataCapture(byte[] bytes);

        void onFFTDataCapture(byte[] bytes);
    }

    /** Bytes per captured frame, the largest size Visualizer promises to support. */
    private static final int CAPTURE_SIZE = 1024;

    private final List<Renderer> mRenderers = new ArrayList<Renderer>();
    private final Rect mRect = new Rect();
    private byte[] mFFTBytes;
    private Visualizer mVisualizer;
    private AudioDataListener mDataListener;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataListener(AudioDataListener listener) {
        mDataListener = listener;
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    /**
     * Captures the player's output: a Visualizer on its audio session delivers waveform frames to
     * the listener and FFT frames to updateVisualizerFFT. A visualizer linked before is released.
     */
    public void link(MediaPlayer player) {
        release();
        mVisualizer = new Visualizer(player.getAudioSessionId());
        mVisualizer.setCaptureSize(CAPTURE_SIZE);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (mDataListener != null) {
                    mDataListener.onWaveFormDataCapture(bytes);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                updateVisualizerFFT(bytes);
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        mVisualizer.setEnabled(true);
    }

    /**
     * Shows the frame and hands it to the listener.
     */
    public void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
        invalidate();
        if (mDataListener != null) {
            mDataListener.onFFTDataCapture(bytes);
        }
    }

    public void setVisualizerEnabled(boolean enabled) {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(enabled);
        }
    }

    /**
     * Frees the linked Visualizer, if any.
     */
    public void release() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFFTBytes == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : mRenderers) {
            renderer.render(canvas, mFFTBytes, mRect);
        }
    }
}
