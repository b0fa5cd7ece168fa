/*
 * Stand-in for the controller runtime's Debug: a hex dump on standard output.
 */
package com.dallelor.system;

public class Debug {
    public static void dump(byte[] bytes) {
        for (int line = 0; line < bytes.length; line += 16) {
            StringBuilder hex = new StringBuilder(String.format("%04X ", line));
            StringBuilder text = new StringBuilder();
            for (int i = line; i < Math.min(line + 16, bytes.length); i++) {
                hex.append(String.format(" %02X", bytes[i]));
                text.append(' ' <= bytes[i] && 127 > bytes[i] ? (char) bytes[i] : '.');
            }
            System.out.println(String.format("%-54s %s", hex, text));
        }
    }
}
