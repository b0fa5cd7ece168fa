package com.dallelor.janoslib.net;

import java.util.EventListener;
import java.util.EventObject;

/**
 * What a TCP connection tells about itself; the event source is the connection.
 */
public interface TcpConnectionListener extends EventListener {
    void connectionAttempt(EventObject evt);

    void connectionEstablished(EventObject evt);

    void connectionClosed(EventObject evt);

    void bytesReceived(BytesReceivedEvent evt);
}
