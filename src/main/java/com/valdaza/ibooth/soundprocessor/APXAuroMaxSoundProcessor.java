/*
 * Drives a sound processor over a line-based TCP text protocol. The constructor configures the
 * `TCPConnection`, registers this object as its listener and connects. Commands start with '@' and
 * end with a line feed. Replies arrive through `bytesReceived`, which splits them into lines.
 * `processMessage` then updates the inherited `_isMuted` and `_mainVolume` and calls
 * `reportStatus` when either changes. Volume is held as 0 to 10 and sent as an integer number of
 * tenths, 0 to 100. The query methods only send requests; their answers come back later through
 * the same receive path.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.IBoothMain;
import com.lanlarex.janoslib.net.TCPConnection;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

/*
 @audio.presets - get the presets numbers

 @audio.mute 0 - unmute
 @audio.mute 1 - mute

 @audio.mute - get the muted state

 @audio.fader N - set the main volume to N / 10

 @audio.fader - get the main volume value
*/
public class APXAuroMaxSoundProcessor extends SoundProcessorConnection implements TcpConnectionListener {
	private static final String NAME = "APXAuroMax";

    /**
     * The same port is used for the first connect and again on every reconnection attempt in
     * `connectionAttempt`.
     */
    private final int PORT = 59987;

    private final TCPConnection _tcpConnection = new TCPConnection( );
    /**
     * Keeps received text that does not yet end in a line feed, carrying it across `bytesReceived`
     * calls until the rest of the line arrives.
     */
    private final StringBuffer _stringBuffer = new StringBuffer();

    /**
     * Any failure while connecting is caught and logged, so construction always completes.
     */
    public APXAuroMaxSoundProcessor( ) {
        try {
            _log.info( "Sound Processor is "+NAME );

            String hostAddressString = Config.getSoundProcessorIpAddress();
            _log.info( "Sound Processor Host is: " + hostAddressString );

            _tcpConnection.setLog( _log );
            _tcpConnection.setHostInformation( hostAddressString, PORT );
            _tcpConnection.addConnectionListener( this );
            _tcpConnection.connect();
        } catch ( Throwable ex ) {
        	String connectionInfo = String.format( "%s (%s:%d)", NAME, Config.getSoundProcessorIpAddress(), PORT );
            _log.error( "unable to connect to " + connectionInfo, ex );
        }
    }

    public void mute( ) {
        try {
            sendCommand( "@audio.mute 1" );
        } catch ( IOException ex ) {
            _log.error( "error sending mute", ex );
        }
    }

    public void unmute( ) {
        try {
            sendCommand( "@audio.mute 0" );
        } catch ( IOException ex ) {
            _log.error( "error sending unmute", ex );
        }
    }

    public void up( ) {
        try {
        	// The new level starts from the last volume the device reported, not from the last
        	// value sent, because `_mainVolume` changes only in `processMessage`. Example: 6.5
        	// plus a step of 0.5 gives 7.0, sent as "@audio.fader 70". At 9.8 the result 10.3 is
        	// clamped to 10 and sent as 100.
        	double mainVolume = _mainVolume + Config.getVolumeStepSize();
            if ( 0d > mainVolume ) {
                mainVolume = 0d;
            } else if ( 10d < mainVolume ) {
                mainVolume = 10d;
            }

            // The cast truncates: 7.25 × 10 = 72.5 is sent as 72.
            _log.info( String.format( "volume up.  send volume %d", (int)(mainVolume*10d) ) );
            sendCommand( String.format( "@audio.fader %d", (int)(mainVolume*10d) ) );

            // Any volume change also unmutes the device if it was last reported as muted.
            if ( _isMuted ) unmute();
        } catch ( IOException ex ) {
            _log.error( "error turning up volume", ex );
        }
    }

    public void down( ) {
        try {
            // Example: 0.3 minus a step of 0.5 gives −0.2, which is clamped to 0 and sent as
            // "@audio.fader 0".
            double mainVolume = _mainVolume - Config.getVolumeStepSize();
            if ( 0d > mainVolume ) {
                mainVolume = 0d;
            } else if ( 10d < mainVolume ) {
                mainVolume = 10d;
            }

            _log.info( String.format( "volume down.  send volume %d", (int)(mainVolume*10d) ) );
            sendCommand( String.format( "@audio.fader %d", (int)(mainVolume*10d) ) );

            if ( _isMuted ) unmute();
        } catch ( IOException ex ) {
            _log.error( "error turning down volume", ex );
        }
    }

