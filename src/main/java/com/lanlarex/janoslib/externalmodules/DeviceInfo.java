package com.lanlarex.janoslib.externalmodules;

import com.dallelor.system.JANOS;

import java.io.IOException;

/**
 * An external device on the controller's sensor bus, known by its 64-bit address, whose low byte
 * is its kind.
 */
public abstract class DeviceInfo {
    /**
     * The address as 16 upper-case hex digits.
     */
    public final String DeviceAddressString;
    protected final long _deviceAddress;
    protected final int _typeIndex;
    private int _significantDecimalPlaces = 1;
    private boolean _present = true;

    protected DeviceInfo(long deviceAddress, int typeIndex) {
        _deviceAddress = deviceAddress;
        _typeIndex = typeIndex;
        DeviceAddressString = String.format("%016X", deviceAddress);
    }

    public void setSignificantDecimalPlaces(int significantDecimalPlaces) {
        _significantDecimalPlaces = significantDecimalPlaces;
    }

    public boolean isPresent() {
        return _present;
    }

    public void setPresent(boolean present) {
        _present = present;
    }

    /**
     * The device's values, rounded to the significant decimal places.
     */
    protected double[] readValues() throws IOException {
        double[] values = JANOS.readExternalDevice(_deviceAddress);
        double scale = Math.pow(10, _significantDecimalPlaces);
        for (int i = 0; i < values.length; i++) {
            values[i] = Math.round(values[i] * scale) / scale;
        }
        return values;
    }
}
