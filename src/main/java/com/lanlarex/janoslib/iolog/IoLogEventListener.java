package com.lanlarex.janoslib.iolog;

import java.util.EventListener;

/**
 * Hears each change the IO log records: the states after it, bit 0 being channel 1, and the mask
 * of the channels that changed.
 */
public interface IoLogEventListener extends EventListener {
    void ioLogEventReceived(int states, int changedMask);
}
