/*
 * Stand-in for the controller runtime's JANOS class: the registry, the digital outputs and the
 * external device readings. The controller's registry is kept here in a plain key=value text file,
 * named by the system property janos.registry (default: registry.txt in the working folder), which
 * is read again whenever it changes on disk, so settings survive a restart and can be edited by
 * hand while the program runs.
 */
package com.dallelor.system;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class JANOS {
    private static final Properties REGISTRY = new Properties();
    private static long RegistryModified = -1;
    private static int OutputStates = 0;
    /** the output states after each change, in order: the controller's IO log of the outputs */
    private static final List<Integer> OUTPUT_LOG = new ArrayList<>();
    private static final Timer PULSE_TIMER = new Timer("JANOS pulse timer", true);

    private static File registryFile() {
        return new File(System.getProperty("janos.registry", "registry.txt"));
    }

    private static Properties registry() {
        File file = registryFile();
        if (file.lastModified() != RegistryModified) {
            REGISTRY.clear();
            try (Reader reader = new FileReader(file)) {
                REGISTRY.load(reader);
            } catch (IOException ex) {
                // no registry file yet: every key is absent
            }
            RegistryModified = file.lastModified();
        }
        return REGISTRY;
    }

    public static synchronized String getRegistryString(String key, String defaultValue) {
        return registry().getProperty(key, defaultValue);
    }

    public static synchronized void setRegistryString(String key, String value) {
        registry().setProperty(key, value);
        try (Writer writer = new FileWriter(registryFile())) {
            REGISTRY.store(writer, null);
        } catch (IOException ex) {
            throw new IllegalStateException("unable to write the registry " + registryFile(), ex);
        }
        RegistryModified = registryFile().lastModified();
    }

    /**
     * The names of the keys right under the given key.
     */
    public static synchronized String[] getRegistryList(String key) {
        TreeSet<String> names = new TreeSet<>();
        String prefix = key + "/";
        for (String name : registry().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                names.add(name.substring(prefix.length()).split("/")[0]);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The outputs in mask take the given states; bit 0 is output 1.
     */
    public static synchronized void setOutputStates(int states, int mask) {
        int newStates = (OutputStates & ~mask) | (states & mask);
        if (newStates != OutputStates) {
            OutputStates = newStates;
            OUTPUT_LOG.add(newStates);
        }
    }

    /**
     * The outputs in mask take the given states, and those that changed go back after the given
     * number of milliseconds.
     */
    public static synchronized void setOutputPulsed(int states, int mask, int milliseconds) {
        final int previous = OutputStates;
        final int changed = (OutputStates ^ states) & mask;
        setOutputStates(states, mask);
        PULSE_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                setOutputStates(previous, changed);
            }
        }, milliseconds);
    }

    /**
     * The output states recorded after each change, from the given entry of the IO log on.
     */
    public static synchronized int[] getOutputLog(int firstEntry) {
        return OUTPUT_LOG.subList(Math.min(firstEntry, OUTPUT_LOG.size()), OUTPUT_LOG.size())
                .stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Reads an external device. The stand-in answers from the registry key externals/ followed by
     * the 16 hex digits of the address, holding the values separated by commas ("21.5,40").
     */
    public static synchronized double[] readExternalDevice(long address) throws IOException {
        String key = String.format("externals/%016X", address);
        String reading = getRegistryString(key, null);
        if (null == reading) {
            throw new IOException("no reading from " + key);
        }
        String[] parts = reading.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i].trim());
        }
        return values;
    }
}
