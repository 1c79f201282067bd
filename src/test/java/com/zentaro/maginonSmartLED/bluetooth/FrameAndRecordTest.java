/*
 * Checks BluetoothLeService's 10-byte frame builders against literal arrays and parses them back
 * into LightFind, then checks ParseUUID's service lists from hand-built advertisement records. No
 * activity is started; each test works on byte arrays alone.
 */
package com.zentaro.maginonSmartLED.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.zentaro.maginonSmartLED.control.event.LightFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

/** The bulb's 10-byte frame both ways, and the service lists of an advertisement. */
@RunWith(RobolectricTestRunner.class)
public class FrameAndRecordTest {
    private static final String ADDRESS = "C4:BE:84:00:00:01";

    @Test
    public void colourFrameCarriesRgbAndOnOffBothWays() {
        int color = Color.rgb(200, 100, 50);
        byte[] on = BluetoothLeService.colorFrame(color, true);
        // Arrays.toString prints bytes signed, so values above 127 appear negative.
        assertEquals("[1, 100, 0, 0, 1, 50, 1, -56, 0, 0]", Arrays.toString(on));
        LightFind read = BluetoothLeService.parseFrame(ADDRESS, on);
        assertEquals(ADDRESS, read.address);
        assertEquals(color, read.color);
        assertTrue(read.isTurn);
        assertFalse(read.isInColdWarm);

        // An off frame still carries the colour, so parsing gives the same color with isTurn
        // false.
        read = BluetoothLeService.parseFrame(ADDRESS, BluetoothLeService.colorFrame(color, false));
        assertEquals(color, read.color);
        assertFalse(read.isTurn);
    }

    @Test
    public void coldWarmFrameIsOnInItsModeAndShortFramesAreRefused() {
        byte[] frame = BluetoothLeService.coldWarmFrame(30, 220);
        assertEquals("[0, 0, 1, 30, 0, 0, 0, 0, 1, -36]", Arrays.toString(frame));
        LightFind read = BluetoothLeService.parseFrame(ADDRESS, frame);
        assertTrue(read.isInColdWarm);
        assertTrue(read.isTurn);
        assertEquals(30, read.cold);
        assertEquals(220, read.warm);

        // Both a 9-byte copy and null parse to null, so a frame needs all 10 bytes.
        assertNull(BluetoothLeService.parseFrame(ADDRESS, Arrays.copyOf(frame, 9)));
        assertNull(BluetoothLeService.parseFrame(ADDRESS, null));
    }

    @Test
    public void sixteenBitListsAreReadUpToTheZeroLengthEnd() {
        // Each structure is a length byte counting its type byte and data; 16-bit ids, stored low
        // byte first, expand into the Bluetooth base UUID, and a zero length stops parsing, so the
        // trailing 0x03 list is ignored.
        byte[] record = {
                2, 0x01, 0x06,                         // flags: skipped
                4, (byte) 0xff, 0x12, 0x34, 0x56,      // manufacturer data: skipped
                5, 0x03, 0x02, (byte) 0xcc, 0x0a, 0x18, // 16-bit list: cc02 and 180a
                0,                                     // end: the rest is padding
                3, 0x03, 0x0d, 0x18};
        assertEquals(Arrays.asList(BluetoothLeService.UUID_SCAN_EBOYLIGHT_CHAR_else,
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")), ParseUUID.parseUUIDs(record));
    }

    @Test
    public void hundredTwentyEightBitListIsReadLittleEndian() {
        // A length-17 type-0x07 structure (type byte plus 16 UUID bytes), then a length-3
        // type-0x02 one; with no zero length byte, parsing runs to the array's end.
        byte[] record = new byte[2 + 16 + 4];
        record[0] = 17;
        record[1] = 0x07;
        // ffffcc02-0000-1000-8000-00805f9b34fb, least significant byte first.
        byte[] uuid = {(byte) 0xfb, 0x34, (byte) 0x9b, 0x5f, (byte) 0x80, 0, 0, (byte) 0x80,
                0, 0x10, 0, 0, 0x02, (byte) 0xcc, (byte) 0xff, (byte) 0xff};
        System.arraycopy(uuid, 0, record, 2, 16);
        record[18] = 3;
        record[19] = 0x02;
        record[20] = 0x0f;
        record[21] = 0x18;
        assertEquals(Arrays.asList(BluetoothLeService.UUID_SCAN_EBOYLIGHT_CHAR,
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")), ParseUUID.parseUUIDs(record));
    }
}
