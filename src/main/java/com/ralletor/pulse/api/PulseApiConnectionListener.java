package com.ralletor.pulse.api;

import com.dallelor.janoslib.net.TcpConnectionListener;

/**
 * Hears a Pulse API connection: the TCP connection's events, and its authentication.
 */
public interface PulseApiConnectionListener extends TcpConnectionListener {
    void authenticationReceived(AuthenticationReceivedEvent evt);
}
