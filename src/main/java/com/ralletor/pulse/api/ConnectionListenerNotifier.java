package com.ralletor.pulse.api;

import com.dallelor.janoslib.net.BytesReceivedEvent;

import java.util.EventObject;
import java.util.Vector;

/**
 * Tells each registered listener of a connection's events, in the order they registered.
 */
public class ConnectionListenerNotifier {
    /**
     * Vector makes each add synchronized. A listener added twice is told of each event twice.
     */
    private final Vector<PulseApiConnectionListener> _listeners = new Vector<>();

    public void addConnectionListener(PulseApiConnectionListener listener) {
        _listeners.add(listener);
    }

    public void notifyConnectionAttempt(EventObject evt) {
        for (PulseApiConnectionListener listener : _listeners) {
            // A listener that throws stops the loop: later listeners miss the event and the
            // exception reaches the caller. The same holds for each notify method.
            listener.connectionAttempt(evt);
        }
    }

    public void notifyConnectionEstablished(EventObject evt) {
        for (PulseApiConnectionListener listener : _listeners) {
            listener.connectionEstablished(evt);
        }
    }

    public void notifyConnectionClosed(EventObject evt) {
        for (PulseApiConnectionListener listener : _listeners) {
            listener.connectionClosed(evt);
        }
    }

    /**
     * The event is passed on unchanged, so every listener sees the same byte array, offset and
     * length.
     */
    public void notifyBytesReceived(BytesReceivedEvent evt) {
        for (PulseApiConnectionListener listener : _listeners) {
            listener.bytesReceived(evt);
        }
    }
}
