package com.lanlarex.janoslib.externalmodules;

/**
 * A device of a kind not known here.
 */
public class UnknownDevice extends DeviceInfo {
    public UnknownDevice(long deviceAddress, int typeIndex) {
        super(deviceAddress, typeIndex);
    }
}
