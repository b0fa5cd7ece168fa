/*
 * Polls for the booth's readings every five seconds on one daemon thread, preferring the device
 * registered as "EnvironSensor_1" for temperature and humidity and falling back to "TempProbe_1"
 * for temperature alone. The readings live in static fields that the getters return, and a status
 * report goes out only when either value changes. Until start() has run, and on any pass where
 * neither device is found, both read NO_READING.
 */
package com.valdaza.ibooth;

import com.lanlarex.janoslib.externalmodules.DeviceInfo;
import com.lanlarex.janoslib.externalmodules.EnvironSensor;
import com.lanlarex.janoslib.externalmodules.ExternalDeviceMap;
import com.lanlarex.janoslib.externalmodules.TempProbe;
import com.dallelor.janoslib.io.AppLog;

/**
 * Reads the booth's environmental sensor, or a temp probe's temperature where that is all there
 * is, every few seconds on its own daemon thread.
 */
public class BoothTemperature implements Runnable {
    /**
     * Reported while there is no reading.
     */
    public static final double NO_READING = -999;
    /**
     * Milliseconds between passes, so a change in the device shows up within about five seconds.
     */
    private static final int READ_INTERVAL = 5000;

    private static double Temperature = NO_READING;
    private static double Humidity = NO_READING;
    private static Thread THREAD = null;

    public static void start() {
        // The null check lets repeated calls start just one thread, and the device map is started
        // before the thread's first lookup.
        if (null == THREAD) {
            ExternalDeviceMap.start();
            THREAD = new Thread(new BoothTemperature());
            THREAD.setName(BoothTemperature.class.getName());
            THREAD.setDaemon(true);
            THREAD.start();
        }
    }

    public static double getTemperature() {
        return Temperature;
    }

    public static double getHumidity() {
        return Humidity;
    }

    @Override
    public void run() {
        while (true) {
            // Reset on every pass, so a device that has gone reports NO_READING instead of keeping
            // its last value.
            double temperature = NO_READING;
            double humidity = NO_READING;
            try {
                DeviceInfo device = ExternalDeviceMap.getByType("EnvironSensor_1");
                if (device instanceof EnvironSensor) {
                    temperature = ((EnvironSensor) device).getTemperature();
                    humidity = ((EnvironSensor) device).getHumidity();
                } else if ((device = ExternalDeviceMap.getByType("TempProbe_1")) instanceof TempProbe) {
                    temperature = ((TempProbe) device).getTemperature();
                }
            } catch (Exception ex) {
                AppLog.error("error reading the booth temperature", ex);
            }

            // Reporting only on a change keeps a steady reading from sending a status update every
            // five seconds.
            if (Temperature != temperature || Humidity != humidity) {
                Temperature = temperature;
                Humidity = humidity;
                IBoothMain.getInstance().reportStatus();
            }

            try {
                // An interrupt only cuts the sleep short; the loop has no exit.
                Thread.sleep(READ_INTERVAL);
            } catch (InterruptedException ex) {
                // read again at once
            }
        }
    }
}
