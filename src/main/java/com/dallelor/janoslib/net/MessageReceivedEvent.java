package com.dallelor.janoslib.net;

import java.util.EventObject;

/**
 * A whole message taken from what a connection received.
 */
public class MessageReceivedEvent extends EventObject {
    private final Object _message;

    public MessageReceivedEvent(Object source, Object message) {
        super(source);
        _message = message;
    }

    public Object getMessage() {
        return _message;
    }
}
