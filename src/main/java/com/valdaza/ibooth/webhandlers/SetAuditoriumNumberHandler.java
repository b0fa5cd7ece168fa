/*
 * Saves the auditorium number sent from the page and then posts the updated settings back to it.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.lanlarex.janoslib.messagepump.MessagePumpAppMessageListener;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;

import java.util.Json;

/**
 * Stores "AuditoriumNumber" and answers with the settings.
 */
public class SetAuditoriumNumberHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		// The number is stored before the reply is built, so the config.update that follows
		// already carries it.
		Config.setAuditoriumNumber(commandJson.getInt("AuditoriumNumber"));
		MessagePumpEngine.postMessage(new ConfigUpdateMessage().build());
	}
}
