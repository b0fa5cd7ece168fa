/*
 * Starts one daemon thread that blocks on the controller's message pump. It passes each message to
 * every registered handler, and each handler filters by type itself. The loop ends when the pump
 * returns null or throws.
 */
package com.lanlarex.janoslib.messagepump;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;

import java.util.Vector;

/**
 * Reads the controller's message pump on its own daemon thread and hands every message to the
 * listeners.
 */
public class MessagePumpEngine implements Runnable {
    /**
     * Static, so every caller shares one handler list. Handlers registered before start see the
     * first message.
     */
    private static final Vector<MessagePumpAppHandler> LISTENERS = new Vector<>();
    private static Thread THREAD = null;

    public static void addListener(MessagePumpAppHandler listener) {
        LISTENERS.add(listener);
    }

    /**
     * Repeated calls start at most one thread.
     */
    public static synchronized void start() {
        // THREAD is never cleared, so once the loop ends, later calls to start do nothing.
        if (null == THREAD) {
            THREAD = new Thread(new MessagePumpEngine());
            THREAD.setName(MessagePumpEngine.class.getName());
            THREAD.setDaemon(true);
            THREAD.start();
        }
    }

    public static void postMessage(SystemMsg message) {
        MessagePump.postMessage(message);
    }

    @Override
    public void run() {
        try {
            SystemMsg message;
            // A null message means the pump has closed. The exception thrown by a failed read is
            // logged below.
            while (null != (message = MessagePump.getMessage())) {
                for (MessagePumpAppHandler listener : LISTENERS) {
                    // The handlers run on this thread one after another, so a slow handler holds
                    // up every later message.
                    listener.messageReceived(message);
                }
            }
            AppLog.info("message pump closed");
        } catch (Exception ex) {
            AppLog.error("error reading the message pump", ex);
        }
    }
}
