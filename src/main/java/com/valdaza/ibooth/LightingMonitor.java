package com.valdaza.ibooth;

import com.lanlarex.janoslib.iolog.IoLogEventListener;
import com.dallelor.janoslib.io.AppLog;

/**
 * Names the lighting level from the four lighting outputs that start at the configured channel:
 * the one that went on gives the level lights.set takes. The name stays after the pulse ends.
 */
public class LightingMonitor implements IoLogEventListener {
    private static final String[] LEVEL_NAMES = { "cleaning", "walk-in", "trailer", "feature" };

    private String _lightStatus = "unknown";

    @Override
    public void ioLogEventReceived(int states, int changedMask) {
        int lightingStartChannel = Config.getLightingStartChannel() - 1;
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            int outputMask = 1 << (lightingStartChannel + i);
            if (0 != (changedMask & outputMask & states) && !LEVEL_NAMES[i].equals(_lightStatus)) {
                AppLog.info(String.format("lighting changed to %s", LEVEL_NAMES[i]));
                _lightStatus = LEVEL_NAMES[i];
                IBoothMain.getInstance().reportStatus();
            }
        }
    }

    public String getLightStatus() {
        return _lightStatus;
    }
}
