/*
 * Drives a sound processor over a line-based text protocol on a fixed TCP port. Each command goes
 * out as one line ending in CR LF, and replies come back as lines ending in LF. The constructor
 * opens the connection and registers this object as its listener, so connection events and
 * received bytes come back here. Control methods send mute, unmute and fader-delta commands, and
 * the two request methods, called from the base class polling loop, ask for mute and fader state.
 * Replies are buffered, split into lines and parsed into the inherited mute and volume fields, and
 * each change raises a status report.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.IBoothMain;
import com.lanlarex.janoslib.net.TCPConnection;
import com.dallelor.janoslib.net.BytesReceivedEvent;
import com.dallelor.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

public class DolbyCP950SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener
{
	private static final String NAME = "DolbyCP950";
	private static final int PORT = 61408;

	private final TCPConnection _tcpConnection;
	
	/**
	 * Holds received text that has not yet reached a line feed, so a reply split across several
	 * reads is joined before it is parsed.
	 */
	private final StringBuffer _stringBuffer;
	
	public DolbyCP950SoundProcessor()
	{
		_tcpConnection = new TCPConnection();
		_stringBuffer = new StringBuffer();
		
		// Any failure during setup is logged and swallowed, so construction never throws and the
		// instance is returned even without a connection.
		try
		{
			_log.info("Sound Processor is " + NAME);
			
			String hostAddressString = Config.getSoundProcessorIpAddress();
			
			_log.info("Sound Processor Host is: " + hostAddressString);

			_tcpConnection.setLog(_log);
			_tcpConnection.setHostInformation(hostAddressString, PORT);
			// Registering before connect() lets the first connection events reach this object.
			_tcpConnection.addConnectionListener(this);
			_tcpConnection.connect();
		}
		catch (Throwable ex)
		{
			String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getSoundProcessorIpAddress(), PORT);
			_log.error("unable to connect to " + connectionInfo, ex);
		}
	}

	@Override
	public void mute()
	{
		try
		{
			sendCommand("sys.mute 1");
		}
		catch (IOException ex)
		{
			_log.error("error sending mute", ex);
		}		
	}

	@Override
	public void unmute()
	{
		try
		{
			sendCommand("sys.mute 0");
		}
		catch (IOException ex)
		{
			_log.error("error sending unmute", ex);
		}		
	}

	@Override
	public void up()
	{
		try
		{
			double stepSize = Config.getVolumeStepSize();
			
			_log.info(String.format("volume up.  step %.1f", stepSize));
			
			// e.g. 0.5 gain for volume up becomes 5
			sendCommand(String.format("ctrl.fader_delta %d", (int)(stepSize * 10)));
			
			// The device is sent an unmute, but the local flag is left as it is. It only changes
			// when a later sys.mute reply is parsed.
			if (_isMuted)
			{
				unmute();
			}
		}
		catch (IOException ex)
		{
			_log.error("error turning up volume", ex);
		}		
	}

	@Override
	public void down()
	{
		try
		{
			double stepSize = Config.getVolumeStepSize();
			
			_log.info(String.format("volume down.  step -%.1f", stepSize));
			
			// e.g. 0.5 gain for volume down becomes -5
			sendCommand(String.format("ctrl.fader_delta -%d", (int)(stepSize * 10)));
			
			if (_isMuted)
			{
				unmute();
			}
		}
		catch (IOException ex)
		{
			_log.error("error turning down volume", ex);
		}		
	}

	@Override
	public void sendIsMutedRequest() throws Throwable
	{
		// initCause returns Throwable, which is why the method declares throws Throwable. The
		// polling loop in the base class catches and logs it.
		try
		{
			sendCommand("sys.mute ?");
		}
		catch (Exception ex)
		{
			// wrap & rethrow
			throw new Exception("error getting muted state").initCause(ex);
		}
	}

	@Override
	public void sendMainVolumeRequest() throws Throwable
	{
		try
		{
			sendCommand("sys.fader ?");
		}
		catch (Exception ex)
		{
			// wrap & rethrow
			throw new Exception("error getting main volume").initCause(ex);
		}
	}	

	@Override
	public void connectionAttempt(EventObject evt)
	{
		TCPConnection connection = (TCPConnection)evt.getSource();
		// The address is read from the configuration again on every attempt, so a reconnect uses
		// the current setting rather than the one read in the constructor.
		connection.setHostInformation(Config.getSoundProcessorIpAddress(), PORT);
		_log.info(String.format("Attempting connection to %s", connection.getConnectionInfo()));
	}

	@Override
	public void connectionEstablished(EventObject evt)
	{
		TCPConnection connection = (TCPConnection)evt.getSource();
		_log.info(String.format("Connection established to %s", connection.getConnectionInfo()));
	}

	@Override
	public void connectionClosed(EventObject evt)
	{
		TCPConnection connection = (TCPConnection)evt.getSource();
		_log.info(String.format("Connection lost from %s", connection.getConnectionInfo()));
	}

	@Override
	public void bytesReceived(BytesReceivedEvent evt)
	{
		try
		{
			// Decodes with the platform default charset, and only the reported slice of the byte
			// array belongs to this read.
			String asciiData = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
			_log.info(String.format("--> %d bytes: %s", evt.getLength(), asciiData));
			
			_stringBuffer.append(asciiData);

			int lfPos = -1;
			// Consumes every complete line in the buffer, and text after the last line feed stays
			// for the next read. For example, the buffer "sys.mute 1\r\nsys.fa" yields one message
			// and keeps "sys.fa".
			while (-1 != (lfPos = _stringBuffer.indexOf("\n")))
			{
				String message = _stringBuffer.substring(0, lfPos);
				_stringBuffer.delete(0, lfPos + 1);
				
				// Skips empty lines, such as two line feeds in a row.
				if (0 == message.length()) continue;
				
				processMessage(evt.getSource(), message);
			}
		}
		catch (Exception ex)
		{
			_log.error("error processing read bytes", ex);
		}
	}
	
	private void processMessage(Object source, String message)
	{
		TCPConnection connection = (TCPConnection)source;
		_log.info(String.format("%s received: %s", connection.getConnectionInfo(), message));
		
		// check which status value the incoming message reports
		if (message.startsWith("sys.mute "))
		{
			int spacePos = message.lastIndexOf(" ");
			// trim() removes the carriage return left before the line feed, so "sys.mute 1\r"
			// reads as muted. Any value other than 1 counts as unmuted.
			boolean muted = "1".equals(message.substring(spacePos + 1).trim());
			
			_log.info("is muted from sys: " + muted);
			
			// Status is reported only on a change, so the regular poll does not trigger a report
			// every time.
			if (_isMuted != muted)
			{
				_log.info("muted changed to " + muted);
				_isMuted = muted;
				
				IBoothMain.getInstance().reportStatus();
			}
		}
		else if (message.startsWith("sys.fader "))
		{
			int spacePos = message.lastIndexOf(" ");
			// The device reports tenths, so "sys.fader 55" gives 5.5. The starting value of -1
			// makes the first reply count as a change. A non-integer value throws and is logged by
			// bytesReceived, and any further complete lines stay buffered until the next read.
			double mainVolume = Integer.parseInt(message.substring(spacePos + 1).trim()) / 10.0;
			
			_log.info("main volume from sys: " + mainVolume);
			
			if (_mainVolume != mainVolume)
			{
				_log.info("main volume changed to " + mainVolume);
				_mainVolume = mainVolume;
				
				IBoothMain.getInstance().reportStatus();
			}
		}
	}

	private void sendCommand(String command) throws IOException
	{
		// Appends CR LF to end the command line, and getBytes uses the platform default charset.
		_tcpConnection.send(String.format("%s\r\n", command).getBytes());
	}
}
