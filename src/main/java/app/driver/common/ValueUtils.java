/*
 * Each write method stores its value most significant byte first at offset and fills exactly 1, 2,
 * 4 or 8 bytes, so the caller must leave that many bytes free from offset. The boxed readers turn
 * null into zero.
 */
package app.driver.common;

import est.driver.common.FormatUtils;

/**
 * Null-safe unboxing, number text, and big-endian writes into byte blobs (track and report files).
 */
public class ValueUtils {

    public static int intOrZero(Integer value) {
        return value == null ? 0 : value;
    }

    public static long longOrZero(Long value) {
        return value == null ? 0L : value;
    }

    public static String formatFloat(float value) {
        return FormatUtils.formatFloat(value);
    }

    public static void writeByte(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
    }

    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeInt(byte[] data, int offset, int value) {
        // Byte i takes the value shifted down by 24 - 8i bits, so 0x01020304 is stored as 01 02 03
        // 04.
        for (int i = 0; i < 4; i++)
            data[offset + i] = (byte) (value >> (24 - 8 * i));
    }

    public static void writeLong(byte[] data, int offset, long value) {
        for (int i = 0; i < 8; i++)
            data[offset + i] = (byte) (value >> (56 - 8 * i));
    }

    public static void writeFloat(byte[] data, int offset, float value) {
        // The float's IEEE 754 bit pattern is written as an int, so it takes four bytes.
        writeInt(data, offset, Float.floatToIntBits(value));
    }
}