    public void connectionAttempt( EventObject evt ) {
        TCPConnection connection = (TCPConnection)evt.getSource();
        // The address is read from Config again on each attempt, so a changed IP address is used
        // on the next reconnect.
        connection.setHostInformation( Config.getSoundProcessorIpAddress(), PORT );
        _log.info( String.format( "Attempting connection to %s", connection.getConnectionInfo() ) );
    }

    public void connectionEstablished( EventObject evt ) {
        TCPConnection connection = (TCPConnection)evt.getSource();
        _log.info( String.format( "Connection established to %s", connection.getConnectionInfo() ) );

        try {
            _log.info( "get presets" );
            // Asks for the presets as soon as the link is up; any reply is handled by
            // `processMessage`, which acts only on mute and fader messages.
            sendCommand( "@audio.presets" );
        } catch ( IOException ex ) {
            AppLog.error( "error requesting presets", ex );
        }
    }

    public void connectionClosed( EventObject evt ) {
        TCPConnection connection = (TCPConnection)evt.getSource();
        _log.info( String.format( "Connection lost from %s", connection.getConnectionInfo() ) );
    }

    public void bytesReceived( BytesReceivedEvent evt ) {
        try {
            // The bytes are decoded with the platform default charset.
            String asciiData = new String( evt.getBytes(), evt.getOffset(), evt.getLength() );
            _log.info( String.format( "--> %d bytes: %s", evt.getLength(), asciiData ) );

            _stringBuffer.append( asciiData );

            int lfPos = -1;
            // Each complete line is cut out together with its line feed, and the remainder stays
            // buffered. Example: "audio.mute 1\naudio.fa" processes "audio.mute 1" and keeps
            // "audio.fa". Empty lines are skipped.
            while ( -1 != (lfPos = _stringBuffer.indexOf("\n")) ) {
                String message = _stringBuffer.substring(0,lfPos);
                _stringBuffer.delete( 0, lfPos+1 );
                if ( 0 != message.length() ) processMessage( evt.getSource(), message );
            }
        } catch ( Exception ex ) {
            _log.error( "error processing read bytes", ex );
        }
    }

	private void processMessage( Object source, String message ) {
        TCPConnection connection = (TCPConnection)source;
        _log.info( String.format( "%s received: %s", connection.getConnectionInfo(), message ) );

        if ( message.startsWith( "audio.mute " ) ) {
            // Muted only if the reply ends in "1"; any other ending, such as "0", counts as
            // unmuted.
            boolean muted = message.endsWith("1");
            _log.info( "is muted from audio: "+muted );
            if ( _isMuted != muted ) {
            	_log.info( "muted changed to "+muted );
                _isMuted = muted ;
                IBoothMain.getInstance().reportStatus();
            }
        } else if ( message.startsWith( "audio.fader " ) ) {
            // `substring(12)` drops the 12-character prefix "audio.fader ", so "audio.fader 75"
            // gives 7.5. A non-numeric tail throws `NumberFormatException`, which `bytesReceived`
            // catches and logs.
            double mainVolume = Integer.parseInt( message.substring(12) ) / 10d;
            _log.info( "main volume from audio: "+mainVolume );
            if ( _mainVolume != mainVolume ) {
            	_log.info( "main volume changed to "+mainVolume );
                _mainVolume = mainVolume;
                IBoothMain.getInstance().reportStatus();
            }
		}
	}

    /**
     * Only sends the query; the answer updates `_isMuted` later in `processMessage`. A send
     * failure is wrapped, keeping the original as its cause.
     */
    public void sendIsMutedRequest( ) throws Throwable {
        try {
            sendCommand( "@audio.mute" );
        } catch ( Exception ex ) {
            throw new Exception( "error sending request for muted state" ).initCause(ex);
        }
    }

    public void sendMainVolumeRequest( ) throws Throwable {
        try {
            sendCommand( "@audio.fader" );
        } catch ( Exception ex ) {
            throw new Exception( "error sending request for main volume" ).initCause(ex);
        }
    }

    private void sendCommand( String command ) throws IOException {
        // The log shows a literal backslash-n, while the bytes actually sent end with a real line
        // feed and use the platform default charset.
        _log.info( String.format( "<-- %s send bytes: %s\\n", NAME, command ) );
        _tcpConnection.send( String.format( "%s\n", command ).getBytes() );
    }
}
