/*
 * Stand-in for the controller runtime's Network: the network of this machine is always up.
 */
package com.dallelor.system;

public class Network {
    public static boolean isActive() {
        return true;
    }
}
