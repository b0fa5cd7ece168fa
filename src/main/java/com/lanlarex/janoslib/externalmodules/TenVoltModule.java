/*
 * A 0-10 V device that adds nothing to DeviceInfo's address, kind or reads.
 */
package com.lanlarex.janoslib.externalmodules;

/**
 * A 0-10 V module.
 */
public class TenVoltModule extends DeviceInfo {
    public TenVoltModule(long deviceAddress, int typeIndex) {
        super(deviceAddress, typeIndex);
    }
}
