/*
 * Byte conversion helpers used by Gps, Gyro, Euler and Orientation. Most of them read and write
 * values least significant byte first. The read helpers fetch a byte range from a DataAccessor by
 * seeking and then filling an array.
 */
package com.melsatra.extradata;

import java.io.IOException;

public class Utils {
    /**
     * Reads bytes 0 to 7 as a little-endian long, starting from byte 7 and shifting left; for
     * example {1,0,0,0,0,0,0,0} gives 1.
     */
    public static long toLong(byte[] bytes) {
        long addr = bytes[7] & 0xFF;
        addr = addr << 8 | (bytes[6] & 0xFF);
        addr = addr << 8 | (bytes[5] & 0xFF);
        addr = addr << 8 | (bytes[4] & 0xFF);
        addr = addr << 8 | (bytes[3] & 0xFF);
        addr = addr << 8 | (bytes[2] & 0xFF);
        addr = addr << 8 | (bytes[1] & 0xFF);
        addr = addr << 8 | (bytes[0] & 0xFF);
        return addr;
    }

    /**
     * Adds each unsigned byte times 256 to the power of its index, so {0x02,0,0,0} gives 2 and
     * {0x00,0x01} gives 256.
     */
    public static int toInteger(byte[] bytes) {
        int sum = 0;
        int index = 0;
        for (byte b : bytes) {
            int i = toUnsignedInt(b);
            sum = sum + i * ((int) Math.pow(256, index));
            index++;
        }
        return sum;
    }

    public static int toInteger(byte[] bytes, int offset) {
        int addr = toUnsignedInt(bytes[offset + 0]);
        addr = addr + toUnsignedInt(bytes[offset + 1]) * 256;
        addr = addr + toUnsignedInt(bytes[offset + 2]) * 256 * 256;
        addr = addr + toUnsignedInt(bytes[offset + 3]) * 256 * 256 * 256;
        return addr;
    }

    /**
     * Same sum as toInteger(bytes), but over size bytes starting at offset, with each power
     * counted from offset.
     */
    public static int toInteger(byte[] bytes, int offset, int size) {
        int sum = 0;
        for (int i = offset; i < offset + size; i++) {
            int aK = toUnsignedInt(bytes[i]);
            sum = sum + aK * ((int) Math.pow(256, i - offset));
        }
        return sum;
    }

    private static int toUnsignedInt(byte x) {
        return ((int) x) & 0xff;
    }

    public static byte[] double2Bytes(double d) {
        long value = Double.doubleToRawLongBits(d);
        byte[] byteRet = new byte[8];
        for (int i = 0; i < 8; i++) {
            byteRet[i] = (byte) ((value >> 8 * i) & 0xff);
        }
        return byteRet;
    }

    /**
     * Each step masks off the sign extension of the byte just added before the next byte is ORed
     * in, building a little-endian 32-bit pattern from index to index + 3.
     */
    public static float byte2float(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    public static byte[] IntToByteArray(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Writes the low length bytes of n, low byte first; IntToByteArray(n) gives the same result as
     * a length of 4.
     */
    public static byte[] IntToByteArray(int n, int length) {
        byte[] array = new byte[length];
        for (int i = 0; i < length; i++) {
            array[i] = (byte) (n >> (8 * i) & 0xFF);
        }
        return array;
    }

    public static String Bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append((char) b[i]);
        }
        return sb.toString();
    }

    /**
     * Writes the most significant byte first, using the unsigned shift.
     */
    public static byte[] long2bytes(long l) {
        byte[] array = new byte[8];
        int i, shift;
        for (i = 0, shift = 56; i < 8; i++, shift -= 8) {
            array[i] = (byte) (l >>> shift);
        }
        return array;
    }

    public static double toDouble(byte[] data) {
        long l = 0;
        for (int i = 0; i < 8; i++) {
            l |= ((long) (data[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(l);
    }

    /**
     * Reads eight bytes from offset as a little-endian double; the array must reach offset + 8, or
     * an ArrayIndexOutOfBoundsException follows.
     */
    public static double toDouble(byte[] data, int offset) {
        long l = 0;
        for (int i = 0; i < 8; i++) {
            l |= ((long) (data[i + offset] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(l);
    }


    /**
     * Builds the big-endian bytes of the float bits and then reverses a copy, so the result is
     * little-endian and byte2float(float2byte(f), 0) gives back the same value.
     */
    public static byte[] float2byte(float f) {
        final int bytes = 4;
        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) (fbit >> (24 - i * 8));
        }
        int len = b.length;
        byte[] dest = new byte[len];
        System.arraycopy(b, 0, dest, 0, len);
        byte temp;
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        return dest;
    }

    /**
     * Seeks before reading, so the accessor's position moves and stays at the end of the read;
     * both readers depend on this seek-then-read order.
     */
    public static byte[] readByte(DataAccessor raf, long offset, int total) throws IOException {
        byte[] bytes = new byte[total];
        raf.seek(offset);
        raf.readFully(bytes);
        return bytes;
    }

    /**
     * new String(byte[]) decodes with the platform default charset.
     */
    public static String readString(DataAccessor raf, long offset, int total) throws IOException {
        byte[] bytes = new byte[total];
        raf.seek(offset);
        raf.readFully(bytes);
        return new String(bytes);
    }

}
