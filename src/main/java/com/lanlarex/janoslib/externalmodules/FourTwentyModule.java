/*
 * A 4-20 mA device that adds nothing to DeviceInfo's address, kind or reads.
 */
package com.lanlarex.janoslib.externalmodules;

/**
 * A 4-20 mA module.
 */
public class FourTwentyModule extends DeviceInfo {
    public FourTwentyModule(long deviceAddress, int typeIndex) {
        super(deviceAddress, typeIndex);
    }
}
