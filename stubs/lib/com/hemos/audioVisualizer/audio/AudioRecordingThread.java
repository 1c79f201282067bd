/*
 * Stand-in for com.hemos.audioVisualizer.audio.AudioRecordingThread of the audio visualizer
 * library. Written from the app's calls (Fragment_Music): reads the microphone until stopped and
 * hands each block of samples, turned into an FFT frame, to the handler.
 */
package com.hemos.audioVisualizer.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordingThread extends Thread {

    private static final int SAMPLE_RATE = 44100;
    /** Samples per FFT frame; a frame holds as many bytes. */
    private static final int FFT_SIZE = 1024;

    private final AudioRecordingHandler handler;
    private volatile boolean isRecording = true;

    public AudioRecordingThread(AudioRecordingHandler handler) {
        this.handler = handler;
    }

    /**
     * Ends the recording after the block being read; the thread then releases the microphone.
     */
    public void stopRecording() {
        isRecording = false;
    }

    @Override
    public void run() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FFT_SIZE * 2);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            handler.onRecordingError();
            return;
        }
        boolean failed = record.getState() != AudioRecord.STATE_INITIALIZED;
        if (!failed) {
            try {
                record.startRecording();
                failed = record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
            } catch (IllegalStateException e) {
                failed = true;
            }
        }
        short[] samples = new short[FFT_SIZE];
        while (!failed && isRecording) {
            int read = 0;
            while (read < FFT_SIZE && isRecording) {
                int n = record.read(samples, read, FFT_SIZE - read);
                if (n < 0) {
                    failed = true;
                    break;
                }
                read += n;
            }
            if (read == FFT_SIZE) {
                handler.onFftDataCapture(toFft(samples));
            }
        }
        if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
        record.release();
        if (failed) {
            handler.onRecordingError();
        } else {
            handler.onRecordSuccess();
        }
    }

    /**
     * The spectrum of 16-bit samples in Visualizer.getFft's layout: [0] the real part at 0 Hz, [1]
     * the real part at half the sample rate, then real and imaginary parts of each bin between.
     * Samples are taken at 8-bit scale and each part is scaled by 2/n, so a full-scale sine
     * gives a magnitude of about 128; parts are clipped to a byte.
     */
    private static byte[] toFft(short[] samples) {
        int n = samples.length;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = samples[i] / 256.0;
        }
        fft(re, im);
        byte[] bytes = new byte[n];
        bytes[0] = toByte(re[0] * 2 / n);
        bytes[1] = toByte(re[n / 2] * 2 / n);
        for (int k = 1; k < n / 2; k++) {
            bytes[2 * k] = toByte(re[k] * 2 / n);
            bytes[2 * k + 1] = toByte(im[k] * 2 / n);
        }
        return bytes;
    }

    private static byte toByte(double value) {
        return (byte) Math.max(-128, Math.min(127, Math.round(value)));
    }

    /**
     * In-place iterative radix-2 FFT; the length must be a power of two.
     */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wRe = Math.cos(angle);
            double wIm = Math.sin(angle);
            for (int start = 0; start < n; start += len) {
                double cRe = 1;
                double cIm = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = start + k;
                    int b = a + len / 2;
                    double xRe = re[b] * cRe - im[b] * cIm;
                    double xIm = re[b] * cIm + im[b] * cRe;
                    re[b] = re[a] - xRe;
                    im[b] = im[a] - xIm;
                    re[a] += xRe;
                    im[a] += xIm;
                    double t = cRe * wRe - cIm * wIm;
                    cIm = cRe * wIm + cIm * wRe;
                    cRe = t;
                }
            }
        }
    }
}
