package com.lanlarex.janoslib.messagepump;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.SystemMsg;

import java.util.Hashtable;
import java.util.Json;

/**
 * Takes the message pump's messages of one type, whose text is a JSON object naming its command
 * under "Message", and hands each to the listener registered for that command. Other types and
 * unknown commands are passed over.
 */
public class MessagePumpAppHandler {
    private final int _type;
    private final Hashtable<String, MessagePumpAppMessageListener> _listenersByCommand = new Hashtable<>();

    public MessagePumpAppHandler(int type) {
        _type = type;
    }

    public MessagePumpAppHandler addCommandListener(String command, MessagePumpAppMessageListener listener) {
        _listenersByCommand.put(command, listener);
        return this;
    }

    public void messageReceived(SystemMsg message) {
        if (_type != message.getType()) {
            return;
        }
        try {
            Json json = new Json(message.getText());
            String command = json.getString("Message");
            MessagePumpAppMessageListener listener = null == command ? null : _listenersByCommand.get(command);
            if (null != listener) {
                listener.applicationMessageReceived(json);
            }
        } catch (Exception ex) {
            AppLog.error(String.format("error processing message: %s", message.getText()), ex);
        }
    }
}
