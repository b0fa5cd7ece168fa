package com.ralletor.pulse.api;

/**
 * Thrown by a send without a connection.
 */
public class NotConnectedException extends RuntimeException {
    public NotConnectedException() {
        super("not connected");
    }
}
