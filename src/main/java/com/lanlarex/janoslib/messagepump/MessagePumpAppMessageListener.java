package com.lanlarex.janoslib.messagepump;

import java.util.EventListener;
import java.util.Json;

/**
 * Receives the application messages of one command, as the JSON object that was sent.
 */
public interface MessagePumpAppMessageListener extends EventListener {
    void applicationMessageReceived(Json commandJson);
}
