/*
 * Stand-in for the controller runtime's ArrayUtils: big-endian numbers into byte arrays, copies
 * and comparisons.
 */
package com.dallelor.system;

public class ArrayUtils {
    public static void setShort(byte[] bytes, int offset, short value) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }

    public static void setInt(byte[] bytes, int offset, int value) {
        setShort(bytes, offset, (short) (value >> 16));
        setShort(bytes, offset + 2, (short) value);
    }

    public static void arraycopy(byte[] source, int sourceOffset, byte[] destination, int destinationOffset, int length) {
        System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
    }

    /**
     * True when the length bytes of a from offsetA equal those of b from offsetB; false when
     * either array is too short.
     */
    public static boolean arrayComp(byte[] a, int offsetA, byte[] b, int offsetB, int length) {
        if (a.length < offsetA + length || b.length < offsetB + length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (a[offsetA + i] != b[offsetB + i]) {
                return false;
            }
        }
        return true;
    }
}
