package com.lanlarex.janoslib.externalmodules;

import java.io.IOException;

/**
 * A temperature probe: one value, the temperature.
 */
public class TempProbe extends DeviceInfo {
    public TempProbe(long deviceAddress, int typeIndex) {
        super(deviceAddress, typeIndex);
    }

    public double getTemperature() throws IOException {
        return readValues()[0];
    }
}
