/*
 * Sends play, pause and rewind to the media block as CR LF terminated text lines over one
 * TCPConnection, and logs that connection's events. The constructor gives the connection the
 * configured address, a fixed port, the log and this object as listener, then connects. Each later
 * attempt re-reads the address through connectionAttempt. Send failures are logged and never
 * thrown, so callers of play, pause and rewind see no errors, and anything the device sends back
 * is only logged.
 */
package com.valdaza.ibooth.mediablock;

import com.valdaza.ibooth.Config;
import com.lanlarex.janoslib.net.TCPConnection;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

/*
 Text commands, one line each, ending in CR LF:

 play - play or resume the show

 pause - pause the show

 rewind N - rewind the show by N seconds
*/
public class Barco extends MediaBlockConnection implements TcpConnectionListener {
    private static final String NAME = "Barco";
    /**
     * Fixed port, paired with whatever address is configured at each attempt.
     */
    private static final int PORT = 43744;

    /**
     * Created with the field, so it exists even when the constructor's connect throws, and the
     * commands still have a connection to send on.
     */
    private final TCPConnection _tcpConnection = new TCPConnection();

    public Barco() {
        try {
            _log.info("Media Block is " + NAME);
            String hostAddressString = Config.getMediaBlockIpAddress();
            _log.info("Media Block Host is: " + hostAddressString);

            // The log, host and listener are set before connect(), so the very first attempt
            // already reaches connectionAttempt and is logged.
            _tcpConnection.setLog(_log);
            _tcpConnection.setHostInformation(hostAddressString, PORT);
            _tcpConnection.addConnectionListener(this);
            _tcpConnection.connect();
        } catch (Throwable ex) {
            String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getMediaBlockIpAddress(), PORT);
            _log.error("unable to connect to " + connectionInfo, ex);
        }
    }

    @Override
    public void play() {
        try {
            // No reply is awaited; what the device sends back appears only in bytesReceived's log.
            sendCommand("play");
        } catch (IOException ex) {
            _log.error("error sending play", ex);
        }
    }

    @Override
    public void pause() {
        try {
            sendCommand("pause");
        } catch (IOException ex) {
            _log.error("error sending pause", ex);
        }
    }

    @Override
    public void rewind(int seconds) {
        try {
            // The count goes out as given: rewind(30) sends "rewind 30" followed by CR LF.
            sendCommand(String.format("rewind %d", seconds));
        } catch (IOException ex) {
            _log.error("error sending rewind", ex);
        }
    }

    @Override
    public void connectionAttempt(EventObject evt) {
        // This object registers itself only on _tcpConnection, so the event source is always that
        // connection.
        TCPConnection connection = (TCPConnection) evt.getSource();
        // Re-read on each attempt so retries use the currently configured address.
        connection.setHostInformation(Config.getMediaBlockIpAddress(), PORT);
        _log.info(String.format("Attempting connection to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionEstablished(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        _log.info(String.format("Connection established to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionClosed(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        _log.info(String.format("Connection lost from %s", connection.getConnectionInfo()));
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt) {
        // Only the slice from the offset for the given length is decoded, using the platform's
        // default charset.
        _log.info(String.format("--> %d bytes: %s", evt.getLength(), new String(evt.getBytes(), evt.getOffset(), evt.getLength())));
    }

    /**
     * The command is logged before it is sent, so the log shows the attempt even when send()
     * throws.
     */
    private void sendCommand(String command) throws IOException {
        _log.info(String.format("<-- %s send: %s", NAME, command));
        _tcpConnection.send(String.format("%s\r\n", command).getBytes());
    }
}
