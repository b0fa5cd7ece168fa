/*
 * Keeps reconnecting to a TCP device. connect starts one daemon thread that tells listeners of
 * each attempt, connects and reports every read. After a drop or failure it pauses and tries
 * again. send writes on the caller's thread to whichever socket the loop has published.
 */
package com.lanlarex.janoslib.net;

import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.logger.SystemOutLog;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.EventObject;
import java.util.Vector;

/**
 * Keeps a TCP connection to a device up on its own daemon thread. Before each try the listeners
 * hear connectionAttempt, so they can set the host again; then connectionEstablished, every read
 * as bytesReceived and connectionClosed when the link drops. A new try follows after a pause.
 */
public class TCPConnection implements Runnable {
    /**
     * Milliseconds allowed for socket.connect. A host that doesn't answer in time counts as a
     * failed try.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Milliseconds slept after every round, whether the connection failed or dropped.
     */
    private static final int RETRY_PAUSE = 5000;

    private final Vector<TcpConnectionListener> _listeners = new Vector<>();
    /**
     * Errors go to standard output until setLog replaces this logger.
     */
    private Logger _log = new SystemOutLog();
    private String _host;
    private int _port;
    /**
     * Volatile so that send, on another thread, sees the socket the loop publishes and clears.
     * Null means not connected.
     */
    private volatile Socket _socket = null;
    private Thread _thread = null;

    public void setLog(Logger log) {
        _log = log;
    }

    public void setHostInformation(String host, int port) {
        _host = host;
        _port = port;
    }

    public void addConnectionListener(TcpConnectionListener listener) {
        _listeners.add(listener);
    }

    public String getConnectionInfo() {
        return String.format("%s:%d", _host, _port);
    }

    /**
     * Returns at once; repeated calls start at most one thread.
     */
    public synchronized void connect() {
        if (null == _thread) {
            _thread = new Thread(this);
            // The thread name records host and port as they were at this call, even if they change
            // later.
            _thread.setName(getClass().getName() + " " + getConnectionInfo());
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    public void send(byte[] bytes) throws IOException {
        // Copied to a local, so the loop clearing _socket between the check and the writes can't
        // cause a null dereference. A socket closed meanwhile makes the write throw.
        Socket socket = _socket;
        if (null == socket) {
            throw new IOException("not connected to " + getConnectionInfo());
        }
        // Locking the socket keeps sends from different threads from interleaving their bytes.
        synchronized (socket) {
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        }
    }

    @Override
    public void run() {
        // One buffer serves every read, so each event's bytes are overwritten by the next read.
        byte[] buffer = new byte[1024];
        while (true) {
            // One event object serves this round's attempt, established and closed notices.
            EventObject evt = new EventObject(this);
            for (TcpConnectionListener listener : _listeners) {
                listener.connectionAttempt(evt);
            }
            try (Socket socket = new Socket()) {
                // _host and _port are read here, after connectionAttempt, so a listener can change
                // them for each try. A timeout or an unresolved host goes to the catch.
                socket.connect(new InetSocketAddress(_host, _port), CONNECT_TIMEOUT);
                // Published only after connect succeeds, so send never writes to an unconnected
                // socket.
                _socket = socket;
                for (TcpConnectionListener listener : _listeners) {
                    listener.connectionEstablished(evt);
                }
                InputStream in = socket.getInputStream();
                int bytesRead;
                // A read of -1 means the peer closed the link. A reset throws instead and ends the
                // loop through the catch.
                while (-1 != (bytesRead = in.read(buffer))) {
                    BytesReceivedEvent bytesReceivedEvent = new BytesReceivedEvent(this, buffer, 0, bytesRead);
                    for (TcpConnectionListener listener : _listeners) {
                        listener.bytesReceived(bytesReceivedEvent);
                    }
                }
            } catch (Exception ex) {
                // Only exceptions are logged. A clean close by the peer is not.
                _log.error(String.format("connection to %s failed", getConnectionInfo()), ex);
            }
            // connectionClosed follows only established rounds, so a failed connect gives an
            // attempt with no close. The try block has already closed the socket by this point.
            if (null != _socket) {
                _socket = null;
                for (TcpConnectionListener listener : _listeners) {
                    listener.connectionClosed(evt);
                }
            }
            try {
                Thread.sleep(RETRY_PAUSE);
            } catch (InterruptedException ex) {
                // try again at once
            }
        }
    }
}
