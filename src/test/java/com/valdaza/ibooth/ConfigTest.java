/*
 * Checks Config against a registry kept in a temporary file. It covers the defaults on an empty
 * registry, the fallback to those defaults when a stored value is not a number, and setters
 * written as properties under the "AppData/ibooth/" keys. The file is deleted before each test, so
 * every test starts from an empty registry.
 */
package com.valdaza.ibooth;

import com.dallelor.system.JANOS;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConfigTest {
    private static File Registry;

    @BeforeClass
    public static void freshController() throws Exception {
        Registry = File.createTempFile("registry", ".txt");
        System.setProperty("janos.registry", Registry.getPath());
        new AssemblyInfo();
    }

    @Before
    public void emptyRegistry() {
        // A setter writes the file again afterwards, as the second test shows when it reads the
        // file back.
        Registry.delete();
    }

    @Test
    public void gettersGiveTheirDefaultsOnAFreshControllerAndForANonNumber() {
        assertEquals(-1, Config.getAuditoriumNumber());
        assertEquals(1, Config.getLightingStartChannel());
        assertEquals(500, Config.getLightingPulseDuration());
        assertEquals("none", Config.getSoundProcessorType());
        assertEquals("0.0.0.0", Config.getProjectorIpAddress());
        assertEquals(9900, Config.getAsciiCommandServerPort());
        assertEquals("255.255.255.255", Config.getQueryAllAddress());
        assertEquals(0.3, Config.getVolumeStepSize(), 0);

        // Neither "three" nor the empty string parses as a number, so the getters below give the
        // defaults 1 and 0.3.
        JANOS.setRegistryString("AppData/ibooth/LightingStartChannel", "three");
        JANOS.setRegistryString("AppData/ibooth/VolumeStepSize", "");
        assertEquals(1, Config.getLightingStartChannel());
        assertEquals(0.3, Config.getVolumeStepSize(), 0);
    }

    @Test
    public void settersAreKeptInTheRegistryFile() throws Exception {
        Config.setAuditoriumNumber(7);
        Config.setProjectorType("Barco DP4K-BLP");
        Config.setMediaBlockIpAddress("127.0.0.1");
        Properties stored = new Properties();
        // Loading the file with Properties shows that the registry is stored as key=value lines
        // keyed by the full "AppData/ibooth/" path.
        try (Reader reader = new FileReader(Registry)) {
            stored.load(reader);
        }
        assertEquals("7", stored.getProperty("AppData/ibooth/AuditoriumNumber"));
        assertEquals("Barco DP4K-BLP", stored.getProperty("AppData/ibooth/ProjectorType"));
        assertEquals("127.0.0.1", stored.getProperty("AppData/ibooth/MediaBlockIpAddress"));
        // The getter reads the stored string "7" back as the number 7.
        assertEquals(7, Config.getAuditoriumNumber());
    }
}
