/*
 * Keeps a process-wide map of external devices, keyed by their uppercase hex address, built from
 * the JANOS registry. A daemon thread started by start() calls update every ten seconds; each pass
 * reads the configured device order and the present list, builds a device object for each newly
 * seen present address and re-marks a known one as present. getByType blocks callers until the
 * first pass has finished, then resolves a type name to an address through the registry and
 * returns the mapped device. Devices missing from the present list are left in the map unchanged.
 */
package com.lanlarex.janoslib.externalmodules;

import com.dallelor.system.JANOS;

import java.util.Enumeration;
import java.util.Hashtable;

public class ExternalDeviceMap {
    /**
     * Keys are uppercase address strings, matching the uppercased registry values used for
     * lookups.
     */
    private static final Hashtable<String, DeviceInfo> DEVICE_MAP_BY_ADDRESS = new Hashtable<>();
    private static Thread THREAD = null;
    /**
     * Set once, after the first update pass, and used with wait/notifyAll on the map to release
     * callers of getByType.
     */
    private static boolean Initialized = false;
    
    //<editor-fold defaultstate="collapsed" desc="// private constructor">
    private ExternalDeviceMap() {}
    //</editor-fold>
    
    public static Enumeration<DeviceInfo> elements() {
        return DEVICE_MAP_BY_ADDRESS.elements();
    }
    
    /**
     * If the waiting thread is interrupted, it stops waiting and carries on with the lookup even
     * though the map may still be empty.
     */
    public static DeviceInfo getByType(String deviceTypeString) {
        if (!Initialized) {
            synchronized (DEVICE_MAP_BY_ADDRESS) {
                try {
                    while (!Initialized) {
                        DEVICE_MAP_BY_ADDRESS.wait();
                    }
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
        }
        System.out.println("deviceTypeString: " + deviceTypeString);
        String deviceTypeAddressKey = String.format("externals/deviceorder/%s", deviceTypeString);
        String deviceAddressString = JANOS.getRegistryString(deviceTypeAddressKey, "").toUpperCase();
        
        System.out.println(String.format("ExternalDeviceMap.getByType(%s): %s", deviceTypeString, deviceAddressString));
        
        // Returns null when the type has no registry entry or its address has not been seen
        // present yet.
        return DEVICE_MAP_BY_ADDRESS.get(deviceAddressString);
    }
    
    public static void update() {
        String presentDevicesString = JANOS.getRegistryString("externals/$present", "");
        String[] deviceTypes = JANOS.getRegistryList("externals/deviceorder");

        for (String deviceType : deviceTypes) {
            String deviceTypeAddressKey = String.format("externals/deviceorder/%s", deviceType);
            String deviceAddressString = JANOS.getRegistryString(deviceTypeAddressKey, "").toUpperCase();
            // Presence is a plain substring search in the present list, so an empty address string
            // always counts as present.
            boolean devicePresent = (-1 != presentDevicesString.indexOf(deviceAddressString));

            System.out.printf("%s = %s %s\n", deviceType, deviceAddressString, devicePresent ? "present" : "not present");

            /*
             * String to Long conversion
             */
            int len = deviceAddressString.length();
            // An entry with no address, or one of 8 hex digits or fewer, names no device and is
            // skipped, so it can't end the pass.
            if (len <= 8) {
                continue;
            }
            // The address is parsed in two halves because 16 hex digits can exceed the signed
            // range of a single parseLong. For example, "1A00000000000010" gives 0x1A << 32 plus
            // 0x10.
            long deviceAddress = Long.parseLong(deviceAddressString.substring(0, len - 8), 16);
            deviceAddress <<= 32;
            deviceAddress += Long.parseLong(deviceAddressString.substring(len - 8), 16);

            DeviceInfo device = null;

            if (devicePresent) {
                if (!DEVICE_MAP_BY_ADDRESS.containsKey(deviceAddressString)) {
                    // The number after the first underscore in the type name is the index; with no
                    // underscore, indexOf gives -1 and the whole name is parsed.
                    int typeIndex = Integer.parseInt(deviceType.substring(deviceType.indexOf("_") + 1));
                    // The low byte of the address selects the class; for example, an address
                    // ending in 10 gives 0x10 = 16, which makes a TempProbe.
                    int type = (int) (deviceAddress & 0x0FF);

                    if (16 == type || 40 == type) {
                        device = new TempProbe(deviceAddress, typeIndex);
                    } else if (126 == type) {
                        device = new EnvironSensor(deviceAddress, typeIndex);
                    } else if (253 == type) {
                        device = new TenVoltModule(deviceAddress, typeIndex);
                    } else if (254 == type) {
                        device = new FourTwentyModule(deviceAddress, typeIndex);
                    } else {
                        device = new UnknownDevice(deviceAddress, typeIndex);
                    }

                    device.setSignificantDecimalPlaces(2);

                    System.out.println(String.format("add %s as %s", device.DeviceAddressString, device.getClass().getName()));
                } else {
                    // A known device is reused rather than rebuilt, so the state it holds survives
                    // across passes.
                    device = DEVICE_MAP_BY_ADDRESS.get(deviceAddressString);

                    if (!device.isPresent()) {
                        System.out.println(String.format("reactivate %s", device.DeviceAddressString));
                        device.setPresent(true);
                    }
                }

                DEVICE_MAP_BY_ADDRESS.put(deviceAddressString, device);
            }
        }

        // Only the first completed pass sets the flag and wakes the waiting callers; later passes
        // skip this block.
        if (!Initialized) {
            synchronized (DEVICE_MAP_BY_ADDRESS) {
                Initialized = true;
                DEVICE_MAP_BY_ADDRESS.notifyAll();
            }
        }
    }
    
    public static void start() {
        // Only the first call creates the polling thread; later calls do nothing while THREAD is
        // set.
        if (null == THREAD) {
            THREAD = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            update();
                            // An interruption only prints a trace and the loop resumes, so the
                            // thread never ends on its own.
                            Thread.sleep(10000);                            
                        } catch (InterruptedException ex) {
                            ex.printStackTrace(System.err);
                        }
                    }
                }
            });

            THREAD.setName(ExternalDeviceMap.class.getName());
            // As a daemon, the polling thread does not keep the JVM alive at shutdown.
            THREAD.setDaemon(true);
            THREAD.start();
        }
    }    
}
