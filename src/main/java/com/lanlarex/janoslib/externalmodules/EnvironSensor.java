/*
 * Reads an environmental sensor's temperature and humidity through DeviceInfo.readValues.
 */
package com.lanlarex.janoslib.externalmodules;

import java.io.IOException;

/**
 * An environmental sensor: the temperature, then the humidity.
 */
public class EnvironSensor extends DeviceInfo {
    public EnvironSensor(long deviceAddress, int typeIndex) {
        super(deviceAddress, typeIndex);
    }

    public double getTemperature() throws IOException {
        // Each getter does a fresh device read, so the two values may come from different reads.
        return readValues()[0];
    }

    public double getHumidity() throws IOException {
        return readValues()[1];
    }
}
