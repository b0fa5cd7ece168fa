package com.dallelor.janoslib.system;

import com.dallelor.janoslib.io.AppLog;

/**
 * The running application's identity, taken from its AssemblyBase.
 */
public class Application {
    /**
     * Building the AssemblyBase subclass has run its static block, so its name is set from here on.
     */
    public static void init(AssemblyBase assembly) {
        AppLog.info(String.format("%s started", getAppName()));
    }

    public static String getAppName() {
        return AssemblyBase.NAME;
    }

    /**
     * True when there is no console to echo log entries to.
     */
    public static boolean isBackground() {
        return null == System.console();
    }
}
