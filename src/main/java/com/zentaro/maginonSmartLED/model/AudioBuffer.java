/*
 * Holds a byte array in a final field, keeping the caller's array rather than a copy.
 */
package com.zentaro.maginonSmartLED.model;

public class AudioBuffer {
    public final byte[] bytes;

    public AudioBuffer(byte[] mBytes) {
        bytes = mBytes;
    }
}
