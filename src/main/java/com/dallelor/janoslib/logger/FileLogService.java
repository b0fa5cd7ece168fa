package com.dallelor.janoslib.logger;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds every open file log by its lower-cased path, and flushes each of them every second on a
 * daemon thread, so entries reach the file once their flush deadline has passed.
 */
public class FileLogService implements Runnable {
    public static final Hashtable<String, Logger> LOGS_CACHE = new Hashtable<>();

    static {
        Thread thread = new Thread(new FileLogService());
        thread.setName(FileLogService.class.getName());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
                for (Logger logger : new ArrayList<>(LOGS_CACHE.values())) {
                    logger.flush();
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }
        }
    }
}
