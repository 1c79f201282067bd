/*
 * Walks a Bluetooth LE advertisement payload as a chain of length-type-data records and collects
 * the service UUIDs it finds. Types 0x02/0x03 carry 16-bit UUIDs, which are widened with the
 * Bluetooth base UUID. Types 0x06/0x07 carry 128-bit UUIDs, read as little-endian 16-byte blocks.
 * Any other record is skipped by its length.
 */
package com.zentaro.maginonSmartLED.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParseUUID {
    public static List<UUID> parseUUIDs(byte[] advertisedData) {

        List<UUID> uuids = new ArrayList<UUID>();

        int offset = 0;
        // The loop runs only while at least three bytes remain, and it also stops at a zero length
        // byte.
        while (offset < (advertisedData.length - 2)) {
            // The length counts the type byte plus the data, so len - 1 data bytes follow the
            // type.
            int len = advertisedData[offset++] & 0xFF;
            if (len == 0) {
                break;
            }

            // The byte is signed, so types above 0x7F turn negative and fall to default.
            int type = advertisedData[offset++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // Example: len 5 gives four data bytes, so two UUIDs are read (len goes 5, 3,
                    // 1).
                    while (len > 1 && offset + 1 < advertisedData.length) {
                        int uuid16 = advertisedData[
                                offset++] & 0xFF;
                        // The low byte comes first, so bytes 0x0D 0x18 give 0x180D, which formats
                        // as 0000180d-0000-1000-8000-00805f9b34fb.
                        uuid16 |= ((advertisedData[offset++] & 0xFF) << 8);
                        len -= 2;
                        uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs

                    while (len >= 16) {
                        try {
                            // offset++ here plus 15 in finally moves 16 bytes per UUID; a block
                            // past the array end throws, the exception is swallowed, and the block
                            // is skipped.
                            ByteBuffer buffer = ByteBuffer.wrap(advertisedData,
                                    offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            // Read little-endian, the first eight bytes are the low half of the
                            // UUID.
                            long leastSignificantBits = buffer.getLong();
                            long mostSignificantBits = buffer.getLong();
                            uuids.add(new UUID(mostSignificantBits,
                                    leastSignificantBits));
                        } catch (IndexOutOfBoundsException e) {
                        } finally {
                            offset += 15;
                            len -= 16;
                        }
                    }

                    break;
                default:
                    // The type byte is already consumed, so only the len - 1 data bytes are
                    // skipped.
                    offset += (len - 1);
                    break;
            }
        }

        return uuids;
    }
}
