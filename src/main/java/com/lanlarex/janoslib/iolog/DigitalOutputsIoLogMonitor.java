package com.lanlarex.janoslib.iolog;

import com.dallelor.system.JANOS;

import java.util.Vector;

/**
 * Watches the controller's IO log for digital output changes on its own daemon thread and hands
 * each change to the listeners.
 */
public class DigitalOutputsIoLogMonitor implements Runnable {
    private static final int POLL_INTERVAL = 50;

    private final Vector<IoLogEventListener> _listeners = new Vector<>();
    private Thread _thread = null;

    public void addIoLogEventListener(IoLogEventListener listener) {
        _listeners.add(listener);
    }

    /**
     * Repeated calls start at most one thread.
     */
    public void start() {
        if (null == _thread) {
            _thread = new Thread(this);
            _thread.setName(getClass().getName());
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    @Override
    public void run() {
        int nextEntry = 0;
        int states = 0;
        while (true) {
            for (int newStates : JANOS.getOutputLog(nextEntry)) {
                nextEntry++;
                for (IoLogEventListener listener : _listeners) {
                    listener.ioLogEventReceived(newStates, states ^ newStates);
                }
                states = newStates;
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException ex) {
                // read the log again at once
            }
        }
    }
}
