package com.dallelor.janoslib.logger;

/**
 * A logger on standard output, for when a log file can't be opened.
 */
public class SystemOutLog extends Logger {
}
