package com.dallelor.janoslib.io;

import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

/**
 * The application's own log, /<app name>.log. It is opened at the first entry, after the
 * application has its name.
 */
public class AppLog {
    private static final Logger LOG = FileLog.getLog(new LogOptions(String.format("/%s.log", Application.getAppName())));

    public static void info(String s) {
        LOG.info(s);
    }

    public static void error(String s) {
        LOG.error(s);
    }

    public static void error(Throwable ex) {
        LOG.error(ex);
    }

    public static void error(String s, Throwable ex) {
        LOG.error(s, ex);
    }
}
