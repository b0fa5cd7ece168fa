package com.dallelor.janoslib.logger;

/**
 * How a log file is kept within its size.
 */
public enum LogTypes {
    /** drops just enough of the oldest lines for the new write */
    Rolling,
    /** moves the full file to a .bak file and starts a new one */
    SingleBak,
    /** moves the full file to a backup named by the date and starts a new one */
    FlashBakDate,
    /** drops the older half of the file */
    HalfBak
}
