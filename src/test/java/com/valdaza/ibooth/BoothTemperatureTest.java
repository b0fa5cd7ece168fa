package com.valdaza.ibooth;

import static org.junit.Assert.assertEquals;

import com.dallelor.system.JANOS;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class BoothTemperatureTest {
    private static final String PROBE = "0000000000ABCD10";
    private static final String SENSOR = "0000000000ABCD7E";

    private static void set(String key, String value) {
        JANOS.setRegistryString(key, value);
    }

    /** Waits up to 15 s for the given readings, then checks them. */
    private static void expect(double temperature, double humidity) throws InterruptedException {
        for (int i = 0; i < 150 && (BoothTemperature.getTemperature() != temperature
                || BoothTemperature.getHumidity() != humidity); i++) {
            Thread.sleep(100);
        }
        assertEquals(temperature, BoothTemperature.getTemperature(), 0);
        assertEquals(humidity, BoothTemperature.getHumidity(), 0);
    }

    @Test(timeout = 60000)
    public void readsTheSensorThenTheProbeThenNothing() throws Exception {
        File registry = File.createTempFile("registry", ".txt");
        registry.deleteOnExit();
        System.setProperty("janos.registry", registry.getPath());
        set("externals/$present", PROBE + "," + SENSOR);
        // an entry with too short an address is passed over
        set("externals/deviceorder/Broken_1", "ABCD");
        set("externals/deviceorder/TempProbe_1", PROBE);
        set("externals/deviceorder/EnvironSensor_1", SENSOR.toLowerCase());
        set("externals/" + PROBE, "19.125");
        set("externals/" + SENSOR, "21.456,40.1");
        BoothTemperature.start();
        // the environmental sensor comes first, rounded to 2 places
        expect(21.46, 40.1);

        // a new reading is picked up while running
        set("externals/" + SENSOR, "23.004,55.555");
        expect(23.0, 55.56);

        // the environmental sensor gone from the registry: the temp probe alone
        Files.writeString(registry.toPath(), "externals/$present=" + PROBE
                + "\nexternals/deviceorder/TempProbe_1=" + PROBE
                + "\nexternals/" + PROBE + "=19.125\n");
        expect(19.13, BoothTemperature.NO_READING);

        // no external device at all
        Files.writeString(registry.toPath(), "");
        expect(BoothTemperature.NO_READING, BoothTemperature.NO_READING);
    }
}
