/*
 * Maps "mute", "up", "down" and "un-mute" from an application message to calls on the sound
 * processor connection given at construction.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.soundprocessor.SoundProcessorConnection;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.dallelor.janoslib.io.AppLog;

import java.util.Json;

public class SoundSetEventHandler implements MessagePumpAppMessageListener
{
	private final SoundProcessorConnection _soundProcessorConnection;
	
	public SoundSetEventHandler(SoundProcessorConnection soundProcessorConnection)
	{
		_soundProcessorConnection = soundProcessorConnection;
	}
	
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);
		
		try
		{
			// Case is ignored and any other value does nothing. Exceptions are logged, not
			// rethrown.
			String level = commandJson.getString("Level");

			if ("mute".equalsIgnoreCase(level))
			{
				_soundProcessorConnection.mute();
			}
			else if ("up".equalsIgnoreCase(level))
			{
				_soundProcessorConnection.up();
			}
			else if ("down".equalsIgnoreCase(level))
			{
				_soundProcessorConnection.down();
			}
			else if ("un-mute".equalsIgnoreCase(level))
			{
				_soundProcessorConnection.unmute();
			}
		}
		catch (Exception ex)
		{
			AppLog.error("error setting lighting level", ex);
		}
	}
}
