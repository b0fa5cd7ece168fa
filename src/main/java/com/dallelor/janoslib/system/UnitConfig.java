/*
 * Reports the controller's host name.
 */
package com.dallelor.janoslib.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UnitConfig {
    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            // Used when the local host name can't be resolved.
            return "localhost";
        }
    }
}
