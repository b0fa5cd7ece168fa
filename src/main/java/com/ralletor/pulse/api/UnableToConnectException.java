/*
 * A checked exception whose message names the host and port that could not be reached.
 */
package com.ralletor.pulse.api;

public class UnableToConnectException extends Exception {
    public UnableToConnectException(String host, int port) {
        // With host example and port 23, the message reads: unable to connect to example:23.
        super(String.format("unable to connect to %s:%d", host, port));
    }
}
