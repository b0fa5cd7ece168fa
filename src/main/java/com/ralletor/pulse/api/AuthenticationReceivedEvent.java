/*
 * An event with only a source, marking a Pulse API connection's authentication.
 */
package com.ralletor.pulse.api;

import java.util.EventObject;

public class AuthenticationReceivedEvent extends EventObject {
    public AuthenticationReceivedEvent(Object source) {
        super(source);
    }
}
