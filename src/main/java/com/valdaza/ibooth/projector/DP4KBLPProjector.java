/*
 * Controls a projector with a framed binary protocol over TCP port 43728. sendCommand wraps a
 * command and optional data as 0xFE, 0x00, command, data, checksum, 0xFF. The mode methods send a
 * macro write followed by a shutter open, or just a shutter close. bytesReceived splits incoming
 * bytes into frames on the start and stop markers. processMessage handles replies to the
 * read-macro command, stores the macro name as the show type and asks IBoothMain to report status
 * when it changes.
 */
package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.IBoothMain;
import com.lanlarex.janoslib.net.TCPConnection;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.TcpConnectionListener;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EventObject;

/**
 * connection to a projector.<br>
 * <p>
 * configuration parameters:<br>
 * projector-ip = {ip address}<br>
 */
public class DP4KBLPProjector extends ProjectorConnection
  implements TcpConnectionListener {
    private static final String NAME = "DP4K-BLP";
    private static final int PORT = 43728 ;
    
    /**
     * Stored as int after a byte cast, so START_BYTE is -2 and STOP_BYTE is -1. That matches
     * received bytes, which are signed too, and write() still sends 0xFE and 0xFF from the low 8
     * bits.
     */
    private static final int START_BYTE = (byte) 0xfe ;
    private static final int STOP_BYTE = (byte) 0xff ;
    private static final byte[] READ_MACRO = new byte[] { (byte)0xe8, 0x01 } ;
    private static final byte[] WRITE_MACRO = new byte[] { (byte)0xe8, (byte)0x81 } ;
    private static final byte[] SHUTTER_CLOSE = new byte[] { 0x23, 0x42, 0x00 } ;
    private static final byte[] SHUTTER_OPEN = new byte[] { 0x22, 0x42, 0x00 } ;
    private static final byte[] SHUTTER_READ = new byte[] { 0x21, 0x42 } ;

    private final TCPConnection _tcpConnection = new TCPConnection() ;
    private final ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream() ;
    /**
     * Holds the frame being received; as a field it persists between calls, so a frame split
     * across two reads is joined.
     */
    private final ByteArrayOutputStream _incommingByteArrayOutputStream = new ByteArrayOutputStream() ;

    public DP4KBLPProjector() {
        try {
            _log.info("Projector is " + NAME);
            String hostAddressString = Config.getProjectorIpAddress();
            _log.info("Projector Host is: " + hostAddressString);

            _tcpConnection.setLog(_log);
            _tcpConnection.setHostInformation(hostAddressString, PORT) ;
            _tcpConnection.addConnectionListener(this);
            // Only one connect attempt is made here; a failure is logged and the object is kept.
            _tcpConnection.connect();
        }
        catch (Throwable ex) {
            String connectionInfo = String.format("%s (%s:%d)",
                NAME, Config.getProjectorIpAddress(), PORT);
            _log.error("unable to connect to " + connectionInfo, ex) ;
        }
    }

    @Override
    public void readLastMacro() {
        try {
            sendCommand(READ_MACRO, null) ;
        }
        catch(IOException ex) {
            _log.error("error reading last macro", ex) ;
        }
    }

    @Override
    public void readShutter() {
        try {
            sendCommand(SHUTTER_READ, null) ;
        }
        catch(IOException ex) {
            _log.error("error reading shutter", ex) ;
        }
    }

    @Override
    public void mediaBlock() {
        _log.info("set projector mode: media-block");
        try {
            sendCommand(WRITE_MACRO, "MEDIA_PLAYER_SCOPE\0".getBytes()) ;
            sendCommand(SHUTTER_OPEN, null) ;
        }
        catch(IOException ex) {
            _log.error("error setting media block state", ex) ;
        }
    }

    @Override
    public void event() {
        _log.info("set projector mode: event");
        try {
            sendCommand(WRITE_MACRO, "HDMI_A\0".getBytes()) ;
            sendCommand(SHUTTER_OPEN, null) ;
        }
        catch(IOException ex) {
            _log.error("error setting event state", ex) ;
        }
    }

    @Override
    public void blackOut() {
        _log.info("set projector mode: black out");
        try {
            sendCommand(SHUTTER_CLOSE, null) ;
        }
        catch(IOException ex) {
            _log.error("error setting blackout state", ex) ;
        }
    }

    @Override
    public void connectionAttempt(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource() ;
        // The host is re-read from Config before each attempt, so a changed address takes effect
        // on the next try.
        connection.setHostInformation(Config.getProjectorIpAddress(), PORT) ;
        _log.info(String.format("Attempting connection to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionEstablished(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource() ;
        _log.info(String.format("Connection established to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionClosed(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource() ;
        _log.info(String.format("Connection lost from %s", connection.getConnectionInfo()));
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt) {
        try {
            _log.info(String.format("--> %d recv bytes: %s", evt.getLength(), HexUtils.hexDump(evt.getBytes(), evt.getOffset(), evt.getLength()))) ;
            // Walks only the valid window from offset to offset + length. A start byte clears the
            // buffer, a stop byte hands the buffered bytes to processMessage without the markers,
            // and any other byte is appended.
            for (int i = evt.getOffset(); i < evt.getOffset() + evt.getLength(); i++) {
                if (START_BYTE == evt.getBytes()[i]) {
                    _incommingByteArrayOutputStream.reset();
                }
                else if (STOP_BYTE == evt.getBytes()[i]) {
                    byte[] messageBytes = _incommingByteArrayOutputStream.toByteArray() ;
                    processMessage(evt.getSource(), messageBytes) ;
                }
                else {
                    _incommingByteArrayOutputStream.write(evt.getBytes()[i]);
                }
            }
        } catch (Exception ex) {
            _log.error("error processing read bytes", ex);
        }
    }
    
    private void processMessage(Object source, byte[] messageBytes) {
        TCPConnection connection = (TCPConnection) source ;
        _log.info(String.format("%s received: %s", connection.getConnectionInfo(), HexUtils.bytesToHex(messageBytes)));
        // messageBytes holds everything between the markers: the leading byte at index 0, then the
        // command at indexes 1 and 2. Only replies echoing READ_MACRO (E8 01) are handled.
        if (ArrayUtils.arrayComp(messageBytes, 1, READ_MACRO, 0, 2)) {
            _log.info("last macro");
            // The scan stops one past the first zero from index 3, so nullTermination - 4 is the
            // name length. For example, HDMI_A at indexes 3 to 8 with a zero at 9 leaves
            // nullTermination at 10 and a length of 6.
            int nullTermination = 3 ;
            while (messageBytes.length > nullTermination && 0 != messageBytes[nullTermination++]) ;
            _log.info("nullTermination: " + nullTermination);
            String lastMacro = new String(messageBytes, 3, nullTermination-4) ;
            _log.info("lastMacro: " + lastMacro);
            // Status is reported only when the name changes, so repeated reads of the same macro
            // post nothing.
            if (!_showType.equals(lastMacro)) {
                _showType = lastMacro ;
                IBoothMain.getInstance().reportStatus(); 
            }
        }
    }

    /**
     * Adds the signed byte values and takes the remainder by 256, which can be negative. write()
     * keeps only the low 8 bits, so the byte sent equals the unsigned sum mod 256. For example, 00
     * E8 01 sums to -24 + 1 = -23, which is sent as 0xE9 (232 + 1 = 233).
     */
    private int getChecksum(byte[] bytes) {
        int checksum = 0 ;
        for (int i = 0; i < bytes.length; i++) {
            checksum += bytes[i] ; 
        }
        checksum %= 256 ;
        return checksum ;
    }

    public void sendCommand(byte[] commandBytes, byte[] dataBytes) throws IOException {
        try {
            _byteArrayOutputStream.reset() ;
            // The frame body is 0x00, the command, then any data, and the checksum covers all of
            // these but not the markers. For SHUTTER_READ, 00 21 42 sums to 0x63, giving FE 00 21
            // 42 63 FF on the wire.
            _byteArrayOutputStream.write(0) ;
            _byteArrayOutputStream.write(commandBytes) ;
            if (null != dataBytes) {
                _byteArrayOutputStream.write(dataBytes) ;
            }
            byte[] bytes = _byteArrayOutputStream.toByteArray() ;
            int checksum = getChecksum(bytes) ;
            _byteArrayOutputStream.write(checksum);
            bytes = _byteArrayOutputStream.toByteArray() ;
            
            _byteArrayOutputStream.reset();
            _byteArrayOutputStream.write(START_BYTE);
            _byteArrayOutputStream.write(bytes);
            _byteArrayOutputStream.write(STOP_BYTE);
            _log.info(String.format("<-- %s send bytes: %s\\n", NAME, HexUtils.bytesToHex(_byteArrayOutputStream.toByteArray())));
            _tcpConnection.send(_byteArrayOutputStream.toByteArray());
        }
        catch(Exception ex) {
            _log.error("error sending to barco connection", ex) ;
        }
    }

    @Override
    public void connect() {
    }

}
