/*
 * Relays play, pause and rewind requests from an application message to the media block connection
 * given at construction.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.mediablock.MediaBlockConnection;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.dallelor.janoslib.io.AppLog;

import java.util.Json;

public class MediaBlockControlHandler implements MessagePumpAppMessageListener
{
	private final MediaBlockConnection _mediaBlockConnection;
	
	public MediaBlockControlHandler(MediaBlockConnection mediaBlockConnection)
	{
		_mediaBlockConnection = mediaBlockConnection;
	}
	
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);
		
		try
		{
			String level = commandJson.getString("Level");

			// Level names are matched ignoring case, and other values are ignored.
			if ("play".equalsIgnoreCase(level))
			{
				_mediaBlockConnection.play();
			}
			else if("pause".equalsIgnoreCase(level))
			{
				_mediaBlockConnection.pause();
			}
			else if("rewind".equalsIgnoreCase(level))
			{
				// Only rewind reads "Seconds". Any exception from reading it is logged, and no
				// rewind is sent.
				int seconds = commandJson.getInt("Seconds");
				_mediaBlockConnection.rewind(seconds);
			}
		}
		catch (Exception ex)
		{
			AppLog.error("error executing media block control", ex);
		}
	}
}
