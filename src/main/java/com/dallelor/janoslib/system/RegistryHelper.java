package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

/**
 * Typed reads of the controller registry. Each returns the default when the key is absent or its
 * value is not of the default's type.
 */
public class RegistryHelper {
    public static String getRegistryKey(String key, String defaultValue) {
        return JANOS.getRegistryString(key, defaultValue);
    }

    public static int getRegistryKey(String key, int defaultValue) {
        try {
            return Integer.parseInt(JANOS.getRegistryString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static double getRegistryKey(String key, double defaultValue) {
        try {
            return Double.parseDouble(JANOS.getRegistryString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
