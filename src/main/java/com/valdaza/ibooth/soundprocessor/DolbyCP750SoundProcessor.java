/*
 * Drives a sound processor over a line-based TCP text protocol whose commands start with
 * "cp750.sys." and end with CR LF. The constructor configures the `TCPConnection`, registers this
 * object as its listener and connects. Incoming bytes are buffered and split on line feeds in
 * `bytesReceived`. `processMessage` parses mute and fader replies into the inherited `_isMuted`
 * and `_mainVolume` and calls `reportStatus` only when a value changes. Nothing is requested when
 * the link opens, so state is known only after the device sends it or `sendIsMutedRequest` and
 * `sendMainVolumeRequest` are answered.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.IBoothMain;
import com.lanlarex.janoslib.net.TCPConnection;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

public class DolbyCP750SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener {
	private static final String NAME = "DolbyCP750";
	/**
	 * The same port is used for the first connect and again on every reconnection attempt in
	 * `connectionAttempt`.
	 */
	private static final int PORT = 61408;

    private final TCPConnection _tcpConnection = new TCPConnection();
    /**
     * Keeps partial reply text between `bytesReceived` calls until a line feed completes the line.
     */
    private final StringBuffer _stringBuffer = new StringBuffer();

    /**
     * Any failure while connecting is caught and logged, so construction always completes.
     */
    public DolbyCP750SoundProcessor( ) {
        try {
        	_log.info( "Sound Processor is " + NAME );

            String hostAddressString = Config.getSoundProcessorIpAddress();
            _log.info( "Sound Processor Host is: " + hostAddressString);

            _tcpConnection.setLog( _log );
            _tcpConnection.setHostInformation( hostAddressString, PORT );
            _tcpConnection.addConnectionListener( this );
            _tcpConnection.connect();
        } catch ( Throwable ex ) {
        	String connectionInfo = String.format( "%s (%s:%d)", NAME, Config.getSoundProcessorIpAddress(), PORT );
            _log.error( "unable to connect to " + connectionInfo, ex );
        }
    }

    public void mute() {
        try {
            sendCommand( "cp750.sys.mute 1" );
        } catch ( IOException ex ) {
            _log.error( "error sending mute", ex );
        }
    }

    public void unmute() {
        try {
            sendCommand( "cp750.sys.mute 0" );
        } catch ( IOException ex ) {
            _log.error( "error sending unmute", ex );
        }
    }

    public void up() {
        try {
          // Steps from the last reported volume, not from the last value sent. Example: 4.5 plus a
          // step of 0.5 gives 5.0, sent as "cp750.sys.fader 50". A result above 10 is clamped to
          // 10, i.e. 100.
          double mainVolume = _mainVolume + Config.getVolumeStepSize();
            if ( 0d > mainVolume ) {
                mainVolume = 0d;
            } else if ( 10d < mainVolume ) {
                mainVolume = 10d;
            }

            _log.info( String.format( "volume up.  send volume %d", (int)(mainVolume*10d) ) );
            sendCommand( String.format( "cp750.sys.fader %d", (int)(mainVolume*10d) ) );

            // Any volume change also unmutes the device if it was last reported as muted.
            if ( _isMuted ) unmute();
        } catch ( IOException ex ) {
            _log.error( "error turning up volume", ex );
        }
    }

    public void down() {
        try {
            // Example: 0.2 minus 0.5 gives −0.3, which is clamped to 0 and sent as
            // "cp750.sys.fader 0". The cast to int truncates, so 3.35 × 10 is sent as 33.
            double mainVolume = _mainVolume - Config.getVolumeStepSize();
            if ( 0d > mainVolume ) {
                mainVolume = 0d;
            } else if ( 10d < mainVolume ) {
                mainVolume = 10d;
            }

            _log.info( String.format( "volume down.  send volume %d", (int)(mainVolume*10d) ) );
            sendCommand( String.format( "cp750.sys.fader %d", (int)(mainVolume*10d) ) );

            if ( _isMuted ) unmute();
        } catch ( IOException ex ) {
            _log.error( "error turning down volume", ex );
        }
    }

    public void sendIsMutedRequest( ) throws Throwable {
        try {
            // The "?" form asks for the current state; the reply is parsed later in
            // `processMessage`, and a send failure is rethrown with its cause kept.
            sendCommand( "cp750.sys.mute ?" );
        } catch ( Exception ex ) {
            throw new Exception( "error getting muted state" ).initCause(ex);
        }
    }

    public void sendMainVolumeRequest( ) throws Throwable {
        try {
            sendCommand( "cp750.sys.fader ?" );
        } catch ( Exception ex ) {
            throw new Exception( "error getting main volume" ).initCause(ex);
        }
    }

    public void connectionAttempt( EventObject evt ) {
        TCPConnection connection = (TCPConnection)evt.getSource();
        // The address is read from Config again on each attempt, so a changed IP address is used
        // on reconnect.
        connection.setHostInformation( Config.getSoundProcessorIpAddress(), PORT );
        _log.info( String.format( "Attempting connection to %s", connection.getConnectionInfo() ) );
    }

    public void connectionEstablished( EventObject evt ) {
        TCPConnection connection = (TCPConnection)evt.getSource();
        _log.info( String.format( "Connection established to %s", connection.getConnectionInfo() ) );
    }

    public void connectionClosed( EventObject evt ) {
        TCPConnection connection = (TCPConnection)evt.getSource();
        _log.info( String.format( "Connection lost from %s", connection.getConnectionInfo() ) );
    }

    public void bytesReceived( BytesReceivedEvent evt ) {
    	try {
    		String asciiData = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
    		_log.info(String.format("--> %d bytes: %s", evt.getLength(), asciiData));

    		_stringBuffer.append(asciiData);

            int lfPos = -1;
            // Splits only on line feeds, so a CR sent before the LF stays at the end of the
            // message; the parsing in `processMessage` trims for that reason. Empty lines are
            // skipped.
            while ( -1 != (lfPos = _stringBuffer.indexOf("\n")) ) {
                String message = _stringBuffer.substring(0,lfPos);
                _stringBuffer.delete( 0, lfPos+1 );
                if ( 0 != message.length() ) processMessage( evt.getSource(), message );
            }
        } catch ( Exception ex ) {
            _log.error( "error processing read bytes", ex );
        }
    }

	private void processMessage(Object source, String message) {
		TCPConnection connection = (TCPConnection) source;
		_log.info(String.format("%s received: %s", connection.getConnectionInfo(), message));
	
		if ( message.startsWith( "cp750.sys.mute " ) ) {
			// Muted only when the last character of the trimmed reply is "1"; a trailing CR is dropped.
			boolean muted = message.trim().endsWith("1");
			_log.info( "is muted from cp750.sys: "+muted );
			if ( _isMuted != muted ) {
				_log.info( "muted changed to "+muted );
				_isMuted = muted;
				IBoothMain.getInstance().reportStatus();
			}
        } else if ( message.startsWith( "cp750.sys.fader " ) ) {
        	// Parses the text after the last space. Example: "cp750.sys.fader 45\r" gives "45"
        	// after trimming, so the volume is 4.5. A non-numeric value throws, and the exception
        	// is logged by `bytesReceived`.
        	int spacePos = message.lastIndexOf(" ");
            double mainVolume = Integer.parseInt(message.substring(spacePos + 1).trim()) / 10d;
            _log.info( "main volume from cp750.sys: "+mainVolume );
            if ( _mainVolume != mainVolume ) {
            	_log.info( "main volume changed to "+mainVolume );
                _mainVolume = mainVolume;
                IBoothMain.getInstance().reportStatus();
            }
		}
	}

	private void sendCommand(String command) throws IOException {
		// Each command ends with CR LF and is encoded with the platform default charset.
		_tcpConnection.send(String.format("%s\r\n", command).getBytes());
	}
}
