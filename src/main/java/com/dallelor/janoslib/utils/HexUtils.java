/*
 * Turns a byte range into upper-case hex, two digits per byte.
 */
package com.dallelor.janoslib.utils;

/**
 * Bytes as hex text for log lines.
 */
public class HexUtils {
    /**
     * "FE 00 21 42 63 FF"
     */
    public static String hexDump(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // %02X prints a byte as unsigned, so -2 gives FE. Only the first byte has no leading
            // space.
            sb.append(String.format(i == offset ? "%02X" : " %02X", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * "FE00214263FF"
     */
    public static String bytesToHex(byte[] bytes) {
        // An empty array gives an empty string.
        return hexDump(bytes, 0, bytes.length).replace(" ", "");
    }
}
