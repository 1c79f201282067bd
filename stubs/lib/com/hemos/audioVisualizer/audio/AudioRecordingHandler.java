/*
 * Stand-in for com.hemos.audioVisualizer.audio.AudioRecordingHandler of the audio visualizer
 * library. Written from the app's calls (Fragment_Music): hears an AudioRecordingThread, on that
 * thread.
 */
package com.hemos.audioVisualizer.audio;

public interface AudioRecordingHandler {

    /**
     * One FFT frame of the microphone, laid out as android.media.audiofx.Visualizer.getFft gives.
     */
    void onFftDataCapture(byte[] bytes);

    /**
     * The recording was stopped by stopRecording after running without error.
     */
    void onRecordSuccess();

    /**
     * The microphone could not be started or could not be read.
     */
    void onRecordingError();
}
