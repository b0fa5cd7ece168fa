/*
 * Listens on the configured ASCII command port on one daemon thread, logging each connecting
 * client and starting a new AsciiCommandClient for its socket, with this server passed in. start
 * launches the thread at most once; run accepts until the listening socket fails.
 */
package com.valdaza.ibooth;

import com.dallelor.janoslib.io.AppLog;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the ASCII command port on its own daemon thread and gives each accepted socket an
 * AsciiCommandClient of its own.
 */
class AsciiCommandServer implements Runnable {
    private Thread _thread = null;

    public void start() {
        if (null == _thread) {
            _thread = new Thread(this);
            _thread.setName(getClass().getName());
            // A daemon thread does not keep the JVM running on its own.
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    public void run() {
        int port = Config.getAsciiCommandServerPort();
        try (ServerSocket serverSocket = new ServerSocket(port)) {
            AppLog.info(String.format("ascii command server listening on port %d", port));
            while (true) {
                Socket socket = serverSocket.accept();
                AppLog.info(String.format("ascii command client from %s", socket.getRemoteSocketAddress()));
                new AsciiCommandClient(this, socket).start();
            }
        } catch (Exception ex) {
            // Any failure, at bind or at accept, ends the thread, and start will not make another
            // because _thread stays set.
            AppLog.error(String.format("error in the ascii command server on port %d", port), ex);
        }
    }
}
