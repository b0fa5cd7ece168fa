/*
 * Gathers a projector's details into one Json object under fixed lower-case keys. toString gives
 * the JSON text.
 */
package com.ralletor.pulse;

import java.util.Json;

/**
 * What is known of a projector, as one JSON object.
 */
public class ProjectorInfo {
    /**
     * getJson returns this same object, so a caller's changes to it show up here.
     */
    private final Json _json = new Json();

    /**
     * All setters go through put, so the keys they use can also be set here directly.
     */
    public void put(String key, Object value) {
        _json.put(key, value);
    }

    public void setState(String state) {
        put("state", state);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setSerialNumber(String serialNumber) {
        put("serialnumber", serialNumber);
    }

    public void setFirmwareVersion(String firmwareVersion) {
        put("firmwareversion", firmwareVersion);
    }

    public void setModelName(String modelName) {
        put("modelname", modelName);
    }

    public Json getJson() {
        return _json;
    }

    @Override
    public String toString() {
        return _json.toString();
    }
}
